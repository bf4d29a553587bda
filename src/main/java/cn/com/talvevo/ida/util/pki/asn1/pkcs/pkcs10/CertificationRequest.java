package cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs10;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Bouncy Castle's PKCS#10 CertificationRequest holding the toolkit's CertificationRequestInfo.
 */
public class CertificationRequest extends org.bouncycastle.asn1.pkcs.CertificationRequest {

    public CertificationRequest(CertificationRequestInfo requestInfo, AlgorithmIdentifier algorithm,
                                DERBitString signature) {
        super(requestInfo, algorithm, signature);
    }

    public CertificationRequest(ASN1Sequence seq) {
        super(seq);
        reqInfo = new CertificationRequestInfo((ASN1Sequence) seq.getObjectAt(0));
    }

    public CertificationRequestInfo getCertificationRequestInfo() {
        return (CertificationRequestInfo) reqInfo;
    }
}
