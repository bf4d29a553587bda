package cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;

/**
 * PKCS#7 v1.5 EncryptedData: SEQUENCE { version, encryptedContentInfo }.
 */
public class EncryptedData extends ASN1Encodable {

    private DERInteger version;
    private EncryptedContentInfo encryptedContentInfo;

    public static EncryptedData getInstance(Object obj) {
        if (obj instanceof EncryptedData) {
            return (EncryptedData) obj;
        }
        return new EncryptedData(ASN1Sequence.getInstance(obj));
    }

    public EncryptedData(DERInteger version, EncryptedContentInfo encryptedContentInfo) {
        this.version = version;
        this.encryptedContentInfo = encryptedContentInfo;
    }

    public EncryptedData(ASN1Sequence seq) {
        version = DERInteger.getInstance(seq.getObjectAt(0));
        encryptedContentInfo = EncryptedContentInfo.getInstance(seq.getObjectAt(1));
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(encryptedContentInfo);
        return new DERSequence(v);
    }
}
