package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.NameConstraints;

/**
 * The name constraints extension of a certificate (Bouncy Castle's NameConstraints) with its critical flag.
 */
public class NameConstraintsExt extends NameConstraints {

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public NameConstraintsExt(ASN1Sequence value) {
        super(value);
    }
}
