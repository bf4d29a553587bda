package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.CRLDistPoint;

/**
 * The CRL distribution points extension of a certificate (Bouncy Castle's CRLDistPoint) with its critical flag.
 */
public class CRLDistributionPointsExt extends CRLDistPoint {

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public CRLDistributionPointsExt(ASN1Sequence value) {
        super(value);
    }
}
