/*
 * Builds and checks PKCS#7 signed messages. sign finds a key entry either from the first key-store
 * entry or by alias: a .p12 file is tried first, then split files, then the key store handler.
 * signResult wraps the key entry in a one-certificate chain and signs it with embedded or detached
 * content, as signType selects. verify uses a software key store when the handler is a
 * HardCardHandler and loads the message as Base64. handlePlainData decides whether the embedded or
 * the supplied content is checked, and every signer info must then verify. On success, the
 * certificate details and content are stored for getCertEntry and getPlainDta.
 */
package cn.com.talvevo.mctk.process;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7signInfo;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS7;
import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.BaseManager;
import cn.com.talvevo.pnxclient.handler.HardCardHandler;
import cn.com.talvevo.pnxclient.handler.IKeyStoreHandler;
import cn.com.talvevo.pnxclient.handler.SoftKeyStoreHandler;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.util.List;

/**
 * PKCS7的处理类
 * 
 * 
 */
public class PKCS7SignerManager extends BaseManager {

	private static final long serialVersionUID = 7164750916287275326L;
	/**
	 * Set only on successful verification: the embedded content when the message carries it,
	 * otherwise the caller's plain data.
	 */
	private byte[] vplaindata = null;
	private CertEntry certEntry = null;
	/**
	 * 证书密码
	 */
	protected String certPwd;
	/**
	 * 编码格式
	 */
	protected String signType;
	/**
	 * 签名算法
	 */
	protected String digestAlg;
	private IKeyStoreHandler softkeyStoreHandler = null;

	/**
	 * Defaults: content embedded in the message (ATTACH) and SHA1 digest.
	 */
	public PKCS7SignerManager() {
		super();
		// 默认为ATTACH
		signType = "ATTACH";
		// 默认为SHA1
		digestAlg = "SHA1";
	}

	/**
	 * @param signType
	 *            编码格式
	 * @param digestAlg
	 *            签名算法
	 */
	public PKCS7SignerManager(String signType, String digestAlg) {
		this.signType = signType;
		this.digestAlg = digestAlg;
	}

	/**
	 * 签名的方法(使用第一张证书进行签名)
	 * @param plainData 签名明文
	 * @return 签名结果
	 * @throws MCTKException
	 */
	public byte[] sign(byte[] plainData) throws MCTKException {
		KeyEntry keyEntry;
		if (plainData == null) {
			// 待签名明文不可为空
			throw new MCTKException("AF000013");
		}
		try {
			// 获取证书列表
			List<KeyEntry> keyEntryList = keyStoreHandler
					.getKeyEntryList();
			// Caught below and rethrown with the same code AF000004.
			if (keyEntryList.isEmpty()) {
				// 未获取到证书
				throw new MCTKException("AF000004");
			}
			keyEntry = keyStoreHandler.getKeyEntry(keyEntryList
					.get(0).getAilas(), certPwd);

		} catch (Exception e) {
			throw new MCTKException("AF000004");
		} 
		return signResult(keyEntry,plainData,keyStoreHandler);
	}

	/**
	 * @param plainData 签名明文
	 * @param certAilas 签名证书别名
	 * @return 签名结果
	 * @throws MCTKException
	 */
	public byte[] sign(byte[] plainData,String certAilas) throws MCTKException{
		boolean isP12File;
		KeyEntry keyEntry;
		if (plainData == null) {
			// 待签名明文不可为空
			throw new MCTKException("AF000013");
		}
		String P12FilePath="";
		try {
			String certalias = certAilas;
			// Same lookup order as the PKCS1 signer: .p12 file, then split files, then key store
			// handler.
			P12FilePath=FileUtil.buildFilePathByChdir(certalias,".p12");
			isP12File = FileUtil.isFileExist(P12FilePath);
			if(isP12File){/**初始化sm2密钥**/
				keyEntry = FileUtil.loadSM2KeyEntry(certPwd,P12FilePath,context,bind);
			}else if(FileUtil.isSm2SplitFileExists(certalias)){
				keyEntry = FileUtil.loadSM2SplitFile(certalias,certPwd,context,bind);
			}else{
				keyEntry = keyStoreHandler.getKeyEntry(certAilas, certPwd);
			}
		} catch (Exception e) {
			throw new MCTKException("AF000019");
		} 
		// A null entry is not checked here; signResult rejects it with AF000004.
		return signResult(keyEntry,plainData,keyStoreHandler);
	}
	/**
	 * @param keyEntry
	 * @param plainData
	 * @param keyStoreHandler
	 * @return
	 * @throws MCTKException
	 */
	private byte[] signResult(KeyEntry keyEntry, byte[] plainData,IKeyStoreHandler keyStoreHandler) throws MCTKException {
		byte[] result = null;
		/**封装签名结果**/
		Session session;
		if (keyEntry == null || keyEntry.equals("")) {
			throw new MCTKException("AF000004");
		}
		try {
			// The parameter shadows the inherited handler; both public sign methods pass that
			// inherited handler in.
			session = keyStoreHandler.getSession();
		} catch (PKIException e1) {
			throw new MCTKException("AF000005");
		}
		X509Cert x509Cert = keyEntry.getCert();
		// 创建签名对象PKCS7
		PKCS7 p7 = new PKCS7(session);
		// 设置证书链
		X509Cert[] certs = { x509Cert };
		// 初始化参数
		P7Param[] params = { new P7Param() };

		// RSA签名算法
		if (digestAlg == null || digestAlg.equals("")) {
			throw new MCTKException("AF000014");
		}
		String signAlg = convertAlg(digestAlg.trim());
		// An SM3 digest switches the PKCS7 object into its SM mode before the signer parameters
		// are set.
		if(signAlg.equals("SM3withSM2Encryption")){
			p7.setIsSMP7(true);
		}
		Mechanism signMech = new Mechanism(signAlg);
		// Sets the signing key, the mechanism and the one-certificate chain; the three remaining
		// arguments are null.
		params[0].SetSignParam(keyEntry.getKey(), signMech, certs, null,
				null, null);// 设置签名私钥，签名算法，发送者证书链
		

		// Encoding and then decoding Base64 yields the original bytes, so genP7_Sign receives
		// content equal to plainData.
		byte[] encodedData = Base64.encode(plainData);
		try {
			// Only "ATTACH" in any case passes true; every other value, null aside, passes false.
			if (signType.equalsIgnoreCase("ATTACH")) {
				result = p7.genP7_Sign(Base64.decode(encodedData), params, true);					
			} else {
				result = p7.genP7_Sign(Base64.decode(encodedData), params, false);

			}
		} catch (PKIException e) {
			throw new MCTKException("AF000006", e);
		}
		return result;
	}

	/**
	 * 验证签名的方法
	 * 
	 * @param signedData
	 *            签名值
	 * @param plainData
	 *            明文
	 * @return true/false
	 * @throws MCTKException
	 */
	public boolean verify(byte[] signedData,byte[] plainData) throws MCTKException {
		byte[] originalText;
		/**验签流程**/
		boolean rv = false;
		Session session;
		// A hardware-card handler is replaced by a newly initialized soft handler for each
		// verification.
		if (keyStoreHandler instanceof HardCardHandler) {
			try {
				softkeyStoreHandler = new SoftKeyStoreHandler();
				softkeyStoreHandler.initialize();
			} catch (Exception e2) {
				
				throw new MCTKException("AF000020");
			}
		}else{
			softkeyStoreHandler = keyStoreHandler;
		}
		try {
			session = softkeyStoreHandler.getSession();
		} catch (PKIException e1) {
			throw new MCTKException("AF000005");
		}

		// Checked only after the session is obtained, so a handler failure is reported before a
		// missing signature.
		if (signedData == null) {
			// 待验签密文不可为空
			throw new MCTKException("AF000015");
		}
		// 创建签名对象PKCS7
		PKCS7 p7 = new PKCS7(session);
		try {
			p7.load(Base64.encode(signedData));// 必须进行base64编码
		} catch (Exception e) {
			throw new MCTKException("AF000007", e);
		}
		P7Param p7Param;
		try {
			p7Param = p7.GetP7Cnt();
		} catch (PKIException e) {
			throw new MCTKException("AF000007", e);
		}
		p7.setSession(session);// 必须设置
		p7signInfo[] signInfo = p7Param.GetSignInfos();
		byte[] tmpplaindata = plainData;
		if (tmpplaindata != null) {
			// Base64-encoded here and decoded again in handlePlainData, so the bytes checked equal
			// plainData.
			tmpplaindata = Base64.encode(tmpplaindata);// 必须进行base64编码
		}
		originalText = handlePlainData(tmpplaindata, p7Param);
		rv = verifyP7Signatures(originalText, signInfo, p7, p7Param);
		return rv;
	}

	private boolean verifyP7Signatures(byte[] originalText,
			p7signInfo[] signInfo, PKCS7 p7, P7Param p7Param)
			throws MCTKException {
		boolean rv=false;
		// Every signer info must verify, and the first failure throws AF000009; an empty array
		// returns false without throwing.
		for (int index = 0; index < signInfo.length; index++) {
			try {				
				rv = p7.verifyP7Sign(p7Param.GetSignInfos()[index], originalText,
						null);		 
				if (rv) {
					// The details always come from the first certificate in the message, and
					// certEntry is rewritten for each signer that verifies.
					X509Cert x509Cert = p7Param.GetCerts()[0];
					certEntry = new CertEntry();
					certEntry.setIssuer(x509Cert.getIssuer());
					certEntry.setStringSerialNumber(x509Cert
							.getStringSerialNumber());
					certEntry.setSubject(x509Cert.getSubject());
					certEntry.setNotBefore(x509Cert.getNotBefore());
					certEntry.setNotAfter(x509Cert.getNotAfter());
					// Null originalText means the check used the embedded content, so that content
					// is what getPlainDta returns.
					if (originalText == null) {
						vplaindata = p7Param.GetSource();
					} else {
						vplaindata = originalText;
					}
				}
			} catch (PKIException e) {
				throw new MCTKException("AF000009");
			}
			if (!rv) {
				throw new MCTKException("AF000009");
			}
		}
		return rv;
	}

	/**
	 * Embedded content but no supplied data returns null, so the embedded content is checked.
	 * Supplied data but no embedded content returns the decoded supplied data. Both present throws
	 * AF000010, and both absent throws AF000011.
	 */
	private byte[] handlePlainData(byte[] paramPlainData, P7Param p7Param)
			throws MCTKException {
		byte[] oriText = p7Param.GetSource();
		byte[] result = null;
		if (oriText == null || paramPlainData != null) {
			if (oriText != null || paramPlainData == null) {
				if (oriText != null && paramPlainData != null) {
					throw new MCTKException("AF000010");
				}
				throw new MCTKException("AF000011");
			} else {
				result = Base64.decode(paramPlainData);// 进行base64解码
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * @return vplaindata 返回源文
	 */
	public byte[] getPlainDta() {
		// Null until a verify call succeeds.
		return vplaindata;
	}

	/**
	 * @return certEntry 返回证书信息类
	 */
	public CertEntry getCertEntry() {
		return certEntry;
	}
	
	/**
	 * 由pnx定制的缩写算法缩写转换为jsaf签名中需要的算法缩写
	 * 
	 * @throws MCTKException
	 */
	private String convertAlg(String digestAlg) throws MCTKException {
		String signAlg;
		// The name is already trimmed by signResult; matching ignores case, and an unknown name
		// throws AF000017.
		if (digestAlg.equalsIgnoreCase("SHA1")) {
			signAlg = "SHA1withRSAEncryption";
		} else if (digestAlg.equalsIgnoreCase("SHA256")) {
			signAlg = "SHA256withRSAEncryption";
		} else if (digestAlg.equalsIgnoreCase("MD5")) {
			signAlg = "MD5withRSAEncryption";
		} else if (digestAlg.equalsIgnoreCase("SM3")) {
			signAlg = "SM3withSM2Encryption";
		} else {
			throw new MCTKException("AF000017");
		}
		return signAlg;
	}
}
