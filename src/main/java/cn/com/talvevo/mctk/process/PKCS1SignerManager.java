/*
 * Produces and checks raw signatures with a certificate chosen by alias or taken from the first
 * key-store entry. For signing, sign locates a key entry in this order: a .p12 file for the alias,
 * then split files, then the inherited keyStoreHandler. signResult then signs with a session from
 * keyStoreHandler, using the mechanism that convertAlg maps from digestAlg. verify finds the
 * certificate the same way and runs the check in a software key store when the handler is a
 * HardCardHandler. On success, verify stores the certificate's details for getCertEntry, so that
 * getter is only meaningful after a verify call succeeds.
 */
package cn.com.talvevo.mctk.process;

import android.content.Context;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.util.SMFileTool;
import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.BaseManager;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.handler.HardCardHandler;
import cn.com.talvevo.pnxclient.handler.IKeyStoreHandler;
import cn.com.talvevo.pnxclient.handler.SoftKeyStoreHandler;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.util.List;

/**
 * RSA的签名处理类
 *
 */
public class PKCS1SignerManager extends BaseManager{
	private static final long serialVersionUID = 2789722242009262725L;
	/**
	 * Null until verify succeeds; later failed verifications leave the last successful value in
	 * place.
	 */
	private CertEntry certEntry = null;
	/**
	 * 证书密码
	 */
	protected String certPwd;
	
	/**
	 * Reassigned on every verify call, either to a freshly initialized soft handler or to
	 * keyStoreHandler itself.
	 */
	private IKeyStoreHandler softkeyStoreHandler = null;
	/**
	 * 签名算法
	 */
	protected String digestAlg;

	/**
	 * digestAlg defaults to SHA1 here; the three-argument constructor stores whatever it is given,
	 * and a null or empty value is only rejected when signing or verifying (AF000014).
	 */
	public PKCS1SignerManager() {
		super();
		// 默认为SHA1
		digestAlg = "SHA1";
	}

	/**
	 * @param context
	 * @param bind
	 * @param digestAlg
	 *            签名算法
	 */
	public PKCS1SignerManager(Context context,String bind,String digestAlg) {
		// context and bind are inherited fields, passed on to the FileUtil loaders when the key
		// comes from a .p12 or split file.
		this.context = context;
		this.bind = bind;
		this.digestAlg = digestAlg;
	}

	/**
	 * 签名方法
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
			// The .p12 path is built from the alias; a .p12 file takes precedence over split
			// files, and the key store handler is only consulted when neither exists.
			P12FilePath=FileUtil.buildFilePathByChdir(certalias,".p12");
			isP12File = FileUtil.isFileExist(P12FilePath);
			if(isP12File){
				keyEntry = FileUtil.loadSM2KeyEntry(certPwd,P12FilePath,context,bind);
			}else if(FileUtil.isSm2SplitFileExists(certalias)){
				keyEntry = FileUtil.loadSM2SplitFile(certalias,certPwd,context,bind);
			}else{
				keyEntry = keyStoreHandler.getKeyEntry(certAilas, certPwd);
			}
		} catch (Exception e) {
			// Any failure while locating or opening the key, such as a wrong certPwd, surfaces as
			// AF000019 without the original cause.
			throw new MCTKException("AF000019");
		} 
		if (keyEntry == null || keyEntry.equals("")) {
			// 未获取到证书
			throw new MCTKException("AF000004");
		}
		return signResult(keyEntry,plainData);
		
	}
	/**
	 * The returned entry holds only the certificate from SMFileTool.getCert(); no key is set on
	 * it.
	 */
	private KeyEntry loadSM2CertEntry(String pwd,String SM2FilePath) throws PNXClientException{
		
		KeyEntry keyEntry = new KeyEntry();
		keyEntry.setCert(SMFileTool.getCert());
		
		return keyEntry;
	}
	/**
	 * 签名方法(使用第一张证书进行签名)
	 * @param plainData 签名明文
	 * @return 签名结果
	 * @throws MCTKException
	 */
	public byte[] sign(byte[] plainData) throws MCTKException{
		KeyEntry keyEntry;
		if (plainData == null) {
			// 待签名明文不可为空
			throw new MCTKException("AF000013");
		}
		try {
			// 获取证书列表
			List<KeyEntry> keyEntryList = keyStoreHandler
					.getKeyEntryList();
			// The AF000004 thrown here is caught by the catch below and reaches the caller as
			// AF000019.
			if (keyEntryList.isEmpty()) {
				// 未获取到证书
				throw new MCTKException("AF000004");
			}
			// The first listed alias is looked up again through getKeyEntry with certPwd, and
			// signResult signs with the key of this entry.
			keyEntry = keyStoreHandler.getKeyEntry(keyEntryList
					.get(0).getAilas(), certPwd);

		} catch (Exception e) {
			throw new MCTKException("AF000019");
		} 
		return signResult(keyEntry,plainData);
	}

	/**
	 * 签名结果
	 * 
	 * @param keyEntry
	 *            证书信息
	 * @param plainData
	 *            待签名明文
	 * @return
	 * @throws MCTKException
	 */
	private byte[] signResult(KeyEntry keyEntry, byte[] plainData) throws MCTKException {
		Session session;
		byte[] signedData;
		if (keyEntry == null || keyEntry.equals("")) {
			throw new MCTKException("AF000019");
		}
		try {
			// The session always comes from keyStoreHandler, even when the key was loaded from a
			// .p12 or split file.
			session = keyStoreHandler.getSession();
		} catch (PKIException e1) {
			throw new MCTKException("AF000005");
		}
		// RSA签名算法
		if (digestAlg == null || digestAlg.equals("")) {
			throw new MCTKException("AF000014");
		}
		// Signing does not trim digestAlg while verify does, so " SHA1 " fails here with AF000017
		// but is accepted by verify.
		String signAlg = convertAlg(digestAlg);
		Mechanism mechanism = new Mechanism(signAlg);
		// 签名
		try {
			signedData = session.sign(mechanism, keyEntry.getKey(), plainData);
		} catch (PKIException e) {
			throw new MCTKException("AF000012", e);
		}
		return signedData;
	}

	/**
	 * 验证签名的方法
	 * @param plainData 验证签名的明文
	 * @param signedData 签名值
	 * @param certAilas 签名证书别名
	 * @return 验签结果
	 * @throws MCTKException
	 */
	public boolean verify(byte[] plainData, byte[] signedData,String certAilas) throws MCTKException {
		// Either returns true or throws, because a false result from verifySign is turned into
		// AF000016 below.
		boolean rv = false;
		boolean isP12File;
		KeyEntry keyEntry;
		if (plainData == null) {
			// 原文不可为空
			throw new MCTKException("AF000013");
		}
		String P12FilePath="";
		try {
			String certalias = certAilas;
			P12FilePath=FileUtil.buildFilePathByChdir(certalias,".p12");
			isP12File = FileUtil.isFileExist(P12FilePath);
			if(isP12File){
				// For .p12 and split files only the certificate is read by alias, without certPwd;
				// the key-store branch still passes certPwd.
				keyEntry = FileUtil.getSm2CertEntry(certAilas);
			}else if(FileUtil.isSm2SplitFileExists(certalias)){
				keyEntry = FileUtil.getSm2CertEntry(certAilas);
			}else{
				keyEntry = keyStoreHandler.getKeyEntry(certAilas, certPwd);
			}
			
		} catch (Exception e) {
			throw new MCTKException("AF000019");
		} 
		if (keyEntry == null || keyEntry.equals("")) {
			// 未获取到证书
			throw new MCTKException("AF000004");
		}
		// A hardware-card handler is not used for verification; instead a new soft handler is
		// created and initialized on each call.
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
		Session session;
		try {
			session = softkeyStoreHandler.getSession();
		} catch (PKIException e1) {
			throw new MCTKException("AF000005");
		}
		// RSA签名算法
		if (digestAlg == null || digestAlg.equals("")) {
			throw new MCTKException("AF000014");
		}
		
		String signAlg = convertAlg(digestAlg.trim());
		// 获取证书
		X509Cert x509Cert = keyEntry.getCert();
		// 验签
		try {
			rv = session.verifySign(new Mechanism(signAlg), x509Cert
					.getPublicKey(), plainData, signedData);
			// Certificate details are recorded only when the signature matches.
			if (rv) {
				certEntry = new CertEntry();
				certEntry.setIssuer(x509Cert.getIssuer());
				certEntry.setStringSerialNumber(x509Cert
						.getStringSerialNumber());
				certEntry.setSubject(x509Cert.getSubject());
				certEntry.setNotBefore(x509Cert.getNotBefore());
				certEntry.setNotAfter(x509Cert.getNotAfter());
			}
		} catch (PKIException e) {
			throw new MCTKException("AF000016", e);
		}
		if (!rv) {
			throw new MCTKException("AF000016");
		}
		return rv;
	}

	/**
	 * 由pnx定制的缩写算法缩写转换为jsaf签名中需要的算法缩写
	 * 
	 * @throws MCTKException
	 */
	private String convertAlg(String digestAlg) throws MCTKException {
		String signAlg;
		// Matching ignores case, so "sha256" becomes "SHA256withRSAEncryption"; any of the other
		// names, such as "SHA384", throws AF000017.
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
	
	/**
	 * @return certEntry 返回证书信息类
	 */
	public CertEntry getCertEntry(){
		return certEntry;
	}
	/**
	 * 修改消息摘要算法
	 * @param digestAlg 摘要算法
	 */
	public void setDigestAlg(String digestAlg) {
		// No check is done here; an unsupported value is only rejected by convertAlg on the next
		// sign or verify.
		this.digestAlg = digestAlg;
	}
	
}
