/*
 * Wraps one parsed X.509 certificate and exposes its fields, its extensions and a signature check.
 * The byte-array and stream constructors accept Base64 text, PEM-armoured text or raw DER:
 * parseCertData reduces the input to DER, and initCert parses it into the structure held in cert,
 * which every accessor then reads. Every extension getter follows one path: getExtensionByteData
 * fetches the extension's octets by OID, ByteToDERObject parses them, the getter casts the result
 * to the expected ASN.1 type and wraps it, and isExtensionCritical copies the critical flag.
 * Issuer, subject and hex serial strings are built on first request and cached, and failures
 * surface as PKIException with a numeric code string.
 */
package cn.com.talvevo.ida.util.pki.cert;

import cn.com.talvevo.ida.util.pki.PKIConstant;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.util.io.Streams;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import cn.com.talvevo.ida.util.pki.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.asn1.x509.Time;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extension;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.ida.util.pki.extension.AuthorityInformationAccessExt;
import cn.com.talvevo.ida.util.pki.extension.AuthorityKeyIdentifierExt;
import cn.com.talvevo.ida.util.pki.extension.BasicConstraintsExt;
import cn.com.talvevo.ida.util.pki.extension.CRLDistributionPointsExt;
import cn.com.talvevo.ida.util.pki.extension.CertificatePoliciesExt;
import cn.com.talvevo.ida.util.pki.extension.ExtendedKeyUsageExt;
import cn.com.talvevo.ida.util.pki.extension.ICRegistrationNumberExt;
import cn.com.talvevo.ida.util.pki.extension.IdentifyCodeExt;
import cn.com.talvevo.ida.util.pki.extension.InsuranceNumberExt;
import cn.com.talvevo.ida.util.pki.extension.IssuerAlternativeNamesExt;
import cn.com.talvevo.ida.util.pki.extension.KeyUsageExt;
import cn.com.talvevo.ida.util.pki.extension.NameConstraintsExt;
import cn.com.talvevo.ida.util.pki.extension.OrganizationCodeExt;
import cn.com.talvevo.ida.util.pki.extension.PolicyConstraintsExt;
import cn.com.talvevo.ida.util.pki.extension.PolicyMappingsExt;
import cn.com.talvevo.ida.util.pki.extension.SelfDefExtension;
import cn.com.talvevo.ida.util.pki.extension.SubjectAltNameExt;
import cn.com.talvevo.ida.util.pki.extension.SubjectKeyIdentifierExt;
import cn.com.talvevo.ida.util.pki.extension.TaxationNumberExt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;

public class X509Cert {

    /**
     * Lazily filled cache for getStringSerialNumber; subject and issuer below are cached the same
     * way by their getters, and since cert is set only during construction the cached strings stay
     * consistent with it.
     */
    private String serialNumber;
    private String subject;
    /**
     * The PEM armour lines are used twice in parseCertData: as a byte prefix to detect PEM input
     * and as separators to cut out the Base64 body.
     */
    private final String head = "-----BEGIN CERTIFICATE-----";
    private final String end = "-----END CERTIFICATE-----";
    /**
     * The single parsed certificate that every accessor reads; it is assigned only by the
     * constructors.
     */
    private X509CertificateStructure cert = null;
    private String issuer = null;

    /**
     * Uses an already built structure directly, so no decoding or format detection happens and any
     * problem with the structure shows only when an accessor touches it.
     */
    public X509Cert(X509CertificateStructure certStructure) {
        cert = certStructure;
    }

    /**
     * Reads the whole stream into memory and then takes the same decode-and-parse path as the
     * byte-array constructor.
     */
    public X509Cert(InputStream is) throws PKIException {
        byte[] certIS;
        try {
            try {
                certIS = Streams.readAll(is);
            } finally {
                // Closing in the finally block releases the caller's stream even when reading
                // fails; an IOException from either the read or the close becomes code 8161.
                is.close();
            }
        } catch (IOException ex) {
            throw new PKIException("8161", "解析证书时初始化证书失败", ex);
        }

        byte[] derData = parseCertData(certIS);

        initCert(derData);
    }

    public X509Cert(byte[] certData) throws PKIException {

        byte[] derData = parseCertData(certData);

        initCert(derData);
    }

    /**
     * Normalises the three accepted input forms to DER bytes; the result is handed to initCert,
     * which does the real ASN.1 parsing.
     */
    private byte[] parseCertData(byte[] certData) throws PKIException {
        try {
            // The prefix copy runs before any format test, so input shorter than the 27-character
            // header fails here and is reported as 8161 even if it would have been valid Base64.
            byte[] tempHead = new byte[head.length()];
            System.arraycopy(certData, 0, tempHead, 0, tempHead.length);
            byte[] bs;
            // The Base64 test comes first, so a bare Base64 body without armour is decoded
            // directly; only input that fails it is checked for the PEM header, and anything else
            // is assumed to be DER already.
            if (Parser.isBase64Encode(certData)) {
                bs = Base64.decode(Parser.convertBase64(certData));
            } else if (Arrays.equals(tempHead, head.getBytes())) {
                String cert = new String(certData);
                // Splitting on the header and taking the last piece means that if several PEM
                // blocks are concatenated, only the last certificate is used; the second split on
                // the footer drops everything after its body.
                String[] tmp = cert.trim().split(head);
                byte[] withoutEnter = Parser.convertBase64(tmp[tmp.length - 1].split(end)[0].getBytes());
                bs = Base64.decode(withoutEnter);
            } else {
                // Raw bytes pass through unchanged; if they are not DER the error appears later in
                // initCert.
                bs = certData;
            }
            return bs;
        } catch (Exception ex) {
            throw new PKIException("8161", "解析证书时初始化证书失败", ex);
        } catch (java.lang.Throwable e) {
            throw new PKIException("8161", "解析证书时初始化证书失败");
        }
    }

    /**
     * Reads exactly one ASN.1 object from the DER bytes and builds the certificate structure from
     * it.
     */
    private void initCert(byte[] certData) throws PKIException {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(certData);
            ASN1InputStream dis = new ASN1InputStream(bis);
            // The top-level object must be a SEQUENCE; any other type raises ClassCastException,
            // which is caught and reported as 8161.
            ASN1Sequence seq = (ASN1Sequence) dis.readObject();
            cert = new X509CertificateStructure(seq);
        } catch (Exception ex) {
            throw new PKIException("8161", "解析证书时初始化证书失败", ex);
        } catch (java.lang.Throwable e) {
            throw new PKIException("8161", "解析证书时初始化证书失败");
        }
    }

    public X509CertificateStructure getCertStructure() {
        return cert;
    }

    /**
     * Serialises the held structure through Parser, so the bytes come from the parsed object
     * rather than from the original input buffer.
     */
    public byte[] getEncoded() throws PKIException {
        try {
            return Parser.writeDERObj2Bytes(cert);
        } catch (Exception ex) {
            throw new PKIException("8162", "获得证书编码失败", ex);
        }
    }

    public int getVersion() {
        return cert.getVersion();
    }

    /**
     * The X509Name string is trimmed and computed only on the first call; later calls return the
     * cached value.
     */
    public String getIssuer() {
        if (issuer == null) {
            X509Name x509IssuerName = cert.getIssuer();
            issuer = x509IssuerName.toString().trim();
        }
        return issuer;
    }

    public X509Name getX509NameIssuer() {
        return cert.getIssuer();
    }

    /**
     * Cached exactly like the issuer string; use getX509NameSubject when the structured name is
     * needed instead of its string form.
     */
    public String getSubject() {
        if (subject == null) {
            X509Name x509SubjectName = cert.getSubject();
            subject = x509SubjectName.toString().trim();
        }
        return subject;
    }

    public X509Name getX509NameSubject() {
        return cert.getSubject();
    }

    public Date getNotBefore() {
        Time startTime = cert.getStartDate();
        return startTime.getDate();
    }

    public Date getNotAfter() {
        Time endTime = cert.getEndDate();
        return endTime.getDate();
    }

    public BigInteger getSerialNumber() {
        DERInteger derSN = cert.getSerialNumber();
        return derSN.getValue();
    }

    /**
     * Renders the serial as uppercase hexadecimal without leading zeros or a prefix; for example,
     * serial 255 becomes "ff" from toString(16) and is then cached as "FF", and 4096 becomes
     * "1000".
     */
    public String getStringSerialNumber() {
        if (serialNumber == null) {
            DERInteger derSN = cert.getSerialNumber();
            this.serialNumber = derSN.getValue().toString(16).toUpperCase();
        }
        return serialNumber;
    }

    /**
     * Looks the signature OID up in PKIConstant's name table; when the OID is not in the table the
     * dotted OID string from getSignatureAlgOID is returned instead, so the result is never null.
     */
    public String getSignatureAlgName() {
        AlgorithmIdentifier algID = cert.getSignatureAlgorithm();
        DERObjectIdentifier oid = algID.getObjectId();
        boolean isContain = PKIConstant.oid2SigAlgName.containsKey(oid);
        return !isContain ? getSignatureAlgOID() : PKIConstant.oid2SigAlgName.get(oid);
    }

    public String getSignatureAlgOID() {
        AlgorithmIdentifier algID = cert.getSignatureAlgorithm();
        DERObjectIdentifier oid = algID.getObjectId();
        return oid.getId();
    }

    /**
     * Converts the subject public key info into a JKey through Parser; any conversion failure is
     * reported with code 5.
     */
    public JKey getPublicKey() throws PKIException {
        SubjectPublicKeyInfo spki = cert.getSubjectPublicKeyInfo();
        try {
            return Parser.SPKI2Key(spki);
        } catch (Exception ex) {
            throw new PKIException("5", "主题公钥信息转换为公钥失败", ex);
        }
    }

    /**
     * Returns the DER encoding of the to-be-signed part, which is exactly the data that verify
     * passes to the session together with the signature bits.
     */
    public byte[] getTBSCertificate() throws PKIException {
        TBSCertificateStructure tbsCertificate = cert.getTBSCertificate();
        try {
            return Parser.writeDERObj2Bytes(tbsCertificate.getDERObject());
        } catch (Exception ex) {
            throw new PKIException("8159", "TBS证书转byte[]数组失败", ex);
        }
    }

    public byte[] getSignature() {
        DERBitString signature = cert.getSignature();
        return signature.getBytes();
    }

    /**
     * The unique identifiers are optional fields, so each getter returns null rather than an empty
     * array when the field is absent.
     */
    public byte[] getSubjectUniqueId() {
        DERBitString subjectUniqueId = cert.getSubjectUniqueId();
        return subjectUniqueId != null ? subjectUniqueId.getBytes() : null;
    }

    public byte[] getIssuerUniqueId() {
        DERBitString issuerUniqueId = cert.getIssuerUniqueId();
        return issuerUniqueId != null ? issuerUniqueId.getBytes() : null;
    }

    /**
     * Maps the certificate's signature algorithm OID to a Mechanism name, then asks the session to
     * check the signature over the TBS bytes with the supplied key. The key is not taken from this
     * certificate: pass the issuer's public key to check a chain link, or this certificate's own
     * key for a self-signed one. A return of false means the signature did not match, while an
     * exception means the check could not run.
     */
    public boolean verify(JKey pubKey, Session session) throws PKIException {
        DERObjectIdentifier oid = cert.getSignatureAlgorithm().getObjectId();
        Mechanism mechanism;
        if (oid.equals(PKCSObjectIdentifiers.md2WithRSAEncryption)) {
            mechanism = new Mechanism("MD2withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.md5WithRSAEncryption)) {
            mechanism = new Mechanism("MD5withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption) || oid.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption_v1)) {
            mechanism = new Mechanism("SHA1withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.sha1WithECEncryption)) {
            mechanism = new Mechanism("SHA1withECDSA");
        } else if (oid.equals(PKCSObjectIdentifiers.sha1WithDSA)) {
            mechanism = new Mechanism("SHA1withDSA");
        } else if (oid.equals(PKCSObjectIdentifiers.sha224WithRSAEncryption)) {
            mechanism = new Mechanism("SHA224withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.sha256WithRSAEncryption)) {
            mechanism = new Mechanism("SHA256withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.sha384WithRSAEncryption)) {
            mechanism = new Mechanism("SHA384withRSAEncryption");
        } else if (oid.equals(PKCSObjectIdentifiers.sha512WithRSAEncryption)) {
            mechanism = new Mechanism("SHA512withRSAEncryption");
        } else if (oid.equals(X9ObjectIdentifiers.ecdsa_with_SHA224)) {
            mechanism = new Mechanism("SHA224withECDSA");
        } else if (oid.equals(X9ObjectIdentifiers.ecdsa_with_SHA256)) {
            mechanism = new Mechanism("SHA256withECDSA");
        } else if (oid.equals(PKCSObjectIdentifiers.sm2_with_sm3)) {
            mechanism = new Mechanism("SM3withSM2Encryption");
        } else {
            // An unlisted OID fails with code 8150 before any TBS encoding or session call takes
            // place.
            throw new PKIException("8150", "不支持的签名算法:" + oid.getId());
        }
        byte[] tbsData = getTBSCertificate();
        try {
            return session.verifySign(mechanism, pubKey, tbsData, getSignature());
        } catch (Exception ex) {
            throw new PKIException("6", "验证签名操作失败", ex);
        }
    }

    /**
     * Returns null when the extension is absent. When it is present, the parsed value must be a
     * BIT STRING: a different type causes a ClassCastException, which is reported as 8510. The
     * critical flag is read only after presence is known, because isExtensionCritical throws for a
     * missing extension.
     */
    public KeyUsageExt getKeyUsage() throws PKIException {
        try {
            DERBitString derBitStr = (DERBitString) getExtensionData(X509Extensions.KeyUsage);
            KeyUsageExt rv;
            if (derBitStr == null) {
                rv = null;
            } else {
                rv = new KeyUsageExt(derBitStr);
                rv.setCritical(isExtensionCritical(X509Extensions.KeyUsage));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8510", "构造密钥用法扩展域对象失败", e);
        }
    }

    public InsuranceNumberExt getInsuranceNumber() throws PKIException {
        try {
            // This and the next three getters expect a PrintableString value; each has its own
            // error code on failure.
            DERPrintableString derPrtStr = (DERPrintableString) getExtensionData(X509Extensions.JIT_InsuranceNumber);
            InsuranceNumberExt rv;
            if (derPrtStr == null) {
                rv = null;
            } else {
                rv = new InsuranceNumberExt(derPrtStr);
                rv.setCritical(isExtensionCritical(X509Extensions.JIT_InsuranceNumber));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8511", "构造个人社会保险号扩展域对象失败", e);
        }
    }

    public ICRegistrationNumberExt getICRegistrationNumber() throws PKIException {
        try {
            DERPrintableString derPrtStr = (DERPrintableString) getExtensionData(X509Extensions.JIT_ICRegistrationNumber);
            ICRegistrationNumberExt rv;
            if (derPrtStr == null) {
                rv = null;
            } else {
                rv = new ICRegistrationNumberExt(derPrtStr);
                rv.setCritical(isExtensionCritical(X509Extensions.JIT_ICRegistrationNumber));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8512", "构造企业工商注册号扩展域对象失败", e);
        }
    }

    public TaxationNumberExt getTaxationNumber() throws PKIException {
        try {
            DERPrintableString derPrtStr = (DERPrintableString) getExtensionData(X509Extensions.JIT_TaxationNumber);
            TaxationNumberExt rv;
            if (derPrtStr == null) {
                rv = null;
            } else {
                rv = new TaxationNumberExt(derPrtStr);
                rv.setCritical(isExtensionCritical(X509Extensions.JIT_TaxationNumber));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8514", "构造企业税号扩展域对象失败", e);
        }
    }

    public OrganizationCodeExt getOrganizationCode() throws PKIException {
        try {
            DERPrintableString derPrtStr = (DERPrintableString) getExtensionData(X509Extensions.JIT_OrganizationCode);
            OrganizationCodeExt rv;
            if (derPrtStr == null) {
                rv = null;
            } else {
                rv = new OrganizationCodeExt(derPrtStr);
                rv.setCritical(isExtensionCritical(X509Extensions.JIT_OrganizationCode));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8513", "构造企业组织机构代码扩展域对象失败", e);
        }
    }

    /**
     * Accepts the identify-code extension either as a SET or as a single value, so that
     * IdentifyCodeExt always receives a set.
     */
    public IdentifyCodeExt getIdentifyCode() throws PKIException {
        try {
            IdentifyCodeExt rv = null;
            DERObject obj = getExtensionData(X509Extensions.JIT_IdentifyCode);
            if (obj != null) {
                ASN1Set asnSet;
                // 须判断从getExtensionData(X509Extensions.JIT_IdentifyCode)返回的是DERSet还是DERString
                if (obj instanceof ASN1Set) {
                    asnSet = (ASN1Set) getExtensionData(X509Extensions.JIT_IdentifyCode);
                } else {
                    // A lone value is wrapped into a one-element DERSet, so a certificate that
                    // stores a single string yields the same kind of object as one that stores a
                    // set.
                    ASN1EncodableVector objs = new ASN1EncodableVector();
                    objs.add(obj);
                    DERSet sets = new DERSet(objs);
                    asnSet = sets;
                }
                if (asnSet != null) {
                    rv = new IdentifyCodeExt(asnSet);
                    rv.setCritical(isExtensionCritical(X509Extensions.JIT_IdentifyCode));
                }
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8515", "构造个人身份标识码扩展域对象失败", e);
        }
    }

    /**
     * Looks up an arbitrary extension by its dotted OID string and tags the result with a type
     * label for SelfDefExtension. A malformed OID string, or a failure while parsing the value, is
     * reported as 8516; an absent extension returns null.
     */
    public SelfDefExtension getSelfDefExtension(String oid) throws PKIException {
        SelfDefExtension rv = null;
        // The holder is filled in as a side effect by getSelfDefExtensionData and read back here,
        // which lets a single call return both the parsed object and its type label.
        DERObjectType derobjtype = new DERObjectType();
        try {
            DERObject asnSet = getSelfDefExtensionData(new DERObjectIdentifier(oid), derobjtype);
            if (asnSet != null) {
                rv = new SelfDefExtension(asnSet, derobjtype.GetType());
                rv.setCritical(isExtensionCritical(new DERObjectIdentifier(oid)));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8516", "构造自定义扩展域扩展域对象失败", e);
        }
    }

    /**
     * The key identifier extension value must parse as an OCTET STRING; any other type is reported
     * as 8517.
     */
    public SubjectKeyIdentifierExt getSubjectKeyIdentifier() throws PKIException {
        try {
            DEROctetString asnSet = (DEROctetString) getExtensionData(X509Extensions.SubjectKeyIdentifier);
            SubjectKeyIdentifierExt rv;
            if (asnSet == null) {
                rv = null;
            } else {
                rv = new SubjectKeyIdentifierExt(asnSet);
                rv.setCritical(isExtensionCritical(X509Extensions.SubjectKeyIdentifier));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8517", "构造主题密钥标识符扩展域对象失败", e);
        }
    }

    /**
     * Expects the value to be a SEQUENCE, as do all the remaining extension getters below; on
     * failure it reports the same code and message as getSubjectKeyIdentifier.
     */
    public AuthorityKeyIdentifierExt getAuthorityKeyIdentifier() throws PKIException {
        try {
            ASN1Sequence asnSet = (ASN1Sequence) getExtensionData(X509Extensions.AuthorityKeyIdentifier);
            AuthorityKeyIdentifierExt rv;
            if (asnSet == null) {
                rv = null;
            } else {
                rv = new AuthorityKeyIdentifierExt(asnSet);
                rv.setCritical(isExtensionCritical(X509Extensions.AuthorityKeyIdentifier));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8517", "构造主题密钥标识符扩展域对象失败", e);
        }
    }

    public BasicConstraintsExt getBasicConstraints() throws PKIException {
        try {
            ASN1Sequence asn1Sequence = (ASN1Sequence) getExtensionData(X509Extensions.BasicConstraints);
            BasicConstraintsExt rv;
            if (asn1Sequence == null) {
                rv = null;
            } else {
                rv = new BasicConstraintsExt(asn1Sequence);
                rv.setCritical(isExtensionCritical(X509Extensions.BasicConstraints));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8519", "构造基本限制扩展域对象失败", e);
        }
    }

    public PolicyConstraintsExt getPolicyConstraints() throws PKIException {
        try {
            ASN1Sequence asn1Sequence = (ASN1Sequence) getExtensionData(X509Extensions.PolicyConstraints);
            PolicyConstraintsExt rv;
            if (asn1Sequence == null) {
                rv = null;
            } else {
                rv = new PolicyConstraintsExt(asn1Sequence);
                rv.setCritical(isExtensionCritical(X509Extensions.PolicyConstraints));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8520", "构造策略限制扩展域对象失败", e);
        }
    }

    public CertificatePoliciesExt getCertificatePolicies() throws PKIException {
        try {
            ASN1Sequence asn1Sequence = (ASN1Sequence) getExtensionData(X509Extensions.CertificatePolicies);
            CertificatePoliciesExt rv;
            if (asn1Sequence == null) {
                rv = null;
            } else {
                rv = new CertificatePoliciesExt(asn1Sequence);
                rv.setCritical(isExtensionCritical(X509Extensions.CertificatePolicies));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8518", "构造证书策略扩展域对象失败", e);
        }
    }

    public PolicyMappingsExt getPolicyMappings() throws PKIException {
        try {
            ASN1Sequence asn1Sequence = (ASN1Sequence) getExtensionData(X509Extensions.PolicyMappings);
            PolicyMappingsExt rv;
            if (asn1Sequence == null) {
                rv = null;
            } else {
                rv = new PolicyMappingsExt(asn1Sequence);
                rv.setCritical(isExtensionCritical(X509Extensions.PolicyMappings));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8521", "构造策略映射扩展域对象失败", e);
        }
    }

    public ExtendedKeyUsageExt getExtendedKeyUsage() throws PKIException {
        try {
            ASN1Sequence asn1Sequence = (ASN1Sequence) getExtensionData(X509Extensions.ExtendedKeyUsage);
            ExtendedKeyUsageExt rv;
            if (asn1Sequence == null) {
                rv = null;
            } else {
                rv = new ExtendedKeyUsageExt(asn1Sequence);
                rv.setCritical(isExtensionCritical(X509Extensions.ExtendedKeyUsage));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8522", "构造增强密钥用法扩展域对象失败", e);
        }
    }

    public NameConstraintsExt getNameConstraints() throws PKIException {
        try {
            ASN1Sequence asn1Sequence = (ASN1Sequence) getExtensionData(X509Extensions.NameConstraints);
            NameConstraintsExt rv;
            if (asn1Sequence == null) {
                rv = null;
            } else {
                rv = new NameConstraintsExt(asn1Sequence);
                rv.setCritical(isExtensionCritical(X509Extensions.NameConstraints));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8523", "构造名称限制扩展域对象失败", e);
        }
    }

    public IssuerAlternativeNamesExt getIssuerAlternativeNames() throws PKIException {
        try {
            ASN1Sequence asn1Sequence = (ASN1Sequence) getExtensionData(X509Extensions.IssuerAlternativeName);
            IssuerAlternativeNamesExt rv;
            if (asn1Sequence == null) {
                rv = null;
            } else {
                rv = new IssuerAlternativeNamesExt(asn1Sequence);
                rv.setCritical(isExtensionCritical(X509Extensions.IssuerAlternativeName));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8526", "构造颁发者备用名扩展域对象失败", e);
        }
    }

    public SubjectAltNameExt getSubjectAltName() throws PKIException {
        try {
            ASN1Sequence asn1Sequence = (ASN1Sequence) getExtensionData(X509Extensions.SubjectAlternativeName);
            SubjectAltNameExt rv;
            if (asn1Sequence == null) {
                rv = null;
            } else {
                rv = new SubjectAltNameExt(asn1Sequence);
                rv.setCritical(isExtensionCritical(X509Extensions.SubjectAlternativeName));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8525", "构造主题替换名扩展域对象失败", e);
        }
    }

    public CRLDistributionPointsExt getCRLDistributionPoints() throws PKIException {
        try {
            ASN1Sequence asn1Sequence = (ASN1Sequence) getExtensionData(X509Extensions.CRLDistributionPoints);
            CRLDistributionPointsExt rv;
            if (asn1Sequence == null) {
                rv = null;
            } else {
                rv = new CRLDistributionPointsExt(asn1Sequence);
                rv.setCritical(isExtensionCritical(X509Extensions.CRLDistributionPoints));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8524", "构造CRL分布点扩展域对象失败", e);
        }
    }
    
    public AuthorityInformationAccessExt getAuthorityInfoAccess() throws PKIException {
        try {
            ASN1Sequence asn1Sequence = (ASN1Sequence) getExtensionData(X509Extensions.AuthorityInfoAccess);
            AuthorityInformationAccessExt rv;
            if (asn1Sequence == null) {
                rv = null;
            } else {
                rv = new AuthorityInformationAccessExt(asn1Sequence);
                rv.setCritical(isExtensionCritical(X509Extensions.AuthorityInfoAccess));
            }
            return rv;
        } catch (Exception e) {
            throw new PKIException("8524", "构造CRL分布点扩展域对象失败", e);
        }
    }
    
    /**
     * Both bounds are inclusive: a date equal to notBefore or to notAfter counts as valid, and
     * only dates strictly outside the range return false.
     */
    public boolean checkValidity(Date date) throws PKIException {
        return !date.before(getNotBefore()) && !date.after(getNotAfter());

    }

    /**
     * Returns null when the certificate has no such extension, otherwise the first ASN.1 object
     * parsed from the extension's inner octets.
     */
    private DERObject getExtensionData(DERObjectIdentifier oid) throws Exception {
        return ByteToDERObject(getExtensionByteData(oid));
    }

    /**
     * Null input passes through as null, which lets callers use a null result to mean the
     * extension is absent; only one object is read, so any bytes after it are ignored.
     */
    private DERObject ByteToDERObject(byte[] Data) throws Exception {
        DERObject object;
        if (Data == null) {
            object = null;
        } else {
            ByteArrayInputStream bis = new ByteArrayInputStream(Data);
            ASN1InputStream derIns = new ASN1InputStream(bis);
            try {
                object = derIns.readObject();
            } catch (Exception ex) {
                throw ex;
            }
        }
        return object;
    }

    /**
     * Chooses how to interpret an extension value from its first byte, which is the DER tag. The
     * five universal tags BOOLEAN, INTEGER, UTF8String, PrintableString and IA5String are parsed
     * and labelled, and anything else, including SEQUENCE or SET, is kept unparsed.
     */
    private DERObject getSelfDefExtensionData(DERObjectIdentifier oid, DERObjectType type) throws Exception {
        byte[] data = getExtensionByteData(oid);
        DERObject object;
        if (data == null) {
            object = null;
        } else {
            // An empty value array has no first byte, so the read throws here, and the caller
            // reports it as 8516.
            switch (data[0]) {
                case 0x01:
                    type.SetType("Boolean");
                    object = (ByteToDERObject(data));
                    break;
                case 0x02:
                    type.SetType("Integer");
                    object = (ByteToDERObject(data));
                    break;
                case 0x0C:
                    type.SetType("UTF-8 String");
                    object = (ByteToDERObject(data));
                    break;
                case 0x13:
                    type.SetType("Printable String");
                    object = (ByteToDERObject(data));
                    break;
                case 0x16:
                    type.SetType("IA5 String");
                    object = (ByteToDERObject(data));
                    break;
                default:
                    // Unrecognised tags are not parsed: the raw bytes, including the tag and
                    // length, are wrapped in a new OCTET STRING and labelled "User Defined".
                    type.SetType("User Defined");
                    object = (DERObject) (new DEROctetString(data));
            }
        }
        return object;
    }

    /**
     * An X.509 extension stores its value as an OCTET STRING that wraps another DER encoding;
     * getOctets returns that inner encoding, which ByteToDERObject then parses. The result is null
     * when the certificate has no extensions block or no extension with the given OID.
     */
    private byte[] getExtensionByteData(DERObjectIdentifier oid) throws Exception {
        byte[] bs = null;
        TBSCertificateStructure tbsCert = cert.getTBSCertificate();
        X509Extensions extensions = tbsCert.getExtensions();
        if (extensions != null) {
            X509Extension extension = extensions.getExtension(oid);
            if (extension != null) {
                bs = extension.getValue().getOctets();
            }
        }
        return bs;
    }

    /**
     * Unlike getExtensionByteData, this throws 8161 when the extensions block or the requested
     * extension is missing, so callers check presence before asking for the flag.
     */
    private boolean isExtensionCritical(DERObjectIdentifier oid) throws Exception {
        TBSCertificateStructure tbsCert = cert.getTBSCertificate();
        X509Extensions extensions = tbsCert.getExtensions();
        if (extensions == null) {
            throw new PKIException("8161", "解析证书时初始化证书失败, no extensions.");
        }
        X509Extension extension = extensions.getExtension(oid);
        if (extension == null) {
            throw new PKIException("8161", "解析证书时初始化证书失败, no such extension.");
        }
        return extension.isCritical();
    }

    public static void main(String[] args) {
    }

    /**
     * A mutable holder used as an out-parameter; its type label stays null until
     * getSelfDefExtensionData sets it on a present extension.
     */
    private class DERObjectType {
        private String Type = null;
        public void SetType(String value){
            this.Type = value;
        }
        public String GetType(){
            return Type;
        }
    }
}
