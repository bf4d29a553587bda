package cn.com.talvevo.pnxclient.pojo;

/**
 * The certificate plug-in data of an ask: the original to sign (Base64).
 */
public class CertPlugin {

	private String original;

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}
}
