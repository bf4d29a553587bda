/*
 * Gathers one snapshot of device details (browser label, app version, CPU name, device identifier,
 * IPv4 address, MAC and OS description) into a DeviceInfo kept by a lazily created singleton.
 * getInstance builds the snapshot on the first call that has a context; later calls return the
 * same object without reading the device again. The MAC lookup depends on getLocalIpAddress to
 * find the network interface, then byte2hex and splitMac format its hardware address. genDeviceId
 * tries ANDROID_ID, then IMEI, then Build.SERIAL, then a pseudo id built from Build field lengths.
 */
package cn.com.talvevo.pnxclient.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.com.talvevo.pnxclient.pojo.DeviceInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Device Util.
 *
 */
public class DeviceUtil {

	/*
	 * Log tag.
	 */
	private static String LOG_TAG = DeviceUtil.class.getName();
	/**
	 * Set only inside the synchronized getInstance and never cleared, so device details are
	 * collected at most once per process.
	 */
	private static DeviceUtil deviceUtil = null;

	private DeviceInfo deviceInfo;

	/**
	 * @return the deviceInfo
	 */
	public String getDeviceInfo() {
		// Requires setDeviceInfo to have been called first, since deviceInfo starts out null.
		return deviceInfo.toString();
	}

	/**
	 * @param deviceInfo
	 */
	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	
	public synchronized static DeviceUtil getInstance(Context ctx) {
		long beginTime=System.currentTimeMillis();
		// A null context before the first build returns null without creating the instance, so a
		// later call with a context can still build it.
		if (deviceUtil == null) {
			if (ctx == null) {
				return null;
			} else {
				deviceUtil = new DeviceUtil();
				// Each collector catches its own failures and returns a fallback string, so
				// building the DeviceInfo is not interrupted by one unreadable source.
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setBrowser(browser());
				deviceInfo.setClientversion(getAppVersionName(ctx));
				deviceInfo.setCpu(getCpuName());
				deviceInfo.setHd(genDeviceId(ctx));
				deviceInfo.setIp(getLocalIpAddress());
				deviceInfo.setMac(getLocalMacAddressFromIp(ctx));
				deviceInfo.setOs(getAndroidSDKVersion());
				deviceUtil.setDeviceInfo(deviceInfo);
			}
		}
		// The logged time in milliseconds includes data collection only on the call that built the
		// instance.
		Log.d("DeviceUtil End Time",String.valueOf(System.currentTimeMillis()-beginTime));
		return deviceUtil;
	}

	/**
	 * @Description: browser name
	 * @return String
	 */
	public static String browser() {
		return "android Browser";
	}

	/**
	 * @Description: version name of this app, or "" if unknown
	 * @param context
	 * @return String
	 */
	private static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
		    PackageManager pm = context.getPackageManager();
		    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
		    versionName = pi.versionName;

			// A null or empty versionName becomes "" so callers never receive null from this path.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Throwable e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * @Description: device model, SDK and release version
	 * @return String
	 */
	private static String getAndroidSDKVersion() {
		String s = null;
		try {
			// Joins model, SDK string and release with commas, e.g. model "M", SDK "23", release
			// "6.0" gives "Product Model: M,23,6.0".
			s = "Product Model: " + android.os.Build.MODEL + ","
					+ android.os.Build.VERSION.SDK + ","
					+ android.os.Build.VERSION.RELEASE;
		} catch (Throwable e) {
			s = 0 + "";
			Log.e("getAndroidSDKVersion", e.getMessage());
		}
		return s;
	}

	/**
	 * @Description: CPU name from the first line of /proc/cpuinfo
	 * @return String
	 */
	private static String getCpuName() {
		String allLine = "";
		BufferedReader br = null;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			allLine = br.readLine();
			// Splits the first line once at a colon followed by whitespace and keeps the value,
			// e.g. "Processor\t: ARMv7 rev 1" gives "ARMv7 rev 1"; a line without that pattern
			// makes index 1 throw and the catch returns "".
			allLine = allLine.split(":\\s+", 2)[1];
		} catch (Throwable e) {
			Log.e("getCpuName", e.getMessage());
			allLine = "";
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Throwable e) {
					Log.e("getCpuName", e.toString());
				}
			}
		}
		return allLine;
	}

	/**
	 * @Description: MAC address of the interface holding the local IP
	 * @param context
	 * @return String
	 */
	private static String getLocalMacAddressFromIp(Context context) {
		String mac_s = "";
		try {
			// Resolves the address returned by getLocalIpAddress and finds the interface that owns
			// it; any exception along the way goes to the catch branch.
			NetworkInterface ne = NetworkInterface
					.getByInetAddress(InetAddress
							.getByName(getLocalIpAddress()));
			byte[] mac = ne.getHardwareAddress();
			mac_s = byte2hex(mac);
			// An empty hex result is replaced by a fixed hex string before formatting.
			if (TextUtils.isEmpty(mac_s)) {
				mac_s = "D0C0A0B0E0F0";
			}
		} catch (Throwable e) {
			Log.e("getLocalMacAddressFromIp", e.toString());
			// Both fallback strings still pass through splitMac, so the result always has the
			// dashed upper-case form.
			mac_s = "A0B0C0D0E0F0";
		}
		return splitMac(mac_s);
	}

	/**
	 * @Description: get Ip address
	 * @return
	 */
	private static String getLocalIpAddress() {
		try {
			String ipv4;
			List<NetworkInterface> nilist = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface ni : nilist) {
				List<InetAddress> ialist = Collections.list(ni
						.getInetAddresses());
				for (InetAddress address : ialist) {
					if (!address.isLoopbackAddress()) {
						ipv4 = address.getHostAddress();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(ipv4);
						if (isIPv4)
							return ipv4;
					}
				}
			}
			return "";
		} catch (Throwable ex) {
			Log.e(LOG_TAG, ex.toString());
		}
		return "10.0.0.0";
	}

	/**
	 * @Description: upper-case the MAC and separate each byte with '-'
	 * @param mac
	 * @return String
	 */
	private static String splitMac(String mac) {

		String seq = "-";
		String macUppper = mac.toUpperCase();
		StringBuffer sb = new StringBuffer();
		int i;
		char[] macChars = macUppper.toCharArray();

		for (i = 0; i < macChars.length; i++) {
			// Adds '-' before each even index after the first, so "a0b1c2d3e4f5" becomes
			// "A0-B1-C2-D3-E4-F5".
			if (i != 0 && i % 2 == 0) {
				sb.append(seq);
			}
			sb.append(macChars[i]);
		}
		return sb.toString();
	}

	/**
	 * @Description: gen unique device id
	 * @param context
	 * @return String
	 */
	private static String genDeviceId(Context context) {
		String deviceId = "";
		// use ANDROID_ID if present
		try {
			// Each source is tried only while deviceId is still empty, and each sits in its own
			// try so a failure does not skip the later sources.
			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			System.out.println("genDeviceId:androidId===>"+deviceId);
		} catch (Throwable e) {
			Log.e("genDeviceId ANDROID_ID", e.getMessage());
		}
		// use IMEI
		try {
		if (TextUtils.isEmpty(deviceId)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			 deviceId = tm.getDeviceId();
			System.out.println("genDeviceId:telDeviceId==>"+deviceId);
		}
		} catch (Throwable e) {
			Log.e("genDeviceId TELEPHONY_SERVICE", e.getMessage());
		}
		// Could be null for pads and devices without phone device.
		try {
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = android.os.Build.SERIAL;
			System.out.println("genDeviceId:os.Build.SERIAL==>"+deviceId);
		}
		}catch (Throwable e) {
			Log.e("genDeviceId os.Build.SERIAL", e.getMessage());
		}


		// If getPseudoUniqueId itself fails, it returns "", so this method can still return an
		// empty string.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = getPseudoUniqueId();
		}

		return deviceId;
	}

	/**
	 * 获取设备标识
	 *
	 * @return String
	 */
	public static String getPseudoUniqueId() {
		String uniqueId = "";
		try {
			String m_szDevIDShort = "35";
			// Produces "35" followed by 13 digits, each the last digit of a Build field's length,
			// e.g. a MODEL of length 12 contributes 2, for 15 characters in all.
			uniqueId=new StringBuilder(m_szDevIDShort)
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
			System.out.println("genDeviceId:uniqueId===>"+uniqueId);
		} catch (Exception e) {
			Log.e("getPseudoUniqueId", e.toString());
		}
		return uniqueId;
	}

	/**
	 * @param b
	 * @return String
	 */
	private static String byte2hex(byte[] b) {
		StringBuffer hs = null;
		try {
			hs = new StringBuffer(b.length);
			String stmp = "";
			int len = b.length;
			for (int n = 0; n < len; n++) {
				// Masking gives an unsigned value 0 to 255, and single hex digits are zero-padded,
				// so 0x0A becomes "0a"; a null array makes b.length throw, and the catch returns
				// "".
				stmp = Integer.toHexString(b[n] & 0xFF);
				if (stmp.length() == 1) {
					hs = hs.append("0").append(stmp);
				} else {
					hs = hs.append(stmp);
				}
			}
		} catch (Throwable e) {
			Log.e("byte2hex", e.toString());
			return "";
		}
		return String.valueOf(hs);
	}
}
