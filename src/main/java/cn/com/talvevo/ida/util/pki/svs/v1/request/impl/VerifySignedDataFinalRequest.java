package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of verifySignedDataFinal (type 10). */
public class VerifySignedDataFinalRequest extends TaggedRequest {

    public VerifySignedDataFinalRequest(DERTaggedObject tag) {
        super(10, tag);
    }
}
