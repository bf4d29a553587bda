package cn.com.talvevo.pnxclient.pojo;

/**
 * Parameters of a gateway authentication request, sent as HTTP headers.
 */
public class AuthRequest {

	private String authmode;
	private String CERTB64;
	private String SINGDATA;
	private String SIGNALGID;
	private String ALGID;
	private String ORIGINAL;
	private String customAttributes;
	private String clientip;
	private String hardwarefinger;
	private String client_id;
	private String redirect_uri;
	private String server_token;

	public String getAuthmode() {
		return authmode;
	}

	public void setAuthmode(String authmode) {
		this.authmode = authmode;
	}

	public String getCERTB64() {
		return CERTB64;
	}

	public void setCERTB64(String CERTB64) {
		this.CERTB64 = CERTB64;
	}

	public String getSINGDATA() {
		return SINGDATA;
	}

	public void setSINGDATA(String SINGDATA) {
		this.SINGDATA = SINGDATA;
	}

	public String getSIGNALGID() {
		return SIGNALGID;
	}

	public void setSIGNALGID(String SIGNALGID) {
		this.SIGNALGID = SIGNALGID;
	}

	public String getALGID() {
		return ALGID;
	}

	public void setALGID(String ALGID) {
		this.ALGID = ALGID;
	}

	public String getORIGINAL() {
		return ORIGINAL;
	}

	public void setORIGINAL(String ORIGINAL) {
		this.ORIGINAL = ORIGINAL;
	}

	public String getCustomAttributes() {
		return customAttributes;
	}

	public void setCustomAttributes(String customAttributes) {
		this.customAttributes = customAttributes;
	}

	public String getClientip() {
		return clientip;
	}

	public void setClientip(String clientip) {
		this.clientip = clientip;
	}

	public String getHardwarefinger() {
		return hardwarefinger;
	}

	public void setHardwarefinger(String hardwarefinger) {
		this.hardwarefinger = hardwarefinger;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getRedirect_uri() {
		return redirect_uri;
	}

	public void setRedirect_uri(String redirect_uri) {
		this.redirect_uri = redirect_uri;
	}

	public String getServer_token() {
		return server_token;
	}

	public void setServer_token(String server_token) {
		this.server_token = server_token;
	}
}
