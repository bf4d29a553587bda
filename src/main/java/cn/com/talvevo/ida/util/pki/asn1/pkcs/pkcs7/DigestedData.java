package cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * PKCS#7 v1.5 DigestedData: SEQUENCE { version, digestAlgorithm, contentInfo, digest OCTET STRING }.
 */
public class DigestedData extends ASN1Encodable {

    private DERInteger version;
    private AlgorithmIdentifier digestAlgorithm;
    private ContentInfo contentInfo;
    private ASN1OctetString digest;

    public static DigestedData getInstance(Object obj) {
        if (obj instanceof DigestedData) {
            return (DigestedData) obj;
        }
        return new DigestedData(ASN1Sequence.getInstance(obj));
    }

    public DigestedData(DERInteger version, AlgorithmIdentifier digestAlgorithm, ContentInfo contentInfo,
                        ASN1OctetString digest) {
        this.version = version;
        this.digestAlgorithm = digestAlgorithm;
        this.contentInfo = contentInfo;
        this.digest = digest;
    }

    public DigestedData(ASN1Sequence seq) {
        version = DERInteger.getInstance(seq.getObjectAt(0));
        digestAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        contentInfo = ContentInfo.getInstance(seq.getObjectAt(2));
        digest = ASN1OctetString.getInstance(seq.getObjectAt(3));
    }

    public AlgorithmIdentifier getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    public ASN1OctetString getDigest() {
        return digest;
    }

    public DERObject toASN1Object() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(version);
        v.add(digestAlgorithm);
        v.add(contentInfo);
        v.add(digest);
        return new DERSequence(v);
    }
}
