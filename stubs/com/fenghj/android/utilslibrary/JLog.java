// Stand-in for the maker's utils library (com.fenghj.android.utilslibrary): debug log.
package com.fenghj.android.utilslibrary;

import android.util.Log;

public final class JLog {
    private static final String TAG = "JLog";

    private JLog() {
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }
}
