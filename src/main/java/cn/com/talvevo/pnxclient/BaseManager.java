package cn.com.talvevo.pnxclient;

import android.content.Context;

import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.handler.HardCardHandler;
import cn.com.talvevo.pnxclient.handler.IKeyStoreHandler;
import cn.com.talvevo.pnxclient.util.FileUtil;

import java.io.Serializable;

/**
 * Base of the SDK's managers: the key store they work through, the context and bind mode, and
 * the error code of the last request.
 */
public class BaseManager implements Serializable {

	private static final long serialVersionUID = -3640802245452577851L;

	/**
	 * The algorithms of one key type: the signature mechanism, and the signature (SIGNALGID) and
	 * digest (ALGID) names the gateway is told.
	 */
	protected static class SignType implements Serializable {

		private static final long serialVersionUID = 4931201838318311517L;

		private final String signMechanism;
		private final String encrptyMechanism;
		private final String digestMechanism;

		SignType(String signMechanism, String encrptyMechanism, String digestMechanism) {
			this.signMechanism = signMechanism;
			this.encrptyMechanism = encrptyMechanism;
			this.digestMechanism = digestMechanism;
		}

		public String getSignMechanism() {
			return signMechanism;
		}

		public String getEncrptyMechanism() {
			return encrptyMechanism;
		}

		public String getDigestMechanism() {
			return digestMechanism;
		}
	}

	protected final SignType rsaSignType = new SignType("SHA1withRSAEncryption", "RSA", "SHA1");

	protected final SignType sm2SignType = new SignType("SM3withSM2Encryption", "SM2", "SM3");

	protected IKeyStoreHandler keyStoreHandler;

	protected Context context;

	/** "1": certificate passwords are bound to the device. */
	protected String bind;

	private String errorCode;

	public BaseManager() {
	}

	public void setKeyStoreHandler(IKeyStoreHandler keyStoreHandler) {
		this.keyStoreHandler = keyStoreHandler;
	}

	public void setBind(Context context, String bind) {
		this.context = context;
		this.bind = bind;
	}

	public String getErrorCode() {
		return errorCode;
	}

	protected void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/** Clears the error code before a request. */
	protected void reset() {
		errorCode = null;
	}

	protected boolean isHardCard() {
		return keyStoreHandler instanceof HardCardHandler;
	}

	/**
	 * The entry of the alias with its private key: an SM2 file (&lt;alias&gt;.p12, or its split
	 * .jit parts) when there is one, else the key store's entry. A wrong password gives C0000202
	 * (C0000701, the PIN, on a hardware key).
	 */
	protected KeyEntry queryKeyEntry(String alias, String pwd) throws PNXClientException {
		String wrongPwd = isHardCard() ? "C0000701" : "C0000202";
		try {
			String p12FilePath = FileUtil.buildFilePathByChdir(alias, ".p12");
			if (FileUtil.isFileExist(p12FilePath)) {
				return FileUtil.loadSM2KeyEntry(pwd, p12FilePath, context, bind);
			} else if (FileUtil.isSm2SplitFileExists(alias)) {
				return FileUtil.loadSM2SplitFile(alias, pwd, context, bind);
			}
			return keyStoreHandler.getKeyEntry(alias, pwd);
		} catch (PNXClientException e) {
			if ("C0000110".equals(e.getErrorCode())) {
				setErrorCode(wrongPwd);
				throw new PNXClientException(wrongPwd, e);
			}
			setErrorCode(e.getErrorCode());
			throw e;
		} catch (Exception e) {
			setErrorCode(wrongPwd);
			throw new PNXClientException(wrongPwd, e);
		}
	}
}
