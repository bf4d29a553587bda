package cn.com.talvevo.finger.support;

import static cn.com.talvevo.pnxclient.SdkFixture.PWD;
import static org.junit.Assert.*;

import cn.com.talvevo.finger.FingerDevice;
import cn.com.talvevo.finger.PNXFingerContext;
import cn.com.talvevo.finger.demo.MainActivity;
import cn.com.talvevo.finger.util.FingerAuthRetInfo;
import cn.com.talvevo.mctk.process.PKCS1Signer;
import cn.com.talvevo.mctk.process.PKCS7Signer;
import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.SdkFixture;
import cn.com.talvevo.pnxclient.cert.CertSupport;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Signing and opening envelopes with the certificate password the finger unlocks. */
@RunWith(RobolectricTestRunner.class)
public class FingerSignerTest {

    private static final byte[] DATA = "signed by finger".getBytes();

    private MainActivity activity;
    private PNXClientContext pnx;
    private PNXFingerContext fingerCtx;
    private String alias;

    @Before
    public void setUp() throws Exception {
        pnx = SdkFixture.softStore();
        CertSupport certs = pnx.createCertSupport();
        alias = SdkFixture.enrol(certs, "RSA", "CN=Signer,C=CN", 41);
        activity = Robolectric.setupActivity(MainActivity.class);
        FingerDevice.ready(activity);
        fingerCtx = PNXFingerContext.getInstance(activity, "0");
        FingerCertSupport binder = fingerCtx.createCertSupport();
        binder.setCertSupport(certs);
        FingerDevice.Result bound = new FingerDevice.Result();
        binder.convertPwdToFinger(alias, PWD, bound);
        FingerDevice.touch(activity);
        assertEquals("0", bound.await().getRetCode());
    }

    private FingerAuthRetInfo touchAndWait(FingerDevice.Result result) throws Exception {
        FingerDevice.touch(activity);
        FingerAuthRetInfo info = result.await();
        assertEquals(info.getRetMsg(), "0", info.getRetCode());
        return info;
    }

    @Test
    public void pkcs1SignatureVerifiesWithTheCertificate() throws Exception {
        FingerPKCS1Signer signer = fingerCtx.createPKCS1Signer();
        signer.setSupport(pnx.createPKCS1Signer("SHA256"));
        signer.setKeyType(alias);
        FingerDevice.Result result = new FingerDevice.Result();
        signer.sign(DATA, alias, result);
        byte[] signature = (byte[]) touchAndWait(result).getResult();

        PKCS1Signer verifier = pnx.createPKCS1Signer("SHA256");
        verifier.setCertPwd(PWD);
        assertTrue(verifier.verify(DATA, signature, alias));
    }

    @Test
    public void pkcs7SignatureVerifiesAndCarriesTheData() throws Exception {
        FingerPKCS7Signer signer = fingerCtx.createPKCS7Signer();
        signer.setSupport(pnx.createPKCS7Signer());
        signer.setSignType("ATTACH");
        signer.setDigestAlg("SHA256");
        signer.setKeyType(alias);
        FingerDevice.Result result = new FingerDevice.Result();
        signer.sign(DATA, alias, result);
        byte[] p7 = (byte[]) touchAndWait(result).getResult();

        PKCS7Signer verifier = pnx.createPKCS7Signer();
        assertTrue(verifier.verify(p7, null));
        assertArrayEquals(DATA, verifier.getPlainData());
    }

    @Test
    public void envelopeOpensWithTheFinger() throws Exception {
        byte[] envelope = pnx.createEnevlope().encrypt(new String(Base64.encode(DATA)), new String[] {alias}, "des3");
        FingerEnevlope opener = fingerCtx.createEnevlope();
        opener.setSupport(pnx.createEnevlope());
        opener.setKeyType(alias);
        FingerDevice.Result result = new FingerDevice.Result();
        opener.decrypt(envelope, alias, result);
        assertArrayEquals(DATA, (byte[]) touchAndWait(result).getResult());
    }
}
