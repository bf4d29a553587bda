package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of signDataInit (type 5). */
public class SignDataInitRespond extends TaggedRespond {

    public SignDataInitRespond(DERTaggedObject tag) {
        super(5, tag);
    }
}
