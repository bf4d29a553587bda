package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of signMessage (type 11). */
public class SignMessageRequest extends TaggedRequest {

    public SignMessageRequest(DERTaggedObject tag) {
        super(11, tag);
    }
}
