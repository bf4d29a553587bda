package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of verifySignedMessageFinal (type 18). */
public class VerifySignedMessageFinalRequest extends TaggedRequest {

    public VerifySignedMessageFinalRequest(DERTaggedObject tag) {
        super(18, tag);
    }
}
