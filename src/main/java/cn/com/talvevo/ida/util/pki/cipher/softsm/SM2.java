package cn.com.talvevo.ida.util.pki.cipher.softsm;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECFieldElement;
import org.bouncycastle.math.ec.ECPoint;

/**
 * SM2 over the recommended 256-bit prime curve (GB/T 32918.5-2017): the user hash Z and the
 * digital signature and its verification (GB/T 32918.2-2016).
 */
public class SM2 {

    private static final BigInteger ECC_P = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);
    private static final BigInteger ECC_A = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);
    private static final BigInteger ECC_B = new BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16);
    private static final BigInteger ECC_N = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", 16);
    private static final BigInteger ECC_GX = new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16);
    private static final BigInteger ECC_GY = new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16);

    private static SM2 instance;

    public final BigInteger ecc_n = ECC_N;
    public final ECCurve ecc_curve;
    public final ECPoint ecc_point_g;
    public final ECDomainParameters ecc_bc_spec;
    public final ECKeyPairGenerator ecc_key_pair_generator;
    final SecureRandom random = new SecureRandom();

    private SM2() {
        ecc_curve = new ECCurve.Fp(ECC_P, ECC_A, ECC_B);
        ecc_point_g = ecc_curve.createPoint(ECC_GX, ECC_GY, false);
        ecc_bc_spec = new ECDomainParameters(ecc_curve, ecc_point_g, ECC_N);
        ecc_key_pair_generator = new ECKeyPairGenerator();
        ecc_key_pair_generator.init(new ECKeyGenerationParameters(ecc_bc_spec, random));
    }

    public static synchronized SM2 Instance() {
        if (instance == null) {
            instance = new SM2();
        }
        return instance;
    }

    static void update(SM3Digest sm3, BigInteger value) {
        byte[] b = Util.byteconvert32(value);
        sm3.update(b, 0, b.length);
    }

    static void update(SM3Digest sm3, ECFieldElement value) {
        update(sm3, value.toBigInteger());
    }

    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA). */
    public byte[] Sm2GetZ(byte[] userId, ECPoint userKey) {
        SM3Digest sm3 = new SM3Digest();
        int entl = userId.length * 8;
        sm3.update(new byte[] {(byte) (entl >> 8), (byte) entl}, 0, 2);
        sm3.update(userId, 0, userId.length);
        update(sm3, ECC_A);
        update(sm3, ECC_B);
        update(sm3, ECC_GX);
        update(sm3, ECC_GY);
        update(sm3, userKey.getX());
        update(sm3, userKey.getY());
        byte[] z = new byte[32];
        sm3.doFinal(z, 0);
        return z;
    }

    /** Signs the digest md = SM3(Z || M) with the private key userD; r and s go to sm2Ret. */
    public void Sm2Sign(byte[] md, BigInteger userD, ECPoint userKey, SM2Result sm2Ret) {
        BigInteger e = new BigInteger(1, md);
        BigInteger dInv = userD.add(BigInteger.ONE).modInverse(ECC_N);
        BigInteger r;
        BigInteger s;
        do {
            BigInteger k;
            do {
                k = new BigInteger(ECC_N.bitLength(), random);
            } while (k.signum() == 0 || k.compareTo(ECC_N) >= 0);
            ECPoint kp = ecc_point_g.multiply(k);
            r = e.add(kp.getX().toBigInteger()).mod(ECC_N);
            if (r.signum() == 0 || r.add(k).equals(ECC_N)) {
                s = BigInteger.ZERO;
                continue;
            }
            s = dInv.multiply(k.subtract(r.multiply(userD))).mod(ECC_N);
        } while (s.signum() == 0);
        sm2Ret.r = r;
        sm2Ret.s = s;
    }

    /**
     * Verifies (r, s) over the digest md with the public key userKey: sets sm2Ret.R, which equals
     * r exactly when the signature is valid (R stays null when r or s is out of range).
     */
    public void Sm2Verify(byte[] md, ECPoint userKey, BigInteger r, BigInteger s, SM2Result sm2Ret) {
        sm2Ret.R = null;
        if (r.signum() <= 0 || r.compareTo(ECC_N) >= 0 || s.signum() <= 0 || s.compareTo(ECC_N) >= 0) {
            return;
        }
        BigInteger t = r.add(s).mod(ECC_N);
        if (t.signum() == 0) {
            return;
        }
        ECPoint x1y1 = ecc_point_g.multiply(s).add(userKey.multiply(t));
        if (x1y1.isInfinity()) {
            return;
        }
        BigInteger e = new BigInteger(1, md);
        sm2Ret.R = e.add(x1y1.getX().toBigInteger()).mod(ECC_N);
    }
}
