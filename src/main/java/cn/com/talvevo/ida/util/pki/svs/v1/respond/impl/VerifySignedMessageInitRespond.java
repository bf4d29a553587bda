package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of verifySignedMessageInit (type 16). */
public class VerifySignedMessageInitRespond extends TaggedRespond {

    public VerifySignedMessageInitRespond(DERTaggedObject tag) {
        super(16, tag);
    }
}
