/*
 * Models the inner body of a key-management response as a sequence of version, authority name, a
 * one-element list holding a tagged response choice, response time and task number. Decoding picks
 * the concrete KMProtocolRespond subtype from the tag number. Encoding writes the tag back from
 * the content's own getRespondType, so the two directions match only while each subtype reports
 * the tag it is decoded from.
 */
package cn.com.talvevo.ida.util.pki.protocol.km;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;

import java.math.BigInteger;
import java.util.Enumeration;

public class KSRespond implements DEREncodable {
	/**
	 * Starts at Version.DEFAULT_VERSION. Only the sequence constructor replaces it, so a response
	 * built from parts always encodes the default.
	 */
	private DERInteger version = Version.DEFAULT_VERSION;		//版本号
	private EntName     kmName;					//密钥管理机构全称
	private DERGeneralizedTime respondTime;		//应答时间
	private BigInteger		taskNO;				//备份恢复任务号
	private KMProtocolRespond respondContent;
	
	public KSRespond(ASN1Sequence s){
		// Fields are read in encoding order. The response list comes third, before the time and
		// task number.
		Enumeration e = s.getObjects();
		this.version = (DERInteger) e.nextElement();
		this.kmName = new EntName((ASN1Sequence)e.nextElement());
		ASN1Sequence respondList = (ASN1Sequence)e.nextElement();
		// Only the first element of the list is read, and its tag number selects the response
		// class.
		DERTaggedObject rc = (DERTaggedObject)respondList.getObjectAt(0);
		// Tags 0 and 1 are cast to sequences before construction, while tags 2 and 3 pass the raw
		// inner object to their constructors.
		switch (rc.getTagNo()) {
		case 0:
			respondContent = new RetKeyRespond((ASN1Sequence)rc.getObject());
			break;
		case 1:
			respondContent = new RestoreKeyRespond((ASN1Sequence)rc.getObject());
			break;
		case 2:
			respondContent = new RevokeKeyRespond(rc.getObject());
			break;
		case 3:
			respondContent = new ErrorPkgRespond(rc.getObject());
			break;
		}
		this.respondTime = (DERGeneralizedTime) e.nextElement();
		this.taskNO = ((DERInteger)e.nextElement()).getValue();
	}
	public KSRespond(EntName kmName, DERGeneralizedTime time, KMProtocolRespond respond, BigInteger taskNO) {
		this.kmName = kmName;
		this.respondTime = time;
		this.respondContent = respond;
		this.taskNO = taskNO;
	}
	
	public DERObject getDERObject() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(kmName.getDERObject());
		// explicit is false, so implicit tagging is used with the content's type code as the tag
		// number. For example, content reporting type 2 is written as [2] and is read back through
		// the case 2 branch.
		DERTaggedObject content = new DERTaggedObject(false, respondContent.getRespondType(), respondContent.getDERObject());
		DERSequence respondList = new DERSequence(content);
		v.add(respondList);
		v.add(respondTime);
		// The task number is held as a BigInteger and is wrapped back into a DERInteger only at
		// encoding time.
		v.add(new DERInteger(taskNO));
		return new DERSequence(v);
	}
	public DERInteger getVersion() {
		return version;
	}
	public EntName getKmName() {
		return kmName;
	}
	public DERGeneralizedTime getRespondTime() {
		return respondTime;
	}
	public BigInteger getTaskNO() {
		return taskNO;
	}
	public KMProtocolRespond getRespondContent() {
		return respondContent;
	}
}
