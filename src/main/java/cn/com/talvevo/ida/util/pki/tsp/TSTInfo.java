package cn.com.talvevo.ida.util.pki.tsp;

import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBoolean;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;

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
        return new TSTInfo((ASN1Sequence) org.bouncycastle.asn1.tsp.TSTInfo.getInstance(o).getDERObject());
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
        genTime = super.getGenTime();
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
