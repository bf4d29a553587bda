/*
 * Creates and opens PKCS#7 enveloped data for the manager's key store. encrypt resolves each
 * recipient alias to a certificate and makes a fresh symmetric key for the chosen algorithm. It
 * then picks an RSA or SM2 wrapping mechanism per certificate and passes everything through a
 * P7Param to PKCS7.genP7_Env. open_enevlope finds one private key and certificate, trying SM2
 * files on disk before the key store, then loads the envelope through decEnvelopP7 and loadP7 and
 * decrypts it through envelopDec and verifyP7Env with that single recipient. All of this runs on
 * the keyStoreHandler, context and bind inherited from BaseManager.
 */
package cn.com.talvevo.mctk.process;

import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS7Android;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS7;
import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.BaseManager;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.handler.HardCardHandler;
import cn.com.talvevo.pnxclient.handler.SoftKeyStoreHandler;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.security.SecureRandom;

/**
 * 数字信封管理器， 处理数字信封的加解密
 */
public class EnevlopeManager extends BaseManager{

	/**
	 * 生成对称加密
	 */
	public byte[] encrypt(String plainData, String[] certAilas,
			String symmetricsEncryptAlgMark) throws Exception {
		// plainData is Base64 text that is decoded only at the end. A null plainData, or a null or
		// empty algorithm mark, is rejected before any key store access.
		if (plainData == null) {
			throw new MCTKException("AF000013");
		}
		/** 对称密钥的密钥标识 */
		if (symmetricsEncryptAlgMark == null
				|| symmetricsEncryptAlgMark.equals("")) {
			throw new MCTKException("AF000014");
		}
		
		// The sm1 mark is refused with AF000017 when the key store is a SoftKeyStoreHandler; every
		// other mark goes on.
		if(keyStoreHandler instanceof SoftKeyStoreHandler){
			if(symmetricsEncryptAlgMark.equals("sm1")){
				throw new MCTKException("AF000017");
			}
		}
		
		KeyEntry[] entrys = new KeyEntry[certAilas.length];

		byte[] p7data = null;
		KeyEntry[] keyEntrys;
		Session session = keyStoreHandler.getSession();
		
		/**获取证书上的公钥*/
		try {
			
			// For sm4 or sm1 on a soft store, recipients come from SM2 double-certificate files
			// via FileUtil. Hardware stores and every other mark go through getDoubleKeyEntrys.
			// Any lookup exception is reported only as AF000019.
			if (symmetricsEncryptAlgMark.equals("sm4") || symmetricsEncryptAlgMark.equals("sm1")) {
				if (keyStoreHandler instanceof HardCardHandler) {
					keyEntrys = getDoubleKeyEntrys(certAilas);
				} else {
					keyEntrys = FileUtil.getDoubleSm2CertEntrys(certAilas);
				}
			} else {
				keyEntrys = getDoubleKeyEntrys(certAilas);
			}
			
		} catch(Exception e){
			throw new MCTKException("AF000019");
		}

		// This check also guarantees that x509Certs[0] exists for the log line below.
		if (keyEntrys == null || keyEntrys.length == 0) {
			throw new MCTKException("AF000004");
		}
		
		
		X509Cert[] x509Certs = getX509Cers(keyEntrys);
		PKCS7 p7 = new PKCS7(session);
		
		JKey symmetricsKey ;//对称密钥
		Mechanism symmetricsAlgorithm;//对称密钥算法
		
		
		// sm4 generates a 16-byte SM4 key on a separate JSOFT_LIB software session, used with
		// SM4_ECB, whatever session the key store has.
		if (symmetricsEncryptAlgMark.equals("sm4")) {
			Session sessionsoft = JCrypto.getInstance().openSession("JSOFT_LIB",null);
			
			Mechanism keyGen = new Mechanism("SM4");
			
			symmetricsKey = sessionsoft.generateKey(keyGen,16);			
			
			symmetricsAlgorithm = new Mechanism("SM4_ECB");
			
		} else if (symmetricsEncryptAlgMark.equals("sm1")) {
			
			// sm1 generates the 16-byte SCB2 key on the key store's own session and uses it with
			// SCB2_ECB.
			Mechanism keyGen = new Mechanism("SCB2");
			
			symmetricsKey = session.generateKey(keyGen,16);
			
			
			symmetricsAlgorithm = new Mechanism("SCB2_ECB");
			
		} else {
			
			// Any other mark gets a random DESede key with ECB and PKCS7 padding: 24 bytes for
			// des3 and 16 bytes for anything else. For example, a mark of aes still yields a
			// 16-byte DESede key.
			symmetricsKey = handleSymmetricsKey(symmetricsEncryptAlgMark, "DESede");
			
			symmetricsAlgorithm = handleSymmetricsAlgorithm(symmetricsEncryptAlgMark, "DESede/ECB/PKCS7Padding");
			
		}

		// One mechanism per certificate, in the same order as x509Certs.
		Mechanism[] asymmetricAlgorithm = handleAsymmetricAlgorithm(x509Certs);
		P7Param param = new P7Param();
		
		Log.i("EnevloperManager", "x509Cert："+x509Certs[0].getSubject()+","+x509Certs[0].getStringSerialNumber());
		param.SetEnvParam(symmetricsKey, symmetricsAlgorithm, x509Certs, asymmetricAlgorithm);  

		// The envelope wraps the decoded bytes, not the Base64 text.
		byte[] resutlt=Base64.decode(plainData);
		
		p7data = p7.genP7_Env(resutlt,
				param);

		return p7data;
	}
	
	/**
	 *  开通用数字信封
	 */
	public byte[] open_enevlope(byte[] resultData, String certAila,
			String certPwd) throws Exception {
		/**解密得到结果*/
		KeyEntry keyEntry = null;

		// Key lookup order is the alias .doublep12 file, the .doublejit split file, the .p12 file,
		// the plain split file, then the key store; the first source found wins. A
		// PNXClientException while loading either p12 file is logged and rethrown rather than
		// falling through to the next source.
		String p12doublefilePath = FileUtil.buildFilePathByChdir(certAila,".doublep12");
		if (FileUtil.isFileExist(p12doublefilePath)){
			try {
				keyEntry = FileUtil.loadSM2KeyEntry(certPwd, p12doublefilePath, context,bind);
				
			} catch (PNXClientException e) {
				Log.e("EnevloperException","first  Envcert get error is pwd exception");
				throw e;
			}

		} else if (FileUtil.isSm2SplitFileExists(certAila, ".doublejit")) {
			
			keyEntry = FileUtil.loadSM2SplitFile(certAila, certPwd, context,bind,".doublejit");

		} else {
			String p12filePath = FileUtil.buildFilePathByChdir(certAila,".p12");
			if (FileUtil.isFileExist(p12filePath)) {
				try {
					keyEntry = FileUtil.loadSM2KeyEntry(certPwd, p12filePath, context,bind);
					
				} catch (PNXClientException e) {
					Log.e("EnevloperException","first cet get error is pwd exception");
					throw e;
				}
			} else if (FileUtil.isSm2SplitFileExists(certAila)) {
				
				keyEntry = FileUtil.loadSM2SplitFile(certAila, certPwd, context,bind);

			} else {
				// The key store is first asked for the encryption entry: alias_dle on a soft
				// store, or the public encryption entry on hardware after setting the password.
				// Any exception leaves flag true, and the ordinary entry under the plain alias is
				// used instead.
				keyStoreHandler.setBind(bind);
				keyStoreHandler.setContext(context);
				boolean flag = true;
				//读取双证书。若不存在，则再次读取单证书
				try {
					if(keyStoreHandler instanceof SoftKeyStoreHandler){
						
						String tempAlias = certAila + "_dle";
						
						keyEntry = keyStoreHandler.getKeyEntry(tempAlias, certPwd);
					}else{
						String tempAlias = certAila;
						
						keyStoreHandler.setPrivateKeyPassWord(certPwd);
						
						keyEntry = keyStoreHandler.getPublicEncKeyEntry(tempAlias);
					}
					
					flag = false;
					
				} catch (Exception e) {
					Log.e("enevlopeGetEntry", "dle :"+e.toString());
				}
				
				if(flag){
					keyEntry = keyStoreHandler.getKeyEntry(certAila, certPwd);
				}
			}
		}
		// The same entry supplies the recipient key and certificate, and the envelope is opened
		// for this single recipient.
		Log.i("EnevlopeManager", "serialNum :"+keyEntry.getCert().getStringSerialNumber()+",cert using......");
		return envelopDec(decEnvelopP7(resultData), keyEntry.getKey(),
				keyEntry.getCert());

	}

	/**
	 * 加载待解密的数字信封
	 */
	public PKCS7 decEnvelopP7(byte[] resultData) throws Exception {
		Session session = keyStoreHandler.getSession();
		PKCS7 p7;
		p7 = loadP7(resultData, session);

		return p7;
	}

	/**
	 * 加载P7
	 */
	public PKCS7 loadP7(byte[] data, Session session) throws Exception {
		PKCS7 p7;
		// A JSoftLib session gets the plain PKCS7 parser; any other session gets PKCS7Android.
		if (session instanceof JSoftLib) {
			p7 = new PKCS7(session);
		} else {
			p7 = new PKCS7Android(session);
		}

		try {
			p7.load(data);
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
		return p7;
	}

	/**
	 * 验证数字信封
	 */
	public byte[] envelopDec(PKCS7 p7, JKey privateKey, X509Cert x509Cert)
			throws Exception {
		p7recCertKey rec = new p7recCertKey(privateKey, x509Cert);
		p7recCertKey[] recs = { rec };
		// No IV is given; null is passed through to PKCS7.verifyP7Env.
		return verifyP7Env(p7, recs, null);
	}

	/**
	 * 验证数字信封
	 */
	public byte[] verifyP7Env(PKCS7 p7, p7recCertKey[] recs, Object iv)
			throws Exception {
		byte[] bs = null;
		try {
			bs = p7.verifyP7Env(recs, iv);
		} catch (Exception e) {
			throw e;
		}
		return bs;
	}

	/**
	 * 此函数用于取得信封的信息，该信封必须是 已使用对称密钥进行加密
	 */
	public P7Param p7Params(PKCS7 p7) throws Exception {
		P7Param param = null;
		try {
			// Returns null instead of throwing when GetP7Cnt raises a PKIException; other
			// exceptions propagate.
			param = p7.GetP7Cnt();
		} catch (PKIException e) {
		}
		return param;
	}

	/**
	 * 生成数字信封
	 */
	public byte[] genP7_Env(PKCS7 p7, byte[] data, P7Param param)
			throws Exception {
		byte[] bs = null;
		try {
			// Returns null instead of throwing when genP7_Env raises a PKIException; other
			// exceptions propagate.
			bs = p7.genP7_Env(data, param);
		} catch (PKIException e) {
		}
		return bs;
	}

	/**
	 * 根据证书的公钥，获得对应的证书的类型
	 * 
	 * @param x509Cert
	 * @return
	 * @throws Exception
	 */
	private String parserState(X509Cert x509Cert) throws Exception {
		// RSA_Public maps to RSA_1024 or RSA_2048 by key length, and SM2_Public maps to SM2. An
		// RSA key of any other length, for example 3072 bits, gives null, as does any other key
		// type.
		String certType = getPublicKey(x509Cert).getKeyType();
		if (certType.equals("RSA_Public")) {
			int length = getKeyLength(x509Cert);
			if (length == 1024) {
				return "RSA_1024";
			} else if (length == 2048) {
				return "RSA_2048";
			}
		}
		if (certType.equals("SM2_Public")) {
			return "SM2";
		}
		return null;
	}

	/**
	 * 获得公钥长度
	 */
	public int getKeyLength(X509Cert x509Cert) throws Exception {
		// Returns 0 when Parser.getKeyLength throws a PKIException, so parserState treats such a
		// key as neither 1024 nor 2048.
		int length = 0;
		try {
			length = Parser.getKeyLength(x509Cert.getPublicKey());
		} catch (PKIException e) {
		}
		return length;
	}

	/**
	 * 组织证书
	 * 
	 * @param keyEntrys
	 * @return
	 */
	private X509Cert[] getX509Cers(KeyEntry[] keyEntrys) {
		X509Cert[] x509Certs = new X509Cert[keyEntrys.length];
		for (int i = 0; i < keyEntrys.length; i++) {
			x509Certs[i] = keyEntrys[i].getCert();
		}
		return x509Certs;
	}

	/**
	 * 获取keyEntrys
	 * 
	 * @return
	 * @throws Exception
	 */
	private KeyEntry[] getKeyEntrys(String[] certAilas) throws Exception {
		// Looks up the public entry under each exact alias, keeping the same index as the input
		// array.
		KeyEntry[] keyentrys = new KeyEntry[certAilas.length];
		for (int i = 0; i < certAilas.length; i++) {
			keyentrys[i] = keyStoreHandler.getPublicKeyEntry(certAilas[i]);
		}
		return keyentrys;
	}

	/**
	 * 获取双证书
	 *
	 */
	private KeyEntry[] getDoubleKeyEntrys(String[] certAilas) throws Exception {
		KeyEntry[] keyentrys = new KeyEntry[certAilas.length];
		
		// For each alias the encryption certificate is tried first: alias_dle on a soft store, or
		// the public encryption entry on hardware. On any exception it is logged, and the plain
		// public entry under the same alias is used; exceptions from that fallback propagate.
		for(int i=0;i<certAilas.length;i++){
			boolean isDouble = true;
			try {
				if(keyStoreHandler instanceof SoftKeyStoreHandler){
					String tmpAlias = certAilas[i] + "_dle";
					keyentrys[i] = keyStoreHandler.getPublicKeyEntry(tmpAlias);
				}else{
					String tmpAlias = certAilas[i];
					keyentrys[i] = keyStoreHandler.getPublicEncKeyEntry(tmpAlias);
				}
				isDouble = false;
			} catch (Exception e) {
				Log.e("getDoubleKeyEntrys", "dle,"+e.toString());
			}
			if(isDouble){
				keyentrys[i] = keyStoreHandler.getPublicKeyEntry(certAilas[i]);
			}
		}
		
		return keyentrys;
		
	}

	/**
	 * 组织对称密钥
	 * 
	 * @param symmetricsEncryptAlgMark
	 * @param keyType
	 * @return
	 * @throws Exception
	 */
	private JKey handleSymmetricsKey(String symmetricsEncryptAlgMark,
			String keyType) throws Exception {
		JKey symmetricsKey;
		if (symmetricsEncryptAlgMark.equals("des3")) {
			symmetricsKey = new JKey(keyType, generateKey(24));
		} else {
			symmetricsKey = new JKey(keyType, generateKey(16));
		}
		return symmetricsKey;
	}

	/**
	 * 组织对称算法
	 * 
	 * @param symmetricsEncryptAlgMark
	 * @param symmetricsAlgorithm
	 * @return
	 * @throws Exception
	 */
	private Mechanism handleSymmetricsAlgorithm(
			String symmetricsEncryptAlgMark, String symmetricsAlgorithm)
			throws Exception {
		// The mark is ignored; the mechanism is built from the given algorithm string alone.
		return new Mechanism(symmetricsAlgorithm);
	}

	/**
	 * 组织非对称算法
	 * 
	 * @param certs
	 * @return
	 * @throws Exception
	 */
	private Mechanism[] handleAsymmetricAlgorithm(X509Cert[] certs)
			throws Exception {
		Mechanism[] asymmetricAlgorithm = new Mechanism[certs.length];
		for (int index = 0; index < certs.length; index++) {
			X509Cert cert = certs[index];
			JKey publicKey = cert.getPublicKey();

			// A key type other than RSA_Public or SM2_Public leaves that slot null.
			if (publicKey.getKeyType().equals("RSA_Public")) {
				asymmetricAlgorithm[index] = new Mechanism(
						"RSA/ECB/PKCS1PADDING");
			}

			if (publicKey.getKeyType().equals("SM2_Public")) {
				asymmetricAlgorithm[index] = new Mechanism("SM2_RAW");
			}
		}
		return asymmetricAlgorithm;
	}

	/**
	 * 获取公钥对象
	 * 
	 * @param x509Cert
	 * @return
	 * @throws Exception
	 */

	public JKey getPublicKey(X509Cert x509Cert) throws Exception {
		JKey key = null;
		try {
			// Returns null when getPublicKey throws a PKIException.
			key = x509Cert.getPublicKey();
		} catch (PKIException e) {
		}
		return key;
	}

	/**
	 * 产生对称密钥
	 * 
	 * @param sum
	 * @return
	 */
	private byte[] generateKey(int sum) {
		byte[] encrypt = new byte[sum];
		// A new SecureRandom fills all sum bytes on each call.
		SecureRandom roll = new SecureRandom();
		roll.nextBytes(encrypt);
		return encrypt;
	}

}
