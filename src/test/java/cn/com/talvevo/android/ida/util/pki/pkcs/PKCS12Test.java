package cn.com.talvevo.android.ida.util.pki.pkcs;

import static cn.com.talvevo.ida.util.pki.PkiFixture.*;
import static org.junit.Assert.*;

import cn.com.talvevo.android.test.TestPKCS12;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

public class PKCS12Test {

    private static byte[] embedded(String name) throws Exception {
        Field f = TestPKCS12.class.getDeclaredField(name);
        f.setAccessible(true);
        return (byte[]) f.get(null);
    }

    private static boolean keyMatchesCert(JKey key, X509Cert cert, String mech) throws PKIException {
        byte[] data = "pfx key check".getBytes();
        byte[] sig = SESSION.sign(new Mechanism(mech), key, data);
        return SESSION.verifySign(new Mechanism(mech), cert.getPublicKey(), data, sig);
    }

    @Test
    public void theBuiltInPfxTestsPass() throws Exception {
        TestPKCS12 t = new TestPKCS12();
        assertTrue(t.Test());
        t.testParseP12();
        t.testGeneratePfxData_RSA1024();
    }

    @Test
    public void embeddedRsaAndSm2PfxGiveAMatchingKeyAndCertificate() throws Exception {
        PKCS12 p12 = new PKCS12();
        p12.load(embedded("SM2P12FILE"));
        p12.decrypt("111111".toCharArray());
        assertEquals("SM2_Private", p12.getPrivateKey().getKeyType());
        assertEquals("C=CN,CN=PfxCertTest", p12.getCertificate().getSubject());
        assertTrue(keyMatchesCert(p12.getPrivateKey(), p12.getCertificate(), "SM3withSM2Encryption"));

        p12.load(new ByteArrayInputStream(embedded("P12FILE")));
        p12.decrypt("111111".toCharArray());
        assertEquals("RSA_Private", p12.getPrivateKey().getKeyType());
        assertEquals(1, p12.getCerts().length);
        assertTrue(keyMatchesCert(p12.getPrivateKey(), p12.getCertificate(), "SHA1withRSAEncryption"));
    }

    @Test
    public void madePfxReadsBackAndAWrongPasswordIsRefused() throws Exception {
        PKCS12 p12 = new PKCS12();
        byte[] pfx = p12.generatePfxData(SM2_USER.getPrivateKey(), SM2_USER_CERT, "s3cret".toCharArray());
        p12.load(pfx);
        try {
            p12.decrypt("wrong".toCharArray());
            fail("wrong password accepted");
        } catch (PKIException e) {
            assertEquals("8232", e.getErrCode());
        }
        p12.decrypt("s3cret".toCharArray());
        assertArrayEquals(SM2_USER.getPrivateKey().getKey(), p12.getPrivateKey().getKey());
        assertArrayEquals(SM2_USER_CERT.getEncoded(), p12.getCertificate().getEncoded());
    }

    @Test
    public void madeRsaPfxIsReadByTheJavaKeyStore() throws Exception {
        byte[] pfx = new PKCS12().generatePfxData(RSA_USER.getPrivateKey(), RSA_USER_CERT, "1234".toCharArray());
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        ks.load(new ByteArrayInputStream(pfx), "1234".toCharArray());
        String alias = ks.aliases().nextElement();
        assertArrayEquals(RSA_USER_CERT.getEncoded(), ks.getCertificate(alias).getEncoded());
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign((PrivateKey) ks.getKey(alias, "1234".toCharArray()));
        s.update(new byte[] {1, 2, 3});
        byte[] sig = s.sign();
        assertTrue(SESSION.verifySign(new Mechanism("SHA1withRSAEncryption"), RSA_USER.getPublicKey(), new byte[] {1, 2, 3}, sig));
    }
}
