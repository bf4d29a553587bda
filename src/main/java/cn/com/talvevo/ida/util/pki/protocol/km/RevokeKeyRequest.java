/*
 * Carries the certificate serial number for a key revocation request. It can be read from a
 * one-element sequence or from a bare integer, but it is always written as a one-element sequence.
 */
package cn.com.talvevo.ida.util.pki.protocol.km;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;

public class RevokeKeyRequest implements KMProtocolRequest{
	private DERInteger userCertNo;
	/**
	 * @param obj
	 * @return 返回RevokeKeyRequest实例对象
	 */
	public static RevokeKeyRequest getInstance(DERObject obj){
		// Accepts both the sequence form and a bare INTEGER. Any other object type gives null
		// rather than an exception.
		if (obj instanceof ASN1Sequence)
			return new RevokeKeyRequest((ASN1Sequence)obj);
		if (obj instanceof DERInteger)
			return new RevokeKeyRequest((DERInteger)obj);
		return null;
	}
	/**
	 * @param userCertNo
	 * 声明实例对象
	 */
	public RevokeKeyRequest(DERInteger userCertNo){
		this.userCertNo = userCertNo;
	}
	/**
	 * @param s
	 * 根据ASN1Sequence对象, 创建一个新的RevokeKeyRequest实例对象
	 */
	public RevokeKeyRequest(ASN1Sequence s){
		// Only the first element is used, and any extra elements are ignored.
		this.userCertNo = DERInteger.getInstance(s.getObjectAt(0));
	}
	/**
	 * 得到该实例对象的DERObject数据结构
	 */
	public DERObject getDERObject() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(userCertNo);
		return new DERSequence(v);
	}
	/**
	 * 获得请求的信息类型
	 */
	public int getRequestType() {
		// Fixed code 2, the same number KSRespond maps to its revoke-key branch on the response
		// side.
		return 2;
	}
	public DERInteger getUserCertNo() {
		return userCertNo;
	}
}
