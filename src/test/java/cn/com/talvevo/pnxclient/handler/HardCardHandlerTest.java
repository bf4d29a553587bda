package cn.com.talvevo.pnxclient.handler;

import static cn.com.talvevo.pnxclient.SdkFixture.issue;
import static cn.com.talvevo.pnxclient.SdkFixture.p7b;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.mctk.process.PKCS1Signer;
import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

/** The certificate SDK in keystore mode SDKEY: HardCardHandler on the stand-in card. */
@RunWith(RobolectricTestRunner.class)
public class HardCardHandlerTest {

    private static final String PIN = "888888";

    @After
    public void tearDown() throws Exception {
        JCrypto.getInstance().finalize("JHARD_ANDROID", null);
    }

    @Test
    public void certificatesAreRequestedListedAndSignWithTheCardKey() throws Exception {
        PNXConfigConstant.CACHEDIR = Files.createTempDirectory("store").toFile().getPath();
        PNXClientContext pnx = PNXClientContext.getInstance(RuntimeEnvironment.getApplication(), "0");
        pnx.initKeyStore("SDKEY", "test card " + UUID.randomUUID());
        CertSupport certs = pnx.createCertSupport();
        for (String type : new String[] {"RSA", "SM2"}) {
            String subject = "CN=" + type + " Key Holder,C=CN";
            String p10 = certs.requestP10WitchCredential(subject, PIN, type.equals("RSA") ? 1024 : 256, type);
            assertTrue(certs.importCertWithP7b(PIN, type, p7b(issue(p10, subject, 21)), "", "", "", ""));
        }
        List<CertEntry> list = certs.getCertList();
        assertEquals(2, list.size());
        assertEquals("RSA", list.get(0).getKeyType());
        assertEquals("SM2", list.get(1).getKeyType());

        byte[] data = "to sign".getBytes();
        for (CertEntry e : list) {
            PKCS1Signer signer = pnx.createPKCS1Signer();
            signer.setDigestAlg(e.getKeyType().equals("RSA") ? "SHA1" : "SM3");
            signer.setCertPwd(PIN);
            byte[] sig = signer.sign(data, e.getAilas());
            assertTrue(signer.verify(data, sig, e.getAilas()));
            try {
                signer.verify("other".getBytes(), sig, e.getAilas());
                fail("verified over other data");
            } catch (MCTKException expected) {
                assertEquals("AF000016", expected.getErrorCode());
            }
        }
        PKCS1Signer signer = pnx.createPKCS1Signer();
        signer.setCertPwd("000000");
        try {
            signer.sign(data, list.get(0).getAilas());
            fail("signed with a wrong pin");
        } catch (MCTKException expected) {
        }
    }
}
