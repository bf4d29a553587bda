package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of signMessageUpdate (type 14). */
public class SignMessageUpdateRequest extends TaggedRequest {

    public SignMessageUpdateRequest(DERTaggedObject tag) {
        super(14, tag);
    }
}
