/*
 * Builds and reads a DER container that holds a password-encrypted SM2 private key and its
 * certificate, and keeps the last successfully read pair in static fields. genSM2FileFromJIT
 * writes SEQUENCE { INTEGER 1, SEQUENCE { data OID, SM4 OID, OCTET STRING encrypted key },
 * SEQUENCE { data OID, OCTET STRING certificate } }. The parseSMFile overloads take a path, a
 * stream, or raw or Base64 bytes, and all of them end in the byte-array overload, which walks the
 * same layout back. Both directions derive the SM4 key and IV from the password in the same way,
 * so a file only opens with the password it was written with. getCert and getPrvKey return null
 * until some parseSMFile call has succeeded.
 */
package cn.com.talvevo.ida.util.pki.util;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.util.io.Streams;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM3Digest;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM4;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Sm4_Context;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Util;
import org.bouncycastle.util.encoders.Base64;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class SMFileTool{
	
	/**
	 * Shared by every caller in the process. Both are written together only after a parse fully
	 * succeeds, so a failed parse leaves the previous pair in place.
	 */
	private static X509Cert cert = null;
	private static JKey prvKey = null;

	/**
	 * Encrypts the private scalar d of jitPri with a key derived from sm2Pass and wraps it
	 * together with jitcert's encoding. A failure to read the key, encode the password or encrypt
	 * becomes a PKIException with code 8243.
	 */
	public static byte[] genSM2FileFromJIT(String sm2Pass,X509Cert jitcert,JKey jitPri) throws PKIException{
		
		ASN1EncodableVector v = new ASN1EncodableVector();
		DERInteger version = new DERInteger(1);//版本
		v.add(version);
		
		//构成私钥信息
		ASN1EncodableVector prvInfo = new ASN1EncodableVector();
		BigInteger d;
		try {
			d = Util.getPrivKeyD(jitPri);
		} catch (Exception e1) {
			throw new PKIException("8243", "产生SM2文件失败, parse private key error.");
		}
		byte[] src ;
		try {
			src = sm2Pass.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new PKIException("8243", "产生SM2文件失败, get pass utf8 error.");
		}
		// Four-byte big-endian counter value 1 (00 00 00 01), hashed after the password.
		// parseSMFile appends the same bytes, and changing either side makes the derived keys
		// differ.
		byte[] ct = new byte[4];
		ct[3]=1;
		
		SM3Digest sm3 = new SM3Digest();
		sm3.update(src, 0, src.length);
		sm3.update(ct, 0, ct.length);
		
		byte[] hash = new byte[32];
		sm3.doFinal(hash, 0);
		
		byte[] syskey = new byte[16];
		byte[] IV = new byte[16];
		// The 32-byte SM3 hash is split in half: bytes 0-15 become the CBC IV and bytes 16-31 the
		// SM4 key.
		System.arraycopy(hash, 0, IV, 0, 16);
		System.arraycopy(hash, 16, syskey, 0, 16);
		
		Sm4_Context ctx = new Sm4_Context();
		SM4 sm4 = new SM4();
		// Padding must match the setting in parseSMFile, which also turns it on before decrypting.
		ctx.isPadding=true;
		
		try {
			sm4.sm4_setkey_enc(ctx, syskey);
			byte[] output = sm4.sm4_crypt_cbc(ctx, IV, Util.byteconvert32(d));
			DEROctetString encPrv = new DEROctetString(output);
			prvInfo.add(PKCSObjectIdentifiers.gm_PKCS7_data);
			prvInfo.add(PKCSObjectIdentifiers.gm_SM4);
			prvInfo.add(encPrv);
			
			DERSequence prvSec = new DERSequence(prvInfo);
			v.add(prvSec);
		} catch (Exception e) {
			throw new PKIException("8243", "产生SM2文件失败,encrypt private key error.");
		}
		
		//构成公钥信息
		ASN1EncodableVector pubInfo = new ASN1EncodableVector();
		DEROctetString pubcert = new DEROctetString(jitcert.getEncoded());
		pubInfo.add(PKCSObjectIdentifiers.gm_PKCS7_data);
		pubInfo.add(pubcert);
		DERSequence pubSec = new DERSequence(pubInfo);
		v.add(pubSec);
		
		// Element order matters: parseSMFile reads the private-key sequence at index 1 and the
		// certificate sequence at index 2, so the version integer must stay first.
		return Parser.writeDERObj2Bytes(new DERSequence(v));
	
	}
	
	/**
	 * Reads the whole file and hands the bytes to the byte-array overload; any read error becomes
	 * code 8241.
	 */
	public static void parseSMFile(String path,String sm2Pass) throws PKIException{
		byte[] bs ;
		try {
			bs = readfile(path);
		} catch (Exception e) {
			throw new PKIException("8241","读取SM2文件失败");
		}
		parseSMFile(bs, sm2Pass);
		
	}
	
	public static void parseSMFile(InputStream stream,String sm2Pass) throws PKIException{
		byte[] fileData ;
		try {
			fileData = Streams.readAll(stream);
		} catch (Exception e) {
			throw new PKIException("8241","读取SM2文件失败");
		}
		parseSMFile(fileData, sm2Pass);
	}

	/**
	 * Accepts DER directly or its Base64 text, as detected by Parser.isBase64Encode. The
	 * certificate is parsed before the password is used, and the static fields change only at the
	 * very end.
	 */
	public static void parseSMFile(byte[] input,String sm2Pass) throws PKIException{
		byte[] fileData = input;
		byte[] sm2data;
		if(Parser.isBase64Encode(fileData)){
			sm2data = Base64.decode(Parser.convertBase64(fileData));
		}else{
			sm2data = fileData;
		}
		DERObject derObj = Parser.writeBytes2DERObj(sm2data);
		if(derObj == null) throw new PKIException("8242", "解析SM2文件失败, convert der object error.");
		
		DERSequence der = (DERSequence)derObj;
		if(der == null) throw new PKIException("8242", "解析SM2文件失败, convert der object error.");
		
		// Index 1 is the private-key sequence; its element at index 2 is the encrypted key, after
		// the two OIDs.
		DERSequence priv = (DERSequence)der.getObjectAt(1);
		if(priv == null) throw new PKIException("8242", "解析SM2文件失败, get private key object error.");
		
		DEROctetString data = (DEROctetString)priv.getObjectAt(2);
		byte[] prvEnc = data.getOctets();

		// Index 2 is the certificate sequence, whose element at index 1 is the DER certificate.
		DERSequence certSeq = (DERSequence)der.getObjectAt(2);
		if(certSeq == null) throw new PKIException("8242", "解析SM2文件失败, get cert object error.");
		
		DEROctetString certInfo = (DEROctetString)certSeq.getObjectAt(1);
		if(certInfo == null) throw new PKIException("8242", "解析SM2文件失败, get certinfo object error.");
		
		X509Cert parsedCert = new X509Cert(certInfo.getOctets());
		
		//解析私钥
		byte[] src ;
		try {
			src = sm2Pass.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			throw new PKIException("8242", "解析SM2文件失败, convert pass to utf8 error.");
		}
		
		// Uses the same counter, SM3 hash and IV/key split as genSM2FileFromJIT, so a different
		// password yields a different key and IV.
		byte[] ct = new byte[4];
		ct[3]=1;
		
		SM3Digest sm3 = new SM3Digest();
		sm3.update(src, 0, src.length);
		sm3.update(ct, 0, ct.length);
		
		byte[] hash = new byte[32];
		sm3.doFinal(hash, 0);
		
		byte[] syskey = new byte[16];
		byte[] IV = new byte[16];
		System.arraycopy(hash, 0, IV, 0, 16);
		System.arraycopy(hash, 16, syskey, 0, 16);
		
		Sm4_Context ctx = new Sm4_Context();
		SM4 sm4 = new SM4();
		ctx.isPadding=true;
		
		try {
			sm4.sm4_setkey_dec(ctx, syskey);
			byte[] output = sm4.sm4_crypt_cbc(ctx, IV, prvEnc);
			JKey parsedKey = Util.getPrvKey(output);
			// The only place the static pair is assigned, after decryption and key parsing have
			// both succeeded.
			cert = parsedCert;
			prvKey = parsedKey;
		} catch (Exception e) {
			throw new PKIException("8242", "解析SM2文件失败, decrypt private key error.");
		}
	}
	
	public static X509Cert getCert(){
		return cert;
	}
	
	public static JKey getPrvKey(){
		return prvKey;
	}
	
	/**
	 * Reads the file into a buffer sized from its length, which is cast to int.
	 */
	public static byte[] readfile(String filename) throws Exception {
		RandomAccessFile f = new RandomAccessFile(filename, "r");
		byte[] ret = new byte[(int) f.length()];
		f.read(ret);
		f.close();
		return ret;
	}
	
	public static void main(String args[]) throws PKIException{
		parseSMFile("d:/1.p12",  "123456");
	}
}
