package zenlevex.key.bt.sdk.util;

public class StrUtil {

    /**
     * Upper-case hex, two digits per byte; null gives "".
     */
    public static String byteArr2HexStr(byte[] data) {
        return data == null ? "" : byteArr2HexStr(data, 0, data.length);
    }

    public static String byteArr2HexStr(byte[] data, int offset, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = offset; i < offset + len; i++) {
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }
}
