package cn.com.talvevo.fido.client.op;

import cn.com.talvevo.fido.support.RegUaf;

/**
 * Registration for FidoOpProxy: the entry's request array answered by RegUaf; returns the
 * {"uafProtocolMessage":…} reply.
 */
public class Reg extends FidoParent {

	@Override
	public String excute() throws Exception {
		RegUaf reg = new RegUaf();
		reg.setFidoEntry(fidoEntry);
		return reg.excute();
	}
}
