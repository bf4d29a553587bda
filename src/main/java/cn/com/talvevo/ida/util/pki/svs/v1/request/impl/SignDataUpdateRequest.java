package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of signDataUpdate (type 6). */
public class SignDataUpdateRequest extends TaggedRequest {

    public SignDataUpdateRequest(DERTaggedObject tag) {
        super(6, tag);
    }
}
