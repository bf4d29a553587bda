package cn.com.talvevo.fido.util;

import android.content.Context;

/**
 * One setting in the named shared preferences of the app.
 */
public class Preferences {

	public static void setSettingsParam(String key, String val, Context context, String prefsName) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, val).commit();
	}

	/**
	 * The stored value, or null when none is stored.
	 */
	public static String getSettingsParam(String key, Context context, String prefsName) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
	}
}
