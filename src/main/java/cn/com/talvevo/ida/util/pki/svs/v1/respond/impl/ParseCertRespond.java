package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of parseCert (type 1). */
public class ParseCertRespond extends TaggedRespond {

    public ParseCertRespond(DERTaggedObject tag) {
        super(1, tag);
    }
}
