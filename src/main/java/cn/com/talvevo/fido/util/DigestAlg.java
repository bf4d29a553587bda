/*
 * Lists digest algorithms, each pairing a byte code with a name string, which getAlg and getAlgDec
 * return. SHA256 and SM3 copy Constant's static fields once, when this enum initializes, so later
 * changes to those fields do not reach them.
 */
package cn.com.talvevo.fido.util;

public enum DigestAlg {

    // SHA1WithRsa
    SHA1(Byte.valueOf("1"), Constant.SIGN_RSA_SHA1),

    // SHA256WithRsa
    SHA256(Constant.RSA_ID,Constant.RSA_ALG),

    // SHA384WithRsa
    SHA384(Byte.valueOf("3"), Constant.SIGN_RSA_SHA384),

    // SHA512WithRsa
    SHA512(Byte.valueOf("4"), Constant.SIGN_RSA_SHA512),

    // 默认摘要算法(SM3)
    SM3(Constant.SM_ID, Constant.SM_ALG);

    private final byte alg;
    private final String algDec;

    DigestAlg(byte alg, String algDec) {
        this.alg = alg;
        this.algDec = algDec;
    }

    public byte getAlg() {
        return alg;
    }

    public String getAlgDec() {
        return algDec;
    }

    @Override
    public String toString() {
        return "DigestAlg{" +
                "alg=" + alg +
                ", algDec='" + algDec + '\'' +
                '}';
    }
}
