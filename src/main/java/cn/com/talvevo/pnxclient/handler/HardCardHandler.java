/*
 * Adapts a hardware key store, reached through HardCardManager, to the client's IKeyStoreHandler:
 * PIN checks and changes, PKCS#10 request generation, certificate and key import, deletion, and
 * lookup of key entries by alias. initialize must run first, because nearly every operation
 * dereferences hardCardManager. Entries read from the card are held in a static list shared by all
 * instances; lookups reuse it only when the key interface is "SKF", and each import or delete sets
 * it to null so the next lookup re-reads the card. For P7b imports, genP10RequestWithSubject
 * writes each request to a .hardpub cache file, and getPubCertFileWithP7b later picks the cached
 * file whose alias equals the Base64 SHA1 digest of a returned certificate's public key.
 */
package cn.com.talvevo.pnxclient.handler;

import android.content.Context;

import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.android.ida.util.pki.keystore.HardCardManager;
import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.android.ida.util.pki.util.SmSplitFile;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.pojo.CertResponse;
import cn.com.talvevo.pnxclient.util.FileUtil;
import cn.com.talvevo.pnxclient.util.PubFileVo;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class HardCardHandler implements IKeyStoreHandler {

	private HardCardManager hardCardManager;

	private String cfg = null;

	/*
	 * 缓存的密钥列表：SKF 接口下读取后复用，避免重复枚举密钥；增删密钥或证书后清空以重新读取
	 */
	private static List<KeyEntry> keyEntryList;

	private Context context;

	@Override
	public void setContext(Context context) {
		this.context = context;

	}

	@Override
	public void initialize() throws Exception {
		// If constructing the manager fails, the old manager is finalized again and the error is
		// rethrown as PNXClientException C0000704.
		try {
			/**
			 * 先反初始化后初始化
			 */
			finalizes();
			hardCardManager = new HardCardManager();

		} catch (PKIException e1) {
			finalizes();
			throw new PNXClientException("C0000704", e1);
		}
	}

	@Override
	public void finalizes() {
		// Errors are logged and swallowed so that initialize can call this on any path; the field
		// keeps pointing at the finalized manager.
		try {
			if (this.hardCardManager != null) {

				Log.i("hard finalizes", "finalize...");
				this.hardCardManager.Finalize();

			}
		} catch (Exception e) {
			Log.e("finalizes", "Finalize hard card exception.", e);
		}

	}

	/**
	 * Always reads the certificates from the card and replaces the shared cache with the result.
	 */
	@Override
	public List<KeyEntry> getKeyEntryList() throws Exception {
		keyEntryList = this.hardCardManager.getCerts();
		return keyEntryList;
	}

	public P10RequestData genP10Request(String subject, String keyType,
			int keySize) throws Exception {

		try {
			return hardCardManager.genP10Request(subject, keyType, keySize);
		} catch (PKIException e) {
			throw e;
		}
	}

	/**
	 * The cache is cleared before touching the card. The certificate removal result is only
	 * logged, so the return value reflects the key pair removal alone: a failed certificate delete
	 * followed by a successful key delete still returns true.
	 */
	public boolean delKeyEntry(String alias) throws Exception {

		boolean resultFlag = false;

		keyEntryList = null;
		try {
			if (this.hardCardManager.DestroyCert(alias)) {
				Log.d("delKeyEntry", "del cert ok");
			} else {
				Log.d("delKeyEntry", "del cert error");
			}
			resultFlag = this.hardCardManager.DestroyKeyPair(alias);
			if (resultFlag) {
				Log.d("delKeyEntry", "del key ok");
			} else {
				Log.d("delKeyEntry", "del key error");
			}
		} catch (Exception e) {
			throw e;
		}

		return resultFlag;
	}

	/**
	 * getKeyEntry verifies the PIN first, so a wrong PIN fails before anything is deleted; an
	 * unknown alias returns false and deletes nothing.
	 */
	public boolean delKeyEntry(String alias, String pwd) throws Exception {
		boolean resultFlag = false;

		KeyEntry keyentry = this.getKeyEntry(alias, pwd);
		if (keyentry == null) {
			resultFlag = false;
		} else {
			resultFlag = this.delKeyEntry(alias);
		}

		return resultFlag;
	}

	@Override
	public boolean changePassword(String alias, String oldPwd,
			String newPwd) throws Exception {
		/**
		 * 设定：新密码不为空并且其长度不小于4
		 */
		if (newPwd == null || newPwd.length() < 4) {
			throw new PNXClientException("C0000702");
		}

		try {
			return hardCardManager.ChangePin(oldPwd, newPwd);
		} catch (Exception e) {
			Log.e("changePassword exception", e.toString());

			// Card errors are rethrown as PNXClientException with the PKI error code and
			// description; the cast expects every exception here to be a PKIException.
			PKIException ex = (PKIException) e;
			throw new PNXClientException(ex.getErrCode(), ex.getErrDesc());
		}
	}

	@Override
	public void setPrivateKeyPassWord(String pwd) throws PNXClientException {

		// The PIN is recorded globally before the card checks it, so it stays recorded even when
		// verifyPin fails.
		PKIConstant.setJHardPassword(pwd);
		try {

			this.hardCardManager.verifyPin(pwd);
		} catch (Exception e) {
			Log.e("verifyPin exception", e.toString());

			PKIException ex = (PKIException) e;
			throw new PNXClientException(ex.getErrCode(), ex.getErrDesc());

		}
	}

	/**
	 * Verifies the PIN, then takes the entry list from the cache under SKF when it is filled, and
	 * otherwise from the card. The first entry whose alias equals the argument exactly is
	 * returned; null means no match.
	 */
	@Override
	public KeyEntry getKeyEntry(String alias, String pwd) throws Exception {

		this.setPrivateKeyPassWord(pwd);
		List<KeyEntry> _keyEntryList = null;
		if ("SKF".equals(PKIConstant.getJKeyInterface())) {
			if (keyEntryList == null) {
				_keyEntryList = this.getKeyEntryList();
			} else {
				_keyEntryList = keyEntryList;
			}
		} else {
			_keyEntryList = this.getKeyEntryList();
		}
		Iterator<KeyEntry> iterator = _keyEntryList.iterator();
		while (iterator.hasNext()) {
			KeyEntry keyentry = iterator.next();
			if (keyentry.getAilas().equals(alias)) {
				return keyentry;
			}
		}
		return null;
	}

	@Override
	public void saveCert(String ckid, X509Cert cert) throws Exception {
		keyEntryList = null;
		this.hardCardManager.ImportCert(ckid, cert);
	}

	@Override
	public void saveKeyCert(KeyEntry keyEntry) throws Exception {

		keyEntryList = null;
		// A fresh random UUID names the container, so each call imports into a new container
		// rather than replacing an existing one.
		String ckid = UUID.randomUUID().toString();
		X509Cert cert = keyEntry.getCert();
		this.hardCardManager.ImportCertKey(ckid, cert.getSubject(),
				cert.getPublicKey(), keyEntry.getKey());
	}

	public Session getSession() throws PKIException {
		return JCrypto.getInstance().openSession("JHARD_ANDROID");
	}

	public String getStoreMode() {
		return "SDKEY";
	}

	/**
	 * Same lookup as getKeyEntry, but without PIN verification.
	 */
	@Override
	public KeyEntry getPublicKeyEntry(String alias) throws Exception {
		List<KeyEntry> _keyEntryList = null;
		if ("SKF".equals(PKIConstant.getJKeyInterface())) {
			if (keyEntryList == null) {
				_keyEntryList = this.getKeyEntryList();
			} else {
				_keyEntryList = keyEntryList;
			}
		} else {
			_keyEntryList = this.getKeyEntryList();
		}
		Iterator<KeyEntry> iterator = _keyEntryList.iterator();
		while (iterator.hasNext()) {
			KeyEntry keyentry = iterator.next();
			if (keyentry.getAilas().equals(alias)) {
				return keyentry;
			}
		}
		return null;
	}

	@Override
	public P10RequestData genUpdatedP10Request(String subject, String keyType,
			KeyEntry keyEntry) throws Exception {

		return hardCardManager.getOldP10Request(subject, keyType, keyEntry);
	}

	@Override
	public void setBind(String bind) {

	}

	/**
	 * Identical to getKeyEntry; the lookup does not filter entries by algorithm.
	 */
	public KeyEntry getSm2KeyEntry(String alias, String pwd)
			throws Exception {
		this.setPrivateKeyPassWord(pwd);
		List<KeyEntry> sm2keyEntryList = null;
		if ("SKF".equals(PKIConstant.getJKeyInterface())) {
			if (keyEntryList == null) {
				sm2keyEntryList = this.getKeyEntryList();
			} else {
				sm2keyEntryList = keyEntryList;
			}
		} else {
			sm2keyEntryList = this.getKeyEntryList();
		}
		Iterator<KeyEntry> iterator = sm2keyEntryList.iterator();
		while (iterator.hasNext()) {
			KeyEntry keyentry = iterator.next();
			if (keyentry.getAilas().equals(alias)) {
				return keyentry;
			}
		}
		return null;
	}

	public void saveSM2DoubleCert(String CKID, X509Cert cert,
			X509Cert envCert, byte[] envPriKey, String pwd, String alias,
			boolean saveFlag) throws PKIException, Exception {
		keyEntryList = null;
		// true imports both certificates together with the encrypted encryption private key; false
		// only updates the certificates of the existing container.
		if(saveFlag){
			this.hardCardManager.ImportDoubleCert(CKID, cert, envCert, envPriKey);
		}
		else
		{
			this.hardCardManager.UpdateDoubleCert(CKID, cert, envCert);
		}
		
	}

	@Override
	public void saveDoubleCert(String ckid, X509Cert cert,
			X509Cert doublecert, String doubleEncryptedSessionKey,
			String sessionKeyAlg, String doubleEncryptedPrivateKey,
			boolean isSave, JKeyPair keyPair) throws Exception {
		keyEntryList = null;
		// On import, the Base64 session key and encrypted private key strings are decoded to bytes
		// before being passed to the card.
		if (isSave) {
			this.hardCardManager.ImportRSADoubleCert(ckid, cert, doublecert,
					Base64.decode(doubleEncryptedSessionKey.getBytes()),
					sessionKeyAlg,
					Base64.decode(doubleEncryptedPrivateKey.getBytes()), keyPair);
		} else {
			this.hardCardManager.UpdateRSADoubleCert(ckid, cert, doublecert);
		}
	}

	public P10RequestData genSM2P10Request(String subject, String keyType,
			int keySize) throws Exception {
		return null;
	}

	public void saveSM2Cert(String ckid, X509Cert cert, String pwd,
			String certalias, boolean isSave) throws PKIException, Exception {
		keyEntryList = null;
		this.hardCardManager.ImportCert(ckid, cert);
	}

	@Override
	public boolean updateSM2Pwd(KeyEntry keyEntry, String filePath,
			String newPwd) throws PKIException, Exception {
		return false;
	}

	@Override
	public KeyEntry getPublicEncKeyEntry(String alias) throws PNXClientException,
			Exception {

		// Reads the encryption certificate entry directly from the card, bypassing the cache.
		return this.hardCardManager.getEnvCert(alias);
	}

	@Override
	public void saveKeyCertWithAlias(KeyEntry keyEntry, String alias) throws Exception {
		
	}

	@Override
	public X509Certificate getCert() throws Exception {
		return null;
	}


	@Override
	public P10RequestData genP10RequestWithSubject(String subject,
			String keyType, int keySize, String pwd) throws Exception {

		// PIN verification happens before key generation, so a wrong PIN fails with no key pair
		// created.
		try {
		//校验 PIN
		this.setPrivateKeyPassWord(pwd);

		P10RequestData p10Request = this.hardCardManager.genP10Request(subject, keyType, keySize);

		// The file is named from the container id plus the .hardpub suffix; getPubCertFileWithP7b
		// later strips the suffix again to recover the id.
		String pubPath = FileUtil.buildFilePathByChdir(p10Request.getCKID(), ".hardpub");
		SmSplitFile.createsm2File(p10Request.getP10Request().getBytes(),pubPath);
		
		return p10Request;

		} catch (PKIException e) {
			throw e;
		}
	}

	@Override
	public void saveRsaSignleWithP7b(String priPath, X509Cert cert, String pwd)
			throws Exception {
		keyEntryList = null;
		// priPath is passed to the card as the container id.
		this.hardCardManager.ImportCert(priPath, cert);
		
	}

	@Override
	public void saveSm2SignleWithP7b(String alias, String priPath, X509Cert cert,
			String pwd) throws Exception {
		keyEntryList = null;
		this.hardCardManager.ImportCert(alias,cert);
		
	}

	@Override
	public void saveRsaDoubleWithP7b(X509Cert cert, X509Cert doubleCert,
			CertResponse response, String pwd,String priPath) throws Exception {

		keyEntryList = null;
		// No key pair is passed here, unlike saveDoubleCert.
		this.hardCardManager.ImportRSADoubleCert(priPath, cert, doubleCert,
				Base64.decode(response.getDoubleEncryptedSessionKey().getBytes()),
				response.getSessionKeyAlg(),
				Base64.decode(response.getDoubleEncryptedPrivateKey().getBytes()), null);
	}

	@Override
	public void saveSm2DoubleWithP7b(String alias, String pwd, X509Cert cert,
			X509Cert doubleCert, CertResponse response, String priPath) throws Exception {

		keyEntryList = null;
		// Only the encrypted private key is decoded and imported; the session key fields of the
		// response are not used.
		this.hardCardManager.ImportDoubleCert(alias,cert, doubleCert,
				Base64.decode(response.getDoubleEncryptedPrivateKey()));
		
	}

	@Override
	public PubFileVo getPubCertFileWithP7b(X509Cert[] certs,String pwd) throws PNXClientException {
		
		// The PIN is verified before the cache directory is scanned, so a wrong PIN fails without
		// reading any file.
		this.setPrivateKeyPassWord(pwd);
		
		PubFileVo savePubFileVo = null;
		//读取本地缓存的 .hardpub 公钥文件，与证书公钥摘要匹配
		List<PubFileVo> p10List = FileUtil.getPubFileContent(PNXConfigConstant.CACHEDIR,".hardpub");

		// The flag lets the outer loop stop once the inner loop breaks, so the first certificate
		// in array order that matches any cached file wins.
		boolean isMathPub = false;
		for (X509Cert cert: certs){
			for(PubFileVo pubFile:p10List){
			
				// A failure on one file or one digest is logged and skipped, so the scan continues
				// with the remaining files.
				try {
					if(pubFile.getP10Alias().equals(getAlias(cert.getPublicKey().getKey()))){
						System.out.println("pubFileAlias:" + pubFile.getP10Alias() + "isMatch");
						savePubFileVo = pubFile;
						savePubFileVo.setCert(cert);
						// Strips the suffix to recover the container id, e.g. "abc.hardpub"
						// becomes "abc", which serves as both the replacement alias and the alias.
						savePubFileVo.setRepacleAlias(pubFile.getFileName().replaceAll(".hardpub", ""));
						savePubFileVo.setAlias(pubFile.getFileName().replaceAll(".hardpub", ""));
						isMathPub = true;
						break;
					}
				
				} catch (Exception e) {
					Log.e("getPubCertFileWithP7b", e.toString());
				}
				
			}
			
			if(isMathPub){
				break;
			}
		}
		
		// An empty certificate array, an empty cache directory, or no digest match all end here.
		if(savePubFileVo == null){
			throw new PNXClientException("C0000111", "导入证书失败,导入证书与p10不匹配");
		}
		
		return savePubFileVo;
	}
	
	/**
	 * Computes a SHA1 digest of the key bytes in the software provider, initializing it on every
	 * call, and Base64-encodes it: 20 digest bytes become a 28-character string. PKIException is
	 * wrapped as C0000109.
	 */
	private String getAlias(byte[] key) throws Exception{

		try {
			JCrypto.getInstance().initialize("JSOFT_LIB", null);
			Session session =JCrypto.getInstance().openSession("JSOFT_LIB");
			Mechanism mech = new Mechanism("SHA1");
			byte[] dig = session.digest(mech, key);
			return new String(Base64.encode(dig));
		} catch (PKIException e) {
			Log.e("PKIException", "generate Cert pubkey digest error",e);
			throw new PNXClientException("C0000109", e);
		}

	
}

}
