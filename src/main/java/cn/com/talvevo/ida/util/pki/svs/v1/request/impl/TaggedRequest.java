package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import cn.com.talvevo.ida.util.pki.svs.v1.request.IRequest;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * A request body of one type: it holds its tagged RequestChoice as built or decoded and writes it
 * back unchanged.
 */
public abstract class TaggedRequest implements IRequest {

    private final int reqType;
    private final DERTaggedObject tag;

    protected TaggedRequest(int reqType, DERTaggedObject tag) {
        this.reqType = reqType;
        this.tag = tag;
    }

    public int getReqType() {
        return reqType;
    }

    public DEREncodable getRequestType() {
        return new DERInteger(reqType);
    }

    public DEREncodable getTag() {
        return tag;
    }

    public String toString() {
        return getClass().getSimpleName() + tag;
    }
}
