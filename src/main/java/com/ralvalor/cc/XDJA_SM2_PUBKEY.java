/*
 * Holds an SM2 public point as two 32-byte coordinates, x and y, copied in on construction and
 * compared by content.
 */
package com.ralvalor.cc;

import java.util.Arrays;

/**
 * SM2的公钥对象
 *
 */
public class XDJA_SM2_PUBKEY {
    public static final int KEY_LEN_SM2 = 32;
    public byte[] x = new byte[KEY_LEN_SM2];
    public byte[] y = new byte[KEY_LEN_SM2];

    public XDJA_SM2_PUBKEY() {
    }

    public XDJA_SM2_PUBKEY(byte[] x, byte[] y) {
        // Both inputs need at least 32 bytes, or arraycopy throws; extra bytes are ignored.
        System.arraycopy(x, 0, this.x, 0, KEY_LEN_SM2);
        System.arraycopy(y, 0, this.y, 0, KEY_LEN_SM2);
    }

    public boolean equals(XDJA_SM2_PUBKEY pk) {
        if (pk == null)
            return false;
        else if (pk == this)
            return true;
        // Equal only when both coordinates match byte for byte.
        if (Arrays.equals(x, pk.x) && Arrays.equals(y, pk.y))
            return true;
        return false;
    }
}
