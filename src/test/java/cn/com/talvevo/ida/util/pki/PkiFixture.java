package cn.com.talvevo.ida.util.pki;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cert.X509CertGenerator;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;

import java.math.BigInteger;
import java.util.Date;

/** Test data made once per run: a soft session, RSA and SM2 key pairs and certificates. */
public final class PkiFixture {

    public static final Session SESSION;
    public static final JKeyPair RSA_CA, RSA_USER, SM2_CA, SM2_USER;
    public static final X509Cert RSA_CA_CERT, RSA_USER_CERT, SM2_CA_CERT, SM2_USER_CERT;

    static {
        try {
            JCrypto.getInstance().initialize("JSOFT_LIB", null);
            SESSION = JCrypto.getInstance().openSession("JSOFT_LIB");
            RSA_CA = SESSION.generateKeyPair(new Mechanism("RSA"), 1024);
            RSA_USER = SESSION.generateKeyPair(new Mechanism("RSA"), 1024);
            SM2_CA = SESSION.generateKeyPair(new Mechanism("SM2"), 256);
            SM2_USER = SESSION.generateKeyPair(new Mechanism("SM2"), 256);
            RSA_CA_CERT = cert(RSA_CA, RSA_CA, "CN=RSA CA,C=CN", "CN=RSA CA,C=CN", 1, "SHA1withRSAEncryption");
            RSA_USER_CERT = cert(RSA_USER, RSA_CA, "CN=RSA CA,C=CN", "CN=Rsa User,O=Eldero,C=CN", 0x1234,
                    "SHA256withRSAEncryption");
            SM2_CA_CERT = cert(SM2_CA, SM2_CA, "CN=SM2 CA,C=CN", "CN=SM2 CA,C=CN", 2, "SM3withSM2Encryption");
            SM2_USER_CERT = cert(SM2_USER, SM2_CA, "CN=SM2 CA,C=CN", "CN=Sm2 User,O=Eldero,C=CN", 0x5678,
                    "SM3withSM2Encryption");
        } catch (PKIException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static X509Cert cert(JKeyPair subjectKeys, JKeyPair issuerKeys, String issuer, String subject,
                                long serial, String sigAlg) throws PKIException {
        X509CertGenerator gen = new X509CertGenerator();
        gen.setIssuer(issuer);
        gen.setSubject(subject);
        gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        gen.setPublicKey(subjectKeys.getPublicKey());
        gen.setSignatureAlg(sigAlg);
        gen.setSerialNumber(BigInteger.valueOf(serial));
        return new X509Cert(gen.generateX509Cert(issuerKeys.getPrivateKey(), SESSION));
    }

    private PkiFixture() {
    }
}
