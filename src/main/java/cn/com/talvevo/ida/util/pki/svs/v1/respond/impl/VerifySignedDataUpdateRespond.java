package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of verifySignedDataUpdate (type 9). */
public class VerifySignedDataUpdateRespond extends TaggedRespond {

    public VerifySignedDataUpdateRespond(DERTaggedObject tag) {
        super(9, tag);
    }
}
