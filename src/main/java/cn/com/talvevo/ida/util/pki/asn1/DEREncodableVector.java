package cn.com.talvevo.ida.util.pki.asn1;

import org.bouncycastle.asn1.ASN1Set;

/**
 * Bouncy Castle's DEREncodableVector with the toolkit's extra constructor that takes the members
 * of a SET.
 */
public class DEREncodableVector extends org.bouncycastle.asn1.DEREncodableVector {

    public DEREncodableVector() {
    }

    public DEREncodableVector(ASN1Set set) {
        for (int i = 0; i < set.size(); i++) {
            add(set.getObjectAt(i));
        }
    }
}
