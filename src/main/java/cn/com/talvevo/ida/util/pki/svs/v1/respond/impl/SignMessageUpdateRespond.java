package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of signMessageUpdate (type 14). */
public class SignMessageUpdateRespond extends TaggedRespond {

    public SignMessageUpdateRespond(DERTaggedObject tag) {
        super(14, tag);
    }
}
