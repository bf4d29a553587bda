/*
 * Instrumentation tests for a PKCS1Signer that the PNXClientContext creates. Each test builds a
 * fresh signer, gives it the PIN and, for the sha256 cases, switches its digest. It then either
 * signs the fixed plaintext or checks a stored Base64 signature against it. setUp runs before
 * every test, so each one starts with a context that holds the hardware password and a newly
 * initialized HardCardHandler. The d_ tests sign without an alias and verify with key entry 0. The
 * p_ tests pass the alias of key entry 1 to both calls, so the card has to list at least two
 * entries.
 */
package cn.com.talvevo.mctk.test;

import android.content.Context;
import android.test.AndroidTestCase;
import android.util.Log;

import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.mctk.process.PKCS1Signer;
import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.handler.HardCardHandler;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.util.List;

public class PKCS1KeySignerTest extends AndroidTestCase{
	private final String TAG = "PKCS1KeySignerTest";
	/**
	 * Serves both as the context's hardware password in setUp and as each signer's certificate
	 * password.
	 */
	private final String PIN ="66666666";
	/**
	 * Every stored signature below is checked against exactly these bytes, encoded with the
	 * platform default charset.
	 */
	private final byte[] PLANDATA = "dd".getBytes();
	private Context context;
	/**
	 * Both handles are reassigned in setUp, so no test sees state left over from another test's
	 * context or handler.
	 */
	private PNXClientContext pnxclient;
	private HardCardHandler hard = null;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Runs before each test, so every signer is created after the context password is set, and
		// every key list is read from a handler that has already been initialized.
		context = getContext();
		// 获取PNXClientContext实例
		pnxclient = PNXClientContext.getInstance(context, "");
		// 设置key口令到上下文中
		pnxclient.setJHardPassword(PIN);

		// 构造硬件接口
		hard = new HardCardHandler();
		// 初始化硬件
		hard.initialize();
	}

	/**
	 * Uses the signer's default digest and no alias. It only asserts a non-null result, and it
	 * logs the Base64 form, which is the same encoding the verify tests decode.
	 */
	public void test_d_sign_p1_sha1_Test() throws MCTKException {

		PKCS1Signer pKCS1Signer = pnxclient.createPKCS1Signer();
		pKCS1Signer.setCertPwd(PIN);

		byte[] signResult = pKCS1Signer.sign(PLANDATA);

		// 打印字符串
		Log.i(TAG, new String(Base64.encode(signResult)));

		assertNotNull(signResult);
	}

	/**
	 * Decodes a fixed Base64 signature and checks it against PLANDATA with the default digest,
	 * using key entry 0.
	 */
	public void test_d_vsign_p1_sha1_Test() throws Exception {

		PKCS1Signer pKCS1Signer = pnxclient.createPKCS1Signer();
		pKCS1Signer.setCertPwd(PIN);

		String signData = "dCn7ir74XQBRfLS/t5SrIBIumb6YzzWWic0Fx1cyzIxk"
				+ "yE2LumNTb4085llcMdnFwfGN15IDk9LiEpBOaYaiMcvr"
				+ "f3ruuFxD+170OEP2yp0cf+gsskHk3U4Bbltt0QbSAMp7"
				+ "j51YyEdL5NHu86+9X9POien2o7zDd00mkiOGLPw=";
		// Removes CR and LF characters that wrapped Base64 text can contain. The literal above has
		// none, so here the string passes through unchanged.
		signData = signData.replaceAll("\r", "").replaceAll("\n", "");

		// The first key entry on the card supplies the alias. List.get(0) throws
		// IndexOutOfBoundsException if the handler returns an empty list.
		KeyEntry key = hard.getKeyEntryList().get(0);

		// PKCS1签验签	硬件接口
		boolean b = pKCS1Signer.verify(PLANDATA, Base64.decode(signData.getBytes()), key.getAilas());

		Log.i(TAG,String.valueOf(b));

		// Fails the test whenever verify returns false, for example when the digest or the key
		// does not match the one that produced signData.
		assertEquals(b, true);
	}

	/**
	 * Runs the same verification as test_d_vsign_p1_sha1_Test and then reads the signer's
	 * certificate entry, but only when verify returned true. Otherwise c keeps its null value.
	 */
	public void test_d_getcert_vsign_p1_sha1_Test() throws Exception {

		CertEntry c = null;

		PKCS1Signer pKCS1Signer = pnxclient.createPKCS1Signer();
		pKCS1Signer.setCertPwd(PIN);

		String signData = "dCn7ir74XQBRfLS/t5SrIBIumb6YzzWWic0Fx1cyzIxk"
				+ "yE2LumNTb4085llcMdnFwfGN15IDk9LiEpBOaYaiMcvr"
				+ "f3ruuFxD+170OEP2yp0cf+gsskHk3U4Bbltt0QbSAMp7"
				+ "j51YyEdL5NHu86+9X9POien2o7zDd00mkiOGLPw=";
		signData = signData.replaceAll("\r", "").replaceAll("\n", "");

		KeyEntry key = hard.getKeyEntryList().get(0);

		// PKCS1签验签	硬件接口 
		boolean b = pKCS1Signer.verify(PLANDATA, Base64.decode(signData.getBytes()), key.getAilas());

		if (b) {
			c = pKCS1Signer.getCertEntry();
		}

		Log.i(TAG, "Subject:" + c.getSubject() + ";SerialNumber:"
				+ c.getStringSerialNumber() + ";Issuer:" + c.getIssuer());

		assertNotNull(c);

	}

	/**
	 * setDigestAlg is called before sign, so the signature uses SHA256 rather than the signer's
	 * default digest.
	 */
	public void test_d_sign_p1_sha256_Test() throws MCTKException {

		PKCS1Signer pKCS1Signer = pnxclient.createPKCS1Signer();
		pKCS1Signer.setCertPwd(PIN);
		pKCS1Signer.setDigestAlg("SHA256");
		byte[] signResult = pKCS1Signer.sign(PLANDATA);

		// 打印字符串
		Log.i(TAG, new String(Base64.encode(signResult)));

		assertNotNull(signResult);
	}

	/**
	 * This signature string differs from the sha1 one. It verifies only because the signer is set
	 * to the same SHA256 digest before verify is called.
	 */
	public void test_d_vsign_p1_sha256_Test() throws Exception {

		PKCS1Signer pKCS1Signer = pnxclient.createPKCS1Signer();
		pKCS1Signer.setCertPwd(PIN);
		pKCS1Signer.setDigestAlg("SHA256");

		String signData = "lc0VwIhmz/8zYtJuQZWLAeXzBlJbVWJwXe1+6qiYNJ4c"
				+ "0mtmoiVluQEjTQNiYM9sBiQhRGJKOGRnozwDhaX+BGz7"
				+ "LbFw9Nw5DpHknDgyBbjqtCv5kH9zTgG7KYDMoSaryfTn"
				+ "2OUYzIkB7hCsTs5fEwxDHjGxc9hi726KSXMGHN0=";
		signData = signData.replaceAll("\r", "").replaceAll("\n", "");

		KeyEntry key = hard.getKeyEntryList().get(0);

		// PKCS1签验签	硬件接口
		boolean b = pKCS1Signer.verify(PLANDATA, Base64.decode(signData.getBytes()), key.getAilas());

		Log.i(TAG,String.valueOf(b));

		assertEquals(b, true);
	}

	/**
	 * The SHA256 counterpart of test_d_getcert_vsign_p1_sha1_Test, reading the certificate entry
	 * after a successful verify.
	 */
	public void test_d_getcert_vsign_p1_sha256_Test() throws Exception {

		CertEntry c = null;

		PKCS1Signer pKCS1Signer = pnxclient.createPKCS1Signer();
		pKCS1Signer.setCertPwd(PIN);
		pKCS1Signer.setDigestAlg("SHA256");

		String signData = "lc0VwIhmz/8zYtJuQZWLAeXzBlJbVWJwXe1+6qiYNJ4c"
				+ "0mtmoiVluQEjTQNiYM9sBiQhRGJKOGRnozwDhaX+BGz7"
				+ "LbFw9Nw5DpHknDgyBbjqtCv5kH9zTgG7KYDMoSaryfTn"
				+ "2OUYzIkB7hCsTs5fEwxDHjGxc9hi726KSXMGHN0=";
		signData = signData.replaceAll("\r", "").replaceAll("\n", "");

		KeyEntry key = hard.getKeyEntryList().get(0);

		// PKCS1签验签	硬件接口
		boolean b = pKCS1Signer.verify(PLANDATA, Base64.decode(signData.getBytes()), key.getAilas());

		if (b) {
			c = pKCS1Signer.getCertEntry();
		}

		Log.i(TAG, "Subject:" + c.getSubject() + ";SerialNumber:"
				+ c.getStringSerialNumber() + ";Issuer:" + c.getIssuer());

		assertNotNull(c);

	}

	/**
	 * Passes the digest name to createPKCS1Signer instead of calling setDigestAlg afterwards.
	 * Apart from that it matches test_d_sign_p1_sha256_Test.
	 */
	public void test_d_sign_p1_sha256_param_Test() throws MCTKException {

		PKCS1Signer pKCS1Signer = pnxclient.createPKCS1Signer("SHA256");
		pKCS1Signer.setCertPwd(PIN);

		byte[] signResult = pKCS1Signer.sign(PLANDATA);

		// 打印字符串
		Log.i(TAG, new String(Base64.encode(signResult)));

		assertNotNull(signResult);
	}
	
	/**
	 * Signs with an explicit alias taken from key entry 1, so this test needs a second entry on
	 * the card.
	 */
	public void test_p_sign_p1_sha1_Test() throws Exception {

		PKCS1Signer pKCS1Signer = pnxclient.createPKCS1Signer();
		pKCS1Signer.setCertPwd(PIN);

		KeyEntry key = hard.getKeyEntryList().get(1);

		byte[] signResult = pKCS1Signer.sign(PLANDATA, key.getAilas());

		// 打印字符串
		Log.i(TAG, new String(Base64.encode(signResult)));

		assertNotNull(signResult);
	}

	/**
	 * Checks a signature made with key entry 1, which is a different literal from the d_
	 * signatures. It is verified against that entry's alias.
	 */
	public void test_p_vsign_p1_sha1_Test() throws Exception {

		PKCS1Signer pKCS1Signer = pnxclient.createPKCS1Signer();
		pKCS1Signer.setCertPwd(PIN);

		String signData = "QMT6oiKKy6vDe5RFcd4zbOTVPNFNyC9wKFXc5fQVhwto"
				+ "FEzaRrGT+161naRLZR4QIqH0V3P1jScU9YFHHV9EWvmt"
				+ "RodY9kQ+5IF4lMI8ZEdcSGV61FA/3KCzbtug82vefHCn"
				+ "sv4E9BY/6MbD2qibL+CHBDjdUOZZDG2JI46kDl8=";
		signData = signData.replaceAll("\r", "").replaceAll("\n", "");

		// The list is fetched from the handler that setUp initialized. Index 1 requires at least
		// two entries.
		List<KeyEntry> ls = hard.getKeyEntryList();

		KeyEntry key = ls.get(1);

		// PKCS1签验签	硬件接口
		boolean b = pKCS1Signer.verify(PLANDATA, Base64.decode(signData.getBytes()), key.getAilas());

		Log.i(TAG,String.valueOf(b));

		assertEquals(b, true);
	}

	/**
	 * Verifies with key entry 1 using the default digest, then reads the certificate entry only
	 * when verification succeeds.
	 */
	public void test_p_getcert_vsign_p1_sha1_Test() throws Exception {

		CertEntry c = null;

		PKCS1Signer pKCS1Signer = pnxclient.createPKCS1Signer();
		pKCS1Signer.setCertPwd(PIN);

		String signData = "QMT6oiKKy6vDe5RFcd4zbOTVPNFNyC9wKFXc5fQVhwto"
				+ "FEzaRrGT+161naRLZR4QIqH0V3P1jScU9YFHHV9EWvmt"
				+ "RodY9kQ+5IF4lMI8ZEdcSGV61FA/3KCzbtug82vefHCn"
				+ "sv4E9BY/6MbD2qibL+CHBDjdUOZZDG2JI46kDl8=";
		signData = signData.replaceAll("\r", "").replaceAll("\n", "");

		KeyEntry key = hard.getKeyEntryList().get(1);

		// PKCS1签验签	硬件接口
		boolean b = pKCS1Signer.verify(PLANDATA, Base64.decode(signData.getBytes()), key.getAilas());

		if (b) {
			c = pKCS1Signer.getCertEntry();
		}

		Log.i(TAG, "Subject:" + c.getSubject() + ";SerialNumber:"
				+ c.getStringSerialNumber() + ";Issuer:" + c.getIssuer());

		assertNotNull(c);
	}

	/**
	 * Combines an explicit alias from key entry 1 with SHA256, which is set before sign is called.
	 */
	public void test_p_sign_p1_sha256_Test() throws Exception {

		PKCS1Signer pKCS1Signer = pnxclient.createPKCS1Signer();
		pKCS1Signer.setCertPwd(PIN);
		pKCS1Signer.setDigestAlg("SHA256");

		KeyEntry key = hard.getKeyEntryList().get(1);

		byte[] signResult = pKCS1Signer.sign(PLANDATA, key.getAilas());

		// 打印字符串
		Log.i(TAG, new String(Base64.encode(signResult)));

		assertNotNull(signResult);
	}

	/**
	 * The signature literal here corresponds to SHA256 and key entry 1. Changing either the digest
	 * or the index makes the assertion fail.
	 */
	public void test_p_vsign_p1_sha256_Test() throws Exception {

		PKCS1Signer pKCS1Signer = pnxclient.createPKCS1Signer();
		pKCS1Signer.setCertPwd(PIN);
		pKCS1Signer.setDigestAlg("SHA256");

		String signData = "ikiFzbmcb6TztIDDvY4xHKVgQY9DSoUByKe7wBvJWhv1"
				+ "mTB+nXbjMoynhGtsW97D2niPMPies8P6QcRHDurdE1iQ"
				+ "iDS/Md7Anb0k8OcuMY2EBFzQQHvXdettFzh1lcS6KtZ"
				+ "zCxwTLxCJgmU6qjLXaYAIqRLKW+NwwS/x9mPvdOU=";
		signData = signData.replaceAll("\r", "").replaceAll("\n", "");

		List<KeyEntry> ls = hard.getKeyEntryList();

		KeyEntry key = ls.get(1);

		// PKCS1签验签	硬件接口
		boolean b = pKCS1Signer.verify(PLANDATA, Base64.decode(signData.getBytes()), key.getAilas());

		Log.i(TAG,String.valueOf(b));

		assertEquals(b, true);
	}

	/**
	 * Same verification as test_p_vsign_p1_sha256_Test, followed by reading the certificate entry
	 * when verify returns true.
	 */
	public void test_p_getcert_vsign_p1_sha256_Test() throws Exception {

		CertEntry c = null;

		PKCS1Signer pKCS1Signer = pnxclient.createPKCS1Signer();
		pKCS1Signer.setCertPwd(PIN);
		pKCS1Signer.setDigestAlg("SHA256");

		String signData = "ikiFzbmcb6TztIDDvY4xHKVgQY9DSoUByKe7wBvJWhv1"
				+ "mTB+nXbjMoynhGtsW97D2niPMPies8P6QcRHDurdE1iQ"
				+ "iDS/Md7Anb0k8OcuMY2EBFzQQHvXdettFzh1lcS6KtZ"
				+ "zCxwTLxCJgmU6qjLXaYAIqRLKW+NwwS/x9mPvdOU=";
		signData = signData.replaceAll("\r", "").replaceAll("\n", "");

		KeyEntry key = hard.getKeyEntryList().get(1);

		// PKCS1签验签	硬件接口
		boolean b = pKCS1Signer.verify(PLANDATA, Base64.decode(signData.getBytes()), key.getAilas());

		if (b) {
			c = pKCS1Signer.getCertEntry();
		}

		Log.i(TAG, "Subject:" + c.getSubject() + ";SerialNumber:"
				+ c.getStringSerialNumber() + ";Issuer:" + c.getIssuer());

		assertNotNull(c);
	}

	/**
	 * The digest comes from the createPKCS1Signer argument rather than setDigestAlg, and the key
	 * alias comes from entry 1.
	 */
	public void test_p_sign_p1_sha256_param_Test() throws Exception {

		PKCS1Signer pKCS1Signer = pnxclient.createPKCS1Signer("SHA256");
		pKCS1Signer.setCertPwd(PIN);

		KeyEntry key = hard.getKeyEntryList().get(1);

		byte[] signResult = pKCS1Signer.sign(PLANDATA, key.getAilas());

		// 打印字符串
		Log.i(TAG, new String(Base64.encode(signResult)));
		assertNotNull(signResult);
	}

	
}
