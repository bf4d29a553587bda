package cn.com.talvevo.android.ida.util.ini;

import android.content.Context;

/**
 * Process-wide settings of the Android PKI toolkit: the application context, the hardware key
 * type, its PIN and interface, and the folder of the module's certificates.
 */
public class PKIConstant {

	private static Context androidContext;

	private static String jHardType;

	private static String jHardPassword;

	private static String jKeyInterface;

	private static String jitModelAppPath;

	public static Context getAndroidContext() {
		return androidContext;
	}

	public static void setAndroidContext(Context context) {
		androidContext = context;
	}

	public static String getJHardType() {
		return jHardType;
	}

	public static void setJHardType(String hardType) {
		jHardType = hardType;
	}

	public static String getJHardPassword() {
		return jHardPassword;
	}

	public static void setJHardPassword(String password) {
		jHardPassword = password;
	}

	public static String getJKeyInterface() {
		return jKeyInterface;
	}

	public static void setJKeyInterface(String keyInterface) {
		jKeyInterface = keyInterface;
	}

	public static String getJitModelAppPath() {
		return jitModelAppPath;
	}

	public static void setJitModelAppPath(String path) {
		jitModelAppPath = path;
	}
}
