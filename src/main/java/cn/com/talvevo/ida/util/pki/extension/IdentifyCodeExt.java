package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObject;

/**
 * The personal identity code extension of a certificate (GM/T 0015): a SET of identity codes,
 * with its critical flag.
 */
public class IdentifyCodeExt extends ASN1Encodable {

    private final ASN1Set value;

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public IdentifyCodeExt(ASN1Set value) {
        this.value = value;
    }

    public DERObject toASN1Object() {
        return value.getDERObject();
    }
}
