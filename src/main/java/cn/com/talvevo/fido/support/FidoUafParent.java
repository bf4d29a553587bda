/*
 * Base for the concrete operations. It holds the FidoEntry that subclasses read and a wrapped
 * IFidoUaf. It also provides helpers to pull uafProtocolMessage out of a JSON envelope and to
 * build a FidoRetInfo error result.
 */
package cn.com.talvevo.fido.support;

import android.text.TextUtils;

import cn.com.talvevo.fido.util.FidoEntry;

import org.json.JSONObject;

public abstract class FidoUafParent implements IFidoUaf {
	protected IFidoUaf fido = null;

	protected FidoEntry fidoEntry = null;

	protected String errMsg = "";

	@Override
	public void setFido(IFidoUaf fido) {
		this.fido = fido;
	}

	@Override
	public void setFidoEntry(FidoEntry fidoEntry) {
		this.fidoEntry = fidoEntry;
	}

	protected String extract(String inMsg) {

		String dstMsg = "";

		// Invalid JSON or a missing uafProtocolMessage key yields an empty string instead of an
		// exception.
		try {

			JSONObject job = new JSONObject(inMsg);
			String msg = job.getString("uafProtocolMessage");
			dstMsg = msg;

		} catch (Exception e) {

			dstMsg = "";
		}

		return dstMsg;
	}

	protected FidoRetInfo setFidoRetMsg(String uAFIntentType, String componentName, short errorCode, String message) {

		FidoRetInfo retInfo = new FidoRetInfo();

		retInfo.setComponentName(componentName);

		retInfo.setErrorCode(errorCode);

		retInfo.setMessage(message);

		// A null or empty intent type is stored as "", so results built here always carry the
		// UAFIntentType key in their Bundle.
		if (!TextUtils.isEmpty(uAFIntentType))
			retInfo.setuAFIntentType(uAFIntentType);
		else
			retInfo.setuAFIntentType("");

		return retInfo;
	}

}
