package cn.com.talvevo.ida.util.pki.tsp;

import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBoolean;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;

/**
 * Bouncy Castle's TimeStampReq (RFC 3161) with its message imprint and extensions as the
 * toolkit's types.
 */
public class TimeStampReq extends org.bouncycastle.asn1.tsp.TimeStampReq {

    public TimeStampReq(ASN1Sequence seq) {
        super(seq);
    }

    public TimeStampReq(MessageImprint messageImprint, DERObjectIdentifier tsaPolicy, DERInteger nonce,
                        DERBoolean certReq, X509Extensions extensions) {
        super(messageImprint, tsaPolicy, nonce, certReq, extensions);
    }

    public MessageImprint getMessageImprint() {
        return MessageImprint.getInstance(super.getMessageImprint());
    }

    public X509Extensions getExtensions() {
        org.bouncycastle.asn1.x509.X509Extensions ext = super.getExtensions();
        return ext == null || ext instanceof X509Extensions ? (X509Extensions) ext
                : new X509Extensions((ASN1Sequence) ext.getDERObject());
    }
}
