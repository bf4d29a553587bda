package cn.com.talvevo.finger.util;

/**
 * Result of a fingerprint-gated operation: retCode "0" on success (else "1" or an error code),
 * retMsg its text (or the password read back), result the operation's data.
 */
public class FingerAuthRetInfo {

	private String retCode = "";

	private String retMsg = "";

	private Object result;

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public void setRetMsg(String retMsg) {
		this.retMsg = retMsg;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
