package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of signDataFinal (type 7). */
public class SignDataFinalRequest extends TaggedRequest {

    public SignDataFinalRequest(DERTaggedObject tag) {
        super(7, tag);
    }
}
