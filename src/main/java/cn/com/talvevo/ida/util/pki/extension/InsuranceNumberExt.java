package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.DERPrintableString;

/**
 * The personal social insurance number extension of a certificate (GM/T 0015), a PrintableString, with its critical flag.
 */
public class InsuranceNumberExt extends DERPrintableString {

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public InsuranceNumberExt(DERPrintableString value) {
        super(value.getString());
    }
}
