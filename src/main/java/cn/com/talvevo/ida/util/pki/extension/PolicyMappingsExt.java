package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.PolicyMappings;

/**
 * The policy mappings extension of a certificate (Bouncy Castle's PolicyMappings) with its critical flag.
 */
public class PolicyMappingsExt extends PolicyMappings {

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public PolicyMappingsExt(ASN1Sequence value) {
        super(value);
    }
}
