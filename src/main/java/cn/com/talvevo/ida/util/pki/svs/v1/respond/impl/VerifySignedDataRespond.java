package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of verifySignedData (type 4). */
public class VerifySignedDataRespond extends TaggedRespond {

    public VerifySignedDataRespond(DERTaggedObject tag) {
        super(4, tag);
    }
}
