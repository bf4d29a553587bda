/*
 * Checks whether the device can do fingerprint authentication, then starts a scan behind a
 * cancellable prompt dialog. The constructor gets the fingerprint and keyguard services from an
 * Activity. printVerify() reports the first unmet requirement through AuthCallBack.
 * callFingerPrint() shows the dialog, creates a fresh CancellationSignal and hands the scan to
 * FingerprintManager, whose results go to the caller's AuthenticationCallback rather than to
 * AuthCallBack. The dialog's button cancels through the most recently created signal, and
 * closeDialog() lets the caller hide the dialog once a result arrives.
 */
package cn.com.talvevo.finger.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.View;

import cn.com.talvevo.finger.constant.MessageCodeDec;

/**
 * 指纹识别的实现
 */
public class FingerprintUtil {

	/**
	 * This is replaced on each callFingerPrint call, so cancel acts only on the latest scan.
	 */
	CancellationSignal cancellationSignal;
	FingerAlertDialog dialog;
	/**
	 * This stays true unless the constructor's try block throws.
	 */
	private  boolean IsInitFinger = true;
	// 上下文对象
	private Activity mActivity;
	// 指纹管理类
	private FingerprintManager mFingerprintManager;

	// 锁屏管理类
	private KeyguardManager mKeyManager;
	public FingerprintUtil(Context ctx){
		//1------指纹识别的初始化
		 try {
			 // A non-Activity context fails this cast. The Throwable catch below logs it, leaves
			 // both managers null and clears IsInitFinger.
			 mActivity=(Activity)ctx;
			 // 获取系统级的指纹管理
			 mFingerprintManager = (FingerprintManager) mActivity
						.getSystemService(Context.FINGERPRINT_SERVICE);
			 mKeyManager= (KeyguardManager) mActivity
						.getSystemService(Context.KEYGUARD_SERVICE);
		} catch (Throwable e) {
			Log.e("FingerprintUtil init exception",e.toString());
			IsInitFinger=false;
		}
		

	}
	public boolean getIsInitFinger(){	
		return IsInitFinger;
	}
	
	public boolean isHardwareDetected(){	
		// A null manager, left by a failed constructor, counts as having no hardware.
		if(mFingerprintManager==null)
			return false; 
		
		return mFingerprintManager.isHardwareDetected();
	}
	private void showFingerScree() {
		dialog = new FingerAlertDialog(mActivity);
		dialog.builder()
				.setCancelable(false)
				.setTitle("扫描指纹")
				.setMsg("")
				.setNegativeButton("取消", new View.OnClickListener() {
					public void onClick(View v) {
						// 取消扫描
						cancel();
					}
				}).show();

	}
	/**
	 * @param callBack
	 * 显示指纹提示框，带有取消指纹操作
	 */
	private void showFingerScree(final AuthCallBack callBack) {
		// This is the same prompt as the no-argument form, but its cancel button also reports the
		// cancellation to callBack.
		dialog = new FingerAlertDialog(mActivity);
		dialog.builder()
				.setCancelable(false)
				.setTitle("扫描指纹")
				.setMsg("")
				.setNegativeButton("取消", new View.OnClickListener() {
					public void onClick(View v) {
						// 取消扫描
						cancel(callBack);
					}
				}).show();

	}
	/**
	 * 关闭指纹识别弹出框
	 */
	public void closeDialog()
	{
		// Does nothing if no dialog was built or it is already hidden, so it can be called from
		// any result callback.
		if(dialog!=null&&dialog.isShowing()){
		dialog.dismiss();
		}
	}
	// 指纹识别环境的检查
		public boolean printVerify(AuthCallBack callBack)
		{
			// The checks run in a fixed order and stop at the first failure. A device with no
			// sensor reports onSupportFailed even if it also has no enrolled fingerprint. With a
			// null callBack, the returned boolean is the only report.
			if (mFingerprintManager==null) {
				if (callBack != null) {
					callBack.onSupportFailed(MessageCodeDec.getDec("D0000002"));;
				}
				return false;
			}
			if (!mFingerprintManager.isHardwareDetected()){
				if (callBack != null) {
					callBack.onSupportFailed(MessageCodeDec.getDec("D0000002"));;
				}
				return false;
			}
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
	 * callBack must not be null, because it is used at once. onAuthenticationStart fires before
	 * the dialog appears and before the scan begins.
	 */
	public void callFingerPrint(FingerprintManager.AuthenticationCallback mAuthenticationCallback,
			FingerprintManager.CryptoObject _crp,AuthCallBack callBack) {
		
		//显示指纹识别前提示界面
		//-----1.通知界面
		callBack.onAuthenticationStart();
		//-----2.通知并显示指纹识别提示界面
		showFingerScree(callBack);
		//-----3.执行指纹识别初始化实体
		cancellationSignal = new CancellationSignal();
		//-----4.执行指纹识别
		mFingerprintManager.authenticate(_crp, cancellationSignal, 0,
				mAuthenticationCallback, null);
		
	}
	public void callFingerPrint(FingerprintManager.AuthenticationCallback mAuthenticationCallback,
			FingerprintManager.CryptoObject _crp) {
		//-----1.通知并显示指纹识别提示界面
		showFingerScree();
		//-----2.执行指纹识别初始化实体
		cancellationSignal = new CancellationSignal();
		//-----3.执行指纹识别
		mFingerprintManager.authenticate(_crp, cancellationSignal, 0,
				mAuthenticationCallback, null);
		//-----关闭指纹识别框的操作可以在AuthenticationCallback回调的实现中来执行
		
	}
	
	// 取消指纹扫描
	public void cancel() {
		if (cancellationSignal != null) {
			cancellationSignal.cancel();
		}
	}
	// 取消指纹扫描
	public void cancel(AuthCallBack callBack) {
		// Before any scan has started there is no signal, so nothing is cancelled and callBack is
		// not notified. A cancellation is reported through onSupportFailed, the same method used
		// for unsupported devices.
		if (cancellationSignal != null) {
			cancellationSignal.cancel();
			callBack.onSupportFailed("取消指纹操作");
		}
	}
	


	/**
	 * The caller implements this listener. Within this class only onSupportFailed, onEnrollFailed,
	 * onInsecurity and onAuthenticationStart are invoked; the other methods are not called here.
	 */
	public interface AuthCallBack {
		// 不支持指纹
		public void onSupportFailed(String codeDec);
		// 未录入指纹
		public void onEnrollFailed(String codeDec);
		// 认证失败
		public void onAuthenticationFailed(String codeDec);
		// 验证result
		public void onAuthenticationResult(FingerAuthRetInfo FingerAuthenticationResult);
		// 认证开始
		public void onAuthenticationStart();
	    // 认证成功
		public void onAuthenticationSucceeded(String codeDec);
		// 认证报错
		public void onAuthenticationError(int errorCode,CharSequence errString);
		// 认证帮助提示信息
		public void onAuthenticationHelp(int helpCode,CharSequence helpString);

		// 不安全设备 提示信息
		public void onInsecurity(String codeDec);
	}
	
}
