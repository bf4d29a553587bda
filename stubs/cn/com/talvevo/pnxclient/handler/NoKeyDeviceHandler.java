/*
 * Stand-in for a hardware certificate store (a key DEVICE this machine lacks): the common part of
 * JavaKeyStoreHandler and HaiDunHardCardStoreHandler. There is no key, so initialize and every
 * operation report a key initialisation error (C0000704).
 */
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

abstract class NoKeyDeviceHandler implements IKeyStoreHandler {

	PNXClientException noKey() {
		return new PNXClientException("C0000704", "KEY初始化错误: 没有" + getClass().getSimpleName() + "设备");
	}

	public void setContext(Context context) {
	}

	public void setBind(String bind) {
	}

	public void initialize() throws Exception {
		throw noKey();
	}

	public void finalizes() {
	}

	public Session getSession() throws PKIException {
		throw new PKIException("8100", noKey().getErrorDesc());
	}

	public void setPrivateKeyPassWord(String pwd) throws PNXClientException {
		throw noKey();
	}

	public List<KeyEntry> getKeyEntryList() throws Exception {
		throw noKey();
	}

	public KeyEntry getKeyEntry(String alias, String pwd) throws Exception {
		throw noKey();
	}

	public KeyEntry getSm2KeyEntry(String alias, String pwd) throws Exception {
		throw noKey();
	}

	public KeyEntry getPublicKeyEntry(String alias) throws Exception {
		throw noKey();
	}

	public KeyEntry getPublicEncKeyEntry(String alias) throws Exception {
		throw noKey();
	}

	public X509Certificate getCert() throws Exception {
		throw noKey();
	}

	public boolean delKeyEntry(String alias) throws Exception {
		throw noKey();
	}

	public boolean delKeyEntry(String alias, String pwd) throws Exception {
		throw noKey();
	}

	public boolean changePassword(String alias, String oldPwd, String newPwd) throws Exception {
		throw noKey();
	}

	public P10RequestData genP10Request(String subject, String keyType, int keySize) throws Exception {
		throw noKey();
	}

	public P10RequestData genP10RequestWithSubject(String subject, String keyType, int keySize, String pwd)
			throws Exception {
		throw noKey();
	}

	public P10RequestData genUpdatedP10Request(String subject, String keyType, KeyEntry keyEntry)
			throws Exception {
		throw noKey();
	}

	public void saveCert(String ckid, X509Cert cert) throws Exception {
		throw noKey();
	}

	public void saveKeyCert(KeyEntry keyEntry) throws Exception {
		throw noKey();
	}

	public void saveKeyCertWithAlias(KeyEntry keyEntry, String alias) throws Exception {
		throw noKey();
	}

	public void saveDoubleCert(String ckid, X509Cert cert, X509Cert doublecert, String doubleEncryptedSessionKey,
			String sessionKeyAlg, String doubleEncryptedPrivateKey, boolean isSave, JKeyPair keyPair)
			throws Exception {
		throw noKey();
	}

	public void saveSM2Cert(String ckid, X509Cert cert, String pwd, String certalias, boolean isSave)
			throws Exception {
		throw noKey();
	}

	public void saveSM2DoubleCert(String CKID, X509Cert cert, X509Cert envCert, byte[] envPriKey, String pwd,
			String alias, boolean saveFlag) throws Exception {
		throw noKey();
	}

	public boolean updateSM2Pwd(KeyEntry keyEntry, String filePath, String newPwd) throws Exception {
		throw noKey();
	}

	public PubFileVo getPubCertFileWithP7b(X509Cert[] certs, String pwd) throws PNXClientException {
		throw noKey();
	}

	public void saveRsaSignleWithP7b(String priPath, X509Cert cert, String pwd) throws Exception {
		throw noKey();
	}

	public void saveSm2SignleWithP7b(String alias, String priPath, X509Cert cert, String pwd) throws Exception {
		throw noKey();
	}

	public void saveRsaDoubleWithP7b(X509Cert cert, X509Cert doubleCert, CertResponse response, String pwd,
			String priPath) throws Exception {
		throw noKey();
	}

	public void saveSm2DoubleWithP7b(String alias, String pwd, X509Cert cert, X509Cert doubleCert,
			CertResponse response, String priPath) throws Exception {
		throw noKey();
	}
}
