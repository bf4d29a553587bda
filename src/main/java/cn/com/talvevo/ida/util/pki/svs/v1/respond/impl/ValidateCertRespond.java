package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of validateCert (type 2). */
public class ValidateCertRespond extends TaggedRespond {

    public ValidateCertRespond(DERTaggedObject tag) {
        super(2, tag);
    }
}
