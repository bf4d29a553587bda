// Stand-in for the maker's utils library (com.fenghj.android.utilslibrary): the app's default
// SharedPreferences, read and written by key.
package com.fenghj.android.utilslibrary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SPUtils init() {
        return new SPUtils(PreferenceManager.getDefaultSharedPreferences(UtilsInit.getContext()));
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    /** Reads the value stored under key as the type of defValue (String, Integer, Long, Float, Boolean). */
    public Object get(String key, Object defValue) {
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        }
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
