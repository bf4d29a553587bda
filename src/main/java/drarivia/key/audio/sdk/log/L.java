/*
 * Logging calls that take a tag and message but produce no output.
 */
package drarivia.key.audio.sdk.log;

public class L {
	public static final boolean DEBUG_ALL = false;

	public static void d(String tag, String msg) {
		d(true,tag,msg);
	}
	public static void d(boolean msgFlag,String tag, String msg) {
	}
}
