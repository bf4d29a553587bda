package cn.com.talvevo.pnxclient.pojo.GA;

/**
 * A GA certificate download request: the token and the public certificate.
 */
public class CertDownloadRequest {

	private String token;
	private String publicCert;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPublicCert() {
		return publicCert;
	}

	public void setPublicCert(String publicCert) {
		this.publicCert = publicCert;
	}
}
