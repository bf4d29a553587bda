package cn.com.talvevo.android.test;

import android.content.Context;

import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.android.ida.util.log.JITLOG;
import cn.com.talvevo.android.ida.util.pki.cipher.lib.JExtCardLib;
import cn.com.talvevo.android.ida.util.pki.cipher.param.GenKeyAttribute_Android;
import cn.com.talvevo.android.ida.util.pki.keystore.HardCardManager;
import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS12;
import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS7Android;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cert.X509CertGenerator;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS7;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The card tests of the test screen (MainActivity), run through HardCardManager and the
 * JHARD_ANDROID session on the card of the current hard type. Certificates for the card's keys
 * come from a test CA made on the soft library. A failed test throws; the print-only tests write
 * their outcome to the log.
 */
public class Test_SessionDLL_USBKEY {

	private static final byte[] DATA = "Test_SessionDLL_USBKEY 测试数据".getBytes();

	private final Context context;

	private HardCardManager manager;

	private Session soft;

	private JKeyPair rsaCa, sm2Ca;

	private X509Cert rsaCaCert, sm2CaCert;

	private long serial = System.currentTimeMillis();

	public Test_SessionDLL_USBKEY(Context context) {
		this.context = context;
	}

	/**
	 * Opens the first of the key types (comma separated; none: the type already set) that has a
	 * card, through the key interface (P11 or SKF).
	 */
	public void testbegin(String cfg, String keyTypes, String keyInterface) throws Exception {
		PKIConstant.setAndroidContext(context);
		PKIConstant.setJKeyInterface(keyInterface);
		testend();
		Exception last = null;
		for (String type : keyTypes.length() == 0 ? new String[] {PKIConstant.getJHardType()} : keyTypes.split(",")) {
			try {
				PKIConstant.setJHardType(type);
				manager = new HardCardManager();
				JITLOG.LOG("key {0} ({1}) 初始化成功", type, keyInterface);
				return;
			} catch (Exception e) {
				JITLOG.LOG("key {0} 初始化失败: {1}", type, e);
				last = e;
			}
		}
		throw last;
	}

	public void testend() throws Exception {
		if (manager != null) {
			HardCardManager m = manager;
			manager = null;
			m.Finalize();
		}
	}

	private HardCardManager manager() throws Exception {
		if (manager == null) {
			manager = new HardCardManager();
		}
		return manager;
	}

	private JExtCardLib card() throws Exception {
		manager();
		return (JExtCardLib) JCrypto.getInstance().openSession("JHARD_ANDROID");
	}

	private Session soft() throws PKIException {
		if (soft == null) {
			JCrypto.getInstance().initialize("JSOFT_LIB", null);
			soft = JCrypto.getInstance().openSession("JSOFT_LIB");
		}
		return soft;
	}

	/** Logs in with the PIN the screen set (PKIConstant.setJHardPassword). */
	private void login() throws Exception {
		if (PKIConstant.getJHardPassword() == null) {
			throw new PKIException("C0000701", "未设置key密码");
		}
		manager().verifyPin(PKIConstant.getJHardPassword());
	}

	// ---- the test CA ----

	private void ensureCa() throws Exception {
		if (rsaCa == null) {
			rsaCa = soft().generateKeyPair(new Mechanism("RSA"), 1024);
			sm2Ca = soft().generateKeyPair(new Mechanism("SM2"), 256);
			rsaCaCert = generate(rsaCa.getPublicKey(), "CN=Test RSA CA,C=CN", rsaCa, "CN=Test RSA CA,C=CN");
			sm2CaCert = generate(sm2Ca.getPublicKey(), "CN=Test SM2 CA,C=CN", sm2Ca, "CN=Test SM2 CA,C=CN");
		}
	}

	private X509Cert certify(JKey pubKey, String subject) throws Exception {
		boolean sm2 = pubKey.getKeyType().startsWith("SM2");
		ensureCa();
		return sm2 ? generate(pubKey, subject, sm2Ca, sm2CaCert.getSubject())
				: generate(pubKey, subject, rsaCa, rsaCaCert.getSubject());
	}

	private X509Cert generate(JKey pubKey, String subject, JKeyPair issuerKeys, String issuer) throws Exception {
		X509CertGenerator gen = new X509CertGenerator();
		gen.setIssuer(issuer);
		gen.setSubject(subject);
		gen.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		gen.setNotAfter(new Date(System.currentTimeMillis() + 365L * 86400000L));
		gen.setPublicKey(pubKey);
		gen.setSignatureAlg(pubKey.getKeyType().startsWith("SM2") ? "SM3withSM2Encryption" : "SHA1withRSAEncryption");
		gen.setSerialNumber(BigInteger.valueOf(serial++));
		return new X509Cert(gen.generateX509Cert(issuerKeys.getPrivateKey(), soft()));
	}

	private X509Cert certify(P10RequestData request, String subject) throws Exception {
		PKCS10 p10 = new PKCS10(soft());
		p10.load(request.getP10Request().getBytes());
		return certify(p10.getPubKey(), subject);
	}

	/** Makes a key pair and its certificate on the card; answers the CKID. */
	private String makeCert(String keyType) throws Exception {
		String subject = "CN=USBKEY " + keyType + " " + serial + ",O=Test,C=CN";
		P10RequestData request = manager().genP10Request(subject, keyType, keyType.equals("RSA") ? 1024 : 256);
		if (!manager().ImportCert(request.getCKID(), certify(request, subject))) {
			throw new PKIException("8100", "导入证书失败");
		}
		return request.getCKID();
	}

	private static boolean isSM2(KeyEntry entry) throws PKIException {
		return entry.getCert().getPublicKey().getKeyType().startsWith("SM2");
	}

	private List<KeyEntry> keyEntries() throws Exception {
		List<KeyEntry> list = manager().getCerts();
		List<byte[]> keys = card().getCKIDList();
		for (int i = list.size() - 1; i >= 0; i--) {
			boolean hasKey = false;
			for (byte[] ckid : keys) {
				hasKey |= new String(ckid).equals(list.get(i).getAilas());
			}
			if (!hasKey) {
				list.remove(i);
			}
		}
		return list;
	}

	/** Signs with each certificate's card key (SM2 only when sm2) and verifies on the soft library. */
	private int signAndVerify(boolean sm2Only) throws Exception {
		int signed = 0;
		for (KeyEntry entry : keyEntries()) {
			if (sm2Only && !isSM2(entry)) {
				continue;
			}
			Mechanism mech = new Mechanism(isSM2(entry) ? "SM3withSM2Encryption" : "SHA1withRSAEncryption");
			byte[] signature = card().sign(mech, entry.getKey(), DATA);
			if (!soft().verifySign(mech, entry.getCert().getPublicKey(), DATA, signature)) {
				throw new PKIException("8125", "验证签名失败 " + entry.getCert().getSubject());
			}
			JITLOG.LOG("签名验签成功: {0}", entry.getCert().getSubject());
			signed++;
		}
		if (signed == 0) {
			throw new PKIException("8125", "设备中无可签名的证书");
		}
		return signed;
	}

	/** Opens an envelope made to the card certificate with the card's key. */
	private boolean envelope(KeyEntry entry, String cipher, String keyType, int keyBits) throws Exception {
		Mechanism mech = new Mechanism(cipher);
		if (cipher.contains("CBC")) {
			CBCParam iv = new CBCParam();
			iv.setIv(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
			mech.setParam(iv);
		}
		P7Param param = new P7Param();
		param.SetEnvParam(soft().generateKey(new Mechanism(keyType), keyBits), mech, new X509Cert[] {entry.getCert()},
				new Mechanism[] {new Mechanism(isSM2(entry) ? "SM2_RAW" : "RSA/ECB/PKCS1PADDING")});
		byte[] env = new PKCS7(soft()).genP7_Env(DATA, param);
		PKCS7Android p7 = new PKCS7Android(card());
		p7.load(env);
		byte[] plain = p7.verifyP7Env(new p7recCertKey[] {new p7recCertKey(entry.getKey(), entry.getCert())}, null);
		return Arrays.equals(DATA, plain);
	}

	/**
	 * Encrypts to the certificate's public key (a double certificate's encryption certificate)
	 * on the soft library and decrypts on the card.
	 */
	private boolean encryptDecrypt(KeyEntry entry) throws Exception {
		KeyEntry env = manager().getEnvCert(entry.getAilas());
		if (env != null) {
			entry = env;
		}
		Mechanism mech = new Mechanism(isSM2(entry) ? "SM2_RAW" : "RSA/ECB/PKCS1PADDING");
		byte[] enc = soft().encrypt(mech, entry.getCert().getPublicKey(), DATA);
		return Arrays.equals(DATA, card().decrypt(mech, entry.getKey(), enc));
	}

	private KeyEntry first(boolean sm2) throws Exception {
		for (KeyEntry entry : keyEntries()) {
			if (isSM2(entry) == sm2) {
				return entry;
			}
		}
		throw new PKIException("8100", "设备中无" + (sm2 ? "SM2" : "RSA") + "证书");
	}

	private void symmetric(String cipher, String keyType, int keyBits) throws Exception {
		JKey key = card().generateKey(new Mechanism(keyType), keyBits);
		byte[] enc = card().encrypt(new Mechanism(cipher), key, DATA);
		boolean ok = Arrays.equals(DATA, card().decrypt(new Mechanism(cipher), key, enc));
		System.out.println(cipher + " 加解密" + (ok ? "成功" : "失败"));
		JITLOG.LOG("{0} 加解密{1}", cipher, ok ? "成功" : "失败");
	}

	// ---- the tests ----

	/** An SM2 certificate is made on the card, and an SM4 envelope to it opens with the card key. */
	public boolean test_envoping() throws Exception {
		login();
		int index = indexOf(makeCert("SM2"));
		return envelope(manager().getCerts().get(index), "SM4_ECB", "SM4", 128);
	}

	private int indexOf(String ckid) throws Exception {
		List<KeyEntry> list = manager().getCerts();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getAilas().equals(ckid)) {
				return i;
			}
		}
		throw new PKIException("8100", "设备中无此证书 " + ckid);
	}

	public void Test_USBKEY_MakeCert_singleSM2() throws Exception {
		login();
		indexOf(makeCert("SM2"));
	}

	public void Test_USBKEY_MakeCert_DoubleSM2() throws Exception {
		login();
		String subject = "CN=USBKEY double " + serial + ",O=Test,C=CN";
		P10RequestData request = manager().genP10Request(subject, "SM2", 256);
		X509Cert signCert = certify(request, subject);
		JKeyPair encKeys = soft().generateKeyPair(new Mechanism("SM2"), 256);
		X509Cert encCert = certify(encKeys.getPublicKey(), subject);
		byte[] envKey = soft().WrapPriKey(signCert.getPublicKey(), null, new Mechanism("SM2_RAW"),
				new Mechanism("SM4_ECB"), encKeys.getPrivateKey());
		if (!manager().ImportDoubleCert(request.getCKID(), signCert, encCert, envKey)) {
			throw new PKIException("8100", "导入双证失败");
		}
	}

	public void Test_USBKEY_SM2_GetCerts_Sign_VerifySign() throws Exception {
		login();
		signAndVerify(true);
	}

	/** Whether a double certificate's encryption certificate is found, and its key opens an envelope. */
	public boolean test_getEnvCert() throws Exception {
		login();
		for (KeyEntry entry : manager().getCerts()) {
			KeyEntry env = manager().getEnvCert(entry.getAilas());
			if (env != null) {
				JITLOG.LOG("加密证书: {0}", env.getCert().getSubject());
				return envelope(env, "SM4_ECB", "SM4", 128);
			}
		}
		return false;
	}

	public void test_Rsa_env_dec() throws Exception {
		login();
		boolean ok = encryptDecrypt(first(false));
		System.out.println("RSA 加解密" + (ok ? "成功" : "失败"));
	}

	public void test_readCertEncDec() throws Exception {
		login();
		for (KeyEntry entry : keyEntries()) {
			boolean ok = encryptDecrypt(entry);
			System.out.println(entry.getCert().getSubject() + " 加解密" + (ok ? "成功" : "失败"));
		}
	}

	public void test_sm1_enc() throws Exception {
		login();
		symmetric("SCB2_ECB", "SCB2", 128);
	}

	public void test_sm4_enc() throws Exception {
		login();
		symmetric("SM4_ECB", "SM4", 128);
	}

	public void test_rsa_envoping_wangxind() throws Exception {
		login();
		boolean ok = envelope(first(false), "DESede/CBC/PKCS7Padding", "DESede", 192);
		System.out.println("RSA 数字信封" + (ok ? "成功" : "失败"));
	}

	public void Test_USBKEY_GetCerts_sm2_enc_dec() throws Exception {
		login();
		for (KeyEntry entry : keyEntries()) {
			if (isSM2(entry)) {
				boolean ok = encryptDecrypt(entry);
				System.out.println(entry.getCert().getSubject() + " SM2加解密" + (ok ? "成功" : "失败"));
			}
		}
	}

	/** A key pair with no certificate: made on the card, signs, is verified, is destroyed. */
	public void Test_USBKEY_GetNoCerts_Sign_VerifySign(String pin) throws Exception {
		manager().verifyPin(pin);
		GenKeyAttribute_Android attr = new GenKeyAttribute_Android();
		attr.setUserCKID(true);
		attr.setCkID(UUID.randomUUID().toString());
		attr.setCkLable("no cert");
		JKeyPair pair = card().generateKeyPair(new Mechanism("SM2", attr), 256);
		try {
			Mechanism mech = new Mechanism("SM3withSM2Encryption");
			byte[] signature = card().sign(mech, pair.getPrivateKey(), DATA);
			if (!soft().verifySign(mech, pair.getPublicKey(), DATA, signature)) {
				throw new PKIException("8125", "验证签名失败");
			}
		} finally {
			manager().DestroyKeyPair(attr.getCkID());
		}
	}

	/** Imports the test CA's certificates as trust certificates. */
	public void Test_USBKEY_importTrustCert(String pin) throws Exception {
		manager().verifyPin(pin);
		ensureCa();
		if (!manager().ImportCert(rsaCaCert) || !manager().ImportCert(sm2CaCert)) {
			throw new PKIException("8100", "导入信任证书失败");
		}
	}

	/** Deletes the certificates that have no private key on the card. */
	public void Test_USBKEY_DeleteTrustCert() throws Exception {
		login();
		List<byte[]> keys = card().getCKIDList();
		int deleted = 0;
		for (KeyEntry entry : manager().getCerts()) {
			boolean hasKey = false;
			for (byte[] ckid : keys) {
				hasKey |= new String(ckid).equals(entry.getAilas());
			}
			if (!hasKey) {
				manager().DestroyCert(entry.getAilas());
				manager().DestroyKeyPair(entry.getAilas());
				deleted++;
			}
		}
		if (deleted == 0) {
			throw new PKIException("8100", "设备中无信任证书");
		}
	}

	/** Imports a PFX (an RSA key of the soft library and its certificate) into the card. */
	public void Test_USBKEY_importpfx() throws Exception {
		login();
		JKeyPair keys = soft().generateKeyPair(new Mechanism("RSA"), 1024);
		X509Cert cert = certify(keys.getPublicKey(), "CN=USBKEY pfx " + serial + ",O=Test,C=CN");
		byte[] pfx = new PKCS12().generatePfxData(keys.getPrivateKey(), cert, "123456".toCharArray());
		if (!manager().ImportPFXCert(pfx, "123456")) {
			throw new PKIException("8100", "导入PFX失败");
		}
	}

	public void Test_USBKEY_MakeCert(String pin) throws Exception {
		manager().verifyPin(pin);
		makeCert("RSA");
	}

	public void Test_USBKEY_GetCerts_Sign_VerifySign(String pin) throws Exception {
		manager().verifyPin(pin);
		signAndVerify(false);
	}

	/** Deletes every certificate and key pair on the card. */
	public void Test_USBKEY_delcert() throws Exception {
		login();
		for (KeyEntry entry : manager().getCerts()) {
			manager().DestroyCert(entry.getAilas());
		}
		for (byte[] ckid : card().getCKIDList()) {
			manager().DestroyKeyPair(new String(ckid));
		}
		if (!manager().getCerts().isEmpty()) {
			throw new PKIException("8100", "删除证书失败");
		}
	}

	public void Test_ChangePin(String oldPin, String newPin) throws Exception {
		if (!manager().ChangePin(oldPin, newPin)) {
			throw new PKIException("C0000402", "修改密码失败");
		}
	}
}
