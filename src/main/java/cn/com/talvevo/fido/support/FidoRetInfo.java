/*
 * Holds one operation result (intent type, component name, numeric error code and message) and
 * converts it to an Android Bundle for delivery. String fields start empty and the code starts at
 * 0.
 */
package cn.com.talvevo.fido.support;

import android.os.Bundle;

public class FidoRetInfo {

	private String uAFIntentType = "";

	private String componentName = "";

	private short errorCode = 0;

	private String message = "";

	public String getuAFIntentType() {
		return uAFIntentType;
	}

	public void setuAFIntentType(String uAFIntentType) {
		this.uAFIntentType = uAFIntentType;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public short getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(short errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public Bundle getBundle(){
		
		Bundle bundle = new Bundle();
		
		// The intent type key is added only when the value is non-null, so after
		// setuAFIntentType(null) the Bundle has no UAFIntentType key. The other three keys are
		// always put, even when their values are null.
		if(uAFIntentType != null)
			bundle.putString("UAFIntentType", uAFIntentType);
		
		bundle.putString("componentName", componentName);
		bundle.putShort("errorCode", errorCode);
		bundle.putString("message", message);
		return bundle;
	}

	@Override
	public String toString() {
		return "FidoRetInfo [uAFIntentType=" + uAFIntentType + ", componentName=" + componentName + ", errorCode=" + errorCode + ", message="
				+ message + "]";
	}

}
