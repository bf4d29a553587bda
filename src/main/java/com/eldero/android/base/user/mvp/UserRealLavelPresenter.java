/*
 * Runs Alipay real-name verification and refreshes the user shown by the view. It builds and signs
 * an auth string, runs AuthTask on a worker thread, and sends the result to mHandler. On success,
 * it submits the auth code with the stored uuid to UserModel. When realnameSuccessBack fires, it
 * shows a toast and calls getUser again, which reads the user from the model and hands it to
 * view.initUser.
 */
package com.eldero.android.base.user.mvp;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.fenghj.android.utilslibrary.SPUtils;
import com.fenghj.android.utilslibrary.ToastUtils;
import com.eldero.android.application.alipaylogin.AuthResult;
import com.eldero.android.application.alipaylogin.util.OrderInfoUtil2_0;
import com.eldero.android.platform.base.BasePresenterImp;

import java.util.List;
import java.util.Map;

public class UserRealLavelPresenter extends
		BasePresenterImp<UserConstract.UserRealLavelView> implements
		UserConstract.UserRealLavelpresenter {
	private UserModel userModel;

	public UserRealLavelPresenter() {
		userModel = new UserModel();
	}

	@Override
	public void getUser() {
		// The user is read directly from the model, with no callback, and this same call reloads
		// the view after verification succeeds.
		UserEntity userEntity = userModel.getUser();
		view.initUser(userEntity);
	}

	@Override
	public void aliRealName(Activity ctx) {
		Map<String, String> authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap("ALIPAY_PID_PLACEHOLDER", "ALIPAY_APP_ID_PLACEHOLDER", "kkkkk091125");
		String info = OrderInfoUtil2_0.buildOrderParam(authInfoMap);
		String privateKey = "ALIPAY_RSA_PRIVATE_KEY_PLACEHOLDER";
		String sign = OrderInfoUtil2_0.getSign(authInfoMap, privateKey);
		final String orderInfo = info + "&" + sign;
		// authV2 blocks, so it runs on its own thread and reports only through mHandler.
		Thread authThread = new Thread(() -> {
			AuthTask authTask = new AuthTask(ctx);
			// 调用授权接口，获取授权结果
			Map<String, String> result = authTask.authV2(orderInfo, true);
			AuthResult authResult = new AuthResult(result, true);
			String resultStatus = authResult.getResultStatus();
			// Success needs status "9000" and result code "200" together, and only then is the
			// auth code sent on.
			if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = authResult.getAuthCode();
				mHandler.sendMessage(msg);
			} else {

				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		});
		authThread.start();
	}

	/**
	 * This handler shows no dialog, and it reports failure with ToastUtils directly instead of
	 * through the view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String auth_code = (String) msg.obj;
				requestLoginquick(auth_code);
			} else {
				ToastUtils.showShort("支付宝授权失败");
			}
		}
	};

	/**
	 * 支付宝实名认证
	 *
	 * @param auth_code 支付宝授权码
	 */
	private void requestLoginquick(String auth_code) {
		// If no uuid has been saved, the default "" is sent.
		String uuid = SPUtils.init().getString("uuid", "");
		// Only realnameSuccessBack does anything, so a failed verification produces no message
		// here.
		userModel.aliRealName(auth_code, uuid, new UserConstract.RequestUserLoginCallback() {

			@Override
			public void requestBack(String msg, UserEntity userEntity) {
			}

			@Override
			public void requestDothing(String msg, List<UserDothing> list) {
			}

			@Override
			public void requestTicket(String msg, String ticket) {
			}

			@Override
			public void realnameSuccessBack() {
				ToastUtils.showShort("认证成功");
				getUser();
			}
		});
	}
}
