package cn.com.talvevo.ida.util.pki.tsp;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;

import java.io.IOException;

/**
 * The TSTInfo of a time-stamp token (RFC 3161) as PKCS#7 carries it: signed as the encapsulated
 * content of a signedData, and read back from one.
 */
public class TSTInfo extends ASN1Encodable {

    private final ASN1Sequence seq;

    public static TSTInfo getInstance(Object obj) {
        if (obj instanceof TSTInfo) {
            return (TSTInfo) obj;
        }
        if (obj instanceof ASN1OctetString) {
            // the encapsulated content of a signedData: the DER TSTInfo in an OCTET STRING
            try {
                obj = new ASN1InputStream(((ASN1OctetString) obj).getOctets()).readObject();
            } catch (IOException e) {
                throw new IllegalArgumentException("bad TSTInfo encoding", e);
            }
        }
        return new TSTInfo(ASN1Sequence.getInstance(obj));
    }

    public TSTInfo(ASN1Sequence seq) {
        this.seq = seq;
    }

    public DERObject toASN1Object() {
        return seq;
    }
}
