package cn.com.talvevo.ida.util.pki.svs.v1;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;

/**
 * Version of the SVS messages: the request and response envelopes are written as version 0
 * (the value SVSRequest and SVSRespond start with).
 */
public class Version {

    public static DEREncodable getDefault() {
        return new DERInteger(0);
    }
}
