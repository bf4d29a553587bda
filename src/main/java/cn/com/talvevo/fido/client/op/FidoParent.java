/*
 * Holds the wrapped operation and the FidoEntry shared by subclasses; both setters simply replace
 * the stored references.
 */
package cn.com.talvevo.fido.client.op;

import cn.com.talvevo.fido.util.FidoEntry;

public abstract class FidoParent implements IFidoOp {

	protected IFidoOp fido;
	protected FidoEntry fidoEntry;

	@Override
	public void setFido(IFidoOp fido) {
		this.fido = fido;
	}

	@Override
	public void setFidoEntry(FidoEntry fidoEntry) {
		this.fidoEntry = fidoEntry;
	}

}
