// Stand-in for the maker's utils library (com.fenghj.android.utilslibrary): tells whether this
// call comes within an interval of the previous one.
package com.fenghj.android.utilslibrary;

import android.os.SystemClock;

public final class DoubleClickUtils {
    private static final long DEFAULT_INTERVAL = 500;
    private static long lastClick;

    private DoubleClickUtils() {
    }

    /** A new process starts with no click (UtilsInit.init). */
    static synchronized void reset() {
        lastClick = 0;
    }

    public static boolean isDoubleClick() {
        return isDoubleClick(DEFAULT_INTERVAL);
    }

    public static synchronized boolean isDoubleClick(long interval) {
        long now = SystemClock.uptimeMillis();
        boolean doubled = lastClick != 0 && now >= lastClick && now - lastClick < interval;
        lastClick = now;
        return doubled;
    }
}
