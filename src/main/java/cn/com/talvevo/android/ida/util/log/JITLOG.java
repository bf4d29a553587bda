package cn.com.talvevo.android.ida.util.log;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Trace log of the Android PKI toolkit, written only while isLog is set. The message is a
 * MessageFormat pattern ("{0}" for the first argument).
 */
public class JITLOG {

	public static boolean isLog = false;

	private static final String TAG = "JITLOG";

	public static void LOG(String pattern, Object... args) {
		if (isLog) {
			Log.i(TAG, args.length == 0 ? pattern : MessageFormat.format(pattern, args));
		}
	}
}
