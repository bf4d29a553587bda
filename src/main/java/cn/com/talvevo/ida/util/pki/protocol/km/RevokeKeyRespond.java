package cn.com.talvevo.ida.util.pki.protocol.km;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;

/**
 * Response to a key revocation (context tag 2), a SEQUENCE.
 * Under its implicit tag a one-element SEQUENCE is read back as its element
 * alone, so that form is taken too and wrapped again.
 */
public class RevokeKeyRespond implements KMProtocolRespond {

    private final ASN1Sequence seq;

    public RevokeKeyRespond(DERObject obj) {
        this.seq = obj instanceof ASN1Sequence ? (ASN1Sequence) obj : new DERSequence(obj);
    }

    public DERObject getDERObject() {
        return seq;
    }

    public int getRespondType() {
        return 2;
    }
}
