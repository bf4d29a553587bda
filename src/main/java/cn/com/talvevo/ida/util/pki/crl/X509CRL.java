package cn.com.talvevo.ida.util.pki.crl;

import org.bouncycastle.asn1.x509.CertificateList;

/**
 * A certificate revocation list as it travels in PKCS#7 and time-stamp structures. (The streaming
 * parser that answers revocation questions is X509CRLParser.)
 */
public class X509CRL {

    private final CertificateList certificateList;

    public X509CRL(CertificateList certificateList) {
        this.certificateList = certificateList;
    }

    public CertificateList getCertificateList() {
        return certificateList;
    }
}
