package cn.com.talvevo.fido.util;

/**
 * Checks on base64 text as UAF messages carry it (base64url; the standard alphabet is accepted
 * too).
 */
public class Base64Util {

	/**
	 * True when the text holds only base64 or base64url characters, followed by at most two
	 * '=' padding characters.
	 */
	public static boolean isBase64Encode(byte[] data) {
		int end = data.length;
		while (end > 0 && end > data.length - 2 && data[end - 1] == '=') {
			end--;
		}
		if (end == 0) {
			return false;
		}
		for (int i = 0; i < end; i++) {
			byte b = data[i];
			boolean ok = (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
					|| b == '+' || b == '/' || b == '-' || b == '_';
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the padding is well formed: '=' appears only at the end, at most twice, and a
	 * padded text has a length that is a multiple of 4.
	 */
	public static boolean isBase64EncodePadding(byte[] data) {
		int pad = 0;
		for (int i = data.length - 1; i >= 0 && data[i] == '='; i--) {
			pad++;
		}
		for (int i = 0; i < data.length - pad; i++) {
			if (data[i] == '=') {
				return false;
			}
		}
		return pad == 0 || (pad <= 2 && data.length % 4 == 0);
	}
}
