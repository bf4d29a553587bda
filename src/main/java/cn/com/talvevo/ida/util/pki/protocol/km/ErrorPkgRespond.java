package cn.com.talvevo.ida.util.pki.protocol.km;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;

/**
 * Error response of the key-management centre (context tag 3), a SEQUENCE.
 * Under its implicit tag a one-element SEQUENCE is read back as its element
 * alone, so that form is taken too and wrapped again.
 */
public class ErrorPkgRespond implements KMProtocolRespond {

    private final ASN1Sequence seq;

    public ErrorPkgRespond(DERObject obj) {
        this.seq = obj instanceof ASN1Sequence ? (ASN1Sequence) obj : new DERSequence(obj);
    }

    public DERObject getDERObject() {
        return seq;
    }

    public int getRespondType() {
        return 3;
    }
}
