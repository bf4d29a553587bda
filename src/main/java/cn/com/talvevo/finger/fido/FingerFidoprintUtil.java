/*
 * Wraps the platform fingerprint and keyguard services for one Activity. The constructor fetches
 * both services. printVerify then checks, in order, that a fingerprint manager exists, hardware is
 * present, the lock screen is secure and fingers are enrolled, and reports the first failure
 * through an AuthCallBack. callFingerPrint starts authentication with the shared cancelFinger
 * signal and does none of these checks, so callers run printVerify first.
 */
package cn.com.talvevo.finger.fido;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Log;

import cn.com.talvevo.finger.constant.MessageCodeDec;
import cn.com.talvevo.finger.util.FingerAlertDialog;
import cn.com.talvevo.finger.util.FingerAuthRetInfo;

public class FingerFidoprintUtil {
	private Activity mActivity;
	private FingerprintManager mFingerprintManager;
	public CancellationSignalFinger cancelFinger = new CancellationSignalFinger();
	private KeyguardManager mKeyManager;
	/**
	 * Starts true; only the constructor's catch block clears it, and callers read it through
	 * getIsInitFinger.
	 */
	private boolean IsInitFinger = true;

	/**
	 * ctx must be an Activity. A failed cast or service lookup is caught here, which leaves the
	 * remaining managers null and sets IsInitFinger to false.
	 */
	public FingerFidoprintUtil(Context ctx) {
		try {
			this.mActivity =(Activity) ctx;
			
			mFingerprintManager = (FingerprintManager) mActivity
					.getSystemService(Context.FINGERPRINT_SERVICE);
			mKeyManager = (KeyguardManager) mActivity
					.getSystemService(Context.KEYGUARD_SERVICE);
		} catch (Throwable e) {
			Log.e("FingerprintUtil init exception", e.toString());
			IsInitFinger =false;
		}
	}
	public CancellationSignalFinger getCancelFinger() {
		return cancelFinger;
	}

	/**
	 * Once cancelled, a CancellationSignal stays cancelled, so setting a new
	 * CancellationSignalFinger gives the next scan a fresh signal.
	 */
	public void setCancelFinger(CancellationSignalFinger cancelFinger) {
		this.cancelFinger = cancelFinger;
	}

	public boolean getIsInitFinger() {
		return IsInitFinger;
	}

	public boolean isHardwareDetected() {
		return mFingerprintManager==null?false:mFingerprintManager.isHardwareDetected();
	}

	public boolean printVerify(AuthCallBack callBack) {
		// A null manager, e.g. after a failed constructor, is reported the same way as missing
		// hardware, with the D0000002 text.
		if (mFingerprintManager == null) {
			// Each failure callback gets the description text from MessageCodeDec, not the code,
			// even though the parameter is named errorCode.
			if (callBack != null)
				callBack.onSupportFailed(MessageCodeDec.getDec("D0000002"));
			return false;
		}
		if (!mFingerprintManager.isHardwareDetected()) {
			if (callBack != null)
				callBack.onSupportFailed(MessageCodeDec.getDec("D0000002"));
			return false;
		}
		// The lock-screen check runs before the enrollment check, so a device failing both reports
		// the D0000013 text, not D0000003.
		if (!mKeyManager.isKeyguardSecure()) {
			if (callBack != null) {
				callBack.onInsecurity(MessageCodeDec.getDec("D0000013"));
			}
			return false;
		}
		if (!mFingerprintManager.hasEnrolledFingerprints()) {
			if (callBack != null) {
				callBack.onEnrollFailed(MessageCodeDec.getDec("D0000003"));
			}
			return false;
		}
		return true;
	}
	
	/**
	 * 启动Finger扫描
	 */
	public void callFingerPrint(FingerprintManager.AuthenticationCallback mSelfCancelled,FingerprintManager.CryptoObject cryptoObjec,
			AuthCallBack callBack) {
		// The callback receives cancelFinger before authenticate runs, so it can keep the signal
		// and cancel the scan later.
		callBack.onAuthenticationStart(cancelFinger);
		System.out.println("===129======>"+cancelFinger.cancellationSignal);
		// Flags are 0 and the handler is null, so the platform delivers callback results on the
		// main looper.
		mFingerprintManager.authenticate(cryptoObjec,
				cancelFinger.cancellationSignal, 0, mSelfCancelled, null);
		System.out.println("============133=============");
	}

	/**
	 * 指纹回调方法
	 */
	public interface AuthCallBack {
		/**
		 * 不支持FIDO指纹功能
		 * 
		 * 在手机处于不支持FIDO指纹时回调
		 */
		public void onSupportFailed(String errorCode);

		/**
		 * FIDO指纹使用不安全
		 * 
		 * 在手机进入不安全状态包括手机未设置锁屏密码时回调
		 */
		public void onInsecurity(String errorCode);

		/**
		 * 系统未开启指纹功能
		 * 
		 * 在用户未录入指纹时回调
		 */
		public void onEnrollFailed(String errorCode);
		/**
		 * FIDO指纹认证异常
		 */
		public void onAuthenticationError(int errMsgId, CharSequence errString);
		/**
		 * FIDO指纹认证提示信息
		 */
		public void onAuthenticationHelp(int helpMsgId, CharSequence helpString);
		/**
		 * 开始FIDO指纹认证
		 * 
		 * 在指纹认证开始前调用此方法
		 * 
		 * @param finger 
		 */
		public void onAuthenticationStart(CancellationSignalFinger finger) ;
		/**
		 * FIDO指纹认证结果
		 * 
		 * @param result
		 */
		public void onAuthenticationResult(FingerAuthRetInfo result);

		public void onAuthenticationSucceeded(String errorCode);

		public void onAuthenticationFailed(String errorCode);
		

	}
	/**
	 * Wraps one CancellationSignal created at construction; the field is package-visible so
	 * callFingerPrint can pass it to authenticate.
	 */
	public static class CancellationSignalFinger {
		CancellationSignal cancellationSignal = null;
		
		public CancellationSignalFinger() {
			super();
			this.cancellationSignal = new CancellationSignal();
		}
		public void cancel(){
			if(null!=cancellationSignal){
				System.out.println("==========31============");
				cancellationSignal.cancel();
			}
		}
	}
	FingerAlertDialog dialog;

}
