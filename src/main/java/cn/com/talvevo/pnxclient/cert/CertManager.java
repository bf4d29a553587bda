package cn.com.talvevo.pnxclient.cert;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS12;
import cn.com.talvevo.android.ida.util.pki.util.SmSplitFile;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.P7B;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS7;
import cn.com.talvevo.ida.util.pki.util.SMFileTool;
import cn.com.talvevo.pnxclient.BaseManager;
import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.constant.CertAndroidAttrEnum;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.handler.HaiDunHardCardStoreHandler;
import cn.com.talvevo.pnxclient.handler.HardCardHandler;
import cn.com.talvevo.pnxclient.handler.SoftKeyStoreHandler;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.net.ConnectFactory;
import cn.com.talvevo.pnxclient.net.ConnectParam;
import cn.com.talvevo.pnxclient.net.GwReponseParse;
import cn.com.talvevo.pnxclient.net.MessageAssembly;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxclient.pojo.CertExportEntry;
import cn.com.talvevo.pnxclient.pojo.CertResponse;
import cn.com.talvevo.pnxclient.pojo.GetIdentifyCodeResponse;
import cn.com.talvevo.pnxclient.pojo.GetRandomResponse;
import cn.com.talvevo.pnxclient.util.CommonUtil;
import cn.com.talvevo.pnxclient.util.FileUtil;
import cn.com.talvevo.pnxclient.util.PubFileVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Relies on members not declared here: keyStoreHandler, context, bind, reset(), setErrorCode(),
 * isHardCard() and queryKeyEntry(). Every public or protected operation works against whichever
 * handler type is active, and several branches test it with instanceof (HardCardHandler,
 * SoftKeyStoreHandler, HaiDunHardCardStoreHandler) to pick CKID-based or alias-based storage.
 */
public class CertManager extends BaseManager {
	
	/**
	 * Package-private, so by the language rules only classes in this package can construct a
	 * CertManager.
	 */
	CertManager() {
	}

	
	/**
	 * Passes a null attribute map, so getAndroidAttrMap returns null and the CA request carries no
	 * device attributes and no deviceID.
	 */
	protected boolean genRSACert(String credential, String pwd, String gatewayIp, int gatewayPort, int keySize)
			throws PNXClientException {
		return genRSACert(credential, pwd, gatewayIp, gatewayPort, keySize, null);
	}


	/**
	 * Full issuance flow: generate RSA key and P10, derive alias, send to CA, validate, save.
	 * Returns false without throwing when the reply lacks required fields (the code is set inside
	 * verfiyCertResponseFail); throws PNXClientException for every other failure. In both failure
	 * cases the finally block removes the freshly generated key.
	 */
	protected boolean genRSACert(String credential, String pwd, String gatewayIp, int gatewayPort, int keySize,
		Map<CertAndroidAttrEnum, String> androidAttrMap) throws PNXClientException {

		reset();

		boolean succeeded = false;
		String p10alias = null;
		P10RequestData p10req = null;
		JKeyPair keyPair = null;
		try {

			Log.i("CertSize", "keySize:" + keySize);

			// The password is handed to the handler before the P10 is generated, so every handler
			// call in this flow, key generation and the later save, sees the same password.
			keyStoreHandler.setPrivateKeyPassWord(pwd);

			p10req = genRSAP10(credential, keySize);
			String p10_str = p10req.getP10Request();

			// Base64 of a 20-byte SHA-1 digest is 28 characters ending in one '='. saveRSACert
			// recomputes the same digest for each returned certificate and saves only the one
			// whose value equals this alias, which ties the issued certificate to the key just
			// created.
			p10alias = genP10Alias(p10_str);
			Log.e("p10alias", p10alias);

			Map<String, String> mcsCertMap = getAndroidAttrMap(androidAttrMap);
			
			// The same P10 text is sent as both the signing request and the envelope request.
			CertResponse certRep = requestCertsFromCA(credential, p10_str, p10_str, gatewayIp, gatewayPort, mcsCertMap);

			// An early return here still runs the finally block; since succeeded is false and
			// p10alias is set, the new key entry is deleted.
			if (verfiyCertResponseFail(certRep, "RSA", true))
				return false;

			// The CKID from the P10 data names the handler's key slot that the certificate is
			// attached to.
			saveRSACert(certRep, p10alias, p10req.getCKID(), true, keyPair);
			succeeded = true;
		} catch (PNXClientException e) {
			Log.e("PNXClientException", "request RSA cert error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (SocketTimeoutException e) {
			Log.e("SocketTimeoutException", "connect server timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (HttpHostConnectException e) {
			Log.e("HttpHostConnectException", "Connection refused", e);
			setErrorCode("C0000115");
			throw new PNXClientException("C0000115", e);
		} catch (ConnectTimeoutException e) {
			Log.e("ConnectTimeoutException", "connect timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (Exception e) {
			Log.e("Exception", "request RSA cert error", e);
			setErrorCode("C0000103");
			throw new PNXClientException("C0000103", e);
		} finally {
			// Cleanup runs only once an alias exists and the flow did not finish. Hard-card keys
			// are addressed by CKID, soft keys by the alias, matching how each store named the new
			// entry.
			if (!succeeded && p10alias != null) {
				if (keyStoreHandler instanceof HardCardHandler) {
					if (p10req != null) {
						deleteExistCert(p10req.getCKID());
					}
				} else {
					deleteExistCert(p10alias);
				}
			}
		}
		return succeeded;
	}

	
	/**
	 * Same flow as genRSACert, but an invalid reply throws C0000105 instead of returning false,
	 * and success returns the 28-character Base64 alias so the caller can address the new
	 * certificate later.
	 */
	protected String genRSACertWithAlias(String credential, String pwd, String gatewayIp, int gatewayPort, int keySize,
			EnumMap<CertAndroidAttrEnum, String> androidAttrMap) throws PNXClientException {

		reset();

		boolean succeeded = false;
		String p10alias = null;
		P10RequestData p10req = null;
		JKeyPair keyPair = null;
		try {

			Log.i("CertSize", "keySize:" + keySize);

			keyStoreHandler.setPrivateKeyPassWord(pwd);

			p10req = genRSAP10(credential, keySize);
			String p10_str = p10req.getP10Request();

			p10alias = genP10Alias(p10_str);
			Log.e("p10alias", p10alias);

			Map<String, String> mcsCertMap = getAndroidAttrMap(androidAttrMap);
			CertResponse certRep = requestCertsFromCA(credential, p10_str, p10_str, gatewayIp, gatewayPort, mcsCertMap);

			if (verfiyCertResponseFail(certRep, "RSA", true)) {
				throw new PNXClientException("C0000105");
			}

			saveRSACert(certRep, p10alias, p10req.getCKID(), true, keyPair);
			succeeded = true;
		} catch (PNXClientException e) {
			Log.e("PNXClientException", "request RSA cert error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (SocketTimeoutException e) {
			Log.e("SocketTimeoutException", "connect server timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (HttpHostConnectException e) {
			Log.e("HttpHostConnectException", "Connection refused", e);
			setErrorCode("C0000115");
			throw new PNXClientException("C0000115", e);
		} catch (ConnectTimeoutException e) {
			Log.e("ConnectTimeoutException", "connect timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (Exception e) {
			Log.e("Exception", "request RSA cert error", e);
			setErrorCode("C0000103");
			throw new PNXClientException("C0000103", e);
		} finally {
			if (!succeeded && p10alias != null) {
				if (keyStoreHandler instanceof HardCardHandler) {
					if (p10req != null) {
						deleteExistCert(p10req.getCKID());
					}
				} else {
					deleteExistCert(p10alias);
				}
			}
		}
		return p10alias;
	}
	
	
	/**
	 * Returns true when the reply cannot be stored. An empty p7b always fails. Without a doubleP7b
	 * the single certificate is accepted. With a doubleP7b and isNewCert true, RSA also needs
	 * session key, session key algorithm and encrypted private key, while other types need only
	 * the encrypted private key. Example: SM2 with p7b and doubleP7b but an empty encrypted key
	 * gives C0000105 and true. isNewCert false (delay upgrade reusing the old key) skips these key
	 * checks.
	 */
	public boolean verfiyCertResponseFail(CertResponse reponse,String algType,boolean isNewCert) {
		boolean failed = true;
		String p7b = reponse.getP7b();
		String doubleP7b = reponse.getDoubleP7b();

		if (CommonUtil.isEmpty(p7b)) {
			setErrorCode("C0000105");
		} else if (!CommonUtil.isEmpty(doubleP7b)) {
			if ("RSA".equals(algType)) {
				// For RSA the encryption key arrives wrapped under a session key, so all three
				// parts must be present; any one missing fails.
				if (isNewCert && (CommonUtil.isEmpty(reponse.getDoubleEncryptedSessionKey()) || CommonUtil.isEmpty(reponse.getSessionKeyAlg()) || CommonUtil.isEmpty(reponse
						.getDoubleEncryptedPrivateKey()))) {
					setErrorCode("C0000105");
					return failed;
				}
			} else {
				if (isNewCert && CommonUtil.isEmpty(reponse.getDoubleEncryptedPrivateKey())) {
					setErrorCode("C0000105");
					return failed;
				}
			}
			// Reached only after the double-certificate checks above pass or are skipped.
			failed = false;
		}else{
			failed = false;
		}
		return failed;
	}
	
	/**
	 * Downloads a server-made certificate bound to id and stores it locally. The boolean is always
	 * true when no exception escapes; failures surface only as PNXClientException with a mapped
	 * code.
	 */
	protected boolean downloadRSACert(Context context,String id, String mcsIp, int mcsPort,int conecction_time)
			throws PNXClientException {
		reset();
		try {
			requestCertsFromMCS(context, id, mcsIp, mcsPort,conecction_time);
		} catch (PNXClientException e) {
			Log.e("PNXClientException", "request RSA cert error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (SocketTimeoutException e) {
			Log.e("SocketTimeoutException", "connect server timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (Exception e) {
			Log.e("Exception", "request RSA cert error", e);
			setErrorCode("C0000103");
			throw new PNXClientException("C0000103", e);
		}

		return true;

	}
	
	/**
	 * Like downloadRSACert but through requestsm2CertsFromMCS, which rejects any reply whose
	 * algorithm is not SM2.
	 */
	protected boolean downloadSM2Cert(Context context,String id, String mcsIp, int mcsPort,int conecction_time)
			throws PNXClientException {
		reset();
		try {
			requestsm2CertsFromMCS(context, id, mcsIp, mcsPort,conecction_time);
		} catch (PNXClientException e) {
			Log.e("PNXClientException", "request SM2 cert error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (SocketTimeoutException e) {
			Log.e("SocketTimeoutException", "connect server timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (Exception e) {
			Log.e("Exception", "request sm2 cert error", e);
			setErrorCode("C0000103");
			throw new PNXClientException("C0000103", e);
		}
		return true;

	}

	/**
	 * Removes everything local before telling the server: handler entries for every listed alias,
	 * then top-level .p12 and .cer files in CACHEDIR, then the unbind request. If the unbind call
	 * fails, the local deletions have already happened.
	 */
	protected boolean DeleteAllCert(Context context,String id, String mcsIp, int mcsPort)
			throws PNXClientException {
		reset();
		try {
			// A CertSupport from the shared PNXClientContext supplies the list, which includes
			// handler entries and, for soft stores, SM2 certificates read from .cer files.
			CertSupport certSupport = PNXClientContext.getInstance(context, "" ).createCertSupport();
		    List<CertEntry> list = certSupport.getCertList();
			if(list!=null&&list.size()>0){
				for(int i=0;i<list.size();i++){
					keyStoreHandler.delKeyEntry(list.get(i).getAilas());
				}
			}
			// Only regular files ending in .p12 or .cer are deleted; files with other suffixes
			// such as .doublep12 or .jit stay in the directory.
			File file=new File(PNXConfigConstant.CACHEDIR);
			if(file.isDirectory()){
				File[] listOfFiles=file.listFiles();
				for (int i = 0; i < listOfFiles.length; i++) {
					if (listOfFiles[i].isFile()&&(listOfFiles[i].getName().endsWith(".p12")||listOfFiles[i].getName().endsWith(".cer"))) {
						listOfFiles[i].delete();
					}
				}
			}
			// Sent last so the server-side binding is dropped only after local material is gone.
			unbindCertsFromMCS(context, id, mcsIp, mcsPort);
		} catch (PNXClientException e) {
			Log.e("PNXClientException", "request RSA cert error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (SocketTimeoutException e) {
			Log.e("SocketTimeoutException", "connect server timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (Exception e) {
			Log.e("Exception", "request RSA cert error", e);
			setErrorCode("C0000103");
			throw new PNXClientException("C0000103", e);
		}

		return true;

	}

	/**
	 * Builds the subject "CN=<credential>,C=CN" and asks the handler for an RSA key pair and P10.
	 * createSubject runs outside the try, so an empty credential throws C0000102 directly; handler
	 * PNXClientExceptions pass through and other failures become C0000108.
	 */
	private P10RequestData genRSAP10(String credential, int keySize) throws PNXClientException {

		String subject = createSubject(credential);
	
		try {
			return keyStoreHandler.genP10Request(subject, "RSA", keySize);
		} catch (PNXClientException e) {
			throw e;
		} catch (Exception e) {
			Log.e("Exception", "generate RSA P10 requestData error", e);
			throw new PNXClientException("C0000108", e);
		}
	}

	/**
	 * Variant that passes credential unchanged as the subject and gives the password straight to
	 * the handler; used by the P10-only flows.
	 */
	private P10RequestData genRSAP10(String credential, int keySize,String pwd)
			throws PNXClientException {
		try {
			return keyStoreHandler.genP10RequestWithSubject(credential, "RSA", keySize,pwd);
		} catch (PNXClientException e) {
			throw e;
		} catch (Exception e) {
			Log.e("Exception", "genRSAP10 RSA P10 requestData error", e);
			throw new PNXClientException("C0000108", e);
		}
	}

	/**
	 * Parses the P10 in a "JSOFT_LIB" session, takes its public key, hashes the key bytes with
	 * SHA-1 and Base64-encodes the digest. The result can contain '/' and '+', which is why later
	 * code converts it with convertBase64Biagonal or replaces '/' before using it in file names.
	 * Parse or digest failure gives C0000109.
	 */
	private String genP10Alias(String p10) throws PNXClientException {
		try {
			Session session = JCrypto.getInstance().openSession("JSOFT_LIB", null);

			PKCS10 pKCS10Parser = new PKCS10(session);
			pKCS10Parser.load(p10.getBytes());

			JKey key = pKCS10Parser.getPubKey();

			Mechanism mech = new Mechanism("SHA1");
			byte[] dig = session.digest(mech, key.getKey());
			return new String(Base64.encode(dig));
		} catch (PKIException e) {
			Log.e("PKIException", "generate P10 pubkey digest error", e);
			throw new PNXClientException("C0000109", e);
		}
	}

	/**
	 * Walks the certificates in p7b and picks the one whose public-key alias equals p10alias. A
	 * single-cert reply is saved under ckid; a double reply also needs an encryption certificate
	 * with the same subject, saved together with the wrapped key parts. When the loop reaches the
	 * last index without having returned, C0000113 is thrown; a null or empty array returns
	 * without saving anything.
	 */
	private void saveRSACert(CertResponse certResp, String p10alias, String ckid, boolean isSave, JKeyPair keyPair)
			throws PKIException, Exception {
		X509Cert[] certs = getP7bCert(certResp, false);

		if (certs != null && certs.length > 0) {
			for (int i = 0; i < certs.length; i++) {
				if (p10alias.equals(getSoftAlias(certs[i].getPublicKey()))) {
					if (certResp.getDoubleP7b() == null || certResp.getDoubleP7b().isEmpty()) {
						keyStoreHandler.saveCert(ckid, certs[i]);
						return;
					} else {
						// The encryption certificates are matched to the signing certificate by
						// subject DN, because they carry a different public key and so cannot be
						// matched by alias.
						X509Cert[] doubleCerts = getP7bCert(certResp, true);
						for (X509Cert doubleCert : doubleCerts) {
							if (certs[i].getSubject().equals(doubleCert.getSubject())) {
								keyStoreHandler.saveDoubleCert(ckid, certs[i], doubleCert,
										certResp.getDoubleEncryptedSessionKey(), certResp.getSessionKeyAlg(),
										certResp.getDoubleEncryptedPrivateKey(), isSave, keyPair);
								return;
							}
						}
					}
				}
				// Checked at the end of each pass, so a match on the last element that did not
				// return (no subject match in the double set) also ends in C0000113.
				if (i == certs.length - 1) {
					throw new PNXClientException("C0000113", new Exception());
				}
			}
		}
	}

	/**
	 * Selects the signing (false) or encryption (true) bundle and parses its text bytes as a
	 * PKCS#7 certificate bundle.
	 */
	private X509Cert[] getP7bCert(CertResponse certResp, boolean isDouble) throws PKIException {
		String p7b;
		if (isDouble) {
			p7b = certResp.getDoubleP7b();
		} else {
			p7b = certResp.getP7b();
		}

		P7B p7BParser = new P7B();
		return p7BParser.parseP7b(p7b.getBytes());
	}

	/**
	 * Delegates with a null attribute map, so no device attributes are sent.
	 */
	protected boolean genSM2Cert(String credential, String pwd, String gatewayIp, int gatewayPort)
			throws PNXClientException {
		return genSM2Cert(credential, pwd, gatewayIp, gatewayPort, null);
	}

	
	/**
	 * SM2 counterpart of genRSACert with the same cleanup and return rules. Unlike the RSA flow, a
	 * PKIException keeps its own error code and description, falling back to C1111111 and
	 * e.toString() when they are blank.
	 */
	protected boolean genSM2Cert(String credential, String pwd, String gatewayIp, int gatewayPort,
			Map<CertAndroidAttrEnum, String> androidAttrMap) throws PNXClientException {

		reset();

		// The value 1024 is only passed on to the handler as the key-size argument of
		// genP10Request.
		int keySize = 1024;
		String p10alias = null;
		P10RequestData p10Data = null;
		boolean succeeded = false;
		try {
			keyStoreHandler.setPrivateKeyPassWord(pwd);
			p10Data = genSM2P10(credential, keySize);
			String p10 = p10Data.getP10Request();
			p10alias = genP10Alias(p10);

			Log.i("p10alias", "sm2 p10alias:" + p10alias);

			Map<String, String> mcsCertMap = getAndroidAttrMap(androidAttrMap);
			CertResponse certRep = requestCertsFromCA(credential, p10, p10, gatewayIp, gatewayPort, mcsCertMap);

			if (verfiyCertResponseFail(certRep, "SM2", true))
				return false;

			saveSM2Cert(certRep, p10alias, pwd, p10Data.getCKID(), true);
			succeeded = true;

		} catch (PNXClientException e) {
			Log.e("PNXClientException", "request SM2 cert error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (SocketTimeoutException e) {
			Log.e("SocketTimeoutException", "connect server timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (HttpHostConnectException e) {
			Log.e("HttpHostConnectException", "Connection refused", e);
			setErrorCode("C0000115");
			throw new PNXClientException("C0000115", e);
		} catch (ConnectTimeoutException e) {
			Log.e("ConnectTimeoutException", "connect timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (Exception e) {
			Log.e("Exception", "request SM2 cert error", e);
			// Library exceptions carry their own codes, so they are forwarded instead of being
			// collapsed into C0000103.
			if (e instanceof PKIException) {
				String errcode = ((PKIException) e).getErrCode();
				if (TextUtils.isEmpty(errcode)) {
					errcode = "C1111111";
				}
				String errMag = ((PKIException) e).getErrDesc();
				if (TextUtils.isEmpty(errMag)) {
					errMag = e.toString();
				}

				throw new PNXClientException(errcode, errMag, e);
			} else {
				setErrorCode("C0000103");
				throw new PNXClientException("C0000103", e);
			}
		} finally {
			if (!succeeded && p10alias != null) {
				if (keyStoreHandler instanceof HardCardHandler) {
					if (p10Data != null) {
						deleteExistCert(p10Data.getCKID());
					}
				} else {
					deleteExistCert(p10alias);
				}
			}
		}
		return succeeded;
	}

	
	/**
	 * Same as genSM2Cert, but an unusable reply throws C0000105 and success returns the Base64
	 * alias of the new key.
	 */
	protected String genSM2CertWithAlias(String credential, String pwd, String gatewayIp, int gatewayPort,
			EnumMap<CertAndroidAttrEnum, String> androidAttrMap) throws PNXClientException {

		reset();

		int keySize = 1024;
		String p10alias = null;
		P10RequestData p10Data = null;
		boolean succeeded = false;
		try {
			keyStoreHandler.setPrivateKeyPassWord(pwd);
			p10Data = genSM2P10(credential, keySize);
			String p10 = p10Data.getP10Request();
			p10alias = genP10Alias(p10);

			Log.i("p10alias", "sm2 p10alias:" + p10alias);

			Map<String, String> mcsCertMap = getAndroidAttrMap(androidAttrMap);
			CertResponse certRep = requestCertsFromCA(credential, p10, p10, gatewayIp, gatewayPort, mcsCertMap);

			if (verfiyCertResponseFail(certRep, "SM2", true)) {
				throw new PNXClientException("C0000105");
			}

			saveSM2Cert(certRep, p10alias, pwd, p10Data.getCKID(), true);
			succeeded = true;

		} catch (PNXClientException e) {
			Log.e("PNXClientException", "request SM2 cert error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (SocketTimeoutException e) {
			Log.e("SocketTimeoutException", "connect server timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (HttpHostConnectException e) {
			Log.e("HttpHostConnectException", "Connection refused", e);
			setErrorCode("C0000115");
			throw new PNXClientException("C0000115", e);
		} catch (ConnectTimeoutException e) {
			Log.e("ConnectTimeoutException", "connect timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (Exception e) {
			Log.e("Exception", "request SM2 cert error", e);
			setErrorCode("C0000103");
			throw new PNXClientException("C0000103", e);
		} finally {
			if (!succeeded && p10alias != null) {
				if (keyStoreHandler instanceof HardCardHandler) {
					if (p10Data != null) {
						deleteExistCert(p10Data.getCKID());
					}
				} else {
					deleteExistCert(p10alias);
				}
			}
		}
		return p10alias;
	}

	/**
	 * SM2 version of genRSAP10: same subject format, failures other than PNXClientException become
	 * C0000107.
	 */
	private P10RequestData genSM2P10(String credential, int keySize) throws PNXClientException {

		String subject = createSubject(credential);
		try {
			return keyStoreHandler.genP10Request(subject, "SM2", keySize);
		} catch (PNXClientException e) {
			throw e;
		} catch (Exception e) {
			Log.e("PKIException", "generate SM2 P10 requestData error", e);
			throw new PNXClientException("C0000107", e);
		}
	}

	/**
	 * Passes the subject unchanged plus the password to genP10RequestWithSubject; used when the
	 * caller builds the full DN itself.
	 */
	private P10RequestData genSM2P10(String credential, int keySize,String pwd) throws PNXClientException {
		
		try {
			return keyStoreHandler.genP10RequestWithSubject(credential, "SM2", keySize,pwd);
		} catch (PNXClientException e) {
			throw e;
		} catch (Exception e) {
			Log.e("PKIException", "genSM2P10 SM2 P10 requestData error", e);
			throw new PNXClientException("C0000107", e);
		}
	}
 
	/**
	 * Finds the certificate whose public-key alias equals p10alias. Single replies go to
	 * handler.saveSM2Cert; double replies look for a same-subject encryption certificate and call
	 * saveSM2DoubleCert. When no certificate matches, the method returns without saving and
	 * without throwing.
	 */
	private void saveSM2Cert(CertResponse certResp, String p10alias, String pwd, String ckid, boolean opflag)
			throws Exception {
		X509Cert[] certs = getP7bCert(certResp, false);
		for (X509Cert cert : certs) {
			String certalias = getSoftAlias(cert.getPublicKey());
			if (p10alias.equals(certalias)) {
				if (certResp.getDoubleP7b() == null || certResp.getDoubleP7b().isEmpty()) {
					Log.i("signleCert", "create subject=>" + cert.getSubject() + ",cert ing");
					keyStoreHandler.saveSM2Cert(ckid, cert, pwd, p10alias, opflag);
					break;
				} else {
					X509Cert[] doubleCerts = getP7bCert(certResp, true);
					for (X509Cert doubleCert : doubleCerts) {
						if (cert.getSubject().equals(doubleCert.getSubject())) {
							Log.i("DoubleCert", "create subject=>" + cert.getSubject() + ",cert ing");
							byte[] encryptedPrivateKeyByte = null;
							// opflag true means a new key was issued, so the server sends the
							// encryption private key Base64-encoded; with opflag false (delay
							// upgrade) null is passed and no key is decoded.
							if (opflag) {
								encryptedPrivateKeyByte = Base64.decode(certResp.getDoubleEncryptedPrivateKey());
							}
							keyStoreHandler.saveSM2DoubleCert(ckid, cert, doubleCert, encryptedPrivateKeyByte, pwd,
									p10alias, opflag);
							return;
						}
					}
					// Leaves the method after the first alias match even when no encryption
					// certificate shared its subject.
					return;
				}
			}
		}
	}

	/**
	 * Shortcut for a signing file (certOrder 1).
	 */
	private void savePfxCert(JKey privateKey, String pwd, X509Cert cert, String certalias) throws PKIException,
			IOException {
		savePfxCert(privateKey, pwd, cert, certalias, 1);
	}

	/**
	 * Writes the SM2 key file and the DER certificate side by side. The file name is the alias run
	 * through convertBase64Biagonal; certOrder 1 gives "<name>.p12", any other value
	 * "<name>.doublep12", and both write "<name>.cer", so a later order-2 call overwrites the .cer
	 * written by the order-1 call.
	 */
	private void savePfxCert(JKey privateKey, String pwd, X509Cert cert, String certalias, int certOrder)
			throws PKIException, IOException {

		String filename = FileUtil.convertBase64Biagonal(certalias);
		String postfix;
		String cerfix;
		if (certOrder == 1) {
			postfix = ".p12";
			cerfix = ".cer";
		} else {
			postfix = ".doublep12";
			cerfix = ".cer";
		}
		String p12_filePath = FileUtil.buildFilePathByChdir(filename, postfix);

		generateSmFile(privateKey, cert, pwd, p12_filePath);

		String cer_filePath = FileUtil.buildFilePathByChdir(filename, cerfix);
		// The certificate is written as its raw DER encoding; loadSM2Certs later reads these .cer
		// files back.
		generateCertFile(cer_filePath, cert.getEncoded());
	}

	/**
	 * Posts a CERTMAKEBYIDENTIFIER request. An empty body sets C0000103 and returns null rather
	 * than throwing. A reply whose errorcode is not "0" throws C0000103 with the message built as
	 * code[msg], e.g. errorcode "17" and message "bad" give "17[bad]".
	 */
	private CertResponse requestCertsFromCA(String credential, String p10, String envP10, String gatewayIp, int gatewayPort,
			Map<String, String> androidAttrMap) throws Exception {

		String req = MessageAssembly.appendCABodyRequest(credential, p10, envP10, androidAttrMap).toString();
		System.out.println("RequestCertsFromCA INPARAM:" + req);
		Map<String, String> headerParams = new HashMap<String, String>();
		headerParams.put("Service-Type", "CERTMAKEBYIDENTIFIER");
		// The service name appears both in the Service-Type header and in ConnectParam; the
		// trailing 1 is passed through to the connection as given.
		ConnectParam param = new ConnectParam(gatewayIp, gatewayPort, "CERTMAKEBYIDENTIFIER", 1);
		param.setHeaderParams(headerParams);
		param.setBodyParams(req);

		byte[] retxml = ConnectFactory.getConnect("httpclient").connServer(param);
		CertResponse certResponse = null;

		if (CommonUtil.isEmpty(retxml)) {
			setErrorCode("C0000103");
		} else {

			String outXMl = new String(retxml, "UTF-8");
			System.out.println("RequestCertsFromCA OUTPARAM:" + outXMl);

			certResponse = GwReponseParse.parserCertResponse(retxml);
			// Only the string "0" counts as success; any other value, including an empty one,
			// throws.
			if (!certResponse.getErrorcode().equals("0")) {
				String errorDesc = CommonUtil.buildString(certResponse.getErrorcode(), "[", certResponse.getErrormsg(),
						"]");
				throw new PNXClientException("C0000103",errorDesc);
			}
		}

		return certResponse;
	}
		
	/**
	 * Downloads a certificate prepared on the server together with its password. For RSA the p7b
	 * field holds PKCS#12 data that is decrypted with that password and saved in the handler; for
	 * SM2 it is written to a temp file, loaded, re-saved as .p12/.cer files and the temp file
	 * removed. Both paths store the password in SharedPreferences "SP" under "certpassword". Other
	 * algorithm values save nothing here, and the returned array is the untouched null local.
	 */
	private X509Cert[] requestCertsFromMCS(Context context,String credential, String mcsIp, int mcsPort,int conection_time) throws Exception {

		String req = MessageAssembly.appendMCSBodyRequest(credential).toString();

		Map<String, String> headerParams = new HashMap<String, String>();
		headerParams.put("Service-Type", "CERTDOWNLOADBYIDENTIFIER");
		ConnectParam param = new ConnectParam(mcsIp, mcsPort, "CERTDOWNLOADBYIDENTIFIER", 1);
		param.setHeaderParams(headerParams);
		param.setBodyParams(req);
		X509Cert[] certs=null;
		// The caller-supplied timeout is passed to this connServer overload; the CA and upgrade
		// calls use the overload without it.
		byte[] retxml = ConnectFactory.getConnect("httpclient").connServer(param,conection_time);
		CertResponse certResponse = null;

		if (CommonUtil.isEmpty(retxml)) {
			setErrorCode("C0000103");
		} else {

			// the response carries the certificate password, so only its size is logged
			Log.d("RequestCertsFromCA OUTPARAM:", "length:" + retxml.length);
			certResponse = GwReponseParse.parserMCSCertResponse(retxml);
			if (!certResponse.getErrorcode().equals("0")) {
				String errorDesc = CommonUtil.buildString(certResponse.getErrorcode(), "[", certResponse.getErrormsg(),
						"]");
				throw new PNXClientException("C0000103",errorDesc);
			} else {
				String algo=certResponse.getAlgo();
				if(certResponse.getAlgo()!=null&&algo.equals("RSA")){
					String pfx=certResponse.getP7b();
					   if (CommonUtil.isEmpty(pfx)) {
					    setErrorCode("C0000105");
				      } else {
				    	PKCS12 pKCS12 = new PKCS12();
				    	// PKCS12.load takes the text bytes as received and decrypt uses the
				    	// password from the same reply.
				    	pKCS12.load(pfx.getBytes());
				    	pKCS12.decrypt(certResponse.getCertPasswd().toCharArray());
				    	KeyEntry keyEntry = new KeyEntry();
				    	
						keyEntry.setCert(pKCS12.getCertificate());
						keyEntry.setKey(pKCS12.getPrivateKey());
						// The handler password is set to the server password before saveKeyCert,
						// so the stored entry is protected by that password and the saved
						// preference can open it later.
						keyStoreHandler.setPrivateKeyPassWord(certResponse.getCertPasswd());
						keyStoreHandler.saveKeyCert(keyEntry);
						// Mode 0 on an Android SharedPreferences call is Context.MODE_PRIVATE;
						// commit() writes synchronously before the method continues.
						SharedPreferences storePreferences = context.getSharedPreferences("SP", 0);
				        SharedPreferences.Editor editor = storePreferences.edit();
				        editor.putString("certpassword", certResponse.getCertPasswd());
				        editor.commit();
				       
				      }
				}else if(algo!=null&&algo.equals("SM2")){
					    String pfx=certResponse.getP7b();
					   if (CommonUtil.isEmpty(pfx)) {
					    setErrorCode("C0000105");
				      } else {
					FileOutputStream outStream = null;
					File file=null;
					
					// FileUtil.loadSM2KeyEntry reads from a path, so the downloaded bytes are
					// staged in the app cache directory first.
					file = File.createTempFile("temp", ".p12", context.getCacheDir());
					outStream = new FileOutputStream(file);
					outStream.write(pfx.getBytes());
					outStream.flush();
					outStream.close();
					// After loading, savePfxCert stores the SM2 material as files named by the
					// public-key alias, protected by the server password.
					KeyEntry keyEntry = FileUtil.loadSM2KeyEntry(certResponse.getCertPasswd(),
							file.getPath());
					 savePfxCert(keyEntry.getKey(), certResponse.getCertPasswd(), keyEntry.getCert(), getAlias(keyEntry.getCert().getPublicKey()));
					 file.delete();
					 SharedPreferences storePreferences = context.getSharedPreferences("SP", 0);
				        SharedPreferences.Editor editor = storePreferences.edit();
				        editor.putString("certpassword", certResponse.getCertPasswd());
				        editor.commit();
				    
				      }
			  }
			}
		}

		return certs;
	}
	/**
	 * SM2-only twin of requestCertsFromMCS; a successful reply for any other algorithm throws
	 * C0000114 with the server's code and message.
	 */
	private X509Cert[] requestsm2CertsFromMCS(Context context,String credential, String mcsIp, int mcsPort,int conection_time) throws Exception {

		String req = MessageAssembly.appendMCSBodyRequest(credential).toString();

		Map<String, String> headerParams = new HashMap<String, String>();
		headerParams.put("Service-Type", "CERTDOWNLOADBYIDENTIFIER");
		ConnectParam param = new ConnectParam(mcsIp, mcsPort, "CERTDOWNLOADBYIDENTIFIER", 1);
		param.setHeaderParams(headerParams);
		param.setBodyParams(req);
		X509Cert[] certs=null;
		byte[] retxml = ConnectFactory.getConnect("httpclient").connServer(param,conection_time);
		CertResponse certResponse = null;

		if (CommonUtil.isEmpty(retxml)) {
			setErrorCode("C0000103");
		} else {

			// the response carries the certificate password, so only its size is logged
			Log.d("RequestCertsFromCA OUTPARAM:", "length:" + retxml.length);
			certResponse = GwReponseParse.parserMCSCertResponse(retxml);
			if (!certResponse.getErrorcode().equals("0")) {
				String errorDesc = CommonUtil.buildString(certResponse.getErrorcode(), "[", certResponse.getErrormsg(),
						"]");
				throw new PNXClientException("C0000103",errorDesc);
			} else {
				if(certResponse.getAlgo()!=null&&certResponse.getAlgo().equals("SM2")){
				String pfx=certResponse.getP7b();
				   if (CommonUtil.isEmpty(pfx)) {
				    setErrorCode("C0000105");
			      } else {
				FileOutputStream outStream = null;
				File file=null;
				
				file = File.createTempFile("temp", ".p12", context.getCacheDir());
				outStream = new FileOutputStream(file);
				outStream.write(pfx.getBytes());
				outStream.flush();
				outStream.close();
				KeyEntry keyEntry = FileUtil.loadSM2KeyEntry(certResponse.getCertPasswd(),
						file.getPath());
				 savePfxCert(keyEntry.getKey(), certResponse.getCertPasswd(), keyEntry.getCert(), getAlias(keyEntry.getCert().getPublicKey()));
				 file.delete();
				 SharedPreferences storePreferences = context.getSharedPreferences("SP", 0);
			        SharedPreferences.Editor editor = storePreferences.edit();
			        editor.putString("certpassword", certResponse.getCertPasswd());
			        editor.commit();
			    
			      }
				}else{
					// The errorcode here is "0", so the message carries "0[...]" alongside the
					// server text.
					String errorDesc = CommonUtil.buildString(certResponse.getErrorcode(), "[", certResponse.getErrormsg(),
							"]");
					throw new PNXClientException("C0000114",errorDesc);
				}
			}
		}

		return certs;
	}
	
	
	/**
	 * Posts UNBINDINGBYIDENTIFIER. An empty reply sets C0000112 and returns normally, so
	 * DeleteAllCert still reports true; a non-"0" errorcode throws C0000112 with code[msg].
	 */
	private void unbindCertsFromMCS(Context context,String credential, String mcsIp, int mcsPort) throws Exception {

		String req = MessageAssembly.appendUnbindBodyRequest(credential).toString();

		Map<String, String> headerParams = new HashMap<String, String>();
		headerParams.put("Service-Type", "UNBINDINGBYIDENTIFIER");
		ConnectParam param = new ConnectParam(mcsIp, mcsPort, "UNBINDINGBYIDENTIFIER", 1);
		param.setHeaderParams(headerParams);
		param.setBodyParams(req);
	
		byte[] retxml = ConnectFactory.getConnect("httpclient").connServer(param);
		CertResponse certResponse = null;

		if (CommonUtil.isEmpty(retxml)) {
			setErrorCode("C0000112");
			return;
		} 
			Log.d("RequestCertsFromCA OUTPARAM:",new String(retxml, "UTF-8"));
			certResponse = GwReponseParse.parserMCSCertResponse(retxml);
			if (!certResponse.getErrorcode().equals("0")) {
				String errorDesc = CommonUtil.buildString(certResponse.getErrorcode(), "[", certResponse.getErrormsg(),
						"]");
				throw new PNXClientException("C0000112",errorDesc);
			}
	}

	/**
	 * Merges three sources into one list. Handler entries are kept unless their alias contains
	 * "_dle", which hides the encryption halves stored by importDoubleP12. Soft handlers add SM2
	 * certificates read from .cer files, and the HaiDun handler adds one entry holding only the
	 * serial number of its single certificate.
	 */
	protected List<CertEntry> getCertList() throws PNXClientException {
		List<KeyEntry> keyEntryList = getKeyEntryList();
		List<CertEntry> certList = new ArrayList<CertEntry>();
		if (keyEntryList != null) {
			for (KeyEntry keyEntry : keyEntryList) {
				// lastIndexOf == -1 means "_dle" appears nowhere in the alias, not just at the
				// end.
				if (keyEntry.getAilas().lastIndexOf("_dle") == -1) {
					certList.add(tranceKeyEntry(keyEntry));
				}
			}
		}

		if (keyStoreHandler instanceof SoftKeyStoreHandler) {
			certList.addAll(loadSM2Certs());
		}
		
		if (keyStoreHandler instanceof HaiDunHardCardStoreHandler) {
			CertEntry cert = new CertEntry();
			try {
				X509Certificate x509Cert = keyStoreHandler.getCert();
				// BigInteger.toString(15) renders the serial in base 15, e.g. serial 20 becomes
				// "15", while setSerialNumber keeps the numeric value.
				cert.setStringSerialNumber(x509Cert.getSerialNumber().toString(15));
				cert.setSerialNumber(x509Cert.getSerialNumber());
				certList.add(cert);
			} catch (Exception e) {
				Log.e("Exception", "getStringSerialNumber error", e);
				setErrorCode("C0000002");
				throw new PNXClientException("C0000002", e);
			}
		}
		return certList;
	}

	/**
	 * Calls reset(), so getCertList and everything that calls it (hasKeyCertByAlias,
	 * upgradeAllCertAdpter) clears the previous error state. IOException maps to C0000001, any
	 * other failure to C0000002.
	 */
	private List<KeyEntry> getKeyEntryList() throws PNXClientException {
		reset();
		List<KeyEntry> keyEntryList = null;
		try {
			keyEntryList = keyStoreHandler.getKeyEntryList();
		} catch (IOException e) {
			setErrorCode("C0000001");
			throw new PNXClientException("C0000001", e);
		} catch (Exception e) {
			setErrorCode("C0000002");
			throw new PNXClientException("C0000002", e);
		}
		Log.d("KeyEntryList OUTPARAM", keyEntryList + " ");
		return keyEntryList;
	}

	/**
	 * Reads every .cer file in CACHEDIR, keeps only SM2 certificates and sets the alias to the
	 * converted Base64 key digest, the same transformation savePfxCert used for the file name. Any
	 * read or parse failure aborts the whole list with C0000001.
	 */
	private List<CertEntry> loadSM2Certs() throws PNXClientException {
		List<CertEntry> certList = new ArrayList<CertEntry>();
		File[] files = FileUtil.loadFilesByEXT(PNXConfigConstant.CACHEDIR, ".cer");
		try {
			for (File file : files) {
				X509Cert x509Cert = new X509Cert(new FileInputStream(file));

				if (CommonUtil.isSM2Cert(x509Cert)) {
					CertEntry certEntry = new CertEntry();
					String ailas = getAlias(x509Cert.getPublicKey());
					ailas = FileUtil.convertBase64Biagonal(ailas);
					certEntry.setAilas(ailas);
					setCertEntry(certEntry, x509Cert);
					certEntry.setKeyType("SM2");
					certList.add(certEntry);
				}
			}
		} catch (Exception e) {
			setErrorCode("C0000001");
			throw new PNXClientException("C0000001", e);
		}
		Log.d("SM2 Certs num", certList.size() + " ");
		return certList;
	}

	/**
	 * Copies a handler entry into a CertEntry. The key type is "SM2" when the key type string
	 * starts with "SM", otherwise "RSA"; if reading the key throws, the error is only logged and
	 * keyType stays unset.
	 */
	private CertEntry tranceKeyEntry(KeyEntry keyEntry) {
		CertEntry cert = new CertEntry();
		cert.setAilas(keyEntry.getAilas());
		setCertEntry(cert, keyEntry.getCert());
		try {
			if (keyEntry.getCert().getPublicKey().getKeyType().startsWith("SM")) {
				cert.setKeyType("SM2");
			} else {
				cert.setKeyType("RSA");
			}
		} catch (Exception e) {
			Log.e("tranceKeyEntry", "exception:" + e.toString());
		}
		return cert;
	}

	/**
	 * Copies the certificate's descriptive fields and computes the expiry flag from notAfter. If
	 * DER encoding fails, the exception is swallowed and base64Cert is simply left unset.
	 */
	private void setCertEntry(CertEntry certEntry, X509Cert cert) {
		certEntry.setIssuer(cert.getIssuer());
		certEntry.setNotAfter(cert.getNotAfter());
		certEntry.setNotBefore(cert.getNotBefore());
		certEntry.setSerialNumber(cert.getSerialNumber());
		certEntry.setSubject(cert.getSubject());
		certEntry.setVersion(cert.getVersion());
		certEntry.setSignalGid(cert.getSignatureAlgName());
		certEntry.setStringSerialNumber(cert.getStringSerialNumber());
		certEntry.setExpireFlag(differentDaysByMillisecond(certEntry.getNotAfter()));
		try {
			certEntry.setBase64Cert(new String(Base64.encode(cert.getEncoded())));
		} catch (PKIException e) {
		}
	}

	/**
	 * Classifies expiry against the current time: null gives "", already past gives "2", within 30
	 * days gives "3", later gives "1". The window is 30*24*60*60*1000L = 2,592,000,000 ms; the L
	 * on the last factor makes the final product long, since the value exceeds int's
	 * 2,147,483,647. Example: 10 days left is 864,000,000 ms, which is ≤ the window, so "3";
	 * exactly now gives 0 ms, also "3".
	 */
	public String differentDaysByMillisecond(Date expireDate) {
		String result;
		if (expireDate == null) {
			result = "";
		} else {
			Date date = new Date();
			long defaultMillis = 30 * 24 * 60 * 60 * 1000L;
			long intervalMills = expireDate.getTime() - date.getTime();
			if (intervalMills < 0) {
				result = "2";
			} else if (intervalMills <= defaultMillis) {
				result = "3";
			} else {
				result = "1";
			}
		}
		return result;
	}

	/**
	 * Initializes JSOFT_LIB before opening the session, then returns Base64(SHA-1(key bytes)). The
	 * digest is the same as genP10Alias and getSoftAlias, so aliases from imports, P10s and
	 * downloaded certificates are comparable.
	 */
	private String getAlias(JKey key) throws Exception {
		String alias = "";
		try {
			JCrypto.getInstance().initialize("JSOFT_LIB", null);
			Session session = JCrypto.getInstance().openSession("JSOFT_LIB");

			Mechanism mech = new Mechanism("SHA1");
			byte[] dig = session.digest(mech, key.getKey());

			alias = new String(Base64.encode(dig));
		} catch (PKIException e) {
			Log.e("PKIException", "generate Cert pubkey digest error", e);
			throw new PNXClientException("C0000109", e);
		}
		return alias;
	}

	/**
	 * Same digest as getAlias but opens the session without calling initialize first, so it relies
	 * on JSOFT_LIB already being available.
	 */
	private String getSoftAlias(JKey key) throws Exception {
		String alias = "";
		try {
			Session session = JCrypto.getInstance().openSession("JSOFT_LIB", null);

			Mechanism mech = new Mechanism("SHA1");
			byte[] dig = session.digest(mech, key.getKey());

			alias = new String(Base64.encode(dig));
		} catch (PKIException e) {
			Log.e("PKIException", "generate Cert pubkey digest error", e);
			throw new PNXClientException("C0000109", e);
		}
		return alias;
	}

	/**
	 * Example: credential "alice" gives "CN=alice,C=CN". A null or empty credential throws
	 * C0000102 before anything else happens.
	 */
	private String createSubject(String credential) throws PNXClientException {
		if (CommonUtil.isEmpty(credential)) {
			throw new PNXClientException("C0000102");
		} else {
			Log.d("cert Credential", credential);
			return CommonUtil.buildString("CN=", credential, ",C=CN");
		}
	}

	/**
	 * Tries SM2 file deletion first and returns true if files were found; only when none exist
	 * does it ask the handler, returning the handler's result. Unexpected failures map to
	 * C0000301.
	 */
	protected boolean deleteCert(String alias) throws PNXClientException {

		reset();

		boolean resultFlag = false;
		try {

			if (deleteSM2Cert(alias)) {
				return true;
			}
			
			resultFlag = keyStoreHandler.delKeyEntry(alias);
		} catch (PNXClientException e) {
			Log.e("deleteCert exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			Log.e("deleteCert exception", e.toString(), e);
			setErrorCode("C0000301");
			throw new PNXClientException("C0000301", e);
		}

		return resultFlag;
	}
	
	/**
	 * Cleanup helper that never throws: errors are logged so that a failed delete inside a finally
	 * block does not replace the exception already in flight.
	 */
	public void deleteExistCert(String alias){
		
		try {
			
			if(deleteSM2Cert(alias))
			{
				Log.i("deleteCert", "alias:"+alias+",del sm2 soft cert success");
			}
			else
			{
				keyStoreHandler.delKeyEntry(alias);
				Log.i("deleteCert", "alias:"+alias+",del hard cert success");
			}
			
		} catch (Exception e) {
			Log.e("deleteCert","alias:"+alias+",del rsa cert error");
			Log.e("deleteCert exception", e.toString(), e);
		}
	}
	
	/**
	 * Looks for the signing material as a .p12 file or as split files. If found it deletes the
	 * .cer, then the .p12 or the signing split files, and then the encryption side (.doublecer
	 * plus .doublep12 or the double split files). Returns true only when signing material existed;
	 * the alias is used in paths as given, without conversion.
	 */
	private boolean deleteSM2Cert(String alias) throws PNXClientException
	{
		String p12filePath = FileUtil.buildFilePathByChdir(alias, ".p12");
		boolean isSuc=false;
		if (FileUtil.isFileExist(p12filePath)||FileUtil.isSm2SplitFileExists(alias) ) {
			
			String cerfilePath = FileUtil.buildFilePathByChdir(alias, ".cer");
			FileUtil.deleteFile(cerfilePath);
			
			if(FileUtil.isFileExist(p12filePath)){
				FileUtil.deleteFile(p12filePath);
				isSuc=true;
				Log.i("SM2Cert","rm p alias:"+alias);
			}else{
				Log.i("Split singleSM2Cert","rm p alias:"+alias);
				FileUtil.deleteSignleSplitFile(alias);
				isSuc=true;
			}
		} 
		// The encryption files are only looked at after signing files were found, so an alias with
		// encryption files alone is left untouched and reported false.
		if(isSuc){
			String p12filePath_double = FileUtil.buildFilePathByChdir(alias, ".doublep12");
			String cerfilePath_double = FileUtil.buildFilePathByChdir(alias, ".doublecer");
			FileUtil.deleteFile(cerfilePath_double);
			
			if (FileUtil.isFileExist(p12filePath_double)) {
				FileUtil.deleteFile(p12filePath_double);
				Log.i("SM2Cert","rm dp alias:"+alias);
			}else{
				Log.i("Split doubleSM2Cert","rm p alias:"+alias);
				FileUtil.deleteDoubleSplitFile(alias);
			}
		}
		
		return isSuc;
	}
	
	/**
	 * Narrower deletion covering only .p12/.cer and .doublep12/.doublecer; split files are not
	 * considered.
	 */
	private boolean deleteSplitSM2Cert(String alias)
	{
		boolean isSuc=false;
		String p12filePath = FileUtil.buildFilePathByChdir(alias, ".p12");
		
		if (FileUtil.isFileExist(p12filePath)) {
			FileUtil.deleteFile(p12filePath);
			
			String cerfilePath = FileUtil.buildFilePathByChdir(alias, ".cer");
			FileUtil.deleteFile(cerfilePath);
			isSuc=true;
			Log.i("SM2Cert","rm p alias:"+alias);
		}
		
		if(isSuc){
			String p12filePath_double = FileUtil.buildFilePathByChdir(alias, ".doublep12");
			if (FileUtil.isFileExist(p12filePath_double)) {
				FileUtil.deleteFile(p12filePath_double);
				
				String cerfilePath_double = FileUtil.buildFilePathByChdir(alias, ".doublecer");
				FileUtil.deleteFile(cerfilePath_double);
				isSuc=true;
				Log.i("SM2Cert","rm dp alias:"+alias);
			}
		}
		
		return isSuc;
	}

	/**
	 * Password-checked delete: SM2 files are only removed after the key loads with the given
	 * password, otherwise the handler's delKeyEntry(alias, password) decides.
	 */
	protected boolean deleteCert(String alias, String password) throws PNXClientException {

		reset();

		boolean resultFlag = false;
		try {
			if (deleteSM2Cert(alias, password)) {
				return true;
			}
			resultFlag = keyStoreHandler.delKeyEntry(alias, password);
		} catch (PNXClientException e) {
			Log.e("deleteCert exception", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			Log.e("deleteCert exception", e.toString(), e);
			setErrorCode("C0000301");
			throw new PNXClientException("C0000301", e);
		}

		return resultFlag;
	}

	/**
	 * Opens the .p12 or split files with pwd (using context and bind) purely as a password check;
	 * a null entry throws C0000202 and nothing is deleted. With neither kind of file present it
	 * returns false so the caller falls back to the handler.
	 */
	private boolean deleteSM2Cert(String alias, String pwd) throws PNXClientException {
	
		boolean deleteSM2Cert=false;
		
		String p12filePath = FileUtil.buildFilePathByChdir(alias, ".p12");
		if (FileUtil.isFileExist(p12filePath)) {
			KeyEntry keyEntry = FileUtil.loadSM2KeyEntry(pwd,p12filePath,context,bind);
			if (keyEntry == null) {
				throw new PNXClientException("C0000202");
			}
			deleteSM2Cert= deleteSM2Cert(alias);
		}else if(FileUtil.isSm2SplitFileExists(alias)) {
			KeyEntry keyEntry = FileUtil.loadSM2SplitFile(alias,pwd,context,bind);
			if (keyEntry == null) {
				throw new PNXClientException("C0000202");
			}
			deleteSM2Cert= deleteSM2Cert(alias);
		}
		
		return deleteSM2Cert;
	}

	/**
	 * Three storage layouts are handled. A .p12 file is reloaded with the old password and
	 * rewritten with the new one, followed by .doublep12 if present. Split files are rewritten
	 * through updateSM2Pwd for .jit and then .doublejit. Anything else is left to
	 * handler.changePassword. PKIException maps to C0000401, other failures to C0000402.
	 */
	protected boolean changeCertPwd(String alias, String oldPwd, String newPwd) throws PNXClientException {

		reset();

		try {
			 String p12filePath = FileUtil.buildFilePathByChdir(alias, ".p12");
			boolean flag = false;
			if (FileUtil.isFileExist(p12filePath)) { 
				KeyEntry keyEntry;
				try {
					keyEntry = FileUtil.loadSM2KeyEntry(oldPwd, p12filePath,context,bind);
				} catch (Exception e) { 
					throw e;
				}
				flag = keyStoreHandler.updateSM2Pwd(keyEntry, p12filePath, newPwd);
				// The encryption file is only touched after the signing file succeeded, and flag
				// then reflects the encryption rewrite.
				if(flag){
					String encp12filePath = FileUtil.buildFilePathByChdir(alias, ".doublep12");
					if (FileUtil.isFileExist(encp12filePath)) {
						KeyEntry enckeyEntry = FileUtil.loadSM2KeyEntry(oldPwd, encp12filePath,context,bind);
						if (enckeyEntry != null) {
							flag = keyStoreHandler.updateSM2Pwd(enckeyEntry, encp12filePath, newPwd);
							Log.i("sm2doublepwdcert", "...dle success");
						}
					}
				}
			} else if (FileUtil.isSm2SplitFileExists(alias)) {
				KeyEntry keyEntry;
				try {
					keyEntry = FileUtil.loadSM2SplitFile(alias, oldPwd,context,bind);
				} catch (Exception e) {
					throw e;
				}
				// The keyEntry was loaded with the old password, so updateSM2Pwd can write each
				// part under the new one.
				flag = updateSM2Pwd(alias, ".jit", newPwd, keyEntry);
				if (flag) {
					if (FileUtil.isSm2SplitFileExists(alias, ".doublejit")) {
						KeyEntry enckeyEntry = FileUtil.loadSM2SplitFile(alias, oldPwd,context,bind,
								".doublejit");
						if (enckeyEntry != null) {
							flag = updateSM2Pwd(alias, ".doublejit", newPwd, enckeyEntry);
							Log.i("sm2doubleSplitpwdcert", "...dle success");
						}
					}
				}
			} else {
				flag = keyStoreHandler.changePassword(alias, oldPwd, newPwd);
			}
			return flag;
		} catch (PNXClientException e) {
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (PKIException e) {
			setErrorCode("C0000401");
			Log.e(CommonUtil.buildString("changeCertPwd exception[", "C0000401",
					"]"), e.toString(), e);
			throw new PNXClientException("C0000401", e);
		} catch (Exception e) {
			setErrorCode("C0000402");
			Log.e(CommonUtil.buildString("changeCertPwd exception[", "C0000402",
					"]"), e.toString(), e);
			throw new PNXClientException("C0000402", e);
		}
	}
	
	/**
	 * Rewrites the three split parts "<alias>_1", "<alias>_2" and "<alias>_3" with the given
	 * suffix, e.g. alias abc and ".jit" give abc_1.jit, abc_2.jit and abc_3.jit in the cert
	 * directory. All three writes are attempted before the flags are combined.
	 */
	private boolean updateSM2Pwd(String alias, String fileSuffix,
			String newPwd, KeyEntry keyEntry) throws PKIException, Exception{
		
		String filePath=FileUtil.buildFilePathByChdir(alias+"_1", fileSuffix);
		boolean flag1=keyStoreHandler.updateSM2Pwd(keyEntry,filePath,newPwd);
		
		filePath=FileUtil.buildFilePathByChdir(alias+"_2", fileSuffix);
		boolean flag2=keyStoreHandler.updateSM2Pwd(keyEntry,filePath,newPwd);
		
		filePath=FileUtil.buildFilePathByChdir(alias+"_3", fileSuffix);
		boolean flag3=keyStoreHandler.updateSM2Pwd(keyEntry,filePath,newPwd);
		
		// True only when every part was rewritten; a false result can leave parts under different
		// passwords.
		return flag1&&flag2&&flag3;
	}

	/**
	 * Returns a PFX path for the entry, creating the file only when it does not exist yet, so an
	 * existing file is reused as is. A PNXClientException from the handler (logged as a likely
	 * wrong password) keeps its code; other failures become C0000106.
	 */
	protected String getCertPfxFilePath(String alias, String pwd) throws PNXClientException {

		reset();

		try {
			KeyEntry keyEntry = keyStoreHandler.getKeyEntry(alias, pwd);
			X509Cert cert = keyEntry.getCert();
			String filePath = getPfxCertFilePath(cert);
			if (!FileUtil.isFileExist(filePath)) {
				generatePfxFile(keyEntry.getKey(), cert, pwd.toCharArray(), filePath);
			}


			return filePath;

		} catch (PNXClientException e) {
			Log.e("Read keyStorage fail", "May be a wrong password");
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			setErrorCode("C0000106");
			Log.e(CommonUtil.buildString("create pfx cert file exception[", "C0000106",
					"]"), e.toString(), e);
			throw new PNXClientException("C0000106", e);
		}
	}

	private String getPfxCertFilePath(X509Cert cert) {
		return getCertFilePath(cert, ".pfx");
	}

	/**
	 * The name is "<CN>_<serial>" plus the extension, e.g. CN alice and serial 1A2B give
	 * "alice_1A2B.pfx" in the cert directory.
	 */
	private String getCertFilePath(X509Cert cert, String fileEXT) {
		StringBuffer filename = new StringBuffer();
		String cn1 = CommonUtil.extractCN(cert.getSubject());

		filename.append(cn1).append("_").append(cert.getStringSerialNumber());

		return FileUtil.buildFilePathByChdir(filename.toString(), fileEXT);
	}

	/**
	 * Writes a PKCS#12 file to the caller's path, protected by the same password used to open the
	 * entry.
	 */
	protected boolean exportP12File(String alias, String filePath, String pwd) throws PNXClientException {

		reset();

		try {
			KeyEntry keyEntry = queryKeyEntry(alias, pwd);
			generatePfxFile(keyEntry.getKey(), keyEntry.getCert(), pwd.toCharArray(), filePath);
		} catch (PNXClientException e) {
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			setErrorCode("C0000106");
			Log.e(CommonUtil.buildString("create pfx cert file exception[", "C0000106",
					"]"), e.toString(), e);
			throw new PNXClientException("C0000106", e);
		}

		return true;
	}

	/**
	 * Opens the file and delegates; only a missing file is mapped here (C0000111), all parsing
	 * errors are mapped by the stream variant.
	 */
	protected void importP12(String filePath, String pfxPassword, String newPwd) throws PNXClientException {

		InputStream input;
		try {
			input = new FileInputStream(filePath);
			importP12(input, pfxPassword, newPwd);
		} catch (FileNotFoundException e) {
			setErrorCode("C0000111");
			Log.e(CommonUtil.buildString("import P12 exception[", "C0000111", "]"),
					e.toString(), e);
			throw new PNXClientException("C0000111", e);
		}
	}
	
	/**
	 * Loads a PKCS#12 stream with pfxPassword and re-stores it under newPwd. SM2 certificates
	 * become .p12/.cer files named by key alias; others are recorded as RSA and saved through the
	 * handler.
	 */
	protected void importP12(InputStream input, String pfxPassword, String newPwd) throws PNXClientException {
		try {
			KeyEntry keyEntry = FileUtil.loadP12File(input, pfxPassword.toCharArray());
			X509Cert cert = keyEntry.getCert();
			if (CommonUtil.isSM2Cert(cert)) {
				String alias = getAlias(cert.getPublicKey());
				savePfxCert(keyEntry.getKey(), newPwd, cert, alias);
			} else {
				// The handler password is set right before saveKeyCert so the imported entry is
				// stored under newPwd rather than the file's password.
				CommonUtil.recordCertAlias(getAlias(cert.getPublicKey()),"RSA");
				keyStoreHandler.setPrivateKeyPassWord(newPwd);
				keyStoreHandler.saveKeyCert(keyEntry);
			}
		} catch (PNXClientException e) {
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			setErrorCode("C0000111");
			Log.e(CommonUtil.buildString("import P12 exception[", "C0000111", "]"),
					e.toString(), e);
			throw new PNXClientException("C0000111", e);
		}
	}
	
	/**
	 * Imports a signing and an encryption PKCS#12, both opened with pfxPassword. The signing entry
	 * is saved under its key alias and the encryption entry under that alias plus "_dle", which is
	 * what getCertList filters and exportRsaCertData looks up.
	 */
	protected void importDoubleP12(InputStream signinput,InputStream envinput, String pfxPassword, String newPwd) throws PNXClientException {
		try {
			KeyEntry keyEntry = FileUtil.loadP12File(signinput, pfxPassword.toCharArray());
			X509Cert cert = keyEntry.getCert();
			String alias = getAlias(cert.getPublicKey());
			CommonUtil.recordCertAlias(alias,"RSA");
			keyStoreHandler.setPrivateKeyPassWord(newPwd);
			keyStoreHandler.saveKeyCert(keyEntry);
			
			// keyEntry is reused for the encryption file; the handler still has newPwd from the
			// signing save.
			keyEntry = FileUtil.loadP12File(envinput, pfxPassword.toCharArray());
			keyStoreHandler.saveKeyCertWithAlias(keyEntry, alias+"_dle");

		} catch (PNXClientException e) {
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			setErrorCode("C0000111");
			Log.e(CommonUtil.buildString("import P12 exception[", "C0000111", "]"),
					e.toString(), e);
			throw new PNXClientException("C0000111", e);
		}
	}

	/**
	 * Thin wrapper: the library writes a PKCS#12 with key, certificate and password directly to
	 * fileName.
	 */
	private void generatePfxFile(JKey jprvKey, X509Cert cert, char[] _password, String fileName) throws PKIException {

		PKCS12 pkcs12 = new PKCS12();
		pkcs12.generatePfxFile(jprvKey, cert, _password, fileName);
	}

	/**
	 * Serialises key and certificate into an SM2 key file protected by the password, then lets
	 * SmSplitFile.genAllSm2File write it at filePath.
	 */
	private void generateSmFile(JKey jprvKey, X509Cert cert, String _password, String filePath) throws PKIException,
			IOException {
		byte[] sm = SMFileTool.genSM2FileFromJIT(_password, cert, jprvKey);
		SmSplitFile.genAllSm2File(sm, filePath);
	}

	/**
	 * The stream is closed in finally so a failed write still releases the file handle before the
	 * IOException propagates.
	 */
	private void generateCertFile(String filePath, byte[] data) throws IOException {
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
		Log.e("CertManage", "filePath:" + filePath + ",sm2 cert证书写入成功");
	}

	/**
	 * Delay-upgrade request: the P10 is built from the existing key entry, so no new key is
	 * created; keySize is not used.
	 */
	private P10RequestData genOldRSAP10(String credential, int keySize, KeyEntry keyEntry) throws PNXClientException {

		String subject = createSubject(credential);
		try {
			return keyStoreHandler.genUpdatedP10Request(subject, "RSA", keyEntry);
		} catch (PNXClientException e) {
			throw e;
		} catch (Exception e) {
			Log.e("Exception", "generate RSA P10 requestData error", e);
			throw new PNXClientException("C0000108", e);
		}

	}

	
	/**
	 * Certificate renewal. Loads the current entry, reads its modulus size, asks the gateway for a
	 * random value bound to the serial, signs it as PKCS#7 to prove key possession, and builds a
	 * P10 with the random as CN. "delay" reuses the old key (saveFlag false); other types generate
	 * a new key. The CERTUPDATE reply is validated with saveFlag and saved like a new issue.
	 */
	protected boolean upgradeRSACert(String certAlias, String credential,String pwd, String gatewayIp,
			String upgradeType, int gatewayPort) throws PNXClientException {
		reset();
		boolean succeeded = false;
		String p10alias = null;
		P10RequestData p10req = null;
		try {
			 JKeyPair keyPair =null;
			 // Fails with the handler's error if the password is wrong; a null result is turned
			 // into a plain Exception, mapped to C0000103 below.
			 KeyEntry keyentry = keyStoreHandler.getKeyEntry(certAlias,pwd);
			 
			if(keyentry==null)
			{
				Log.e("CertManager", "upgradeRSACert error: keyentry is empty");
				throw new Exception("获取证书密钥信息错误");
			}
			 Log.e("CertManager", "serialNumber:" + keyentry.getCert().getStringSerialNumber());
			 Log.e("CertManager", "certAlias:" + certAlias);
			 Log.e("CertManager", "ckid:" + keyentry.getAilas());
			 
			// For RSA the public-key bit string is a DER SEQUENCE of modulus and exponent, so
			// element 0 is the modulus. A 256-byte modulus with its top bit set has bitLength
			// 2048, and that size is reused for the new key.
			byte[] KeySizeByte=keyentry.getCert().getCertStructure().getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			ASN1Sequence seq = DERSequence.getInstance(Parser.writeBytes2DERObj(KeySizeByte));  
		    DEREncodable obj = seq.getObjectAt(0);   
		    if(!(obj instanceof DERInteger))
		    {
		    	Log.e("CertManager", "upgradeRSACert error: 获取证书密钥长度错误");
				throw new Exception("获取证书密钥长度错误");
		    }

			BigInteger bigKey = ((DERInteger) obj).getValue();
			int keySize =bigKey.bitLength();
			
			Log.i("upgradeRSACert", "RSACert keysize =>" + keySize);
			
			// get random from ca 
			String signData = requestSignData(keyentry.getCert().getStringSerialNumber(),gatewayIp, gatewayPort);
			
			// Signs the server random with the current key; the Base64 of the PKCS#7 is what the
			// CA verifies.
			byte[] p7SignDataByte = getP7SignData(certAlias, signData, pwd, keyentry);
			String p7SignData=new String(Base64.encode(p7SignDataByte));
			keyStoreHandler.setPrivateKeyPassWord(pwd);
			boolean saveFlag = true;
			String p10;
			// Only the exact string "delay" keeps the old key; any other value generates a new one
			// and records its alias as RSA.
			if ("delay".equals(upgradeType)) {
				 	p10req = genOldRSAP10(signData, keySize, keyentry);
				 	p10 = p10req.getP10Request();
					p10alias = genP10Alias(p10);
					saveFlag = false;
			} else {
					p10req = genRSAP10(signData, keySize);
					p10 = p10req.getP10Request();
					p10alias = genP10Alias(p10);
					CommonUtil.recordCertAlias(p10alias,"RSA");
					Log.i("upgradeRSACert", "gen p10alias =>" + p10alias);
				}

			CertResponse certRep = upgradeCertsFromCA(p7SignData, p10, p10, gatewayIp, gatewayPort, upgradeType);

			// With saveFlag false the check does not require the wrapped encryption key parts,
			// since the existing key stays in use.
			if (verfiyCertResponseFail(certRep, "RSA", saveFlag)) {
				return false;
			}

			saveRSACert(certRep, p10alias, p10req.getCKID(), saveFlag, keyPair);
			succeeded = true;
		} catch (PNXClientException e) {
			Log.e("PNXClientException", "request RSA cert error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (SocketTimeoutException e) {
			Log.e("SocketTimeoutException", "connect server timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (HttpHostConnectException e) {
			Log.e("HttpHostConnectException", "Connection refused", e);
			setErrorCode("C0000115");
			throw new PNXClientException("C0000115", e);
		} catch (ConnectTimeoutException e) {
			Log.e("ConnectTimeoutException", "connect timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (Exception e) {
			Log.e("Exception", "request RSA cert error", e);
			setErrorCode("C0000103");
			throw new PNXClientException("C0000103", e);
		} finally {
			// Cleanup only for "update": on failure the new key is removed, on success the old
			// certificate is removed so only the renewed one remains. "delay" and any other value
			// delete nothing.
			if ("update".equals(upgradeType) && p10alias != null) {
				if (!succeeded) {
					if (keyStoreHandler instanceof HardCardHandler) {
						if (p10req != null) {
							deleteExistCert(p10req.getCKID());
						}
					} else {
						deleteExistCert(p10alias);
					}
				} else {
					deleteExistCert(certAlias);
				}
			}
		}

		return succeeded;
	}

	
	/**
	 * SM2 renewal with the same steps as upgradeRSACert. The key entry comes from getSm2KeyEntry,
	 * an empty random returns false instead of throwing, and "delay" builds the P10 from the
	 * existing key with the handler's session.
	 */
	protected boolean upgradeSM2Cert(String certAlias, String credential, String pwd, String gatewayIp,
			String upgradeType, int gatewayPort) throws PNXClientException {

		reset();
		boolean succeeded = false;
		String p10alias = null;
		int keySize = 1024;
		P10RequestData p10Data = null;
		try {
			
			// Set first because getSm2KeyEntry and the later save both use the handler's password.
			keyStoreHandler.setPrivateKeyPassWord(pwd);
			
			KeyEntry keyentry = keyStoreHandler.getSm2KeyEntry(certAlias, pwd);
			
			if(keyentry==null)
			{
				Log.e("CertManager", "keyentry is empty");
				throw new Exception("获取证书密钥信息错误");
			}
			
			String signData = requestSignData(keyentry.getCert().getStringSerialNumber(),gatewayIp, gatewayPort);
			
			if (CommonUtil.isEmpty(signData)) {
				Log.e("CertManager", "signData is empty");
				return false;
			}
            byte[] p7SignDataByte = getP7SignData(certAlias, signData, pwd, keyentry);
			String p7SignData=new String(Base64.encode(p7SignDataByte));
			boolean saveFlag = true;
			String p10;
			if ("delay".equals(upgradeType)) {
				Session session=keyStoreHandler.getSession();
				p10Data = getOldSM2P10(signData, session, keyentry);
				p10 = p10Data.getP10Request();
				p10alias = genP10Alias(p10);
				saveFlag = false;
				Log.d("delay_upgradeSM2Cert_10alias", "p10alias = >" + p10alias+",certAlias = >"+certAlias);
			} else {
				p10Data = genSM2P10(signData, keySize);
				p10 = p10Data.getP10Request();
				p10alias = genP10Alias(p10);
				CommonUtil.recordCertAlias(p10alias,"SM2");
				Log.d("update_upgradeSM2Cert_10alias", "p10alias = >" + p10alias+",certAlias = >"+certAlias);
			}
			// This overload sends the same P10 as sign and envelope request.
			CertResponse certRep = upgradeCertsFromCA(p7SignData, p10, gatewayIp, gatewayPort,upgradeType);
			if (verfiyCertResponseFail(certRep, "SM2", saveFlag)) {
				return false;
			}
			saveSM2Cert(certRep, p10alias, pwd, p10Data.getCKID(), saveFlag);
			succeeded = true;
		} catch (PNXClientException e) {
			Log.e("PNXClientException", "request SM2 cert error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (SocketTimeoutException e) {
			Log.e("SocketTimeoutException", "connect server timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (HttpHostConnectException e) {
			Log.e("HttpHostConnectException", "Connection refused", e);
			setErrorCode("C0000115");
			throw new PNXClientException("C0000115", e);
		} catch (ConnectTimeoutException e) {
			Log.e("ConnectTimeoutException", "connect timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (Exception e) {
			Log.e("Exception", "request SM2 cert error", e);
			setErrorCode("C0000103");
			throw new PNXClientException("C0000103", e);
		} finally {
			// Same rule as the RSA flow: only "update" deletes, the new key on failure and the old
			// alias on success.
			if ("update".equals(upgradeType) && p10alias != null) {
				if (!succeeded) {
					if (keyStoreHandler instanceof HardCardHandler) {
						if (p10Data != null) {
							deleteExistCert(p10Data.getCKID());
						}
					} else {
						deleteExistCert(p10alias);
					}
				} else {
					deleteExistCert(certAlias);
				}
			}
		}
		return succeeded;
	}

	/**
	 * Asks the gateway (GETRANDOM) for a random value tied to the certificate serial. An empty
	 * body sets C0000102 and returns null; a non-"0" errorcode throws C0000102 with code[msg].
	 */
	private String requestSignData(String serialNumber, String gatewayIp, int gatewayPort) throws Exception {

		String req = MessageAssembly.appendCertSnBodyRequest(serialNumber).toString();
		Log.d("requestSignData", "INPARAM:" + req);
		Map<String, String> headerParams = new HashMap<String, String>();
		headerParams.put("Service-Type", "GETRANDOM");
		ConnectParam param = new ConnectParam(gatewayIp, gatewayPort, "GETRANDOM", 1);
		param.setHeaderParams(headerParams);
		param.setBodyParams(req);

		byte[] retxml = ConnectFactory.getConnect("httpclient").connServer(param);
		GetRandomResponse certResponse = null;
		String random = null;
		if (CommonUtil.isEmpty(retxml)) {
			setErrorCode("C0000102");
		} else {
			Log.d("requestSignData", "OUTPARAM:" + new String(retxml, "UTF-8"));
			certResponse = GwReponseParse.parserMCSUpdatedCertResponse(retxml);
			if (!certResponse.getErrorcode().equals("0")) {
				String errorDesc = CommonUtil.buildString(certResponse.getErrorcode(), "[", certResponse.getErrormsg(),
						"]");
				throw new PNXClientException("C0000102",errorDesc);
			}
			random = certResponse.getRandom();
		}
		return random;
	}
	
	/**
	 * Produces a PKCS#7 signature of original. An explicit entry is used if given, otherwise it is
	 * loaded with alias and certPWD. reset() runs here too, clearing the error state of the
	 * calling upgrade flow.
	 */
	protected byte[] getP7SignData(String alias, String original, String certPWD,KeyEntry jkeyEntry) throws PNXClientException {
		reset();
		String mechanismType = "SHA1withRSAEncryption";
		boolean isSM2=false;
		try {
			KeyEntry keyEntry;
			if(jkeyEntry==null){
				keyEntry=keyStoreHandler.getKeyEntry(alias, certPWD);
			}else{
				keyEntry=jkeyEntry;
			}
			// The mechanism and the SM flag on PKCS7 follow the certificate type:
			// SHA1withRSAEncryption by default, SM3withSM2Encryption with setIsSMP7(true) for SM2.
			if (CommonUtil.isSM2Cert(keyEntry.getCert())) {
				mechanismType = "SM3withSM2Encryption";
				isSM2=true;
			}
			

			Session session = keyStoreHandler.getSession();
			Mechanism cryptoM = new Mechanism(mechanismType);
			PKCS7 p7 = new PKCS7(session);
			p7.setIsSMP7(isSM2);
			P7Param param = new P7Param();
			
			param.SetSignParam(keyEntry.getKey(), cryptoM, 
					new X509Cert[] { keyEntry.getCert() } , null, null, null);
			
			return p7.genP7_Sign(original.getBytes(), new P7Param[] { param }, true);
		} catch (PNXClientException e) {
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (IOException e) {
			Log.e("CertSign exception", e.toString(), e);
			setErrorCode("C0000001");
			throw new PNXClientException("C0000001", e);
		} catch (Exception e) {
			Log.e("CertSign exception", e.toString(), e);
			// Generic signing failures are reported as C0000701 on hard cards and C0000202
			// otherwise.
			String s = isHardCard() ? "C0000701" : "C0000202";
			setErrorCode(s);
			throw new PNXClientException(s, e);
		}
	}

	/**
	 * Sends the same P10 as both request fields.
	 */
	private CertResponse upgradeCertsFromCA(String signData, String p10, String gatewayIp, int gatewayPort,String upgradeType)
			throws Exception {
		
		return upgradeCertsFromCA(signData,p10,p10,gatewayIp,gatewayPort,upgradeType);
	}
	
	/**
	 * Posts CERTUPDATE with the signed random, the P10 text and upgradeType. An empty body sets
	 * C0000105 and returns null; a non-"0" errorcode throws C0000105 with code[msg].
	 */
	private CertResponse upgradeCertsFromCA(String signData, String p10, String envP10, String gatewayIp, int gatewayPort,String upgradeType)
			throws Exception {

		String req = MessageAssembly.appendUdCertCABodyRequest(signData, p10, envP10, upgradeType).toString();
		Log.d("upgradeCertsFromCA", "INPARAM:" + req);
		Map<String, String> headerParams = new HashMap<String, String>();
		headerParams.put("Service-Type", "CERTUPDATE");
		ConnectParam param = new ConnectParam(gatewayIp, gatewayPort, "CERTUPDATE", 1);
		param.setHeaderParams(headerParams);
		param.setBodyParams(req);

		byte[] retxml = ConnectFactory.getConnect("httpclient").connServer(param);
		CertResponse certResponse = null;

		if (CommonUtil.isEmpty(retxml)) {
			setErrorCode("C0000105");
		} else {
			Log.d("upgradeCertsFromCA", "OUTPARAM:" + new String(retxml, "UTF-8"));
			certResponse = GwReponseParse.parserCertResponse(retxml);
			if (!certResponse.getErrorcode().equals("0")) {
				String errorDesc = CommonUtil.buildString(certResponse.getErrorcode(), "[", certResponse.getErrormsg(),
						"]");
				throw new PNXClientException("C0000105",errorDesc);
			}
		}

		return certResponse;
	}

	/**
	 * Loads a soft SM2 entry from "<alias>.p12" without the context/bind arguments used elsewhere;
	 * returns null when the file does not exist.
	 */
	public KeyEntry getSm2KeyEntity(String certAila, String certPwd) throws Exception {
		String p12filePath = FileUtil.buildFilePathByChdir(certAila, ".p12");
		KeyEntry keyEntry = null;
		if (FileUtil.isFileExist(p12filePath)) {
			keyEntry = FileUtil.loadSM2KeyEntry(certPwd, p12filePath);
		}
		return keyEntry;
	}

	/**
	 * Builds a P10 signed with SM3withSM2 from the existing certificate's public key and the
	 * stored private key, with the random as CN. The CKID is set to the private key bytes read as
	 * a String. PKI failures map to C0000107.
	 */
	private P10RequestData getOldSM2P10(String credential, Session session, KeyEntry keyEntry) throws PNXClientException {
		P10RequestData p10RequestData = new P10RequestData();
		String subject = createSubject(credential);
		try {
			JKey pub = keyEntry.getCert().getPublicKey();
			JKey prv = keyEntry.getKey();
			PKCS10 pKCS10Parser = new PKCS10(session);
			byte[] p10Request = pKCS10Parser.generateCertificationRequestData_B64("SM3withSM2Encryption", subject, pub,
					null, prv);
			p10RequestData.setCKID(new String(prv.getKey()));
			p10RequestData.setP10Request(new String(p10Request));
			return p10RequestData;
		} catch (PKIException e) {
			Log.e("PKIException", "generate SM2 P10 requestData error", e);
			throw new PNXClientException("C0000107", e);
		}
	}
	
	/**
	 * Looks up the alias in getCertList and dispatches on its key type. An unknown alias gives "",
	 * which throws C0000114, as does any type other than SM2 or RSA.
	 */
	protected boolean upgradeAllCertAdpter(String certAlias, String pwd, String gatewayIp, String upgradeType,
			int gatewayPort) throws PNXClientException {
		
		String keyType = certType(getCertList(), certAlias);
		boolean succeeded;
		if (keyType == null || keyType.equals("")) {
			throw new PNXClientException("C0000114", "非RSA或SM2证书");
		} else {
			if (keyType.equals("SM2")) {
				Log.i("CertManager", "====>Adpter CALL upgradeSM2Cert ");
				succeeded = upgradeSM2Cert(certAlias, "", pwd, gatewayIp, upgradeType, gatewayPort);
			} else if (keyType.equals("RSA")) {
				Log.i("CertManager", "====>Adpter CALL upgradeRSACert ");
				// The credential argument is not read by upgradeRSACert or upgradeSM2Cert, so the
				// value passed here has no effect.
				succeeded = upgradeRSACert(certAlias, "'", pwd, gatewayIp, upgradeType, gatewayPort);
			} else {
				throw new PNXClientException("C0000114", "非RSA或SM2证书");
			}
		}
		return succeeded;

	}

	/**
	 * Rejected for hard cards (C0000117) and when external storage is not mounted (C0000116).
	 * Otherwise it overwrites the static CACHEDIR, which changes every file path this class builds
	 * afterwards, for all instances in the process.
	 */
	public void setCertFilePath(String path) throws PNXClientException {
		if (isHardCard()) {
			throw new PNXClientException("C0000117", "硬key无法设置自定义路径");
		}

		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Log.i("certificate store", "external storage is not available, certificate store will use internal storage");
			throw new PNXClientException("C0000116", "无 sd存储，无法设置路径");
		}
		Log.i("certificate store", "external storage available,certificate store will use the SD card");
		PNXConfigConstant.CACHEDIR = path;
	}
 		
	/**
	 * Predicts another app's external files directory, with the same hard-card and storage checks
	 * as setCertFilePath.
	 */
	public String getCertFilePathByPkg(String packageName) throws PNXClientException {
		if (isHardCard()) {
			throw new PNXClientException("C0000117", "硬key无法设置自定义路径");
		}

		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Log.i("certificate store", "external storage is not available, certificate store will use internal storage");
			throw new PNXClientException("C0000116", "无 sd存储，无法设置路径");
		}
		Log.i("certificate store", "external storage available,certificate store will use the SD card");
		boolean isSuc=false;
		String certPath="";
	 try{
		 certPath=context.getExternalFilesDir(null).getPath();
		 // Example: "/storage/emulated/0/Android/data/a.b/files" with own package a.b and
		 // packageName c.d becomes ".../Android/data/c.d/files"; replace() swaps every occurrence
		 // of the package name.
		 if(certPath.indexOf(PKIConstant.getAndroidContext().getPackageName())>0){
			 certPath=certPath.replace(PKIConstant.getAndroidContext().getPackageName(), packageName);
			 isSuc=true;
		 }
	 }catch(Exception e){
		 Log.e("getCertFilePathByPkg", e.toString());
	 }
	 // Fallback when the replacement did not happen or threw: "<external
	 // storage>/Android/data/<packageName>/files".
	 if(!isSuc){
		certPath = Environment.getExternalStorageDirectory().getAbsolutePath().trim();
		certPath = String.format("%s/Android/data/%s/files", certPath, packageName);
	 }
		return certPath;
	}

	/**
	 * Requests an SMS verification code; a missing uniqueSign throws C0000126, timeouts map to
	 * C0000112, refusal to C0000115, and other failures to C0000118.
	 */
	public void sendSmsWithIdentifyCode(String phoneNo,String uniqueSign,String certType,String mcsIp,int mcsPort) throws PNXClientException {
		try {
			requestIdentifyCodeFromCA( phoneNo, uniqueSign, certType,mcsIp,mcsPort);
		} catch (PNXClientException e) {
			Log.e("PNXClientException", "request get IdentifyCode error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (SocketTimeoutException e) {
			Log.e("SocketTimeoutException", "connect server timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (HttpHostConnectException e) {
			Log.e("HttpHostConnectException", "Connection refused", e);
			setErrorCode("C0000115");
			throw new PNXClientException("C0000115", e);
		} catch (ConnectTimeoutException e) {
			Log.e("ConnectTimeoutException", "connect timeout", e);
			setErrorCode("C0000112");
			throw new PNXClientException("C0000112", e);
		} catch (Exception e) {
			Log.e("Exception", "request get IdentifyCode error", e);
			setErrorCode("C0000118");
			throw new PNXClientException("C0000118", e);
		} 
	}

	/**
	 * Returns the key type of the first entry whose alias equals alias, or "" for a null or empty
	 * list or no match.
	 */
	private String certType(List<CertEntry> certList, String alias) {
		if (certList == null || certList.size() == 0) {
			return "";
		}
		for (CertEntry cert : certList) {
			if (alias.equals(cert.getAilas())) {
				return cert.getKeyType();
			}
		}
		return "";
	}
	
	/**
	 * Requires a non-empty uniqueSign. The Service-Type header says ACHIEVEIDENTIFIER while
	 * ConnectParam carries CERTMAKEBYIDENTIFIER. An empty body or a non-"0" errorcode both throw
	 * C0000118.
	 */
	private void requestIdentifyCodeFromCA(String phoneNo,String uniqueSign,String certType,String mcsIp,int mcsPort) throws Exception {
		if(TextUtils.isEmpty(uniqueSign)){
			throw new PNXClientException("C0000126");
		}
		String req = MessageAssembly.appendgetIdentifyCodeRequest(phoneNo,uniqueSign,certType).toString();
		System.out.println("getIdentifyCodeRequest INPARAM : " + req);
		
		Map<String, String> headerParams = new HashMap<String, String>();
		headerParams.put("Service-Type", "ACHIEVEIDENTIFIER");
		ConnectParam param = new ConnectParam(mcsIp, mcsPort, "CERTMAKEBYIDENTIFIER", 1);
		param.setHeaderParams(headerParams);
		param.setBodyParams(req);

		byte[] retxml = ConnectFactory.getConnect("httpclient").connServer(param);

		if (CommonUtil.isEmpty(retxml)) {
			System.out.println("=== requestIdentifyCodeFromCA retxml is empty===");
			throw new PNXClientException("C0000118");
		} 
			String outXM = new String(retxml, "UTF-8");
			System.out.println("getIdentifyCodeRequest OUTPARAM : " + outXM);
	
			GetIdentifyCodeResponse certResponse = GwReponseParse.parserMCSIdentifyCodeResponse(retxml);
			if (!certResponse.getErrorcode().equals("0")) {
				String errorDesc = CommonUtil.buildString(certResponse.getErrorcode(), "[", certResponse.getErrormsg(),
						"]");
				throw new PNXClientException("C0000118", errorDesc);
			}
	}
	
	//for SM2
	protected boolean exportSm2P12File(String alias, String filePath, String pwd) throws PNXClientException {

		reset();

		try {
			// Loads the entry with pwd and writes it to filePath as an SM2 key file protected by
			// the same pwd; failures other than PNXClientException become C0000106.
			KeyEntry keyEntry = queryKeyEntry(alias, pwd);
			
			byte[] sm = SMFileTool.genSM2FileFromJIT(pwd, keyEntry.getCert(), keyEntry.getKey());
			FileOutputStream fos = new FileOutputStream(filePath);
			try {
				fos.write(sm);
			} finally {
				fos.close();
			}
		} catch (PNXClientException e) {
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			setErrorCode("C0000106");
			Log.e(CommonUtil.buildString("create pfx cert file exception[", "C0000106",
					"]"), e.toString(), e);
			throw new PNXClientException("C0000106", e);
		}

		return true;
	}

	/**
	 * Same as exportSm2P12File but returns the SM2 file bytes instead of writing them.
	 */
	protected byte[] exportSm2P12Byte(String alias, String pwd) throws PNXClientException {
		reset();

		try {
			KeyEntry keyEntry = queryKeyEntry(alias, pwd);
			return SMFileTool.genSM2FileFromJIT(pwd, keyEntry.getCert(), keyEntry.getKey());
		} catch (PNXClientException e) {
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			setErrorCode("C0000106");
			Log.e(CommonUtil.buildString("create pfx cert file exception[", "C0000106",
					"]"), e.toString(), e);
			throw new PNXClientException("C0000106", e);
		}

	}
	
	/**
	 * Chooses the export by what is stored. A double .p12 pair or a full set of split files
	 * becomes a zip holding "<alias>.sm2" and "<alias>_dle.sm2" with suffix "doublesm2", e.g.
	 * alias abc gives abc.sm2 and abc_dle.sm2. A single split set gives raw bytes with suffix
	 * "sm2", and anything else falls back to exportSm2P12Byte.
	 */
	protected CertExportEntry exportsm2CertData(String alias, String pwd) throws PNXClientException {
		reset();

		try {
			CertExportEntry certEntry = new CertExportEntry();
			if(CommonUtil.isSm2DoubleCert(alias)){

				String p12 = String.format("%s%s", alias,".sm2");
				String doublep12 = String.format("%s%s%s", alias,"_dle",".sm2");
				KeyEntry keyEntry = queryKeyEntry(alias, pwd);
				byte[] signSm = SMFileTool.genSM2FileFromJIT(pwd, keyEntry.getCert(), keyEntry.getKey());
				String encp12filePath=FileUtil.buildFilePathByChdir(alias,".doublep12");
				keyEntry = FileUtil.loadSM2KeyEntry(pwd, encp12filePath,context,bind);
				byte[] envSm = SMFileTool.genSM2FileFromJIT(pwd, keyEntry.getCert(), keyEntry.getKey());
				
				ByteArrayOutputStream bos  = new ByteArrayOutputStream();
				ZipOutputStream zipOut = new ZipOutputStream(bos);
				zipOut.putNextEntry(new ZipEntry(p12));
				zipOut.write(signSm);
				zipOut.putNextEntry(new ZipEntry(doublep12));
				zipOut.write(envSm);
				
				// Closing the zip stream writes the central directory, so it must happen before
				// toByteArray or the archive is incomplete.
				zipOut.close();
				certEntry.setData(bos.toByteArray());
				bos.close();
				
				certEntry.setSuffix("doublesm2");
	        }else if (FileUtil.isSm2AllSplitFileExists(alias)) {
	        	
			// Same zip layout as above, but sign and encryption material are read from the .jit
			// and .doublejit split files.
			String p12 = String.format("%s%s", alias,".sm2");
			String doublep12 = String.format("%s%s%s", alias,"_dle",".sm2");
			KeyEntry keyEntry = FileUtil.loadSM2SplitFile(alias, pwd,context,bind);
			byte[] signSm = SMFileTool.genSM2FileFromJIT(pwd, keyEntry.getCert(), keyEntry.getKey());
			keyEntry = FileUtil.loadSM2SplitFile(alias, pwd,context,bind,
					".doublejit");
			byte[] envSm = SMFileTool.genSM2FileFromJIT(pwd, keyEntry.getCert(), keyEntry.getKey());
			
			ByteArrayOutputStream bos  = new ByteArrayOutputStream();
			ZipOutputStream zipOut = new ZipOutputStream(bos);
			zipOut.putNextEntry(new ZipEntry(p12));
			zipOut.write(signSm);
			zipOut.putNextEntry(new ZipEntry(doublep12));
			zipOut.write(envSm);
			
			zipOut.close();
			certEntry.setData(bos.toByteArray());
			bos.close();
				certEntry.setSuffix("doublesm2");
			} else if (FileUtil.isSm2SplitFileExists(alias)) {
				try {
					KeyEntry keyEntry = FileUtil.loadSM2SplitFile(alias, pwd,context,bind);
					byte[] sm = SMFileTool.genSM2FileFromJIT(pwd, keyEntry.getCert(), keyEntry.getKey());
					certEntry.setData(sm);
					certEntry.setSuffix("sm2");
				} catch (PNXClientException e) {
					setErrorCode(e.getErrorCode());
					throw e;
				} catch (Exception e) {
					setErrorCode("C0000106");
					Log.e(CommonUtil.buildString("create pfx cert file exception[", "C0000106",
							"]"), e.toString(), e);
					throw new PNXClientException("C0000106", e);
				}
				
			}else{
				// exportSm2P12Byte calls reset() and sets its own codes before this method maps
				// the exception again.
				byte[] sm = exportSm2P12Byte(alias, pwd);
				certEntry.setData(sm);
				certEntry.setSuffix("sm2");
			}
			return certEntry;
		} catch (PNXClientException e) {
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			setErrorCode("C0000106");
			Log.e(CommonUtil.buildString("create pfx cert file exception[", "C0000106",
					"]"), e.toString(), e);
			throw new PNXClientException("C0000106", e);
		}

	}
	
	/**
	 * Exports RSA material as PFX bytes under pwd. If an "<alias>_dle" entry loads, both go into a
	 * zip as "<alias>.pfx" and "<alias>.doublepfx" with suffix "doublepfx"; otherwise the single
	 * PFX is returned with suffix "pfx". Every failure, including PNXClientException, is rethrown
	 * as C0000106.
	 */
	protected CertExportEntry exportRsaCertData(String alias, String pwd) throws PNXClientException {
		reset();
		KeyEntry doublekeyEntry =null;
		try {
			CertExportEntry certEntry = new CertExportEntry();
			// A missing or unreadable encryption entry is only logged, which turns the export into
			// the single-certificate form.
			try{
				doublekeyEntry = queryKeyEntry(alias+"_dle", pwd);
			}catch(Exception ee){
				Log.e("exportRsaCertData queryKeyEntry", ee.toString());
			}
		
			KeyEntry singleKeyEntry = queryKeyEntry(alias, pwd);
			if(singleKeyEntry==null)
			{
				throw new PNXClientException("C0000106","单证解析失败");
			}
			PKCS12 pkcs12 = new PKCS12();
			if (doublekeyEntry != null && singleKeyEntry != null) { 
				String pfx = String.format("%s%s", alias,".pfx");
				String doublepfx = String.format("%s%s", alias,".doublepfx");
				byte[] signSm = pkcs12.generatePfxData(singleKeyEntry.getKey(), singleKeyEntry.getCert(), pwd.toCharArray());
				byte[] envSm =pkcs12.generatePfxData(doublekeyEntry.getKey(), doublekeyEntry.getCert(), pwd.toCharArray());
				
				ByteArrayOutputStream bos  = new ByteArrayOutputStream();
				ZipOutputStream zipOut = new ZipOutputStream(bos);
				zipOut.putNextEntry(new ZipEntry(pfx));
				zipOut.write(signSm);
				zipOut.putNextEntry(new ZipEntry(doublepfx));
				zipOut.write(envSm);
				
				zipOut.close();
				certEntry.setData(bos.toByteArray());
				bos.close();

				certEntry.setSuffix("doublepfx");
			} else {
				byte[] sm = pkcs12.generatePfxData(singleKeyEntry.getKey(), singleKeyEntry.getCert(), pwd.toCharArray());
				certEntry.setData(sm);
				certEntry.setSuffix("pfx");
			}
			return certEntry;
		} catch (Exception e) {
			setErrorCode("C0000106");
			Log.e(CommonUtil.buildString("create pfx cert file exception[", "C0000106",
					"]"), e.toString(), e);
			throw new PNXClientException("C0000106", e);
		}

	}
	
	/**
	 * Dispatches on the file name's ending. The checks do not shadow each other: "x.doublesm2"
	 * ends in "esm2", not ".sm2", and "x.doublepfx" ends in "epfx", not ".pfx". Any other ending
	 * throws C0000121.
	 */
	protected void importPfxBySuffix(String filePath, String pfxPassword, String newPwd) throws PNXClientException {
		File subFile=new File(filePath);
		if(subFile.getName().endsWith(".pfx")){
			importP12(filePath, pfxPassword, newPwd);
		}else if(subFile.getName().endsWith(".sm2")){
			importSm2P12(filePath, pfxPassword, newPwd);
		}else if(subFile.getName().endsWith(".doublesm2")){
			importSm2DoublePfx(filePath, pfxPassword, newPwd);
		}else if(subFile.getName().endsWith(".doublepfx")){
			importRsaDoublePfx(filePath, pfxPassword, newPwd);
		}else{
			throw new PNXClientException("C0000121");
		}
		
	}
	
	/**
	 * Validates a double SM2 zip before importing it. Each entry must end in .sm2; names
	 * containing "_dle" are the encryption file, others the signing file, anything else throws.
	 * Exactly two entries are required, and the encryption base name must be the signing base name
	 * plus "_dle", e.g. abc.sm2 with abc_dle.sm2. Every failure is wrapped as C0000120.
	 */
	private void importSm2DoublePfx(String filePath, String pfxPassword, String newPwd) throws PNXClientException {

		try{
		File file=new File(filePath);
		
		 // ZipFile gives random access by entry for the later import, while ZipInputStream is only
		 // used to enumerate the entries in order.
		 ZipFile zipFile = new ZipFile(file);
		 
		 ZipInputStream zipInput = new ZipInputStream(new FileInputStream(file));
		 List<ZipEntry> entryList = new ArrayList<ZipEntry>();
		 ZipEntry entry;
		 InputStream input;
		 ZipEntry sm2Zip=null;
		 ZipEntry doublesm2Zip=null;
        while(true){
        	 entry=zipInput.getNextEntry();
        	 if(entry==null){
        		 break;
        	 }
        	 entryList.add(entry);
        	 input = zipFile.getInputStream(entry);
        	 
        	 if(entry.getName().endsWith(".sm2") && entry.getName().indexOf("_dle")!=-1){
        		doublesm2Zip=entry; 
        	 }else if(entry.getName().endsWith(".sm2")){
        		 sm2Zip=entry;
        	 }else{
        		Log.e("importSm2DoublePfx", "导入文件格式不正确");
        		throw new PNXClientException("C0000120");
        	 }
        	 
        	input.close();
        }
        if(entryList.size()!=2){
        	Log.e("importSm2DoublePfx", "导入文件个数不符合");
        	throw new PNXClientException("C0000120");
        }else{
        	// Both entries are non-null here: two valid entries without both roles would need two
        	// files of the same role, and their base names then fail the pairing check.
        	String subdoubleSm2=doublesm2Zip.getName().substring(0, doublesm2Zip.getName().lastIndexOf(".sm2"));
        	String subsginleSm2=sm2Zip.getName().substring(0,sm2Zip.getName().lastIndexOf(".sm2"));
        	if(!subdoubleSm2.equals(subsginleSm2+"_dle")){
        		Log.e("importSm2DoublePfx", "导入文件非一对文件");
        		throw new PNXClientException("C0000120");
        	}
        }
        
        zipInput.close();
        
        importSm2DoubleCertByZip(sm2Zip, doublesm2Zip, zipFile, pfxPassword, newPwd);
        
		}catch (Exception e) {
			Log.e("importSm2DoublePfx exception", e.toString());
			throw new PNXClientException("C0000120",e);
		}
	}
	
	/**
	 * Collects the .pfx and .doublepfx entries of an RSA zip without a count or pairing check;
	 * entries with other endings are skipped. Failures are wrapped as C0000120.
	 */
	private void importRsaDoublePfx(String filePath, String pfxPassword, String newPwd) throws PNXClientException {

		try{
		File file=new File(filePath);
		 ZipFile zipFile = new ZipFile(file);
		 ZipInputStream zipInput = new ZipInputStream(new FileInputStream(file));
		 List<ZipEntry> entryList = new ArrayList<ZipEntry>();
		 ZipEntry entry;
		 InputStream input;
		 ZipEntry rsaZip=null;
		 ZipEntry doubleRsaZip=null;
        while(true){
        	 entry=zipInput.getNextEntry();
        	 if(entry==null){
        		 break;
        	 }
        	 entryList.add(entry);
        	 input = zipFile.getInputStream(entry);
        	 if(entry.getName().endsWith(".pfx")){
        		 rsaZip=entry;
        	 }else if(entry.getName().endsWith(".doublepfx")){
        		 doubleRsaZip=entry;
        	 }
        	 input.close();
        }
        zipInput.close();
        importRsaDoubleCertByZip(rsaZip, doubleRsaZip, zipFile, pfxPassword, newPwd);
       
		}catch (Exception e) {
			Log.e("importRsaDoublePfx exception", e.toString());
			throw new PNXClientException("C0000120",e);
		}
	}
	
	private void importRsaDoubleCertByZip(ZipEntry rsaZip,ZipEntry doublersaZip,ZipFile zipFile, String pfxPassword, String newPwd) throws Exception{
		InputStream signinput = zipFile.getInputStream(rsaZip);
		// With no .doublepfx entry, the signing entry is opened a second time, so the same
		// certificate is also stored under the "_dle" alias.
		InputStream encinput = zipFile.getInputStream(doublersaZip != null ? doublersaZip : rsaZip);
		importDoubleP12(signinput, encinput, pfxPassword, newPwd);
		signinput.close();
		encinput.close();
	}
	
	/**
	 * Order matters: the signing file is parsed first, and its certificate, still held by
	 * SMFileTool, supplies the alias under which the encryption file is then written (usage 2
	 * gives .doublejit/.doublecer).
	 */
	private void importSm2DoubleCertByZip(ZipEntry sm2Zip,ZipEntry doublesm2Zip,ZipFile zipFile, String pfxPassword, String newPwd) throws Exception {
		InputStream input;
		if(sm2Zip!=null){
        input = zipFile.getInputStream(sm2Zip);
    	  setSm2P12(input, pfxPassword, newPwd,1,null);
    	  input.close();
		}
		if(doublesm2Zip!=null){
			// the encryption cert is stored under the alias of the sign cert parsed just before
			X509Cert cert=SMFileTool.getCert();
		    String envalias = getAlias(cert.getPublicKey());
        	  input = zipFile.getInputStream(doublesm2Zip);
    		  setSm2P12(input, pfxPassword, newPwd,2,envalias);
		}
		 
	}
	
	/**
	 * Parses input into SMFileTool's shared state and writes the result with importSm2P12(int,
	 * ...). Without envalias the alias comes from the parsed certificate's own public key.
	 */
	private void setSm2P12(InputStream input, String pfxPassword, String newPwd, int useage, String envalias) throws Exception{
		SMFileTool.parseSMFile(input, pfxPassword);
		X509Cert cert=SMFileTool.getCert();
		String alias;
		if(envalias==null||envalias.isEmpty()){
			alias =getAlias(cert.getPublicKey());
		}else{
			alias =envalias;
		}
		importSm2P12(useage, alias, newPwd);
	}
	
	/**
	 * Writes the key last parsed by SMFileTool as split files: usage 1 gives .jit/.cer, usage 2
	 * .doublejit/.doublecer, any other value leaves both suffixes empty. The alias is recorded as
	 * SM2 and converted for the file name. All failures map to C0000111.
	 */
	private void importSm2P12(int useage, String alias, String newPwd) throws PNXClientException {

		// When bind is "1" the stored password is derived from newPwd through
		// CommonUtil.genPassWord with the context, so the files are protected by that derived
		// value.
		if("1".equals(bind )){	
			newPwd=CommonUtil.genPassWord(context,newPwd);
		}
		 try {
			 JKey priKey=SMFileTool.getPrvKey();
			 X509Cert cert=SMFileTool.getCert();
			 CommonUtil.recordCertAlias(alias,"SM2");
			 String filename = FileUtil.convertBase64Biagonal(alias);
			 String p12Suffix="";
			 String certSuffix="";
			 switch(useage){
			 case 1:
				 p12Suffix=".jit";
				 certSuffix=".cer";
				 break;
			 case 2:
				 p12Suffix=".doublejit";
				 certSuffix=".doublecer";
				 break;
			default:
				break;
			 }
			
			 String p12_filePath=FileUtil.buildFilePathByChdir(filename, p12Suffix);
			 String cer_filePath= FileUtil.buildFilePathByChdir(filename, certSuffix);
			 generateSmFile(priKey,cert,newPwd,p12_filePath);
			 generateCertFile(cer_filePath, cert.getEncoded());
			
			
		} catch (Exception e) {
			setErrorCode("C0000111");
			Log.e(CommonUtil.buildString("import P12 exception[", "C0000111", "]"),
					e.toString(), e);
			throw new PNXClientException("C0000111", e);
		}
	}
	
	/**
	 * Stream variant writing .p12/.doublep12 plus .cer/.doublecer. The alias is computed only when
	 * envalias is null or empty; otherwise it stays "" before conversion.
	 */
	private void importSm2P12(InputStream input, String pfxPassword, String newPwd, int useage, String envalias) throws PNXClientException {
		try {
			if("1".equals(bind)){
				newPwd=CommonUtil.genPassWord(context,newPwd);
			}
			SMFileTool.parseSMFile(input, pfxPassword);
			JKey priKey=SMFileTool.getPrvKey();
			X509Cert cert=SMFileTool.getCert();
			String alias="";
			if(envalias==null||envalias.isEmpty()){
				alias =getAlias(cert.getPublicKey());
			}
			String filename = FileUtil.convertBase64Biagonal(alias);
			String p12Suffix="";
			String certSuffix="";
			switch(useage){
			 case 1:
				p12Suffix=".p12";
				certSuffix=".cer";
				 break;
			 case 2:
				p12Suffix=".doublep12";
				 certSuffix=".doublecer";
				 break;
			default:
				break;
			
			 }
			
			 String p12_filePath=FileUtil.buildFilePathByChdir(filename, p12Suffix);
			 String cer_filePath= FileUtil.buildFilePathByChdir(filename, certSuffix);
			 generateSmFile(priKey,cert,newPwd,p12_filePath);
			 generateCertFile(cer_filePath, cert.getEncoded());
			
		} catch (Exception e) {
			setErrorCode("C0000111");
			Log.e(CommonUtil.buildString("import P12 exception[", "C0000111", "]"),
					e.toString(), e);
			throw new PNXClientException("C0000111", e);
		}
	}
	
	/**
	 * Path variant writing .jit/.cer or .doublejit/.doublecer. The alias is derived from the
	 * parsed key only when envalias is null or empty, and it is recorded as SM2 before the files
	 * are written.
	 */
	private void importSm2P12(String filePath, String pfxPassword, String newPwd, int useage,String envalias) throws PNXClientException {
		try {
			if("1".equals(bind)){
				newPwd=CommonUtil.genPassWord(context, newPwd);
			}
			SMFileTool.parseSMFile(filePath, pfxPassword);
			
			JKey priKey=SMFileTool.getPrvKey();
			X509Cert cert=SMFileTool.getCert();
            String alias="";
            if(envalias==null||envalias.isEmpty()){
            	alias =getAlias(cert.getPublicKey());
            }
			
			CommonUtil.recordCertAlias(alias,"SM2");
			
			String filename = FileUtil.convertBase64Biagonal(alias);
			
			String p12Suffix="";
			String certSuffix="";
			switch(useage){
			 case 1:
				 p12Suffix=".jit";
				 certSuffix=".cer";
				 break;
			 case 2:
				 p12Suffix=".doublejit";
				 certSuffix=".doublecer";
				 break;
			default:
				break;
			 }
			
			 String p12_filePath=FileUtil.buildFilePathByChdir(filename, p12Suffix);
			 String cer_filePath= FileUtil.buildFilePathByChdir(filename, certSuffix);
			 generateSmFile(priKey,cert,newPwd,p12_filePath);
			 generateCertFile(cer_filePath, cert.getEncoded());
			
			
		} catch (Exception e) {
			setErrorCode("C0000111");
			Log.e(CommonUtil.buildString("import P12 exception[", "C0000111", "]"),
					e.toString(), e);
			throw new PNXClientException("C0000111", e);
		}
	}
	
	/**
	 * Public single-file SM2 import: signing usage with the alias derived from the file's own key.
	 */
	protected void importSm2P12(String filePath, String pfxPassword, String newPwd) throws PNXClientException {
		importSm2P12(filePath, pfxPassword, newPwd, 1,null);
	}
	
	//验证密码
	public boolean verifyPwd(String alias, String pwd) throws PNXClientException{
		
		// On a hard card, setting the PIN on the handler is the check itself: success returns true
		// and a failure is rethrown. Soft stores try .p12, then split files, then the handler
		// entry; a null entry or any exception yields false instead of an error.
		if(keyStoreHandler instanceof HardCardHandler){
			try {
				keyStoreHandler.setPrivateKeyPassWord(pwd);
				return true;
			} catch (PNXClientException e) {
				e.printStackTrace();
				throw e;
			}
		}else{
			 String p12filePath = FileUtil.buildFilePathByChdir(alias , ".p12");	
			 try{
				    KeyEntry keyEntry; 
					if (FileUtil.isFileExist(p12filePath)) { 
						keyEntry = FileUtil.loadSM2KeyEntry(pwd, p12filePath,context,bind);
					}else if (FileUtil.isSm2SplitFileExists(alias)) { //sm2 private key format verification
						keyEntry = FileUtil.loadSM2SplitFile(alias, pwd,context,bind);
					}else{// rsa certificate verification
						keyEntry = keyStoreHandler.getKeyEntry(alias, pwd);
					}
					if(keyEntry == null)
						return false;
					else
						return true;
				 }catch (PNXClientException e) { 
					 Log.e("certManger verifyPwd", e.toString());
					 return false;
				 }
				 catch (Exception e) { 
					 Log.e("certManger verifyPwd", e.toString());
					 return false;
				
			}
		}
	}
	
	/**
	 * Builds a P10 for an externally supplied subject; certType must be exactly "RSA" or "SM2",
	 * anything else throws C0000114.
	 */
	public String requestP10WitchCredential(String subject,String pwd,int keySize,String certType) throws PNXClientException{
		if("RSA".equals(certType)){
			return getRsaP10WitchCredential(subject,pwd,keySize);
		}else if("SM2".equals(certType)){
			return getSM2P10WitchCredential(subject,pwd);
		}else{
			throw new PNXClientException("C0000114");
		}
		
	}

	/**
	 * Generates an SM2 key and P10 with the caller's subject and returns the P10 text. The pending
	 * key is tracked by CKID on hard cards, or by the Base64 alias with '/' replaced by '-' on
	 * soft stores, e.g. "ab/cd+=" becomes "ab-cd+=".
	 */
	protected String getSM2P10WitchCredential(String subject,String pwd) throws PNXClientException {
		reset();

		// Zero is passed to the handler as the key-size argument.
		int keySize = 0;
		P10RequestData p10Data = null;
		String p10alias = null;
		boolean succeeded = false;
		String p10;
		try {
			p10Data = genSM2P10(subject, keySize,pwd);
			p10 = p10Data.getP10Request();
			p10alias = genP10Alias(p10);
			Log.i("getSM2P10WitchCredential p10alias before", p10alias);
			if(keyStoreHandler instanceof HardCardHandler){
				p10alias=p10Data.getCKID();
				Log.i("getSM2P10WitchCredential p10alias after", p10alias);
			}else{
				p10alias=p10alias.replaceAll("/", "-");
				Log.i("getSM2P10WitchCredential p10alias after", p10alias);
			}
			succeeded = true;
			
		} catch (PNXClientException e) {
			Log.e("PNXClientException", "getSM2P10WitchCredential SM2 p10 error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			Log.e("Exception", "getSM2P10WitchCredential SM2 p10 error", e);
			setErrorCode("C0000108");
			throw new PNXClientException("C0000108", e);
		} finally {
			// On failure, a hard-card key made here is deleted and this alias's temp files
			// removed. On success, delAllTmpFile keeps this alias's files and removes every other
			// pending one, so only the newest P10's key material waits for its certificate.
			if (!succeeded){
				if(keyStoreHandler instanceof HardCardHandler && p10Data != null  && !TextUtils.isEmpty(p10alias)){
					deleteExistCert(p10alias);
				}
				if(!TextUtils.isEmpty(p10alias)){
					delTmpFile(p10alias);
				}
			} else {
				if(!TextUtils.isEmpty(p10alias)){
					delAllTmpFile(p10alias);
				}
			}
		}
		return p10;
	}

	/**
	 * RSA twin of getSM2P10WitchCredential, with the same alias conversion and temp-file cleanup;
	 * the P10 text is returned.
	 */
	protected String getRsaP10WitchCredential(String subject,String pwd, int keySize) throws PNXClientException {
		reset();
		boolean succeeded = false;
		P10RequestData p10req = null;
		String p10alias=null;
		String p10_str="";
		try {
			Log.i("getRsaP10WitchCredential CertSize", "keySize:" + keySize);
			p10req = genRSAP10(subject, keySize,pwd);
			p10_str = p10req.getP10Request();
			p10alias = genP10Alias(p10_str);
			Log.e("getRsaP10WitchCredential p10alias before", p10alias);
			if(keyStoreHandler instanceof HardCardHandler){
				p10alias=p10req.getCKID();
				Log.i("getRsaP10WitchCredential p10alias after", p10alias);
			}else{
				p10alias=p10alias.replaceAll("/", "-");
				Log.i("getRsaP10WitchCredential p10alias after", p10alias);
			}
			succeeded = true;
		} catch (PNXClientException e) {
			Log.e("PNXClientException", "getRsaP10WitchCredential RSA p10 error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			Log.e("Exception", "getRsaP10WitchCredential RSA cert p10", e);
			setErrorCode("C0000108");
			throw new PNXClientException("C0000108", e);
		} finally {
			if (!succeeded){
				if (keyStoreHandler instanceof HardCardHandler && p10req != null  && !TextUtils.isEmpty(p10alias)) {
					deleteExistCert(p10alias);
				}
				if(!TextUtils.isEmpty(p10alias)){
					delTmpFile(p10alias);
				}
			} else {
				if(!TextUtils.isEmpty(p10alias)){
					delAllTmpFile(p10alias);
				}
			}
		}
		return p10_str;
	}
	/**
	 * Lists the temp public-key files (.hardpub on hard cards, .softpub otherwise) in CACHEDIR and
	 * removes those of every alias except the one kept. On hard cards the key of such an alias is
	 * also deleted, unless a certificate is already stored under it.
	 */
	private void delAllTmpFile(String alias){
		String fileSuffix;
		if(keyStoreHandler instanceof HardCardHandler){
			fileSuffix=".hardpub";
		}else{
			fileSuffix=".softpub";
		}
		String[] alisNameArry=FileUtil.findFileName(PNXConfigConstant.CACHEDIR, fileSuffix);
		for(String aliasName:alisNameArry){
			if(!alias.equals(aliasName)){
				delTmpFile(aliasName);
				if (keyStoreHandler instanceof HardCardHandler){
			        try{
			        	if(!hasKeyCertByAlias(aliasName)){
			        		deleteExistCert(aliasName);
			        	}
			        }catch(Exception e){
			        	Log.e("delAllTmpFile", e.toString());
			        }
				}
			}
		}
	}
	
	/**
	 * Hard cards leave only a .hardpub file; soft stores leave both .softpub and .softpri, and
	 * both are removed.
	 */
	private void delTmpFile(String alias){
		if(keyStoreHandler instanceof HardCardHandler){
			String pubfilePath=FileUtil.buildFilePathByChdir(alias , ".hardpub");
			FileUtil.deleteFile(pubfilePath);
		}else{
			String pubfilePath=FileUtil.buildFilePathByChdir(alias , ".softpub");
			FileUtil.deleteFile(pubfilePath);
			String prifilePath=FileUtil.buildFilePathByChdir(alias , ".softpri");
			FileUtil.deleteFile(prifilePath);
		}
	}
	
	/**
	 * True when getCertList contains the alias, comparing against the trimmed entry alias. A list
	 * failure is logged and counted as not present; getCertList also resets the error state.
	 */
	private boolean hasKeyCertByAlias(String alias){
		try {
			List<CertEntry> certList=getCertList();
			for(int i=0;i<certList.size();i++){
				CertEntry cert=certList.get(i);
				if(alias.equals(cert.getAilas().trim())){
					System.out.println("alias:"+alias+" ismatch success in key exists ");
					return true;
				}
			}
		} catch (PNXClientException e) {
			Log.e("hasKeyCertByAlias", e.toString());
		}
		
		return false;
		
	}

	/**
	 * certType 0 sends the P10 as signing request only (envelope null); any other value sends it
	 * for both. No device attributes are attached, and only PNXClientException is logged and coded
	 * here.
	 */
	protected CertResponse getCertResponse(String credential,String p10,String gatewayIp, int gatewayPort,int certType) throws Exception{
		reset();
		try {
			CertResponse certRep;
			if (certType == 0) {
				certRep = requestCertsFromCA(credential, p10, null, gatewayIp, gatewayPort,null);
			} else {
				certRep = requestCertsFromCA(credential, p10, p10, gatewayIp, gatewayPort,null);
			}
			return certRep;
			
		} catch (PNXClientException e) {
			Log.e("PNXClientException", "request RSA cert error", e);
			setErrorCode(e.getErrorCode());
			throw e;
		} 
	}
	
	/**
	 * Installs certificates issued elsewhere for a key made earlier by requestP10WitchCredential.
	 * The reply is validated as a new issue (invalid gives C0000124), the signing bundle parsed,
	 * and the handler locates the pending public-key file matching these certificates. The result
	 * is then routed by type: "RSA" goes to the RSA importer, any other value to the SM2 one.
	 */
	public boolean importCertWithP7b(String certType, String pwd, String p7b,
			String doublep7b, String doubleEncryptedPrivateKey,
			String sessionKeyAlg, String doubleEncryptedSessionKey) throws PNXClientException{
		CertResponse response=new CertResponse();
		response.setP7b(p7b);
		response.setDoubleP7b(doublep7b);
		response.setDoubleEncryptedPrivateKey(doubleEncryptedPrivateKey);
		response.setDoubleEncryptedSessionKey(doubleEncryptedSessionKey);
		response.setSessionKeyAlg(sessionKeyAlg);
		if (verfiyCertResponseFail(response, certType, true)) {
			throw new PNXClientException("C0000124");
		}
		X509Cert[] certs;
		try {
			certs = getP7bCert(response,false);
		} catch (PKIException e) {
			throw new PNXClientException("C0000111","P7b解析失败");
		}
		PubFileVo savePubFileVo=keyStoreHandler.getPubCertFileWithP7b(certs,pwd);
		// The private-key file sits next to the public one with the other suffix, e.g.
		// ".../abc.softpub" pairs with ".../abc.softpri".
		String priPath=savePubFileVo.getPath().replaceAll(".softpub", ".softpri");
		return "RSA".equals(certType) ? importRsaCertWithP7b(priPath,savePubFileVo,response,pwd) : importSm2CertWithP7b(priPath,savePubFileVo,response,pwd);
	}

	/**
	 * Saves single or double RSA certificates against the pending key. Hard cards address the key
	 * by alias instead of the .softpri path. A double reply needs an encryption certificate with
	 * the signing certificate's subject, otherwise C0000111. All errors are rethrown as C0000111.
	 */
	private boolean importRsaCertWithP7b(String priPath,PubFileVo savePubFileVo,CertResponse response,String pwd) throws PNXClientException{
		boolean isImport=false;
		if(keyStoreHandler instanceof HardCardHandler){
			priPath=savePubFileVo.getAlias();
		}
		try {

			
			if(!TextUtils.isEmpty(response.getDoubleP7b())){
				X509Cert[] doubleCerts = getP7bCert(response,true);
				boolean isDouble=false;
				for(X509Cert doubleCert:doubleCerts){
					if(savePubFileVo.getCert().getSubject().equals(doubleCert.getSubject())){
						keyStoreHandler.saveRsaDoubleWithP7b( savePubFileVo.getCert(),
								doubleCert, response,pwd,priPath);
                        isDouble=true;
						break;
					}
				}
				if(!isDouble){
					throw new PNXClientException("C0000111","导入双证失败");
				}
			}else{
				keyStoreHandler.saveRsaSignleWithP7b(priPath,savePubFileVo.getCert(),pwd);
			}
			isImport=true;
		} catch (Exception e) {
			Log.e("importRsaCertWithP7b", e.toString());
			throw new PNXClientException("C0000111","导入rsa证书失败",e);
		}finally {
			// On success only the temp files go. On failure soft stores delete the pending alias
			// outright, while hard cards delete it only if a certificate is already stored under
			// it.
			if (isImport){
				delTmpFile(savePubFileVo.getRepacleAlias());
				}else{
					if (keyStoreHandler instanceof HardCardHandler) { 
						if(hasKeyCertByAlias(savePubFileVo.getRepacleAlias())){
							deleteExistCert(savePubFileVo.getRepacleAlias());
						}
				} else {
					deleteExistCert(savePubFileVo.getRepacleAlias());
				}
			}
		}
		return isImport;
	}
	
	/**
	 * SM2 counterpart of importRsaCertWithP7b: the pending key is addressed by its replaced alias
	 * together with the .softpri path, with the same subject matching, error code and cleanup
	 * rules.
	 */
	private boolean importSm2CertWithP7b(String priPath,PubFileVo savePubFileVo,CertResponse response,String pwd) throws PNXClientException{
		boolean isImport=false;
		try {
			
			if(!TextUtils.isEmpty(response.getDoubleP7b())){
				X509Cert[] doubleCerts = getP7bCert(response,true);
				boolean isDouble=false;
				for(X509Cert doubleCert:doubleCerts){
					if(savePubFileVo.getCert().getSubject().equals(doubleCert.getSubject())){
						keyStoreHandler.saveSm2DoubleWithP7b(savePubFileVo.getRepacleAlias(),pwd, savePubFileVo.getCert(),
								doubleCert, response,priPath);
                        isDouble=true;
						break;
					}
				}
				if(!isDouble){
					throw new PNXClientException("C0000111","导入双证失败");
				}
			}else{
				keyStoreHandler.saveSm2SignleWithP7b(savePubFileVo.getRepacleAlias(),priPath,savePubFileVo.getCert(),pwd);
			}
			isImport=true;
		} catch (Exception e) {
			Log.e("importSm2CertWithP7b", e.toString());
			throw new PNXClientException("C0000111","导入sm2证书失败",e);
		}finally {
			if (isImport){
				delTmpFile(savePubFileVo.getRepacleAlias());
				}else{
					if (keyStoreHandler instanceof HardCardHandler) { 
						if(hasKeyCertByAlias(savePubFileVo.getRepacleAlias())){
							deleteExistCert(savePubFileVo.getRepacleAlias());
						}
				} else {
					deleteExistCert(savePubFileVo.getRepacleAlias());
				}
			}
		}
		return isImport;
	}
	
	/**
	 * Converts enum keys to their attribute names; a null input returns null so no attributes are
	 * sent. The map must contain "deviceType" (otherwise C0000125), and "deviceID" is always set
	 * from CommonUtil.genDeviceId, replacing any caller value and falling back to "" when
	 * generation fails.
	 */
	private Map<String, String> getAndroidAttrMap(Map<CertAndroidAttrEnum, String> androidAttrMap) throws PNXClientException {
		if (androidAttrMap != null) {
			Map<String, String> map = new HashMap<String, String>();
			for (Map.Entry<CertAndroidAttrEnum, String> entry : androidAttrMap.entrySet()) {
					map.put(entry.getKey().getAttr(), entry.getValue());
			}
			if (!map.containsKey("deviceType")) {
				throw new PNXClientException("C0000125");
			}

			try {
				map.put("deviceID", CommonUtil.genDeviceId(context));
			} catch (PNXClientException e) {
				Log.e("getAndroidAttrMap exception", e.toString());
				map.put("deviceID", "");
			}

			return map;
		}
		return null;
	}
	
	/**
	 * Parses SM2 key-file bytes and writes them as "<alias>.jit" and "<alias>.cer", keeping pwd
	 * unchanged: no bind-based derivation and no alias recording, unlike the other SM2 imports.
	 * Any failure maps to C0000111.
	 */
	public void importSm2P12(byte[] data, String pwd) throws PNXClientException{
		try{
			SMFileTool.parseSMFile(data, pwd);
			JKey priKey=SMFileTool.getPrvKey();
			X509Cert cert=SMFileTool.getCert();
			String alias =getAlias(cert.getPublicKey());
			String filename = FileUtil.convertBase64Biagonal(alias);
			String p12_filePath=FileUtil.buildFilePathByChdir(filename , ".jit");
			String cer_filePath= FileUtil.buildFilePathByChdir(filename, ".cer");
			generateSmFile(priKey, cert, pwd, p12_filePath);
			generateCertFile(cer_filePath, cert.getEncoded());
			
		} catch (Exception e) {
			setErrorCode("C0000111");
			Log.e(CommonUtil.buildString("import P12 exception[", "C0000111", "]"),
					e.toString(), e);
			throw new PNXClientException("C0000111", e);
		}
	
	}
}
