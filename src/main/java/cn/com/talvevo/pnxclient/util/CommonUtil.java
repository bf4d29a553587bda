package cn.com.talvevo.pnxclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Calendar;
import java.util.Random;

/**
 * Common Util.
 */
public class CommonUtil {
	/**
	 * valid date
	 */
	private static final Calendar validity = Calendar.getInstance();

	/**
	 * @Description:android SDK Version
	 * @return int
	 */
	@SuppressWarnings("finally")
	public static int getAndroidSDKVersion() {
		int version = 7;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
		} finally {
			return version;
		}
	}

	/**
	 * check string is null or length is 0.<br>
	 * <code>CommonUtil.isEmpty(null)</code>  = true;<br>
	 * <code>CommonUtil.isEmpty("") = true;</code><br>
	 * <code>CommonUtil.isEmpty("abc")=false;</code><br>
	 *
	 * @param data String
	 * @return boolean
	 */
	public static boolean isEmpty(final String data) {
		return (data == null || data.length() == 0);
	}

	/**
	 * check byte[] is null or length is 0.<br>
	 * <code>CommonUtil.isEmpty(null)</code>  = true;<br>
	 * <code>CommonUtil.isEmpty(new byte[]{})=true;</code><br>
	 * <code>CommonUtil.isEmpty(new byte[]{1,2})=false;</code><br>
	 *
	 * @param data byte[]
	 * @return boolean
	 */
	public static boolean isEmpty(final byte[] data) {
		return (data == null || data.length == 0);
	}

	/**
	 * check Object[] is null or length is 0.
	 *
	 * @param data Object[]
	 * @return boolean
	 */
	public static boolean isEmpty(final Object[] data) {
		return (data == null || data.length == 0);
	}

	/**
	 * @Description: get local MAC address without colons, or null if not available
	 *
	 * @param activity
	 * @return macAdders
	 */
	public static String getLocalMacAddress(Activity activity) {
		String macAdders = null;
		if (activity != null) {
			WifiManager wifi = (WifiManager) activity
                    .getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				macAdders = info.getMacAddress();
				if (isEmpty(macAdders)) {
					if (!wifi.isWifiEnabled()) {
						// wifi is off: turn it on briefly and poll until the MAC can be read
						wifi.setWifiEnabled(true);
						for (int i = 0; i < 10; i++) {
							info = wifi.getConnectionInfo();
							macAdders = info.getMacAddress();
							if (macAdders != null) {
								break;
							}
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// turn off wifi
						wifi.setWifiEnabled(false);
					}
				}
				if (!isEmpty(macAdders)) {
					macAdders = macAdders.replaceAll(":", "");
				} else {
					macAdders = null;
				}
			}
		}
		return macAdders;
	}

	/**
	 * get CN in subject.<br>
	 *
	 * @param subject
	 *            subject which split by','
	 * @return cn value or null
	 */
	public static String extractCN(String subject) {
		String[] strTemps = subject.split(",");
		String cnValue = null;
		for (int x = 0; x < strTemps.length; x++) {
			int pos = strTemps[x].toUpperCase().indexOf("CN=");
			if (pos != -1) {
				cnValue = strTemps[x].substring(pos + 3);
				break;
			}
		}
		return cnValue;
	}

	/**
	 * @Description: fetch SD serial number
	 * @return String serial number
	 */
	public static String fetchSDSerialNum() {

		String sd_serial = null;
		FileReader reader = null;
		try {
			String sdblockpath = checkDevicePath();
			reader = new FileReader(sdblockpath + "serial");
			sd_serial = new BufferedReader(reader).readLine();
			Log.d("serial: ", sd_serial);
		} catch (Exception e) {
			Log.e("fetchSDSerialNum Exception", e.getMessage());
		} finally {
			closeQuietly(reader);
		}
		return sd_serial;
	}

	private static void closeQuietly(Reader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				Log.e("closeQuietly Exception", e.getMessage());
			}
		}
	}

	private static String checkDevicePath() {
		int i = 0;
		String filePath = null;
		String devicePath = null;
		for (i = 0; i < 3; i++) {
			FileReader reader = null;
			try {
				filePath = "/sys/block/mmcblk" + i + "/device/";
				reader = new FileReader(filePath + "type");
				String type = new BufferedReader(reader).readLine();
				type = type.toLowerCase();
				Boolean isSd = type.contentEquals("sd");
				if (isSd) {
					devicePath = filePath;
				}
			} catch (Exception e) {
				Log.e("checkDevicePath Exception", e.getMessage());
				break;
			} finally {
				closeQuietly(reader);
			}
		}
		return devicePath;
	}

	/**
	 * get certificates are sm2 type.<br>
	 *
	 * @param cert
	 *            certificates
	 * @return is or not
	 * @throws PKIException
	 *             the exception.
	 */
	public static boolean isSM2Cert(X509Cert cert) throws PKIException {
		if (cert.getPublicKey().getKeyType().startsWith("SM2")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @Description: Building a string, no separator.
	 * @param args
	 *            String is element of collection
	 * @return String
	 */
	public static String buildString(String... args) {
		StringBuilder build = new StringBuilder();
		if (!isEmpty(args)) {
			for (String string : args) {
				build.append(string);
			}
		}
		return build.toString();
	}

	/**
	 * @Description: current time in millis, prefixed with the padding length
	 *               and padded with random digits below that length
	 * @return String
	 */
	public static String genOriginal() {
		StringBuilder original = new StringBuilder(
				new StringBuilder().append(System.currentTimeMillis())
                        .toString());
		int padLength = 18 - original.length();
		if (padLength >= 0) {
			original.insert(0, padLength);
            Random random = new Random();
			for (int i = 0; i < padLength; i++) {
				original.append(random.nextInt(padLength));
			}
			return original.toString();
		} else {
			return original.toString();
		}
	}

	/**
	 * @Description: check a value produced by genOriginal
	 * @param original
	 * @return boolean
	 */
	public static boolean verifyOriginal(String original) {
		if (original == null || original.length() != 19) {
			return false;
		}
		String now = new StringBuilder().append(System.currentTimeMillis())
                .toString();
		if (original.length() > now.length()) {
			char firstC = original.charAt(0);
			if (Character.isDigit(firstC)) {
				int padLength = firstC - 48;
				String padding = original.substring(original.length() - padLength);
				char[] paddingChars = padding.toCharArray();
				for (int i = 0; i < padLength; i++) {
					char c = paddingChars[i];
					if (!Character.isDigit(c)) {
						return false;
					}
					if (c - 48 >= padLength) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * @Description: verify validity
	 * @return boolean
	 */
	@SuppressWarnings("unused")
	public static boolean verifyValidity() {
		// set validity
		validity.set(2016, 7, 31, 0, 0);
		if (validity.after(Calendar.getInstance())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @Description: hash of the old password combined with the device id
	 * @param context
	 * @param oldPwd
	 * @return String
	 * @throws PNXClientException
	 */
	public static String genPassWord(Context context, String oldPwd)
			throws PNXClientException {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
		return hashPwd(new StringBuilder().append(oldPwd).append(imei)
                .toString());
	}

	private static String hashPwd(String pwd) throws PNXClientException {
		byte[] dig = null;

		try {
			JCrypto jcrypto = JCrypto.getInstance();
			jcrypto.initialize("JSOFT_LIB", null);
			Session session = jcrypto.openSession("JSOFT_LIB", null);
			Mechanism mech = new Mechanism("SHA1");
			dig = session.digest(mech, pwd.getBytes());
			return new String(Base64.encode(dig));
		} catch (PKIException e) {
			Log.e("PKIException", "generate P10 pubkey digest error", e);
			throw new PNXClientException("C0000109", e);
		}
	}

	/**
	 * 判断证书双证还是单证
	 *
	 * @param alias
	 * @return
	 */
	public static boolean isSm2DoubleCert(String alias) {
		boolean isDouble = false;
		String encp12filePath = FileUtil.buildFilePathByChdir(alias, ".doublep12");
		String p12filePath = FileUtil.buildFilePathByChdir(alias, ".p12");
		// 加密证书文件
		if (FileUtil.isFileExist(encp12filePath)
				// 签名证书文件
				&& FileUtil.isFileExist(p12filePath)) {
			isDouble = true;
		}
		return isDouble;
	}

	/**
	 * @param alias
	 * @param certType
	 */
	public static void recordCertAlias(String alias, String certType) {
		if ("SM2".equals(certType) ) {
			PNXConfigConstant.CERT_ALIAS = FileUtil.convertBase64Biagonal(alias);
		} else {
			PNXConfigConstant.CERT_ALIAS = alias;
		}
	}

	/**
	 * gen unique device id
	 *
	 * @param context
	 * @return
	 */
	public static String genDeviceId(Context context)
			throws PNXClientException {
		String deviceId = "";
		// use IMEI if present
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (Throwable e) {
			Log.e("genDeviceId TELEPHONY_SERVICE", e.toString());
		}
		// Could be null for pads and devices without phone device.
		if (TextUtils.isEmpty(deviceId)) {
			// use ANDROID_ID
			try {
				deviceId = Settings.Secure.getString(
						context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Throwable e) {
				Log.e("genDeviceId ANDROID_ID", e.toString());
			}
		}
		if (TextUtils.isEmpty(deviceId)) {
			try {
				deviceId = android.os.Build.SERIAL;
			} catch (Throwable e) {
				Log.e("genDeviceId os.Build.SERIAL", e.toString());
			}
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = getPseudoUniqueId();
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = "000000000000";
		}
		return deviceId;
	}

	/**
	 * @return pseudo id built from the lengths of the Build fields
	 */
	public static String getPseudoUniqueId() {

		String m_szDevIDShort = "35";
		return	new StringBuilder(m_szDevIDShort)
				.append(android.os.Build.BOARD.length() % 10)
				.append(android.os.Build.BRAND.length() % 10)
				.append(android.os.Build.CPU_ABI.length() % 10)
				.append(android.os.Build.DEVICE.length() % 10)
				.append(android.os.Build.DISPLAY.length() % 10)
				.append(android.os.Build.HOST.length() % 10)
				.append(android.os.Build.ID.length() % 10)
				.append(android.os.Build.MANUFACTURER.length() % 10)
				.append(android.os.Build.MODEL.length() % 10)
				.append(android.os.Build.PRODUCT.length() % 10)
				.append(android.os.Build.TAGS.length() % 10)
				.append(android.os.Build.TYPE.length() % 10)
				.append(android.os.Build.USER.length() % 10) // 13 digits

				.toString();


	}


	/**
	 * @param context 上下文
	 * @return 是否是平板
	 */
	public static boolean isPad(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
				Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

}
