/*
 * Does the same for the response direction: a KSRespond, the signature algorithm and the signature
 * value, encoded as a three-element sequence in that order. Instances come from parts, from a
 * decoded sequence or from DER bytes. getEncoded serialises them back with the same layout.
 */
package cn.com.talvevo.ida.util.pki.protocol.km;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.util.Enumeration;

public class KMRespond implements DEREncodable {
	private KSRespond ksRespond;
	private AlgorithmIdentifier signatureAlgorithm;
	private byte[] signatureValue;
	public KMRespond(byte[] b) throws PKIException{
		this((ASN1Sequence)Parser.writeBytes2DERObj(b));
	}
	public KMRespond(KSRespond ksRespond, AlgorithmIdentifier signatureAlgorithm, byte[] signatureValue){
		this.ksRespond = ksRespond;
		this.signatureAlgorithm = signatureAlgorithm;
		this.signatureValue = signatureValue;
	}
	public KMRespond(ASN1Sequence s){
		// Walks the elements with an enumeration in the same order getDERObject writes them. Fewer
		// than three elements end in a runtime exception, and any elements after the third are
		// ignored.
		Enumeration e = s.getObjects();
		this.ksRespond = new KSRespond((ASN1Sequence)e.nextElement());
		this.signatureAlgorithm = AlgorithmIdentifier.getInstance(e.nextElement());
		this.signatureValue =((DEROctetString) e.nextElement()).getOctets();
    }
	public DERObject getDERObject() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		// The response object is added as a DEREncodable, so its own getDERObject supplies the
		// nested sequence.
		v.add(ksRespond);
		v.add(signatureAlgorithm);
		v.add(new DEROctetString(signatureValue));
		return new DERSequence(v);
	}
	public KSRespond getKsRespond() {
		return ksRespond;
	}
	public AlgorithmIdentifier getSignatureAlgorithm() {
		return signatureAlgorithm;
	}
	public byte[] getSignatureValue() {
		return signatureValue;
	}
	/**
	 * Wraps any encoding failure in PKIException code 7, the same code CARequest uses.
	 */
	public byte[] getEncoded() throws PKIException {
        try {
            return Parser.writeDERObj2Bytes(getDERObject());
        } catch (Exception ex) {
            throw new PKIException("7",
                    "\u4f7f\u7528byte\u6784\u9020DER\u5bf9\u8c61\u5931\u8d25", ex);
        }
    }
}
