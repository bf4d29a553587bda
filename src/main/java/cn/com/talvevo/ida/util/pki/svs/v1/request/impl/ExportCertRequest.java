package cn.com.talvevo.ida.util.pki.svs.v1.request.impl;

import org.bouncycastle.asn1.DERTaggedObject;

/** The request body of exportCert (type 0). */
public class ExportCertRequest extends TaggedRequest {

    public ExportCertRequest(DERTaggedObject tag) {
        super(0, tag);
    }
}
