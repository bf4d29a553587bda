package cn.com.talvevo.ida.util.pki.asn1.x509;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;

/**
 * Bouncy Castle's X509CertificateStructure with the unique-id getters of the certificate and its
 * TBS part as the toolkit's TBSCertificateStructure.
 */
public class X509CertificateStructure extends org.bouncycastle.asn1.x509.X509CertificateStructure {

    private TBSCertificateStructure tbs;

    public static X509CertificateStructure getInstance(Object obj) {
        if (obj instanceof X509CertificateStructure) {
            return (X509CertificateStructure) obj;
        }
        if (obj instanceof ASN1Encodable) {
            obj = ((ASN1Encodable) obj).getDERObject();
        }
        if (obj instanceof ASN1Sequence) {
            return new X509CertificateStructure((ASN1Sequence) obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj);
    }

    public X509CertificateStructure(ASN1Sequence seq) {
        super(seq);
        tbs = new TBSCertificateStructure((ASN1Sequence) super.getTBSCertificate().getDERObject());
    }

    public TBSCertificateStructure getTBSCertificate() {
        return tbs;
    }

    public DERBitString getSubjectUniqueId() {
        return tbs.getSubjectUniqueId();
    }

    public DERBitString getIssuerUniqueId() {
        return tbs.getIssuerUniqueId();
    }
}
