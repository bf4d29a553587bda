package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import cn.com.talvevo.ida.util.pki.svs.v1.respond.IRespond;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * A response body of one type: it holds its tagged RespondChoice as built or decoded and writes
 * it back unchanged.
 */
public abstract class TaggedRespond implements IRespond {

    private final int respondType;
    private final DERTaggedObject tag;

    protected TaggedRespond(int respondType, DERTaggedObject tag) {
        this.respondType = respondType;
        this.tag = tag;
    }

    public DEREncodable getRespondType() {
        return new DERInteger(respondType);
    }

    public DEREncodable getTag() {
        return tag;
    }

    public String toString() {
        return getClass().getSimpleName() + tag;
    }
}
