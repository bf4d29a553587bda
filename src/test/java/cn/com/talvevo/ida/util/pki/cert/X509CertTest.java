package cn.com.talvevo.ida.util.pki.cert;

import static cn.com.talvevo.ida.util.pki.PkiFixture.*;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

public class X509CertTest {

    @Test
    public void parsesDerBase64AndPemWithItsFieldsAndVerifiesAgainstItsIssuer() throws Exception {
        byte[] der = RSA_USER_CERT.getEncoded();
        String b64 = new String(Base64.encode(der));
        String pem = "-----BEGIN CERTIFICATE-----\r\n" + b64.substring(0, 64) + "\r\n" + b64.substring(64)
                + "\r\n-----END CERTIFICATE-----\r\n";
        X509Cert[] forms = {new X509Cert(der), new X509Cert(b64.getBytes()), new X509Cert(pem.getBytes()),
                new X509Cert(new ByteArrayInputStream(der)),
                // available() of a stream in two parts counts only the first part
                new X509Cert(new SequenceInputStream(new ByteArrayInputStream(der, 0, 100),
                        new ByteArrayInputStream(der, 100, der.length - 100)))};
        for (X509Cert c : forms) {
            assertArrayEquals(der, c.getEncoded());
            assertEquals("CN=Rsa User,O=Eldero,C=CN", c.getSubject());
            assertEquals("CN=RSA CA,C=CN", c.getIssuer());
            assertEquals(BigInteger.valueOf(0x1234), c.getSerialNumber());
            assertEquals("1234", c.getStringSerialNumber());
            assertEquals(3, c.getVersion());
            assertEquals("SHA256withRSAEncryption", c.getSignatureAlgName());
            assertTrue(c.checkValidity(new Date()));
            assertFalse(c.checkValidity(new Date(System.currentTimeMillis() + 2 * 86400000L)));
            assertArrayEquals(RSA_USER.getPublicKey().getKey(), c.getPublicKey().getKey());
        }
        assertTrue(forms[2].verify(RSA_CA.getPublicKey(), SESSION));
        assertFalse(forms[2].verify(RSA_USER.getPublicKey(), SESSION));
    }

    @Test
    public void sm2CertificateVerifiesAgainstItsIssuerOnly() throws Exception {
        X509Cert c = new X509Cert(SM2_USER_CERT.getEncoded());
        assertEquals("SM3withSM2Encryption", c.getSignatureAlgName());
        assertEquals("SM2_Public", c.getPublicKey().getKeyType());
        assertTrue(c.verify(SM2_CA.getPublicKey(), SESSION));
        assertFalse(c.verify(SM2_USER.getPublicKey(), SESSION));
        // tampered TBS (the subject's last byte)
        byte[] der = c.getEncoded();
        byte[] tbs = c.getTBSCertificate();
        int at = indexOf(der, tbs) + tbs.length - 1;
        der[at] ^= 1;
        assertFalse(new X509Cert(der).verify(SM2_CA.getPublicKey(), SESSION));
    }

    @Test
    public void selfSignedCertificateCarriesUniqueIdsAndVerifiesWithItsOwnKey() throws Exception {
        JKeyPair keys = SESSION.generateKeyPair(new Mechanism("SM2"), 256);
        X509CertGenerator gen = new X509CertGenerator();
        gen.setIssuer("CN=Self,C=CN");
        gen.setSubject("CN=Self,C=CN");
        gen.setNotBefore(new Date());
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(keys.getPublicKey());
        gen.setSignatureAlg("SM3withSM2Encryption");
        gen.setSerialNumber(BigInteger.ONE);
        gen.setIssuerUniqueID("issuer-id".getBytes());
        gen.setSubjectUniqueID("subject-id".getBytes());
        X509Cert cert = new X509Cert(gen.generateX509Cert(keys.getPrivateKey(), SESSION));
        assertArrayEquals("issuer-id".getBytes(), cert.getIssuerUniqueId());
        assertArrayEquals("subject-id".getBytes(), cert.getSubjectUniqueId());
        assertTrue(cert.verify(cert.getPublicKey(), SESSION));
        assertNull(RSA_USER_CERT.getSubjectUniqueId());
    }

    @Test
    public void extensionsComeBackWithTheirValuesAndCriticalFlags() throws Exception {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");
        kpg.initialize(1024);
        KeyPair kp = kpg.generateKeyPair();
        X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        g.setSerialNumber(BigInteger.TEN);
        g.setIssuerDN(new X500Principal("CN=Ext CA"));
        g.setSubjectDN(new X500Principal("CN=Ext User"));
        g.setNotBefore(new Date());
        g.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        g.setPublicKey(kp.getPublic());
        g.setSignatureAlgorithm("SHA1withRSA");
        g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        g.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(0));
        g.addExtension(X509Extensions.SubjectKeyIdentifier, false, new SubjectKeyIdentifier(new byte[] {1, 2, 3}));
        g.addExtension(X509Extensions.SubjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.rfc822Name, "user@eldero.example")));
        g.addExtension(X509Extensions.JIT_InsuranceNumber, false, new DERPrintableString("INS-0001"));
        g.addExtension(X509Extensions.JIT_TaxationNumber, false, new DERPrintableString("TAX-0002"));
        g.addExtension(X509Extensions.JIT_IdentifyCode, false, new DERPrintableString("ID-0003"));
        g.addExtension(new DERObjectIdentifier("1.2.3.4.5"), false, new DERUTF8String("own value"));
        X509Cert cert = new X509Cert(g.generate(kp.getPrivate(), "BC").getEncoded());

        assertTrue(cert.getKeyUsage().isCritical());
        assertEquals(KeyUsage.digitalSignature | KeyUsage.keyEncipherment, cert.getKeyUsage().intValue());
        assertTrue(cert.getBasicConstraints().isCA());
        assertArrayEquals(new byte[] {1, 2, 3}, cert.getSubjectKeyIdentifier().getKeyIdentifier());
        assertFalse(cert.getSubjectAltName().isCritical());
        assertEquals("user@eldero.example", cert.getSubjectAltName().getNames()[0].getName().toString());
        assertEquals("INS-0001", cert.getInsuranceNumber().getString());
        assertEquals("TAX-0002", cert.getTaxationNumber().getString());
        assertEquals(new DERSet(new DERPrintableString("ID-0003")), cert.getIdentifyCode().getDERObject());
        assertEquals("UTF-8 String", cert.getSelfDefExtension("1.2.3.4.5").getTypeName());
        assertEquals(new DERUTF8String("own value"), cert.getSelfDefExtension("1.2.3.4.5").getDERObject());
        assertNull(cert.getOrganizationCode());
        assertNull(cert.getCRLDistributionPoints());
        assertTrue(cert.verify(cert.getPublicKey(), SESSION));
    }

    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
