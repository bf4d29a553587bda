package cn.com.talvevo.ida.util.pki.asn1.cfca;

import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs10.CertificationRequestInfo;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Name;

/**
 * The CFCA form of a PKCS#10 request body: the given attributes followed by a challengePassword
 * attribute and the temporary public key attribute.
 */
public class CFCACertificationRequestInfo extends CertificationRequestInfo {

    public CFCACertificationRequestInfo(X509Name subject, SubjectPublicKeyInfo pkInfo, String challengePassword,
                                        CFCATempPublicKeyInfo tempPublicKey, ASN1Set attributes) {
        super(subject, pkInfo, merge(challengePassword, tempPublicKey, attributes));
    }

    private static ASN1Set merge(String challengePassword, CFCATempPublicKeyInfo tempPublicKey, ASN1Set attributes) {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (int i = 0; attributes != null && i < attributes.size(); i++) {
            v.add(attributes.getObjectAt(i));
        }
        v.add(new Attribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword,
                new DERSet(new DERPrintableString(challengePassword))));
        v.add(new Attribute(CFCATempPublicKeyInfo.tempPublicKey, new DERSet(tempPublicKey)));
        return new DERSet(v);
    }
}
