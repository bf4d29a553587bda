package cn.com.talvevo.ida.util.pki.protocol.km;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;

/**
 * Request to restore a user's encryption key (context tag 1), kept as its SEQUENCE and written back as received.
 */
public class RestoreKeyRequest implements KMProtocolRequest {

    private final ASN1Sequence seq;

    public RestoreKeyRequest(ASN1Sequence seq) {
        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }

    public int getRequestType() {
        return 1;
    }
}
