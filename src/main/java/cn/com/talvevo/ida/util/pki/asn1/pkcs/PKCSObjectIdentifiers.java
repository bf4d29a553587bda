package cn.com.talvevo.ida.util.pki.asn1.pkcs;

import org.bouncycastle.asn1.DERObjectIdentifier;

/**
 * Bouncy Castle's PKCS object identifiers plus the names the toolkit uses that Bouncy Castle
 * keeps elsewhere or lacks: the GM (SM1/SM2/SM3/SM4/SSF33, GM/T 0006 and GM/T 0010) identifiers
 * and short aliases of the OIW/NIST/X9 digest, cipher and signature identifiers.
 */
public interface PKCSObjectIdentifiers extends org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers {

    // GM/T 0006 algorithm identifiers
    DERObjectIdentifier gm_SM1 = new DERObjectIdentifier("1.2.156.10197.1.102");
    DERObjectIdentifier scb2Encryption = new DERObjectIdentifier("1.2.156.10197.1.102.1");
    DERObjectIdentifier gm_SSF33_ECB = new DERObjectIdentifier("1.2.156.10197.1.103.1");
    DERObjectIdentifier gm_SSF33_CBC = new DERObjectIdentifier("1.2.156.10197.1.103.2");
    DERObjectIdentifier gm_SM4 = new DERObjectIdentifier("1.2.156.10197.1.104");
    DERObjectIdentifier gm_SM4_ECB = new DERObjectIdentifier("1.2.156.10197.1.104.1");
    DERObjectIdentifier SM2 = new DERObjectIdentifier("1.2.156.10197.1.301");
    DERObjectIdentifier SM2_SIGN = new DERObjectIdentifier("1.2.156.10197.1.301.1");
    DERObjectIdentifier SM2_ENC = new DERObjectIdentifier("1.2.156.10197.1.301.3");
    DERObjectIdentifier SM3 = new DERObjectIdentifier("1.2.156.10197.1.401");
    DERObjectIdentifier SM3PublicKey2 = new DERObjectIdentifier("1.2.156.10197.1.401.2");
    DERObjectIdentifier sm2_with_sm3 = new DERObjectIdentifier("1.2.156.10197.1.501");

    // GM/T 0010 content types
    DERObjectIdentifier gm_PKCS7_data = new DERObjectIdentifier("1.2.156.10197.6.1.4.2.1");
    DERObjectIdentifier gm_PKCS7_signedData = new DERObjectIdentifier("1.2.156.10197.6.1.4.2.2");
    DERObjectIdentifier gm_PKCS7_envelopedData = new DERObjectIdentifier("1.2.156.10197.6.1.4.2.3");
    DERObjectIdentifier gm_PKCS7_signedAndEnvelopedData = new DERObjectIdentifier("1.2.156.10197.6.1.4.2.4");
    DERObjectIdentifier gm_PKCS7_encryptedData = new DERObjectIdentifier("1.2.156.10197.6.1.4.2.5");

    // digests
    DERObjectIdentifier sha1 = new DERObjectIdentifier("1.3.14.3.2.26");
    DERObjectIdentifier sha224 = new DERObjectIdentifier("2.16.840.1.101.3.4.2.4");
    DERObjectIdentifier sha256 = new DERObjectIdentifier("2.16.840.1.101.3.4.2.1");
    DERObjectIdentifier sha384 = new DERObjectIdentifier("2.16.840.1.101.3.4.2.2");
    DERObjectIdentifier sha512 = new DERObjectIdentifier("2.16.840.1.101.3.4.2.3");
    DERObjectIdentifier pkcs9_at_messageDigest = pkcs_9_at_messageDigest;

    // signatures
    DERObjectIdentifier sha1WithRSAEncryption_v1 = new DERObjectIdentifier("1.3.14.3.2.29");
    DERObjectIdentifier sha1WithDSA = new DERObjectIdentifier("1.2.840.10040.4.3");
    DERObjectIdentifier sha1WithECEncryption = new DERObjectIdentifier("1.2.840.10045.4.1");

    // symmetric ciphers
    DERObjectIdentifier desEncryption = new DERObjectIdentifier("1.3.14.3.2.6");
    DERObjectIdentifier desCBCEncryption = new DERObjectIdentifier("1.3.14.3.2.7");
    DERObjectIdentifier des3Encryption = new DERObjectIdentifier("1.3.14.3.2.17");
    DERObjectIdentifier des3CBCEncryption = des_EDE3_CBC;
    DERObjectIdentifier rc2Encryption = new DERObjectIdentifier("1.2.840.113549.3.3");
    DERObjectIdentifier rc2CBCEncryption = RC2_CBC;
}
