package cn.com.talvevo.android.ida.util.pki.cipher.lib;

import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.android.ida.util.pki.cipher.JKey_Android;
import cn.com.talvevo.android.ida.util.pki.cipher.param.GenKeyAttribute_Android;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PKIToolConfig;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JHandle;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.cipher.param.EnvkeyParam;
import org.bouncycastle.util.encoders.Hex;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The "JHARD_ANDROID" session of JCrypto: a token card (chosen by PKIConstant.getJHardType())
 * reached through its containers. A container is named by its CKID and holds a key pair, the
 * certificate object and, for double certificates, the encryption certificate and key. Keys on the
 * card are JKey_Android references ("..._CKID", the bytes are the CKID); work with them is done by
 * the card, the rest (hashes, public-key work, keys given by value) by the soft library.
 * A card session key (after decrypt with a data mechanism) is a "CKC_KEYTYPE_SYMMETRYID" key whose
 * bytes are its handle.
 */
public class JExtCardLib implements Session {

	public static final String SYMMETRY_ID = "CKC_KEYTYPE_SYMMETRYID";

	private final JSoftLib soft = new JSoftLib();

	private PKIToolConfig cfgTag;

	private TokenCard card;

	public JExtCardLib() {
	}

	/** Opens the card of the current hard type, with the options of the cfg section. */
	public void Initialize(String cfg) throws PKIException {
		PKIToolConfig tag = new PKIToolConfig();
		tag.LoadOpt(cfg);
		this.cfgTag = tag;
		soft.setCfgTag(tag);
		card = TokenCard.open(PKIConstant.getJHardType());
	}

	public void Finalize() throws PKIException {
		if (card != null) {
			card.logout();
			card = null;
		}
	}

	private TokenCard card() throws PKIException {
		if (card == null) {
			throw new PKIException("8102", "加密会话未进行初始化 JHARD_ANDROID");
		}
		return card;
	}

	private static boolean onCard(JKey key) {
		return key != null && key.getKeyType() != null && key.getKeyType().endsWith("_CKID");
	}

	private static boolean sessionKey(JKey key) {
		return key != null && SYMMETRY_ID.equals(key.getKeyType());
	}

	private static byte[] readAll(InputStream in) throws PKIException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new PKIException("8120", "读取数据失败", e);
		}
	}

	// ---- PIN ----

	public boolean verifyPin(byte[] pin) throws PKIException {
		return card().verifyPin(pin);
	}

	public boolean ChangePin(byte[] oldPin, byte[] newPin) throws PKIException {
		return card().changePin(oldPin, newPin);
	}

	// ---- objects ----

	/**
	 * Writes a certificate object. The data is a DER certificate, or (label "sm2DoubleCert" /
	 * "rsaDoubleCert") the double-certificate form: a 2-byte item count, then per item a 5-byte
	 * decimal length and the item in hex. Its items are the signing and the encryption
	 * certificate and, with 6 items, the encryption key sent enveloped to the signing key:
	 * cipher (SM4, SM1, SF33, 3DES), encrypted session key, public key, encrypted private key.
	 */
	@Override
	public boolean createCertObject(byte[] dn, byte[] certData, byte[] keyId) throws PKIException {
		String ckid = new String(keyId);
		String label = dn == null ? null : new String(dn);
		if (!"sm2DoubleCert".equals(label) && !"rsaDoubleCert".equals(label)) {
			new X509Cert(certData);
			return card().putCert(ckid, label, certData);
		}
		List<byte[]> items = new ArrayList<byte[]>();
		int count = Integer.parseInt(new String(certData, 0, 2).trim());
		int pos = 2;
		for (int i = 0; i < count; i++) {
			int len = Integer.parseInt(new String(certData, pos, 5).trim());
			items.add(Hex.decode(new String(certData, pos + 5, len)));
			pos += 5 + len;
		}
		X509Cert envCert = new X509Cert(items.get(1));
		if (count == 6 && !card().importEnvelopedKey(ckid, new String(items.get(2)), items.get(3), items.get(5))) {
			return false;
		}
		return card().putCert(ckid, label, items.get(0)) && card().putEncCert(ckid, envCert.getEncoded());
	}

	@Override
	public boolean destroyCertObject(byte[] dn, byte[] keyId) throws PKIException {
		return card().destroyCert(new String(keyId));
	}

	@Override
	public byte[] getCertObject(byte[] keyId) throws PKIException {
		return card().getCert(new String(keyId));
	}

	public boolean createPublicKeyObject(byte[] keyId, byte[] label, JKey pubKey) throws PKIException {
		return card().putPublicKey(new String(keyId), new String(label), pubKey);
	}

	public boolean createPrivateKeyObject(byte[] keyId, byte[] label, JKey prvKey) throws PKIException {
		return card().putPrivateKey(new String(keyId), new String(label), prvKey);
	}

	private KeyEntry entry(String ckid, byte[] cert) throws PKIException {
		KeyEntry entry = new KeyEntry();
		entry.setCert(new X509Cert(cert));
		String alg = card().getKeyAlg(ckid);
		if (alg == null) {
			alg = entry.getCert().getPublicKey().getKeyType().replace("_Public", "");
		}
		entry.setKey(new JKey_Android(alg + "_Private_CKID", ckid.getBytes()));
		entry.setAilas(ckid);
		return entry;
	}

	/** The certificates on the card: each with its container's key and the CKID as alias. */
	public List<KeyEntry> getCerts() throws PKIException {
		List<KeyEntry> list = new ArrayList<KeyEntry>();
		for (String ckid : card().getCertIds()) {
			list.add(entry(ckid, card().getCert(ckid)));
		}
		return list;
	}

	/** The encryption certificate of a double-certificate container, or null. */
	public KeyEntry getEnvCert(byte[] keyId) throws PKIException {
		String ckid = new String(keyId);
		byte[] cert = card().getEncCert(ckid);
		return cert == null ? null : entry(ckid, cert);
	}

	/** The CKIDs of the containers that hold a private key. */
	public List<byte[]> getCKIDList() throws PKIException {
		List<byte[]> list = new ArrayList<byte[]>();
		for (String ckid : card().getKeyIds()) {
			list.add(ckid.getBytes());
		}
		return list;
	}

	/**
	 * Signs with the first container that holds a certificate and its key (or the given card
	 * key): SM3withSM2 or SHA1withRSA unless a mechanism is given. Answers the signature and the
	 * DER certificate.
	 */
	public List<byte[]> defaultSign(Mechanism mechanism, JKey key, byte[] sourceData) throws PKIException {
		String ckid = key == null ? null : new String(key.getKey());
		if (ckid == null) {
			for (String id : card().getCertIds()) {
				if (card().hasPrivateKey(id)) {
					ckid = id;
					break;
				}
			}
		}
		if (ckid == null || card().getCert(ckid) == null) {
			throw new PKIException("8125", "签名操作失败 设备中无证书");
		}
		if (mechanism == null) {
			mechanism = new Mechanism("SM2".equals(card().getKeyAlg(ckid)) ? "SM3withSM2Encryption" : "SHA1withRSAEncryption");
		}
		List<byte[]> list = new ArrayList<byte[]>();
		list.add(card().sign(ckid, mechanism, sourceData));
		list.add(card().getCert(ckid));
		return list;
	}

	/**
	 * With a GenKeyAttribute_Android parameter the pair is made in the card container it names
	 * (or in a new one); the private key comes back as its card reference.
	 */
	@Override
	public JKeyPair generateKeyPair(Mechanism mechanism, int keyLength) throws PKIException {
		if (!(mechanism.getParam() instanceof GenKeyAttribute_Android)) {
			return soft.generateKeyPair(mechanism, keyLength);
		}
		GenKeyAttribute_Android attr = (GenKeyAttribute_Android) mechanism.getParam();
		String ckid = attr.isUserCKID() ? attr.getCkID() : null;
		String alg = mechanism.getMechanismType();
		JKeyPair pair = card().generateKeyPair(ckid, attr.getCkLable(), alg, keyLength);
		if (ckid == null) {
			List<String> ids = card().getKeyIds();
			ckid = ids.get(ids.size() - 1);
		}
		return new JKeyPair(pair.getPublicKey(), new JKey_Android(alg + "_Private_CKID", ckid.getBytes()));
	}

	/** Destroys the keys of the container that the GenKeyAttribute_Android parameter names. */
	@Override
	public boolean DestroyKeyPair(Mechanism mechanism) throws PKIException {
		GenKeyAttribute_Android attr = (GenKeyAttribute_Android) mechanism.getParam();
		return card().destroyKeys(attr.getCkID());
	}

	// ---- crypto ----

	@Override
	public byte[] sign(Mechanism mechanism, JKey prvKey, byte[] sourceData) throws PKIException {
		if (onCard(prvKey)) {
			return card().sign(new String(prvKey.getKey()), mechanism, sourceData);
		}
		return soft.sign(mechanism, prvKey, sourceData);
	}

	@Override
	public byte[] sign(Mechanism mechanism, JKey prvKey, InputStream sourceData) throws PKIException {
		if (onCard(prvKey)) {
			return sign(mechanism, prvKey, readAll(sourceData));
		}
		return soft.sign(mechanism, prvKey, sourceData);
	}

	@Override
	public byte[] encrypt(Mechanism mechanism, JKey enKey, byte[] sourceData) throws PKIException {
		if (sessionKey(enKey)) {
			return card().sessionCrypt(enKey.getKey(), mechanism, sourceData, true);
		}
		return soft.encrypt(mechanism, enKey, sourceData);
	}

	@Override
	public byte[] decrypt(Mechanism mechanism, JKey deKey, byte[] encryptedData) throws PKIException {
		if (onCard(deKey)) {
			return card().decrypt(new String(deKey.getKey()), mechanism, encryptedData);
		}
		if (sessionKey(deKey)) {
			return card().sessionCrypt(deKey.getKey(), mechanism, encryptedData, false);
		}
		return soft.decrypt(mechanism, deKey, encryptedData);
	}

	/**
	 * Decrypts a wrapped session key with a card key and keeps it on the card for the data
	 * mechanism; answers the key's handle (see SYMMETRY_ID).
	 */
	public byte[] decrypt(Mechanism mechanism, JKey deKey, byte[] encryptedKey, Mechanism dataMechanism)
			throws PKIException {
		Mechanism keyMech = soft.encMech2genMech(dataMechanism);
		if (keyMech == null) {
			throw new PKIException("8121", "解密操作失败 不支持的对称算法 " + dataMechanism.getMechanismType());
		}
		if (!onCard(deKey)) {
			throw new PKIException("8121", "解密操作失败 非设备中的私钥");
		}
		return card().unwrapKey(new String(deKey.getKey()), mechanism, encryptedKey, keyMech.getMechanismType());
	}

	@Override
	public byte[] decrypt(Mechanism mechanism, JKey deKey, InputStream encryptedData) throws PKIException {
		if (onCard(deKey) || sessionKey(deKey)) {
			return decrypt(mechanism, deKey, readAll(encryptedData));
		}
		return soft.decrypt(mechanism, deKey, encryptedData);
	}

	@Override
	public String getCfgTagName() throws PKIException {
		return "JHARD_ANDROID";
	}

	@Override
	public void setCfgTag(PKIToolConfig cfg) throws PKIException {
		this.cfgTag = cfg;
		soft.setCfgTag(cfg);
	}

	@Override
	public PKIToolConfig getCfgTag() throws PKIException {
		return cfgTag;
	}

	// ---- the soft library's work ----

	@Override
	public byte[] digest(Mechanism mechanism, byte[] sourceData) throws PKIException {
		return soft.digest(mechanism, sourceData);
	}

	@Override
	public byte[] mac(Mechanism mechanism, JKey key, byte[] sourceData) throws PKIException {
		return soft.mac(mechanism, key, sourceData);
	}

	@Override
	public boolean verifyMac(Mechanism mechanism, JKey key, byte[] sourceData, byte[] macData) throws PKIException {
		return soft.verifyMac(mechanism, key, sourceData, macData);
	}

	@Override
	public boolean verifySign(Mechanism mechanism, JKey pubKey, byte[] sourceData, byte[] signData) throws PKIException {
		return soft.verifySign(mechanism, pubKey, sourceData, signData);
	}

	@Override
	public JKey generateKey(Mechanism mechanism, int keyLength) throws PKIException {
		return soft.generateKey(mechanism, keyLength);
	}

	@Override
	public JKey generatePBEKey(Mechanism mechanism, char[] password) throws PKIException {
		return soft.generatePBEKey(mechanism, password);
	}

	@Override
	public byte[] generateRandom(Mechanism mechanism, int length) throws PKIException {
		return soft.generateRandom(mechanism, length);
	}

	@Override
	public byte[] digest(Mechanism mechanism, InputStream sourceData) throws PKIException {
		return soft.digest(mechanism, sourceData);
	}

	@Override
	public byte[] mac(Mechanism mechanism, JKey key, InputStream sourceData) throws PKIException {
		return soft.mac(mechanism, key, sourceData);
	}

	@Override
	public boolean verifyMac(Mechanism mechanism, JKey key, InputStream sourceData, byte[] macData) throws PKIException {
		return soft.verifyMac(mechanism, key, sourceData, macData);
	}

	@Override
	public boolean verifySign(Mechanism mechanism, JKey pubKey, InputStream sourceData, byte[] signData) throws PKIException {
		return soft.verifySign(mechanism, pubKey, sourceData, signData);
	}

	@Override
	public byte[] encrypt(Mechanism mechanism, JKey enKey, InputStream sourceData) throws PKIException {
		return soft.encrypt(mechanism, enKey, sourceData);
	}

	@Override
	public long encrypt(Mechanism mechanism, JKey enKey, InputStream sourceData, OutputStream out) throws PKIException {
		return soft.encrypt(mechanism, enKey, sourceData, out);
	}

	@Override
	public long decrypt(Mechanism mechanism, JKey deKey, InputStream encryptedData, OutputStream out) throws PKIException {
		return soft.decrypt(mechanism, deKey, encryptedData, out);
	}

	@Override
	public byte[] decryptFinal(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException {
		return soft.decryptFinal(handle, mechanism, sourceData);
	}

	@Override
	public JHandle decryptInit(Mechanism mechanism, JKey deKey) throws PKIException {
		return soft.decryptInit(mechanism, deKey);
	}

	@Override
	public byte[] decryptUpdate(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException {
		return soft.decryptUpdate(handle, mechanism, sourceData);
	}

	@Override
	public byte[] encryptFinal(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException {
		return soft.encryptFinal(handle, mechanism, sourceData);
	}

	@Override
	public JHandle encryptInit(Mechanism mechanism, JKey enKey) throws PKIException {
		return soft.encryptInit(mechanism, enKey);
	}

	@Override
	public byte[] encryptUpdate(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException {
		return soft.encryptUpdate(handle, mechanism, sourceData);
	}

	@Override
	public boolean updateKeyPair(Mechanism mechanism, JKey pubKey, JKey prvKey, int hardPos) throws PKIException {
		return soft.updateKeyPair(mechanism, pubKey, prvKey, hardPos);
	}

	@Override
	public List<byte[]> WrapKeyEnc(JKey pubKey, JKey sysKey, Mechanism pubEncMech, Mechanism sysEncMech, byte[] data)
			throws PKIException {
		return soft.WrapKeyEnc(pubKey, sysKey, pubEncMech, sysEncMech, data);
	}

	@Override
	public byte[] WrapPriKey(JKey pubKey, JKey sysKey, Mechanism pubEncMech, Mechanism sysEncMech, JKey priKey)
			throws PKIException {
		return soft.WrapPriKey(pubKey, sysKey, pubEncMech, sysEncMech, priKey);
	}

	@Override
	public JHandle SignInit(Mechanism mechanism, JKey prvKey) throws PKIException {
		return soft.SignInit(mechanism, prvKey);
	}

	@Override
	public void SignUpdate(JHandle handle, byte[] sourceData) throws PKIException {
		soft.SignUpdate(handle, sourceData);
	}

	@Override
	public byte[] SignFinal(JHandle handle) throws PKIException {
		return soft.SignFinal(handle);
	}

	@Override
	public byte[] SignFinal(JHandle handle, int signDataLen) throws PKIException {
		return soft.SignFinal(handle, signDataLen);
	}

	@Override
	public JHandle VerifyInit(Mechanism mechanism, JKey key) throws PKIException {
		return soft.VerifyInit(mechanism, key);
	}

	@Override
	public void VerifyUpdate(JHandle handle, byte[] sourceData) throws PKIException {
		soft.VerifyUpdate(handle, sourceData);
	}

	@Override
	public boolean VerifyFinal(JHandle handle, byte[] signData) throws PKIException {
		return soft.VerifyFinal(handle, signData);
	}

	@Override
	public JHandle DigestInit(Mechanism mechanism) throws PKIException {
		return soft.DigestInit(mechanism);
	}

	@Override
	public void DigestUpdate(JHandle handle, byte[] sourceData) throws PKIException {
		soft.DigestUpdate(handle, sourceData);
	}

	@Override
	public byte[] DigestFinal(JHandle handle) throws PKIException {
		return soft.DigestFinal(handle);
	}

	@Override
	public byte[] signHash(Mechanism mechanism, JKey prvKey, byte[] digest) throws PKIException {
		if (onCard(prvKey)) {
			return card().signHash(new String(prvKey.getKey()), mechanism, digest);
		}
		return soft.signHash(mechanism, prvKey, digest);
	}

	@Override
	public EnvkeyParam generateKeyPair_ex(JKey pubKey, Mechanism mechanism, int keyLength, String prvid, String pubid)
			throws PKIException {
		return soft.generateKeyPair_ex(pubKey, mechanism, keyLength, prvid, pubid);
	}

	@Override
	public JKey decryptPrvEnv(JKey prvKey, byte[] envKeyData) throws PKIException {
		return soft.decryptPrvEnv(prvKey, envKeyData);
	}
}
