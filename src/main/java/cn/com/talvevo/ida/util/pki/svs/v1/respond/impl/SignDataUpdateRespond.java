package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of signDataUpdate (type 6). */
public class SignDataUpdateRespond extends TaggedRespond {

    public SignDataUpdateRespond(DERTaggedObject tag) {
        super(6, tag);
    }
}
