package cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;

/**
 * PKCS#7 v1.5 EnvelopedData: SEQUENCE { version, recipientInfos SET, encryptedContentInfo }.
 */
public class EnvelopedData extends ASN1Encodable {

    private DERInteger version;
    private ASN1Set recipientInfos;
    private EncryptedContentInfo encryptedContentInfo;

    public static EnvelopedData getInstance(Object obj) {
        if (obj instanceof EnvelopedData) {
            return (EnvelopedData) obj;
        }
        return new EnvelopedData(ASN1Sequence.getInstance(obj));
    }

    public EnvelopedData(DERInteger version, ASN1Set recipientInfos, EncryptedContentInfo encryptedContentInfo) {
        this.version = version;
        this.recipientInfos = recipientInfos;
        this.encryptedContentInfo = encryptedContentInfo;
    }

    public EnvelopedData(ASN1Sequence seq) {
        version = DERInteger.getInstance(seq.getObjectAt(0));
        recipientInfos = ASN1Set.getInstance(seq.getObjectAt(1));
        encryptedContentInfo = EncryptedContentInfo.getInstance(seq.getObjectAt(2));
    }

    public ASN1Set getRecipientInfos() {
        return recipientInfos;
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(recipientInfos);
        v.add(encryptedContentInfo);
        return new DERSequence(v);
    }
}
