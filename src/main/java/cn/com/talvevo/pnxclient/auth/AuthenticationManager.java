package cn.com.talvevo.pnxclient.auth;

import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.pnxclient.BaseManager;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.util.CommonUtil;

/**
 * Makes authentication credentials: a message an application server checks to know which
 * certificate holder calls it. The credential (the project's own form) is
 * <pre>
 * &lt;authcredential&gt;&lt;appId/&gt;&lt;original/&gt;&lt;signAlg/&gt;&lt;digestAlg/&gt;&lt;cert/&gt;&lt;signData/&gt;&lt;/authcredential&gt;
 * </pre>
 * where original is a fresh CommonUtil.genOriginal() value (its time and random digits),
 * signData the Base64 signature over the UTF-8 bytes of appId followed by original, made with the
 * certificate's key (SHA1withRSA or SM3withSM2), signAlg and digestAlg name those algorithms as
 * the gateway login does, and cert is the Base64 certificate.
 */
public class AuthenticationManager extends BaseManager {

	private static final long serialVersionUID = 3020775841317046207L;

	AuthenticationManager() {
	}

	protected String createAuthCredential(String alias, String pwd, String appId) throws PNXClientException {
		return createAuthCredential(alias, pwd, appId, false);
	}

	/** rebase64: the credential is returned Base64 encoded. */
	protected String createAuthCredential(String alias, String pwd, String appId, boolean rebase64)
			throws PNXClientException {
		reset();
		try {
			KeyEntry keyEntry = queryKeyEntry(alias, pwd);
			SignType type = CommonUtil.isSM2Cert(keyEntry.getCert()) ? sm2SignType : rsaSignType;
			String original = CommonUtil.genOriginal();
			String app = appId == null ? "" : appId;
			byte[] signed = keyStoreHandler.getSession().sign(new Mechanism(type.getSignMechanism()),
					keyEntry.getKey(), (app + original).getBytes("UTF-8"));
			String credential = CommonUtil.buildString("<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
					"<authcredential><appId>", escape(app), "</appId><original>", original,
					"</original><signAlg>", type.getEncrptyMechanism(), "</signAlg><digestAlg>",
					type.getDigestMechanism(), "</digestAlg><cert>",
					new String(Base64.encode(keyEntry.getCert().getEncoded())), "</cert><signData>",
					new String(Base64.encode(signed)), "</signData></authcredential>");
			return rebase64 ? new String(Base64.encode(credential.getBytes("UTF-8"))) : credential;
		} catch (PNXClientException e) {
			Log.e("createAuthCredential", e.toString(), e);
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			Log.e("createAuthCredential", e.toString(), e);
			String code = isHardCard() ? "C0000701" : "C0000202";
			setErrorCode(code);
			throw new PNXClientException(code, e);
		}
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
