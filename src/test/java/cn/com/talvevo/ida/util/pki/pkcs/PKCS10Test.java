package cn.com.talvevo.ida.util.pki.pkcs;

import static cn.com.talvevo.ida.util.pki.PkiFixture.*;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.cfca.CFCATempPublicKeyInfo;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

public class PKCS10Test {

    @Test
    public void rsaAndSm2RequestsAreMadeParsedAndVerified() throws Exception {
        byte[] rsa = new PKCS10(SESSION).generateCertificationRequestData_DER("SHA1withRSAEncryption",
                "CN=Rsa Applicant,O=Eldero,C=CN", RSA_USER.getPublicKey(), null, RSA_USER.getPrivateKey());
        // an independent reader accepts the request and its signature
        assertTrue(new PKCS10CertificationRequest(rsa).verify());
        byte[] sm2 = new PKCS10(SESSION).generateCertificationRequestData_B64("SM3withSM2Encryption",
                "CN=Sm2 Applicant,C=CN", SM2_USER.getPublicKey(), null, SM2_USER.getPrivateKey());

        PKCS10 p10 = new PKCS10(SESSION);
        p10.load(rsa);
        assertEquals("CN=Rsa Applicant,O=Eldero,C=CN", p10.getSubject());
        assertArrayEquals(RSA_USER.getPublicKey().getKey(), p10.getPubKey().getKey());
        assertTrue(p10.checkSubRules());
        p10.load(sm2);
        assertEquals("CN=Sm2 Applicant,C=CN", p10.getSubject());
        assertEquals("SM2_Public", p10.getPubKey().getKeyType());
        assertArrayEquals(SM2_USER.getPublicKey().getKey(), p10.getPubKey().getKey());
    }

    @Test
    public void requestWithAForeignSignatureIsRefused() throws Exception {
        // signed with a key that is not the one it carries
        byte[] req = new PKCS10(SESSION).generateCertificationRequestData_DER("SM3withSM2Encryption",
                "CN=Mallory,C=CN", SM2_USER.getPublicKey(), null, SM2_CA.getPrivateKey());
        try {
            new PKCS10(SESSION).load(req);
            fail("a request signed by another key was accepted");
        } catch (PKIException e) {
            assertEquals("8174", e.getErrCode());
        }
    }

    @Test
    public void cfcaRequestCarriesChallengeAndTemporaryKeyAndVerifies() throws Exception {
        JKeyPair keys = SM2_USER;
        byte[] req = new PKCS10(SESSION).generateCFCACertificationRequestData_DER("SM3withSM2Encryption",
                "CN=Cfca Applicant,C=CN", keys.getPublicKey(), null, keys.getPrivateKey());
        PKCS10 p10 = new PKCS10(SESSION);
        p10.load(Base64.encode(req));
        assertEquals("CN=Cfca Applicant,C=CN", p10.getSubject());
        ASN1Set attrs = p10.getAttributes();
        assertEquals(2, attrs.size());
        Attribute a0 = Attribute.getInstance(attrs.getObjectAt(0));
        Attribute a1 = Attribute.getInstance(attrs.getObjectAt(1));
        Attribute challenge = a0.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_challengePassword) ? a0 : a1;
        Attribute temp = challenge == a0 ? a1 : a0;
        assertEquals(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, challenge.getAttrType());
        assertEquals("111111", challenge.getAttrValues().getObjectAt(0).toString());
        assertEquals(CFCATempPublicKeyInfo.tempPublicKey, temp.getAttrType());
    }
}
