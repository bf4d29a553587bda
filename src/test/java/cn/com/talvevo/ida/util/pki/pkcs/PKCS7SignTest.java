package cn.com.talvevo.ida.util.pki.pkcs;

import static cn.com.talvevo.ida.util.pki.PkiFixture.*;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;

import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;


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

    @Test
    public void gmSignatureUsesGmTypesAndRefusesNonGmMechanisms() throws Exception {
        PKCS7 gm = new PKCS7(SESSION);
        gm.setIsSMP7(true);
        byte[] p7 = gm.genP7_Sign(DATA, new P7Param[] {signer(SM2_USER, SM2_USER_CERT, "SM3withSM2Encryption")}, true);
        PKCS7 v = new PKCS7(SESSION);
        v.load(p7);
        assertEquals(PKCSObjectIdentifiers.gm_PKCS7_signedData, v.getCntInfo().getContentType());
        assertTrue(v.verifyP7Sign(null, null));
        try {
            gm.genP7_Sign(DATA, new P7Param[] {signer(RSA_USER, RSA_USER_CERT, "SHA1withRSAEncryption")}, true);
            fail("RSA accepted for a GM signature");
        } catch (PKIException e) {
            assertEquals("8213", e.getErrCode());
        }
    }

    @Test
    public void hashSignatureVerifiesAgainstTheContent() throws Exception {
        byte[] hash = SESSION.digest(new Mechanism("SHA256"), DATA);
        byte[] p7 = new PKCS7(SESSION).genP7_SignHash_Detach(hash,
                new P7Param[] {signer(RSA_USER, RSA_USER_CERT, "SHA256withRSAEncryption")});
        assertTrue(verifies(p7, DATA));
        assertTrue(new AndPKCS7(p7, SESSION).verifyP7Sign(DATA, new X509Cert[] {RSA_USER_CERT}));
        assertFalse(new AndPKCS7(p7, SESSION).verifyP7Sign(tampered(), null));
    }

    @Test
    public void p7bGivesItsCertificates() throws Exception {
        ASN1EncodableVector certs = new ASN1EncodableVector();
        certs.add(RSA_USER_CERT.getCertStructure());
        certs.add(SM2_USER_CERT.getCertStructure());
        SignedData sd = new SignedData(new DERInteger(1), new DERSet(), new ContentInfo(PKCSObjectIdentifiers.data, null),
                new DERSet(certs), null, new DERSet());
        byte[] p7b = new ContentInfo(PKCSObjectIdentifiers.signedData, sd).getDEREncoded();
        X509Cert[] got = new P7B().parseP7b(Base64.encode(p7b));
        assertEquals(2, got.length);
        assertEquals(2, new P7B().parseP7b(p7b).length);
    }

    @Test
    public void signerWithoutAttributesSignsTheContentAfterOneWithAttributes() throws Exception {
        DERObject[] attrs = {new Attribute(PKCSObjectIdentifiers.pkcs_9_at_messageDigest,
                new DERSet(new DEROctetString(SESSION.digest(new Mechanism("SHA256"), DATA)))).getDERObject()};
        P7Param[] signers = rsaAndSm2();
        signers[0].SetSignParam(RSA_USER.getPrivateKey(), new Mechanism("SHA256withRSAEncryption"),
                new X509Cert[] {RSA_USER_CERT}, null, attrs, null);
        PKCS7 p7 = new PKCS7(SESSION);
        p7.setIsSignAuthData(true);
        PKCS7 v = new PKCS7(SESSION);
        v.setIsSignAuthData(true);
        v.load(p7.genP7_Sign(DATA, signers, true));
        assertTrue(v.verifyP7Sign(null, null));
    }
}
