package cn.com.talvevo.finger.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The encrypted certificate passwords bound to the fingerprint, one entry per alias, in the app's
 * shared preferences.
 */
public class LocalSharedPreference {

	private static final String PREFS_NAME = "mctkfinger";

	private final SharedPreferences prefs;

	public LocalSharedPreference(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The stored text, or null when nothing is stored under key.
	 */
	public String getData(String key) {
		return prefs.getString(key, null);
	}

	/**
	 * Stores value under key, replacing any earlier value; false when the write failed.
	 */
	public boolean storeData(String key, String value) {
		return prefs.edit().putString(key, value).commit();
	}

	public void delKey(String key) {
		prefs.edit().remove(key).commit();
	}

	public boolean containsKey(String key) {
		return prefs.contains(key);
	}

	/**
	 * Every stored entry by key (empty when none).
	 */
	public Map<String, ?> getAllAlias() {
		return prefs.getAll();
	}
}
