package cn.com.talvevo.ida.util.pki.cipher.softsm;

import java.math.BigInteger;

/**
 * Result of an SM2 signature (r, s) or verification (R, to be compared with r).
 */
public class SM2Result {
    public BigInteger r;
    public BigInteger s;
    public BigInteger R;
}
