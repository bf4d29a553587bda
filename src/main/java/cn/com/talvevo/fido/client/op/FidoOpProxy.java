/*
 * Runs a UAF operation once a certificate password has been obtained: excute opens the key store,
 * picks the default certificate, sets the digest algorithm from its key type and rejects expired
 * certificates. It then asks for the password by fingerprint (callback) or PIN dialog (pincall),
 * depending on the app mode. Those callbacks store the password in the shared fidoEntry and call
 * initFido, which runs the wrapped operation set through setFido and reports its result. The
 * outcome is reported through PkiTool.uafSuc or uafError rather than returned.
 */
package cn.com.talvevo.fido.client.op;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.talvevo.android.ida.util.ini.ProReader;
import cn.com.talvevo.fido.util.CertUtil;
import cn.com.talvevo.fido.util.Constant;
import cn.com.talvevo.fido.util.DigestAlg;
import cn.com.talvevo.fido.util.ErrorCode;
import cn.com.talvevo.fido.util.FidoCertUtil;
import cn.com.talvevo.fido.util.FidoMessageBox;
import cn.com.talvevo.fido.util.FidoPinCallIntf;
import cn.com.talvevo.fido.util.LogUtil;
import cn.com.talvevo.fido.util.PkiTool;
import cn.com.talvevo.fido.util.UAFIntentType;
import cn.com.talvevo.fido.util.UafIntentResultType;
import cn.com.talvevo.finger.PNXFingerContext;
import cn.com.talvevo.finger.exception.PNXFingerException;
import cn.com.talvevo.finger.support.FingerCertSupport;
import cn.com.talvevo.finger.util.FingerAuthRetInfo;
import cn.com.talvevo.finger.util.FingerprintUtil;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.util.List;

public class FidoOpProxy extends FidoParent {


	/**
	 * The result is always null; the steps stop at the first failure and report it with uafError.
	 */
	public String excute() {
		LogUtil.i(fidoEntry.toString());
		String storeMode = fidoEntry.getIdentifyFlag();
		String hardType = fidoEntry.getHardType();
		// storeMode and hardType are passed through to PNXClientContext.initKeyStore unchanged.
		boolean keyFlag = initKey(storeMode, hardType);
		if (!keyFlag) {
			PkiTool.uafError(ErrorCode.KEY_ERROR.getID(),
					UafIntentResultType.getResultType(UAFIntentType.UAF_OPERATION
							.name()), fidoEntry.getCtx(),
					ErrorCode.KEY_ERROR.getDESCRIPTION());
		} else {
			CertEntry certEntry = null;
			try {
				// Any exception from getDefaultCert, including a NumberFormatException from the
				// properties file, leaves certEntry null and ends in CERT_ERROR.
				certEntry = getDefaultCert();
				fidoEntry.setCert(certEntry);

			} catch (Exception e) {
				LogUtil.e("getDefaultCert", e.toString());
				e.printStackTrace();
			}
			if (certEntry == null) {
				PkiTool.uafError(ErrorCode.CERT_ERROR.getID(),
						UafIntentResultType
								.getResultType(UAFIntentType.UAF_OPERATION
										.name()), fidoEntry.getCtx(),
						ErrorCode.CERT_ERROR.getDESCRIPTION());
			} else {
				System.out.println("....fido use cert: alias:" + certEntry.getAilas()
						+ ",subject:" + certEntry.getSubject());
				// Only now is a password requested, so an expired certificate never reaches the
				// fingerprint or PIN prompt.
				if (Constant.CERT_EXIPRE_FLAG.equals(certEntry.getExpireFlag())) {
					PkiTool.uafError(ErrorCode.CERT_EXPIRE.getID(),
							UafIntentResultType
									.getResultType(UAFIntentType.UAF_OPERATION
											.name()), fidoEntry.getCtx(),
							ErrorCode.CERT_EXPIRE.getDESCRIPTION());
				} else {
					
					permision(certEntry);

				}
			}
		}
		return null;

	}

	/**
	 * The mode comparison is case-sensitive; a mode other than FINGER or PIN prompts nothing and
	 * reports nothing.
	 */
	private void permision(CertEntry cert) {
		if (fidoEntry.getAppMode().equals("FINGER")) {
			CertSupport certSupport = PNXClientContext.getInstance(
					fidoEntry.getCtx(), fidoEntry.getBind()).createCertSupport();
			FingerCertSupport fingerCertSupport = PNXFingerContext.getInstance(
					fidoEntry.getCtx(), fidoEntry.getBind()).createCertSupport();
			fingerCertSupport.setCertSupport(certSupport);
			// The password bound to the fingerprint is the one of the certificate that signs.
			fingerCertSupport.setKeyType(cert.getAilas());
			try {
				// The result arrives asynchronously in callback; only a PNXFingerException thrown
				// here is reported at once as FINGER_INIT_ERROR.
				fingerCertSupport.getEnvPwd(cert.getAilas(), callback);
			} catch (PNXFingerException e) {
				LogUtil.e("FidoOpProxy permision", e.toString());
				PkiTool.uafError(ErrorCode.FINGER_INIT_ERROR.getID(),
						UafIntentResultType
								.getResultType(UAFIntentType.UAF_OPERATION
										.name()), fidoEntry.getCtx(),
						ErrorCode.FINGER_INIT_ERROR.getDESCRIPTION());
			}

		} else {
			if (fidoEntry.getAppMode().equals("PIN")) {
				showPin();
			}
		}
	}

	/**
	 * fido must have been set with setFido before this runs; it receives the same fidoEntry, which
	 * now carries the password.
	 */
	private void initFido() {
		fido.setFidoEntry(fidoEntry);
		try {
			String fidoRetMsg = fido.excute();
			LogUtil.i("fidoRetMsg:" + fidoRetMsg);
			// The context is cast to Activity here, so a non-Activity context throws inside the
			// try and ends as PROTOCOL_ERROR.
			PkiTool.uafSuc(ErrorCode.NO_ERROR.getID(),
					UafIntentResultType.getResultType(UAFIntentType.UAF_OPERATION
							.name()), (Activity) fidoEntry.getCtx(), fidoRetMsg);
		} catch (Exception e) {
			LogUtil.e("initFido", e.toString());
			// An MCTKException is reported as PWD_ERROR with a fixed message, any other exception
			// as PROTOCOL_ERROR with an empty message.
			if (e instanceof MCTKException) {
				MCTKException e1 = (MCTKException) e;
				PkiTool.uafError(ErrorCode.PWD_ERROR.getID(),
						UafIntentResultType
								.getResultType(UAFIntentType.UAF_OPERATION
										.name()), fidoEntry.getCtx(), "获取证书失败，可能因为密码错误");
			} else {
				PkiTool.uafError(ErrorCode.PROTOCOL_ERROR.getID(),
						UafIntentResultType
								.getResultType(UAFIntentType.UAF_OPERATION
										.name()), fidoEntry.getCtx(),"");
			}
		}

	}

	/**
	 * Handles the PIN dialog: a non-empty entry is saved as the password and the operation
	 * continues.
	 */
	FidoPinCallIntf pincall = new FidoPinCallIntf() {
		@Override
		public void onAuthenticationSucceeded(String result) {
			// An empty or null PIN is rejected before the wrapped operation runs.
			if (TextUtils.isEmpty(result)) {
				PkiTool.uafError(ErrorCode.PIN_EMPTY_ERROR.getID(),
						UafIntentResultType
								.getResultType(UAFIntentType.UAF_OPERATION
										.name()), fidoEntry.getCtx(),
						ErrorCode.PIN_EMPTY_ERROR.getDESCRIPTION());
			} else {
				fidoEntry.setPwd(result);
				initFido();
			}
		}

		@Override
		public void onAuthenticationFailed(String fallback) {
			PkiTool.uafError(ErrorCode.PIN_CANL_ERROR.getID(),
					UafIntentResultType
							.getResultType(UAFIntentType.UAF_OPERATION
									.name()), fidoEntry.getCtx(),
					ErrorCode.PIN_CANL_ERROR.getDESCRIPTION());
		}
	};

	/**
	 * Always returns true; the outcome comes later through pincall.
	 */
	private boolean showPin() {
		FidoMessageBox msgBoxpwd = new FidoMessageBox(pincall);
		msgBoxpwd.ShowPassWord(fidoEntry.getCtx(), "输入证书密码", "soft");
		return true;
	}

	/**
	 * onAuthenticationResult and onAuthenticationError end the operation, and so does a device
	 * that cannot verify a fingerprint (FINGER_INIT_ERROR). Help and a finger that did not match
	 * only show a toast and leave the prompt open.
	 */
	FingerprintUtil.AuthCallBack callback = new FingerprintUtil.AuthCallBack() {
		@Override
		public void onSupportFailed(String error) {
			fingerInitError(error);
		}

		@Override
		public void onInsecurity(String error) {
			fingerInitError(error);
		}

		@Override
		public void onEnrollFailed(String error) {
			fingerInitError(error);
		}

		private void fingerInitError(String error) {
			PkiTool.uafError(ErrorCode.FINGER_INIT_ERROR.getID(),
					UafIntentResultType.getResultType(UAFIntentType.UAF_OPERATION.name()),
					fidoEntry.getCtx(), error);
		}

		@Override
		public void onAuthenticationStart() {
		}

		@Override
		public void onAuthenticationError(int errMsgId, CharSequence errString) {
			PkiTool.uafError(ErrorCode.FINGER_ERROR.getID(),
					UafIntentResultType
							.getResultType(UAFIntentType.UAF_OPERATION
									.name()), fidoEntry.getCtx(), errString
							.toString());

		}

		@Override
		public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
			Toast.makeText(fidoEntry.getCtx(), helpString.toString(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onAuthenticationSucceeded(String result) {

		}

		@Override
		public void onAuthenticationFailed(String error) {
			Toast.makeText(fidoEntry.getCtx(), error, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onAuthenticationResult(FingerAuthRetInfo info) {
			// Return code "0" means success, and the password is then taken from getRetMsg; any
			// other code becomes FINGER_CONVERT_EXPIRE.
			boolean finger = info.getRetCode().equals("0") ? true : false;

			if (finger) {
				fidoEntry.setPwd(info.getRetMsg());
				initFido();
			} else {
				PkiTool.uafError(ErrorCode.FINGER_CONVERT_EXPIRE.getID(),
						UafIntentResultType
								.getResultType(UAFIntentType.UAF_OPERATION
										.name()), fidoEntry.getCtx(),
						ErrorCode.FINGER_CONVERT_EXPIRE.getDESCRIPTION());
			}

		}

	};

	/**
	 * Returns null when the store has no certificates. Otherwise the list is sorted before
	 * FidoCertUtil picks the default, and the certificate is decoded only to read its public key
	 * type.
	 */
	private CertEntry getDefaultCert() throws PNXClientException,
			PKIException {

		CertSupport certSupport = PNXClientContext.getInstance(
				fidoEntry.getCtx(), fidoEntry.getBind()).createCertSupport();

		CertEntry defCert = null;
		if (certSupport.getCertList() != null
				&& certSupport.getCertList().size() > 0) {
			List<CertEntry> list = certSupport.getCertList();
			CertUtil.sort(list);
			defCert = FidoCertUtil.getDefault(list, fidoEntry.getCtx());
			byte[] xCert = Base64.decode(defCert.getBase64Cert());
			X509Cert cert = new X509Cert(xCert);
			
			// Values from mctk.properties overwrite the static fields of Constant, so they change
			// for every later user of those fields, not just this entry.
			ProReader pro  = new ProReader(fidoEntry.getCtx().getResources(), "mctk.properties");
			if(pro.isReader()){
				Constant.RSA_ID = Byte.parseByte((String) pro.get("fido.rsa.id"));
				Constant.RSA_ALG = (String) pro.get("fido.rsa.alg");
				Constant.SM_ID = Byte.parseByte((String) pro.get("fido.sm.id"));
				Constant.SM_ALG = (String) pro.get("fido.sm.alg");
			}
			// Example: a key type such as "SM2" selects SM3; any type not starting with "SM"
			// selects SHA256.
			if (cert.getPublicKey().getKeyType().startsWith("SM")) {
				fidoEntry.setAlg(DigestAlg.SM3);
			} else {
				fidoEntry.setAlg(DigestAlg.SHA256);
			}
			LogUtil.i("ALG:" +fidoEntry.getAlg());
		}
		return defCert;
	}


	/**
	 * Only a PNXClientException is caught and turned into false; any other exception propagates to
	 * excute.
	 */
	private boolean initKey(String storeMode, String hardType) {
		PNXClientContext pnxCtx;

		boolean success = false;
		try {
			pnxCtx = PNXClientContext.getInstance(fidoEntry.getCtx(),
					fidoEntry.getBind());
			pnxCtx.initKeyStore(storeMode, hardType);
			success = true;
		} catch (PNXClientException e) {
			LogUtil.e("initKey", e.toString());
			e.printStackTrace();
			success = false;
		}

		return success;
	}

}
