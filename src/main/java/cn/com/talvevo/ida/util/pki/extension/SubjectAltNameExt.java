package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * The subject alternative name extension of a certificate (Bouncy Castle's GeneralNames) with its critical flag.
 */
public class SubjectAltNameExt extends GeneralNames {

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public SubjectAltNameExt(ASN1Sequence value) {
        super(value);
    }
}
