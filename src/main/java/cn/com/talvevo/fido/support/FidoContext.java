/*
 * Starts registration and authentication requests. Each of the four methods builds a FidoEntry
 * from its arguments plus the package name, key type and bind value held here, then wraps RegUaf
 * or AuthUaf in a FidoUafProxy with the caller's listener. It then calls verifyUaf and calls
 * excute only when that returns null. Verification errors and exceptions from excute reach the
 * listener through onFidoResult; on the success path these methods never call the listener
 * themselves. setPkgName, setKeyType and setBind should be called before a request, since their
 * values are copied into each entry.
 */
package cn.com.talvevo.fido.support;

import android.content.Context;

import cn.com.talvevo.fido.util.ErrorCode;
import cn.com.talvevo.fido.util.FidoEntry;

public class FidoContext {
	/**
	 * These three values are copied into every new FidoEntry; keyType becomes the entry's finger
	 * alias.
	 */
	private String pkgName;
	private String keyType;
	private String bind;

	private Context ctx = null;

	/**
	 * Shared instance in a static field. getInstance creates it on the first call only, so later
	 * calls return that instance and ignore their Context argument. setFidoCtx can replace it, and
	 * the public constructor can still create separate instances.
	 */
	private static FidoContext fidoCtx = null;

	public FidoContext(Context ctx) {
		this.ctx = ctx;
	}

	public static FidoContext getInstance(Context ctx) {
		if (fidoCtx == null) {
			fidoCtx = new FidoContext(ctx);
		}
		return fidoCtx;
	}

	public static FidoContext getFidoCtx() {
		return fidoCtx;
	}

	public static void setFidoCtx(FidoContext fidoCtx) {
		FidoContext.fidoCtx = fidoCtx;
	}

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getBind() {
		return bind;
	}

	public void setBind(String bind) {
		this.bind = bind;
	}

	/**
	 * PIN registration: the entry's mode is PIN and the caller's PIN listener receives any error
	 * result.
	 */
	public void regUaf(String alias, String pwd, String channelBindings, String uAFIntentType, String uafMsg, IFidoPinListen pinlisten) {
		IFidoUaf fido = new FidoUafProxy(pinlisten);
		fido.setFido(new RegUaf());

		FidoEntry fidoEntry = new FidoEntry();

		fidoEntry.setUafMsg(uafMsg);// Reg/Auth

		fidoEntry.setChannelBindings(channelBindings);

		fidoEntry.setuAFIntentType(uAFIntentType);// REQUEST

		// The calling package comes from this context's pkgName, which stays null until setPkgName
		// is called.
		fidoEntry.setCallingPackageName(pkgName);

		fidoEntry.setPwd(pwd); // 为PIN 时pwd为密码或验证码

		fidoEntry.setAppMode("PIN"); // 应用模式

		fidoEntry.setCertAlias(alias);

		// The Android Context given at construction travels with every entry.
		fidoEntry.setCtx(ctx);

		fidoEntry.setBind(bind);

		// 别名
		fidoEntry.setFingerAlias(keyType);

		fido.setFidoEntry(fidoEntry);

		// A null result means the message passed its checks. Any other value is an error result
		// sent straight to the listener, and excute is skipped.
		FidoRetInfo retInfo = fido.verifyUaf();

		if (retInfo == null) {

			try {
				fido.excute();

			} catch (Exception e) {
				e.printStackTrace();

				// When excute throws, a generic error result tagged with the entry's result intent
				// type is sent to the listener, so the exception does not reach the caller.
				retInfo = new FidoRetInfo();
				retInfo.setComponentName(fidoEntry.getClientPkgName());
				retInfo.setErrorCode(ErrorCode.FIDO_ERROR.getID());
				retInfo.setMessage(ErrorCode.FIDO_ERROR.getDESCRIPTION());
				retInfo.setuAFIntentType(fidoEntry.getuAFIntentTypeResult());
				pinlisten.onFidoResult(retInfo);

			}
		} else {

			pinlisten.onFidoResult(retInfo);
		}
	}

	/**
	 * Fingerprint registration: same steps as the PIN variant, with mode FINGER and the finger
	 * listener.
	 */
	public void regUaf(String alias, String pwd, String channelBindings, String uAFIntentType, String uafMsg, IFidoFingerListen fingerlisten) {

		IFidoUaf fido = new FidoUafProxy(fingerlisten);
		fido.setFido(new RegUaf());

		FidoEntry fidoEntry = new FidoEntry();

		fidoEntry.setUafMsg(uafMsg);// Reg/Auth

		fidoEntry.setChannelBindings(channelBindings);

		fidoEntry.setuAFIntentType(uAFIntentType);// REQUEST

		fidoEntry.setCallingPackageName(pkgName);

		fidoEntry.setPwd(pwd); // 为PIN 时pwd为密码或验证码

		fidoEntry.setAppMode("FINGER"); // 应用模式

		fidoEntry.setCertAlias(alias);

		fidoEntry.setCtx(ctx);

		fidoEntry.setBind(bind);

		// 别名
		fidoEntry.setFingerAlias(keyType);

		fido.setFidoEntry(fidoEntry);

		FidoRetInfo retInfo = fido.verifyUaf();

		if (retInfo == null) {

			try {
				fido.excute();

			} catch (Exception e) {
				e.printStackTrace();

				retInfo = new FidoRetInfo();
				retInfo.setComponentName(fidoEntry.getClientPkgName());
				retInfo.setErrorCode(ErrorCode.FIDO_ERROR.getID());
				retInfo.setMessage(ErrorCode.FIDO_ERROR.getDESCRIPTION());
				retInfo.setuAFIntentType(fidoEntry.getuAFIntentTypeResult());
				fingerlisten.onFidoResult(retInfo);

			}
		} else {

			fingerlisten.onFidoResult(retInfo);
		}
	}

	/**
	 * PIN authentication: same entry setup and error handling as regUaf, with AuthUaf doing the
	 * verification and execution.
	 */
	public void authUaf(String alias, String pwd, String channelBindings, String uAFIntentType, String uafMsg, IFidoPinListen pinlisten) {
		IFidoUaf fido = new FidoUafProxy(pinlisten);
		fido.setFido(new AuthUaf());

		FidoEntry fidoEntry = new FidoEntry();

		fidoEntry.setUafMsg(uafMsg);// Reg/Auth

		fidoEntry.setChannelBindings(channelBindings);

		fidoEntry.setuAFIntentType(uAFIntentType);// REQUEST

		fidoEntry.setCallingPackageName(pkgName);

		fidoEntry.setPwd(pwd); // 为PIN 时pwd为密码或验证码

		fidoEntry.setAppMode("PIN"); // 应用模式

		fidoEntry.setCertAlias(alias);

		fidoEntry.setCtx(ctx);

		fidoEntry.setBind(bind);

		// 别名
		fidoEntry.setFingerAlias(keyType);

		fido.setFidoEntry(fidoEntry);

		FidoRetInfo retInfo = fido.verifyUaf();

		if (retInfo == null) {

			try {
				fido.excute();

			} catch (Exception e) {
				e.printStackTrace();

				retInfo = new FidoRetInfo();
				retInfo.setComponentName(fidoEntry.getClientPkgName());
				retInfo.setErrorCode(ErrorCode.FIDO_ERROR.getID());
				retInfo.setMessage(ErrorCode.FIDO_ERROR.getDESCRIPTION());
				retInfo.setuAFIntentType(fidoEntry.getuAFIntentTypeResult());
				pinlisten.onFidoResult(retInfo);

			}
		} else {

			pinlisten.onFidoResult(retInfo);
		}
	}

	/**
	 * Fingerprint authentication: AuthUaf with mode FINGER and the finger listener, following the
	 * same steps.
	 */
	public void authUaf(String alias, String pwd, String channelBindings, String uAFIntentType, String uafMsg, IFidoFingerListen fingerlisten) {
		IFidoUaf fido = new FidoUafProxy(fingerlisten);
		fido.setFido(new AuthUaf());

		FidoEntry fidoEntry = new FidoEntry();

		fidoEntry.setUafMsg(uafMsg);// Reg/Auth

		fidoEntry.setChannelBindings(channelBindings);

		fidoEntry.setuAFIntentType(uAFIntentType);// REQUEST

		fidoEntry.setCallingPackageName(pkgName);

		fidoEntry.setPwd(pwd); // 为PIN 时pwd为密码或验证码

		fidoEntry.setAppMode("FINGER"); // 应用模式

		fidoEntry.setCertAlias(alias);

		fidoEntry.setCtx(ctx);

		fidoEntry.setBind(bind);

		// 别名
		fidoEntry.setFingerAlias(keyType);

		fido.setFidoEntry(fidoEntry);

		FidoRetInfo retInfo = fido.verifyUaf();

		if (retInfo == null) {

			try {
				fido.excute();

			} catch (Exception e) {
				e.printStackTrace();

				retInfo = new FidoRetInfo();
				retInfo.setComponentName(fidoEntry.getClientPkgName());
				retInfo.setErrorCode(ErrorCode.FIDO_ERROR.getID());
				retInfo.setMessage(ErrorCode.FIDO_ERROR.getDESCRIPTION());
				retInfo.setuAFIntentType(fidoEntry.getuAFIntentTypeResult());
				fingerlisten.onFidoResult(retInfo);

			}
		} else {

			fingerlisten.onFidoResult(retInfo);
		}
	}
}
