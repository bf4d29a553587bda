package cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;

/**
 * PKCS#7 v1.5 SignedAndEnvelopedData: SEQUENCE { version, recipientInfos SET, digestAlgorithms SET,
 * encryptedContentInfo, certificates [0] IMPLICIT OPTIONAL, crls [1] IMPLICIT OPTIONAL,
 * signerInfos SET }.
 */
public class SignedAndEnvelopedData extends ASN1Encodable {

    private DERInteger version;
    private ASN1Set recipientInfos;
    private ASN1Set digestAlgorithms;
    private EncryptedContentInfo encryptedContentInfo;
    private ASN1Set certificates;
    private ASN1Set crls;
    private ASN1Set signerInfos;

    public static SignedAndEnvelopedData getInstance(Object obj) {
        if (obj instanceof SignedAndEnvelopedData) {
            return (SignedAndEnvelopedData) obj;
        }
        return new SignedAndEnvelopedData(ASN1Sequence.getInstance(obj));
    }

    public SignedAndEnvelopedData(DERInteger version, ASN1Set recipientInfos, ASN1Set digestAlgorithms,
                                  EncryptedContentInfo encryptedContentInfo, ASN1Set certificates,
                                  ASN1Set crls, ASN1Set signerInfos) {
        this.version = version;
        this.recipientInfos = recipientInfos;
        this.digestAlgorithms = digestAlgorithms;
        this.encryptedContentInfo = encryptedContentInfo;
        this.certificates = certificates;
        this.crls = crls;
        this.signerInfos = signerInfos;
    }

    public SignedAndEnvelopedData(ASN1Sequence seq) {
        version = DERInteger.getInstance(seq.getObjectAt(0));
        recipientInfos = ASN1Set.getInstance(seq.getObjectAt(1));
        digestAlgorithms = ASN1Set.getInstance(seq.getObjectAt(2));
        encryptedContentInfo = EncryptedContentInfo.getInstance(seq.getObjectAt(3));
        for (int i = 4; i < seq.size(); i++) {
            DEREncodable o = seq.getObjectAt(i);
            if (o instanceof ASN1TaggedObject) {
                ASN1TaggedObject tagged = (ASN1TaggedObject) o;
                if (tagged.getTagNo() == 0) {
                    certificates = ASN1Set.getInstance(tagged, false);
                } else {
                    crls = ASN1Set.getInstance(tagged, false);
                }
            } else {
                signerInfos = ASN1Set.getInstance(o);
            }
        }
    }

    public ASN1Set getRecipientInfos() {
        return recipientInfos;
    }

    public EncryptedContentInfo getEncryptedContentInfo() {
        return encryptedContentInfo;
    }

    public ASN1Set getCertificates() {
        return certificates;
    }

    public ASN1Set getCrls() {
        return crls;
    }

    public ASN1Set getSignerInfos() {
        return signerInfos;
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(recipientInfos);
        v.add(digestAlgorithms);
        v.add(encryptedContentInfo);
        if (certificates != null) {
            v.add(new DERTaggedObject(false, 0, certificates));
        }
        if (crls != null) {
            v.add(new DERTaggedObject(false, 1, crls));
        }
        v.add(signerInfos);
        return new DERSequence(v);
    }
}
