package cn.com.talvevo.pnxclient.pojo;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

/**
 * A certificate of the store as the SDK lists it.
 */
public class CertEntry implements Serializable {

	private static final long serialVersionUID = -4416290391470425871L;

	private String ailas;
	private String issuer;
	private String subject;
	private Date notBefore;
	private Date notAfter;
	private BigInteger serialNumber;
	private String stringSerialNumber;
	private int version;
	private String signalGid;
	private String expireFlag;
	private String base64Cert;
	private String keyType;

	public String getAilas() {
		return ailas;
	}

	public void setAilas(String ailas) {
		this.ailas = ailas;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public Date getNotBefore() {
		return notBefore;
	}

	public void setNotBefore(Date notBefore) {
		this.notBefore = notBefore;
	}

	public Date getNotAfter() {
		return notAfter;
	}

	public void setNotAfter(Date notAfter) {
		this.notAfter = notAfter;
	}

	public BigInteger getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getStringSerialNumber() {
		return stringSerialNumber;
	}

	public void setStringSerialNumber(String stringSerialNumber) {
		this.stringSerialNumber = stringSerialNumber;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getSignalGid() {
		return signalGid;
	}

	public void setSignalGid(String signalGid) {
		this.signalGid = signalGid;
	}

	public String getExpireFlag() {
		return expireFlag;
	}

	public void setExpireFlag(String expireFlag) {
		this.expireFlag = expireFlag;
	}

	public String getBase64Cert() {
		return base64Cert;
	}

	public void setBase64Cert(String base64Cert) {
		this.base64Cert = base64Cert;
	}

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}
}
