package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of verifySignedMessageUpdate (type 17). */
public class VerifySignedMessageUpdateRespond extends TaggedRespond {

    public VerifySignedMessageUpdateRespond(DERTaggedObject tag) {
        super(17, tag);
    }
}
