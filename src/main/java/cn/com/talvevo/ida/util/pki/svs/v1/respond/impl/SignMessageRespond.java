package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of signMessage (type 11). */
public class SignMessageRespond extends TaggedRespond {

    public SignMessageRespond(DERTaggedObject tag) {
        super(11, tag);
    }
}
