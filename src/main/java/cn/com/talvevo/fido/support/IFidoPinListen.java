/*
 * Receives the final FidoRetInfo for PIN-mode operations run through FidoUafProxy.
 */
package cn.com.talvevo.fido.support;

public interface IFidoPinListen {

	void onFidoResult(FidoRetInfo fidoRetInfo);
}
