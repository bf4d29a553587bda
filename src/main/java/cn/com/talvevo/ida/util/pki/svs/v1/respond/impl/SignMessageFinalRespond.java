package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of signMessageFinal (type 15). */
public class SignMessageFinalRespond extends TaggedRespond {

    public SignMessageFinalRespond(DERTaggedObject tag) {
        super(15, tag);
    }
}
