package cn.com.talvevo.ida.util.pki.cms;

import static cn.com.talvevo.ida.util.pki.PkiFixture.*;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cert.X509CertGenerator;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.SignerInformation;
import org.junit.Test;

import java.math.BigInteger;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class CMSSignedDataTest {

    static final byte[] DATA = "signed content".getBytes();

    static byte[] signed(JKey key, X509Cert cert, SimpleDateFormat dateF) throws Exception {
        JITCMSSignedDataGenerator gen = new JITCMSSignedDataGenerator(SESSION);
        gen.setDateF(dateF);
        gen.addSigner(key, Parser.convertX509Cert2JavaCert(cert), PKCSObjectIdentifiers.rsaEncryption.getId(),
                PKCSObjectIdentifiers.sha256.getId(), null, null);
        gen.addCertificatesAndCRLs(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(Collections.singletonList(Parser.convertX509Cert2JavaCert(cert)))));
        return gen.generate(PKCSObjectIdentifiers.data.getId(), new CMSProcessableByteArray(DATA), true, SESSION)
                .getEncoded();
    }

    static boolean verifies(byte[] p7, SimpleDateFormat dateF) throws Exception {
        CMSSignedData v = new CMSSignedData(SESSION);
        v.setDateF(dateF);
        v.load(p7);
        return v.verify();
    }

    @Test
    public void signingTimeInTheGivenFormatIsWrittenAndCheckedAgainstTheCertificate() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        byte[] p7 = signed(RSA_USER.getPrivateKey(), RSA_USER_CERT, f);
        SignerInformation si = (SignerInformation) new org.bouncycastle.cms.CMSSignedData(p7).getSignerInfos()
                .getSigners().iterator().next();
        assertTrue(si.getSignedAttributes().get(CMSAttributes.signingTime).getAttrValues()
                .getObjectAt(0) instanceof DERGeneralizedTime);
        assertTrue(verifies(p7, f));

        X509CertGenerator gen = new X509CertGenerator();
        gen.setIssuer("CN=RSA CA,C=CN");
        gen.setSubject("CN=Expired,C=CN");
        gen.setNotBefore(new Date(System.currentTimeMillis() - 2 * 86400000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() - 86400000L));
        gen.setPublicKey(RSA_USER.getPublicKey());
        gen.setSignatureAlg("SHA256withRSAEncryption");
        gen.setSerialNumber(BigInteger.TEN);
        X509Cert expired = new X509Cert(gen.generateX509Cert(RSA_CA.getPrivateKey(), SESSION));
        assertFalse(verifies(signed(RSA_USER.getPrivateKey(), expired, null), null));
    }

    @Test
    public void signatureByAnotherKeyThanTheCertificatesIsRefused() throws Exception {
        assertTrue(verifies(signed(RSA_USER.getPrivateKey(), RSA_USER_CERT, null), null));
        assertFalse(verifies(signed(RSA_CA.getPrivateKey(), RSA_USER_CERT, null), null));
    }
}
