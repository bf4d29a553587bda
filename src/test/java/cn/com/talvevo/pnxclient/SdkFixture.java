package cn.com.talvevo.pnxclient;

import static cn.com.talvevo.ida.util.pki.PkiFixture.SESSION;

import cn.com.talvevo.ida.util.pki.PkiFixture;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.util.encoders.Base64;

/**
 * A fresh software store for each test and a small CA (the PkiFixture CA keys) that answers the
 * store's certificate requests as a CA service would: certificates in a P7b, and for a double
 * certificate the encryption key wrapped for the signing key.
 */
public final class SdkFixture {

    public static final String PWD = "111111";

    /** Points the store at a new empty folder and opens the software store. */
    public static PNXClientContext softStore() throws Exception {
        File dir = Files.createTempDirectory("store").toFile();
        PNXConfigConstant.CACHEDIR = dir.getPath();
        PNXClientContext ctx = PNXClientContext.getInstance(RuntimeEnvironment.getApplication(), "0");
        ctx.initKeyStore("STORAGEAREA", "");
        return ctx;
    }

    /** The certificate the CA issues for the request (RSA or SM2 by the request's key). */
    public static X509Cert issue(String p10, String subject, long serial) throws Exception {
        PKCS10 request = new PKCS10(SESSION);
        request.load(p10.getBytes());
        return issueFor(request.getPubKey(), subject, serial);
    }

    public static X509Cert issueFor(JKey pubKey, String subject, long serial) throws Exception {
        boolean sm2 = pubKey.getKeyType().startsWith("SM2");
        JKeyPair subjectKeys = new JKeyPair(pubKey, null);
        return sm2 ? PkiFixture.cert(subjectKeys, PkiFixture.SM2_CA, "CN=SM2 CA,C=CN", subject, serial,
                "SM3withSM2Encryption")
                : PkiFixture.cert(subjectKeys, PkiFixture.RSA_CA, "CN=RSA CA,C=CN", subject, serial,
                        "SHA256withRSAEncryption");
    }

    /** Base64 P7b (certs-only SignedData) holding the certificates. */
    public static String p7b(X509Cert... certs) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (X509Cert cert : certs) {
            v.add(cert.getCertStructure());
        }
        SignedData sd = new SignedData(new DERInteger(1), new DERSet(),
                new ContentInfo(PKCSObjectIdentifiers.data, null), new DERSet(v), null, new DERSet());
        return new String(Base64.encode(new ContentInfo(PKCSObjectIdentifiers.signedData, sd).getDEREncoded()));
    }

    /** An SM2 encryption key wrapped for the signing certificate's key (the soft library's form). */
    public static String wrapSm2(X509Cert signCert, JKeyPair encKeys) throws Exception {
        return new String(Base64.encode(SESSION.WrapPriKey(signCert.getPublicKey(), null,
                new Mechanism("SM2_RAW"), new Mechanism("SM4_ECB"), encKeys.getPrivateKey())));
    }

    /** An RSA encryption key for the signing certificate: {session key (PKCS#1), key (3DES)}. */
    public static String[] wrapRsa(X509Cert signCert, JKeyPair encKeys) throws Exception {
        JKey sessionKey = SESSION.generateKey(new Mechanism("DESede"), 192);
        byte[] encSession = SESSION.encrypt(new Mechanism("RSA/ECB/PKCS1PADDING"), signCert.getPublicKey(),
                sessionKey.getKey());
        byte[] encKey = SESSION.encrypt(new Mechanism("DESede/ECB/PKCS7Padding"), sessionKey,
                encKeys.getPrivateKey().getKey());
        return new String[] { new String(Base64.encode(encSession)), new String(Base64.encode(encKey)) };
    }

    /** Requests and imports a single certificate under PWD; returns its alias as the store lists it. */
    public static String enrol(CertSupport certs, String type, String subject, long serial) throws Exception {
        return enrol(certs, type, subject, serial, PWD);
    }

    /** Requests and imports a single certificate under the password; returns its alias (null if not listed). */
    public static String enrol(CertSupport certs, String type, String subject, long serial, String pwd) throws Exception {
        String p10 = certs.requestP10WitchCredential(subject, pwd, 1024, type);
        certs.importCertWithP7b(pwd, type, p7b(issue(p10, subject, serial)), "", "", "", "");
        for (CertEntry entry : certs.getCertList()) {
            if (entry.getSubject().equals(subject)) {
                return entry.getAilas();
            }
        }
        return null;
    }

    private SdkFixture() {
    }
}
