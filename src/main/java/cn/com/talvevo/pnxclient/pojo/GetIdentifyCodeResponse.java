package cn.com.talvevo.pnxclient.pojo;

/**
 * The certificate service's answer to an identify-code request.
 */
public class GetIdentifyCodeResponse {

	private String errorcode;
	private String errormsg;

	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}
}
