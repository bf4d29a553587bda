package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of verifySignedMessage (type 12). */
public class VerifySignedMessageRequest extends TaggedRequest {

    public VerifySignedMessageRequest(DERTaggedObject tag) {
        super(12, tag);
    }
}
