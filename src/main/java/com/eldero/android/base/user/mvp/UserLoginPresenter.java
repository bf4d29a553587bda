/*
 * Drives three ways of logging in for a login view: name and password, a uuid ticket, and Alipay
 * authorization. For password login, both fields are checked, the login type is cached under
 * "usermsg_03", and both values are AES-encrypted before UserModel requests a token. The Alipay
 * path builds and signs an auth string, runs AuthTask on a worker thread, and sends the outcome to
 * mHandler, which then requests login with the auth code. Each path ends in requestBack, which
 * calls userLoginSuccess on "success" and otherwise shows a toast; the other callback methods are
 * left empty.
 */
package com.eldero.android.base.user.mvp;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.fenghj.android.utilslibrary.SPUtils;
import com.fenghj.android.utilslibrary.StringUtils;
import com.fenghj.android.utilslibrary.ToastUtils;
import com.eldero.android.application.alipaylogin.AuthResult;
import com.eldero.android.application.alipaylogin.util.OrderInfoUtil2_0;
import com.eldero.android.platform.base.BasePresenterImp;
import com.eldero.android.util.other.AESUtil;

import java.util.List;
import java.util.Map;

public class UserLoginPresenter extends BasePresenterImp<UserConstract.UserLoginView> implements
		UserConstract.UsetLoginpresenter {
	/**
	 * Kept only so it can be handed to userModel.requestTicket during uuid login.
	 */
	private Activity activity;
	private UserModel userModel;

	public UserLoginPresenter(Activity activity) {
		this.activity = activity;
		userModel = new UserModel();
	}

	// 普通登录
	@Override
	public void userLogin(String usertype) {

		// The name is checked before the password, so if both are empty only the name message
		// appears and no request is sent.
		final String loginName = view.getLoginName();
		final String loginPwd = view.getLoginPwd();
		if (StringUtils.isEmpty(loginName)) {
			ToastUtils.showShort("用户名不能为空！");
		} else if (StringUtils.isEmpty(loginPwd)) {
			ToastUtils.showShort("密码不能为空！");
		} else {
			// The dialog is shown only once both fields are non-empty.
			view.showDialog();
			// 本地缓存当前登录方式
			SPUtils.init().put("usermsg_03", usertype);
			// The login type is cached before the request, so it stays stored even if login fails;
			// both fields are encrypted with the same key.
			String namesecret = AESUtil.encrypt(loginName, "YOUR_AES_KEY_16B");
			String pwdsecret = AESUtil.encrypt(loginPwd, "YOUR_AES_KEY_16B");
			userModel.requestUserToken(namesecret, pwdsecret, usertype, new UserConstract.RequestUserLoginCallback() {

				@Override
				public void requestBack(String msg, UserEntity userEntity) {
					// Only the exact text "success" counts as a login; any other message is shown
					// to the user as it is.
					if (msg.equals("success")) {
						view.userLoginSuccess();
					} else {
						view.toastMsg(msg);
					}
				}

				@Override
				public void requestDothing(String msg, List<UserDothing> list) {
				}

				@Override
				public void requestTicket(String msg, String ticket) {
				}

				@Override
				public void realnameSuccessBack() {
				}

			});
		}
	}

	/**
	 * Receives the worker thread's result: what 1 carries the Alipay auth code and starts quick
	 * login behind the dialog, while any other value shows the authorization failure toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					view.showDialog();
					String auth_code = (String) msg.obj;
					requestLoginquick(auth_code);
				}
				break;
				default:
					view.toastMsg("支付宝授权失败");
					break;
			}
		}
	};

	@Override
	public void aliRealName(Activity ctx) {
		// The signed request is the encoded parameters plus "&" plus the signature over the same
		// map.
		Map<String, String> authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap("ALIPAY_PID_PLACEHOLDER", "ALIPAY_APP_ID_PLACEHOLDER", "kkkkk091125");
		String info = OrderInfoUtil2_0.buildOrderParam(authInfoMap);
		String privateKey = "ALIPAY_RSA_PRIVATE_KEY_PLACEHOLDER";
		String sign = OrderInfoUtil2_0.getSign(authInfoMap, privateKey);
		final String orderInfo = info + "&" + sign;
		// authV2 blocks until the Alipay flow returns, so it runs off the calling thread and hands
		// its result to mHandler instead of touching the view.
		Thread authThread = new Thread(() -> {
			AuthTask authTask = new AuthTask(ctx);
			// 调用授权接口，获取授权结果
			Map<String, String> result = authTask.authV2(orderInfo, true);
			AuthResult authResult = new AuthResult(result, true);
			String resultStatus = authResult.getResultStatus();
			// Both checks must pass: a status of "9000" with any result code other than "200"
			// still goes to the failure branch.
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

	@Override
	public void userLoginByUUID(String uuid) {
		view.showDialog();
		// Unlike password login, every failure here shows one fixed message and ignores the text
		// the model returns.
		userModel.requestTicket(activity, uuid, new UserConstract.RequestUserLoginCallback() {
			@Override
			public void requestBack(String msg, UserEntity userEntity) {
				if (msg.equals("success")) {
					view.userLoginSuccess();
				} else {
					view.toastMsg("登录失败！");
				}
			}

			@Override
			public void requestDothing(String msg, List<UserDothing> list) {

			}

			@Override
			public void requestTicket(String msg, String ticket) {

			}

			@Override
			public void realnameSuccessBack() {

			}
		});
	}

	/**
	 * 支付宝一键登录
	 *
	 * @param auth_code 支付宝授权码
	 */
	private void requestLoginquick(String auth_code) {
		// The second argument is empty here, while the real-name presenter passes the uuid stored
		// in preferences.
		userModel.aliRealName(auth_code, "", new UserConstract.RequestUserLoginCallback() {
			@Override
			public void requestBack(String msg, UserEntity userEntity) {
				if (msg.equals("success")) {
					view.userLoginSuccess();
				} else {
					view.toastMsg(msg);
				}
			}

			@Override
			public void requestDothing(String msg, List<UserDothing> list) {
			}

			@Override
			public void requestTicket(String msg, String ticket) {
			}

			@Override
			public void realnameSuccessBack() {
			}

		});
	}
}
