package cn.com.talvevo.ida.util.pki.svs.v1.util;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DEROutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Encoding helpers of the SVS envelopes.
 */
public class SVSUtil {

    /** The time as GeneralizedTime (UTC, whole seconds); no time set means now. */
    public static DERGeneralizedTime getDERGeneralizedTime(Date time) {
        return new DERGeneralizedTime(time == null ? new Date() : time);
    }

    /** The DER encoding of an object. */
    public static byte[] derObject2Byte(DEREncodable obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        new DEROutputStream(bos).writeObject(obj);
        return bos.toByteArray();
    }
}
