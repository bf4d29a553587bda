/*
 * Holds six 32-byte SM2 curve values (p, a, b, n and base point x, y) and converts them to and
 * from a single 384-character hex string. The values are laid out in that fixed order. parse reads
 * the same order that toApduData writes, so feeding toApduData output back into parse restores
 * identical bytes. Equality compares all six arrays by content.
 */
package com.ralvalor.cc;

import java.util.Arrays;

/**
 * SM2的加密参数对象
 * ECC_PARAMS<p>
 * <br>p[32] : 椭圆曲线有限省域的大素数p
 * <br>a[32] : 椭圆曲线的参数a
 * <br>b[32] : 椭圆曲线的参数b
 * <br>n[32] : 椭圆曲线基点G的阶
 * <br>x[32] : 椭圆曲线基点G的坐标x
 * <br>y[32] : 椭圆曲线基点G的坐标y
 */
public class XDJA_SM2_PARAM {
    public static final int SM2_KEY_LEN = 32;
    /**
     * Six values of 32 bytes give 192 bytes, which is 384 hex characters.
     */
    public static final int SIZE = 6 * SM2_KEY_LEN;
    private static final String TAG = "CoverCard";

    public byte p[] = new byte[SM2_KEY_LEN];
    public byte a[] = new byte[SM2_KEY_LEN];
    public byte b[] = new byte[SM2_KEY_LEN];
    public byte n[] = new byte[SM2_KEY_LEN];
    public byte x[] = new byte[SM2_KEY_LEN];
    public byte y[] = new byte[SM2_KEY_LEN];

    public XDJA_SM2_PARAM() {
    }

    /**
     * The parse result is discarded here, so a too-short string leaves all six arrays zero.
     */
    public XDJA_SM2_PARAM(String str) {
        parse(str);
    }

    /**
     * 通过一个16进制的字符串转成SM2加密参数对象<p>
     * 参数为一个6个16进制数,分别代表,p,a,b,n,x,y
     *
     * @param str
     * @return 成功返回0, 失败返回负数
     */
    public int parse(String str) {
        // A string shorter than 384 characters returns -1 before any field changes; characters
        // past 384 are ignored. A non-hex pair throws NumberFormatException after earlier fields
        // have already been overwritten.
        if (str.length() < SIZE * 2)
            return -1;

        // idx advances two characters per byte across all six loops: p takes characters 0-63, a
        // 64-127, and so on up to y at 320-383.
        int idx = 0;
        for (int i = 0; i < SM2_KEY_LEN; i++) {
            // Two hex digits give 0..255; the byte cast keeps the same bits, so "ff" is stored as
            // -1.
            p[i] = (byte) (Integer.parseInt(str.substring(idx, idx + 2), 16) & 0xFF);
            idx += 2;
        }
        for (int i = 0; i < SM2_KEY_LEN; i++) {
            a[i] = (byte) (Integer.parseInt(str.substring(idx, idx + 2), 16) & 0xFF);
            idx += 2;
        }
        for (int i = 0; i < SM2_KEY_LEN; i++) {
            b[i] = (byte) (Integer.parseInt(str.substring(idx, idx + 2), 16) & 0xFF);
            idx += 2;
        }
        for (int i = 0; i < SM2_KEY_LEN; i++) {
            n[i] = (byte) (Integer.parseInt(str.substring(idx, idx + 2), 16) & 0xFF);
            idx += 2;
        }
        for (int i = 0; i < SM2_KEY_LEN; i++) {
            x[i] = (byte) (Integer.parseInt(str.substring(idx, idx + 2), 16) & 0xFF);
            idx += 2;
        }
        for (int i = 0; i < SM2_KEY_LEN; i++) {
            y[i] = (byte) (Integer.parseInt(str.substring(idx, idx + 2), 16) & 0xFF);
            idx += 2;
        }
        return 0;
    }

    /**
     * 通过6个Byte加密参数通加一个SM2加密参数对象
     * @param p
     * @param a
     * @param b
     * @param n
     * @param x
     * @param y
     */
    public XDJA_SM2_PARAM(byte p[], byte a[], byte b[], byte n[], byte x[], byte y[]) {
        // Each source array must hold at least 32 bytes, or arraycopy throws; extra bytes are
        // ignored.
        System.arraycopy(p, 0, this.p, 0, SM2_KEY_LEN);
        System.arraycopy(a, 0, this.a, 0, SM2_KEY_LEN);
        System.arraycopy(b, 0, this.b, 0, SM2_KEY_LEN);
        System.arraycopy(n, 0, this.n, 0, SM2_KEY_LEN);
        System.arraycopy(x, 0, this.x, 0, SM2_KEY_LEN);
        System.arraycopy(y, 0, this.y, 0, SM2_KEY_LEN);
    }

    /**
     * 转成APDU的参数字符串
     * @return APDU的参数字符串
     */
    public String toApduData() {
        // Writes two lowercase hex digits per byte, in the same p, a, b, n, x, y order that parse
        // reads, for 384 characters in total.
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < SM2_KEY_LEN; i++)
            sb.append(String.format("%02x", p[i]));
        for (int i = 0; i < SM2_KEY_LEN; i++)
            sb.append(String.format("%02x", a[i]));
        for (int i = 0; i < SM2_KEY_LEN; i++)
            sb.append(String.format("%02x", b[i]));
        for (int i = 0; i < SM2_KEY_LEN; i++)
            sb.append(String.format("%02x", n[i]));
        for (int i = 0; i < SM2_KEY_LEN; i++)
            sb.append(String.format("%02x", x[i]));
        for (int i = 0; i < SM2_KEY_LEN; i++)
            sb.append(String.format("%02x", y[i]));
        return sb.toString();
    }

    /**
     * 获得SM2密钥对对象的加密参数的长度
     */
    public int size() {
        // Counts bytes (192), the same as SIZE, not the 384-character length of the hex string.
        return 6 * SM2_KEY_LEN;
    }

    /**
     * 判断两个SM2密钥对象是否相同
     * @param param SM2加密参数对象
     * @return 返回是否相同
     */
    public boolean equals(XDJA_SM2_PARAM param) {
        // Takes this type rather than Object, so it is chosen only when the argument's static type
        // matches; callers going through equals(Object) get identity comparison.
        if (param == null)
            return false;

        if (!Arrays.equals(param.y, y))
            return false;
        if (!Arrays.equals(param.x, x))
            return false;
        if (!Arrays.equals(param.n, n))
            return false;
        if (!Arrays.equals(param.b, b))
            return false;
        if (!Arrays.equals(param.a, a))
            return false;
        if (!Arrays.equals(param.p, p))
            return false;
        return true;
    }
}
