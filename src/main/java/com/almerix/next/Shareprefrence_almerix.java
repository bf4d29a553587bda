package com.almerix.next;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The pay screens' small settings: "errCode" (100 none, -1 a WeChat error) and "state" (1 idle,
 * 2 back from an outside payment, so the order is polled). An absent key reads 0.
 */
public class Shareprefrence_almerix {
    private final SharedPreferences preferences;

    private Shareprefrence_almerix(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("almerix", Context.MODE_PRIVATE);
    }

    public static Shareprefrence_almerix getintence(Context context) {
        return new Shareprefrence_almerix(context);
    }

    public void putint(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getint(String key) {
        return preferences.getInt(key, 0);
    }
}
