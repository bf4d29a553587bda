package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.BasicConstraints;

/**
 * The basic constraints extension of a certificate (Bouncy Castle's BasicConstraints) with its critical flag.
 */
public class BasicConstraintsExt extends BasicConstraints {

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public BasicConstraintsExt(ASN1Sequence value) {
        super(value);
    }
}
