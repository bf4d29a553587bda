package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of signMessageInit (type 13). */
public class SignMessageInitRequest extends TaggedRequest {

    public SignMessageInitRequest(DERTaggedObject tag) {
        super(13, tag);
    }
}
