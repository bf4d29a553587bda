package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.CertificatePolicies;

/**
 * The certificate policies extension of a certificate (Bouncy Castle's CertificatePolicies) with its critical flag.
 */
public class CertificatePoliciesExt extends CertificatePolicies {

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public CertificatePoliciesExt(ASN1Sequence value) {
        super(value);
    }
}
