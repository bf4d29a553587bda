package cn.com.talvevo.ida.util.pki.asn1.x509;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * Bouncy Castle's TBSCertificateStructure whose extensions come as the toolkit's X509Extensions.
 */
public class TBSCertificateStructure extends org.bouncycastle.asn1.x509.TBSCertificateStructure {

    public TBSCertificateStructure(ASN1Sequence seq) {
        super(seq);
    }

    public X509Extensions getExtensions() {
        org.bouncycastle.asn1.x509.X509Extensions ext = super.getExtensions();
        return ext == null ? null : new X509Extensions((ASN1Sequence) ext.getDERObject());
    }
}
