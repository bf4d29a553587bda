package cn.com.talvevo.pnxclient.exception;

import cn.com.talvevo.pnxclient.constant.MessageCodeDec;

/**
 * Carries a MessageCodeDec code, and the message is always "[code] description".
 */
public class PNXClientException extends Exception {

	private static final long serialVersionUID = -2911404917785414186L;

	/** 错误代码 */
	private String errorCode;
	/** 错误描述 */
	private String errorDesc;

	/**
	 * errorCode must be a MessageCodeDec constant name.
	 */
	public PNXClientException(String errorCode) {
		this(errorCode, MessageCodeDec.getDec(errorCode));
	}

	public PNXClientException(String errorCode, Throwable e) {
		this(errorCode, MessageCodeDec.getDec(errorCode), e);
	}

	public PNXClientException(String errorCode, String errorDesc) {
		super("[" + errorCode + "] " + errorDesc);
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
	}

	public PNXClientException(String errorCode, String errorDesc, Throwable e) {
		super("[" + errorCode + "] " + errorDesc, e);
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

}
