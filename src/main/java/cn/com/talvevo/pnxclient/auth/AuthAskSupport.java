package cn.com.talvevo.pnxclient.auth;

import cn.com.talvevo.pnxclient.BaseManager;
import cn.com.talvevo.pnxclient.PNXClientSupport;

/**
 * The gateway login service, made by PNXClientContext.createAuthAskSupport().
 */
public class AuthAskSupport extends PNXClientSupport<BaseManager> {

	public AuthAskSupport() {
		super(new BaseManager());
	}
}
