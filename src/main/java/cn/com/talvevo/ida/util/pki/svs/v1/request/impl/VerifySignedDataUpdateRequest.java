package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of verifySignedDataUpdate (type 9). */
public class VerifySignedDataUpdateRequest extends TaggedRequest {

    public VerifySignedDataUpdateRequest(DERTaggedObject tag) {
        super(9, tag);
    }
}
