/*
 * Stand-in for the audio-key vendor's byte tools (ft.mobile.bank.utils, not served anywhere):
 * only the hex conversion the app calls.
 */
package ft.mobile.bank.utils;

public class FTOneKeyTools {

    /** The first len bytes of b as upper-case hex. */
    public static String Bytes2HexString(byte[] b, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }
}
