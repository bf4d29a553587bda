package cn.com.talvevo.ida.util.pki.cert;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes an X.509 v3 certificate (no extensions) from its fields and signs it through a Session
 * with the issuer's private key.
 */
public class X509CertGenerator {

    private static final Map<String, DERObjectIdentifier> SIGN_ALGS = new HashMap<String, DERObjectIdentifier>();

    static {
        SIGN_ALGS.put("MD2withRSAEncryption", PKCSObjectIdentifiers.md2WithRSAEncryption);
        SIGN_ALGS.put("MD5withRSAEncryption", PKCSObjectIdentifiers.md5WithRSAEncryption);
        SIGN_ALGS.put("SHA1withRSAEncryption", PKCSObjectIdentifiers.sha1WithRSAEncryption);
        SIGN_ALGS.put("SHA224withRSAEncryption", PKCSObjectIdentifiers.sha224WithRSAEncryption);
        SIGN_ALGS.put("SHA256withRSAEncryption", PKCSObjectIdentifiers.sha256WithRSAEncryption);
        SIGN_ALGS.put("SHA384withRSAEncryption", PKCSObjectIdentifiers.sha384WithRSAEncryption);
        SIGN_ALGS.put("SHA512withRSAEncryption", PKCSObjectIdentifiers.sha512WithRSAEncryption);
        SIGN_ALGS.put("SM3withSM2Encryption", PKCSObjectIdentifiers.sm2_with_sm3);
        SIGN_ALGS.put("SHA1withDSA", PKCSObjectIdentifiers.sha1WithDSA);
        SIGN_ALGS.put("SHA1withECDSA", PKCSObjectIdentifiers.sha1WithECEncryption);
        SIGN_ALGS.put("SHA224withECDSA", X9ObjectIdentifiers.ecdsa_with_SHA224);
        SIGN_ALGS.put("SHA256withECDSA", X9ObjectIdentifiers.ecdsa_with_SHA256);
    }

    private String issuer;
    private String subject;
    private Date notBefore;
    private Date notAfter;
    private JKey publicKey;
    private String signatureAlg;
    private BigInteger serialNumber;
    private byte[] issuerUniqueID;
    private byte[] subjectUniqueID;

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    public void setPublicKey(JKey publicKey) {
        this.publicKey = publicKey;
    }

    public void setSignatureAlg(String signatureAlg) {
        this.signatureAlg = signatureAlg;
    }

    public void setSerialNumber(BigInteger serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setIssuerUniqueID(byte[] issuerUniqueID) {
        this.issuerUniqueID = issuerUniqueID;
    }

    public void setSubjectUniqueID(byte[] subjectUniqueID) {
        this.subjectUniqueID = subjectUniqueID;
    }

    /** The DER certificate, its TBS part signed with the issuer's private key. */
    public byte[] generateX509Cert(JKey prvKey, Session session) throws PKIException {
        DERObjectIdentifier oid = SIGN_ALGS.get(signatureAlg);
        if (oid == null) {
            throw new PKIException("8150", "不支持的签名算法:" + signatureAlg);
        }
        if (issuer == null || subject == null || notBefore == null || notAfter == null || publicKey == null
                || serialNumber == null || prvKey == null || session == null) {
            throw new PKIException("8163", "产生证书失败 参数不完整");
        }
        // RSA and SM2 signature identifiers carry NULL parameters; DSA and ECDSA ones none.
        AlgorithmIdentifier alg = signatureAlg.endsWith("DSA") ? new AlgorithmIdentifier(oid)
                : new AlgorithmIdentifier(oid, new DERNull());
        V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
        gen.setSerialNumber(new DERInteger(serialNumber));
        gen.setSignature(alg);
        gen.setIssuer(new X509Name(issuer));
        gen.setSubject(new X509Name(subject));
        gen.setStartDate(new Time(notBefore));
        gen.setEndDate(new Time(notAfter));
        gen.setSubjectPublicKeyInfo(Parser.key2SPKI(publicKey));
        if (issuerUniqueID != null) {
            gen.setIssuerUniqueID(new DERBitString(issuerUniqueID));
        }
        if (subjectUniqueID != null) {
            gen.setSubjectUniqueID(new DERBitString(subjectUniqueID));
        }
        TBSCertificateStructure tbs = gen.generateTBSCertificate();
        byte[] signature = session.sign(new Mechanism(signatureAlg), prvKey, Parser.writeDERObj2Bytes(tbs));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(alg);
        v.add(new DERBitString(signature));
        return Parser.writeDERObj2Bytes(new DERSequence(v));
    }
}
