package cn.com.talvevo.ida.util.pki.protocol.km;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;

/**
 * Request of a new encryption key pair (context tag 0), kept as its SEQUENCE and written back as received.
 */
public class ApplyKeyRequest implements KMProtocolRequest {

    private final ASN1Sequence seq;

    public ApplyKeyRequest(ASN1Sequence seq) {
        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }

    public int getRequestType() {
        return 0;
    }
}
