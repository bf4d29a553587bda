package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of verifySignedDataInit (type 8). */
public class VerifySignedDataInitRespond extends TaggedRespond {

    public VerifySignedDataInitRespond(DERTaggedObject tag) {
        super(8, tag);
    }
}
