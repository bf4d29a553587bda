package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of parseCert (type 1). */
public class ParseCertRequest extends TaggedRequest {

    public ParseCertRequest(DERTaggedObject tag) {
        super(1, tag);
    }
}
