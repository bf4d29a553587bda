package com.ralvalor.cc;

/**
 * Hex and big-endian integer helpers for the card's APDU strings.
 */
public class Util {

	/**
	 * Decodes hex into out, at most out.length bytes. outLen, when given, gets the count written.
	 * Returns that count, or -1 for null or odd-length hex.
	 */
	public static int Str2Byte(String hex, byte[] out, int[] outLen) {
		if (hex == null || hex.length() % 2 != 0 || out == null) {
			return -1;
		}
		int n = Math.min(hex.length() / 2, out.length);
		for (int i = 0; i < n; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		if (outLen != null && outLen.length > 0) {
			outLen[0] = n;
		}
		return n;
	}

	/** The first len bytes of b as upper-case hex. */
	public static String Byte2Str(byte[] b, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = 0; i < len; i++) {
			sb.append(String.format("%02X", b[i] & 0xff));
		}
		return sb.toString();
	}

	/** The big-endian int in b[off..off+3]. */
	public static int Byte2Int(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16)
				| ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	/** v as four big-endian bytes. */
	public static byte[] Int2Byte(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}
}
