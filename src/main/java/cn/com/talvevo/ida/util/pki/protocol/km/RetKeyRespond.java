package cn.com.talvevo.ida.util.pki.protocol.km;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;

/**
 * Response carrying a new encryption key pair (context tag 0), kept as its SEQUENCE and written back as received.
 */
public class RetKeyRespond implements KMProtocolRespond {

    private final ASN1Sequence seq;

    public RetKeyRespond(ASN1Sequence seq) {
        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }

    public int getRespondType() {
        return 0;
    }
}
