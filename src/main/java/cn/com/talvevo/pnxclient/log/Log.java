package cn.com.talvevo.pnxclient.log;

/**
 * The SDK's log: passes to android.util.Log, debug and info lines only while debug output is
 * enabled. A null message is written as "null".
 */
public class Log {

	private static boolean debugEnable = false;

	public static void setDebugEnable(boolean enable) {
		debugEnable = enable;
	}

	public static void d(String tag, String msg) {
		if (debugEnable)
			android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (debugEnable)
			android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, String.valueOf(msg), tr);
	}
}
