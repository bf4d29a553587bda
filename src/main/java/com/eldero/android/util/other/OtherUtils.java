package com.eldero.android.util.other;

import android.net.Uri;
import android.os.SystemClock;

/**
 * Small helpers: a guard against double taps and reading a query parameter.
 */
public class OtherUtils {
    private static final long FAST_CLICK_INTERVAL = 800;
    private static long lastClickTime;

    /** True when the previous call came less than 800 ms ago. */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /** The value of the query parameter key of url, or "" when it has none. */
    public static String getURLValue(String url, String key) {
        String value = Uri.parse(url).getQueryParameter(key);
        return value == null ? "" : value;
    }
}
