package cn.com.talvevo.ida.util.pki.protocol.km;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObject;

/**
 * Name of a CA or key-management centre as the messages carry it (a SEQUENCE of hash algorithm,
 * name, public-key hash and serial number), kept and written back as received.
 */
public class EntName implements DEREncodable {

    private final ASN1Sequence seq;

    public EntName(ASN1Sequence seq) {
        this.seq = seq;
    }

    public DERObject getDERObject() {
        return seq;
    }
}
