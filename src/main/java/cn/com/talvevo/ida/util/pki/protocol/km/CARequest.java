/*
 * Holds a signed request as a three-element ASN.1 sequence: the wrapped KSRequest, the signature
 * algorithm identifier and the signature bytes as an octet string. It can be built from its parts,
 * from a decoded sequence or from DER bytes. getDERObject and getEncoded turn it back into the
 * same sequence layout.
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

public class CARequest implements DEREncodable {
	private KSRequest   ksRequest;
	private AlgorithmIdentifier signatureAlgorithm;
	private byte[]      signatureValue;
	public CARequest(byte[] b) throws PKIException{
		// Parses the bytes and then casts the result, so input that decodes to something other
		// than a sequence fails with ClassCastException, not PKIException.
		this((ASN1Sequence)Parser.writeBytes2DERObj(b));
	}
	public CARequest(KSRequest ksRequest, AlgorithmIdentifier signatureAlgorithm, byte[] signatureValue){
		this.ksRequest = ksRequest;
		this.signatureAlgorithm = signatureAlgorithm;
		this.signatureValue = signatureValue;
	}
	/**
	 * Reads the elements by position 0, 1 and 2. A shorter sequence, or a third element that is
	 * not an octet string, fails with a runtime exception.
	 */
	public CARequest(ASN1Sequence s){
		this.ksRequest = new KSRequest((ASN1Sequence) s.getObjectAt(0));
		this.signatureAlgorithm = AlgorithmIdentifier.getInstance(s.getObjectAt(1));
		this.signatureValue = ((DEROctetString) s.getObjectAt(2)).getOctets();
    }
	public DERObject getDERObject() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(ksRequest.getDERObject());
		v.add(signatureAlgorithm);
		// The signature array is stored and returned exactly as passed in, so later changes to it
		// by the caller show up in the encoding.
		v.add(new DEROctetString(signatureValue));
		return new DERSequence(v);
	}
	public KSRequest getKsRequest() {
		return ksRequest;
	}
	public AlgorithmIdentifier getSignatureAlgorithm() {
		return signatureAlgorithm;
	}
	public byte[] getSignatureValue() {
		return signatureValue;
	}
	/**
	 * Any failure during encoding, checked or unchecked, is rethrown as PKIException with code 7.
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
