/*
 * Callbacks that a fingerprint-mode caller implements: FidoUafProxy forwards each fingerprint
 * event here, and onFidoResult carries the final result.
 */
package cn.com.talvevo.fido.support;

import cn.com.talvevo.finger.fido.FingerFidoprintUtil;

public interface IFidoFingerListen {

	void onshowFinger(FingerFidoprintUtil.CancellationSignalFinger cancellationSignalFinger);
	
	void onAuthenticationError(int errMsgId, CharSequence errString);

	void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

	void onAuthenticationFailed(String errMsg);
	
	void onSupportFailed(String errMsg);

	void onInsecurity(String errMsg);
	
	void onEnrollFailed(String errMsg);

	void onFidoResult(FidoRetInfo fidoRetInfo);
}
