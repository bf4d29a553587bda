/*
 * Converts EC and SM2 key, signature and ciphertext data between encodings: JCA keys from X.509
 * and PKCS#8 bytes through the Bouncy Castle provider, raw uncompressed points, fixed-width
 * big-endian integers, DER structures, and JKey wrappers built through ECDSAParser. Most other
 * methods rely on the fixed-width helpers (byteconvert32, byteconvert48, formatBigInteger32) and
 * the unsigned reader byteconvertInteger to bridge BigInteger's signed two's-complement bytes and
 * unsigned fixed-length fields. Signatures travel as a DER SEQUENCE of r and s. Encrypted data
 * travels as a DER SEQUENCE of x, y, digest and ciphertext, written by encedDataEncode and read
 * back by getXY, getHash and getEnc. Every method is static and no state is shared.
 */
package cn.com.talvevo.ida.util.pki.cipher.softsm;

import cn.com.talvevo.ida.util.pki.ECDSAParser;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

@SuppressWarnings({ "unchecked" })
public class Util {
	

	
	/**
	 * 将X.509编码的字节数组转换为软算法公钥
	 * 
	 * @param bytes
	 *            公钥字节数组
	 * @return 软算法公钥
	 * @throws NoSuchProviderException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeySpecException 
	 */
	public static PublicKey getPubKey(byte[] bytes) throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchProviderException {
		    // The "BC" provider must already be registered with the JCA, otherwise getInstance
		    // throws NoSuchProviderException.
		    KeyFactory kf = KeyFactory.getInstance("ECDSA","BC");  
		    //生成公钥
	        return kf.generatePublic(new X509EncodedKeySpec(bytes));
		
	}
	
	
	/**
	 * 将PKCS#8编码的字节数组转换为软算法私钥
	 * 
	 * @param bytes
	 *            私钥字节数组
	 * @return 软算法私钥
	 * @throws NoSuchProviderException 
	 * @throws NoSuchAlgorithmException 
	 * @throws InvalidKeySpecException 
	 */
	public static PrivateKey getPrivKey(byte[] bytes) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException{
	    
        // Uses the same provider requirement as getPubKey; malformed PKCS#8 bytes surface as
        // InvalidKeySpecException from generatePrivate.
        KeyFactory kf = KeyFactory.getInstance("ECDSA","BC");  
        //生成私钥
        return kf.generatePrivate(new PKCS8EncodedKeySpec(bytes));
	    
	}
	
	
	/** 将EC公钥编码为未压缩点格式：0x04 || X || Y */
	public static byte[] getKeyAsRawBytes(ECPublicKey pub) throws IOException{
		// The result is 65 bytes: one format byte, then X and Y each forced to exactly 32 bytes by
		// byteconvert32, so short coordinates are left-padded rather than shortening the output.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(65);
		bos.write(4);
		bos.write(byteconvert32(pub.getW().getAffineX()));
		bos.write(byteconvert32(pub.getW().getAffineY()));
        return bos.toByteArray();
	}
	
	
	/** 不足32字节时在前面补0 */
	private static byte[] formatBigInteger32(BigInteger b) {
        byte[] bs;
        // toByteArray is minimal and signed, so a value such as 1 yields one byte and is copied to
        // the end of a zeroed 32-byte array. Inputs already 32 bytes or longer, including a
        // 33-byte form with a leading sign byte, are returned unchanged.
        if (b.toByteArray().length < 32){
                bs= new byte[32];
                System.arraycopy(b.toByteArray(), 0, bs, 32-b.toByteArray().length, b.toByteArray().length);
        }else{
                bs= b.toByteArray();
        }
        return bs;
    }
	
	
	/**
	 * 将48字节的BigInteger对象转换为byte[]
	 * 
	 * @param b
	 * @return
	 */
	public static byte[] byteconvert48(BigInteger b) {
		if(b==null){
			return null;
		}
		byte[] tmpd;
		// A 49-byte array is a positive 384-bit value whose top bit is set, so BigInteger added a
		// leading 0x00 sign byte; skipping index 0 keeps the 48 magnitude bytes.
		if (b.toByteArray().length == 49) {
			tmpd = new byte[48];
			System.arraycopy(b.toByteArray(), 1, tmpd, 0, 48);
		} else if (b.toByteArray().length != 48) {
			// Shorter arrays are right-aligned, e.g. a 47-byte value lands at offsets 1 to 47 with
			// offset 0 left zero; an array longer than 49 bytes gives a negative offset and
			// arraycopy throws.
			tmpd = new byte[48];
			for (int i = 0; i < 48 - b.toByteArray().length; i++) {
				tmpd[i] = 0;
			}
			System.arraycopy(b.toByteArray(), 0, tmpd, 48
					- b.toByteArray().length, b.toByteArray().length);
		} else {
			tmpd = b.toByteArray();
		}
		return tmpd;
	}

	/**
	 * 将32字节的BigInteger对象转换为byte[]
	 * 
	 * @param b
	 * @return
	 */
	public static byte[] byteconvert32(BigInteger b) {
		if(b==null){
			return null;
		}
		byte[] tmpd;
		// Mirrors byteconvert48 with width 32, e.g. an X coordinate 0x80…(32 bytes) arrives as 33
		// bytes 0x00 0x80… and the leading 0x00 is dropped.
		if (b.toByteArray().length == 33) {
			tmpd = new byte[32];
			System.arraycopy(b.toByteArray(), 1, tmpd, 0, 32);
		} else if (b.toByteArray().length != 32) {
			tmpd = new byte[32];
			for (int i = 0; i < 32 - b.toByteArray().length; i++) {
				tmpd[i] = 0;
			}
			System.arraycopy(b.toByteArray(), 0, tmpd, 32
					- b.toByteArray().length, b.toByteArray().length);
		} else {
			tmpd = b.toByteArray();
		}
		return tmpd;
	}

	/**
	 * 将字节数组转化为BigInteger对象 用于解决负数问题，有的BigInteger类中数字为负数，最高位为1
	 * 
	 * @param b
	 * @return
	 */
	public static BigInteger byteconvertInteger(byte[] b) {
		BigInteger integer;
		// A set top bit would make BigInteger read the bytes as negative, so a 0x00 is prepended,
		// e.g. {0x80} becomes {0x00,0x80} and yields 128 instead of -128. An empty array throws on
		// b[0].
		if (b[0] < 0) {
			byte[] temp = new byte[b.length + 1];
			temp[0] = 0;
			System.arraycopy(b, 0, temp, 1, b.length);
			integer = new BigInteger(temp);
		} else {
			integer = new BigInteger(b);
		}
		return integer;
	}

	/**
	 * 硬算法公钥转换为软算法公钥
	 * 
	 * @param pubKey
	 *            硬算法公钥
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public static JKey hardKey2SoftPubKey_SafeNet(JKey pubKey) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(pubKey.getKey());
		ASN1InputStream dis = new ASN1InputStream(bis);

		DERObject derObj;
		try {
			// Read failures are rethrown as PKIException code 8137; a top-level object that is not
			// a sequence fails later with ClassCastException.
			derObj = dis.readObject();
		} catch (Exception ex) {
			throw new PKIException("8137", "使用byte构造DER对象失败", ex);
		}
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(
				(ASN1Sequence) derObj);
		byte[] data = spki.getPublicKeyData().getBytes();
		// Drops the first three bytes of the SubjectPublicKeyInfo key bit-string contents and
		// keeps the rest under the original key type; contents shorter than three bytes give a
		// negative array size.
		byte[] pubKeyData = new byte[data.length-3];
		System.arraycopy(data, 3, pubKeyData, 0, pubKeyData.length);
		return new JKey(pubKey.getKeyType(), pubKeyData);
	}
	
	
	
	/**
	 * 硬算法公钥转换为软算法公钥
	 * 
	 * @param pubKey
	 *            硬算法公钥
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public static byte[] hardKey2SoftPubKey(JKey pubKey) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(pubKey.getKey());
		ASN1InputStream dis = new ASN1InputStream(bis);
		DERObject derObj;
		try {
			derObj = dis.readObject();
		} catch (Exception ex) {
			throw new PKIException("8137", "使用byte构造DER对象失败", ex);
		}
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(
				(ASN1Sequence) derObj);
		// Unlike the _SafeNet variant, returns the whole bit-string contents without trimming any
		// prefix.
		return spki.getPublicKeyData().getBytes();
	}

	/**
	 * 硬算法私钥转换为软算法私钥
	 * 
	 * @param privKey
	 *            硬算法私钥
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public static BigInteger hardKey2SoftPrivKey(JKey privKey) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(privKey.getKey());
		ASN1InputStream dis = new ASN1InputStream(bis);
		DERObject object;
		try {
			object = dis.readObject();
		} catch (Exception ex) {
			throw new PKIException("8137", "使用byte构造DER对象失败", ex);
		}
		// Element 1 of the top-level sequence must be an OCTET STRING holding the private scalar;
		// its octets are read as an unsigned integer.
		DEROctetString prv = (DEROctetString) ((ASN1Sequence) object)
				.getObjectAt(1);
		byte[] retbyte = prv.getOctets();
		return byteconvertInteger(retbyte);
	}

	/**
	 * 将软算法SM2签名数据转换为硬算法签名数据
	 * 
	 * @param r
	 *            R
	 * @param s
	 *            S
	 * @return 签名数据
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public static byte[] soft2HardSignData(BigInteger r, BigInteger s)
			throws Exception {

		// Each component is padded to at least 32 bytes before DER wrapping; longer byte arrays
		// pass through as they are.
		DERInteger d_r = new DERInteger(formatBigInteger32(r));
		DERInteger d_s = new DERInteger(formatBigInteger32(s));
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(d_r);
		v.add(d_s);
		DERObject sign = new DERSequence(v);
		return sign.getDEREncoded();
	}

	/**
	 * 将硬算法SM2签名数据转换为软算法签名数据
	 * 
	 * @param signdata
	 *            签名数据
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public static SM2Result Hard2softSignData(byte[] signdata) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(signdata);
		ASN1InputStream dis = new ASN1InputStream(bis);
		DERObject object;
		try {
			object = dis.readObject();
		} catch (Exception ex) {
			throw new PKIException("8137", "使用byte构造DER对象失败", ex);
		}
		// Only the first two sequence elements are read, as r then s; extra elements are ignored
		// and fewer than two throw NoSuchElementException.
		Enumeration e = ((ASN1Sequence) object).getObjects();
		BigInteger r = ((DERInteger) e.nextElement()).getValue();
		BigInteger s = ((DERInteger) e.nextElement()).getValue();
		// Decoded INTEGERs may come back negative when the encoder left out the sign byte, so they
		// are reinterpreted as unsigned.
		r = ConvertBigInt(r);
		s = ConvertBigInt(s);
		SM2Result sm2result = new SM2Result();
		sm2result.r = r;
		sm2result.s = s;
		return sm2result;
	}

	/**
	 * 将数据转为Java的BigInteger
	 * 
	 * @param data
	 *            待转数据
	 * @return 数据的Java的BigInteger表示
	 */
	public static BigInteger ConvertBigInt(BigInteger data) {
		// A negative value's two's-complement bytes start with a set top bit, so
		// byteconvertInteger reads them unsigned, e.g. -1 ({0xFF}) becomes 255. Non-negative
		// values are returned as they are.
		if (data.signum() < 0) {
			byte[] tmp = data.toByteArray();
			BigInteger rv = byteconvertInteger(tmp);
			data = rv;
		}
		return data;
	}

	/**
	 * 得到公钥和私钥，无公钥信息时私钥为null
	 * 
	 * @param pubparam
	 *            公钥信息
	 * @param priparam
	 *            私钥信息
	 * @return 公钥和私钥
	 */
	public static JKeyPair getSM2Key(ECPublicKeyParameters pubparam,
			ECPrivateKeyParameters priparam) throws Exception {
		JKeyPair pair = null;
		// With neither parameter, null is returned instead of a pair.
		if (pubparam == null && priparam == null) {
			return pair;
		}
		byte[] tmpq = null;
		JKey publicKey = null;
		JKey privateKey = null;
		if (pubparam != null) {
			ECPoint userKey = pubparam.getQ();
			// Drops the leading format byte of the point encoding so only the coordinate bytes
			// reach ECDSAParser.
			tmpq = new byte[userKey.getEncoded().length-1];
			System.arraycopy(userKey.getEncoded(), 1, tmpq, 0,userKey.getEncoded().length-1);
			publicKey = new JKey("SM2_Public",ECDSAParser.customData2SoftPublicKey(tmpq,null));
		}
		if (priparam != null) {
			// The private key is built only when a public point exists, because
			// customData2SoftECPrivKey is given the point bytes tmpq; otherwise the pair holds a
			// null private key.
			byte[] tmpd = byteconvert32(priparam.getD());
			if(tmpq != null){
				privateKey = new JKey("SM2_Private",ECDSAParser.customData2SoftECPrivKey(tmpq, tmpd));
			}
		}
		pair = new JKeyPair(publicKey, privateKey);
		return pair;
	}

	/**
	 * 将加密构造为加密数据ASN1格式
	 * 
	 * @param pubQ
	 *            公钥点
	 * @param dig
	 *            摘要值
	 * @param enc
	 *            加密数据
	 * @return 组装后的ASN1加密
	 * @throws Exception
	 */
	public static byte[] encedDataEncode(ECPoint pubQ, byte[] dig, byte[] enc)
			throws Exception {
		// Coordinates are padded to at least 32 bytes; the element order x, y, digest, ciphertext
		// is the one getXY, getHash and getEnc index by position.
		org.bouncycastle.asn1.DERInteger x = new org.bouncycastle.asn1.DERInteger(formatBigInteger32(pubQ.getX()
				.toBigInteger()));
		org.bouncycastle.asn1.DERInteger y = new org.bouncycastle.asn1.DERInteger(formatBigInteger32(pubQ.getY()
				.toBigInteger()));
		org.bouncycastle.asn1.DEROctetString derDig = new org.bouncycastle.asn1.DEROctetString(dig);
		org.bouncycastle.asn1.DEROctetString derEnc = new org.bouncycastle.asn1.DEROctetString(enc);
		org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();
		v.add(x);
		v.add(y);
		v.add(derDig);
		v.add(derEnc);
		org.bouncycastle.asn1.DERSequence seq = new org.bouncycastle.asn1.DERSequence(v);
		return Parser.writeDERObj2Bytes(seq);
	}

	/**
	 * 获取加密信息中的X,Y
	 */
	public static List<BigInteger> getXY(byte[] encedData) throws Exception {
		// Returns the x and y INTEGER values as signed BigIntegers, without ConvertBigInt; a
		// non-DERSequence input throws ClassCastException.
		org.bouncycastle.asn1.DERSequence der = (org.bouncycastle.asn1.DERSequence) Parser.writeBytes2DERObj(encedData);
		org.bouncycastle.asn1.DERInteger x = (org.bouncycastle.asn1.DERInteger) der.getObjectAt(0);
		org.bouncycastle.asn1.DERInteger y = (org.bouncycastle.asn1.DERInteger) der.getObjectAt(1);
		List<BigInteger> ls = new ArrayList<BigInteger>();
		ls.add(x.getValue());
		ls.add(y.getValue());
		return ls;
	}

	/**
	 * 获取加密信息中的摘要值
	 */
	public static byte[] getHash(byte[] encedData) throws Exception {
		// Re-parses the whole encoding and takes element 2, the digest OCTET STRING.
		org.bouncycastle.asn1.DEROctetString data = (org.bouncycastle.asn1.DEROctetString) ((org.bouncycastle.asn1.DERSequence) Parser
				.writeBytes2DERObj(encedData)).getObjectAt(2);
		return data.getOctets();
	}

	/** 获取加密信息中的密文 */
	public static byte[] getEnc(byte[] encedData) throws Exception {
		// Element 3 of the same sequence holds the ciphertext.
		org.bouncycastle.asn1.DEROctetString data = (org.bouncycastle.asn1.DEROctetString) ((org.bouncycastle.asn1.DERSequence) Parser
				.writeBytes2DERObj(encedData)).getObjectAt(3);
		return data.getOctets();
	}

	/** 获取解密的私钥 */
	public static BigInteger getPrivKeyD(JKey privKey) throws Exception {
		// Same layout as hardKey2SoftPrivKey, but parsed through Parser and required to be a
		// DERSequence.
		byte[] data = ((org.bouncycastle.asn1.DEROctetString) ((org.bouncycastle.asn1.DERSequence) Parser
				.writeBytes2DERObj(privKey.getKey())).getObjectAt(1)).getOctets();
		return byteconvertInteger(data);
	}

	/** 由私钥数据构造私钥，公钥点由私钥推算 */
	public static JKey getPrvKey(byte[] data) throws Exception {
		BigInteger sftd = byteconvertInteger(data);
		// The public point is computed as ecc_point_g from SM2.Instance() multiplied by the
		// unsigned scalar, so no stored public key is needed.
		ECPoint ecpub = SM2.Instance().ecc_point_g.multiply(sftd);
		byte[] tmpq = new byte[ecpub.getEncoded().length-1];
		System.arraycopy(ecpub.getEncoded(), 1, tmpq, 0,ecpub.getEncoded().length-1);
		// The caller's original bytes are passed as the private part rather than a re-padded form
		// of the scalar.
		return new JKey("SM2_Private",ECDSAParser.customData2SoftECPrivKey(tmpq, data));
	}
}
