package cn.com.talvevo.ida.util.pki.cipher;

/**
 * A key as the toolkit passes it around: its type (e.g. "RSA_Public", "SM2_Private", "SM4",
 * "DESede") and its encoded bytes (X.509 SubjectPublicKeyInfo for public keys, PKCS#8 or the
 * SM2/EC private key structure for private keys, the raw bytes for secret keys).
 */
public class JKey {
    private String keyType;
    private byte[] key;

    /** An empty key, filled with setKeyType and setKey. */
    public JKey() {
    }

    public JKey(String keyType, byte[] key) {
        this.keyType = keyType;
        this.key = key;
    }

    public String getKeyType() {
        return keyType;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }
}
