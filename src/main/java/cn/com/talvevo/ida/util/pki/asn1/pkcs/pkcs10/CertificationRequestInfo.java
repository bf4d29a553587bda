package cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs10;

import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * Bouncy Castle's PKCS#10 CertificationRequestInfo whose subject comes as the toolkit's X509Name.
 */
public class CertificationRequestInfo extends org.bouncycastle.asn1.pkcs.CertificationRequestInfo {

    public CertificationRequestInfo(org.bouncycastle.asn1.x509.X509Name subject, SubjectPublicKeyInfo pkInfo,
                                    ASN1Set attributes) {
        super(subject, pkInfo, attributes);
    }

    public CertificationRequestInfo(ASN1Sequence seq) {
        super(seq);
    }

    public X509Name getSubject() {
        return new X509Name((ASN1Sequence) super.getSubject().getDERObject());
    }
}
