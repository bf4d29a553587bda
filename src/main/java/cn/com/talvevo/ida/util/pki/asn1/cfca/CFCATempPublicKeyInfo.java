package cn.com.talvevo.ida.util.pki.asn1.cfca;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * The temporary public key a CFCA request carries for its encryption-certificate key pair:
 * SEQUENCE { version INTEGER (1), publicKey OCTET STRING (the subject public key bits) }, sent
 * as the request attribute {@link #tempPublicKey}.
 */
public class CFCATempPublicKeyInfo extends ASN1Encodable {

    /** Attribute type under which a CFCA request carries the temporary public key. */
    public static final DERObjectIdentifier tempPublicKey = new DERObjectIdentifier("1.2.86.21.1.1");

    private final DERInteger version = new DERInteger(1);
    private final DEROctetString publicKey;

    public CFCATempPublicKeyInfo(byte[] publicKey) {
        this.publicKey = new DEROctetString(publicKey);
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(publicKey);
        return new DERSequence(v);
    }
}
