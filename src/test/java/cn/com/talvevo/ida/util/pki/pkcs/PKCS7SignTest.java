package cn.com.talvevo.ida.util.pki.pkcs;

import static cn.com.talvevo.ida.util.pki.PkiFixture.*;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;

import org.junit.Test;

import java.util.Arrays;

public class PKCS7SignTest {

    static final byte[] DATA = "PKCS#7 content to sign, long enough to span more than one block.".getBytes();

    static P7Param signer(JKeyPair keys, X509Cert cert, String mech) {
        P7Param p = new P7Param();
        p.SetSignParam(keys.getPrivateKey(), new Mechanism(mech), new X509Cert[] {cert}, null, null, null);
        return p;
    }

    static P7Param[] rsaAndSm2() {
        return new P7Param[] {signer(RSA_USER, RSA_USER_CERT, "SHA256withRSAEncryption"),
                signer(SM2_USER, SM2_USER_CERT, "SM3withSM2Encryption")};
    }

    static boolean verifies(byte[] p7, byte[] src) throws PKIException {
        PKCS7 v = new PKCS7(SESSION);
        assertEquals(PKCS7.PKCS7_CONTENT_TYPE_SIGNEDDATA, v.load(p7));
        return v.verifyP7Sign(src, null);
    }

    static byte[] tampered() {
        byte[] t = DATA.clone();
        t[3] ^= 1;
        return t;
    }

    @Test
    public void attachedAndDetachedSignaturesVerifyAndTamperedContentIsRefused() throws Exception {
        byte[] attached = new PKCS7(SESSION).genP7_Sign(DATA, rsaAndSm2(), true);
        PKCS7 v = new PKCS7(SESSION);
        v.load(attached);
        assertArrayEquals(DATA, v.GetP7Cnt().GetSource());
        assertEquals(2, v.GetP7Cnt().GetSignInfos().length);
        assertTrue(v.verifyP7Sign(null, null));
        assertFalse(v.verifyP7Sign(tampered(), null));

        byte[] detached = new PKCS7(SESSION).genP7_Sign(DATA, rsaAndSm2(), false);
        assertTrue(verifies(detached, DATA));
        assertFalse(verifies(detached, tampered()));
    }
}
