package com.tencent.android.tpush.a;

import android.util.Log;

/**
 * Stand-in for the push SDK's logger (com.tencent.android.tpush, not served by a registry):
 * h(tag, msg) writes a warning to the Android log.
 */
public class a {
    public static void h(String tag, String msg) {
        Log.w(tag, msg);
    }
}
