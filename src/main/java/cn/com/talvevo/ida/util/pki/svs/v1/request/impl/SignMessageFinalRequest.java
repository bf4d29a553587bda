package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of signMessageFinal (type 15). */
public class SignMessageFinalRequest extends TaggedRequest {

    public SignMessageFinalRequest(DERTaggedObject tag) {
        super(15, tag);
    }
}
