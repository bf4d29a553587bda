package cn.com.talvevo.ida.util.pki.tsp;

import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBoolean;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * Bouncy Castle's TSTInfo (RFC 3161) with the message imprint and generation time as fields that
 * the classes of this package read directly, and its parts as the toolkit's types. getInstance
 * also takes the OCTET STRING that a signedData encapsulates it in.
 */
public class TSTInfo extends org.bouncycastle.asn1.tsp.TSTInfo {

    MessageImprint messageImprint;
    DERGeneralizedTime genTime;

    public static TSTInfo getInstance(Object o) {
        if (o == null || o instanceof TSTInfo) {
            return (TSTInfo) o;
        }
        if (o instanceof ASN1OctetString) {
            // the encapsulated content of a signedData: the DER TSTInfo in an OCTET STRING
            try {
                o = new ASN1InputStream(((ASN1OctetString) o).getOctets()).readObject();
            } catch (IOException e) {
                throw new IllegalArgumentException("bad TSTInfo encoding", e);
            }
        }
        return new TSTInfo(ASN1Sequence.getInstance(o));
    }

    public TSTInfo(ASN1Sequence seq) {
        super(seq);
        init();
    }

    public TSTInfo(DERObjectIdentifier tsaPolicyId, MessageImprint messageImprint, DERInteger serialNumber,
                   DERGeneralizedTime genTime, Accuracy accuracy, DERBoolean ordering, DERInteger nonce,
                   GeneralName tsa, X509Extensions extensions) {
        super(tsaPolicyId, messageImprint, serialNumber, genTime, accuracy, ordering, nonce, tsa, extensions);
        init();
    }

    private void init() {
        messageImprint = MessageImprint.getInstance(super.getMessageImprint());
        genTime = readable(super.getGenTime());
    }

    /**
     * The time as Bouncy Castle 1.45 reads it, but with a fraction of one or two digits (DER
     * writes 120 ms as ".12") read as tenths or hundredths of a second, not as milliseconds.
     */
    static DERGeneralizedTime readable(DERGeneralizedTime time) {
        return new DERGeneralizedTime(time.getTimeString()) {
            public Date getDate() throws ParseException {
                String s = getTimeString();
                int dot = s.indexOf('.');
                int end = dot + 1;
                while (dot > 0 && end < s.length() && Character.isDigit(s.charAt(end))) {
                    end++;
                }
                int digits = end - dot - 1;
                if (dot > 0 && digits < 3) {
                    s = s.substring(0, end) + "000".substring(digits) + s.substring(end);
                }
                return s.equals(getTimeString()) ? super.getDate() : new DERGeneralizedTime(s).getDate();
            }
        };
    }

    public DERGeneralizedTime getGenTime() {
        return genTime;
    }

    public MessageImprint getMessageImprint() {
        return messageImprint;
    }

    public Accuracy getAccuracy() {
        return Accuracy.getInstance(super.getAccuracy());
    }

    public X509Extensions getExtensions() {
        org.bouncycastle.asn1.x509.X509Extensions ext = super.getExtensions();
        return ext == null || ext instanceof X509Extensions ? (X509Extensions) ext
                : new X509Extensions((ASN1Sequence) ext.getDERObject());
    }
}
