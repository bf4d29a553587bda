/*
 * Runs a fingerprint scan and, once the user is authenticated, uses the cipher carried by the
 * CryptoObject to either encrypt a string and save it or decrypt the saved string. The object is
 * its own FingerprintManager.AuthenticationCallback. authenticate() checks availability, then
 * passes itself and a CryptoObject from CryptoObjectHelper to FingerprintManager, and the
 * overridden callbacks write their outcome into the shared retInfo. setPurpose() and, for
 * encryption, setContent() must be called before authenticate(), since onAuthenticationSucceeded
 * reads both. The ciphertext is kept as Base64 text under the "data" key of LocalSharedPreference,
 * and a decrypt run reports an error while that key is empty.
 */
package cn.com.talvevo.finger.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import cn.com.talvevo.finger.crypto.CryptoObjectHelper;
import cn.com.talvevo.finger.exception.PNXFingerException;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.pnxclient.log.Log;

import javax.crypto.Cipher;

public class JitFingerprintManager extends  FingerprintManager.AuthenticationCallback {
	
	public interface SimpleAuthenticationCallback {
		void onAuthenticationSucceeded(FingerAuthRetInfo retinfo);
		void onAuthenticationFail();
	}
	private String TAG = JitFingerprintManager.class.getSimpleName();
	public Context context;
	/**
	 * The success handler only compares this against PURPOSE_DECRYPT. Any other value takes the
	 * encrypt branch.
	 */
	private int purpose = KeyProperties.PURPOSE_ENCRYPT;
	public FingerprintManager fingerprintManager = null;
	private CancellationSignal cancellationSignal = null;
	CryptoObjectHelper cryptoObjectHelper = null;
	/**
	 * One result object is reused across scans. Each callback overwrites only the fields it sets,
	 * so values from an earlier callback can remain.
	 */
	FingerAuthRetInfo retInfo = null;
	private String content;
	private LocalSharedPreference mLocalSharedPreference;

	/**
	 * Any exception from init() propagates to the caller, so no half-built manager is returned.
	 */
	public JitFingerprintManager(Context context) throws Exception {
		this.context = context;
		init();
	}

	public void init() throws Exception {
		mLocalSharedPreference = new LocalSharedPreference(context);
		cryptoObjectHelper = new CryptoObjectHelper();
		retInfo = new FingerAuthRetInfo();
		fingerprintManager = (FingerprintManager) context
				.getSystemService(Context.FINGERPRINT_SERVICE);

	}

	public void reset() {
	}

	/**
	 * 开始指纹验证
	 * @throws PNXFingerException
	 */
	public void authenticate() throws PNXFingerException {

		// The values -2, -1 and 0 become PNXFingerException codes. Any other value, 1 here, starts
		// the scan.
		int AvailableFlag = this.checkFingerprintAvailable();
		switch (AvailableFlag) {

		case -2:
			throw new PNXFingerException("D0000002");

		case -1:
			throw new PNXFingerException("D0000004");

		case 0:
			throw new PNXFingerException("D0000003");
		default:

			cancellationSignal = new CancellationSignal();
			try {
				// Passing this routes the results into the overrides below. A failure while
				// building the CryptoObject or starting the scan is rethrown with code D0000001
				// and the original cause.
				fingerprintManager.authenticate(
						cryptoObjectHelper.buildCryptoObject(),
						cancellationSignal, 0, this, null);
			} catch (Exception e) {
				Log.e(TAG, "authenticate exception:" + e.toString());
				throw new PNXFingerException("D0000001", e);
			}
			System.out.println("====54 valite is first excute.....=======");
			break;
		}

	}

	/**
	 * 是否支持指纹识别
	 * 
	 * @return
	 */
	public boolean isHardwareDetected() {
		boolean flag = fingerprintManager.isHardwareDetected();
		if (!flag) {
			Log.e("JitFingerprintManager", "No fingerprint sensor on your device");
		} else {
			Log.i("JitFingerprintManager", "YES fingerprint sensor on your device");

		}

		return flag;
	}

	/**
	 * 判断用户是否已经注册了指纹识别
	 * 
	 * @return
	 */
	public boolean hasEnrolledFingerprints() {
		boolean flag = fingerprintManager.hasEnrolledFingerprints();
		if (!flag) {
			Log.e("JitFingerprintManager", "No fingerprint enrolled");
		} else {
			Log.i("JitFingerprintManager", "Yes fingerprint enrolled");

		}
		return flag;
	}

	/**
	 * 判断是否安全可用
	 * 
	 * @return
	 */
	public boolean isKeyProtectedEnforcedBySecureHardware() {

		return true;
	}

	public int checkFingerprintAvailable() {
		/*
		 * -2 not support; -1 not secure; 0 not enroll; 1 right, can be use
		 */
		int errorFlag = 1;
		// The checks stop at the first failure, so a device with no sensor yields -2 without
		// enrollment being queried.
		if (!isHardwareDetected()) {
			errorFlag = -2;
		} else if (!hasEnrolledFingerprints()) {
			errorFlag = 0;
		} else if (!isKeyProtectedEnforcedBySecureHardware()) {
			errorFlag = -1;
		} else {
			errorFlag = 1;
		}

		return errorFlag;
	}

	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {
		super.onAuthenticationError(errMsgId, errString);
		System.out.println("======= onAuthenticationError ==========");
		// Errors, help messages and failed matches set retCode "1" and put the callback's name in
		// result. The success branches use retCode "0", and their own failures put the explanation
		// in retMsg instead.
		retInfo.setRetCode("1");
		retInfo.setResult("onAuthenticationError");
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		super.onAuthenticationHelp(helpMsgId, helpString);
		System.out.println("======= onAuthenticationHelp ==========");
		retInfo.setRetCode("1");
		retInfo.setResult("onAuthenticationHelp");

	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		super.onAuthenticationSucceeded(result);
		System.out.println("======= onAuthenticationSucceeded ==========");
		// Without a CryptoObject there is no cipher to apply, so even a successful scan is
		// reported as retCode "1".
		if (result.getCryptoObject() == null) {
			retInfo.setRetCode("1");
			retInfo.setRetMsg("onAuthentication after no result.getCryptoObject");

		} else {
			// Auth for the purposes other than
			// authentication
			Cipher cipher = result.getCryptoObject().getCipher();

			System.out.println("onAuthenticationSucceeded..purpose:" + purpose
					+ "..cipher:" + cipher.toString());

			if (purpose == KeyProperties.PURPOSE_DECRYPT) {
				// Get the base64 encoded encrypted data from SharedPreference.
				String data = mLocalSharedPreference.getData("data");
				System.out.println("onAuthenticationSucceeded..purpose:"	+ purpose + "..data:" + data);
				if (!TextUtils.isEmpty(data)) {

					try {

						// dencrypt use decode(base64 string) to bytes
						byte[] encryptedData = Base64.decode(data);
						byte[] decryptedData = cipher.doFinal(encryptedData);
						String pin = new String(decryptedData);

						retInfo.setRetCode("0");
						retInfo.setResult(pin);

					} catch (Exception e) {
						retInfo.setRetCode("1");
						retInfo.setRetMsg("encrypted data error:" + e.toString());
					}
				} else {
					retInfo.setRetCode("1");
					retInfo.setRetMsg("sp.data is empty");

				}

			} else {
				try {

					// A null content throws here and ends in the catch below as retCode "1".
					byte[] encrypted = cipher.doFinal(content.getBytes());
					// store as base64 string; the decrypt side decodes it
					String encdata = new String(Base64.encode(encrypted));
					System.out.println("onAuthenticationSucceeded..purpose:"
							+ purpose + "..data:" + encdata);
					
					
					// retCode "0" is set only after the Base64 ciphertext has been written. This
					// branch does not set result.
					if (mLocalSharedPreference.storeData("data", encdata)) {
						retInfo.setRetCode("0");
					} else {
						retInfo.setRetCode("1");
						retInfo.setRetMsg("save encrypted data  to sp error");

					}
				} catch (Exception e) {
					retInfo.setRetCode("1");
					retInfo.setRetMsg("encrypted data error:" + e.toString());
				}
			}

		}

	}

	@Override
	public void onAuthenticationFailed() {
		System.out.println("======= onAuthenticationFailed ==========");
		super.onAuthenticationFailed();
		retInfo.setRetCode("1");
		retInfo.setResult("onAuthenticationFailed");

	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPurpose() {
		return purpose;
	}

	/**
	 * Only PURPOSE_DECRYPT changes the behaviour; every other value encrypts.
	 */
	public void setPurpose(int purpose) {
		this.purpose = purpose;
	}
}
