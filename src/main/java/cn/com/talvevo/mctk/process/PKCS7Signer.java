package cn.com.talvevo.mctk.process;

import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.PNXClientSupport;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.io.Serializable;

/**
 * PKCS7Signer PKCS7签名（ATTACH 含原文 / DETACH 不含原文）
 */
public class PKCS7Signer extends PNXClientSupport<PKCS7SignerManager> implements Serializable {

	private static final long serialVersionUID = -6207381297283004561L;

	public PKCS7Signer() {
		super(new PKCS7SignerManager());
	}

	/**
	 * @param signType  编码格式 ATTACH / DETACH
	 * @param digestAlg 摘要算法标识 SHA1 / SHA256 / MD5 / SM3
	 */
	public PKCS7Signer(String signType, String digestAlg) {
		super(new PKCS7SignerManager(signType, digestAlg));
	}

	/** 用第一张证书签名 */
	public byte[] sign(byte[] plainData) throws MCTKException {
		return pnxManager.sign(plainData);
	}

	public byte[] sign(byte[] plainData, String certAilas) throws MCTKException {
		return pnxManager.sign(plainData, certAilas);
	}

	/**
	 * 验证签名；不含原文的签名须传入原文，含原文的签名传 null
	 */
	public boolean verify(byte[] signedData, byte[] plainData) throws MCTKException {
		return pnxManager.verify(signedData, plainData);
	}

	/** 验签通过后的原文 */
	public byte[] getPlainData() {
		return pnxManager.getPlainDta();
	}

	/** 验签通过后的签名证书信息 */
	public CertEntry getCertEntry() {
		return pnxManager.getCertEntry();
	}

	public void setSignType(String signType) {
		this.pnxManager.signType = signType;
	}

	public void setDigestAlg(String digestAlg) {
		this.pnxManager.digestAlg = digestAlg;
	}

	/**
	 * 设置证书密码
	 */
	public void setCertPwd(String certPwd) {
		this.pnxManager.certPwd = certPwd;
	}
}
