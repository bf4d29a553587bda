package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of verifySignedDataInit (type 8). */
public class VerifySignedDataInitRequest extends TaggedRequest {

    public VerifySignedDataInitRequest(DERTaggedObject tag) {
        super(8, tag);
    }
}
