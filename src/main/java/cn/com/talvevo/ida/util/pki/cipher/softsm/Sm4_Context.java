package cn.com.talvevo.ida.util.pki.cipher.softsm;

/**
 * State of one SM4 run: direction and round keys (set by SM4.sm4_setkey_enc/dec), whether
 * PKCS#7 padding is added on encryption and removed on decryption, and the CBC chaining block
 * when one run goes over several sm4_crypt_cbc calls.
 */
public class Sm4_Context {
    public int mode = SM4.SM4_ENCRYPT;
    public int[] sk = new int[32];
    public boolean isPadding = true;
    /** Chaining block carried from one sm4_crypt_cbc call to the next; null before the first. */
    byte[] chain;
}
