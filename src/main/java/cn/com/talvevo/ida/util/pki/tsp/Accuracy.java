package cn.com.talvevo.ida.util.pki.tsp;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;

/**
 * Bouncy Castle's Accuracy of a time stamp (seconds, millis, micros) under the toolkit's name.
 */
public class Accuracy extends org.bouncycastle.asn1.tsp.Accuracy {

    public static Accuracy getInstance(Object o) {
        if (o == null || o instanceof Accuracy) {
            return (Accuracy) o;
        }
        return new Accuracy((ASN1Sequence) org.bouncycastle.asn1.tsp.Accuracy.getInstance(o).getDERObject());
    }

    public Accuracy(DERInteger seconds, DERInteger millis, DERInteger micros) {
        super(seconds, millis, micros);
    }

    public Accuracy(ASN1Sequence seq) {
        super(seq);
    }
}
