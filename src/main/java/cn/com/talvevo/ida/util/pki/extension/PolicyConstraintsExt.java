package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;

/**
 * The policy constraints extension of a certificate, SEQUENCE { requireExplicitPolicy [0]
 * OPTIONAL, inhibitPolicyMapping [1] OPTIONAL }, with its critical flag.
 */
public class PolicyConstraintsExt extends ASN1Encodable {

    private final ASN1Sequence value;

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public PolicyConstraintsExt(ASN1Sequence value) {
        this.value = value;
    }

    public DERObject toASN1Object() {
        return value.getDERObject();
    }
}
