package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of validateCert (type 2). */
public class ValidateCertRequest extends TaggedRequest {

    public ValidateCertRequest(DERTaggedObject tag) {
        super(2, tag);
    }
}
