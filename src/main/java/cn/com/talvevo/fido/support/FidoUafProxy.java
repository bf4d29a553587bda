/*
 * Wraps another UAF operation, held in fido, with certificate selection, user verification and
 * delivery of results to a listener. excute looks up the certificate for the entry's alias and
 * sets the digest algorithm from its key type. It rejects a missing or expired certificate, then
 * either starts a fingerprint check, whose success callback sets the entry's password, or, in PIN
 * mode, runs the wrapped operation at once. Results go back through setListenFido, which picks the
 * finger or PIN listener by app mode. verifyUaf checks the intent type, the message and the PIN,
 * then delegates to the wrapped operation and resolves the facet id.
 */
package cn.com.talvevo.fido.support;

import android.text.TextUtils;

import cn.com.talvevo.android.ida.util.ini.ProReader;
import cn.com.talvevo.fido.msg.client.UAFIntentType;
import cn.com.talvevo.fido.util.CertUtil;
import cn.com.talvevo.fido.util.Constant;
import cn.com.talvevo.fido.util.DigestAlg;
import cn.com.talvevo.fido.util.ErrorCode;
import cn.com.talvevo.fido.util.FidoCertUtil;
import cn.com.talvevo.fido.util.FidoPinCallIntf;
import cn.com.talvevo.fido.util.FidoUafUtils;
import cn.com.talvevo.fido.util.LogUtil;
import cn.com.talvevo.fido.util.PkiTool;
import cn.com.talvevo.finger.PNXFingerContext;
import cn.com.talvevo.finger.exception.PNXFingerException;
import cn.com.talvevo.finger.fido.FingerFidoprintUtil;
import cn.com.talvevo.finger.support.FingerCertSupport;
import cn.com.talvevo.finger.util.FingerAuthRetInfo;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.mctk.exception.MCTKException;
import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import java.util.List;

public class FidoUafProxy extends FidoUafParent {

	/**
	 * Set only by the PIN constructor, so it is null when the finger constructor is used.
	 */
	IFidoPinListen fidopinlisten;

	/**
	 * Null when built with the PIN constructor, so the finger paths rely on the app mode matching
	 * the constructor that was used.
	 */
	IFidoFingerListen fidoFingerListen;

	public FidoUafProxy(IFidoPinListen fidopinlisten) {
		this.fidopinlisten = fidopinlisten;
	}

	public FidoUafProxy(IFidoFingerListen fidoFingerListen) {
		this.fidoFingerListen = fidoFingerListen;
	}

	/**
	 * Always returns null, because results reach the caller only through the listener. A lookup
	 * exception reports FIDO_GETCERT_ERROR, a null certificate reports CERT_ERROR and an expired
	 * one reports CERT_EXPIRE; otherwise permision starts user verification.
	 */
	@Override
	public String excute() {
		LogUtil.i(fidoEntry.toString());
		CertEntry certEntry = null;
		try {
			certEntry = getDefaultCert();
			// Stored on the entry before the checks, so the wrapped operation later run by
			// initFido sees the chosen certificate.
			fidoEntry.setCert(certEntry);
		} catch (Exception e) {
			LogUtil.e("getDefaultCert", e.toString());
			e.printStackTrace();
			setListenFido(ErrorCode.FIDO_GETCERT_ERROR.getID(),
					ErrorCode.FIDO_GETCERT_ERROR.getDESCRIPTION());
			return null;
		}
		if (certEntry == null) {
			setListenFido(ErrorCode.CERT_ERROR.getID(),
					ErrorCode.CERT_ERROR.getDESCRIPTION());
		} else {
			System.out.println("....fido use cert: alias:"
					+ certEntry.getAilas() + ",subject:"
					+ certEntry.getSubject());
			if (Constant.CERT_EXIPRE_FLAG
					.equals(certEntry.getExpireFlag())) {// 证书过期
				setListenFido(ErrorCode.CERT_EXPIRE.getID(),
						ErrorCode.CERT_EXPIRE.getDESCRIPTION());
			} else {
				permision(certEntry);
			}
		}

		return null;
	}

	/**
	 * FINGER binds a finger cert support to the client cert support, keyed by the finger alias,
	 * and getEnvPwd reports through callback. Only a PNXFingerException thrown while starting
	 * becomes FINGER_INIT_ERROR. PIN runs initFido directly, since verifyUaf has already checked
	 * the password. Any other mode delivers no result.
	 */
	private void permision(CertEntry cert) {
		if (fidoEntry.getAppMode().equals("FINGER")) {
			CertSupport certSupport = PNXClientContext.getInstance(
					fidoEntry.getCtx(), fidoEntry.getBind())
					.createCertSupport();
			FingerCertSupport fingerCertSupport = PNXFingerContext
					.getInstance(fidoEntry.getCtx(), fidoEntry.getBind())
					.createCertSupport();
			fingerCertSupport.setCertSupport(certSupport);
			fingerCertSupport.setKeyType(fidoEntry.getFingerAlias());
			try {
				fingerCertSupport
						.getEnvPwd(fidoEntry.getFingerAlias(), callback);
			} catch (PNXFingerException e) {
				e.printStackTrace();
				LogUtil.e("FidoOpProxy permision", e.toString());
				setListenFido(ErrorCode.FINGER_INIT_ERROR.getID(),
						ErrorCode.FINGER_INIT_ERROR.getDESCRIPTION());
			}
		} else if (fidoEntry.getAppMode().equals("PIN")) {
			initFido();
		}
	}

	/**
	 * Reports the wrapped operation's message with NO_ERROR. An MCTKException becomes PWD_ERROR;
	 * any other exception becomes PROTOCOL_ERROR with an empty description.
	 */
	private void initFido() {
		fido.setFidoEntry(fidoEntry);
		try {
			String fidoRetMsg = fido.excute();
			LogUtil.i("fidoRetMsg:" + fidoRetMsg);
			setListenFido(ErrorCode.NO_ERROR.getID(), fidoRetMsg);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e("initFido", e.toString());
			if (e instanceof MCTKException) {
				setListenFido(ErrorCode.PWD_ERROR.getID(),
						ErrorCode.PWD_ERROR.getDESCRIPTION());
			} else {
				setListenFido(ErrorCode.PROTOCOL_ERROR.getID(), "");
			}
		}
	}

	FidoPinCallIntf pincall = new FidoPinCallIntf() {
		@Override
		public void onAuthenticationSucceeded(String errMsg) {
			if (!TextUtils.isEmpty(errMsg)) {
				fidoEntry.setPwd(errMsg);
				initFido();
			} else {
				setListenFido(ErrorCode.PIN_EMPTY_ERROR.getID(),
						ErrorCode.PIN_EMPTY_ERROR.getDESCRIPTION());
			}
		}

		@Override
		public void onAuthenticationFailed(String errMsg) {// 其他情况
			setListenFido(ErrorCode.PIN_CANL_ERROR.getID(),
					ErrorCode.PIN_CANL_ERROR.getDESCRIPTION());
		}
	};

	/**
	 * Forwards fingerprint events to fidoFingerListen; only onAuthenticationResult moves the flow
	 * on.
	 */
	FingerFidoprintUtil.AuthCallBack callback = new FingerFidoprintUtil.AuthCallBack() {

		@Override
		public void onSupportFailed(String errMsg) {
			fidoFingerListen.onSupportFailed(errMsg);
		}

		@Override
		public void onInsecurity(String errMsg) {// 安全检测
			fidoFingerListen.onInsecurity(errMsg);
		}

		@Override
		public void onEnrollFailed(String errMsg) {// 判断指纹设置，也就是至少要有1个指纹
			fidoFingerListen.onEnrollFailed(errMsg);
		}

		@Override
		public void onAuthenticationError(int errMsgId, CharSequence errString) {// 指纹授权error
			fidoFingerListen.onAuthenticationError(errMsgId, errString);
		}

		@Override
		public void onAuthenticationFailed(String errMsg) {// 指纹授权fail-一次指纹错误
			fidoFingerListen.onAuthenticationFailed(errMsg);
		}

		@Override
		public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
			// 指纹授权的帮助
			fidoFingerListen.onAuthenticationHelp(helpMsgId, helpString);
		}

		@Override
		public void onAuthenticationSucceeded(String msg) {

		}

		// A return code of "0" means a match: the returned message becomes the entry's password
		// and initFido runs the operation. Any other code, for example "1", reports
		// FINGER_CONVERT_EXPIRE and never reaches initFido.
		@Override
		public void onAuthenticationResult(FingerAuthRetInfo result) {
			boolean resultFlag = false;// 假定授权失败，只有授权匹配成功了，才令其为true
			resultFlag = (result.getRetCode().equals("0")) ? true : false;
			if (resultFlag) {
				fidoEntry.setPwd(result.getRetMsg());
				initFido();
			} else {
				setListenFido(ErrorCode.FINGER_CONVERT_EXPIRE.getID(),
						ErrorCode.FINGER_CONVERT_EXPIRE.getDESCRIPTION());
			}
		}

		@Override
		public void onAuthenticationStart(
				FingerFidoprintUtil.CancellationSignalFinger fingerCanel) {
			// Gives the listener the cancellation signal for the pending scan.
			fidoFingerListen.onshowFinger(fingerCanel);
		}

	};

	/**
	 * Returns null when the client has no certificates. Otherwise it sorts the list, picks the
	 * entry that matches the configured alias and parses its Base64 DER to read the key type.
	 */
	private CertEntry getDefaultCert() throws PNXClientException, PKIException {
		CertSupport certSupport = PNXClientContext.getInstance(
				fidoEntry.getCtx(), fidoEntry.getBind()).createCertSupport();
		CertEntry certEntry = null;
		if (certSupport.getCertList() != null
				&& certSupport.getCertList().size() > 0) {
			List<CertEntry> certlist = certSupport.getCertList();
			CertUtil.sort(certlist);
			certEntry = FidoCertUtil.getCertByAlias(certlist,
					fidoEntry.getCertAlias());

			byte[] base64Der = Base64.decode(certEntry.getBase64Cert());
			X509Cert cert = new X509Cert(base64Der);
			// A readable mctk.properties overwrites the shared static ids and names in Constant
			// for all later users. A missing or non-numeric id makes Byte.parseByte throw, which
			// excute reports as FIDO_GETCERT_ERROR.
			ProReader pro = new ProReader(fidoEntry.getCtx().getResources(),
					"mctk.properties");
			if (pro.isReader()) {
				Constant.RSA_ID = Byte.parseByte((String) pro.get("fido.rsa.id"));
				Constant.RSA_ALG = (String) pro.get("fido.rsa.alg");
				Constant.SM_ID = Byte.parseByte((String) pro.get("fido.sm.id"));
				Constant.SM_ALG = (String) pro.get("fido.sm.alg");
			}
			// Key types starting with SM select SM3; all others select SHA-256.
			if (cert.getPublicKey().getKeyType().startsWith("SM")) {
				fidoEntry.setAlg(DigestAlg.SM3);
			} else {
				fidoEntry.setAlg(DigestAlg.SHA256);
			}
			LogUtil.i("ALG:" + fidoEntry.getAlg());
		}

		return certEntry;
	}

	/**
	 * Checks run in order, and the first failure returns an error; null means the request passed.
	 * An empty intent type gives PROTOCOL_ERROR with a null intent result. A type other than
	 * UAF_OPERATION gives FIDO_UAFIntentType_ERROR. An empty message or empty extracted payload
	 * gives FIDO_UAFMSG_ERROR.
	 */
	@Override
	public FidoRetInfo verifyUaf() {
		FidoRetInfo fidoRet = null;
		if (TextUtils.isEmpty(fidoEntry.getuAFIntentType())) {// UAFIntentType
			fidoRet = setFidoRetMsg(null, fidoEntry.getClientPkgName(),
					ErrorCode.PROTOCOL_ERROR.getID(), "");
		} else if (!fidoEntry.getuAFIntentType().equals(
				UAFIntentType.UAF_OPERATION.name())) {
			fidoRet = setFidoRetMsg(fidoEntry.getuAFIntentTypeResult(),
					fidoEntry.getClientPkgName(),
					ErrorCode.FIDO_UAFIntentType_ERROR.getID(),
					ErrorCode.FIDO_UAFIntentType_ERROR.getDESCRIPTION());
		} else if (TextUtils.isEmpty(fidoEntry.getUafMsg())) {// uafMsg
			fidoRet = setFidoRetMsg(fidoEntry.getuAFIntentTypeResult(),
					fidoEntry.getClientPkgName(),
					ErrorCode.FIDO_UAFMSG_ERROR.getID(),
					ErrorCode.FIDO_UAFMSG_ERROR.getDESCRIPTION());
		} else {
			String inMsg = extract(fidoEntry.getUafMsg());
			if (inMsg.isEmpty()) {
				return setFidoRetMsg(fidoEntry.getuAFIntentTypeResult(),
						fidoEntry.getClientPkgName(),
						ErrorCode.FIDO_UAFMSG_ERROR.getID(),
						ErrorCode.FIDO_UAFMSG_ERROR.getDESCRIPTION());
			}
			// Replaces the message with the extracted payload, so the wrapped operation works on
			// the inner message.
			fidoEntry.setUafMsg(inMsg);

			// The password is checked against the certificate alias before any protocol work. An
			// empty one gives PIN_EMPTY_ERROR and a rejected one gives PWD_ERROR; a
			// PNXClientException keeps its own description.
			if (fidoEntry.getAppMode().equals("PIN")) {
				if (TextUtils.isEmpty(fidoEntry.getPwd())) {
					return setFidoRetMsg(fidoEntry.getuAFIntentTypeResult(),
							fidoEntry.getClientPkgName(),
							ErrorCode.PIN_EMPTY_ERROR.getID(),
							ErrorCode.PIN_EMPTY_ERROR.getDESCRIPTION());
				}
				try {
					CertSupport certSupport = PNXClientContext.getInstance(
							fidoEntry.getCtx(), fidoEntry.getBind())
							.createCertSupport();
					boolean isVerify = certSupport.verifyPwd(
							fidoEntry.getCertAlias(), fidoEntry.getPwd());
					if (!isVerify) {
						return setFidoRetMsg(
								fidoEntry.getuAFIntentTypeResult(),
								fidoEntry.getClientPkgName(),
								ErrorCode.PWD_ERROR.getID(),
								ErrorCode.PWD_ERROR.getDESCRIPTION());
					}
				} catch (Exception e) {
					if (e instanceof PNXClientException) {
						return setFidoRetMsg(
								fidoEntry.getuAFIntentTypeResult(),
								fidoEntry.getClientPkgName(),
								ErrorCode.PWD_ERROR.getID(),
								((PNXClientException) e).getErrorDesc());
					}
					return setFidoRetMsg(fidoEntry.getuAFIntentTypeResult(),
							fidoEntry.getClientPkgName(),
							ErrorCode.PWD_ERROR.getID(),
							ErrorCode.PWD_ERROR.getDESCRIPTION());
				}
			}

			fido.setFidoEntry(fidoEntry);
			fidoRet = fido.verifyUaf();
			// The facet id is resolved only after the wrapped validation passes; an empty id gives
			// UNTRUSTED_FACET_ID.
			if (fidoRet == null) {
				String appFacetId = PkiTool.getFacetId(fidoEntry.getCtx(),
						fidoEntry.getCallingPackageName());
				System.out.println("===verifyUaf_appFacetId:" + appFacetId);
				if (TextUtils.isEmpty(appFacetId)) {
					fidoRet = setFidoRetMsg(
							fidoEntry.getuAFIntentTypeResult(),
							fidoEntry.getClientPkgName(),
							ErrorCode.UNTRUSTED_FACET_ID.getID(),
							ErrorCode.UNTRUSTED_FACET_ID.getDESCRIPTION());
				} else {
					String appId = FidoUafUtils.extractAppId(inMsg);
					if (!appId.isEmpty()) {
						fidoRet = setFidoRetMsg(
								fidoEntry.getuAFIntentTypeResult(),
								fidoEntry.getClientPkgName(),
								ErrorCode.FIDO_APPID_ERROR.getID(),
								ErrorCode.FIDO_APPID_ERROR.getDESCRIPTION());
					} else {
						// Stored on the entry for the operation that runs later.
						fidoEntry.setFaceId(appFacetId);
					}
				}
			}
		}
		return fidoRet;
	}

	/**
	 * Builds the result from the entry's intent result and client package. FINGER mode sends it to
	 * fidoFingerListen; any other mode sends it to fidopinlisten.
	 */
	private void setListenFido(short errId, String description) {
		System.out.println("setListenFido errId:" + errId + ",description:"
				+ description);
		if (fidoEntry.getAppMode().equals("FINGER")) {
			fidoFingerListen.onFidoResult(setFidoRetMsg(
					fidoEntry.getuAFIntentTypeResult(),
					fidoEntry.getClientPkgName(), errId, description));
		} else {
			fidopinlisten.onFidoResult(setFidoRetMsg(
					fidoEntry.getuAFIntentTypeResult(),
					fidoEntry.getClientPkgName(), errId, description));
		}
	}
}
