package cn.com.talvevo.ida.util.pki.cipher.param;

/**
 * Salt and iteration count of a password-based (PBE) cipher mechanism. Callers give none, so
 * both sides of a PBE encryption use these same defaults.
 */
public class PBEParam {
    private final byte[] salt = {0x4a, 0x49, 0x54, 0x50, 0x4b, 0x49, 0x53, 0x41};
    private final int iterations = 1024;

    public byte[] getSalt() {
        return salt;
    }

    public int getIterations() {
        return iterations;
    }
}
