package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;

import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.DERObjectIdentifier;

/**
 * An operation of a Session named by its mechanism type: a digest ("SHA1", "SM3"), a signature
 * ("SHA256withRSAEncryption", "SM3withSM2Encryption", "ECDSA_secp256r1_raw"), a cipher
 * ("RSA/ECB/PKCS1PADDING", "SM4_CBC", "DESede/CBC/PKCS7Padding", "SM2_RAW"), a key (pair) type
 * ("RSA", "SM2", "SM4") or "Random", with its parameter (CBCParam, PBEParam, a key), the SM2
 * user id, and whether SM4 pads and SM2 decryption checks its hash.
 */
public class Mechanism {

    private static final List<String> DIGESTS = Arrays.asList(
            "MD2", "MD5", "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "SM3");

    private static final List<String> SIGNS = Arrays.asList(
            "RSA/ECB/PKCS1PADDING",
            "MD2withRSAEncryption", "MD5withRSAEncryption", "SHA1withRSAEncryption",
            "SHA224withRSAEncryption", "SHA256withRSAEncryption", "SHA384withRSAEncryption",
            "SHA512withRSAEncryption", "SHA1withDSA", "SHA1withECDSA", "SHA224withECDSA",
            "SHA256withECDSA", "SHA384withECDSA", "SHA512withECDSA",
            "SM3withSM2Encryption", "SM3withSM2Encryption_RAW",
            "ECDSA_secp256r1_raw", "ECDSA_secp256r1_der", "ECDSA_secp256k1_raw",
            "ECDSA_secp256k1_der", "ECDSA_secp384r1_raw", "ECDSA_secp384r1_der",
            "SHA256withRSA/PSS_raw", "SHA256withRSA/PSS_der",
            "SHA256withRSAEncryption_raw", "SHA256withRSAEncryption_der");

    private static final List<String> KEY_PAIRS = Arrays.asList(
            "RSA", "DSA", "ECDSA", "ECIES", "SM2", "secp256r1", "secp256k1", "secp384r1");

    private final String mechanismType;
    private Object param;
    private String userId = "1234567812345678";
    private boolean pad = true;
    private final boolean verifyHash = true;
    private final int keyLength = 2048;

    public Mechanism(String mechanismType) {
        this(mechanismType, null);
    }

    public Mechanism(String mechanismType, Object param) {
        this.mechanismType = mechanismType;
        this.param = param;
    }

    public String getMechanismType() {
        return mechanismType;
    }

    /**
     * The name the providers know: the curve of an ECDSA_* mechanism, the JCE signature of the
     * RSA ones ("SHA1withRSAEncryption" gives "SHA1withRSA"), else the mechanism type.
     */
    public String getNativeMechanismType() {
        String t = mechanismType;
        if (t.startsWith("ECDSA_")) {
            return t.substring(6, t.lastIndexOf('_'));
        }
        if (t.startsWith("SHA256withRSA/PSS_")) {
            return "SHA256withRSA/PSS";
        }
        int i = t.indexOf("withRSAEncryption");
        if (i > 0) {
            return t.substring(0, i) + "withRSA";
        }
        return t;
    }

    /** The digest an ECDSA_* mechanism signs with (SHA384 on secp384r1, else SHA256). */
    public String getSignType() {
        return mechanismType.contains("secp384r1") ? "SHA384" : "SHA256";
    }

    /** The RSA modulus length in bits that raw (n||e) public keys of this mechanism have. */
    public int getKeyLength() {
        return keyLength;
    }

    public Object getParam() {
        return param;
    }

    public void setParam(Object param) {
        this.param = param;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isPad() {
        return pad;
    }

    public void setPad(boolean pad) {
        this.pad = pad;
    }

    public boolean isVerifyHash() {
        return verifyHash;
    }

    public boolean isDigestabled() {
        return DIGESTS.contains(mechanismType);
    }

    public boolean isSignabled() {
        return SIGNS.contains(mechanismType);
    }

    public boolean isGenerateKeyPairabled() {
        return KEY_PAIRS.contains(mechanismType);
    }

    /** The digest mechanism of a signature mechanism, or null. */
    public static Mechanism signMech2DigMech(Mechanism signMech) {
        String t = signMech.getMechanismType();
        if (t.startsWith("SM3with")) {
            return new Mechanism("SM3");
        }
        int i = t.indexOf("with");
        if (i > 0 && DIGESTS.contains(t.substring(0, i))) {
            return new Mechanism(t.substring(0, i));
        }
        return null;
    }

    /** The digest mechanism of a digest algorithm identifier, or null. */
    public static Mechanism GetOid2Mech(DERObjectIdentifier oid) {
        DERObjectIdentifier[] oids = {PKCSObjectIdentifiers.md2, PKCSObjectIdentifiers.md5,
                PKCSObjectIdentifiers.sha1, PKCSObjectIdentifiers.sha224, PKCSObjectIdentifiers.sha256,
                PKCSObjectIdentifiers.sha384, PKCSObjectIdentifiers.sha512, PKCSObjectIdentifiers.SM3};
        for (int i = 0; i < oids.length; i++) {
            if (oids[i].equals(oid)) {
                return new Mechanism(DIGESTS.get(i));
            }
        }
        return null;
    }

    /** The digest algorithm identifier of a signature mechanism. */
    public static DERObjectIdentifier Sign2DigOid(Mechanism signMech) throws PKIException {
        Mechanism dig = signMech2DigMech(signMech);
        String t = dig == null ? "" : dig.getMechanismType();
        if (t.equals("SHA1")) {
            return PKCSObjectIdentifiers.sha1;
        } else if (t.equals("SHA224")) {
            return PKCSObjectIdentifiers.sha224;
        } else if (t.equals("SHA256")) {
            return PKCSObjectIdentifiers.sha256;
        } else if (t.equals("SHA384")) {
            return PKCSObjectIdentifiers.sha384;
        } else if (t.equals("SHA512")) {
            return PKCSObjectIdentifiers.sha512;
        } else if (t.equals("MD2")) {
            return PKCSObjectIdentifiers.md2;
        } else if (t.equals("MD5")) {
            return PKCSObjectIdentifiers.md5;
        } else if (t.equals("SM3")) {
            return PKCSObjectIdentifiers.SM3;
        }
        throw new PKIException("8215", "本操作不支持此种机制类型 " + signMech.getMechanismType());
    }

    /** The signature (encryption) algorithm identifier of an RSA or SM2 signature mechanism. */
    public static DERObjectIdentifier Sign2EncOid(Mechanism signMech) throws PKIException {
        String t = signMech.getMechanismType();
        if (t.endsWith("withRSAEncryption")) {
            return PKCSObjectIdentifiers.rsaEncryption;
        } else if (t.equals("SM3withSM2Encryption")) {
            return PKCSObjectIdentifiers.SM2_SIGN;
        }
        throw new PKIException("8215", "本操作不支持此种机制类型 " + t);
    }
}
