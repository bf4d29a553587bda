package cn.com.talvevo.mctk.process;

import static cn.com.talvevo.pnxclient.SdkFixture.*;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.PkiFixture;
import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.SdkFixture;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.handler.SoftKeyStoreHandler;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignerTest {

    private static final byte[] DATA = "data to sign".getBytes();

    private PNXClientContext pnx;
    private String rsa;
    private String sm2;

    @Before
    public void setUp() throws Exception {
        pnx = SdkFixture.softStore();
        CertSupport certs = pnx.createCertSupport();
        rsa = enrol(certs, "RSA", "CN=Rsa Signer,C=CN", 51);
        sm2 = enrol(certs, "SM2", "CN=Sm2 Signer,C=CN", 52);
    }

    @Test
    public void pkcs1SignsAndVerifiesWithEachDigest() throws Exception {
        // The digest given to createPKCS1Signer reaches the signer, and an SM2 key in the store
        // is opened on this path too.
        PKCS1Signer signer = pnx.createPKCS1Signer("SM3");
        signer.setCertPwd(PWD);
        assertTrue(signer.verify(DATA, signer.sign(DATA, sm2), sm2));
        PKCS1Signer made = new PKCS1Signer(RuntimeEnvironment.getApplication(), "0", "SM3");
        made.setKeyStoreHandler(new SoftKeyStoreHandler());
        made.setCertPwd(PWD);
        assertTrue(made.verify(DATA, made.sign(DATA, sm2), sm2));
        for (String digest : new String[] {"SHA1", "SHA256"}) {
            signer.setDigestAlg(digest);
            byte[] signature = signer.sign(DATA, rsa);
            assertTrue(signer.verify(DATA, signature, rsa));
            assertEquals("CN=Rsa Signer,C=CN", signer.getCertEntry().getSubject());
            assertRefused("AF000016", signer, "other data".getBytes(), signature, rsa);
        }
    }

    @Test
    public void pkcs7SignsAttachedAndDetachedAndVerifies() throws Exception {
        PKCS7Signer signer = pnx.createPKCS7Signer();
        signer.setCertPwd(PWD);
        byte[] attached = signer.sign(DATA, rsa);
        assertTrue(signer.verify(attached, null));
        assertArrayEquals(DATA, signer.getPlainData());

        signer.setSignType("DETACH");
        byte[] detached = signer.sign(DATA);
        assertTrue(signer.verify(detached, DATA));
        try {
            signer.verify(detached, "other data".getBytes());
            fail("tampered data verified");
        } catch (MCTKException e) {
            assertEquals("AF000009", e.getErrorCode());
        }
    }

    @Test
    public void sm2Pkcs7IsMadeAsGmSignedData() throws Exception {
        PKCS7Signer signer = pnx.createPKCS7Signer("ATTACH", "SM3");
        signer.setCertPwd(PWD);
        byte[] p7 = signer.sign(DATA, sm2);
        ContentInfo info = ContentInfo.getInstance(new ASN1InputStream(p7).readObject());
        assertEquals("1.2.156.10197.6.1.4.2.2", info.getContentType().getId());
        assertTrue(signer.verify(p7, null));
    }

    @Test
    public void envelopesOpenForEachRecipient() throws Exception {
        CertSupport certs = pnx.createCertSupport();
        String rsa2 = enrol(certs, "RSA", "CN=Rsa Second,C=CN", 53);
        String sm2b = enrol(certs, "SM2", "CN=Sm2 Second,C=CN", 54);
        Enevlope envelope = pnx.createEnevlope();
        String data = new String(Base64.encode(DATA));
        String[][] groups = {{"des3", rsa, rsa2}, {"sm4", sm2, sm2b}};
        for (String[] group : groups) {
            byte[] env = envelope.encrypt(data, new String[] {group[1], group[2]}, group[0]);
            assertArrayEquals(DATA, envelope.decrypt(env, group[1], PWD));
            assertArrayEquals(DATA, envelope.decrypt(env, group[2], PWD));
        }
    }

    @Test
    public void pkcs7VerifiesWithItsChainToTheGivenRoots() throws Exception {
        PKCS7Signer signer = pnx.createPKCS7Signer();
        signer.setCertPwd(PWD);
        PKCS7SignerAndroid verifier = pnx.createpKCS7SignerAndroid();
        verifier.setPkcs7(signer.sign(DATA, rsa));
        assertTrue(verifier.verify());
        String rsaRoot = new String(Base64.encode(PkiFixture.RSA_CA_CERT.getEncoded()));
        String sm2Root = new String(Base64.encode(PkiFixture.SM2_CA_CERT.getEncoded()));
        String otherRoot = new String(Base64.encode(PkiFixture.RSA_USER_CERT.getEncoded()));
        assertTrue(verifier.verifyRoot(new String[] {sm2Root, rsaRoot}));
        assertFalse(verifier.verifyRoot(new String[] {sm2Root, otherRoot}));

        verifier.setPkcs7(pnx.createCertSupport().getP7SignData(sm2, "original", PWD));
        assertTrue(verifier.verify());
        assertTrue(verifier.verifyRoot(sm2Root));

        // the certificates the caller gives are verified against, not the signer's embedded one
        verifier.setCerts(new String[] {otherRoot});
        try {
            verifier.verify();
            fail("verified with a certificate other than the one given");
        } catch (MCTKException e) {
            assertEquals("AF000022", e.getErrorCode());
        }
    }

    @Test
    public void aSignerWithoutAPasswordOpensNoKey() throws Exception {
        String alias = enrol(pnx.createCertSupport(), "RSA", "CN=No Password,C=CN", 55, "jitbks");
        assertNotNull(alias);
        PKCS1Signer signer = pnx.createPKCS1Signer();
        signer.setCertPwd("");
        try {
            signer.sign(DATA, alias);
            fail("signed without a password");
        } catch (MCTKException e) {
            assertEquals("AF000019", e.getErrorCode());
        }
    }

    private static void assertRefused(String code, PKCS1Signer signer, byte[] data, byte[] signature, String alias) {
        try {
            signer.verify(data, signature, alias);
            fail("verified");
        } catch (MCTKException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
