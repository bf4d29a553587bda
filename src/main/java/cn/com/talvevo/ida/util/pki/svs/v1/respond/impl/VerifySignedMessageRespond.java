package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of verifySignedMessage (type 12). */
public class VerifySignedMessageRespond extends TaggedRespond {

    public VerifySignedMessageRespond(DERTaggedObject tag) {
        super(12, tag);
    }
}
