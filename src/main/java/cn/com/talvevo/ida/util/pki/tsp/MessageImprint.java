package cn.com.talvevo.ida.util.pki.tsp;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Bouncy Castle's MessageImprint with its hash algorithm as a field that the classes of this
 * package read directly.
 */
public class MessageImprint extends org.bouncycastle.asn1.tsp.MessageImprint {

    AlgorithmIdentifier hashAlgorithm;

    public static MessageImprint getInstance(Object o) {
        if (o == null || o instanceof MessageImprint) {
            return (MessageImprint) o;
        }
        return new MessageImprint((ASN1Sequence) org.bouncycastle.asn1.tsp.MessageImprint.getInstance(o).getDERObject());
    }

    public MessageImprint(ASN1Sequence seq) {
        super(seq);
        hashAlgorithm = getHashAlgorithm();
    }

    public MessageImprint(AlgorithmIdentifier hashAlgorithm, byte[] hashedMessage) {
        super(hashAlgorithm, hashedMessage);
        this.hashAlgorithm = hashAlgorithm;
    }
}
