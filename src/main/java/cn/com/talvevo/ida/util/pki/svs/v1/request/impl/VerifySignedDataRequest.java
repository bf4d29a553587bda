package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of verifySignedData (type 4). */
public class VerifySignedDataRequest extends TaggedRequest {

    public VerifySignedDataRequest(DERTaggedObject tag) {
        super(4, tag);
    }
}
