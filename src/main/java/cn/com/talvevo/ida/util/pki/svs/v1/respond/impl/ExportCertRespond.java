package cn.com.talvevo.ida.util.pki.svs.v1.respond.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The response body of exportCert (type 0). */
public class ExportCertRespond extends TaggedRespond {

    public ExportCertRespond(DERTaggedObject tag) {
        super(0, tag);
    }
}
