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

/**
 * Body of a CA request to the key-management centre, laid out as KSRespond: version, caName, a
 * one-entry request list (the body under its implicit context tag), requestTime, taskNO.
 */
public class KSRequest implements DEREncodable {
	private DERInteger version = Version.DEFAULT_VERSION;
	private EntName caName;
	private DERGeneralizedTime requestTime;
	private BigInteger taskNO;
	private KMProtocolRequest requestContent;

	public KSRequest(ASN1Sequence s) {
		Enumeration e = s.getObjects();
		this.version = (DERInteger) e.nextElement();
		this.caName = new EntName((ASN1Sequence) e.nextElement());
		DERTaggedObject rc = (DERTaggedObject) ((ASN1Sequence) e.nextElement()).getObjectAt(0);
		switch (rc.getTagNo()) {
		case 0:
			requestContent = new ApplyKeyRequest((ASN1Sequence) rc.getObject());
			break;
		case 1:
			requestContent = new RestoreKeyRequest((ASN1Sequence) rc.getObject());
			break;
		case 2:
			requestContent = RevokeKeyRequest.getInstance(rc.getObject());
			break;
		default:
			throw new IllegalArgumentException("unknown KM request tag " + rc.getTagNo());
		}
		this.requestTime = (DERGeneralizedTime) e.nextElement();
		this.taskNO = ((DERInteger) e.nextElement()).getValue();
	}

	public KSRequest(EntName caName, DERGeneralizedTime time, KMProtocolRequest request, BigInteger taskNO) {
		this.caName = caName;
		this.requestTime = time;
		this.requestContent = request;
		this.taskNO = taskNO;
	}

	public DERObject getDERObject() {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(version);
		v.add(caName.getDERObject());
		v.add(new DERSequence(new DERTaggedObject(false, requestContent.getRequestType(), requestContent.getDERObject())));
		v.add(requestTime);
		v.add(new DERInteger(taskNO));
		return new DERSequence(v);
	}

	public DERInteger getVersion() {
		return version;
	}

	public EntName getCaName() {
		return caName;
	}

	public DERGeneralizedTime getRequestTime() {
		return requestTime;
	}

	public BigInteger getTaskNO() {
		return taskNO;
	}

	public KMProtocolRequest getRequestContent() {
		return requestContent;
	}
}
