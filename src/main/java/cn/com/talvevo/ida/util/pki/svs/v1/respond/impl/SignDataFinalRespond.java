package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of signDataFinal (type 7). */
public class SignDataFinalRespond extends TaggedRespond {

    public SignDataFinalRespond(DERTaggedObject tag) {
        super(7, tag);
    }
}
