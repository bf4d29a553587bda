package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of signData (type 3). */
public class SignDataRespond extends TaggedRespond {

    public SignDataRespond(DERTaggedObject tag) {
        super(3, tag);
    }
}
