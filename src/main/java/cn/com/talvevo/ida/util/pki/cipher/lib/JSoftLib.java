/*
 * Implements the Session interface in software: hashing, HMAC, signing and verification, symmetric
 * and asymmetric encryption, key and random generation, and key wrapping. Each call is dispatched
 * on the mechanism's type string. SM2, SM3 and SM4 go through the softsm classes, the secp ECDSA
 * types go through the Bouncy Castle ECDSASigner, and most other types go through JCA engines
 * requested from the "BC" provider, except that RSA PKCS#1 keys over 2048 bits use a Bouncy Castle
 * RSAEngine. Most operations come in byte-array, InputStream and InputStream-to-OutputStream
 * forms, and the SM2/SM4 stream forms buffer the whole input and call the byte-array ones.
 * Multi-part operations keep their state in a JHandle that the Init call creates and the Update
 * and Final calls read back, so the Init call must come first.
 */
package cn.com.talvevo.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PKIToolConfig;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.util.io.Streams;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.BERSequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSequence;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JHandle;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.EnvkeyParam;
import cn.com.talvevo.ida.util.pki.cipher.param.PBEParam;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Cipher;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM2;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM2Result;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM3Digest;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM4;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Sm4_Context;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Util;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.ida.util.pki.util.FidoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.jce.provider.JCERSAPrivateCrtKey;
import org.bouncycastle.jce.provider.JCERSAPublicKey;
import org.bouncycastle.math.ec.ECPoint;

/** <p/>
 * JSoftLib类实现Cipher独立部分的功能
 */
public class JSoftLib implements Session {
    /**
     * Provider name passed to every JCA getInstance call in this class. The Bouncy Castle provider
     * must be registered under this name before any of those calls, or they fail with
     * NoSuchProviderException, which is then wrapped in a PKIException.
     */
    public static final String PROVIDER = "BC";
    /**
     * Configuration object stored by setCfgTag and handed back by getCfgTag; no crypto operation
     * in this class reads it.
     */
    private PKIToolConfig CfgTag = null;
    /**
     * Name returned by getCfgTagName; main opens its session under the same string, so a
     * configuration lookup by this name reaches this class.
     */
    private String tag = "JSOFT_LIB";

    /**
     * Takes no arguments and sets up no crypto state. Every operation builds its own engines per
     * call, and configuration can be attached afterwards through setCfgTag.
     */
    public JSoftLib() {

        long err = 0;

        if (err != 0L) {
            System.out.println("FATAL ERROR : Failed to load native Cavium Driver ");
        }

    }

    /**
     * Hashes a whole byte array. Types other than SM3 and SM3_RAW are computed by a BC
     * MessageDigest named by the type string. For SM3 types, when the mechanism's param holds a
     * public key, the SM2 value Z (from user id and key) is hashed before the data, which gives
     * the digest that SM2 signatures are computed over. Without a key the result is a plain
     * 32-byte SM3 hash of the data.
     */
    @Override
    public byte[] digest(Mechanism mechanism, byte[] sourceData) throws PKIException {
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!mechanism.isDigestabled() && !(mType.equals("SM3") || mType.equals("SM3_RAW"))) {
            throw new PKIException("8122",
                    "文摘操作失败 本操作不支持此种机制类型 " +
                            mType);
        }
        byte[] md1;
        // The type string is used directly as the JCA algorithm name, so it must be a digest name
        // BC knows; an unknown name fails inside the try and surfaces as PKIException 8122.
        if (!(mType.equals("SM3") || mType.equals("SM3_RAW"))) {
            try {
                MessageDigest m = MessageDigest.getInstance(mType, PROVIDER);
                m.update(sourceData);
                md1 = m.digest();
            } catch (Exception ex) {
                throw new PKIException("8122", "文摘操作失败", ex);
            }
        } else {
            SM3Digest sm3 = new SM3Digest();
            // SM3 always yields 256 bits, so the output buffer is sized to 32 bytes before doFinal
            // writes into it.
            md1 = new byte[32];
            // The param is cast to JKey outside the try block, so a param of another type ends in
            // a ClassCastException rather than a PKIException.
            JKey key = (JKey) mechanism.getParam();
            if (key != null) {
                SM2 sm2 = SM2.Instance();
                ECPoint test_p;
                byte[] eccsfpubk;

                try {
                    // SM3_RAW treats the key bytes as an already encoded curve point; plain SM3
                    // first converts the key with Util.hardKey2SoftPubKey before the point is
                    // decoded.
                    if (mType.equals("SM3_RAW")) {
                        eccsfpubk = key.getKey();
                    }
                    else {//convert hard pub to soft
                        eccsfpubk = Util.hardKey2SoftPubKey(key);
                    }
                    test_p = sm2.ecc_curve.decodePoint(eccsfpubk);
                    // Z depends on both the user id and the public point, so signer and verifier
                    // must use the same user id. A null user id throws inside the try and is
                    // reported as 8122.
                    byte[] z = sm2.Sm2GetZ(mechanism.getUserId().getBytes(), test_p);

                    sm3.BlockUpdate(z, 0, z.length);
                }
                catch (Exception e) {
                    throw new PKIException("8122", "文摘操作失败", e);
                }

            }
            // The message bytes are added only after Z, so with a key the hash is SM3(Z || data);
            // without a key only the data is hashed.
            sm3.BlockUpdate(sourceData, 0, sourceData.length);
            sm3.doFinal(md1, 0);
        }
        return md1;

    }

    /**
     * Computes an HMAC over the whole array with a BC Mac. Only the four HMac names listed below
     * are accepted, and the JKey is turned into a SecretKey by Parser.convertSecretKey before
     * init.
     */
    @Override
    public byte[] mac(Mechanism mechanism, JKey key, byte[] sourceData) throws PKIException {
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!(mType.equals("HMac-MD2") || mType.equals("HMac-MD5")
                || mType.equals("HMac-SHA1") || mType.equals("HMac-SHA256"))) {
            throw new PKIException("8123",
                    "MAC操作失败 本操作不支持此种机制类型 " +
                            mType);
        }
        try {
            Mac mac = Mac.getInstance(mechanism.getMechanismType(), PROVIDER);
            mac.init(Parser.convertSecretKey(key));
            mac.update(sourceData);
            return mac.doFinal();
        }
        catch (Exception ex) {
            throw new PKIException("8123", "MAC操作失败", ex);
        }
    }

    /**
     * Recomputes the MAC through mac() and compares the result with macData using
     * Parser.isEqualArray. An error inside mac, already a PKIException with code 8123, is wrapped
     * again under code 8124.
     */
    @Override
    public boolean verifyMac(Mechanism mechanism, JKey key, byte[] sourceData, byte[] macData) throws PKIException {
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!(mType.equals("HMac-MD2") || mType.equals("HMac-MD5") || mType.equals("HMac-SHA1") || mType.equals("HMac-SHA256"))) {
            throw new PKIException("8124",
                    "验证MAC操作失败 本操作不支持此种机制类型 " +
                            mType);
        }

        try {
            byte[] tmp = mac(mechanism, key, sourceData);
            return Parser.isEqualArray(tmp, macData);
        }
        catch (Exception ex) {
            throw new PKIException("8124", "验证MAC操作失败", ex);
        }
    }

    /**
     * Signs a byte array along one of four paths. RSA/ECB/PKCS1PADDING encrypts the caller's bytes
     * with the private key through doCipher, with no hashing. The SM3withSM2Encryption types hash
     * Z plus the data with SM3 and sign with SM2. The six ECDSA_secp types hash first and sign
     * with ECDSASigner. Every other type goes to a JCA Signature named by getNativeMechanismType.
     */
    @Override
    public byte[] sign(Mechanism mechanism, JKey prvKey, byte[] sourceData) throws PKIException {
        byte[] signData;
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!(mechanism.isSignabled() || mType.equals("SM3withSM2Encryption"))) {
            throw new PKIException("8125",
                    "签名操作失败 本操作不支持此种机制类型 " +
                            mType);
        }
        if (mType.equals("RSA/ECB/PKCS1PADDING")) {
            try {
                signData = doCipher(mechanism, prvKey, true, sourceData);
            }
            catch (Exception ex) {
                throw new PKIException("8125", "签名操作失败", ex);
            }
        }
        else if (mType.equals("SM3withSM2Encryption") || mType.equals("SM3withSM2Encryption_RAW")) {
            SM2 sm2 = SM2.Instance();
            new Mechanism("SM3");
            ECPoint test_p;
            byte[] md;
            BigInteger test_d;

            try {
                // Only the private scalar is supplied, but Z needs the signer's public key, so the
                // public point is derived here as d·G from the curve generator.
                test_d = Util.hardKey2SoftPrivKey(prvKey);
                test_p = sm2.ecc_point_g.multiply(test_d);

                // Uses getDigforSign, which computes SM3(Z || data) in one pass; this is the same
                // value that verifySign rebuilds through digest() with the public key as param.
                md = getDigforSign(sourceData, test_p, mechanism.getUserId().getBytes());
                SM2Result sm2Ret = new SM2Result();
                sm2.Sm2Sign(md, test_d, test_p, sm2Ret);
                // The _RAW type encodes r and s with FidoUtil.convertSECP in the format the
                // mechanism describes; the plain type encodes them with Util.soft2HardSignData.
                // verifySign parses each format back with the matching routine.
                if (mType.equals("SM3withSM2Encryption_RAW"))
                    signData = FidoUtil.convertSECP(sm2Ret.r, sm2Ret.s, mechanism);
                else
                    signData = Util.soft2HardSignData(sm2Ret.r, sm2Ret.s);


            }
            catch (Exception e) {

                throw new PKIException("8125", "签名操作失败", e);
            }

        }
        else {
            // Only these six names take the lightweight ECDSA path. The curve name comes from
            // getNativeMechanismType and the hash algorithm from getSignType.
            if ("ECDSA_secp384r1_raw".equals(mType) || "ECDSA_secp384r1_der".equals(mType)
                    || "ECDSA_secp256r1_raw".equals(mType) || "ECDSA_secp256r1_der".equals(mType)
                    || "ECDSA_secp256k1_raw".equals(mType) || "ECDSA_secp256k1_der".equals(mType)) {
                // 由于计算专用的ecdsa需要通过digest的结果计算签名，所以先用digest方法进行一次摘要计算
                try {
                    Mechanism digestMech = new Mechanism(mechanism.getSignType());
                    // ECDSASigner treats its input as the message hash, so the data is hashed here
                    // first. When getSignType does not name a digestable mechanism, the caller's
                    // bytes are used as that hash unchanged.
                    byte[] bs = digestMech.isDigestabled() ? this.digest(digestMech, sourceData) : sourceData;
                    X9ECParameters params = SECNamedCurves.getByName(mechanism.getNativeMechanismType());
                    ECDomainParameters ecParams = new ECDomainParameters(params.getCurve(), params.getG(), params.getN(), params.getH());
                    ECDSASigner signer = new ECDSASigner();
                    // The raw key bytes are read as the private scalar, for example the
                    // zero-padded 32-byte (or 48-byte for secp384r1) value that generateKeyPair
                    // stores for these curves.
                    ECPrivateKeyParameters privKey = new ECPrivateKeyParameters(Util.byteconvertInteger(prvKey.getKey()), ecParams);
                    signer.init(true, privKey);
                    // Returns r and s. Since the signer is initialised without a fixed k, Bouncy
                    // Castle draws a random k, so two calls on the same data give different but
                    // equally valid signatures.
                    BigInteger[] sigs = signer.generateSignature(bs);
                    signData = FidoUtil.convertSECP(sigs[0], sigs[1], mechanism);
                } catch (Exception e) {
                    throw new PKIException("8125", "签名操作失败", e);
                }
            }
            else {
                try {
                    Signature signature = Signature.getInstance(mechanism.getNativeMechanismType(), PROVIDER);
                    // PSS settings: SHA-256 as the hash, MGF1 with SHA-256, a 32-byte salt and
                    // trailer field 1. verifySign applies the same values, and verification only
                    // succeeds when both sides agree on them.
                    if ("SHA256withRSA/PSS_raw".equals(mType) || "SHA256withRSA/PSS_der".equals(mType)) {
                        signature.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
                    }
                    signature.initSign(Parser.convertPrivateKey(prvKey));
                    signature.update(sourceData);
                    signData = signature.sign();
                    // Only the four SHA256withRSA _raw/_der types have their signature reformatted
                    // by FidoUtil.convertRSA; verifySign undoes this with FidoUtil.deConvertRSA
                    // before checking.
                    if ("SHA256withRSA/PSS_raw".equals(mType) || "SHA256withRSA/PSS_der".equals(mType)
                            || "SHA256withRSAEncryption_raw".equals(mType) || "SHA256withRSAEncryption_der".equals(mType)) {
                        signData = FidoUtil.convertRSA(signData, mechanism);
                    }
                }
                catch (Exception ex) {
                    throw new PKIException("8125", "签名操作失败", ex);
                }
            }
        }
        return signData;
    }

    /**
     * Mirrors sign branch by branch, rebuilding the same digest or JCA setup and returning whether
     * the signature matches. Problems decoding keys or signature bytes raise PKIException 8126
     * instead of returning false.
     */
    @Override
    public boolean verifySign(Mechanism mechanism, JKey pubKey, byte[] sourceData, byte[] signData) throws PKIException {
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!(mechanism.isSignabled() || mType.equals("SM3withSM2Encryption"))) {
            throw new PKIException("8126",
                    "验证签名操作失败 本操作不支持此种机制类型 " +
                            mType);
        }
        boolean equalArray = false;
        if (mType.equals("RSA/ECB/PKCS1PADDING")) {
            try {

                // The signature is decrypted with the public key and compared in full with
                // sourceData. The caller must therefore pass exactly the bytes that were
                // encrypted, for example the DER DigestInfo built by signHash.
                byte[] decData = doCipher(mechanism, pubKey, false, signData);
                equalArray = isEqualArray(decData, sourceData);
            }
            catch (Exception ex) {
                throw new PKIException("8126", "验证签名操作失败", ex);
            }
        }
        else if (mType.equals("SM3withSM2Encryption") || mType.equals("SM3withSM2Encryption_RAW")) {
            try {

                SM2 sm2 = SM2.Instance();
                byte[] eccsfpubk;
                if (mType.equals("SM3withSM2Encryption_RAW")) {
                    eccsfpubk = pubKey.getKey();
                }
                else {
                    eccsfpubk = Util.hardKey2SoftPubKey(pubKey);
                }
                ECPoint softpub = sm2.ecc_curve.decodePoint(eccsfpubk);

                // The digest is computed through digest() with the public key as param so that Z
                // is mixed in. SM3_RAW is chosen for the _RAW type so the key bytes are used as a
                // point without conversion, matching how the point was decoded just above.
                Mechanism digMech = new Mechanism("SM3");

                if (mType.equals("SM3withSM2Encryption_RAW")) {
                    digMech = new Mechanism("SM3_RAW");

                }

                digMech.setParam(pubKey);
                digMech.setUserId(mechanism.getUserId());
                // md is SM3(Z || sourceData), the same value sign computed through getDigforSign
                // from d·G, provided both sides used the same user id.
                byte[] md = digest(digMech, sourceData);

                SM2Result sm2Ret;
                if (mType.equals("SM3withSM2Encryption_RAW")) {
                    sm2Ret = FidoUtil.deConvertSM2(signData);
                }
                else
                    sm2Ret = Util.Hard2softSignData(signData);

                // Sm2Verify stores its recomputed value in sm2Ret.R; the signature is accepted
                // when R equals the r parsed from signData.
                sm2.Sm2Verify(md, softpub, sm2Ret.r, sm2Ret.s, sm2Ret);
                equalArray = sm2Ret.r.equals(sm2Ret.R);


            }
            catch (Exception ex) {
                throw new PKIException("8126",
                        "验证签名操作失败", ex);
            }
        }
        else {
            if ("ECDSA_secp384r1_raw".equals(mType) || "ECDSA_secp384r1_der".equals(mType)
                    || "ECDSA_secp256r1_raw".equals(mType) || "ECDSA_secp256r1_der".equals(mType)
                    || "ECDSA_secp256k1_raw".equals(mType) || "ECDSA_secp256k1_der".equals(mType)) {
                // 由于计算专用的ecdsa需要通过digest的结果计算签名，所以先用digest方法进行一次摘要计算
                try {
                    Mechanism digestMech = new Mechanism(mechanism.getSignType());
                    byte[] bs = digestMech.isDigestabled() ? this.digest(digestMech, sourceData) : sourceData;
                    // For the _der types the public key is first reduced to raw point bytes by
                    // FidoUtil.derKey2RawKey, because decodePoint below accepts only an encoded
                    // point.
                    JKey key = ("ECDSA_secp384r1_der".equals(mType) || "ECDSA_secp256r1_der".equals(mType) || "ECDSA_secp256k1_der".equals(mType))
                            ? FidoUtil.derKey2RawKey(pubKey) : pubKey;
                    ECDSASigner signer = new ECDSASigner();
                    X9ECParameters params = SECNamedCurves.getByName(mechanism.getNativeMechanismType());
                    ECDomainParameters ecParams = new ECDomainParameters(params.getCurve(), params.getG(), params.getN(), params.getH());
                    ECPublicKeyParameters pubKeyParams = new ECPublicKeyParameters(ecParams.getCurve().decodePoint(key.getKey()), ecParams);
                    signer.init(false, pubKeyParams);
                    // r and s are parsed from signData by FidoUtil.deConvertSECP in the format
                    // chosen by the mechanism, the inverse of convertSECP in sign.
                    BigInteger[] sigs = FidoUtil.deConvertSECP(signData, mechanism);

                    equalArray = signer.verifySignature(bs, sigs[0], sigs[1]);
                } catch (Exception e) {
                    throw new PKIException("8126",
                            "验证签名操作失败", e);
                }
            }
            else {
                try {
                    Signature signature = Signature.getInstance(mechanism.getNativeMechanismType(), PROVIDER);
                    if ("SHA256withRSA/PSS_raw".equals(mType) || "SHA256withRSA/PSS_der".equals(mType)) {
                        signature.setParameter(new PSSParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-256"), 32, 1));
                    }
                    // The FIDO RSA public keys are rebuilt into a standard DER key before
                    // Parser.convertPublicKey: _raw keys from the raw bytes plus the mechanism's
                    // key length, _der keys through FidoUtil.simpleDerKey2StandardDerKey4RSA.
                    if ("SHA256withRSA/PSS_raw".equals(mType) || "SHA256withRSAEncryption_raw".equals(mType)) {
                        pubKey = FidoUtil.rawKey2DerKey(pubKey, mechanism, mechanism.getKeyLength());
                    } else if ("SHA256withRSA/PSS_der".equals(mType) || "SHA256withRSAEncryption_der".equals(mType)) {
                        pubKey = FidoUtil.simpleDerKey2StandardDerKey4RSA(pubKey, mechanism);
                    }
                    signature.initVerify(Parser.convertPublicKey(pubKey));
                    signature.update(sourceData);
                    equalArray = signature.verify("SHA256withRSA/PSS_raw".equals(mType) || "SHA256withRSA/PSS_der".equals(mType)
                            || "SHA256withRSAEncryption_raw".equals(mType) || "SHA256withRSAEncryption_der".equals(mType)
                            ? FidoUtil.deConvertRSA(signData, mechanism) : signData);
                }
                catch (Exception ex) {
                    throw new PKIException("8126",
                            "验证签名操作失败", ex);
                }
            }
        }
        return equalArray;
    }

    /**
     * Encrypts a byte array. SM2_RAW uses the softsm SM2 cipher, SM4_ECB and SM4_CBC use the
     * softsm SM4 implementation, and every other type goes to doCipher with a JCA Cipher named by
     * the type string.
     */
    @Override
    public byte[] encrypt(Mechanism mechanism, JKey enKey, byte[] sourceData) throws PKIException {
        String mType = mechanism.getMechanismType();
        byte[] bs;
        if (mType.equals("SM2_RAW")) {

            // SM2 Encrypt turns the array it is given into ciphertext in place, so the data is
            // copied first to leave the caller's array unchanged.
            byte[] source = new byte[sourceData.length];
            System.arraycopy(sourceData, 0, source, 0, sourceData.length);
            // Only a key typed SM2_Public is accepted; any other key type fails with 8120 and no
            // cause.
            if (!enKey.getKeyType().equals("SM2_Public")) {
                throw new PKIException("8120",
                        "加密操作失败");
            }

            try {
                ECPoint softpub;
                Cipher cipher = new Cipher();
                SM2 sm2 = SM2.Instance();
                byte[] eccsfpubk = Util.hardKey2SoftPubKey(enKey);
                softpub = sm2.ecc_curve.decodePoint(eccsfpubk);
                // Init_enc returns the point C1 for this message. Encrypt then converts the copy
                // into C2, Dofinal fills the 32-byte C3, and Util.encedDataEncode packs C1, C3 and
                // C2 into one output.
                ECPoint c1 = cipher.Init_enc(sm2, softpub);
                c1.getEncoded();
                cipher.Encrypt(source);
                byte[] c3 = new byte[32];
                cipher.Dofinal(c3);
                bs = Util.encedDataEncode(c1, c3, source);
            }
            catch (Exception ex) {
                throw new PKIException("8120", "加密操作失败", ex);
            }


        }
        else if (mType.equals("SM4_ECB") || mType.equals("SM4_CBC")) {
            Sm4_Context ctx = new Sm4_Context();
            SM4 sm4 = new SM4();
            // The padding choice comes from mechanism.isPad() and is stored in the context that
            // sm4_crypt_ecb and sm4_crypt_cbc read.
            ctx.isPadding = mechanism.isPad();

            try {
                sm4.sm4_setkey_enc(ctx, enKey.getKey());
                if (mType.equals("SM4_ECB"))
                    bs = sm4.sm4_crypt_ecb(ctx, sourceData);
                else {
                    // For SM4_CBC without a CBCParam, iv stays null and is passed on as such;
                    // doCipher, by contrast, raises "CBC参数为空" in the same situation.
                    byte[] iv = null;
                    CBCParam cbc = (CBCParam) mechanism.getParam();
                    if (cbc != null)
                        iv = cbc.getIv();

                    bs = sm4.sm4_crypt_cbc(ctx, iv, sourceData);
                }
            }
            catch (Exception ex) {
                throw new PKIException("8120", "加密操作失败", ex);
            }

        }
        else {
            try {
                bs = doCipher(mechanism, enKey, true, sourceData);
            }
            catch (Exception ex) {
                throw new PKIException("8120", "加密操作失败", ex);
            }
        }
        return bs;
    }

    /**
     * Decrypts a byte array with the same three-way split as encrypt: SM2_RAW with the softsm SM2
     * cipher, SM4 types with softsm SM4, and every other type through doCipher in decrypt mode.
     */
    @Override
    public byte[] decrypt(Mechanism mechanism, JKey deKey, byte[] encryptedData) throws PKIException {
        String mType = mechanism.getMechanismType();
        byte[] output;
        if (mType.equals("SM2_RAW")) {
            // Only a key typed SM2_Private is accepted; any other key type fails with 8121 before
            // any parsing.
            if (!deKey.getKeyType().equals("SM2_Private")) {

                throw new PKIException("8121",
                        "解密操作失败");
            }
            try {
                // Working copy of the ciphertext; the Util helpers below read C1, C2 and C3 out of
                // it.
                byte[] enc = new byte[encryptedData.length];
                System.arraycopy(encryptedData, 0, enc, 0, encryptedData.length);
                Cipher cipher = new Cipher();
                SM2 sm2 = SM2.Instance();
                BigInteger prv = Util.getPrivKeyD(deKey);
                // Util.getXY yields the coordinates of C1, which are rebuilt into a curve point to
                // initialise the decryptor together with the private scalar.
                List<BigInteger> ls = Util.getXY(enc);
                ECPoint c1;
                c1 = sm2.ecc_curve.createPoint(ls.get(0), ls.get(1), true);
                cipher.Init_dec(prv, c1);
                // Util.getEnc returns C2, which Decrypt turns into plaintext in place; output is
                // what the method returns.
                output = Util.getEnc(enc);
                cipher.Decrypt(output);
                byte[] c3_ = new byte[32];
                cipher.Dofinal(c3_);
                // The C3 recomputed by Dofinal is compared with the stored C3 only when
                // isVerifyHash is set; otherwise no hash check is made on the output. The 8127
                // exception thrown on a mismatch is caught by the enclosing catch and reported as
                // 8121.
                if (mechanism.isVerifyHash()) {
                    if (!Arrays.equals(c3_, Util.getHash(enc))) {
                        throw new PKIException("8127",
                                "解密操作失败,hash值不匹配");
                    }
                }

            }
            catch (Exception ex1) {

                throw new PKIException("8121",
                        "解密操作失败", ex1);
            }
        }
        else if (mType.equals("SM4_ECB") || mType.equals("SM4_CBC")) {
            Sm4_Context ctx = new Sm4_Context();
            SM4 sm4 = new SM4();
            ctx.isPadding = mechanism.isPad();
            try {
                sm4.sm4_setkey_dec(ctx, deKey.getKey());
                if (mType.equals("SM4_ECB"))
                    output = sm4.sm4_crypt_ecb(ctx, encryptedData);
                else {
                    byte[] iv = null;
                    CBCParam cbc = (CBCParam) mechanism.getParam();
                    if (cbc != null)
                        iv = cbc.getIv();

                    output = sm4.sm4_crypt_cbc(ctx, iv, encryptedData);
                }

            }
            catch (Exception ex) {
                throw new PKIException("8121",
                        "解密操作失败", ex);
            }

        }
        else {
            try {
                output = doCipher(mechanism, deKey, false, encryptedData);
            }
            catch (Exception ex) {
                throw new PKIException("8121",
                        "解密操作失败", ex);
            }
        }
        return output;
    }

    /**
     * Generates a symmetric key. SM4 keys are 16 random bytes from generateRandom, and keyLength
     * is not used for them. The other seven accepted names use a BC KeyGenerator initialised with
     * keyLength in bits.
     */
    @Override
    public JKey generateKey(Mechanism mechanism, int keyLength) throws PKIException {
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!(mType.equals("DES") || mType.equals("DESede") || mType.equals("RC2") || mType.equals("RC4")
                || mType.equals("CAST5") || mType.equals("IDEA") || mType.equals("SM4") || mType.equals("AES"))) {
            throw new PKIException("8110",
                    "产生对称密钥操作失败 本操作不支持此种机制类型 " +
                            mType);
        }

        try {
            JKey key;
            if (mType.equals("SM4")) {

                byte[] data = generateRandom(new Mechanism("Random"), 16);
                key = new JKey("SM4", data);

            }
            else {
                KeyGenerator keyGen = KeyGenerator.getInstance(mechanism.getMechanismType(), PROVIDER);
                keyGen.init(keyLength);
                SecretKey key1 = keyGen.generateKey();
                // The JKey type is the generator's algorithm name, for example "AES" with 16 key
                // bytes when keyLength is 128.
                key = new JKey(key1.getAlgorithm(), key1.getEncoded());

            }

            return key;
        }
        catch (Exception ex) {
            throw new PKIException("8110",
                    "产生对称密钥操作失败", ex);
        }
    }

    /**
     * Generates an asymmetric key pair along three paths. SM2 uses the softsm generator and
     * Util.getSM2Key. secp256r1, secp256k1 and secp384r1 use the BC ECKeyPairGenerator and store
     * raw fixed-width keys. Every other type uses a JCA KeyPairGenerator, and its encoded keys are
     * tagged by type.
     */
    @Override
    public JKeyPair generateKeyPair(Mechanism mechanism, int keyLength) throws PKIException {
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!(mechanism.isGenerateKeyPairabled() || mType.equals("SM2"))) {
            throw new PKIException("8111",
                    "产生非对称密钥对失败 本操作不支持此种机制类型 " +
                            mType);
        }
        JKeyPair sm2Key;
        JKey jPubKey = null;
        JKey jPrvKey = null;
        try {

            // SM2 is accepted even when the mechanism is not marked for key-pair generation; every
            // other type must report isGenerateKeyPairabled.
            if (mType.equals("SM2")) {
                SM2 sm2 = SM2.Instance();
                AsymmetricCipherKeyPair keypair = sm2.ecc_key_pair_generator.generateKeyPair();
                ECPrivateKeyParameters ecpriv = (ECPrivateKeyParameters) keypair.getPrivate();
                ECPublicKeyParameters ecpub = (ECPublicKeyParameters) keypair.getPublic();
                sm2Key = Util.getSM2Key(ecpub, ecpriv);


            }

            else if (mType.equals("secp256r1") || mType.equals("secp256k1")
                    || mType.equals("secp384r1")) {
                X9ECParameters params = SECNamedCurves.getByName(mType);
                ECDomainParameters ecParams = new ECDomainParameters(params.getCurve(),
                        params.getG(), params.getN(), params.getH());
                ECKeyGenerationParameters ecc_ecgenparam = new ECKeyGenerationParameters(ecParams, new SecureRandom());
                ECKeyPairGenerator ecc_key_pair_generator = new ECKeyPairGenerator();
                ecc_key_pair_generator.init(ecc_ecgenparam);
                AsymmetricCipherKeyPair asymmetricCipherKeyPair = ecc_key_pair_generator.generateKeyPair();
                ECPrivateKeyParameters ecpriv = (ECPrivateKeyParameters) asymmetricCipherKeyPair.getPrivate();
                ECPublicKeyParameters ecpub = (ECPublicKeyParameters) asymmetricCipherKeyPair.getPublic();
                byte[] prvKeyEncoded;
                if (mType.equals("secp384r1")) {
                    // Private scalars are left-padded to the curve size (48 bytes for secp384r1,
                    // 32 for the 256-bit curves), so the ECDSA sign path gets a fixed-width value
                    // to read back as an integer.
                    prvKeyEncoded = Util.byteconvert48(ecpriv.getD()); // need padding 48
                }
                else
                    prvKeyEncoded = Util.byteconvert32(ecpriv.getD());// need 32 padding with zero

                // The public key is stored as the encoded point bytes; the ECDSA verify path
                // decodes these with decodePoint on the same curve.
                byte[] pubKeyEncoded = ecpub.getQ().getEncoded();
                jPubKey = new JKey("ECDSA_SECP_Public", pubKeyEncoded);
                jPrvKey = new JKey("ECDSA_SECP_Private", prvKeyEncoded);
                sm2Key = new JKeyPair(jPubKey, jPrvKey);
            }
            else {
                KeyPairGenerator keyPairGen =
                        KeyPairGenerator.getInstance(mType, PROVIDER);
                // keyLength is the key size in bits passed to the generator, for example 2048 for
                // RSA.
                keyPairGen.initialize(keyLength, new SecureRandom());
                KeyPair keyPair = keyPairGen.generateKeyPair();
                PublicKey pubKey = keyPair.getPublic();
                PrivateKey prvKey = keyPair.getPrivate();
                byte[] pubKeyEncoded = pubKey.getEncoded();
                byte[] prvKeyEncoded = prvKey.getEncoded();

                // Only RSA, DSA, ECDSA and ECIES get key types. Any other type the provider can
                // generate leaves both JKeys null in the returned pair.
                if (mechanism.getMechanismType().equals("RSA")) {
                    jPubKey = new JKey("RSA_Public", pubKeyEncoded);
                    jPrvKey = new JKey("RSA_Private", prvKeyEncoded);
                }
                else if (mechanism.getMechanismType().equals("DSA")) {
                    jPubKey = new JKey("DSA_Public", pubKeyEncoded);
                    jPrvKey = new JKey("DSA_Private", prvKeyEncoded);
                }
                else if (mechanism.getMechanismType().equals("ECDSA")) {
                    jPubKey = new JKey("ECDSA_Public", pubKeyEncoded);
                    jPrvKey = new JKey("ECDSA_Private", prvKeyEncoded);
                }
                else if (mechanism.getMechanismType().equals("ECIES")) {
                    jPubKey = new JKey("ECIES_Public", pubKeyEncoded);
                    jPrvKey = new JKey("ECIES_Private", prvKeyEncoded);
                }

                sm2Key = new JKeyPair(jPubKey, jPrvKey);
            }
        }
        catch (Exception e) {
            throw new PKIException("8111",
                    "产生非对称密钥对失败", e);
        }
        return sm2Key;
    }

    /**
     * Key destruction is not provided by this session; callers receive an unchecked
     * UnsupportedOperationException rather than a PKIException.
     */
    @Override
    public boolean DestroyKeyPair(Mechanism mechanism) throws PKIException {
        throw new UnsupportedOperationException("Method DestroyKeyPair() not yet implemented in JSOFT_LIB.");
    }

    /**
     * Wraps the password bytes in a JKey whose type names the PBE algorithm; no key derivation
     * happens here. Salt and iteration count are applied later by doCipher from the cipher
     * mechanism's PBEParam. "PBE/PKCS5", in any letter case, is mapped to PBEWithMD5AndDES.
     */
    @Override
    public JKey generatePBEKey(Mechanism mechanism, char[] password) throws PKIException {
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (mType.equals("PBEWithMD5AndDES") || mType.equals("PBEWITHSHAAND2-KEYTRIPLEDES-CBC")
                || mType.equals("PBEWITHSHAAND3-KEYTRIPLEDES-CBC")) {
            //OK
        }
        else if (mType.equalsIgnoreCase("PBE/PKCS5")) {
            mType = "PBEWithMD5AndDES";
        }
        else {
            throw new PKIException("8112"
                    , "产生PBE密钥失败 本操作不支持此种机制类型 "
                    + mType);
        }
        try {
            // The chars are encoded with the platform default charset, so a non-ASCII password
            // gives different key bytes on platforms whose default charsets differ.
            byte[] keyData = (new String(password)).getBytes();
            if (mType.equals("PBEWithMD5AndDES")) {
                return new JKey("PBEWithMD5AndDES", keyData);
            }
            else if (mType.equals("PBEWITHSHAAND2-KEYTRIPLEDES-CBC")) {
                return new JKey("PBEWITHSHAAND2-KEYTRIPLEDES-CBC", keyData);
            }
            else {
                return new JKey("PBEWITHSHAAND3-KEYTRIPLEDES-CBC", keyData);
            }
        }
        catch (Exception ex) {
            throw new PKIException("8112",
                    "产生PBE密钥失败", ex);
        }
    }

    /**
     * Returns length bytes from a new SecureRandom; the mechanism only has to be named "Random". A
     * length of 0 gives an empty array, and a negative length throws NegativeArraySizeException,
     * which is not wrapped.
     */
    @Override
    public byte[] generateRandom(Mechanism mechanism, int length) throws PKIException {
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!mechanism.getMechanismType().equals("Random")) {
            throw new PKIException("8113",
                    "产生随机数失败 本操作不支持此种机制类型 " +
                            mType);
        }
        SecureRandom sRandom = new SecureRandom();
        byte[] data = new byte[length];
        sRandom.nextBytes(data);
        return data;
    }

    /**
     * Runs a one-shot JCA Cipher named by the type string. For RSA/ECB/PKCS1PADDING the modulus is
     * measured first, and keys above 2048 bits go to doCipher_RSA_ext. Types containing PBE take
     * salt and iterations from a PBEParam, types containing CBC take the IV from a CBCParam, and
     * all others initialise with the key alone.
     */
    private byte[] doCipher(Mechanism mechanism, JKey jkey, boolean isEncrypt, byte[] data) throws Exception {
        String mType = mechanism.getMechanismType();
        // Stays -1 when the key type is neither RSA_Public nor RSA_Private, so such keys never
        // take the large-key branch and go on to the JCA path.
        int rsaKeyLen = -1;
        if (mType.equalsIgnoreCase("RSA/ECB/PKCS1PADDING")) {

            if (jkey.getKeyType().equals("RSA_Public")) {
                RSAPublicKey pubKey = (RSAPublicKey) Parser.convertPublicKey(jkey);
                rsaKeyLen = pubKey.getModulus().bitLength();
            }
            else if (jkey.getKeyType().equals("RSA_Private")) {
                RSAPrivateKey prvKey = (RSAPrivateKey) Parser.convertPrivateKey(jkey);
                rsaKeyLen = prvKey.getModulus().bitLength();
            }
            // keys longer than 2048 bits go through the lightweight RSA engine with PKCS#1 padding
            if (rsaKeyLen > 2048) {
                return doCipher_RSA_ext(mechanism, jkey, isEncrypt, data);
            }

        }
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(mType, PROVIDER);
        int cipherMode;
        if (isEncrypt) {
            cipherMode = javax.crypto.Cipher.ENCRYPT_MODE;
        }
        else {
            cipherMode = javax.crypto.Cipher.DECRYPT_MODE;
        }
        // PBE is tested before CBC because names such as PBEWITHSHAAND3-KEYTRIPLEDES-CBC contain
        // both substrings, and such a type must receive its PBEParam rather than be asked for a
        // CBCParam.
        if (mType.indexOf("PBE") != -1) {
            PBEParam pbeParam = (PBEParam) mechanism.getParam();
            if (pbeParam == null) {
                throw new PKIException("PBE参数为空");
            }
            PBEParameterSpec pbeSpec = new PBEParameterSpec(pbeParam.getSalt(), pbeParam.getIterations());
            cipher.init(cipherMode, Parser.convertKey(jkey), pbeSpec);
        }
        else if (mType.indexOf("CBC") != -1) {
            CBCParam cbcParam = (CBCParam) mechanism.getParam();
            if (cbcParam == null) {
                throw new PKIException("CBC参数为空");
            }
            IvParameterSpec iv = new IvParameterSpec(cbcParam.getIv());
            cipher.init(cipherMode, Parser.convertKey(jkey), iv);
        }
        else {
            cipher.init(cipherMode, Parser.convertKey(jkey));
        }
        return cipher.doFinal(data);
    }

    /**
     * Demonstration entry point: derives a PBE key from a fixed password through JCrypto, encrypts
     * a fixed string, decrypts it again and prints both results. Exceptions are printed, not
     * rethrown.
     */
    public static void main(String[] args) {

        System.out.println("OK");
        try {
            JCrypto jcrypto = JCrypto.getInstance();
            jcrypto.initialize("JSOFT_LIB", null);
            Session session = jcrypto.openSession("JSOFT_LIB");
            // The key-generation mechanism carries no param because generatePBEKey does not read
            // one; the cipher mechanism needs a PBEParam, or doCipher stops with "PBE参数为空".
            Mechanism keyGen = new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC");
            Mechanism mechanism =
                    new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC", new PBEParam());
            JKey key = session.generatePBEKey(keyGen, "HELLO".toCharArray());
            byte[] src = "ACME公司测试".getBytes();
            byte[] enData = session.encrypt(mechanism, key, src);
            System.out.println(new String(enData));
            byte[] deData = session.decrypt(mechanism, key, enData);
            System.out.println(new String(deData));
        }
        catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Processes one RSA block with PKCS#1 v1.5 padding on the Bouncy Castle lightweight engine, so
     * the whole input must fit in a single block. For example, with a 4096-bit key, encryption
     * accepts at most 512 - 11 = 501 bytes. Key type RSA_Public selects public-key parameters; any
     * other type is treated as a CRT private key, and the casts require Parser to return Bouncy
     * Castle's JCE key classes.
     */
    private byte[] doCipher_RSA_ext(Mechanism mechanism, JKey jkey, boolean isEncrypt, byte[] data) throws Exception {

        AsymmetricBlockCipher eng = new PKCS1Encoding(new RSAEngine());
        RSAKeyParameters keyParams;
        if (jkey.getKeyType().equals("RSA_Public")) {
            JCERSAPublicKey pubKey = (JCERSAPublicKey) Parser.convertPublicKey(jkey);
            keyParams = new RSAKeyParameters(false, pubKey.getModulus(), pubKey.getPublicExponent());

        }
        else {
            JCERSAPrivateCrtKey prvKey = (JCERSAPrivateCrtKey) Parser.convertPrivateKey(jkey);
            keyParams = new RSAPrivateCrtKeyParameters(prvKey.getModulus(), prvKey.getPublicExponent(),
                    prvKey.getPrivateExponent(), prvKey.getPrimeP(), prvKey.getPrimeQ(), prvKey.getPrimeExponentP(),
                    prvKey.getPrimeExponentQ(), prvKey.getCrtCoefficient());

        }
        eng.init(isEncrypt, keyParams);
        byte[] res = eng.processBlock(data, 0, data.length);

        return res;
    }

    /**
     * Stream form of digest: the stream is read to its end in 1024-byte chunks and is not closed
     * here. Unlike the array form, plain SM3 must pass isDigestabled; only SM3_RAW is exempt. Z is
     * prefixed the same way when a key param is present.
     */
    @Override
    public byte[] digest(Mechanism mechanism, InputStream sourceData) throws PKIException {
        byte[] digest;
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!mechanism.isDigestabled() && !mType.equals("SM3_RAW")) {
            throw new PKIException("8122",
                    "文摘操作失败 本操作不支持此种机制类型 " +
                            mType);
        }
        if (mType.equals("SM3") || mType.equals("SM3_RAW")) {
            try {
                SM3Digest sm3 = new SM3Digest();
                digest = new byte[32];

                byte[] buffer = new byte[1024];
                JKey key = (JKey) mechanism.getParam();
                if (key != null) {
                    SM2 sm2 = SM2.Instance();
                    ECPoint test_p;
                    byte[] eccsfpubk;

                    //convert hard pub to soft
                    eccsfpubk = mType.equals("SM3_RAW") ? key.getKey() : Util.hardKey2SoftPubKey(key);
                    test_p = sm2.ecc_curve.decodePoint(eccsfpubk);
                    byte[] z = sm2.Sm2GetZ(mechanism.getUserId().getBytes(), test_p);
                    sm3.BlockUpdate(z, 0, z.length);
                }
                int i;
                // The loop ends when read reports end of stream; everything read up to that point
                // is hashed.
                while ((i = sourceData.read(buffer)) > 0) {
                    sm3.BlockUpdate(buffer, 0, i);
                }
                sm3.doFinal(digest, 0);
            }
            catch (Exception ex) {
                throw new PKIException("8122", "文摘操作失败", ex);
            }
        }
        else {
            try {
                MessageDigest m = MessageDigest.getInstance(mType, PROVIDER);
                byte[] buffer = new byte[1024];
                int i;
                while ((i = sourceData.read(buffer)) > 0) {
                    m.update(buffer, 0, i);
                }
                digest = m.digest();
            }
            catch (Exception ex) {
                throw new PKIException("8122", "文摘操作失败", ex);
            }
        }
        return digest;
    }

    /**
     * Stream form of mac. It accepts the same four HMac names, feeds the stream to the Mac in
     * 1024-byte chunks, and leaves the stream open.
     */
    @Override
    public byte[] mac(Mechanism mechanism, JKey key, InputStream sourceData) throws PKIException {
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!(mType.equals("HMac-MD2") || mType.equals("HMac-MD5") || mType.equals("HMac-SHA1") || mType.equals("HMac-SHA256"))) {
            throw new PKIException("8123",
                    "MAC操作失败 本操作不支持此种机制类型 " +
                            mType);
        }
        try {
            Mac mac = Mac.getInstance(mechanism.getMechanismType(), PROVIDER);
            mac.init(Parser.convertSecretKey(key));
            byte[] buffer = new byte[1024];
            int i;
            while ((i = sourceData.read(buffer)) > 0) {
                mac.update(buffer, 0, i);
            }
            return mac.doFinal();
        }
        catch (Exception ex) {
            throw new PKIException("8123", "MAC操作失败", ex);
        }
    }

    /**
     * Stream form of verifyMac: the stream is consumed by mac() and the result is compared with
     * macData through Parser.isEqualArray.
     */
    @Override
    public boolean verifyMac(Mechanism mechanism, JKey key, InputStream sourceData, byte[] macData) throws PKIException {
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!(mType.equals("HMac-MD2") || mType.equals("HMac-MD5") || mType.equals("HMac-SHA1") || mType.equals("HMac-SHA256"))) {
            throw new PKIException("8124",
                    "验证MAC操作失败 本操作不支持此种机制类型 " +
                            mType);
        }
        try {
            byte[] tmp = mac(mechanism, key, sourceData);
            return Parser.isEqualArray(tmp, macData);
        }
        catch (Exception ex) {
            throw new PKIException("8124", "验证MAC操作失败", ex);
        }
    }

    /**
     * Stream form of sign. Here every type, SM3withSM2Encryption included, must pass isSignabled.
     * There is no RSA/ECB/PKCS1PADDING branch, so that type is handed to a JCA Signature like any
     * other non-SM2, non-ECDSA type.
     */
    @Override
    public byte[] sign(Mechanism mechanism, JKey prvKey, InputStream sourceData) throws PKIException {
        byte[] signData;
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!mechanism.isSignabled()) {
            throw new PKIException("8125",
                    "签名操作失败 本操作不支持此种机制类型 " +
                            mType);
        }
        if (mType.equals("SM3withSM2Encryption") || mType.equals("SM3withSM2Encryption_RAW")) {
            SM2 sm2 = SM2.Instance();
            new Mechanism("SM3");
            ECPoint test_p;
            SM3Digest sm3;
            byte[] md;
            byte[] z;
            BigInteger test_d;

            try {
                // The SM2 digest is built in place from the stream rather than through
                // getDigforSign: the public point d·G gives Z, then the stream is hashed in
                // 1024-byte chunks after it.
                test_d = Util.hardKey2SoftPrivKey(prvKey);
                test_p = sm2.ecc_point_g.multiply(test_d);
                sm3 = new SM3Digest();
                z = sm2.Sm2GetZ(mechanism.getUserId().getBytes(), test_p);
                sm3.BlockUpdate(z, 0, z.length);
                byte[] buffer = new byte[1024];
                int i;
                while ((i = sourceData.read(buffer)) > 0) {
                    sm3.BlockUpdate(buffer, 0, i);
                }

                md = new byte[32];
                sm3.doFinal(md, 0);
                SM2Result sm2Ret = new SM2Result();
                sm2.Sm2Sign(md, test_d, test_p, sm2Ret);
                if (mType.equals("SM3withSM2Encryption_RAW"))
                    signData = FidoUtil.convertSECP(sm2Ret.r, sm2Ret.s, mechanism);
                else
                    signData = Util.soft2HardSignData(sm2Ret.r, sm2Ret.s);


            }
            catch (Exception e) {

                throw new PKIException("8125", "签名操作失败", e);
            }

        }
        else {
            if ("ECDSA_secp384r1_raw".equals(mType) || "ECDSA_secp384r1_der".equals(mType)
                    || "ECDSA_secp256r1_raw".equals(mType) || "ECDSA_secp256r1_der".equals(mType)
                    || "ECDSA_secp256k1_raw".equals(mType) || "ECDSA_secp256k1_der".equals(mType)) {
                try {
                    // The ECDSA path needs the whole message for its one-shot digest call, so the
                    // stream is read fully into memory first.
                    byte[] input = Streams.readAll(sourceData);
                    Mechanism digestMech = new Mechanism(mechanism.getSignType());
                    input = digestMech.isDigestabled() ? this.digest(digestMech, input) : input;
                    X9ECParameters params = SECNamedCurves.getByName(mechanism.getNativeMechanismType());
                    ECDomainParameters ecParams = new ECDomainParameters(params.getCurve(), params.getG(), params.getN(), params.getH());
                    ECDSASigner signer = new ECDSASigner();
                    ECPrivateKeyParameters privKey = new ECPrivateKeyParameters(Util.byteconvertInteger(prvKey.getKey()), ecParams);
                    signer.init(true, privKey);
                    BigInteger[] sigs = signer.generateSignature(input);
                    signData = FidoUtil.convertSECP(sigs[0], sigs[1], mechanism);
                } catch (Exception e) {
                    throw new PKIException("8125", "签名操作失败", e);
                }
            }
            else {
                try {
                    Signature signature = Signature.getInstance(mechanism.getNativeMechanismType(), PROVIDER);
                    if ("SHA256withRSA/PSS_raw".equals(mType) || "SHA256withRSA/PSS_der".equals(mType)) {
                        // These are the same PSS parameters as in the array form;
                        // MGF1ParameterSpec("SHA-256") names the same hash as
                        // MGF1ParameterSpec.SHA256.
                        signature.setParameter(new PSSParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-256"), 32, 1));
                    }
                    signature.initSign(Parser.convertPrivateKey(prvKey));
                    byte[] buffer = new byte[1024];
                    int i;
                    while ((i = sourceData.read(buffer)) > 0) {
                        signature.update(buffer, 0, i);
                    }
                    signData = signature.sign();
                    if ("SHA256withRSA/PSS_raw".equals(mType) || "SHA256withRSA/PSS_der".equals(mType)
                            || "SHA256withRSAEncryption_raw".equals(mType) || "SHA256withRSAEncryption_der".equals(mType)) {
                        signData = FidoUtil.convertRSA(signData, mechanism);
                    }
                }
                catch (Exception ex) {
                    throw new PKIException("8125", "签名操作失败", ex);
                }
            }
        }
        return signData;

    }

    /**
     * Stream form of verifySign, with the same branches as the array form except the raw
     * RSA/ECB/PKCS1PADDING one. Every type, SM2 included, must pass isSignabled.
     */
    @Override
    public boolean verifySign(Mechanism mechanism, JKey pubKey, InputStream sourceData, byte[] signData) throws PKIException {
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        boolean equalArray = false;
        if (!mechanism.isSignabled()) {
            throw new PKIException("8126",
                    "验证签名操作失败 本操作不支持此种机制类型 " +
                            mType);
        }
        if (mType.equals("SM3withSM2Encryption") || mType.equals("SM3withSM2Encryption_RAW")) {
            try {

                SM2 sm2 = SM2.Instance();
                byte[] eccsfpubk;
                if (mType.equals("SM3withSM2Encryption_RAW")) {
                    eccsfpubk = pubKey.getKey();
                }
                else {
                    eccsfpubk = Util.hardKey2SoftPubKey(pubKey);
                }
                ECPoint softpub = sm2.ecc_curve.decodePoint(eccsfpubk);

                Mechanism digMech = new Mechanism("SM3");
                if (mType.equals("SM3withSM2Encryption_RAW")) {
                    digMech = new Mechanism("SM3_RAW");
                }

                digMech.setParam(pubKey);
                digMech.setUserId(mechanism.getUserId());
                // digest(Mechanism, InputStream) consumes the stream and prefixes Z from the
                // public key set as param, so md matches what the stream sign computed.
                byte[] md = digest(digMech, sourceData);
                SM2Result sm2Ret;
                if (mType.equals("SM3withSM2Encryption_RAW")) {
                    sm2Ret = FidoUtil.deConvertSM2(signData);
                }
                else
                    sm2Ret = Util.Hard2softSignData(signData);

                sm2.Sm2Verify(md, softpub, sm2Ret.r, sm2Ret.s, sm2Ret);
                equalArray = sm2Ret.r.equals(sm2Ret.R);


            }
            catch (Exception ex) {
                throw new PKIException("8126",
                        "验证签名操作失败", ex);
            }
        }
        else {
            if ("ECDSA_secp384r1_raw".equals(mType) || "ECDSA_secp384r1_der".equals(mType)
                    || "ECDSA_secp256r1_raw".equals(mType) || "ECDSA_secp256r1_der".equals(mType)
                    || "ECDSA_secp256k1_raw".equals(mType) || "ECDSA_secp256k1_der".equals(mType)) {
                try {
                    // The whole stream is read into memory because the digest call and ECDSA
                    // verification both work on complete arrays.
                    byte[] input = Streams.readAll(sourceData);
                    Mechanism digestMech = new Mechanism(mechanism.getSignType());
                    input = digestMech.isDigestabled() ? this.digest(digestMech, input) : input;
                    JKey key = ("ECDSA_secp384r1_der".equals(mType) || "ECDSA_secp256r1_der".equals(mType) || "ECDSA_secp256k1_der".equals(mType))
                            ? FidoUtil.derKey2RawKey(pubKey) : pubKey;
                    ECDSASigner signer = new ECDSASigner();
                    X9ECParameters params = SECNamedCurves.getByName(mechanism.getNativeMechanismType());
                    ECDomainParameters ecParams = new ECDomainParameters(params.getCurve(), params.getG(), params.getN(), params.getH());
                    ECPublicKeyParameters pubKeyParams = new ECPublicKeyParameters(ecParams.getCurve().decodePoint(key.getKey()), ecParams);
                    signer.init(false, pubKeyParams);
                    BigInteger[] sigs = FidoUtil.deConvertSECP(signData, mechanism);

                    equalArray = signer.verifySignature(input, sigs[0], sigs[1]);
                } catch (Exception e) {
                    throw new PKIException("8126",
                            "验证签名操作失败", e);
                }
            }
            else {
                try {
                    Signature signature = Signature.getInstance(mechanism.getNativeMechanismType(), PROVIDER);
                    if ("SHA256withRSA/PSS_raw".equals(mType) || "SHA256withRSA/PSS_der".equals(mType)) {
                        signature.setParameter(new PSSParameterSpec("SHA-256", "MGF1", new MGF1ParameterSpec("SHA-256"), 32, 1));
                    }
                    if ("SHA256withRSA/PSS_raw".equals(mType) || "SHA256withRSAEncryption_raw".equals(mType)) {
                        // The public key is converted the same way as in the array form before
                        // Parser.convertPublicKey sees it.
                        pubKey = FidoUtil.rawKey2DerKey(pubKey, mechanism, mechanism.getKeyLength());
                    } else if ("SHA256withRSA/PSS_der".equals(mType) || "SHA256withRSAEncryption_der".equals(mType)) {
                        pubKey = FidoUtil.simpleDerKey2StandardDerKey4RSA(pubKey, mechanism);
                    }
                    signature.initVerify(Parser.convertPublicKey(pubKey));
                    byte[] buffer = new byte[1024];
                    int i;
                    while ((i = sourceData.read(buffer)) > 0) {
                        signature.update(buffer, 0, i);
                    }
                    equalArray = signature.verify("SHA256withRSA/PSS_raw".equals(mType) || "SHA256withRSA/PSS_der".equals(mType)
                            || "SHA256withRSAEncryption_raw".equals(mType) || "SHA256withRSAEncryption_der".equals(mType)
                            ? FidoUtil.deConvertRSA(signData, mechanism) : signData);
                }
                catch (Exception ex) {
                    throw new PKIException("8126",
                            "验证签名操作失败", ex);
                }
            }
        }
        return equalArray;

    }

    /**
     * Stream-to-array encrypt. SM2_RAW and the SM4 types read the whole stream and reuse the
     * byte-array encrypt. Every other type goes through the stream doCipher, which reads in chunks
     * but still returns the whole result as one array.
     */
    @Override
    public byte[] encrypt(Mechanism mechanism, JKey enKey, InputStream sourceData) throws PKIException {
        String mType = mechanism.getMechanismType();
        byte[] bs;
        if (mType.equals("SM2_RAW") || mType.equals("SM4_ECB") || mType.equals("SM4_CBC")) {
            try {
                byte[] data = Streams.readAll(sourceData);
                bs = encrypt(mechanism, enKey, data);
            }
            catch (Exception ex) {
                throw new PKIException("8120", "加密操作失败", ex);
            }
        }
        else {
            try {
                bs = doCipher(mechanism, enKey, true, sourceData);
            }
            catch (Exception ex) {
                throw new PKIException("8120", "加密操作失败", ex);
            }
        }
        return bs;
    }

    /**
     * Stream-to-array decrypt, split the same way as the stream encrypt: SM2_RAW and SM4 through
     * the byte-array decrypt, everything else through the stream doCipher.
     */
    @Override
    public byte[] decrypt(Mechanism mechanism, JKey deKey, InputStream encryptedData) throws PKIException {
        String mType = mechanism.getMechanismType();
        byte[] bs;
        if (mType.equals("SM2_RAW") || mType.equals("SM4_ECB") || mType.equals("SM4_CBC")) {
            try {
                byte[] data = Streams.readAll(encryptedData);
                bs = decrypt(mechanism, deKey, data);
            }
            catch (Exception ex) {
                throw new PKIException("8121", "解密操作失败", ex);
            }
        }
        else {
            try {
                bs = doCipher(mechanism, deKey, false, encryptedData);
            }
            catch (Exception ex) {
                throw new PKIException("8121", "解密操作失败", ex);
            }
        }
        return bs;
    }

    /**
     * Encrypts from a stream into out and returns the number of bytes written to out. The stream
     * and out are not closed, except that the large-RSA path inside doCipher closes the input.
     */
    @Override
    public long encrypt(Mechanism mechanism, JKey enKey, InputStream sourceData, OutputStream out) throws PKIException {
        int len = 0;
        String mType = mechanism.getMechanismType();
        long l;
        if (mType.equals("SM2_RAW") || mType.equals("SM4_ECB") || mType.equals("SM4_CBC")) {
            try {

                byte[] buffer = new byte[1024];

                // the whole stream is one SM2/SM4 message (one header, one padding)
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                int i;
                while ((i = sourceData.read(buffer)) > 0) {
                    data.write(buffer, 0, i);
                }
                // Nothing is written to out until the whole input has been read and encrypted, so
                // a failure leaves out untouched on this path.
                byte[] enc = encrypt(mechanism, enKey, data.toByteArray());
                out.write(enc);
                len += enc.length;
                l = len;
            }
            catch (Exception e) {
                throw new PKIException("8120", "加密操作失败", e);
            }
        }
        else {
            try {
                l = doCipher(mechanism, enKey, true, sourceData, out);
            }
            catch (Exception ex) {
                throw new PKIException("8120", "加密操作失败", ex);
            }
        }
        return l;
    }

    /**
     * Decrypts from a stream into out and returns the number of plaintext bytes written, using the
     * same SM2/SM4 buffering as the encrypt counterpart.
     */
    @Override
    public long decrypt(Mechanism mechanism, JKey deKey, InputStream encryptedData, OutputStream out) throws PKIException {
        int len = 0;
        String mType = mechanism.getMechanismType();
        long l;
        if (mType.equals("SM2_RAW") || mType.equals("SM4_ECB") || mType.equals("SM4_CBC")) {
            try {

                byte[] buffer = new byte[1024];

                // the whole stream is one SM2/SM4 message (one header, one padding)
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                int i;
                while ((i = encryptedData.read(buffer)) > 0) {
                    data.write(buffer, 0, i);
                }
                byte[] dec = decrypt(mechanism, deKey, data.toByteArray());
                out.write(dec);
                len += dec.length;
                l = len;
            }
            catch (Exception e) {
                throw new PKIException("8120", "加密操作失败", e);
            }
        }
        else {
            try {
                l = doCipher(mechanism, deKey, false, encryptedData, out);
            }
            catch (Exception ex) {
                throw new PKIException("8121", "解密操作失败", ex);
            }
        }
        return l;
    }

    /**
     * Feeds the stream to a JCA cipher in 1024-byte chunks and collects each update result plus
     * the final block in memory. For RSA keys over 2048 bits, the whole stream is read and closed
     * first, and the single-block engine is used instead.
     */
    private byte[] doCipher(Mechanism mechanism, JKey jkey, boolean isEncrypt, InputStream data) throws Exception {
        String mType = mechanism.getMechanismType();
        int rsaKeyLen = -1;

        if (mType.equalsIgnoreCase("RSA/ECB/PKCS1PADDING")) {
            if (jkey.getKeyType().equals("RSA_Public")) {
                RSAPublicKey pubKey = (RSAPublicKey) Parser.convertPublicKey(jkey);
                rsaKeyLen = pubKey.getModulus().bitLength();
            }
            else if (jkey.getKeyType().equals("RSA_Private")) {
                RSAPrivateKey prvKey = (RSAPrivateKey) Parser.convertPrivateKey(jkey);
                rsaKeyLen = prvKey.getModulus().bitLength();
            }
            if (rsaKeyLen > 2048) {
                byte[] bs = Streams.readAll(data);
                // Only this large-RSA branch closes the input stream; on the JCA path the stream
                // is left open for the caller.
                data.close();
                return doCipher_RSA_ext(mechanism, jkey, isEncrypt, bs);
            }

        }
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(mType, PROVIDER);
        int cipherMode;
        if (isEncrypt) {
            cipherMode = javax.crypto.Cipher.ENCRYPT_MODE;
        }
        else {
            cipherMode = javax.crypto.Cipher.DECRYPT_MODE;
        }
        if (mType.indexOf("CBC") != -1) {
            CBCParam cbcParam = (CBCParam) mechanism.getParam();
            if (cbcParam == null) {
                throw new PKIException("CBC参数为空");
            }
            IvParameterSpec iv =
                    new IvParameterSpec(cbcParam.getIv());
            cipher.init(cipherMode, Parser.convertKey(jkey), iv);
        }
        else if (mType.indexOf("PBE") != -1) {
            PBEParam pbeParam = (PBEParam) mechanism.getParam();
            if (pbeParam == null) {
                throw new PKIException("PBE参数为空");
            }
            PBEParameterSpec pbeSpec = new PBEParameterSpec(pbeParam.getSalt(), pbeParam.getIterations());
            cipher.init(cipherMode, Parser.convertKey(jkey), pbeSpec);
        }
        else {
            cipher.init(cipherMode, Parser.convertKey(jkey));
        }
        int i;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        byte[] temp;
        while ((i = data.read(buffer)) > 0) {
            temp = cipher.update(buffer, 0, i);
            bin.write(temp);
        }
        byte[] res = cipher.doFinal();
        bin.write(res);
        byte[] bs = bin.toByteArray();

        return bs;
    }

    /**
     * Like the stream doCipher that returns an array, but writes each update result to out as soon
     * as it is produced and writes the final block last. It returns the total count written. Only
     * the large-RSA branch buffers the input, because one RSA block needs all of it.
     */
    private int doCipher(Mechanism mechanism, JKey jkey, boolean isEncrypt, InputStream data, OutputStream out) throws Exception {
        String mType = mechanism.getMechanismType();
        int rsaKeyLen = -1;

        if (mType.equalsIgnoreCase("RSA/ECB/PKCS1PADDING")) {
            if (jkey.getKeyType().equals("RSA_Public")) {
                RSAPublicKey pubKey = (RSAPublicKey) Parser.convertPublicKey(jkey);
                rsaKeyLen = pubKey.getModulus().bitLength();
            }
            else if (jkey.getKeyType().equals("RSA_Private")) {
                RSAPrivateKey prvKey = (RSAPrivateKey) Parser.convertPrivateKey(jkey);
                rsaKeyLen = prvKey.getModulus().bitLength();
            }
            if (rsaKeyLen > 2048) {
                byte[] bs = Streams.readAll(data);
                data.close();
                byte[] temp = doCipher_RSA_ext(mechanism, jkey, isEncrypt, bs);
                out.write(temp);
                return temp.length;
            }

        }
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(mType, PROVIDER);
        int cipherMode;
        if (isEncrypt) {
            cipherMode = javax.crypto.Cipher.ENCRYPT_MODE;
        }
        else {
            cipherMode = javax.crypto.Cipher.DECRYPT_MODE;
        }

        if (mType.indexOf("CBC") != -1) {
            CBCParam cbcParam = (CBCParam) mechanism.getParam();
            if (cbcParam == null) {
                throw new PKIException("CBC参数为空");
            }
            IvParameterSpec iv =
                    new IvParameterSpec(cbcParam.getIv());
            cipher.init(cipherMode, Parser.convertKey(jkey), iv);
        }
        else if (mType.indexOf("PBE") != -1) {
            PBEParam pbeParam = (PBEParam) mechanism.getParam();
            if (pbeParam == null) {
                throw new PKIException("PBE参数为空");
            }
            PBEParameterSpec pbeSpec = new PBEParameterSpec(pbeParam.getSalt(), pbeParam.getIterations());
            cipher.init(cipherMode, Parser.convertKey(jkey), pbeSpec);
        }
        else {
            cipher.init(cipherMode, Parser.convertKey(jkey));
        }
        int len;
        byte[] buffer = new byte[1024];
        int datalen = 0;
        byte[] chunk;
        while ((len = data.read(buffer)) > 0) {
            chunk = cipher.update(buffer, 0, len);
            out.write(chunk);
            datalen += chunk.length;
        }
        byte[] last = cipher.doFinal();
        out.write(last);
        // The count covers update output plus the final block; for example, 1000 bytes under AES
        // with PKCS7 padding produce 1008 bytes in total (63 blocks of 16).
        return datalen + last.length;
    }

    /**
     * Last step of a multi-part decrypt begun with decryptInit. SM4 types reuse the handle's key
     * schedule and context, whose padding flag, turned off by decryptUpdate only for the length of
     * its own call, applies again here. Other types finish the JCA cipher held in the handle.
     */
    @Override
    public byte[] decryptFinal(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException {
        String mType = mechanism.getMechanismType();
        byte[] out;
        if (mType.equals("SM4_ECB") || mType.equals("SM4_CBC")) {

            try {
                SM4 sm4 = handle.getSm4();
                Sm4_Context ctx = handle.getCtx();

                // SM4 ciphertext consists of whole 16-byte blocks, so any other length is rejected
                // before decryption.
                if (sourceData.length % 16 != 0) {
                    throw new PKIException("8120", "加密操作失败" + "sourceData lens error.");
                }
                if (mType.equals("SM4_ECB"))
                    out = sm4.sm4_crypt_ecb(ctx, sourceData);
                else {

                    // The IV is taken from the mechanism passed to this call, not from the handle,
                    // and a missing CBCParam is an error here.
                    CBCParam cbcParam = (CBCParam) mechanism.getParam();
                    if (cbcParam == null) {
                        throw new PKIException("CBC参数为空");
                    }
                    byte[] iv = cbcParam.getIv();

                    out = sm4.sm4_crypt_cbc(ctx, iv, sourceData);
                }
            }
            catch (Exception e) {

                throw new PKIException("8120", "加密操作失败", e);
            }
        }
        else if (mType.equals("SM2_RAW")) {
            throw new PKIException("8120", "加密操作失败" + "unsupport sm2 init");
        }
        else {
            try {
                out = handle.getSoftLibHandle().doFinal(sourceData);
            }
            catch (Exception ex) {
                throw new PKIException("8121", "解密操作失败", ex);
            }
        }
        return out;
    }

    /**
     * Builds the JHandle used by decryptUpdate and decryptFinal. For SM4 the handle holds a
     * decrypt key schedule in a Sm4_Context together with the padding flag; for other types it
     * holds a JCA Cipher in decrypt mode, with PBE and CBC parameters handled as in doCipher.
     * SM2_RAW has no multi-part form.
     */
    @Override
    public JHandle decryptInit(Mechanism mechanism, JKey deKey) throws PKIException {
        try {
            JHandle hd;
            String mType = mechanism.getMechanismType();
            if (mType.equals("SM4_ECB") || mType.equals("SM4_CBC")) {

                try {
                    Sm4_Context ctx = new Sm4_Context();
                    SM4 sm4 = new SM4();

                    ctx.isPadding = mechanism.isPad();

                    sm4.sm4_setkey_dec(ctx, deKey.getKey());

                    hd = new JHandle();
                    hd.setSm4(sm4);
                    hd.setMech(mechanism);
                    hd.setCtx(ctx);

                }
                catch (Exception ex) {
                    throw new PKIException("8120", "加密操作失败", ex);
                }

            }
            else if (mType.equals("SM2_RAW")) {
                throw new PKIException("8120", "加密操作失败" + "unsupport sm2 init");
            }
            else {
                // The cipher is initialised once here and kept in the handle, so its chaining
                // state carries across the later update calls.
                javax.crypto.Cipher largeDataCipher = javax.crypto.Cipher.getInstance(mType, PROVIDER);
                int cipherMode = javax.crypto.Cipher.DECRYPT_MODE;
                if (mType.indexOf("PBE") != -1) {
                    PBEParam pbeParam = (PBEParam) mechanism.getParam();
                    if (pbeParam == null) {
                        throw new PKIException("PBE参数为空");
                    }
                    PBEParameterSpec pbeSpec = new PBEParameterSpec(pbeParam.getSalt(), pbeParam.getIterations());
                    largeDataCipher.init(cipherMode, Parser.convertKey(deKey), pbeSpec);
                }
                else if (mType.indexOf("CBC") != -1) {
                    CBCParam cbcParam = (CBCParam) mechanism.getParam();
                    if (cbcParam == null) {
                        throw new PKIException("CBC参数为空");
                    }
                    IvParameterSpec iv = new IvParameterSpec(cbcParam.getIv());
                    largeDataCipher.init(cipherMode, Parser.convertKey(deKey), iv);
                }
                else {
                    largeDataCipher.init(cipherMode, Parser.convertKey(deKey));
                }

                hd = new JHandle(0L, largeDataCipher);
            }
            return hd;

        }
        catch (Exception ex) {
            throw new PKIException("8120", "解密操作失败", ex);
        }
    }

    /**
     * Middle step of a multi-part decrypt: each part is decrypted with the handle's state and the
     * output returned at once.
     */
    @Override
    public byte[] decryptUpdate(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException {
        String mType = mechanism.getMechanismType();
        byte[] out;
        if (mType.equals("SM4_ECB") || mType.equals("SM4_CBC")) {

            try {
                // Middle parts must be whole 16-byte blocks because no padding is removed from
                // them.
                if (sourceData.length % 16 != 0) {
                    throw new PKIException("8120", "加密操作失败" + "sourceData lens error.");
                }
                SM4 sm4 = handle.getSm4();
                Sm4_Context ctx = handle.getCtx();
                // intermediate blocks are never padded
                boolean isPadding = ctx.isPadding;
                ctx.isPadding = false;

                if (mType.equals("SM4_ECB"))
                    out = sm4.sm4_crypt_ecb(ctx, sourceData);
                else {
                    CBCParam cbcParam = (CBCParam) mechanism.getParam();
                    if (cbcParam == null) {
                        throw new PKIException("CBC参数为空");
                    }
                    byte[] iv = cbcParam.getIv();

                    out = sm4.sm4_crypt_cbc(ctx, iv, sourceData);
                }
                ctx.isPadding = isPadding;
            }
            catch (Exception e) {

                throw new PKIException("8120", "加密操作失败", e);
            }

        }
        else if (mType.equals("SM2_RAW")) {
            throw new PKIException("8120", "加密操作失败" + "unsupport sm2 init");
        }

        else {
            try {
                out = handle.getSoftLibHandle().update(sourceData);
            }
            catch (Exception ex) {
                throw new PKIException("8121", "解密操作失败", ex);
            }
        }
        return out;
    }

    /**
     * Last step of a multi-part encrypt. With padding on, the final part may have any length, and
     * the length check is skipped. With padding off, it must be whole 16-byte blocks like the
     * middle parts.
     */
    @Override
    public byte[] encryptFinal(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException {
        String mType = mechanism.getMechanismType();
        byte[] out;
        if (mType.equals("SM4_ECB") || mType.equals("SM4_CBC")) {

            try {
                SM4 sm4 = handle.getSm4();
                Sm4_Context ctx = handle.getCtx();


                if (sourceData.length % 16 != 0 && !ctx.isPadding) {
                    throw new PKIException("8120", "加密操作失败" + "sourceData lens error.");
                }
                if (mType.equals("SM4_ECB"))
                    out = sm4.sm4_crypt_ecb(ctx, sourceData);
                else {
                    CBCParam cbcParam = (CBCParam) mechanism.getParam();
                    if (cbcParam == null) {
                        throw new PKIException("CBC参数为空");
                    }
                    byte[] iv = cbcParam.getIv();
                    out = sm4.sm4_crypt_cbc(ctx, iv, sourceData);
                }

            }
            catch (Exception e) {
                throw new PKIException("8120", "加密操作失败", e);
            }
        }
        else if (mType.equals("SM2_RAW")) {
            throw new PKIException("8120", "加密操作失败" + "unsupport sm2 init");
        }
        else {
            try {
                out = handle.getSoftLibHandle().doFinal(sourceData);
            }
            catch (Exception ex) {
                throw new PKIException("8121", "解密操作失败", ex);
            }
        }

        return out;
    }

    /**
     * Builds the JHandle for encryptUpdate and encryptFinal: an SM4 encrypt key schedule and
     * context for the SM4 types, or a JCA Cipher in encrypt mode with PBE or CBC parameters for
     * other types. SM2_RAW is rejected.
     */
    @Override
    public JHandle encryptInit(Mechanism mechanism, JKey enKey) throws PKIException {
        try {
            JHandle handle;
            String mType = mechanism.getMechanismType();
            if (mType.equals("SM4_ECB") || mType.equals("SM4_CBC")) {

                try {
                    Sm4_Context ctx = new Sm4_Context();
                    SM4 sm4 = new SM4();

                    ctx.isPadding = mechanism.isPad();

                    sm4.sm4_setkey_enc(ctx, enKey.getKey());

                    JHandle hd = new JHandle();
                    hd.setSm4(sm4);
                    hd.setMech(mechanism);
                    hd.setCtx(ctx);

                    handle = hd;


                }
                catch (Exception ex) {
                    throw new PKIException("8120", "加密操作失败", ex);
                }

            }
            else if (mType.equals("SM2_RAW")) {
                throw new PKIException("8120", "加密操作失败" + "unsupport sm2 init");
            }
            else {
                javax.crypto.Cipher largeDataCipher = javax.crypto.Cipher.getInstance(mType, PROVIDER);
                int cipherMode = javax.crypto.Cipher.ENCRYPT_MODE;
                if (mType.indexOf("PBE") != -1) {
                    PBEParam pbeParam = (PBEParam) mechanism.getParam();
                    if (pbeParam == null) {
                        throw new PKIException("PBE参数为空");
                    }
                    PBEParameterSpec pbeSpec = new PBEParameterSpec(pbeParam.getSalt(), pbeParam.getIterations());
                    largeDataCipher.init(cipherMode, Parser.convertKey(enKey), pbeSpec);
                }
                else if (mType.indexOf("CBC") != -1) {
                    CBCParam cbcParam = (CBCParam) mechanism.getParam();
                    if (cbcParam == null) {
                        throw new PKIException("CBC参数为空");
                    }
                    IvParameterSpec iv = new IvParameterSpec(cbcParam.getIv());
                    largeDataCipher.init(cipherMode, Parser.convertKey(enKey), iv);
                }
                else {
                    largeDataCipher.init(cipherMode, Parser.convertKey(enKey));
                }
                handle = new JHandle(0L, largeDataCipher);
                handle.setMech(mechanism);
            }
            return handle;

        }
        catch (Exception ex) {
            throw new PKIException("8120", "解密操作失败", ex);
        }
    }

    /**
     * Middle step of a multi-part encrypt. SM4 parts must be whole blocks and are encrypted
     * without padding; other types pass through the handle's JCA cipher, which may hold back a
     * partial block until later calls.
     */
    @Override
    public byte[] encryptUpdate(JHandle handle, Mechanism mechanism, byte[] sourceData) throws PKIException {
        String mType = mechanism.getMechanismType();
        byte[] out;
        if (mType.equals("SM4_ECB") || mType.equals("SM4_CBC")) {

            try {
                if (sourceData.length % 16 != 0) {
                    throw new PKIException("8120", "加密操作失败" + "sourceData lens error.");
                }
                SM4 sm4 = handle.getSm4();
                Sm4_Context ctx = handle.getCtx();
                // intermediate blocks are never padded
                boolean isPadding = ctx.isPadding;
                ctx.isPadding = false;

                if (mType.equals("SM4_ECB"))
                    out = sm4.sm4_crypt_ecb(ctx, sourceData);
                else {
                    CBCParam cbcParam = (CBCParam) mechanism.getParam();
                    if (cbcParam == null) {
                        throw new PKIException("CBC参数为空");
                    }
                    byte[] iv = cbcParam.getIv();

                    out = sm4.sm4_crypt_cbc(ctx, iv, sourceData);
                }
                ctx.isPadding = isPadding;
            }
            catch (Exception e) {
                throw new PKIException("8120", "加密操作失败", e);
            }

        }
        else if (mType.equals("SM2_RAW")) {
            throw new PKIException("8120", "加密操作失败" + "unsupport sm2 init");
        }

        else {
            try {
                out = handle.getSoftLibHandle().update(sourceData);
            }
            catch (Exception ex) {
                throw new PKIException("8121", "解密操作失败", ex);
            }
        }
        return out;
    }

    /**
     * Replacing a key pair is not supported by this session; every call fails with PKIException
     * 8128195.
     */
    @Override
    public boolean updateKeyPair(Mechanism mechanism, JKey pubKey,
                                 JKey prvKey, int hardPos) throws PKIException {
        throw new PKIException("8128195", "PKIERRORNO updateKeyPair() JSoftLib didn't support Stream-Operation yet. ");
    }

    /**
     * Compares two arrays byte by byte and returns at the first difference; arrays of different
     * length are unequal, and a null argument throws NullPointerException.
     */
    private boolean isEqualArray(byte[] a, byte[] b) {
        if (a.length == b.length) {
            for (int i = 0; i < a.length; i++) {
                if (a[i] != b[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public String getCfgTagName() throws PKIException {
        return this.tag;
    }

    @Override
    public void setCfgTag(PKIToolConfig cfg) throws PKIException {
        this.CfgTag = cfg;
    }

    @Override
    public PKIToolConfig getCfgTag() throws PKIException {
        return this.CfgTag;
    }

    /**
     * This session does not store certificate objects: create reports false, and the destroy and
     * get methods below report false and null.
     */
    @Override
    public boolean createCertObject(byte[] dn, byte[] certData, byte[] keyId) throws PKIException {
        return false;
    }

    @Override
    public boolean destroyCertObject(byte[] dn, byte[] keyId) throws PKIException {
        return false;
    }

    @Override
    public byte[] getCertObject(byte[] keyId) throws PKIException {
        return null;
    }

    /**
     * Builds a digital envelope. The data is encrypted with a symmetric key, that key's raw bytes
     * are encrypted with the public key, and the list [encrypted data, encrypted key] is returned.
     * A null sysKey is replaced by a fresh key whose type and size come from encMech2genMech and
     * getSysKeyLen; for example, AES/CBC/PKCS7Padding gives a 128-bit AES key.
     */
    @Override
    public List<byte[]> WrapKeyEnc(JKey pubKey, JKey sysKey, Mechanism pubEncMech, Mechanism sysEncMech, byte[] data) throws PKIException {
        String pubEncType = pubEncMech.getMechanismType();
        String sysEnctype = sysEncMech.getMechanismType();
        // Only these eight symmetric types are accepted, and only RSA/ECB/PKCS1PADDING or SM2_RAW
        // are accepted for the key; any other choice fails with 8190 before anything is encrypted.
        if (sysEnctype.equals("DES/CBC/PKCS7Padding")
                || sysEnctype.equals("DES/ECB/PKCS7Padding")
                || sysEnctype.equals("DESede/ECB/PKCS7Padding")
                || sysEnctype.equals("DESede/CBC/PKCS7Padding")
                || sysEnctype.equals("AES/ECB/PKCS7Padding")
                || sysEnctype.equals("AES/CBC/PKCS7Padding")
                || sysEnctype.equals("SM4_CBC")
                || sysEnctype.equals("SM4_ECB")) {
            // OK
        }
        else {
            throw new PKIException("8190",
                    "加密操作失败 本操作不支持此种机制类型 " + sysEnctype);
        }
        if (pubEncType.equals("RSA/ECB/PKCS1PADDING")
                || pubEncType.equals("SM2_RAW")) {
            // OK
        }
        else {
            throw new PKIException("8190",
                    "加密操作失败 本操作不支持此种机制类型 " + pubEncType);
        }
        CBCParam cbcParam = (CBCParam) sysEncMech.getParam();
        if (cbcParam != null) {
            cbcParam.getIv();
        }
        if (sysKey == null) {
            Mechanism mech = this.encMech2genMech(sysEncMech);
            int sysKeyLen = this.getSysKeyLen(sysEncMech);
            sysKey = this.generateKey(mech, sysKeyLen);
        }
        // A key generated here is returned only in encrypted form, as the second list element, so
        // the recipient's private key is needed to open the data.
        byte[] encData = this.encrypt(sysEncMech, sysKey, data);
        byte[] encedKey = this.encrypt(pubEncMech, pubKey, sysKey.getKey());
        List<byte[]> ls = new ArrayList<byte[]>();
        ls.add(encData);
        ls.add(encedKey);
        return ls;
    }

    /**
     * Computes SM3(Z || source), where Z comes from the user id and public point. This is the same
     * value digest() produces when given that public key as param.
     */
    private byte[] getDigforSign(byte[] source, ECPoint pub, byte[] userId) throws PKIException {
        SM3Digest sm3 = new SM3Digest();

        SM2 sm2 = SM2.Instance();
        byte[] z = sm2.Sm2GetZ(userId, pub);
        sm3.BlockUpdate(z, 0, z.length);

        sm3.BlockUpdate(source, 0, source.length);
        byte[] md = new byte[32];
        sm3.doFinal(md, 0);
        return md;
    }

    /**
     * Maps an encryption type to the type used to generate its key; for example,
     * DESede/CBC/PKCS7Padding maps to DESede and SM2_RAW maps to SM2. A null mechanism or an
     * unlisted type gives null.
     */
    public Mechanism encMech2genMech(Mechanism encMech) throws PKIException {
        Mechanism mechanism = null;
        if (encMech != null) {
            String mech = encMech.getMechanismType();
            if (mech.equals("SF33_ECB") || mech.equals("SF33_CBC")) {
                mechanism = new Mechanism("SF33");
            }
            else if (mech.equals("DES/ECB/PKCS7Padding") || mech.equals("DES/CBC/PKCS7Padding")) {
                mechanism = new Mechanism("DES");
            }
            else if (mech.equals("DESede/ECB/PKCS7Padding") || mech.equals("DESede/CBC/PKCS7Padding")) {
                mechanism = new Mechanism("DESede");
            }
            else if (mech.equals("AES/ECB/PKCS7Padding") || mech.equals("AES/CBC/PKCS7Padding")) {
                mechanism = new Mechanism("AES");
            }
            else if (mech.equals("SCB2_ECB") || mech.equals("SCB2_CBC")) {
                mechanism = new Mechanism("SCB2");
            }
            else if (mech.equals("SM4_ECB") || mech.equals("SM4_CBC")) {
                mechanism = new Mechanism("SM4");
            }
            else if (mech.equals("RSA/ECB/PKCS1PADDING")) {
                mechanism = new Mechanism("RSA");
            }
            else if (mech.equals("SM2_RAW")) {
                mechanism = new Mechanism("SM2");
            }

        }
        return mechanism;
    }

    /**
     * Key size in bits for the generator: 64 for DES, 192 for DESede, and 128 for the other listed
     * symmetric types. Any other type, including the RSA and SM2 ones that encMech2genMech knows,
     * gives 0.
     */
    private int getSysKeyLen(Mechanism encMech) throws PKIException {
        int i = 0;
        if (encMech != null) {
            String mech = encMech.getMechanismType();
            if (mech.equals("SF33_ECB") || mech.equals("SF33_CBC")) {
                i = 128;
            }
            else if (mech.equals("DES/ECB/PKCS7Padding") || mech.equals("DES/CBC/PKCS7Padding")) {
                i = 64;
            }
            else if (mech.equals("DESede/ECB/PKCS7Padding") || mech.equals("DESede/CBC/PKCS7Padding")) {
                i = 192;
            }
            else if (mech.equals("AES/ECB/PKCS7Padding") || mech.equals("AES/CBC/PKCS7Padding")) {
                i = 128;
            }
            else if (mech.equals("SCB2_ECB") || mech.equals("SCB2_CBC")) {
                i = 128;
            }
            else if (mech.equals("SM4_ECB") || mech.equals("SM4_CBC")) {
                i = 128;
            }
        }
        return i;
    }

    /**
     * For SM4_ECB only, builds a BER SEQUENCE holding the SM4 algorithm identifier with NULL
     * parameters, the encrypted symmetric key parsed as a SEQUENCE, the public point as a BIT
     * STRING and the encrypted private key as a BIT STRING. Any other symmetric type yields null.
     */
    private byte[] getSM2EnvedKey(Mechanism sysEncMech, byte[] encedSysKey, byte[] pubkey, byte[] encedPriKey) throws PKIException {
        byte[] bs = null;
        if (sysEncMech.getMechanismType().equals("SM4_ECB")) {
            DERObjectIdentifier oid = PKCSObjectIdentifiers.gm_SM4;
            AlgorithmIdentifier algo = new AlgorithmIdentifier(oid, new DERNull());
            ByteArrayInputStream bis = new ByteArrayInputStream(encedSysKey);
            ASN1InputStream stream = new ASN1InputStream(bis);
            ASN1EncodableVector v;
            try {
                // encedSysKey must parse as an ASN.1 SEQUENCE; any other object makes this cast
                // throw a ClassCastException, which the IOException catch does not cover.
                ASN1Sequence sysKey = (ASN1Sequence) stream.readObject();
                DERBitString bitPriKey = new DERBitString(encedPriKey);
                DERBitString bitPubKey = new DERBitString(pubkey);
                v = new ASN1EncodableVector();
                v.add(algo);
                v.add(sysKey);
                v.add(bitPubKey);
                v.add(bitPriKey);
            }
            catch (IOException e) {
                throw new PKIException("8120", "加密操作失败", e);
            }
            bs = Parser.writeDERObj2Bytes(new BERSequence(v));
        }

        return bs;
    }

    /**
     * Wraps an SM2 private key. The 32-byte scalar is preceded by 32 zero bytes to fill 64 bytes,
     * encrypted without padding under sysKey (or a new key), and that key is encrypted with
     * pubKey. getSM2EnvedKey then assembles the result with the public point d·G.
     */
    @Override
    public byte[] WrapPriKey(JKey pubKey, JKey sysKey, Mechanism pubEncMech, Mechanism sysEncMech, JKey priKey) throws PKIException {
        BigInteger sftd;
        try {
            Util.hardKey2SoftPubKey(pubKey);
            sftd = Util.hardKey2SoftPrivKey(priKey);
        }
        catch (Exception ex) {
            throw new PKIException("8120", ex.getMessage());
        }
        byte[] priData = Util.byteconvert32(sftd);
        byte[] data = new byte[priData.length + 32];
        // The zero prefix makes the plaintext 64 bytes, four whole 16-byte blocks, which is what
        // unpadded block encryption needs.
        for (int i = 0; i < 32; i++) {
            data[i] = 0x00;
        }
        System.arraycopy(priData, 0, data, 32, 32);
        // The padding flag is changed on the caller's mechanism object, which therefore stays
        // unpadded after this call returns.
        sysEncMech.setPad(false);
        List<byte[]> ls = WrapKeyEnc(pubKey, sysKey, pubEncMech, sysEncMech, data);
        // WrapKeyEnc returns the encrypted data first and the encrypted symmetric key second; here
        // the data is the wrapped private key.
        byte[] encedPriKey = ls.get(0);
        byte[] encedSysKey = ls.get(1);
        SM2 sm2 = SM2.Instance();
        return this.getSM2EnvedKey(sysEncMech, encedSysKey, sm2.ecc_point_g.multiply(sftd).getEncoded(), encedPriKey);
    }

    /**
     * Starts a multi-part signature; the handle stores key and mechanism for SignFinal. For
     * SM3withSM2Encryption it also holds an SM3 digest already seeded with Z. Any other type gets
     * a JCA Signature.
     */
    @Override
    public JHandle SignInit(Mechanism mechanism, JKey prvKey) throws PKIException {
        if (null == mechanism || null == prvKey) {
            throw new PKIException("8125",
                    "null == mechanism || null == prvKey");
        }
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!(mechanism.isSignabled())) {
            throw new PKIException("8125",
                    "签名操作失败 本操作不支持此种机制类型 " +
                            mType);
        }
        JHandle hd = new JHandle();
        hd.setKey(prvKey);
        hd.setMech(mechanism);
        // Only the exact name SM3withSM2Encryption takes the SM2 path. Z is hashed now, so
        // SignUpdate only has to add message bytes.
        if (mType.equals("SM3withSM2Encryption")) {
            SM2 sm2 = SM2.Instance();
            ECPoint test_p;
            BigInteger test_d;

            try {
                test_d = Util.hardKey2SoftPrivKey(prvKey);
                test_p = sm2.ecc_point_g.multiply(test_d);
                SM3Digest sm3 = new SM3Digest();
                byte[] z = sm2.Sm2GetZ(mechanism.getUserId().getBytes(), test_p);
                sm3.BlockUpdate(z, 0, z.length);

                hd.setSm3(sm3);

            }
            catch (Exception e) {

                throw new PKIException("8125", "签名操作失败", e);
            }
        }
        else {
            try {
                // The JCA name here is the mechanism type itself, not getNativeMechanismType as in
                // sign, so only types that are BC algorithm names work on this path.
                Signature signature = Signature.getInstance(mType, PROVIDER);
                signature.initSign(Parser.convertPrivateKey(prvKey));
                hd.setSignature(signature);

            }
            catch (Exception ex) {
                throw new PKIException("8125", "签名操作失败", ex);
            }
        }
        return hd;
    }

    /**
     * Adds one part of the message to the signature state held in the handle, either the SM3
     * digest or the JCA Signature, depending on the handle's mechanism.
     */
    @Override
    public void SignUpdate(JHandle handle, byte[] sourceData) throws PKIException {

        Mechanism mechanism = handle.getMech();
        if (null == mechanism) {
            throw new PKIException("8125",
                    "null == mechanism");
        }
        if (mechanism.getMechanismType().equals("SM3withSM2Encryption")) {
            SM3Digest sm3 = handle.getSm3();
            if (null == sm3) {
                throw new PKIException("8125",
                        "null == sm3");
            }
            sm3.BlockUpdate(sourceData, 0, sourceData.length);
        }
        else {

            try {
                Signature signature = handle.getSignature();
                signature.update(sourceData, 0, sourceData.length);

            }
            catch (Exception ex) {
                throw new PKIException("8125", "签名操作失败", ex);
            }
        }
    }

    @Override
    public byte[] SignFinal(JHandle handle) throws PKIException {
        return SignFinal(handle, 0);
    }

    /**
     * Finishes a multi-part signature. The SM2 path finishes the SM3 state into md, derives d·G
     * again from the stored private key and signs. Other types call sign() on the stored JCA
     * Signature.
     */
    @Override
    public byte[] SignFinal(JHandle handle, int signDataLen) throws PKIException {
        Mechanism mechanism = handle.getMech();
        if (null == mechanism) {
            throw new PKIException("8125",
                    "null == mechanism");
        }
        byte[] signData;
        String mType = mechanism.getMechanismType();

        if (mType.equals("SM3withSM2Encryption")) {
            SM3Digest sm3 = handle.getSm3();
            JKey prvKey = handle.getKey();
            if (null == sm3 || null == prvKey) {
                throw new PKIException("8125",
                        "null == sm3 || null == prvKey");
            }

            try {
                byte[] md = new byte[32];
                sm3.doFinal(md, 0);
                BigInteger sftd = Util.hardKey2SoftPrivKey(prvKey);
                BigInteger test_d = sftd;
                SM2 sm2 = SM2.Instance();
                ECPoint test_p = sm2.ecc_point_g.multiply(sftd);
                SM2Result sm2Ret = new SM2Result();
                sm2.Sm2Sign(md, test_d, test_p, sm2Ret);
                signData = Util.soft2HardSignData(sm2Ret.r, sm2Ret.s);
                // re-sign until the DER encoding has the requested length
                if (signDataLen <= 72 && signDataLen >= 70) {
                    while (signDataLen != signData.length) {
                        sm2Ret = new SM2Result();
                        sm2.Sm2Sign(md, test_d, test_p, sm2Ret);
                        signData = Util.soft2HardSignData(sm2Ret.r, sm2Ret.s);
                    }
                }
            }
            catch (Exception e1) {
                throw new PKIException("8125", "签名操作失败", e1);
            }
        }
        else {
            try {
                Signature signature = handle.getSignature();
                if (null == signature) {
                    throw new PKIException("8125",
                            "null == signature");
                }
                signData = signature.sign();
            }
            catch (Exception ex) {
                throw new PKIException("8125", "签名操作失败", ex);
            }
        }
        return signData;
    }

    /**
     * Starts a multi-part verification: the handle stores the key and mechanism, plus either an
     * SM3 digest seeded with Z from the converted public key or a JCA Signature initialised for
     * verification.
     */
    @Override
    public JHandle VerifyInit(Mechanism mechanism, JKey key) throws PKIException {
        if (null == mechanism || null == key) {
            throw new PKIException("8126",
                    "null == mechanism || null == prvKey");
        }
        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!mechanism.isSignabled()) {
            throw new PKIException("8126",
                    "签名操作失败 本操作不支持此种机制类型 " +
                            mType);
        }
        JHandle hd = new JHandle();
        hd.setKey(key);
        hd.setMech(mechanism);

        if (mType.equals("SM3withSM2Encryption")) {

            try {
                SM2 sm2 = SM2.Instance();
                byte[] eccsfpubk = Util.hardKey2SoftPubKey(key);
                ECPoint test_p = sm2.ecc_curve.decodePoint(eccsfpubk);
                SM3Digest sm3 = new SM3Digest();
                byte[] z = sm2.Sm2GetZ(mechanism.getUserId().getBytes(), test_p);
                sm3.BlockUpdate(z, 0, z.length);
                hd.setSm3(sm3);

            }
            catch (Exception e1) {

                throw new PKIException("8126",
                        "签名操作失败", e1);
            }

        }
        else {
            try {
                Signature signature = Signature.getInstance(mechanism.getMechanismType(), PROVIDER);
                signature.initVerify(Parser.convertPublicKey(key));
                hd.setSignature(signature);

            }
            catch (Exception ex) {
                throw new PKIException("8126",
                        "签名操作失败", ex);
            }
        }
        return hd;
    }

    /**
     * Adds one part of the message to the verification state, matching SignUpdate so both sides
     * hash the same bytes in the same order.
     */
    @Override
    public void VerifyUpdate(JHandle handle, byte[] sourceData) throws PKIException {
        Mechanism mechanism = handle.getMech();
        if (null == mechanism) {
            throw new PKIException("8126",
                    "null == mechanism");
        }

        if (mechanism.getMechanismType().equals("SM3withSM2Encryption")) {
            SM3Digest sm3 = handle.getSm3();
            if (null == sm3) {
                throw new PKIException("8126",
                        "null == sm3");
            }
            sm3.BlockUpdate(sourceData, 0, sourceData.length);
        }
        else {

            try {
                Signature signature = handle.getSignature();
                signature.update(sourceData, 0, sourceData.length);

            }
            catch (Exception ex) {
                throw new PKIException("8126",
                        "签名操作失败", ex);
            }
        }
    }

    /**
     * Completes a multi-part verification. The SM2 path parses signData with
     * Util.Hard2softSignData, finishes SM3 into md and accepts the signature when the recomputed R
     * equals r. Other types return the JCA Signature's verify result.
     */
    @Override
    public boolean VerifyFinal(JHandle handle, byte[] signData) throws PKIException {
        if (null == handle || null == signData) {
            throw new PKIException("8126",
                    "null == handle || null == signData");
        }
        Mechanism mechanism = handle.getMech();
        if (null == mechanism) {
            throw new PKIException("8126",
                    "null == mechanism");
        }

        boolean equalArray;
        String mType = mechanism.getMechanismType();

        if (mType.equals("SM3withSM2Encryption")) {
            SM3Digest sm3 = handle.getSm3();
            JKey pubKey = handle.getKey();
            if (null == sm3 || null == pubKey) {
                throw new PKIException("8126",
                        "null == sm3 || null == pubKey");
            }
            try {

                SM2 sm2 = SM2.Instance();
                byte[] eccsfpubk;

                // The stored public key is converted again here because the handle keeps the
                // original JKey, not the decoded point.
                eccsfpubk = Util.hardKey2SoftPubKey(pubKey);

                ECPoint softpub = sm2.ecc_curve.decodePoint(eccsfpubk);

                new Mechanism("SM3");


                SM2Result sm2Ret = Util.Hard2softSignData(signData);

                byte[] md = new byte[32];
                sm3.doFinal(md, 0);
                sm2.Sm2Verify(md, softpub, sm2Ret.r, sm2Ret.s, sm2Ret);
                equalArray = sm2Ret.r.equals(sm2Ret.R);


            }
            catch (Exception e1) {
                throw new PKIException("8126",
                        "签名操作失败", e1);
            }

        }
        else {
            try {

                Signature signature = handle.getSignature();
                if (null == signature) {
                    throw new PKIException("8126",
                            "null == signature");
                }
                equalArray = signature.verify(signData);

            }
            catch (Exception ex) {
                throw new PKIException("8126",
                        "签名操作失败", ex);
            }
        }
        return equalArray;
    }

    /**
     * Starts a multi-part digest. Unlike digest(byte[]), SM3 must pass isDigestabled here. With a
     * public key as param, SM3 starts from Z just as digest does, and other types get a BC
     * MessageDigest.
     */
    @Override
    public JHandle DigestInit(Mechanism mechanism) throws PKIException {

        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!mechanism.isDigestabled()) {
            throw new PKIException("8122",
                    "文摘操作失败 本操作不支持此种机制类型 " +
                            mType);
        }
        JHandle hd = new JHandle();
        hd.setMech(mechanism);

        if (mType.equals("SM3")) {
            try {
                SM3Digest sm3 = new SM3Digest();

                JKey key = (JKey) mechanism.getParam();
                if (key != null) {
                    SM2 sm2 = SM2.Instance();
                    ECPoint test_p;
                    byte[] eccsfpubk;

                    //convert hard pub to soft
                    eccsfpubk = Util.hardKey2SoftPubKey(key);
                    test_p = sm2.ecc_curve.decodePoint(eccsfpubk);
                    byte[] z = sm2.Sm2GetZ(mechanism.getUserId().getBytes(), test_p);
                    sm3.BlockUpdate(z, 0, z.length);
                }
                hd.setSm3(sm3);
            }
            catch (Exception ex) {

                throw new PKIException("8122", "文摘操作失败", ex);
            }
        }
        else {
            try {
                MessageDigest m = MessageDigest.getInstance(mType, PROVIDER);
                hd.setDig(m);
            }
            catch (Exception ex) {
                throw new PKIException("8122", "文摘操作失败", ex);
            }
        }
        return hd;
    }

    /**
     * Adds bytes to the digest state held in the handle; without a prior DigestInit the handle has
     * no mechanism and the call fails with 8126.
     */
    @Override
    public void DigestUpdate(JHandle handle, byte[] sourceData) throws PKIException {
        Mechanism mechanism = handle.getMech();
        if (null == mechanism) {
            throw new PKIException("8126",
                    "null == mechanism");
        }

        if (mechanism.getMechanismType().equals("SM3")) {

            SM3Digest sm3 = handle.getSm3();
            if (null == sm3) {
                throw new PKIException("8126",
                        "null == sm3");
            }
            sm3.BlockUpdate(sourceData, 0, sourceData.length);
        }
        else {

            try {
                MessageDigest m = handle.getDig();
                if (null == m) {
                    throw new PKIException("8126",
                            "null == m");
                }
                m.update(sourceData, 0, sourceData.length);

            }
            catch (Exception ex) {
                throw new PKIException("8126",
                        "签名操作失败", ex);
            }
        }
    }

    /**
     * Produces the hash from the handle's state: 32 bytes for SM3, or the JCA digest output. A JCA
     * MessageDigest resets after digest(), so further updates would begin a new hash.
     */
    @Override
    public byte[] DigestFinal(JHandle handle) throws PKIException {
        byte[] md1;

        Mechanism mechanism = handle.getMech();
        if (null == mechanism) {
            throw new PKIException("8126",
                    "null == mechanism");
        }
        if (mechanism.getMechanismType().equals("SM3")) {
            SM3Digest sm3 = handle.getSm3();

            if (null == sm3) {
                throw new PKIException("8126",
                        "null == sm3");
            }
            md1 = new byte[32];
            sm3.doFinal(md1, 0);


        }
        else {

            try {
                MessageDigest m = handle.getDig();
                if (null == m) {
                    throw new PKIException("8126",
                            "null == m");
                }
                md1 = m.digest();

            }
            catch (Exception ex) {
                throw new PKIException("8126",
                        "签名操作失败", ex);
            }
        }

        return md1;
    }

    /**
     * Writes a PKCS#1 v1.5 type 1 block that fills out exactly: 00 01, then FF bytes, then 00,
     * then the input. For example, a 128-byte out with a 35-byte input gets 128 - 3 - 35 = 90 FF
     * bytes. Type 2 and any other type are rejected.
     */
    public void addPacs1Padding(byte[] in, byte[] out, int type) throws PKIException {
        // The 11 bytes of overhead are the three marker bytes plus at least eight padding bytes.
        if (out.length < in.length + 11) {
            throw new PKIException("input padding data length too small.");
        }
        int paddingLengh = out.length - 3 - in.length;
        if (((1 == type) || (2 == type)) && paddingLengh < 8) {
            throw new PKIException("input padding data length invalid.");
        }
        out[0] = 0x00;
        out[1] = (byte) type;
        if (1 == type) {
            int i;
            for (i = 2; i < paddingLengh + 2; i++) {
                out[i] = (byte) 0xff;
            }
            out[i++] = 0;
            System.arraycopy(in, 0, out, i, in.length);
        }
        else if (2 == type) {
            throw new PKIException("padding type invalid.");
        }
        else {
            throw new PKIException("padding type invalid.");
        }
    }

    /**
     * DER-encodes a DigestInfo of the algorithm identifier and hash, the structure that PKCS#1
     * v1.5 signatures wrap around a digest.
     */
    private byte[] Digest2DerEncode(byte[] hash, AlgorithmIdentifier algId) throws IOException {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DEROutputStream dOut = new DEROutputStream(bOut);
        DigestInfo dInfo = new DigestInfo(algId, hash);
        dOut.writeObject(dInfo);
        return bOut.toByteArray();
    }

    /**
     * Signs a precomputed hash with RSA PKCS#1 v1.5. The digest OID from Mechanism.Sign2DigOid and
     * the hash form a DigestInfo, which doCipher encrypts with the private key. For SHA-256, a
     * 32-byte hash becomes a 51-byte DigestInfo. The key must be RSA; the mechanism only chooses
     * the OID.
     */
    @Override
    public byte[] signHash(Mechanism mechanism, JKey prvKey, byte[] digest) throws PKIException {

        String mType = mechanism.getMechanismType();
        //检查是否支持该种机制
        if (!(mechanism.isSignabled())) {
            throw new PKIException("8125",
                    "签名操作失败 本操作不支持此种机制类型 " +
                            mType);
        }
        // SM2 signing needs Z mixed in before hashing, which a bare digest cannot supply, so this
        // type is refused.
        if (mType.equals("SM3withSM2Encryption")) {
            throw new PKIException("8125",
                    "签名操作失败 本操作不支持此种机制类型 " +
                            mType);
        }

        try {
            DERObjectIdentifier digOid = Mechanism.Sign2DigOid(mechanism);
            if (digOid == null) {
                throw new PKIException("8125", "签名操作失败" + ",Sign2DigOid error.");
            }
            AlgorithmIdentifier algoDig = new AlgorithmIdentifier(digOid, new DERNull());
            byte[] derDigest = Digest2DerEncode(digest, algoDig);
            Mechanism mech = new Mechanism("RSA/ECB/PKCS1PADDING");
            return doCipher(mech, prvKey, true, derDigest);
        }
        catch (Exception ex) {
            throw new PKIException("8125", "签名操作失败", ex);
        }


    }

    /**
     * Envelope key-pair generation is not done by this session; the call returns null for any
     * input.
     */
    @Override
    public EnvkeyParam generateKeyPair_ex(JKey pubKey, Mechanism mechanism, int keyLength, String prvid, String pubid)
            throws PKIException {
        return null;
    }

    /**
     * Opens an envelope given as a DER SEQUENCE of two items: an OCTET STRING holding the
     * SM4-encrypted private key and a structure holding the SM2-encrypted SM4 key. The SM4 key is
     * recovered with prvKey through SM2_RAW, then the private key data through SM4_ECB.
     * Util.getPrvKey then turns the 32 bytes after the first 4 into a JKey.
     */
    @Override
    public JKey decryptPrvEnv(JKey prvKey, byte[] envKeyData) throws PKIException {
        if (prvKey == null || envKeyData == null) {
            throw new PKIException("8191",
                    "解密操作失败" + "invalid param");
        }
        ASN1Sequence seq;
        seq = DERSequence.getInstance(Parser.writeBytes2DERObj(envKeyData));
        // Exactly two elements are required; any other count fails with 8191.
        if (2 != seq.size()) {
            throw new PKIException("8191", "解密操作失败"
                    + "invalid param");
        }
        DEROctetString octPrvData = (DEROctetString) DEROctetString.getInstance(seq.getObjectAt(0));
        DERSequence octSysData = new DERSequence(seq.getObjectAt(1));
        if (octPrvData == null || octSysData == null) {
            throw new PKIException("8191", "解密操作失败"
                    + "invalid param");
        }
        // The second element is re-encoded to DER bytes because decrypt with SM2_RAW takes its
        // ciphertext as a byte array; prvKey must be typed SM2_Private.
        byte[] encSysKeyData = Parser.writeDERObj2Bytes(seq.getObjectAt(1));
        byte[] encryptedData = octPrvData.getOctets();

        Mechanism mech = new Mechanism("SM2_RAW");
        byte[] sysData = decrypt(mech, prvKey, encSysKeyData);
        if (sysData == null) {
            throw new PKIException("8191",
                    "解密操作失败" + "decrypt syskey error.");
        }
        Mechanism mech1 = new Mechanism("SM4_ECB");
        JKey syskey = new JKey("SM4", sysData);

        // The encrypted key is expected to be 48 bytes. When it has another length, a 3-byte
        // prefix is skipped and the rest copied into the 48-byte buffer; for example, 51 bytes
        // leave bytes 3 to 50.
        byte[] encData = new byte[48];
        if (48 != encryptedData.length) {
            System.arraycopy(encryptedData, 3, encData, 0, encryptedData.length - 3);
        }
        else {
            encData = encryptedData;
        }
        byte[] prvKeyData = decrypt(mech1, syskey, encData);
        byte[] rvData = new byte[32];
        // The first 4 bytes of the decrypted data are dropped. rvData holds exactly 32 bytes, so
        // the decrypted data can be at most 36 bytes long for this copy to succeed.
        System.arraycopy(prvKeyData, 4, rvData, 0, prvKeyData.length - 4);

        JKey key;
        try {

            key = Util.getPrvKey(rvData);
            return key;
        }
        catch (Exception e) {
            throw new PKIException("8191", "解密操作失败" + "convert key data to JKey error", e);
        }
    }

    private void writeFile(String file, String tag, boolean isNeedEncode, byte[] data) throws Exception {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            if (tag != null) {
                fos.write(tag.getBytes());
            }
            if (isNeedEncode) {
                fos.write((Base64.encode(data)));
            }
            else {
                fos.write(data);
            }
            fos.flush();
            fos.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
