package cn.com.talvevo.fido.msg;

/**
 * The authenticator key a deregistration request removes.
 */
public class DeregisterAuthenticator {

	public String aaid;

	public String keyID;

	public String getAaid() {
		return aaid;
	}

	public String getKeyID() {
		return keyID;
	}
}
