package zenlevex.key.bt.sdk.util;

import android.util.Log;

public class LogUtil {

    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }
}
