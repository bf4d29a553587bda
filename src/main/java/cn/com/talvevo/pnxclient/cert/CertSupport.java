package cn.com.talvevo.pnxclient.cert;

import android.content.Context;

import cn.com.talvevo.pnxclient.PNXClientSupport;
import cn.com.talvevo.pnxclient.constant.CertAndroidAttrEnum;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxclient.pojo.CertExportEntry;
import cn.com.talvevo.pnxclient.pojo.CertResponse;
import cn.com.talvevo.pnxclient.util.CommonUtil;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The certificate service: requesting, downloading, upgrading, importing, exporting, listing and
 * deleting certificates, and their passwords. Made by PNXClientContext.createCertSupport().
 */
public class CertSupport extends PNXClientSupport<CertManager> {

	public CertSupport() {
		super(new CertManager());
	}

	public boolean genRSACert(String credential, String pwd, String gatewayIp, int gatewayPort, int keySize)
			throws PNXClientException {
		return pnxManager.genRSACert(credential, pwd, gatewayIp, gatewayPort, keySize);
	}

	public boolean genRSACert(String credential, String pwd, String gatewayIp, int gatewayPort, int keySize,
			Map<CertAndroidAttrEnum, String> androidAttrMap) throws PNXClientException {
		return pnxManager.genRSACert(credential, pwd, gatewayIp, gatewayPort, keySize, androidAttrMap);
	}

	/** Returns the alias of the new certificate. */
	public String genRSACertWithAlias(String credential, String pwd, String gatewayIp, int gatewayPort,
			int keySize, EnumMap<CertAndroidAttrEnum, String> androidAttrMap) throws PNXClientException {
		return pnxManager.genRSACertWithAlias(credential, pwd, gatewayIp, gatewayPort, keySize, androidAttrMap);
	}

	public boolean genSM2Cert(String credential, String pwd, String gatewayIp, int gatewayPort)
			throws PNXClientException {
		return pnxManager.genSM2Cert(credential, pwd, gatewayIp, gatewayPort);
	}

	public boolean genSM2Cert(String credential, String pwd, String gatewayIp, int gatewayPort,
			Map<CertAndroidAttrEnum, String> androidAttrMap) throws PNXClientException {
		return pnxManager.genSM2Cert(credential, pwd, gatewayIp, gatewayPort, androidAttrMap);
	}

	/** Returns the alias of the new certificate. */
	public String requestSM2CertWitchAlias(String credential, String pwd, String gatewayIp, int gatewayPort,
			EnumMap<CertAndroidAttrEnum, String> androidAttrMap) throws PNXClientException {
		return pnxManager.genSM2CertWithAlias(credential, pwd, gatewayIp, gatewayPort, androidAttrMap);
	}

	public boolean downloadRSACert(Context context, String id, String mcsIp, int mcsPort, int conectionTime)
			throws PNXClientException {
		return pnxManager.downloadRSACert(context, id, mcsIp, mcsPort, conectionTime);
	}

	public boolean downloadSM2Cert(Context context, String id, String mcsIp, int mcsPort, int conectionTime)
			throws PNXClientException {
		return pnxManager.downloadSM2Cert(context, id, mcsIp, mcsPort, conectionTime);
	}

	public boolean deleteAllCert(Context context, String id, String mcsIp, int mcsPort) throws PNXClientException {
		return pnxManager.DeleteAllCert(context, id, mcsIp, mcsPort);
	}

	/** upgradeType: "update" (new key) or "delay" (same key). */
	public boolean upgradeAllCert(String certAlias, String pwd, String gatewayIp, int gatewayPort,
			String upgradeType) throws PNXClientException {
		return pnxManager.upgradeAllCertAdpter(certAlias, pwd, gatewayIp, upgradeType, gatewayPort);
	}

	public void sendSmsWithIdentifyCode(String phoneNo, String uniqueSign, String certType, String mcsIp,
			int mcsPort) throws PNXClientException {
		pnxManager.sendSmsWithIdentifyCode(phoneNo, uniqueSign, certType, mcsIp, mcsPort);
	}

	public CertResponse getCertResponse(String credential, String p10, String gatewayIp, int gatewayPort,
			int certType) throws Exception {
		return pnxManager.getCertResponse(credential, p10, gatewayIp, gatewayPort, certType);
	}

	public List<CertEntry> getCertList() throws PNXClientException {
		return pnxManager.getCertList();
	}

	public boolean deleteCert(String alias) throws PNXClientException {
		return pnxManager.deleteCert(alias);
	}

	public boolean deleteCert(String alias, String pwd) throws PNXClientException {
		return pnxManager.deleteCert(alias, pwd);
	}

	public boolean changeCertPwd(String alias, String oldPwd, String newPwd) throws PNXClientException {
		return pnxManager.changeCertPwd(alias, oldPwd, newPwd);
	}

	public boolean verifyPwd(String alias, String pwd) throws PNXClientException {
		return pnxManager.verifyPwd(alias, pwd);
	}

	/** The path of the certificate's PFX file in the store folder, written when absent. */
	public String getCertFilePath(String alias, String pwd) throws PNXClientException {
		return pnxManager.getCertPfxFilePath(alias, pwd);
	}

	public boolean exportP12File(String alias, String filePath, String pwd) throws PNXClientException {
		return pnxManager.exportP12File(alias, filePath, pwd);
	}

	public boolean exportSm2P12File(String alias, String filePath, String pwd) throws PNXClientException {
		return pnxManager.exportSm2P12File(alias, filePath, pwd);
	}

	public byte[] exportSm2P12Byte(String alias, String pwd) throws PNXClientException {
		return pnxManager.exportSm2P12Byte(alias, pwd);
	}

	public CertExportEntry exportsm2CertData(String alias, String pwd) throws PNXClientException {
		return pnxManager.exportsm2CertData(alias, pwd);
	}

	public CertExportEntry exportRsaCertData(String alias, String pwd) throws PNXClientException {
		return pnxManager.exportRsaCertData(alias, pwd);
	}

	public void importP12(String filePath, String pfxPassword, String newPwd) throws PNXClientException {
		pnxManager.importP12(filePath, pfxPassword, newPwd);
	}

	public void importP12(InputStream input, String pfxPassword, String newPwd) throws PNXClientException {
		pnxManager.importP12(input, pfxPassword, newPwd);
	}

	public void importSm2P12(String filePath, String pfxPassword, String newPwd) throws PNXClientException {
		pnxManager.importSm2P12(filePath, pfxPassword, newPwd);
	}

	public void importSm2P12(byte[] data, String pwd) throws PNXClientException {
		pnxManager.importSm2P12(data, pwd);
	}

	/**
	 * Imports a .pfx, .sm2, .doublepfx or .doublesm2 file; the certificate keeps the file's
	 * password.
	 */
	public void importCertWithSuffix(String filePath, String pwd) throws PNXClientException {
		pnxManager.importPfxBySuffix(filePath, pwd, pwd);
	}

	/** Makes a key pair, kept under the password until its certificate is imported. */
	public String requestP10WitchCredential(String subject, String pwd, int keySize, String certType)
			throws PNXClientException {
		return pnxManager.requestP10WitchCredential(subject, pwd, keySize, certType);
	}

	/**
	 * Imports the certificate (P7b) issued for a request made by requestP10WitchCredential, with
	 * the encryption certificate and its key for a double certificate.
	 */
	public boolean importCertWithP7b(String pwd, String certType, String p7b, String doublep7b,
			String doubleEncryptedPrivateKey, String sessionKeyAlg, String doubleEncryptedSessionKey)
			throws PNXClientException {
		return pnxManager.importCertWithP7b(certType, pwd, p7b, doublep7b, doubleEncryptedPrivateKey,
				sessionKeyAlg, doubleEncryptedSessionKey);
	}

	public byte[] getP7SignData(String alias, String original, String pwd) throws PNXClientException {
		return pnxManager.getP7SignData(alias, original, pwd, null);
	}

	public void setCertFilePath(String path) throws PNXClientException {
		pnxManager.setCertFilePath(path);
	}

	public String getCertFilePathByPkg(String packageName) throws PNXClientException {
		return pnxManager.getCertFilePathByPkg(packageName);
	}

	public String getDeviceID(Context context) {
		try {
			return CommonUtil.genDeviceId(context);
		} catch (PNXClientException e) {
			return "";
		}
	}
}
