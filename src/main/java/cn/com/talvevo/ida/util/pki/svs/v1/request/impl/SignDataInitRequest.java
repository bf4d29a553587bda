package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of signDataInit (type 5). */
public class SignDataInitRequest extends TaggedRequest {

    public SignDataInitRequest(DERTaggedObject tag) {
        super(5, tag);
    }
}
