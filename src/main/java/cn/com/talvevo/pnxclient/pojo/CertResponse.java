/*
 * Holds the fields of a certificate download reply as plain strings: an error code and message,
 * certificate data, encrypted key material, the key password and the algorithm. It carries no
 * logic beyond getters, setters and toString. Because it is Serializable with a fixed
 * serialVersionUID, instances can be passed or stored whole, and that id must stay the same for
 * stored forms to read back.
 */
package cn.com.talvevo.pnxclient.pojo;

import java.io.Serializable;

/**
 * @Title: CertResponse.java
 * @Description: 证书下载响应pojo
 */
public class CertResponse implements Serializable {

	/** serialVersionUID */  
	private static final long serialVersionUID = -7303267745998262114L;

	/**
	 * Every field starts null and changes only through its setter, so a value never set reads back
	 * as null.
	 */
	private String errorcode = null;
	
	private String errormsg = null;
	
	private String p7b = null;

	/**
	 * 双证时的证书
	 */
	private String doubleP7b = null;
	
	/**
	 * 两对公钥加密的对称密钥
	 */
	private String doubleEncryptedSessionKey = null;
	
	/**
	 * 密钥算法名称
	 */
	private String sessionKeyAlg = null;
	
	/**
	 * 加密的私钥
	 */
	private String doubleEncryptedPrivateKey = null;
	
	/**
	 * 此次新签发的证书对应的私钥的密码
	 */
	private String certPasswd = null;
	
	/**
	 * 证书申请时、签发证书时的算法
	 */
	private String algo = null;
	
	
	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

	public String getP7b() {
		return p7b;
	}

	public void setP7b(String p7b) {
		this.p7b = p7b;
	}

	public String getDoubleP7b() {
		return doubleP7b;
	}

	public void setDoubleP7b(String doubleP7b) {
		this.doubleP7b = doubleP7b;
	}

	public String getDoubleEncryptedSessionKey() {
		return doubleEncryptedSessionKey;
	}

	public void setDoubleEncryptedSessionKey(String doubleEncryptedSessionKey) {
		this.doubleEncryptedSessionKey = doubleEncryptedSessionKey;
	}

	public String getSessionKeyAlg() {
		return sessionKeyAlg;
	}

	public void setSessionKeyAlg(String sessionKeyAlg) {
		this.sessionKeyAlg = sessionKeyAlg;
	}

	public String getDoubleEncryptedPrivateKey() {
		return doubleEncryptedPrivateKey;
	}

	public void setDoubleEncryptedPrivateKey(String doubleEncryptedPrivateKey) {
		this.doubleEncryptedPrivateKey = doubleEncryptedPrivateKey;
	}

	public String getCertPasswd() {
		return certPasswd;
	}

	public void setCertPasswd(String certPasswd) {
		this.certPasswd = certPasswd;
	}
	
	
	public String getAlgo() {
		return algo;
	}

	public void setAlgo(String algo) {
		this.algo = algo;
	}

	/**
	 * Lists errorcode, errormsg, p7b, doubleP7b, doubleEncryptedSessionKey, sessionKeyAlg and
	 * doubleEncryptedPrivateKey in that order. certPasswd and algo are not part of the text, and a
	 * null field prints as null.
	 */
	@Override
	public String toString(){
		return "CertResponse [errorcode="
				+ errorcode
				+ ", "
				+ "errormsg="
				+ errormsg
				+ ", "
				+ "p7b="
				+ p7b
				+ ", "
				+ "doubleP7b="
				+ doubleP7b
				+ ", "
				+ "doubleEncryptedSessionKey="
				+ doubleEncryptedSessionKey
				+ ", "
				+ "sessionKeyAlg="
				+ sessionKeyAlg 
				+ ", "
				+ "doubleEncryptedPrivateKey="
				+ doubleEncryptedPrivateKey
				+ "]";
	}
}
