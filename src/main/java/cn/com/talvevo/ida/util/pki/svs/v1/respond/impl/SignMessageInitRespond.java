package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of signMessageInit (type 13). */
public class SignMessageInitRespond extends TaggedRespond {

    public SignMessageInitRespond(DERTaggedObject tag) {
        super(13, tag);
    }
}
