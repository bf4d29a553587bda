package cn.com.talvevo.ida.util.pki.cipher.softsm;

/**
 * SM3 cryptographic hash (GB/T 32905-2016), incremental: feed data with update/BlockUpdate in any
 * number of pieces, then doFinal writes the 32-byte digest and resets the state.
 */
public class SM3Digest {

    private static final int[] IV = {0x7380166f, 0x4914b2b9, 0x172442d7, 0xda8a0600,
            0xa96f30bc, 0x163138aa, 0xe38dee4d, 0xb0fb0e4e};

    private final int[] v = new int[8];
    private final byte[] block = new byte[64];
    private int blockLen;
    private long byteCount;
    private final int[] w = new int[68];

    public SM3Digest() {
        reset();
    }

    private void reset() {
        System.arraycopy(IV, 0, v, 0, 8);
        blockLen = 0;
        byteCount = 0;
    }

    private void update(byte in) {
        block[blockLen++] = in;
        byteCount++;
        if (blockLen == 64) {
            compress(block, 0);
            blockLen = 0;
        }
    }

    public void update(byte[] in, int off, int len) {
        while (len > 0 && blockLen != 0) {
            update(in[off++]);
            len--;
        }
        while (len >= 64) {
            compress(in, off);
            off += 64;
            len -= 64;
            byteCount += 64;
        }
        while (len > 0) {
            update(in[off++]);
            len--;
        }
    }

    public void BlockUpdate(byte[] in, int off, int len) {
        update(in, off, len);
    }

    /** Writes the 32-byte digest at out[off] and resets; returns 32. */
    public int doFinal(byte[] out, int off) {
        long bitLen = byteCount << 3;
        update((byte) 0x80);
        while (blockLen != 56) {
            update((byte) 0);
        }
        for (int i = 7; i >= 0; i--) {
            update((byte) (bitLen >>> (i * 8)));
        }
        for (int i = 0; i < 8; i++) {
            out[off + 4 * i] = (byte) (v[i] >>> 24);
            out[off + 4 * i + 1] = (byte) (v[i] >>> 16);
            out[off + 4 * i + 2] = (byte) (v[i] >>> 8);
            out[off + 4 * i + 3] = (byte) v[i];
        }
        reset();
        return 32;
    }

    private static int p0(int x) {
        return x ^ Integer.rotateLeft(x, 9) ^ Integer.rotateLeft(x, 17);
    }

    private static int p1(int x) {
        return x ^ Integer.rotateLeft(x, 15) ^ Integer.rotateLeft(x, 23);
    }

    private void compress(byte[] b, int off) {
        for (int j = 0; j < 16; j++) {
            int i = off + 4 * j;
            w[j] = (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
        }
        for (int j = 16; j < 68; j++) {
            w[j] = p1(w[j - 16] ^ w[j - 9] ^ Integer.rotateLeft(w[j - 3], 15))
                    ^ Integer.rotateLeft(w[j - 13], 7) ^ w[j - 6];
        }
        int a = v[0], bb = v[1], c = v[2], d = v[3], e = v[4], f = v[5], g = v[6], h = v[7];
        for (int j = 0; j < 64; j++) {
            int t = j < 16 ? 0x79cc4519 : 0x7a879d8a;
            int a12 = Integer.rotateLeft(a, 12);
            int ss1 = Integer.rotateLeft(a12 + e + Integer.rotateLeft(t, j % 32), 7);
            int ss2 = ss1 ^ a12;
            int ff = j < 16 ? a ^ bb ^ c : (a & bb) | (a & c) | (bb & c);
            int gg = j < 16 ? e ^ f ^ g : (e & f) | (~e & g);
            int tt1 = ff + d + ss2 + (w[j] ^ w[j + 4]);
            int tt2 = gg + h + ss1 + w[j];
            d = c;
            c = Integer.rotateLeft(bb, 9);
            bb = a;
            a = tt1;
            h = g;
            g = Integer.rotateLeft(f, 19);
            f = e;
            e = p0(tt2);
        }
        v[0] ^= a;
        v[1] ^= bb;
        v[2] ^= c;
        v[3] ^= d;
        v[4] ^= e;
        v[5] ^= f;
        v[6] ^= g;
        v[7] ^= h;
    }
}
