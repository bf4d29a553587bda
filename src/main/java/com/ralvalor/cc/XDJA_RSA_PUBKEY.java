/*
 * Holds an RSA public key as a bit length, a public exponent and a modulus kept in a fixed
 * 256-byte buffer. Bytes past bits/8 stay zero, and both equality and the hex dump cover the whole
 * buffer.
 */
package com.ralvalor.cc;

import java.util.Arrays;

/**
 * RSA公密钥对象
 */
public class XDJA_RSA_PUBKEY {
    public static final int MAX_MODULE_SIZE = 256;
    public int bits; /* length in bits of modulus */
    public byte m[]; /* modulus   2048bit最大是256*8  */
    public int e;    /* public exponent */

    public XDJA_RSA_PUBKEY() {
        m = new byte[MAX_MODULE_SIZE];
    }

    public XDJA_RSA_PUBKEY(int bits, byte m[], int e) {
        this.bits = bits;
        this.m = new byte[MAX_MODULE_SIZE];
        // Copies only bits/8 bytes, e.g. 1024 bits copies 128 bytes and leaves 128 zero; bits
        // above 2048, or m shorter than bits/8, makes arraycopy throw.
        System.arraycopy(m, 0, this.m, 0, bits / 8);
        this.e = e;
    }

    public boolean equals(XDJA_RSA_PUBKEY r) {
        boolean result = true;
        if (this == r)
            return true;
        if (e != r.e || bits != r.bits)
            return false;
        // Compares all 256 bytes, so any trailing bytes past the modulus take part too.
        if (!Arrays.equals(r.m, m))
            return false;
        return result;
    }

    public String toString() {
        StringBuilder mod = new StringBuilder();

        for (int i = 0; i < MAX_MODULE_SIZE; i++)
            mod.append(String.format("%02x", m[i]));

        return String.format("bits %d, e %d, m [%s]",
                bits, e, mod.toString());
    }
}
