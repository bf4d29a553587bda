package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of verifySignedDataFinal (type 10). */
public class VerifySignedDataFinalRespond extends TaggedRespond {

    public VerifySignedDataFinalRespond(DERTaggedObject tag) {
        super(10, tag);
    }
}
