package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of verifySignedMessageInit (type 16). */
public class VerifySignedMessageInitRequest extends TaggedRequest {

    public VerifySignedMessageInitRequest(DERTaggedObject tag) {
        super(16, tag);
    }
}
