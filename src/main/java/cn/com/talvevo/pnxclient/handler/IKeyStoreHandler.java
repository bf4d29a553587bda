package cn.com.talvevo.pnxclient.handler;

import android.content.Context;

import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertResponse;
import cn.com.talvevo.pnxclient.util.PubFileVo;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * A store of keys and certificates (software folder or hardware key) that the certificate
 * managers work through. Aliases name the entries; the password of the private keys is set
 * with setPrivateKeyPassWord before keys are generated or saved.
 */
public interface IKeyStoreHandler {

	void setContext(Context context);

	void setBind(String bind);

	void initialize() throws Exception;

	void finalizes();

	/** The crypto session that uses this store's private keys. */
	Session getSession() throws PKIException;

	void setPrivateKeyPassWord(String pwd) throws PNXClientException;

	List<KeyEntry> getKeyEntryList() throws Exception;

	/** The entry with its private key, opened with the password. */
	KeyEntry getKeyEntry(String alias, String pwd) throws Exception;

	KeyEntry getSm2KeyEntry(String alias, String pwd) throws Exception;

	/** The entry's certificate alone. */
	KeyEntry getPublicKeyEntry(String alias) throws Exception;

	/** The encryption certificate of a double certificate. */
	KeyEntry getPublicEncKeyEntry(String alias) throws PNXClientException, Exception;

	X509Certificate getCert() throws Exception;

	boolean delKeyEntry(String alias) throws Exception;

	boolean delKeyEntry(String alias, String pwd) throws Exception;

	boolean changePassword(String alias, String oldPwd, String newPwd) throws Exception;

	/** Makes a key pair and its certificate request; the key waits for its certificate. */
	P10RequestData genP10Request(String subject, String keyType, int keySize) throws Exception;

	P10RequestData genP10RequestWithSubject(String subject, String keyType, int keySize, String pwd)
			throws Exception;

	/** A certificate request for the key of an existing entry. */
	P10RequestData genUpdatedP10Request(String subject, String keyType, KeyEntry keyEntry)
			throws Exception;

	void saveCert(String ckid, X509Cert cert) throws Exception;

	void saveKeyCert(KeyEntry keyEntry) throws Exception;

	void saveKeyCertWithAlias(KeyEntry keyEntry, String alias) throws Exception;

	void saveDoubleCert(String ckid, X509Cert cert, X509Cert doublecert, String doubleEncryptedSessionKey,
			String sessionKeyAlg, String doubleEncryptedPrivateKey, boolean isSave, JKeyPair keyPair)
			throws Exception;

	void saveSM2Cert(String ckid, X509Cert cert, String pwd, String certalias, boolean isSave)
			throws PKIException, Exception;

	void saveSM2DoubleCert(String CKID, X509Cert cert, X509Cert envCert, byte[] envPriKey, String pwd,
			String alias, boolean saveFlag) throws PKIException, Exception;

	boolean updateSM2Pwd(KeyEntry keyEntry, String filePath, String newPwd) throws PKIException, Exception;

	/** Finds the pending request whose key the issued certificates hold. */
	PubFileVo getPubCertFileWithP7b(X509Cert[] certs, String pwd) throws PNXClientException;

	void saveRsaSignleWithP7b(String priPath, X509Cert cert, String pwd) throws Exception;

	void saveSm2SignleWithP7b(String alias, String priPath, X509Cert cert, String pwd) throws Exception;

	void saveRsaDoubleWithP7b(X509Cert cert, X509Cert doubleCert, CertResponse response, String pwd,
			String priPath) throws Exception;

	void saveSm2DoubleWithP7b(String alias, String pwd, X509Cert cert, X509Cert doubleCert,
			CertResponse response, String priPath) throws Exception;
}
