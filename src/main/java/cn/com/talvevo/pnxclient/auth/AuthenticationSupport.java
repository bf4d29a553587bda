package cn.com.talvevo.pnxclient.auth;

import cn.com.talvevo.pnxclient.BaseManager;
import cn.com.talvevo.pnxclient.PNXClientSupport;

/**
 * The authentication credential service, made by PNXClientContext.createAuthenticationSupport().
 */
public class AuthenticationSupport extends PNXClientSupport<BaseManager> {

	public AuthenticationSupport() {
		super(new BaseManager());
	}
}
