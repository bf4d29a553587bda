package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of signData (type 3). */
public class SignDataRequest extends TaggedRequest {

    public SignDataRequest(DERTaggedObject tag) {
        super(3, tag);
    }
}
