/*
 * Checked exception that carries an error code and a description, with its message always built as
 * "[code] description". Constructors that take only a code fetch the description from
 * MessageCodeDec, so that code must name an enum constant or the constructor throws. Example: code
 * "D0000009" gives the message "[D0000009] " followed by that constant's text.
 */
package cn.com.talvevo.finger.exception;

import cn.com.talvevo.finger.constant.MessageCodeDec;
import cn.com.talvevo.pnxclient.util.CommonUtil;

public class PNXFingerException extends Exception {

	private static final long serialVersionUID = 5447657533929955090L;

	/** 错误代码 */
	private String errorCode;
	/** 错误描述 */
	private String errorDesc;

	public PNXFingerException(String errorCode) {
		super("[" + errorCode + "] " + MessageCodeDec.getDec(errorCode));
		this.errorCode = errorCode;
		this.errorDesc = MessageCodeDec.getDec(errorCode);
	}
	
	/**
	 * Copies code and description from e, and also keeps e as the cause.
	 */
	public PNXFingerException(PNXFingerException e) {
		super("[" + e.getErrorCode() + "] " + e.getErrorDesc(), e);
		this.errorCode = e.getErrorCode();
		this.errorDesc = e.getErrorDesc();
	}

	public PNXFingerException(String errorCode, Throwable e) {
		super("[" + errorCode + "] " + MessageCodeDec.getDec(errorCode), e);
		this.errorCode = errorCode;
		this.errorDesc = MessageCodeDec.getDec(errorCode);
	}
	
	public PNXFingerException(String errorCode, String errorDesc) {
		super("[" + errorCode + "] " + errorDesc);
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
	}
	
	public PNXFingerException(String errorCode, String errorDesc, Throwable e) {
		super("[" + errorCode + "] " + errorDesc, e);
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
	}
	
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Setters change only the fields; the message built at construction keeps the earlier values.
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Falls back to the enum lookup when the stored description is empty but a code is set, e.g.
	 * after setErrorDesc(null) with code "D0000009".
	 */
	public String getErrorDesc() {
		if(CommonUtil.isEmpty(errorDesc) && !CommonUtil.isEmpty(errorCode)) {
			return MessageCodeDec.getDec(errorCode);
		}
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

}
