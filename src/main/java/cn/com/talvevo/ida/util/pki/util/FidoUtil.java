/*
 * Converts ECDSA, SM2 and RSA signature values and public keys between the byte layouts used on
 * the JNI side and ASN.1 DER structures, which are built with Bouncy Castle and read or written
 * through Parser. The signature methods choose a branch by exact match on the mechanism type
 * string. A type that matches no branch gives null, an array of two nulls, or the input unchanged,
 * depending on the method. deConvertSECP undoes convertSECP for the secp types, and deConvertRSA
 * undoes convertRSA. The key methods turn an algorithm-identifier-plus-bit-string sequence into
 * raw key bytes and back, and both public raw-to-DER entry points share one private builder.
 */
package cn.com.talvevo.ida.util.pki.util;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM2Result;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Util;

import java.math.BigInteger;
import java.util.Enumeration;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * fido适配的辅助工具类
 */
public class FidoUtil {

	/**
	 * 安全驿通ECDSA算法结果转成SECP系列的结果
	 * 
	 * @param br
	 *            安全驿通ECDSA BigInteger r
	 * @param bs
	 *            安全驿通ECDSA BigInteger s
	 * @param mech
	 *            mechanism
	 * @return 根据算法转换后的签名值，不支持的mechanism返回null
	 * @throws PKIException
	 *             DER编码失败抛异常
	 */
	public static byte[] convertSECP(BigInteger br, BigInteger bs, Mechanism mech)
			throws PKIException {
		// Only the type string decides the output layout. Matching is exact and case-sensitive,
		// and the SM2 raw type is spelled with upper-case RAW.
		String mType = mech.getMechanismType();
		byte[] signData = null;
		if ("ECDSA_secp384r1_der".equals(mType)
				|| "ECDSA_secp256r1_der".equals(mType)
				|| "ECDSA_secp256k1_der".equals(mType)) {
			// The DER form is SEQUENCE { INTEGER r, INTEGER s }. DERInteger adds a leading zero
			// byte when a value's top bit is set, so the encoded length varies with r and s.
			ASN1EncodableVector v = new ASN1EncodableVector();
			DERInteger d_r = new DERInteger(br);
			DERInteger d_s = new DERInteger(bs);
			v.add(d_r);
			v.add(d_s);
			DERSequence sign = new DERSequence(v);
			signData = Parser.writeDERObj2Bytes(sign);
		} else if ("ECDSA_secp256r1_raw".equals(mType)
				|| "ECDSA_secp256k1_raw".equals(mType)
				|| "SM3withSM2Encryption_RAW".equals(mType)) {
			// The raw form is fixed-width r||s: the first 32 bytes of each converted value fill
			// bytes 0–31 and 32–63, so the result is always 64 bytes. arraycopy throws if a
			// conversion returns fewer than 32 bytes.
			byte[] r = Util.byteconvert32(br);
			byte[] s = Util.byteconvert32(bs);
			signData = new byte[64];
			System.arraycopy(r, 0, signData, 0, 32);
			System.arraycopy(s, 0, signData, 32, 32);
		} else if ("ECDSA_secp384r1_raw".equals(mType)) {
			// This is the same layout at 48 bytes per half, giving 96 bytes.
			byte[] r = Util.byteconvert48(br);
			byte[] s = Util.byteconvert48(bs);
			signData = new byte[96];
			System.arraycopy(r, 0, signData, 0, 48);
			System.arraycopy(s, 0, signData, 48, 48);
		}
		return signData;
	}

	/**
	 * 按mechanism转换rsa签名的输出格式
	 * 
	 * @param sign
	 *            rsa签名返回的原始数据
	 * @param mech
	 *            mechanism
	 * @return 转换后的签名值，不支持的mechanism返回null
	 * @throws PKIException
	 *             DER编码失败抛异常
	 */
	public static byte[] convertRSA(byte[] sign, Mechanism mech)
			throws PKIException {
		String mType = mech.getMechanismType();
		byte[] signData = null;
		if ("SHA256withRSA/PSS_raw".equals(mType)
				|| "SHA256withRSAEncryption_raw".equals(mType)) {
			// A raw RSA type returns the input array itself, not a copy, so later changes to
			// either array are shared.
			signData = sign;
		} else if ("SHA256withRSA/PSS_der".equals(mType)
				|| "SHA256withRSAEncryption_der".equals(mType)) {
			// The DER form wraps the signature bytes in a single OCTET STRING, which deConvertRSA
			// and deConvert2JNI unwrap.
			DEROctetString oct = new DEROctetString(sign);
			signData = Parser.writeDERObj2Bytes(oct);
		}
		return signData;
	}

	/**
	 * SECP系列的签名值转换成ECDSA的r、s
	 * 
	 * @param signData
	 *            SECP系列的签名值
	 * @param mech
	 *            mechanism
	 * @return r、s数组，不支持的mechanism时元素为null
	 * @throws PKIException
	 *             DER解码失败抛异常
	 */
	public static BigInteger[] deConvertSECP(byte[] signData, Mechanism mech)
			throws PKIException {
		String mType = mech.getMechanismType();
		// Both slots start null and stay null for a type that matches no branch, so callers must
		// check the elements rather than the array.
		BigInteger[] sigs = new BigInteger[2];
		if ("ECDSA_secp384r1_der".equals(mType)
				|| "ECDSA_secp256r1_der".equals(mType)
				|| "ECDSA_secp256k1_der".equals(mType)) {
			// The casts and the two nextElement calls assume a sequence whose first two elements
			// are INTEGERs. Any other shape fails with an unchecked exception instead of
			// PKIException.
			DERObject derObj = Parser.writeBytes2DERObj(signData);
			Enumeration e = ((ASN1Sequence) derObj).getObjects();
			// abs() keeps r and s non-negative whatever sign the decoded value carries.
			sigs[0] = ((DERInteger) e.nextElement()).getValue().abs();
			sigs[1] = ((DERInteger) e.nextElement()).getValue().abs();
		} else if ("ECDSA_secp256r1_raw".equals(mType)
				|| "ECDSA_secp256k1_raw".equals(mType)) {
			// The input is split at a fixed midpoint: bytes 0–31 are r and bytes 32–63 are s.
			// Bytes past 63 are ignored, and shorter input throws from arraycopy.
			byte[] r = new byte[32];
			byte[] s = new byte[32];
			System.arraycopy(signData, 0, r, 0, 32);
			System.arraycopy(signData, 32, s, 0, 32);
			sigs[0] = Util.byteconvertInteger(r).abs();
			sigs[1] = Util.byteconvertInteger(s).abs();
		} else if ("ECDSA_secp384r1_raw".equals(mType)) {
			// The P-384 raw form splits at 48: bytes 0–47 are r and bytes 48–95 are s.
			byte[] r = new byte[48];
			byte[] s = new byte[48];
			System.arraycopy(signData, 0, r, 0, 48);
			System.arraycopy(signData, 48, s, 0, 48);
			sigs[0] = Util.byteconvertInteger(r).abs();
			sigs[1] = Util.byteconvertInteger(s).abs();
		}
		return sigs;
	}

	/**
	 * sm2签名值(r||s)转换成SM2Result
	 * 
	 * @param signData
	 *            sm2算法结果
	 * @return sm2算法结果转换数据
	 */
	public static SM2Result deConvertSM2(byte[] signData) {
		// The input is always split at 32 bytes, whatever the curve, so it must be a 64-byte r||s
		// such as the SM3withSM2Encryption_RAW output of convertSECP.
		SM2Result sm2result = new SM2Result();
		byte[] r = new byte[32];
		byte[] s = new byte[32];
		System.arraycopy(signData, 0, r, 0, 32);
		System.arraycopy(signData, 32, s, 0, 32);
		sm2result.r = Util.byteconvertInteger(r).abs();
		sm2result.s = Util.byteconvertInteger(s).abs();
		return sm2result;
	}

	/**
	 * 按mechanism还原rsa签名值
	 * 
	 * @param signData
	 *            转换后的签名值
	 * @param mech
	 *            mechanism
	 * @return 原始签名值，不支持的mechanism返回null
	 * @throws PKIException
	 *             DER解码失败抛异常
	 */
	public static byte[] deConvertRSA(byte[] signData, Mechanism mech)
			throws PKIException {
		String mType = mech.getMechanismType();
		byte[] sign = null;
		if ("SHA256withRSA/PSS_raw".equals(mType)
				|| "SHA256withRSAEncryption_raw".equals(mType)) {
			// A raw type returns the same array instance it was given.
			sign = signData;
		} else if ("SHA256withRSA/PSS_der".equals(mType)
				|| "SHA256withRSAEncryption_der".equals(mType)) {
			// The whole input must be a single OCTET STRING; any other DER type fails at the cast.
			DERObject derObj = Parser.writeBytes2DERObj(signData);
			DEROctetString oct = (DEROctetString) derObj;
			sign = oct.getOctets();
		}
		return sign;
	}

	/**
	 * 签名值转换为JNI接口所需格式
	 * 
	 * @param signData
	 *            签名值
	 * @param mech
	 *            mechanism
	 * @return 转换后的数据
	 * @throws PKIException
	 *             DER编解码失败抛异常
	 */
	public static byte[] deConvert2JNI(byte[] signData, Mechanism mech)
			throws PKIException {
		String mType = mech.getMechanismType();
		byte[] sign = signData;
		// DER ECDSA signatures and raw RSA signatures are already in the JNI layout and go back
		// unchanged. A DER RSA signature is unwrapped to the bare signature, and a raw EC r||s is
		// re-encoded as DER.
		if ("ECDSA_secp384r1_der".equals(mType)
				|| "ECDSA_secp256r1_der".equals(mType)
				|| "ECDSA_secp256k1_der".equals(mType)) {
			return signData;
		} else if ("SHA256withRSA/PSS_raw".equals(mType)
				|| "SHA256withRSAEncryption_raw".equals(mType)) {
			return signData;
		} else if ("SHA256withRSA/PSS_der".equals(mType)
				|| "SHA256withRSAEncryption_der".equals(mType)) {
			DERObject derObj = Parser.writeBytes2DERObj(signData);
			DEROctetString oct = (DEROctetString) derObj;
			return oct.getOctets();
		} else {
			// r||s 转换成DER编码的签名值
			BigInteger big_r;
			BigInteger big_s;
			// SM2 raw shares the 32-byte split here, unlike in deConvertSECP. Example: a 64-byte
			// input becomes a 70-byte SEQUENCE when neither half has its top bit set or leading
			// zeros, and 72 bytes when both have the top bit set.
			if ("ECDSA_secp256r1_raw".equals(mType)
					|| "ECDSA_secp256k1_raw".equals(mType)
					|| "SM3withSM2Encryption_RAW".equals(mType)) {
				byte[] r = new byte[32];
				byte[] s = new byte[32];
				System.arraycopy(signData, 0, r, 0, 32);
				System.arraycopy(signData, 32, s, 0, 32);
				big_r = Util.byteconvertInteger(r).abs();
				big_s = Util.byteconvertInteger(s).abs();
			} else if ("ECDSA_secp384r1_raw".equals(mType)) {
				byte[] r = new byte[48];
				byte[] s = new byte[48];
				System.arraycopy(signData, 0, r, 0, 48);
				System.arraycopy(signData, 48, s, 0, 48);
				big_r = Util.byteconvertInteger(r).abs();
				big_s = Util.byteconvertInteger(s).abs();
			} else {
				// Any other type, including an unknown one, is returned untouched rather than as
				// null.
				return signData;
			}
			ASN1EncodableVector v = new ASN1EncodableVector();
			DERInteger d_r = new DERInteger(big_r);
			DERInteger d_s = new DERInteger(big_s);
			v.add(d_r);
			v.add(d_s);
			DERSequence sign1 = new DERSequence(v);
			sign = Parser.writeDERObj2Bytes(sign1);
			return sign;
		}
	}

	/**
	 * RSA/ECC标准公钥转换为JNI公钥格式
	 * 
	 * @param derKey
	 *            标准公钥数据
	 * @return 转换后的JNI格式的公钥
	 * @throws PKIException
	 *             转换错误抛异常
	 */
	public static JKey derKey2RawKey(JKey derKey) throws PKIException {

		// The input must be SEQUENCE { SEQUENCE { OID, params }, BIT STRING }; only the algorithm
		// OID is inspected.
		byte[] key = derKey.getKey();
		DERObject derObj = Parser.writeBytes2DERObj(key);
		ASN1Sequence aseq = (ASN1Sequence) derObj;
		DEREncodable oid = ((ASN1Sequence) aseq.getObjectAt(0)).getObjectAt(0);
		DERObjectIdentifier derOid = (DERObjectIdentifier) oid;
		if (derOid.equals(PKCSObjectIdentifiers.rsaEncryption)) {
			// For RSA, the bit string holds a second DER SEQUENCE { n, e }, which is parsed in
			// turn.
			DERBitString bitStr = (DERBitString) aseq.getObjectAt(1);
			byte[] keyData = bitStr.getBytes();
			DERObject derObj1 = Parser.writeBytes2DERObj(keyData);
			ASN1Sequence aseq1 = (ASN1Sequence) derObj1;
			BigInteger n = ((DERInteger) aseq1.getObjectAt(0)).getValue();
			BigInteger e = ((DERInteger) aseq1.getObjectAt(1)).getValue();

			// toByteArray adds a 0 sign byte when the top bit is set, and that byte is dropped
			// from n so the output is the bare modulus followed by e. Example: a 2048-bit modulus
			// gives 257 bytes trimmed to 256, and e = 65537 gives 01 00 01, so the key is 259
			// bytes.
			byte[] n_byte = n.toByteArray();
			byte[] e_byte = e.toByteArray();
			if (n_byte[0] == 0) {
				key = new byte[n_byte.length + e_byte.length - 1];
				System.arraycopy(n_byte, 1, key, 0, n_byte.length - 1);
				System.arraycopy(e_byte, 0, key, n_byte.length - 1,
						e_byte.length);
			} else {
				key = new byte[n_byte.length + e_byte.length];
				System.arraycopy(n_byte, 0, key, 0, n_byte.length);
				System.arraycopy(e_byte, 0, key, n_byte.length, e_byte.length);
			}
		} else {
			// 非RSA算法直接取公钥位串
			DERBitString bitStr = (DERBitString) aseq.getObjectAt(1);
			// For any non-RSA OID the bit string contents are returned as they are; for
			// id-ecPublicKey this is the encoded point.
			key = bitStr.getBytes();
		}
		// The key type is copied from the input; only the key bytes change.
		return new JKey(derKey.getKeyType(), key);
	}

	/**
	 * 原始格式公钥转换成RSA/ECC标准公钥
	 * 
	 * @param rawKey
	 *            jni格式公钥
	 * @param mech
	 *            填充公钥用的算法标识
	 * @param rsaKeyLength
	 *            RSA密钥长度
	 * @return 转换后的标准公钥
	 */
	public static JKey rawKey2DerKey(JKey rawKey, Mechanism mech,
			int rsaKeyLength) {
		// skip is false, so an RSA key is taken as n||e and rsaKeyLength marks where n ends.
		return rawKey2DerKey(rawKey, mech, rsaKeyLength, false);
	}

	/**
	 * 精简格式rsa_04_n||e 公钥转换成RSA/标准公钥
	 * 
	 * @param rawKey
	 *            jni格式公钥
	 * @param mech
	 *            填充公钥用的算法标识
	 * @return 转换后的标准公钥
	 */
	public static JKey simpleDerKey2StandardDerKey4RSA(JKey rawKey,
			Mechanism mech) {
		// skip is true, so the key must already be DER SEQUENCE { n, e }. The length argument is
		// then never read, which is why 0 is passed.
		return rawKey2DerKey(rawKey, mech, 0, true);
	}

	/**
	 * jni返回rsa_04_|n|n|e到精简格式rsa_04_n||e
	 * 
	 * @param rawKey
	 *            jni格式公钥(n||e)
	 * @param mech
	 *            mechanism
	 * @param rsaKeyLength
	 *            RSA密钥长度(位)
	 * @return DER编码的(n,e)序列公钥
	 */
	public static JKey rawKey2SimpleDerKey(JKey rawKey, Mechanism mech,
			int rsaKeyLength) {
		byte[] key = rawKey.getKey();
		// n takes exactly the first rsaKeyLength/8 bytes and e takes all the rest. A 0 is
		// prepended when n's top bit is set so BigInteger reads n as positive. Example: 2048 bits
		// gives len 256, and a 259-byte key yields a 3-byte e.
		int len = rsaKeyLength / 8;
		byte[] n_byte;
		if (key[0] < 0) {
			n_byte = new byte[len + 1];
			n_byte[0] = 0;
			System.arraycopy(key, 0, n_byte, 1, len);
		} else {
			n_byte = new byte[len];
			System.arraycopy(key, 0, n_byte, 0, len);
		}
		byte[] e_byte = new byte[key.length - len];
		System.arraycopy(key, len, e_byte, 0, e_byte.length);
		BigInteger n = new BigInteger(n_byte);
		BigInteger e = new BigInteger(e_byte);
		org.bouncycastle.asn1.ASN1EncodableVector vr = new org.bouncycastle.asn1.ASN1EncodableVector();
		vr.add(new org.bouncycastle.asn1.DERInteger(n));
		vr.add(new org.bouncycastle.asn1.DERInteger(e));
		org.bouncycastle.asn1.DERSequence seqr = new org.bouncycastle.asn1.DERSequence(
				vr);
		// The result is only the (n, e) sequence, with no algorithm identifier;
		// simpleDerKey2StandardDerKey4RSA adds one.
		key = seqr.getDEREncoded();
		return new JKey(rawKey.getKeyType(), key);
	}

	/**
	 * 公钥数据加上算法标识编码成标准公钥
	 * 
	 * @param rawKey
	 *            原始密钥数据
	 * @param mech
	 *            mechanism 填充公钥用的算法标识
	 * @param rsaKeyLength
	 *            rsa密钥长度
	 * @param skip
	 *            为true时RSA公钥数据已是DER编码，不再编码
	 * @return 转换后的标准公钥
	 */
	private static JKey rawKey2DerKey(JKey rawKey, Mechanism mech,
			int rsaKeyLength, boolean skip) {
		// The native mechanism type, not getMechanismType, picks the algorithm identifier. Any
		// string other than the three curve names falls through to RSA.
		String type = mech.getNativeMechanismType();
		byte[] key = rawKey.getKey();

		// 算法标识DER编码
		org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();

		boolean isRsa = false;
		if (type.equals("secp256k1")) {
			// The EC identifier is id-ecPublicKey with the named-curve OID as its parameter.
			v.add(X9ObjectIdentifiers.id_ecPublicKey);
			v.add(SECObjectIdentifiers.secp256k1);
		} else if (type.equals("secp256r1")) {
			v.add(X9ObjectIdentifiers.id_ecPublicKey);
			v.add(SECObjectIdentifiers.secp256r1);
		} else if (type.equals("secp384r1")) {
			v.add(X9ObjectIdentifiers.id_ecPublicKey);
			v.add(SECObjectIdentifiers.secp384r1);
		} else {
			// The RSA identifier carries an explicit NULL parameter.
			v.add(org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.rsaEncryption);
			v.add(DERNull.INSTANCE);
			isRsa = true;
		}

		org.bouncycastle.asn1.DERSequence seq = new org.bouncycastle.asn1.DERSequence(
				v);

		// 公钥数据DER编码，现在的公钥数据前后没有分割，需要区分rsa和ecc算法
		if (isRsa && !skip) {// RSA类（rsaKeyLength是模长，key为n||e）
			// This is the same n||e split as in rawKey2SimpleDerKey. For EC keys, or when skip is
			// true, the bytes go into the bit string unchanged.
			int len = rsaKeyLength / 8;
			byte[] n_byte;
			if (key[0] < 0) {
				n_byte = new byte[len + 1];
				n_byte[0] = 0;
				System.arraycopy(key, 0, n_byte, 1, len);
			} else {
				n_byte = new byte[len];
				System.arraycopy(key, 0, n_byte, 0, len);
			}
			byte[] e_byte = new byte[key.length - len];
			System.arraycopy(key, len, e_byte, 0, e_byte.length);
			BigInteger n = new BigInteger(n_byte);
			BigInteger e = new BigInteger(e_byte);
			org.bouncycastle.asn1.ASN1EncodableVector vr = new org.bouncycastle.asn1.ASN1EncodableVector();
			vr.add(new org.bouncycastle.asn1.DERInteger(n));
			vr.add(new org.bouncycastle.asn1.DERInteger(e));
			org.bouncycastle.asn1.DERSequence seqr = new org.bouncycastle.asn1.DERSequence(
					vr);
			key = seqr.getDEREncoded();
		}

		// The key bytes become the BIT STRING contents with zero unused bits.
		org.bouncycastle.asn1.DERBitString bit = new org.bouncycastle.asn1.DERBitString(
				key);

		// 算法标识DER编码加公钥byte编码DER构成 算法+密钥对
		org.bouncycastle.asn1.ASN1EncodableVector v2 = new org.bouncycastle.asn1.ASN1EncodableVector();
		v2.add(seq);
		v2.add(bit);
		org.bouncycastle.asn1.DERSequence seq2 = new org.bouncycastle.asn1.DERSequence(
				v2);
		// The outer SEQUENCE { algorithm identifier, BIT STRING } has the shape that derKey2RawKey
		// parses back.
		return new JKey(rawKey.getKeyType(), seq2.getDEREncoded());
	}
}
