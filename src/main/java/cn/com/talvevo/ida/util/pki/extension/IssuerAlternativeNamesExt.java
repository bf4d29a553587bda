package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * The issuer alternative name extension of a certificate (Bouncy Castle's GeneralNames) with its critical flag.
 */
public class IssuerAlternativeNamesExt extends GeneralNames {

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public IssuerAlternativeNamesExt(ASN1Sequence value) {
        super(value);
    }
}
