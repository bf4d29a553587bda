package cn.com.talvevo.ida.util.pki.protocol.km;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;

/**
 * Response carrying a restored encryption key (context tag 1), kept as its SEQUENCE and written back as received.
 */
public class RestoreKeyRespond implements KMProtocolRespond {

    private final ASN1Sequence seq;

    public RestoreKeyRespond(ASN1Sequence seq) {
        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }

    public int getRespondType() {
        return 1;
    }
}
