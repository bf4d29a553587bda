/*
 * An operation that can wrap another operation and share a FidoEntry with it.
 */
package cn.com.talvevo.fido.client.op;

import cn.com.talvevo.fido.util.FidoEntry;

public interface IFidoOp {

	public String excute() throws Exception;

	void setFido(IFidoOp fido);
	void setFidoEntry(FidoEntry fidoEntry);
}
