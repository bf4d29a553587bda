package cn.com.talvevo.ida.util.pki.tsp;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.pkcs.ContentInfo;

/**
 * Bouncy Castle's TimeStampResp (RFC 3161), made from the PKCS#7 ContentInfo of the token that
 * the toolkit builds.
 */
public class TimeStampResp extends org.bouncycastle.asn1.tsp.TimeStampResp {

    public static TimeStampResp getInstance(Object o) {
        if (o == null || o instanceof TimeStampResp) {
            return (TimeStampResp) o;
        }
        return new TimeStampResp((ASN1Sequence) org.bouncycastle.asn1.tsp.TimeStampResp.getInstance(o).getDERObject());
    }

    public TimeStampResp(ASN1Sequence seq) {
        super(seq);
    }

    public TimeStampResp(PKIStatusInfo status, ContentInfo timeStampToken) {
        super(status, timeStampToken == null ? null
                : org.bouncycastle.asn1.cms.ContentInfo.getInstance(timeStampToken.getDERObject()));
    }
}
