package cn.com.talvevo.fido.client;

import cn.com.talvevo.fido.tlv.AlgAndEncodingEnum;
import cn.com.talvevo.fido.util.Constant;
import cn.com.talvevo.fido.util.FidoEntry;
import cn.com.talvevo.fido.util.PkiTool;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM2Result;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Util;
import cn.com.talvevo.ida.util.pki.util.FidoUtil;
import cn.com.talvevo.mctk.process.PKCS1Signer;
import cn.com.talvevo.pnxclient.PNXClientContext;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.Base64;

/**
 * What the registration and authentication assertions share: the user's certificate stands for
 * the authenticator key (its key signs, its public key digest is the key id), the digest
 * algorithm of the entry hashes the final challenge and signs.
 */
abstract class AssertionBuilder {

	/** Authenticator version of ASSERTION_INFO. */
	static final int AUTHENTICATOR_VERSION = 1;

	/** authenticationMode of ASSERTION_INFO: the user was verified (PIN or fingerprint). */
	static final byte USER_VERIFIED = 1;

	protected final FidoEntry fidoEntry;

	protected final X509Cert cert;

	AssertionBuilder(FidoEntry fidoEntry) throws PKIException {
		this.fidoEntry = fidoEntry;
		this.cert = new X509Cert(Base64.decode(fidoEntry.getCert().getBase64Cert()));
	}

	protected byte[] aaid() {
		return Constant.AAID.getBytes(StandardCharsets.UTF_8);
	}

	/** The signature algorithm id of the entry's digest algorithm (from mctk.properties). */
	protected byte[] signAlg() {
		return uint16(fidoEntry.getAlg().getAlg() & 0xFF);
	}

	/** Public key encoding: the certificate's SubjectPublicKeyInfo (DER). */
	protected byte[] pubKeyAlg() throws PKIException {
		return uint16(cert.getPublicKey().getKeyType().startsWith("SM")
				? AlgAndEncodingEnum.UAF_ALG_KEY_ECC_X962_DER.id
				: AlgAndEncodingEnum.UAF_ALG_KEY_RSA_2048_DER.id);
	}

	protected byte[] publicKey() {
		return cert.getCertStructure().getSubjectPublicKeyInfo().getDEREncoded();
	}

	protected byte[] keyId() {
		return PkiTool.getAlias(cert).getBytes(StandardCharsets.UTF_8);
	}

	/** The hash of fcParams (its UTF-8 text) with the entry's digest algorithm. */
	protected byte[] finalChallenge(String fcParams) throws PKIException {
		JCrypto.getInstance().initialize("JSOFT_LIB", null);
		return JCrypto.getInstance().openSession("JSOFT_LIB")
				.digest(new Mechanism(fidoEntry.getAlg().getAlgDec()), fcParams.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Signs with the certificate's key, opened with the entry's password (a wrong password throws
	 * MCTKException). An SM2 signature is given raw (r and s, 32 bytes each).
	 */
	protected byte[] sign(byte[] data) throws Exception {
		PKCS1Signer signer = PNXClientContext.getInstance(fidoEntry.getCtx(), fidoEntry.getBind())
				.createPKCS1Signer();
		signer.setDigestAlg(fidoEntry.getAlg().getAlgDec());
		signer.setCertPwd(fidoEntry.getPwd());
		byte[] signature = signer.sign(data, fidoEntry.getCert().getAilas());
		if (cert.getPublicKey().getKeyType().startsWith("SM")) {
			SM2Result rs = Util.Hard2softSignData(signature);
			signature = FidoUtil.convertSECP(rs.r, rs.s, new Mechanism("SM3withSM2Encryption_RAW"));
		}
		return signature;
	}

	protected static byte[] uint16(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}

	protected static byte[] uint32(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	/** base64url without padding, as UAF messages carry binary values. */
	protected static String encode(byte[] assertion) {
		return android.util.Base64.encodeToString(assertion,
				android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
	}
}
