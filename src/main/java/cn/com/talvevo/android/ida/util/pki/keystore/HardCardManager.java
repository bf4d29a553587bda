/*
 * Manages certificates and key pairs on a hardware crypto card through one card session that the
 * constructor opens after initializing both the software and the hardware libraries. Key
 * generation produces PKCS#10 requests whose private key stays on the card and is addressed by a
 * CKID string, and later imports attach certificates, public keys and private keys to that same
 * CKID. Dual-certificate imports pack several hex-encoded items into one length-prefixed blob and
 * store it as a single certificate object under a fixed label. PFX imports and the private key
 * lookup pair a card signature with a software verification to match keys to certificates.
 * Finalize releases the hardware library.
 */
package cn.com.talvevo.android.ida.util.pki.keystore;

import android.util.Log;

import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.android.ida.util.log.JITLOG;
import cn.com.talvevo.android.ida.util.pki.cipher.JKey_Android;
import cn.com.talvevo.android.ida.util.pki.cipher.lib.JExtCardLib;
import cn.com.talvevo.android.ida.util.pki.cipher.param.GenKeyAttribute_Android;
import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS12;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.RecipientInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.SignedAndEnvelopedData;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Util;
import org.bouncycastle.util.encoders.Hex;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.UUID;

public class HardCardManager {
	/**
	 * Configuration name passed to the hardware library's initialize, openSession and finalize
	 * calls, so the same name must reach all three.
	 */
	private String cfg = "PKITOOL";
	
	private JCrypto jcrypto = JCrypto.getInstance();
    /**
     * Card session shared by every public method; it is set only in the constructor, which throws
     * if it cannot be opened.
     */
    JExtCardLib session = null;
       
	public HardCardManager() throws Exception{
		JITLOG.LOG(" HardCardManager构造函数......begin");
		
		JITLOG.LOG("jcrypto 初始化软库");
		// The software library is initialized first because ImportPFXCert and
		// getPrivateKeyByPubKey later open software sessions to verify signatures.
		jcrypto.initialize("JSOFT_LIB", null);
		
		JITLOG.LOG("jcrypto 初始化硬库");	
		jcrypto.initialize("JHARD_ANDROID", cfg);
		
		// A null session ends construction with a PKIException, so a built instance always holds a
		// usable session reference.
		session = (JExtCardLib) jcrypto.openSession("JHARD_ANDROID", cfg);
		if( session == null){
			JITLOG.LOG(" HardCardManager构造函数......异常.  jcrypto.openSession(JCrypto.JHARD_ANDROID, cfg) == null");	
			throw new PKIException("HardCardManager create session error!");
		}
		
		this.cfg = cfg;
		JITLOG.LOG(" HardCardManager构造函数......end");	
	}
	
	/**
	 * A fresh random UUID string becomes the CKID for the new key pair; callers keep it from the
	 * returned data to import the issued certificate under the same id.
	 */
	public P10RequestData genP10Request(String subject,String keyType,int keySize)throws Exception{
		JITLOG.LOG("函数开始");	
		String CKID = UUID.randomUUID().toString();
		JITLOG.LOG("产生CKID号：{0}",CKID);
		
		P10RequestData p10data = genP10Request(CKID,subject,keyType,keySize);
		JITLOG.LOG("函数结束");	
		
		return p10data;
	}
	
	/**
	 * Renews a key under an existing CKID: the old key pair and then the old certificate are
	 * destroyed first, and if either removal reports failure no new key is generated and null is
	 * returned. A failed certificate removal after a successful key removal leaves the CKID with
	 * neither object.
	 */
	public P10RequestData genP10Request4Update(String CKID,String subject,String keyType,int keySize)throws Exception{
		P10RequestData data = null;
		JITLOG.LOG("函数开始");	
		
		if(!DestroyKeyPair(CKID)){
			JITLOG.LOG("根据CKID 删除密钥对失败，CKID号：{0}",CKID);
		}else if(!DestroyCert(CKID)){
			JITLOG.LOG("根据CKID 删除证书失败 ，CKID号：{0}",CKID);
		}else{
		
			data = genP10Request(CKID,subject,keyType,keySize);
			JITLOG.LOG("函数结束");	
		}			
		return data;
	}
	
	/**
	 * Stores only the certificate object, with the subject as label, under a caller-chosen CKID,
	 * normally one returned by genP10Request whose key pair already sits on the card; no public
	 * key object is created here.
	 */
	public boolean ImportCert(String CKID, X509Cert cert) throws Exception {
		boolean result = false;
		JITLOG.LOG("函数开始");	
		JITLOG.LOG("CKID:{0} ,cert subject:{1}",CKID,cert.getSubject());	
		byte[] lable = cert.getSubject().getBytes();

		if (!session.createCertObject(lable, cert.getEncoded(), CKID.getBytes())) {
			JITLOG.LOG("函数结束，失败");	
			
		}else{
			JITLOG.LOG("函数结束，成功");	
			result = true;
		}
		return result;
	}

	/**
	 * Imports a certificate without a matching private key: a random CKID links a certificate
	 * object and a public key object that share the subject label. If the public key step fails,
	 * the certificate object already created stays on the card.
	 */
	public boolean ImportCert(X509Cert cert) throws Exception {
		boolean result = false;
		JITLOG.LOG("函数开始");
		
		byte[] CKID =  UUID.randomUUID().toString().getBytes();
		byte[] lable = cert.getSubject().getBytes();
		
		
		JITLOG.LOG("CKID:{0} ,lable:{1}",new String(CKID),cert.getSubject());	

		if (!session.createCertObject(lable, cert.getEncoded(), CKID)) {
			JITLOG.LOG("函数结束，创建证书对象失败");	
			
		}else if(!session.createPublicKeyObject(CKID, lable, cert.getPublicKey())){
			JITLOG.LOG("函数结束，创建证书公钥对象失败");	
			
		}else{
			JITLOG.LOG("函数结束，成功");	
			result = true;
		}
		return result;
	}
	
	public boolean UpdateDoubleCert(String CKID, X509Cert cert
			,X509Cert envCert) throws Exception {
		JITLOG.LOG("函数开始");
		JITLOG.LOG("CKID:{0} ,cert subject:{1}",CKID,cert.getSubject());	
		// The same fixed label is used by ImportDoubleCert, so this call writes a two-item blob
		// holding just the signing and encryption certificates under the CKID.
		byte[] lable = "sm2DoubleCert".getBytes();

		// Layout: 2-byte item count, then per item a 5-byte decimal length followed by hex-encoded data
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] num = new byte[2];
		// The count is written as ASCII digits into a zero-filled 2-byte field, so "2" becomes the
		// digit followed by one zero byte.
		System.arraycopy(String.valueOf(2).getBytes(), 0, num, 0,String.valueOf(2).getBytes().length);
		baos.write(num);
		
		byte[] certEncode = Hex.encode(cert.getEncoded());
        // Worked example: a 600-byte DER certificate hex-encodes to 1200 bytes, whose length
        // "1200" fills four bytes of the 5-byte field and leaves the fifth zero. A hex length
        // above 99999 has six digits and makes arraycopy throw IndexOutOfBoundsException.
        byte[] length = String.valueOf(certEncode.length).getBytes();
        byte[] len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(certEncode);
        
        certEncode = Hex.encode(envCert.getEncoded());
        length = String.valueOf(certEncode.length).getBytes();
        len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(certEncode);
        
        byte[] data = baos.toByteArray();
        
        if (!session.createCertObject(lable, data, CKID.getBytes())) {
			JITLOG.LOG("函数结束，失败");					
		}else{
			JITLOG.LOG("函数结束，成功");	
			return true;
		}
		return false;
	}
	
	public boolean ImportDoubleCert(String CKID, X509Cert cert
			,X509Cert envCert,byte[] envPriKey) throws Exception {
		JITLOG.LOG("函数开始");
		JITLOG.LOG("CKID:{0} ,cert subject:{1}",CKID,cert.getSubject());	
		byte[] lable = "sm2DoubleCert".getBytes();
		
		String encType;
		byte[] encedSysKey;
		byte[] pubData;
		byte[] encedPriKey;
        
        // The encryption private key arrives as DER, and its first element chooses the parser: an
        // INTEGER means a SignedAndEnvelopedData structure, anything else the older sequence of
        // algorithm, wrapped key, public key bits and encrypted key bits.
        ASN1Sequence seq = DERSequence.getInstance(
				Parser.writeBytes2DERObj(envPriKey));
        
        DEREncodable obj = seq.getObjectAt(0);
        if(obj instanceof DERInteger){
        	JITLOG.LOG("GO TO NEW CA");	
        	SignedAndEnvelopedData senvData = SignedAndEnvelopedData
        	.getInstance(Parser.writeBytes2DERObj(envPriKey));
        	String oid = senvData.getEncryptedContentInfo().
        		getContentEncryptionAlgorithm().getObjectId().getId();
        	// The content encryption OID maps to the type name stored in the blob: SM4 and SM1 by
        	// OID, every other OID to "SF33". SM1 is refused with a PKIException when the
        	// configured hard type is "JITMODEL".
        	if (oid.equals(PKCSObjectIdentifiers.gm_SM4.getId())) {
				encType = "SM4";		
			} else if (oid.equals(PKCSObjectIdentifiers.gm_SM1.getId())) {
				if("JITMODEL".equals(PKIConstant.getJHardType())){
					System.out.println("... "+PKIConstant.getJHardType()+",no support Mechanism sm1");
					throw new PKIException("C0000903","密码模块 不支持sm1算法!");	
				}
				encType = "SM1";	
			} else {
				encType = "SF33";
			}
        	
        	// Only the first recipient's encrypted key is taken as the wrapped symmetric key;
        	// further recipients are ignored.
        	RecipientInfo info = RecipientInfo.getInstance(((DERSet)senvData.getRecipientInfos()).getObjectAt(0));
        	encedSysKey = Hex.encode(info.getEncryptedKey().getOctets());
        	// The public key is read from the encryption certificate and converted with
        	// Util.hardKey2SoftPubKey rather than taken from the envelope.
        	pubData = Hex.encode(Util.hardKey2SoftPubKey(envCert.getPublicKey()));
        	encedPriKey = Hex.encode(senvData.getEncryptedContentInfo().getEncryptedContent().getOctets());
        	
        }else{
        	JITLOG.LOG("GO TO OLD CA");	
    		AlgorithmIdentifier algo = AlgorithmIdentifier
    			.getInstance(seq.getObjectAt(0));
    		String oid = algo.getObjectId().getId();
            if (oid.equals(PKCSObjectIdentifiers.gm_SM4.getId())) {
    			encType = "SM4";		
    		} else if (oid.equals(PKCSObjectIdentifiers.gm_SM1.getId())) {
    			if("JITMODEL".equals(PKIConstant.getJHardType())){
    				System.out.println("... "+PKIConstant.getJHardType()+",no support Mechanism sm1");
    				throw new PKIException("C0000903","密码模块 不支持sm1算法!");	
    			}
    			encType = "SM1";	
    		} else {
    			encType = "SF33";
    		}
    		// In the older layout the second element is re-encoded whole as DER, while elements
    		// three and four are DER bit strings whose raw bytes are used; a different element
    		// type there fails the cast with ClassCastException.
    		encedSysKey = Hex.encode(Parser.writeDERObj2Bytes(seq.getObjectAt(1)));
    		pubData = Hex.encode(((DERBitString) seq.getObjectAt(2)).getBytes());
    		encedPriKey = Hex.encode(((DERBitString) seq.getObjectAt(3))
    				.getBytes());
        }
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] num = new byte[2];
		// Six items follow in this order: signing certificate, encryption certificate, encryption
		// type, wrapped symmetric key, public key, encrypted private key. Each uses the 5-byte
		// decimal length prefix.
		System.arraycopy(String.valueOf(6).getBytes(), 0, num, 0,String.valueOf(6).getBytes().length);
		baos.write(num);

		byte[] certEncode = Hex.encode(cert.getEncoded());
        byte[] length = String.valueOf(certEncode.length).getBytes();
        byte[] len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(certEncode);
        
        certEncode = Hex.encode(envCert.getEncoded());
        length = String.valueOf(certEncode.length).getBytes();
        len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(certEncode);
        
        // The type name is hex-encoded too, so "SM4" becomes six bytes and its length field reads
        // "6".
        byte[] encTypeByte = Hex.encode(encType.getBytes());
        length = String.valueOf(encTypeByte.length).getBytes();
        len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(encTypeByte);
        
        // These three values were already hex-encoded while parsing, so they are written directly.
        length = String.valueOf(encedSysKey.length).getBytes();
        len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(encedSysKey);
        
        length = String.valueOf(pubData.length).getBytes();
        len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(pubData);
        
        length = String.valueOf(encedPriKey.length).getBytes();
        len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(encedPriKey);
        
        byte[] data = baos.toByteArray();
        
        // The whole blob is one certificate object under the CKID; a false return from the card
        // gives false, while exceptions from parsing or the card propagate.
        if (!session.createCertObject(lable, data, CKID.getBytes())) {
			JITLOG.LOG("函数结束，失败");					
		}else{
			JITLOG.LOG("函数结束，成功");	
			return true;
		}
		return false;
	}
	
	public boolean UpdateRSADoubleCert(String CKID, X509Cert cert
			,X509Cert envCert) throws Exception {
		JITLOG.LOG("函数开始");
		JITLOG.LOG("CKID:{0} ,cert subject:{1}",CKID,cert.getSubject());	
		// RSA counterpart of UpdateDoubleCert: same two-item layout, stored under the
		// "rsaDoubleCert" label.
		byte[] lable = "rsaDoubleCert".getBytes();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] num = new byte[2];
		System.arraycopy(String.valueOf(2).getBytes(), 0, num, 0,String.valueOf(2).getBytes().length);
		baos.write(num);
		
		byte[] certEncode = Hex.encode(cert.getEncoded());
        byte[] length = String.valueOf(certEncode.length).getBytes();
        byte[] len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(certEncode);
        
        certEncode = Hex.encode(envCert.getEncoded());
        length = String.valueOf(certEncode.length).getBytes();
        len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(certEncode);
        
        byte[] data = baos.toByteArray();
        
        if (!session.createCertObject(lable, data, CKID.getBytes())) {
			JITLOG.LOG("函数结束，失败");					
		}else{
			JITLOG.LOG("函数结束，成功");	
			return true;
		}
		return false;
	}
	
	public boolean ImportRSADoubleCert(String CKID, X509Cert cert
			,X509Cert envCert, byte[] encedSysKey, String encType,
			byte[] encedPriKey, JKeyPair keyPair) throws Exception {
		Log.i("RSADoubleCert", "encType："+encType);
		// Only "3DES" and "SM1" pass this check; any other value, null included, throws before
		// anything is written to the card.
		if(!"3DES".equals(encType) && !"SM1".equals(encType)){
			throw new Exception("..temporary no support Mechanism ");
		}
		
		JITLOG.LOG("函数开始");
		JITLOG.LOG("CKID:{0} ,cert subject:{1}",CKID,cert.getSubject());	
		byte[] lable = "rsaDoubleCert".getBytes();
		
		byte[] pubData = Hex.encode(Util.hardKey2SoftPubKey(envCert.getPublicKey()));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] num = new byte[2];
		System.arraycopy(String.valueOf(6).getBytes(), 0, num, 0,String.valueOf(6).getBytes().length);
		baos.write(num);

		byte[] certEncode = Hex.encode(cert.getEncoded());
        byte[] length = String.valueOf(certEncode.length).getBytes();
        byte[] len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(certEncode);
        
        certEncode = Hex.encode(envCert.getEncoded());
        length = String.valueOf(certEncode.length).getBytes();
        len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(certEncode);
        
        byte[] encTypeByte = Hex.encode(encType.getBytes());
        length = String.valueOf(encTypeByte.length).getBytes();
        len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(encTypeByte);
        
        // Unlike ImportDoubleCert, the wrapped key and encrypted private key come in raw and are
        // hex-encoded here before their lengths are measured.
        byte[] encedSysKeyByte = Hex.encode(encedSysKey);
        length = String.valueOf(encedSysKeyByte.length).getBytes();
        len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(encedSysKeyByte);
        
        length = String.valueOf(pubData.length).getBytes();
        len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(pubData);
        
        byte[] encedPriKeyByte = Hex.encode(encedPriKey);
        length = String.valueOf(encedPriKeyByte.length).getBytes();
        len = new byte[5];
        System.arraycopy(length, 0, len, 0, length.length);
        baos.write(len);
        baos.write(encedPriKeyByte);
		
        byte[] data = baos.toByteArray();
        
        if (!session.createCertObject(lable, data, CKID.getBytes())) {
			JITLOG.LOG("函数结束，失败");					
		}else{
			JITLOG.LOG("函数结束，成功");	
			return true;
		}
		return false;
	}
	
		
	/**
	 * Puts an existing key pair on the card under one CKID with the subject as label for both
	 * objects. If the private key step fails, the public key object already created is left in
	 * place.
	 */
	public boolean ImportCertKey(String CKID ,String subject , JKey pubKey , JKey priKey)throws Exception{
		boolean result = false;
		JITLOG.LOG("函数开始");	


		if(!session.createPublicKeyObject(CKID.getBytes(),subject.getBytes(),pubKey)){
			JITLOG.LOG("函数结束，创建证书公钥对象失败。CKID:{0} ,lable:{1}",CKID,subject);	
			
		}else if(!session.createPrivateKeyObject(CKID.getBytes(), subject.getBytes(),priKey)){
			JITLOG.LOG("函数结束，创建证书私钥对象失败。CKID:{0} ,lable:{1}",CKID,subject);	
			
		}else{
			JITLOG.LOG("函数结束，成功");	
			result = true;
		}
		return result;
	}
	
	public boolean ImportPFXCert(byte[] pfx_data, String pw)throws Exception {
		boolean result = false;
		JITLOG.LOG("函数开始");
		
		// The software session verifies signatures made on the card, letting the loop tell which
		// certificate in the PFX matches its private key.
		Session session_soft = jcrypto.openSession("JSOFT_LIB");
		JITLOG.LOG("打开软库成功");
		// Sample data signed with the PFX private key to find which certificate belongs to it
		byte[] SOURCE = "示例签名源数据ExampleSource327"
				.getBytes();
		PKCS12 p12 = new PKCS12();
		p12.load(pfx_data);
		// The password is applied before keys or certificates are read; the extracted private key
		// is then tested for an empty key value.
		p12.decrypt(pw.toCharArray());

		JKey privateKey = p12.getPrivateKey();
		X509Cert cert[] = p12.getCerts();

		if(privateKey.getKey() == null){
			JITLOG.LOG("函数结束，在pfx中获取私钥失败");	
			
		}
		else{
			JITLOG.LOG("在pfx中获取证书和私钥成功");
			
			// The private key is first stored under a throwaway CKID only so the card can sign
			// with it; the real CKIDs are assigned per certificate below.
			byte[] tempCKID = UUID.randomUUID().toString().getBytes();
			if (session.createPrivateKeyObject(tempCKID, "".getBytes(),
					privateKey)) {

				// The temporary key is destroyed on every way out, failures included.
				try {
				JKey tempPriKey = new JKey("RSA_Private_CKID", tempCKID);

				Mechanism cryptoM = new Mechanism("SHA1withRSAEncryption");
				
				byte[] signedData = session.sign(cryptoM,
							tempPriKey, SOURCE);
				JITLOG.LOG("用私钥做签名成功");

				// Every certificate in the PFX gets its own random CKID with a certificate object
				// and a public key object, and the private key is added only where the software
				// check accepts the card signature. An early return leaves objects already created
				// on the card.
				for (int i = 0; i < cert.length; i++) {
					byte[] CKID = UUID.randomUUID().toString().getBytes();
					byte[] lable = cert[i].getSubject().getBytes();
					JITLOG.LOG("产生CKID : {0} , lable : {1}",new String(CKID),cert[i].getSubject());	

					if(!session.createCertObject(lable, cert[i].getEncoded(),CKID)){
						JITLOG.LOG("函数结束，导入证书失败");	
						return false;
						
					}
						
						
					if(!session.createPublicKeyObject(CKID,
							lable, cert[i].getPublicKey())){
						JITLOG.LOG("函数结束，导入公钥失败");	
						return false;
					}

					if (session_soft.verifySign(cryptoM,
								cert[i].getPublicKey(), SOURCE, signedData)) {

						if (!session.createPrivateKeyObject(CKID,
								lable,privateKey)) {
							JITLOG.LOG("函数结束，导入私钥失败");	
							return false;
						
						}

						// The result turns true when at least one certificate matched the private
						// key, so a PFX whose certificates all fail the check returns false even
						// though those certificates were imported.
						result = true;
					}
				}		
				} finally {
					// The temporary object is removed through DestroyKeyPair, which addresses card
					// objects by CKID string, so the bytes are turned back into that string.
					DestroyKeyPair(new String(tempCKID));
				}
				JITLOG.LOG("函数结束，成功");	

			}else{
				JITLOG.LOG("函数结束，导入私钥失败");	
				
			}
		}
		
		return result;

	}
	
	
	/**
	 * The card finds the pair by the CKID set on the attribute with user CKID enabled; the "RSA"
	 * mechanism name only carries that attribute here.
	 */
	public boolean DestroyKeyPair(String CKID) throws Exception {
		JITLOG.LOG("函数开始");	
		
		GenKeyAttribute_Android genKeyAttribute = new GenKeyAttribute_Android();
		genKeyAttribute.setUserCKID(true);
		genKeyAttribute.setCkID(CKID);
		
		Mechanism mechanism = new Mechanism("RSA", genKeyAttribute);
		
		boolean isTF = session.DestroyKeyPair(mechanism);
		
		JITLOG.LOG("函数结束，{0}",isTF?"成功":"失败");	
		
		return isTF;
	}
	
	public boolean DestroyCert(String CKID) throws Exception {
		JITLOG.LOG("函数开始");	
		
		
		// A null label leaves the CKID as the only value passed to identify the certificate
		// object.
		boolean isTF = session.destroyCertObject(null,CKID.getBytes());
		
		JITLOG.LOG("函数结束，{0}",isTF?"成功":"失败");	
		return isTF;
		
	}
	
	public List<KeyEntry> getCerts() throws Exception{
		List<KeyEntry> list = null;
		
		JITLOG.LOG("函数开始");	
		
			// The list comes straight from the card session and is not filtered or copied here.
			list = session.getCerts();
		
		
		JITLOG.LOG("函数结束,成功");	
		return list;
	}

	public boolean ChangePin(String oldPin,String newPin)throws Exception{
		JITLOG.LOG("函数开始");	
		
		// Both PINs are converted with the platform default charset, so the same strings must be
		// passed on later verifyPin calls to match.
		boolean isTF = session.ChangePin(oldPin.getBytes(), newPin.getBytes());
		
		JITLOG.LOG("函数结束，{0}",isTF?"成功":"失败");	
		return isTF;
	}

	
	/**
	 * Finds the card private key matching a public key by trial: each card CKID signs a fixed test
	 * string and the software session checks the signature against pubKey. The first match is
	 * returned; no match or a PKIException gives null.
	 */
	private JKey getPrivateKeyByPubKey(JKey pubKey){
		JKey privateKey = null;
		
		byte[] sourceData = "test0123456789".getBytes();
		Mechanism mechanism;

		Session soft_session;
		
		try {
			soft_session = jcrypto.openSession("JSOFT_LIB");
			mechanism = new Mechanism("SHA1withRSAEncryption");

			if( session instanceof JExtCardLib){
				
				
				// Sign with each card key and check the signature against the given public key
				List<byte[]> ckids = session.getCKIDList();
				for (byte[] ckid : ckids) {
					String ckidStr = new String(ckid);
					
					privateKey = new JKey_Android("RSA_Private_CKID", ckid);
					
					byte[] sign = session.sign(mechanism, privateKey, sourceData);
					
					boolean matched = soft_session.verifySign(mechanism, pubKey, sourceData, sign);
					if (matched) {
						break;
					}
					// Cleared so a key that failed the check is never returned after the loop runs
					// out.
					privateKey = null;
				}	
			}
				
		} catch (PKIException e) {
			JITLOG.LOG("查找私钥失败：{0}", e.getMessage());
			privateKey = null;
		}
		
		return privateKey;
	}

	/**
	 * Key type is compared case-insensitively; "RSA" pairs with SHA1withRSAEncryption and "SM2"
	 * with SM3withSM2Encryption, and any other type returns null before touching the card.
	 */
	private P10RequestData genP10Request(String CKID,String subject,String keyType,int keySize)throws Exception{
		
		Mechanism genKeyM = null;

		String signAlg = null;
		
		JITLOG.LOG("函数开始");	
		
		if(keyType.equalsIgnoreCase("RSA")){
			
			GenKeyAttribute_Android genKeyAttribute = new GenKeyAttribute_Android();
			genKeyAttribute.setUserCKID(true);
			genKeyAttribute.setCkID(CKID);
			genKeyAttribute.setCkLable(subject);
			
			genKeyM = new Mechanism("RSA",genKeyAttribute);
			
			signAlg = "SHA1withRSAEncryption";
			JITLOG.LOG("构建RSA算法 属性 成功");	
		}
		else if(keyType.equalsIgnoreCase("SM2")){
			GenKeyAttribute_Android genKeyAttribute = new GenKeyAttribute_Android();
			genKeyAttribute.setUserCKID(true);
			genKeyAttribute.setCkID(CKID);
			genKeyAttribute.setCkLable(subject);
			
			genKeyM = new Mechanism("SM2",genKeyAttribute);
			signAlg = "SM3withSM2Encryption";
			JITLOG.LOG("构建SM2算法 属性 成功");	
		}else{
			JITLOG.LOG("函数结束，失败。不是RSA密钥");	
			return null;
		}
		
		// The pair is generated on the card under the CKID with the subject as label, and the
		// returned keys are handles the card session can use.
		JKeyPair keyPair = session.generateKeyPair(genKeyM, keySize);
		JITLOG.LOG("产生RSA密钥成功");	
		
		JKey pub = keyPair.getPublicKey();
		JKey prv = keyPair.getPrivateKey();

		// The request builder is given the card session so the request is signed with the
		// card-held private key.
		PKCS10 pKCS10Parser = new PKCS10(session);

		byte[] p10Request = pKCS10Parser.generateCertificationRequestData_B64(signAlg, subject, pub,null, prv);
		JITLOG.LOG("产生证书请求成功");	

		
		P10RequestData data = new P10RequestData();
		// The request is kept as the base64 text the builder returns, together with the CKID
		// needed for the later certificate import.
		data.setP10Request(new String(p10Request));
		data.setCKID(CKID);

        
		JITLOG.LOG("产生证书p10请求成功");
		JITLOG.LOG("函数结束，成功");	
		return data;
		
	}

	
	public boolean Finalize() throws Exception{
		JITLOG.LOG("函数开始");	
		
		// Only the hardware library is finalized here; the software library set up in the
		// constructor is not released by this call.
		boolean isTF = jcrypto.finalize("JHARD_ANDROID", cfg);
		
		JITLOG.LOG("函数结束，{0}",isTF?"成功":"失败");
		return isTF;
	}
	
	public P10RequestData getOldP10Request(String subject,String keyType,KeyEntry keyEntity) throws Exception {
		JITLOG.LOG("函数开始");	
		JITLOG.LOG("获取CKID号：{0}",keyEntity.getKey());
		
		// The CKID string is built from the bytes inside the entry's key, which for card keys are
		// the CKID itself.
		P10RequestData p10data = getOldP10Request(new String(keyEntity.getKey().getKey()),subject,keyType, keyEntity);
		
		JITLOG.LOG("函数结束");
		return p10data;
	}
	
	private P10RequestData getOldP10Request(String CKID,String subject,String keyType,KeyEntry keyEntity) throws Exception {
		String signAlg = null;
		P10RequestData data = null;
		
		JITLOG.LOG("函数开始");	
		
		// Only RSA entries are handled: the request reuses the existing card private key and the
		// public key from the entry's current certificate, so no new key is generated. Other key
		// types return null.
		if(keyType.equalsIgnoreCase("RSA")){
			signAlg = "SHA1withRSAEncryption";
			JITLOG.LOG("构建RSA算法 属性 成功");	
		
    		PKCS10 pKCS10Parser = new PKCS10(session);

    		byte[] p10Request = pKCS10Parser.generateCertificationRequestData_B64(signAlg, subject, keyEntity.getCert().getPublicKey(),null, keyEntity.getKey());
    		JITLOG.LOG("产生证书请求成功");	
    		
    	
    		
    		data = new P10RequestData();
    		data.setP10Request(new String(p10Request));
    		data.setCKID(CKID);

            
    		JITLOG.LOG("产生证书p10请求成功");
    		JITLOG.LOG("函数结束，成功");	
		}
		else{
			JITLOG.LOG("函数结束，失败。不是RSA密钥");	
		}
		return data;
		
	}
	
	public KeyEntry getEnvCert(String CKID)throws Exception{
		KeyEntry keyEntry = null;
		
		JITLOG.LOG("函数开始");	
		
		// The encryption certificate is looked up by CKID through the card session and returned
		// as-is, possibly null.
		keyEntry = session.getEnvCert(CKID.getBytes());
		
		JITLOG.LOG("函数结束,成功");	
		return keyEntry;
	}

	public boolean verifyPin(String pinCode) throws Exception
	{
		boolean isPin = false;
		
		JITLOG.LOG("verifyPin函数开始");	
		
		// PIN bytes use the default charset, matching how ChangePin encodes them.
		isPin = session.verifyPin(pinCode.getBytes());
		
		JITLOG.LOG("verifyPin函数结束，{0}",isPin?"成功":"失败");	
		return isPin;
	}
	
}
