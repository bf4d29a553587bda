package cn.com.talvevo.pnxclient.auth;

import cn.com.talvevo.pnxclient.PNXClientSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;

/**
 * The authentication credential service, made by PNXClientContext.createAuthenticationSupport().
 */
public class AuthenticationSupport extends PNXClientSupport<AuthenticationManager> {

	public AuthenticationSupport() {
		super(new AuthenticationManager());
	}

	/** The signed credential of the certificate for the application appId (see AuthenticationManager). */
	public String createAuthCredential(String alias, String pwd, String appId) throws PNXClientException {
		return pnxManager.createAuthCredential(alias, pwd, appId);
	}

	/** rebase64: the credential comes Base64 encoded. */
	public String createAuthCredential(String alias, String pwd, String appId, boolean rebase64)
			throws PNXClientException {
		return pnxManager.createAuthCredential(alias, pwd, appId, rebase64);
	}
}
