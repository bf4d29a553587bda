package cn.com.talvevo.ida.util.pki;

import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * Conversions of the toolkit: DER bytes to and from ASN.1 objects, JKey to and from JCE keys
 * and SubjectPublicKeyInfo, Base64 checks, key lengths.
 */
public class Parser {

    private static final String PROVIDER = "BC";

    public static DERObject writeBytes2DERObj(byte[] data) throws PKIException {
        try {
            return new ASN1InputStream(data).readObject();
        } catch (Exception e) {
            throw new PKIException("8137", "使用byte构造DER对象失败", e);
        }
    }

    public static byte[] writeDERObj2Bytes(DEREncodable obj) throws PKIException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            new DEROutputStream(bos).writeObject(obj);
            return bos.toByteArray();
        } catch (Exception e) {
            throw new PKIException("8138", "DER对象编码失败", e);
        }
    }

    public static boolean isEqualArray(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    /** True when the data is Base64 text: only Base64 characters, blanks and line breaks. */
    public static boolean isBase64Encode(byte[] data) {
        if (data == null) {
            return false;
        }
        int chars = 0;
        for (byte b : data) {
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '+' || c == '/' || c == '=') {
                chars++;
            } else if (c != ' ' && c != '\r' && c != '\n' && c != '\t') {
                return false;
            }
        }
        return chars > 0;
    }

    /** Base64 text made decodable: line breaks and tabs dropped, a '+' lost as ' ' restored. */
    public static byte[] convertBase64(byte[] data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        for (byte b : data) {
            if (b == ' ') {
                bos.write('+');
            } else if (b != '\r' && b != '\n' && b != '\t') {
                bos.write(b);
            }
        }
        return bos.toByteArray();
    }

    private static String algorithm(JKey key) {
        String type = key.getKeyType();
        int i = type.indexOf('_');
        String alg = i < 0 ? type : type.substring(0, i);
        return alg.equals("ECIES") ? "ECDSA" : alg;
    }

    public static PublicKey convertPublicKey(JKey key) throws PKIException {
        try {
            return KeyFactory.getInstance(algorithm(key), PROVIDER).generatePublic(new X509EncodedKeySpec(key.getKey()));
        } catch (Exception e) {
            throw new PKIException("8139", "公钥转换失败 " + key.getKeyType(), e);
        }
    }

    public static PrivateKey convertPrivateKey(JKey key) throws PKIException {
        try {
            return KeyFactory.getInstance(algorithm(key), PROVIDER).generatePrivate(new PKCS8EncodedKeySpec(key.getKey()));
        } catch (Exception e) {
            throw new PKIException("8139", "私钥转换失败 " + key.getKeyType(), e);
        }
    }

    public static SecretKey convertSecretKey(JKey key) throws PKIException {
        try {
            return new SecretKeySpec(key.getKey(), key.getKeyType());
        } catch (Exception e) {
            throw new PKIException("8139", "对称密钥转换失败 " + key.getKeyType(), e);
        }
    }

    /** The JCE key of any JKey: public, private, PBE (the key bytes are the password) or secret. */
    public static Key convertKey(JKey key) throws PKIException {
        String type = key.getKeyType();
        if (type.endsWith("_Public")) {
            return convertPublicKey(key);
        } else if (type.endsWith("_Private")) {
            return convertPrivateKey(key);
        } else if (type.toUpperCase().startsWith("PBE")) {
            try {
                return SecretKeyFactory.getInstance(type, PROVIDER)
                        .generateSecret(new PBEKeySpec(new String(key.getKey()).toCharArray()));
            } catch (Exception e) {
                throw new PKIException("8139", "PBE密钥转换失败 " + type, e);
            }
        }
        return convertSecretKey(key);
    }

    /** The certificate as a JCE X509Certificate (read by the Bouncy Castle provider). */
    public static X509Certificate convertX509Cert2JavaCert(X509Cert cert) throws PKIException {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509", PROVIDER)
                    .generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
        } catch (PKIException e) {
            throw e;
        } catch (Exception e) {
            throw new PKIException("8139", "证书转换失败", e);
        }
    }

    public static SubjectPublicKeyInfo key2SPKI(JKey pubKey) throws PKIException {
        try {
            return SubjectPublicKeyInfo.getInstance(writeBytes2DERObj(pubKey.getKey()));
        } catch (PKIException e) {
            throw e;
        } catch (Exception e) {
            throw new PKIException("8139", "公钥转换失败 " + pubKey.getKeyType(), e);
        }
    }

    /** The public key of a SubjectPublicKeyInfo, typed by its algorithm (RSA, SM2, ECDSA, DSA). */
    public static JKey SPKI2Key(SubjectPublicKeyInfo spki) throws PKIException {
        DERObjectIdentifier alg = spki.getAlgorithmId().getObjectId();
        DEREncodable param = spki.getAlgorithmId().getParameters();
        String type;
        if (alg.equals(PKCSObjectIdentifiers.rsaEncryption)) {
            type = "RSA_Public";
        } else if (alg.equals(PKCSObjectIdentifiers.SM2)
                || (alg.equals(X9ObjectIdentifiers.id_ecPublicKey) && PKCSObjectIdentifiers.SM2.equals(param))) {
            type = "SM2_Public";
        } else if (alg.equals(X9ObjectIdentifiers.id_ecPublicKey)) {
            type = "ECDSA_Public";
        } else if (alg.equals(X9ObjectIdentifiers.id_dsa)) {
            type = "DSA_Public";
        } else {
            throw new PKIException("8139", "不支持的公钥算法 " + alg.getId());
        }
        return new JKey(type, writeDERObj2Bytes(spki));
    }

    /** Length in bits: the RSA modulus, or the field size of an SM2/EC public key. */
    public static int getKeyLength(JKey pubKey) throws PKIException {
        if (pubKey.getKeyType().startsWith("RSA")) {
            return ((RSAPublicKey) convertPublicKey(pubKey)).getModulus().bitLength();
        }
        byte[] point = key2SPKI(pubKey).getPublicKeyData().getBytes();
        return (point.length - 1) / 2 * 8;
    }
}
