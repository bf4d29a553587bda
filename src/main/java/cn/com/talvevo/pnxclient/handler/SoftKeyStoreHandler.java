package cn.com.talvevo.pnxclient.handler;

import android.content.Context;

import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS12;
import cn.com.talvevo.android.ida.util.pki.util.SmSplitFile;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM2;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Util;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;
import cn.com.talvevo.ida.util.pki.util.SMFileTool;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.pojo.CertResponse;
import cn.com.talvevo.pnxclient.util.CommonUtil;
import cn.com.talvevo.pnxclient.util.FileUtil;
import cn.com.talvevo.pnxclient.util.PubFileVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Base64;

/**
 * The software certificate store, files in the cache folder (PNXConfigConstant.CACHEDIR). Each
 * entry is named by its alias, the Base64 SHA1 digest of its public key, with '/' written as '-'
 * in file names:
 * <ul>
 * <li>RSA: &lt;name&gt;.pfx (key and certificate, PKCS#12 under the certificate password) and
 * &lt;name&gt;.cer (the certificate, for listing); the encryption certificate of a double
 * certificate is the entry &lt;alias&gt;_dle.</li>
 * <li>SM2: the SM2 key file (SMFileTool) split in &lt;name&gt;_1.jit, _2.jit, _3.jit and
 * &lt;name&gt;.cer; for a double certificate also &lt;name&gt;_N.doublejit and
 * &lt;name&gt;.doublecer. Older stores hold the whole file as &lt;name&gt;.p12 /
 * .doublep12.</li>
 * <li>A key pair waiting for its certificate: &lt;name&gt;.softpub (line 1 the request, line 2
 * the request encrypted with the password) and &lt;name&gt;.softpri (line 1 the key type, line 2
 * the private key encrypted with the password).</li>
 * </ul>
 */
public class SoftKeyStoreHandler implements IKeyStoreHandler {

	private static final String PFX = ".pfx";
	private static final String CER = ".cer";
	private static final String DOUBLE_CER = ".doublecer";
	private static final String JIT = ".jit";
	private static final String DOUBLE_JIT = ".doublejit";
	private static final String PUB = ".softpub";
	private static final String PRI = ".softpri";
	private static final String ENC_SUFFIX = "_dle";

	private Context context;

	private String bind;

	private String password;

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void setBind(String bind) {
		this.bind = bind;
	}

	@Override
	public void initialize() throws Exception {
		JCrypto.getInstance().initialize("JSOFT_LIB", null);
		new File(PNXConfigConstant.CACHEDIR).mkdirs();
	}

	@Override
	public void finalizes() {
	}

	@Override
	public Session getSession() throws PKIException {
		return JCrypto.getInstance().openSession("JSOFT_LIB");
	}

	@Override
	public void setPrivateKeyPassWord(String pwd) throws PNXClientException {
		if (CommonUtil.isEmpty(pwd)) {
			throw new PNXClientException("C0000101");
		}
		this.password = pwd;
	}

	/**
	 * The RSA entries, each with its certificate.
	 */
	@Override
	public List<KeyEntry> getKeyEntryList() throws Exception {
		List<KeyEntry> list = new ArrayList<KeyEntry>();
		File[] files = FileUtil.loadFilesByEXT(PNXConfigConstant.CACHEDIR, PFX);
		if (files == null) {
			return list;
		}
		for (File file : files) {
			String name = file.getName().substring(0, file.getName().length() - PFX.length());
			if (FileUtil.isFileExist(path(name, CER))) {
				list.add(entry(name.replace('-', '/'), readCert(path(name, CER)), null));
			}
		}
		return list;
	}

	/**
	 * The entry with its private key: RSA from its PFX, SM2 from its key file; C0000002 when
	 * there is none, C0000202 (RSA) or C0000110 (SM2) for a wrong password.
	 */
	@Override
	public KeyEntry getKeyEntry(String alias, String pwd) throws Exception {
		String name = FileUtil.convertBase64Biagonal(alias);
		if (!FileUtil.isFileExist(path(name, PFX))) {
			KeyEntry sm2Entry = loadSm2(name, pwd);
			if (sm2Entry == null) {
				throw new PNXClientException("C0000002", "证书不存在:" + alias);
			}
			sm2Entry.setAilas(alias);
			return sm2Entry;
		}
		PKCS12 pkcs12 = new PKCS12();
		try {
			pkcs12.load(FileUtil.readfile(path(name, PFX)));
			pkcs12.decrypt(pwd.toCharArray());
			return entry(alias, pkcs12.getCertificate(), pkcs12.getPrivateKey());
		} catch (PKIException e) {
			throw new PNXClientException("C0000202", e);
		}
	}

	/**
	 * The SM2 entry (.p12 or split .jit files), else the RSA entry.
	 */
	@Override
	public KeyEntry getSm2KeyEntry(String alias, String pwd) throws Exception {
		KeyEntry sm2Entry = loadSm2(FileUtil.convertBase64Biagonal(alias), pwd);
		return sm2Entry != null ? sm2Entry : getKeyEntry(alias, pwd);
	}

	private KeyEntry loadSm2(String name, String pwd) throws PNXClientException {
		KeyEntry entry = null;
		if (FileUtil.isFileExist(path(name, ".p12"))) {
			entry = FileUtil.loadSM2KeyEntry(pwd, path(name, ".p12"), context, bind);
		} else if (FileUtil.isSm2SplitFileExists(name)) {
			entry = FileUtil.loadSM2SplitFile(name, pwd, context, bind);
		}
		// The SM2 file holds no check of its own: now and then a wrong password decrypts to a
		// well-padded key, which is refused here as the key of another certificate.
		if (entry != null && !keyOfCert(entry)) {
			throw new PNXClientException("C0000110");
		}
		return entry;
	}

	private static boolean keyOfCert(KeyEntry entry) {
		try {
			SM2 sm2 = SM2.Instance();
			ECPoint pub = sm2.ecc_point_g.multiply(Util.hardKey2SoftPrivKey(entry.getKey()));
			return pub.equals(sm2.ecc_curve.decodePoint(Util.hardKey2SoftPubKey(entry.getCert().getPublicKey())));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The certificate of the alias. For "&lt;alias&gt;_dle" of an SM2 double certificate, its
	 * encryption certificate. C0000002 when there is none.
	 */
	@Override
	public KeyEntry getPublicKeyEntry(String alias) throws Exception {
		String name = FileUtil.convertBase64Biagonal(alias);
		if (FileUtil.isFileExist(path(name, CER))) {
			return entry(alias, readCert(path(name, CER)), null);
		}
		if (name.endsWith(ENC_SUFFIX)) {
			String signName = name.substring(0, name.length() - ENC_SUFFIX.length());
			if (FileUtil.isFileExist(path(signName, DOUBLE_CER))) {
				return entry(alias, readCert(path(signName, DOUBLE_CER)), null);
			}
		}
		throw new PNXClientException("C0000002", "证书不存在:" + alias);
	}

	@Override
	public KeyEntry getPublicEncKeyEntry(String alias) throws PNXClientException, Exception {
		return getPublicKeyEntry(alias + ENC_SUFFIX);
	}

	@Override
	public X509Certificate getCert() throws Exception {
		return null;
	}

	/**
	 * Deletes the RSA entry with its encryption entry, or the key pair waiting under that name.
	 */
	@Override
	public boolean delKeyEntry(String alias) throws Exception {
		String name = FileUtil.convertBase64Biagonal(alias);
		boolean found = FileUtil.isFileExist(path(name, PFX)) || FileUtil.isFileExist(path(name, PRI));
		String[] suffixes = { PFX, CER, PUB, PRI };
		for (String suffix : suffixes) {
			FileUtil.deleteFile(path(name, suffix));
			FileUtil.deleteFile(path(name + ENC_SUFFIX, suffix));
		}
		return found;
	}

	@Override
	public boolean delKeyEntry(String alias, String pwd) throws Exception {
		getKeyEntry(alias, pwd);
		return delKeyEntry(alias);
	}

	@Override
	public boolean changePassword(String alias, String oldPwd, String newPwd) throws Exception {
		if (CommonUtil.isEmpty(newPwd)) {
			throw new PNXClientException("C0000101");
		}
		KeyEntry keyEntry = getKeyEntry(alias, oldPwd);
		KeyEntry encEntry = null;
		if (FileUtil.isFileExist(path(FileUtil.convertBase64Biagonal(alias + ENC_SUFFIX), PFX))) {
			encEntry = getKeyEntry(alias + ENC_SUFFIX, oldPwd);
		}
		writeEntry(alias, keyEntry.getCert(), keyEntry.getKey(), newPwd);
		if (encEntry != null) {
			writeEntry(alias + ENC_SUFFIX, encEntry.getCert(), encEntry.getKey(), newPwd);
		}
		return true;
	}

	/**
	 * Makes an RSA or SM2 key pair and its request, and keeps the key under the password until
	 * its certificate is saved; the CKID is the key's file name.
	 */
	@Override
	public P10RequestData genP10Request(String subject, String keyType, int keySize) throws Exception {
		String type = keyType.toUpperCase();
		JKeyPair keyPair = getSession().generateKeyPair(new Mechanism(type), keySize);
		return savePending(subject, type, keyPair.getPublicKey(), keyPair.getPrivateKey());
	}

	@Override
	public P10RequestData genP10RequestWithSubject(String subject, String keyType, int keySize, String pwd)
			throws Exception {
		setPrivateKeyPassWord(pwd);
		return genP10Request(subject, keyType, keySize);
	}

	/**
	 * A request for the key of the entry, kept like a new key pair so that the renewed
	 * certificate is saved the same way.
	 */
	@Override
	public P10RequestData genUpdatedP10Request(String subject, String keyType, KeyEntry keyEntry)
			throws Exception {
		return savePending(subject, keyType.toUpperCase(), keyEntry.getCert().getPublicKey(), keyEntry.getKey());
	}

	/**
	 * Saves the certificate with the waiting key of the request ckid, under the password set.
	 */
	@Override
	public void saveCert(String ckid, X509Cert cert) throws Exception {
		JKey prvKey = readPrivateKey(path(ckid, PRI), password);
		writeEntry(alias(cert), cert, prvKey, password);
		deletePending(ckid);
	}

	@Override
	public void saveKeyCert(KeyEntry keyEntry) throws Exception {
		writeEntry(alias(keyEntry.getCert()), keyEntry.getCert(), keyEntry.getKey(), password);
	}

	@Override
	public void saveKeyCertWithAlias(KeyEntry keyEntry, String alias) throws Exception {
		writeEntry(alias, keyEntry.getCert(), keyEntry.getKey(), password);
	}

	/**
	 * An RSA double certificate: the signing certificate with the waiting key, the encryption
	 * certificate with the key the CA sent; when renewing (isSave false) the encryption entry keeps
	 * its key.
	 */
	@Override
	public void saveDoubleCert(String ckid, X509Cert cert, X509Cert doublecert, String doubleEncryptedSessionKey,
			String sessionKeyAlg, String doubleEncryptedPrivateKey, boolean isSave, JKeyPair keyPair)
			throws Exception {
		String alias = alias(cert);
		JKey signKey = readPrivateKey(path(ckid, PRI), password);
		JKey encKey;
		if (isSave) {
			encKey = decryptRsaEncKey(signKey, doubleEncryptedSessionKey, sessionKeyAlg, doubleEncryptedPrivateKey);
		} else {
			encKey = getKeyEntry(alias + ENC_SUFFIX, password).getKey();
		}
		writeEntry(alias, cert, signKey, password);
		writeEntry(alias + ENC_SUFFIX, doublecert, encKey, password);
		deletePending(ckid);
	}

	/**
	 * An SM2 certificate with the waiting key, or, when renewing (isSave false), with the key of
	 * its entry.
	 */
	@Override
	public void saveSM2Cert(String ckid, X509Cert cert, String pwd, String certalias, boolean isSave)
			throws PKIException, Exception {
		String name = FileUtil.convertBase64Biagonal(certalias);
		JKey prvKey = isSave ? readPrivateKey(path(ckid, PRI), pwd) : getSm2KeyEntry(name, pwd).getKey();
		writeSm2(name, JIT, CER, cert, prvKey, pwd);
		if (isSave) {
			deletePending(ckid);
		}
	}

	/**
	 * An SM2 double certificate; envPriKey is the encryption key the CA sent, wrapped for the
	 * signing key (null when renewing: the encryption key is kept).
	 */
	@Override
	public void saveSM2DoubleCert(String CKID, X509Cert cert, X509Cert envCert, byte[] envPriKey, String pwd,
			String alias, boolean saveFlag) throws PKIException, Exception {
		String name = FileUtil.convertBase64Biagonal(alias);
		JKey signKey;
		JKey encKey;
		if (saveFlag) {
			signKey = readPrivateKey(path(CKID, PRI), pwd);
			encKey = unwrapSm2EncKey(signKey, envPriKey);
		} else {
			signKey = getSm2KeyEntry(name, pwd).getKey();
			encKey = FileUtil.isFileExist(path(name, ".doublep12"))
					? FileUtil.loadSM2KeyEntry(pwd, path(name, ".doublep12"), context, bind).getKey()
					: FileUtil.loadSM2SplitFile(name, pwd, context, bind, DOUBLE_JIT).getKey();
		}
		writeSm2(name, JIT, CER, cert, signKey, pwd);
		writeSm2(name, DOUBLE_JIT, DOUBLE_CER, envCert, encKey, pwd);
		if (saveFlag) {
			deletePending(CKID);
		}
	}

	/**
	 * Writes the SM2 key file (or the split part the path names) again under the new password.
	 */
	@Override
	public boolean updateSM2Pwd(KeyEntry keyEntry, String filePath, String newPwd) throws PKIException, Exception {
		byte[] sm = SMFileTool.genSM2FileFromJIT(newPwd, keyEntry.getCert(), keyEntry.getKey());
		SmSplitFile.genAllSm2File(sm, filePath);
		return true;
	}

	/**
	 * The waiting request that holds the key of one of the certificates; C0000202 when its
	 * password differs, C0000111 when there is none.
	 */
	@Override
	public PubFileVo getPubCertFileWithP7b(X509Cert[] certs, String pwd) throws PNXClientException {
		setPrivateKeyPassWord(pwd);
		List<PubFileVo> p10List = FileUtil.getPubFileContent(PNXConfigConstant.CACHEDIR, PUB);
		for (X509Cert cert : certs) {
			String certAlias;
			try {
				certAlias = alias(cert);
			} catch (Exception e) {
				Log.e("getPubCertFileWithP7b", e.toString());
				continue;
			}
			for (PubFileVo pubFile : p10List) {
				if (certAlias.equals(pubFile.getP10Alias())) {
					if (!pubFile.isEquals(pwd)) {
						throw new PNXClientException("C0000202");
					}
					String name = pubFile.getFileName().substring(0, pubFile.getFileName().length() - PUB.length());
					pubFile.setCert(cert);
					pubFile.setAlias(name);
					pubFile.setRepacleAlias(name);
					return pubFile;
				}
			}
		}
		throw new PNXClientException("C0000111", "导入证书失败,导入证书与p10不匹配");
	}

	@Override
	public void saveRsaSignleWithP7b(String priPath, X509Cert cert, String pwd) throws Exception {
		writeEntry(alias(cert), cert, readPrivateKey(priPath, pwd), pwd);
	}

	@Override
	public void saveSm2SignleWithP7b(String alias, String priPath, X509Cert cert, String pwd) throws Exception {
		writeSm2(FileUtil.convertBase64Biagonal(alias), JIT, CER, cert, readPrivateKey(priPath, pwd), pwd);
	}

	@Override
	public void saveRsaDoubleWithP7b(X509Cert cert, X509Cert doubleCert, CertResponse response, String pwd,
			String priPath) throws Exception {
		JKey signKey = readPrivateKey(priPath, pwd);
		JKey encKey = decryptRsaEncKey(signKey, response.getDoubleEncryptedSessionKey(),
				response.getSessionKeyAlg(), response.getDoubleEncryptedPrivateKey());
		String alias = alias(cert);
		writeEntry(alias, cert, signKey, pwd);
		writeEntry(alias + ENC_SUFFIX, doubleCert, encKey, pwd);
	}

	@Override
	public void saveSm2DoubleWithP7b(String alias, String pwd, X509Cert cert, X509Cert doubleCert,
			CertResponse response, String priPath) throws Exception {
		JKey signKey = readPrivateKey(priPath, pwd);
		JKey encKey = unwrapSm2EncKey(signKey, Base64.decode(response.getDoubleEncryptedPrivateKey()));
		String name = FileUtil.convertBase64Biagonal(alias);
		writeSm2(name, JIT, CER, cert, signKey, pwd);
		writeSm2(name, DOUBLE_JIT, DOUBLE_CER, doubleCert, encKey, pwd);
	}

	private P10RequestData savePending(String subject, String keyType, JKey pubKey, JKey prvKey)
			throws Exception {
		if (password == null) {
			throw new PNXClientException("C0000101");
		}
		Session session = getSession();
		String signAlg = "SM2".equals(keyType) ? "SM3withSM2Encryption" : "SHA1withRSAEncryption";
		String p10 = new String(new PKCS10(session).generateCertificationRequestData_B64(signAlg, subject, pubKey,
				null, prvKey));
		PKCS10 parser = new PKCS10(session);
		parser.load(p10.getBytes());
		String name = FileUtil.convertBase64Biagonal(digest(parser.getPubKey()));
		writeFile(path(name, PUB), p10 + "\n" + new String(Base64.encode(encrypt(password, p10.getBytes()))));
		writeFile(path(name, PRI), prvKey.getKeyType() + "\n" + new String(Base64.encode(encrypt(password, prvKey.getKey()))));
		P10RequestData data = new P10RequestData();
		data.setP10Request(p10);
		data.setCKID(name);
		return data;
	}

	private JKey readPrivateKey(String priPath, String pwd) throws Exception {
		String[] lines = new String(FileUtil.readfile(priPath)).split("\n");
		byte[] key = getSession().decrypt(new Mechanism("DESede/ECB/PKCS7Padding"), desKey(pwd),
				Base64.decode(lines[1].trim()));
		return new JKey(lines[0].trim(), key);
	}

	private void deletePending(String name) {
		FileUtil.deleteFile(path(name, PUB));
		FileUtil.deleteFile(path(name, PRI));
	}

	/**
	 * The encryption key of an RSA double certificate: the session key is encrypted for the
	 * signing key (PKCS#1), the private key (PKCS#8) with the session key ("3DES": DESede ECB).
	 */
	private JKey decryptRsaEncKey(JKey signKey, String encSessionKey, String sessionKeyAlg,
			String encPrivateKey) throws Exception {
		if (!"3DES".equals(sessionKeyAlg)) {
			throw new PNXClientException("C0000111", "不支持的对称算法:" + sessionKeyAlg);
		}
		Session session = getSession();
		byte[] sessionKey = session.decrypt(new Mechanism("RSA/ECB/PKCS1PADDING"), signKey,
				Base64.decode(encSessionKey));
		byte[] prvKey = session.decrypt(new Mechanism("DESede/ECB/PKCS7Padding"), new JKey("DESede", sessionKey),
				Base64.decode(encPrivateKey));
		return new JKey("RSA_Private", prvKey);
	}

	/**
	 * The encryption key of an SM2 double certificate, as the soft library's WrapPriKey makes it:
	 * SEQUENCE { SM4 AlgorithmIdentifier, SM4 key encrypted for the signing key (SM2), public key,
	 * SM4-ECB(32 zero bytes || d) }.
	 */
	private JKey unwrapSm2EncKey(JKey signKey, byte[] envPriKey) throws Exception {
		ASN1Sequence seq = DERSequence.getInstance(Parser.writeBytes2DERObj(envPriKey));
		String oid = AlgorithmIdentifier.getInstance(seq.getObjectAt(0)).getObjectId().getId();
		if (!oid.equals(PKCSObjectIdentifiers.gm_SM4.getId())) {
			throw new PNXClientException("C0000111", "不支持的对称算法:" + oid);
		}
		Session session = getSession();
		byte[] sysKey = session.decrypt(new Mechanism("SM2_RAW"), signKey,
				Parser.writeDERObj2Bytes(seq.getObjectAt(1)));
		Mechanism sm4 = new Mechanism("SM4_ECB");
		sm4.setPad(false);
		byte[] data = session.decrypt(sm4, new JKey("SM4", sysKey), ((DERBitString) seq.getObjectAt(3)).getBytes());
		byte[] d = new byte[32];
		System.arraycopy(data, data.length - 32, d, 0, 32);
		return Util.getPrvKey(d);
	}

	private void writeEntry(String alias, X509Cert cert, JKey prvKey, String pwd) throws Exception {
		String name = FileUtil.convertBase64Biagonal(alias);
		byte[] pfx = new PKCS12().generatePfxData(prvKey, cert, pwd.toCharArray());
		writeFile(path(name, PFX), pfx);
		writeFile(path(name, CER), cert.getEncoded());
	}

	private void writeSm2(String name, String keySuffix, String certSuffix, X509Cert cert, JKey prvKey, String pwd)
			throws Exception {
		byte[] sm = SMFileTool.genSM2FileFromJIT(pwd, cert, prvKey);
		SmSplitFile.genAllSm2File(sm, path(name, keySuffix));
		FileUtil.deleteFile(path(name, JIT.equals(keySuffix) ? ".p12" : ".doublep12"));
		writeFile(path(name, certSuffix), cert.getEncoded());
	}

	private KeyEntry entry(String alias, X509Cert cert, JKey key) {
		KeyEntry keyEntry = new KeyEntry();
		keyEntry.setAilas(alias);
		keyEntry.setCert(cert);
		keyEntry.setKey(key);
		return keyEntry;
	}

	private String alias(X509Cert cert) throws Exception {
		return digest(cert.getPublicKey());
	}

	private String digest(JKey pubKey) throws PKIException {
		return new String(Base64.encode(getSession().digest(new Mechanism("SHA1"), pubKey.getKey())));
	}

	/** The DESede key of a password: its bytes padded to 24 with 0x0a, as PubFileVo reads it. */
	private JKey desKey(String pwd) {
		byte[] pwdByte = pwd.getBytes();
		byte[] key = new byte[24];
		for (int i = 0; i < key.length; i++) {
			key[i] = i < pwdByte.length ? pwdByte[i] : 0x0a;
		}
		return new JKey("DESede", key);
	}

	private byte[] encrypt(String pwd, byte[] data) throws PKIException {
		return getSession().encrypt(new Mechanism("DESede/ECB/PKCS7Padding"), desKey(pwd), data);
	}

	private X509Cert readCert(String filePath) throws Exception {
		return new X509Cert(FileUtil.readfile(filePath));
	}

	private static String path(String name, String suffix) {
		return FileUtil.buildFilePathByChdir(name, suffix);
	}

	private static void writeFile(String filePath, String text) throws IOException {
		writeFile(filePath, text.getBytes());
	}

	private static void writeFile(String filePath, byte[] data) throws IOException {
		FileOutputStream fos = new FileOutputStream(filePath);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}
}
