/*
 * Pairs each signature-algorithm or key-encoding constant with the fixed numeric identifier in its
 * public id field.
 */
package cn.com.talvevo.fido.tlv;

public enum AlgAndEncodingEnum {
    UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW(0x0001),
    UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_DER(0x0002),
    UAF_ALG_KEY_ECC_X962_RAW(0x0100),
    UAF_ALG_KEY_ECC_X962_DER(0x0101),
    UAF_ALG_KEY_RSA_2048_DER(0x0103),;
    public final int id;

    AlgAndEncodingEnum(int id) {
        this.id = id;
    }
}
