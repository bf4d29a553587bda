package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;

/**
 * The extended key usage extension of a certificate (Bouncy Castle's ExtendedKeyUsage) with its critical flag.
 */
public class ExtendedKeyUsageExt extends ExtendedKeyUsage {

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public ExtendedKeyUsageExt(ASN1Sequence value) {
        super(value);
    }
}
