package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of verifySignedMessageFinal (type 18). */
public class VerifySignedMessageFinalRespond extends TaggedRespond {

    public VerifySignedMessageFinalRespond(DERTaggedObject tag) {
        super(18, tag);
    }
}
