package cn.com.talvevo.fido.client.op;

import cn.com.talvevo.fido.support.AuthUaf;

/**
 * Authentication for FidoOpProxy: the entry's request array answered by AuthUaf; returns the
 * {"uafProtocolMessage":…} reply.
 */
public class Auth extends FidoParent {

	@Override
	public String excute() throws Exception {
		AuthUaf auth = new AuthUaf();
		auth.setFidoEntry(fidoEntry);
		return auth.excute();
	}
}
