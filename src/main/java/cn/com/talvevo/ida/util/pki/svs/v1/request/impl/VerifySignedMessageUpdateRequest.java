package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of verifySignedMessageUpdate (type 17). */
public class VerifySignedMessageUpdateRequest extends TaggedRequest {

    public VerifySignedMessageUpdateRequest(DERTaggedObject tag) {
        super(17, tag);
    }
}
