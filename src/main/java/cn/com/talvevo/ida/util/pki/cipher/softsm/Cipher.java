package cn.com.talvevo.ida.util.pki.cipher.softsm;

import java.math.BigInteger;

import org.bouncycastle.math.ec.ECPoint;

/**
 * SM2 public key encryption (GB/T 32918.4-2016), fed in pieces: Init_enc gives C1 = kG, then
 * Encrypt turns data into C2 in place and Dofinal gives C3 = SM3(x2 || M || y2). Decryption is
 * Init_dec with the private key and C1, Decrypt in place, and Dofinal for the C3 to compare.
 */
public class Cipher {
    private ECPoint p2;
    private SM3Digest c3;
    private final byte[] key = new byte[32];
    private int keyOff;
    private int ct;

    private void reset() {
        byte[] x2 = Util.byteconvert32(p2.getX().toBigInteger());
        c3 = new SM3Digest();
        c3.update(x2, 0, x2.length);
        ct = 1;
        nextKey();
    }

    /** KDF(x2 || y2): the next 32 bytes SM3(x2 || y2 || ct), ct counting from 1. */
    private void nextKey() {
        SM3Digest kdf = new SM3Digest();
        SM2.update(kdf, p2.getX());
        SM2.update(kdf, p2.getY());
        kdf.update(new byte[] {(byte) (ct >> 24), (byte) (ct >> 16), (byte) (ct >> 8), (byte) ct}, 0, 4);
        kdf.doFinal(key, 0);
        keyOff = 0;
        ct++;
    }

    public ECPoint Init_enc(SM2 sm2, ECPoint userKey) {
        BigInteger k;
        ECPoint c1;
        do {
            k = new BigInteger(sm2.ecc_n.bitLength(), sm2.random);
            if (k.signum() == 0 || k.compareTo(sm2.ecc_n) >= 0) {
                continue;
            }
            c1 = sm2.ecc_point_g.multiply(k);
            p2 = userKey.multiply(k);
            reset();
            return c1;
        } while (true);
    }

    public void Encrypt(byte[] data) {
        c3.update(data, 0, data.length);
        xor(data);
    }

    public void Init_dec(BigInteger userD, ECPoint c1) {
        p2 = c1.multiply(userD);
        reset();
    }

    public void Decrypt(byte[] data) {
        xor(data);
        c3.update(data, 0, data.length);
    }

    public void Dofinal(byte[] c3Out) {
        byte[] y2 = Util.byteconvert32(p2.getY().toBigInteger());
        c3.update(y2, 0, y2.length);
        c3.doFinal(c3Out, 0);
        reset();
    }

    private void xor(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if (keyOff == key.length) {
                nextKey();
            }
            data[i] ^= key[keyOff++];
        }
    }
}
