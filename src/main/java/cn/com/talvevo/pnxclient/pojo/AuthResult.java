package cn.com.talvevo.pnxclient.pojo;

/**
 * The gateway's answer to an authentication: its code, the token, the proxy port and the applications.
 */
public class AuthResult {

	private String errorcode;
	private String errormsg;
	private String token;
	private String proxyPort;
	private AppInfo[] appinfos;
	private String authorizationCode;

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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	public AppInfo[] getAppinfos() {
		return appinfos;
	}

	public void setAppinfos(AppInfo[] appinfos) {
		this.appinfos = appinfos;
	}

	public String getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}
}
