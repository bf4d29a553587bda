/*
 * Builds and reads PKCS#7 structures (data, signed, enveloped, signed-and-enveloped, digested,
 * encrypted and timestamp-signed), with a Session doing every signature, digest and cipher step
 * and BouncyCastle ASN.1 classes doing the encoding. Generators keep their result in cntInfo,
 * while the load methods fill p7cnt, which the verify and decrypt methods read, so a load or a
 * streamed header parse must come first. Streamed forms either precompute DER lengths so callers
 * write header, content and tail separately, or run init/update/final sequences whose state lives
 * in EnvContext, SignContext or VerifySignContext. When JNI is configured, some signing and
 * enveloping calls go through PKIToolkits.
 */
package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PKIToolConfig;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.util.io.Streams;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.pkcs.Attribute;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.DigestedData;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.EncryptedData;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.EnvelopedData;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.RecipientInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.SignedAndEnvelopedData;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CertificateList;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JHandle;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.lib.JHARDLib;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftJNILib;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7CertInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7digInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7encInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7signInfo;
import cn.com.talvevo.ida.util.pki.crl.X509CRL;
import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.ida.util.pki.tsp.TSTInfo;
import cn.com.talvevo.ida.util.pki.util.PKCS7EnvCertUtil;
import cn.com.talvevo.platform.pki.Flag;
import cn.com.talvevo.platform.pki.HandleResult;
import cn.com.talvevo.platform.pki.PKIToolkits;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * P7封装类，包括p7的签名以及验证，p7的加密以及解密
 * Builds PKCS#7 SignedData and EnvelopedData structures through the held Session; cntInfo keeps
 * the last structure built, and every generator throws 8216 while session is null.
 * Builds and parses PKCS#7 objects.
 */
public class PKCS7{
 
	/**
	 * The ContentInfo most recently built by a generator or read by load(byte[]) or the
	 * ASN1Sequence constructor; each generator overwrites it, so the getter reflects only the last
	 * call.
	 */
	private ContentInfo cntInfo = null;

	/**
	 * 会话对象
	 */
	private Session session = null;

	/**
	 * 私有数据
	 */
	private byte[] data = null;

	/**
	 * P7数据信息
	 */
	private P7Param p7cnt = null;
    private boolean isSMP7 = false; // 是否生成SM2的签名结构
	/**
	 * Type codes shared by GetType, GetTypeOid and the load methods; 0 means the content type OID
	 * matched none of the known ones, and 7 is accepted only by GetTypeOid, for the timestamp
	 * token content.
	 */
	public static final int PKCS7_CONTENT_TYPE_DATA=1;
	public static final int PKCS7_CONTENT_TYPE_SIGNEDDATA=2;
	public static final int PKCS7_CONTENT_TYPE_ENVELOPEDDATA=3;
	public static final int PKCS7_CONTENT_TYPE_SIGNEDANDENVELOPEDDATA=4;
	public static final int PKCS7_CONTENT_TYPE_DIGESTEDDATA=5;
	public static final int PKCS7_CONTENT_TYPE_ENCRYPTEDDATA=6;
	public static final int PKCS7_CONTENT_TYPE_TSP=7;
	public static final int PKCS7_CONTENT_INVALIDTYPE=0;
     
	/**
	 * When true, signers sign and verifiers check the DER SET encoding of the signed attributes
	 * instead of the content, whenever the signer has attributes; the timestamp methods do not
	 * read it.
	 */
	private boolean isSignAuthData=false;
	
	/**
	 * Static, so once any instance is built while PKIToolConfig.isSoftUseJni is true it stays true
	 * for every instance; isJniSess reads the configuration flag itself rather than this field.
	 */
	private static boolean isSoftUseJni=false;
	
	/**
	 * Raw DER of the last loaded object, kept only when the JNI path is active.
	 */
	private byte [] p7data=null;
	/**
	 * Preset ciphertext: when non-null, genP7_EnvObj puts these bytes into the
	 * EncryptedContentInfo in place of whatever it encrypted itself.
	 */
	private byte [] encData=null;
	/**
	 * Preset signature: when non-null, genP7_SignObj_inline puts these bytes into every SignerInfo
	 * and does not ask the session to sign.
	 */
	private byte [] signData=null;
	/**
	 * When true together with isSignAuthData, verifyP7Sign also digests the embedded source and
	 * requires it to equal the messageDigest attribute of the signer.
	 */
	private boolean isVerifySrc=false;
    // JAVASOFT for Jni
    private boolean isUseJavaSoft = false;
	/**
	 * 环境验证（解密）环境
	 */
	private EnvContext envContext;
	/**
	 * State for the streamed signing calls genP7_Sign*Init, Update and Final; each Init replaces
	 * it.
	 */
	private SignContext signContext;
	/**
	 * State for streamed verification, created by the verifyP7Sign*Init methods and read by
	 * verifyP7SignUpdate and verifyP7SignFinal.
	 */
	private VerifySignContext verifySignContext;
	
	public byte[] getEncData() {
		return encData;
	}
	public boolean isUseJavaSoft() {
		return isUseJavaSoft;
	}
	/**
	 * Only the true case acts: a non-null session that is not a JHARDLib is replaced by a new
	 * JSoftLib, and isJniSess then returns false. Setting false later does not bring the earlier
	 * session back.
	 */
	public void setUseJavaSoft(boolean isUseJavaSoft) {
		this.isUseJavaSoft = isUseJavaSoft;
		if (isUseJavaSoft) {
			if (session!=null) {
				if (!(session instanceof JHARDLib)) {
		          session=new JSoftLib();
				}
			}
		}
	}
	public void setEncData(byte[] encData) {
		this.encData = encData;
	}
	public byte[] getSignData() {
		return signData;
	}
	public void setSignData(byte[] signData) {
		this.signData = signData;
	}
	public boolean isVerifySrc() {
		return isVerifySrc;
	}
	public void setVerifySrc(boolean isVerifySrc) {
		this.isVerifySrc = isVerifySrc;
	}
	public ContentInfo getCntInfo() {
		return cntInfo;
	}
	public void setCntInfo(ContentInfo cntInfo) {
		this.cntInfo = cntInfo;
	}
	public boolean getIsSMP7() {
		return isSMP7;
	}
	public void setIsSMP7(boolean isSMP7) {
		this.isSMP7 = isSMP7;
	}
	public void setIsSignAuthData(boolean isSignAuthData) {
		this.isSignAuthData = isSignAuthData;
	}
	public boolean getIsSignAuthData() {
		return this.isSignAuthData;
	}
	public void setSession(Session session) {
		this.session=session;
	}

	/**
	 * Copies the configuration flag into the static field only when it is true, so this
	 * constructor never resets the static field to false.
	 */
	public PKCS7() {
		if (PKIToolConfig.isSoftUseJni) {
			isSoftUseJni=PKIToolConfig.isSoftUseJni;
		}
	}
	/**
	 * 
	 * @param session
	 */
	public PKCS7(Session session) {
		this.session=session;
	}

	/**
	 * Only cntInfo is set; p7cnt stays null, so the verify and decrypt methods that check it fail
	 * with 8216 until a load call parses content.
	 */
	public PKCS7(ASN1Sequence seq) {
		cntInfo=new ContentInfo(seq);
	}

	/**
	 * Returns the same instance for a PKCS7 and wraps an ASN1Sequence as its ContentInfo; anything
	 * else, null included, raises IllegalArgumentException rather than PKIException.
	 */
	public static PKCS7 getInstance(Object obj) throws PKIException{
		if (obj instanceof PKCS7)
		{
			return (PKCS7)obj;
		}
		else if (obj instanceof ASN1Sequence){
			return new PKCS7((ASN1Sequence)obj);
		}else{
			 throw new IllegalArgumentException(
					 "parse PKCS7 object error, unknown object");
		}
	}
	
	/**
	 * Reads the whole file into memory and parses it through load(byte[]); any failure, opening
	 * the file included, is rethrown as 8211 with the cause attached.
	 */
	public  int load(String fileName) throws PKIException
    {
		try{
			FileInputStream fin = new FileInputStream(fileName);
			byte[] data;
			try {
				data = new byte[fin.available()];
				fin.read(data);
			} finally {
				fin.close();
			}
			return load(data);
		}catch(Exception ex){
			throw new PKIException("8211", "载入P7对象错误",ex);
		}
    }
    
   /**
    * Drains the stream through an ASN1InputStream wrapper, closes both streams, then parses the
    * bytes with load(byte[]), so on success the caller's stream has been closed.
    */
   public int load(InputStream ins) throws PKIException
   {
	   try {
		   ASN1InputStream ais = new ASN1InputStream(ins);
		   byte[] data=Streams.readAll(ais);
		   ais.close();
		   ins.close();
		return load(data);
	} catch (Exception ex) {
		throw new PKIException("8211", "载入P7对象错误",ex);
		}
   }
   
   /**
    * Parses a PKCS#7 object from a stream header by header, writing the large parts to the given
    * output streams instead of keeping them in memory. The expected tags are checked in order:
    * outer SEQUENCE (48), type OID (6), [0] EXPLICIT (160), inner SEQUENCE (48) and version
    * INTEGER (2). A fresh p7cnt then receives recipients, mechanism, certificates, CRLs or signer
    * infos, and the type code is returned.
    */
   public int load(InputStream ins, OutputStream src, OutputStream enc) throws PKIException
    {
		 try {
				 readAsn1Hder(ins,true,48);	//get squence of ContentInfo
				 DERObjectIdentifier typeOid=(DERObjectIdentifier)readObj(ins,true, 6);
				 int nType=GetType(typeOid);
			     readAsn1Hder(ins,true,160);	//data of ContentInfo
			     readAsn1Hder(ins,true,48);	//get sequece of
			     DERObject objVer=readObj(ins,true, 2);
			     // readObj returns null only when the declared length exceeds 3145728 bytes, so
			     // this rejects an oversized version field.
			     if (objVer==null)
			    	 throw new PKIException("8211", "载入P7对象错误unkown p7 type");
			     p7cnt  = new P7Param();
			      // Signed data copies attached content to src and must return 0; enveloped data
			      // copies the ciphertext to enc and must report at least one byte. Every other
			      // type is refused, and every exception, these included, leaves as a new 8211
			      // wrapping the first one.
			      switch (nType) {
					case PKCS7_CONTENT_TYPE_SIGNEDDATA:
						if(parse_Sign_os(ins, src, enc)!=0){
							throw new PKIException("8211", "载入P7对象错误"); 
						}
						break;
					case PKCS7_CONTENT_TYPE_ENVELOPEDDATA:
						if (parse_Env_os(ins, src, enc)<1) {
							throw new PKIException("8211", "载入P7对象错误"); 
						}
						break;
					case PKCS7_CONTENT_TYPE_DATA:
						throw new PKIException("8211", "载入P7对象错误未实现的p7类型");
					case PKCS7_CONTENT_TYPE_DIGESTEDDATA:
						throw new PKIException("8211", "载入P7对象错误未实现的p7类型");
					case PKCS7_CONTENT_TYPE_SIGNEDANDENVELOPEDDATA:
						throw new PKIException("8211", "载入P7对象错误未实现的p7类型");
					case PKCS7_CONTENT_TYPE_ENCRYPTEDDATA:
						throw new PKIException("8211", "载入P7对象错误未实现的p7类型");
					default :
						throw new PKIException("8211", "载入P7对象错误无效的p7类型");
					}
			       return nType;
		 }catch(Exception ex){
			throw new PKIException("8211", "载入P7对象错误",ex);
		 }
    }
   
	/**
	 * Accepts DER or Base64 text: when Parser detects Base64 it is normalised and decoded first.
	 * The bytes must hold a ContentInfo SEQUENCE; ParserCnt then fills p7cnt for the content type
	 * and that type code is returned. Every failure, a wrong top-level type included, becomes
	 * 8211.
	 */
	public int load(byte[] data) throws PKIException{
		boolean isB64=Parser.isBase64Encode(data);
		if (isB64) {
			data=Base64.decode(Parser.convertBase64(data));
		}
		// The decoded DER is kept only for the JNI path.
		if (isJniSess()) {
			p7data=data;
		}
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			ASN1InputStream ais = new ASN1InputStream(bis);
		    cntInfo=new ContentInfo((ASN1Sequence)ais.readObject());
		    if (cntInfo==null) {
		    	throw new PKIException("8211", "载入P7对象错误,parse p7 error.");
			}
		    ais.close(); bis.close();
			return ParserCnt(cntInfo);
		} catch (Exception ex) {
			throw new PKIException("8211", "载入P7对象错误",ex);
		}
	}
	
	/**
	 * Returns the P7Param built by the last parse (load, loadEnvheader or verifyP7SignAttachFinal)
	 * or handed to genP7_Env_init; null before any of these.
	 */
	public  P7Param GetP7Cnt() throws PKIException{
		return p7cnt;
	}
	
	/**
	 * 获取P7类型
	 * @return
	 * @throws PKIException
	 */
	public int GetType() throws PKIException
	{
		// Reads the content type of cntInfo, so it reflects the last structure generated as well
		// as the last one loaded. Unknown OIDs give PKCS7_CONTENT_INVALIDTYPE instead of an
		// exception, and digested data is recognised only under its standard OID.
		if(cntInfo==null){
			throw new PKIException("8212", "解析P7失败");
		}
		DERObjectIdentifier cntType=cntInfo.getContentType();
		if(cntType==null){
			throw new PKIException("8212", "解析P7失败");
		}
		if(cntType.equals(PKCSObjectIdentifiers.data)
				||cntType.equals(PKCSObjectIdentifiers.gm_PKCS7_data)){
			return PKCS7_CONTENT_TYPE_DATA;
		}else if(cntType.equals(PKCSObjectIdentifiers.signedData)
				||cntType.equals(PKCSObjectIdentifiers.gm_PKCS7_signedData)){
			return PKCS7_CONTENT_TYPE_SIGNEDDATA;	
		}else if(cntType.equals(PKCSObjectIdentifiers.envelopedData)
					||cntType.equals(PKCSObjectIdentifiers.gm_PKCS7_envelopedData)){
				return PKCS7_CONTENT_TYPE_ENVELOPEDDATA;
		}else if(cntType.equals(PKCSObjectIdentifiers.signedAndEnvelopedData)
						||cntType.equals(PKCSObjectIdentifiers.gm_PKCS7_signedAndEnvelopedData)){
					return PKCS7_CONTENT_TYPE_SIGNEDANDENVELOPEDDATA;
		}else if(cntType.equals(PKCSObjectIdentifiers.digestedData)){
			return PKCS7_CONTENT_TYPE_DIGESTEDDATA;
		}else if(cntType.equals(PKCSObjectIdentifiers.encryptedData)
						||cntType.equals(PKCSObjectIdentifiers.gm_PKCS7_encryptedData)){
				return PKCS7_CONTENT_TYPE_ENCRYPTEDDATA;
		}			
		return PKCS7_CONTENT_INVALIDTYPE;
	}
	
	/**
	 * 根据类型获取相应的Oid
	 * @param lType
	 * @return
	 * @throws PKIException
	 */
	public DERObjectIdentifier GetTypeOid(int lType) throws PKIException
	{
	
		// The SM flag picks the GM OID family for the data, signed, enveloped,
		// signed-and-enveloped and encrypted types; digested data has one OID in both families.
		// Example: type 2 gives gm_PKCS7_signedData when isSMP7 is true and signedData otherwise.
		if(isSMP7)
		{
		if(PKCS7_CONTENT_TYPE_DATA==lType)
		{
			return PKCSObjectIdentifiers.gm_PKCS7_data;
		}else if (PKCS7_CONTENT_TYPE_SIGNEDDATA==lType){
			return PKCSObjectIdentifiers.gm_PKCS7_signedData;
		}else if (PKCS7_CONTENT_TYPE_ENVELOPEDDATA==lType){
			return PKCSObjectIdentifiers.gm_PKCS7_envelopedData;
		}else if (PKCS7_CONTENT_TYPE_SIGNEDANDENVELOPEDDATA==lType){
			return PKCSObjectIdentifiers.gm_PKCS7_signedAndEnvelopedData;
		}else if (PKCS7_CONTENT_TYPE_DIGESTEDDATA==lType){
			return PKCSObjectIdentifiers.digestedData;
		}else if (PKCS7_CONTENT_TYPE_ENCRYPTEDDATA==lType){
			return PKCSObjectIdentifiers.gm_PKCS7_encryptedData;
		}
	
		}else{
		if(PKCS7_CONTENT_TYPE_DATA==lType)
		{
			return PKCSObjectIdentifiers.data;
		}else if (PKCS7_CONTENT_TYPE_SIGNEDDATA==lType){
			return PKCSObjectIdentifiers.signedData;
		}else if (PKCS7_CONTENT_TYPE_ENVELOPEDDATA==lType){
			return PKCSObjectIdentifiers.envelopedData;
		}else if (PKCS7_CONTENT_TYPE_SIGNEDANDENVELOPEDDATA==lType){
			return PKCSObjectIdentifiers.signedAndEnvelopedData;
		}else if (PKCS7_CONTENT_TYPE_DIGESTEDDATA==lType){
			return PKCSObjectIdentifiers.digestedData;
		}else if (PKCS7_CONTENT_TYPE_ENCRYPTEDDATA==lType){
			return PKCSObjectIdentifiers.encryptedData;
		}
		}
		
		// The timestamp content type is the same whatever isSMP7 holds.
		if(PKCS7_CONTENT_TYPE_TSP==lType)
		{
			return PKCSObjectIdentifiers.id_ct_TSTInfo;
		}
	
		// Any other code yields null, so callers get a null OID rather than an exception.
		return null;
	}
	
	/**
	 * 生成BER DER的data类型对象
	 * @param data
	 * @return
	 * @throws PKIException
	 */
	public DERObject genP7_DataObj(byte[] data) throws PKIException
	{
		// Wraps data as an OCTET STRING inside a ContentInfo of the data type; null data leaves
		// the content absent. The result also replaces cntInfo.
		cntInfo= GetCnt(GetTypeOid(PKCS7_CONTENT_TYPE_DATA), data);
		if(cntInfo==null)
		{
			return null;
		}
		return cntInfo.getDERObject();
	}
	
	/**
	 * 生成DER的data类型
	 * @param data
	 * @return
	 * @throws PKIException
	 */
	public byte[] genP7_Data(byte[] data) throws PKIException
	{
		// DER bytes of genP7_DataObj.
		return Parser.writeDERObj2Bytes(genP7_DataObj(data));
	}
	
	/**
	 * Non-hash variant: data is the content to be signed, not a precomputed digest.
	 */
	public DERObject genP7_SignObj(byte[] data,P7Param[]param, boolean Attached) throws PKIException
	{
		return genP7_SignObj_inline(data, param, Attached,false);
	}
	
	/**
	 * 根据传入的P7Param参数, 生成DER的签名类型
	 * @param data
	 * 			待签数据
	 * @param param
	 * 			P7Param参数(签名相关参数)
	 * @param tached
	 * 			待签数据签入P7: true, 待签数据不签入P7: false
	 * @return
	 * @throws PKIException
	 */
	public byte[] genP7_Sign(byte[] data, P7Param[] param, boolean tached) throws PKIException 
	{
		byte [] ret=null;
		// With the JNI library active, a first signer with neither signed nor unsigned attributes
		// is signed natively using param[0] alone; otherwise the structure is built in Java, where
		// every signer is used.
		if (isJniSess()) {
			if (param[0].GetAuthData()==null&&param[0].GetunAuthData()==null) {
				ret=genP7_Sign_JNI(data, param, tached);
			}else{
				// signing with attributes goes through the software library
				Session tempSession=session;
				// The session is swapped only for this call and restored in the finally block, so
				// a failure does not leave the JSoftLib in place.
				session=new JSoftLib();
				try {
					ret= Parser.writeDERObj2Bytes(genP7_SignObj(data, param, tached));
				} finally {
					session=tempSession;
				}
			}
		} else {
			ret= Parser.writeDERObj2Bytes(genP7_SignObj(data, param, tached));
		}
		return ret;
	}

	/**
	 * 根据传入的P7Param参数, 生成DER的HASH值分离签名类型
	 * @param data
	 * 			HASH原文
	 * @param param
	 * 			P7Param参数(签名相关参数)
	 * @return
	 * @throws PKIException
	 */
	public byte[] genP7_SignHash_Detach(byte[] data, P7Param[] param) throws PKIException
	{
		// Detached form only: data is a digest, passed to session.signHash, and the SignedData
		// carries no content.
		return Parser.writeDERObj2Bytes(genP7_SignObj_inline(data, param, false,true));

	}
	
	
	/**
	 * 根据传入的P7Param参数, 生成签名类型
	 * @param data
	 * 			待签数据
	 * @param param
	 * 			P7Param参数(签名相关参数)
	 * @param Attached
	 * 			待签数据签入P7: true, 待签数据不签入P7: false
	 * @param isHash
	 * 			data为HASH值: true
	 * @return
	 * @throws PKIException
	 */
	private DERObject genP7_SignObj_inline(byte[] data, P7Param[] param,
			boolean Attached,boolean isHash) throws PKIException {
		// Checked outside the try, so a missing session surfaces as 8216 while later parameter
		// errors inside the try arrive wrapped in 8213.
		if (session==null) {
			throw new PKIException("8216", "参数不完整");
		}
		byte[] cnt = data;
		try {
			if (Attached == false) { //使用分离签名
				cnt = null;
			}
			// For a detached signature the data ContentInfo has no content, yet the signers below
			// still sign data itself.
			ContentInfo dataCnt = GetCnt(GetTypeOid(PKCS7_CONTENT_TYPE_DATA),
					cnt);
			ASN1EncodableVector vdigMech = new ASN1EncodableVector();
			ASN1EncodableVector vCert = new ASN1EncodableVector();
			ASN1EncodableVector vCrl = new ASN1EncodableVector();
			ASN1EncodableVector vSignInfo = new ASN1EncodableVector();
			// Each signer adds one digest AlgorithmIdentifier and one SignerInfo, and all its
			// certificates and CRLs are added as given.
			for (int i = 0; i < param.length; i++) {
				if (param[i].GetPrvKey() == null
						|| param[i].GetSignMech() == null) {
					throw new PKIException("8216", "参数不完整");
				}
				// With isSMP7 set the signing mechanism must be one of the SM names; without it
				// this check lets every mechanism through.
				validGMMech(param[i].GetSignMech());
				
				// The digest OID is derived from the signing mechanism name, e.g.
				// SHA256withRSAEncryption gives sha256; an unlisted name raises 8215, which the
				// catch wraps into 8213.
				DERObjectIdentifier digMech = Sign2DigOid(param[i].GetSignMech());				
				AlgorithmIdentifier algoDig=new AlgorithmIdentifier(digMech);
				vdigMech.add(algoDig);
				
				// With isSignAuthData set, the bytes signed are the encoded attributes rather than
				// the content. A signer without attributes signs the content itself.
				byte[] signed = data;
				if (isSignAuthData) {
					if (param[i].GetAuthData() != null) {
						signed = AuthData2bytes(param[i].GetAuthData());
					}
				}
				
				byte[] sign=null;
				// A preset signature replaces signing entirely: the session is not called and
				// every signer gets the same bytes.
				if (this.signData!=null) {
					sign=this.signData;
				}else{
					// isHash routes the chosen bytes to signHash rather than sign; with
					// isSignAuthData and attributes those bytes are the attribute encoding.
					if (isHash) {
						sign = session.signHash(param[i].GetSignMech(),
								param[i].GetPrvKey(), signed);
					}else{
						sign = session.sign(param[i].GetSignMech(),
								param[i].GetPrvKey(), signed);
					}
				}
				
				if (sign == null) {

					throw new PKIException("8213", "产生P7结构失败");
				}
				// GetSignerInfo rebuilds the digest and signature algorithm identifiers from the
				// same mechanism and takes issuer and serial from the first signing certificate
				// info.
				vSignInfo.add(GetSignerInfo(param[i], sign));
				X509Cert[] cert = param[i].GetSignCerts();
				for (int j = 0; cert != null && j < cert.length; j++) {
					vCert.add(cert[j].getCertStructure());
				}
				X509CRL[] crls = param[i].GetCrls();
				for (int k = 0; crls != null && k < crls.length; k++) {
					vCrl.add(crls[k].getCertificateList());
				}
			}
			// Certificates and CRLs are optional SignedData fields, so empty vectors become null
			// and the fields are omitted rather than encoded as empty sets.
			DERSet algos = new DERSet(vdigMech);
			DERSet infos = new DERSet(vSignInfo);
			DERSet certs = null;
			if (vCert.size() != 0) {
				certs = new DERSet(vCert);
			}
			DERSet crls = null;
			if (vCrl.size() != 0) {
				crls = new DERSet(vCrl);
			}
			// SignedData version 1.
			DERInteger ver = new DERInteger(1);
			SignedData signData = new SignedData(ver, algos, dataCnt, certs,
					crls, infos);
			// The SignedData is wrapped in a ContentInfo of the signed type for the current OID
			// family and kept in cntInfo.
			cntInfo = GetCnt(GetTypeOid(PKCS7_CONTENT_TYPE_SIGNEDDATA),
					signData);
		} catch (Exception ex) {
			throw new PKIException("8213", "产生P7结构失败",ex);
		}
		if (cntInfo == null) {
			return null;
		}
		return cntInfo.getDERObject();
	}
	
	/**
	 * Builds a SignedData whose content is a TSTInfo, as a time-stamp token. Each signer must
	 * carry signed attributes; its signature covers the DER SET of those attributes, and
	 * certificates and CRLs are collected as in the other generators.
	 */
	public DERObject genP7_SignTSPObj(P7Param[] param,TSTInfo info) throws PKIException
	{
		if (session==null) {
			throw new PKIException("8216", "参数不完整");
		}
		try {
			// The TSTInfo encoding goes in as an OCTET STRING under the timestamp content type
			// OID.
			ContentInfo dataCnt = GetCnt(GetTypeOid(PKCS7_CONTENT_TYPE_TSP), info.getEncoded());
			
			
			ASN1EncodableVector vdigMech = new ASN1EncodableVector();		
			ASN1EncodableVector vCert = new ASN1EncodableVector();		
			ASN1EncodableVector vCrl = new ASN1EncodableVector();
			ASN1EncodableVector vSignInfo = new ASN1EncodableVector();
			for (int i = 0; i < param.length; i++) {
				if (param[i].GetPrvKey()==null
						|| param[i].GetSignMech()==null) {
					throw new PKIException("8216", "参数不完整");
				}
				validGMMech(param[i].GetSignMech());
				
				DERObjectIdentifier digMech = Sign2DigOid(param[i].GetSignMech());				
				AlgorithmIdentifier algoDig=new AlgorithmIdentifier(digMech);
				
				DERObject[] auth = param[i].GetAuthData();
				// An empty attribute array is refused with 8213; a null one also ends in 8213
				// through the catch below.
				if (auth.length==0) {
					throw new PKIException("8213", "产生P7结构失败need authAttr");
				}
				// Each signer signs its own attribute set.
				ASN1EncodableVector vAuth = new ASN1EncodableVector();
				for(int j = 0; auth!= null && j < auth.length; j++){
					vAuth.add(auth[j]);
				}
				vdigMech.add(algoDig);
				DERSet authset=new DERSet(vAuth);
				
				byte[] sign=null;
				// The signature covers the attribute SET encoding; only when that encoding comes
				// back null does it sign the TSTInfo encoding instead.
				byte[] src=Parser.writeDERObj2Bytes(authset);
				if (src!=null) {
					sign = session.sign(param[i].GetSignMech(), param[i].GetPrvKey(), src);
				}else{
					sign = session.sign(param[i].GetSignMech(), param[i].GetPrvKey(), Parser.writeDERObj2Bytes(info));
				}
				
								
				if (sign == null) {

					throw new PKIException("8213", "产生P7结构失败");
				}				
				vSignInfo.add(GetSignerInfo(param[i], sign));			
				X509Cert[] cert = param[i].GetSignCerts();				
				for (int j = 0; cert != null && j < cert.length; j++) {
					vCert.add(cert[j].getCertStructure());
				}				
				X509CRL[] crls = param[i].GetCrls();	
				for (int k = 0; crls != null && k < crls.length; k++) {
					vCrl.add(crls[k].getCertificateList());
				}
			}
			DERSet algos = new DERSet(vdigMech);		
			DERSet infos = new DERSet(vSignInfo);		
			DERSet certs = null;				
			if (vCert.size() != 0) {		
				certs = new DERSet(vCert);		
			}			
			DERSet crls = null;		
			if (vCrl.size() != 0) {		
				crls = new DERSet(vCrl);	
			}	
			DERInteger ver = new DERInteger(1);			
			// Assembled as in genP7_SignObj_inline: version 1, optional certificate and CRL sets,
			// result kept in cntInfo.
			SignedData signData = new SignedData(ver, algos, dataCnt, certs, crls, infos);
			cntInfo = GetCnt(GetTypeOid(PKCS7_CONTENT_TYPE_SIGNEDDATA), signData);
		}catch(Exception ex){
			throw new PKIException("8213", "产生P7结构失败",ex);
		}
		if (cntInfo==null) {
			return null;
		}	
		return cntInfo.getDERObject();
	
	}
	
	
	/**
	 * DER bytes of genP7_SignTSPObj.
	 */
	public byte[] genP7_SignTSP(P7Param[] param, TSTInfo info) throws PKIException 
	{
		return Parser.writeDERObj2Bytes(genP7_SignTSPObj(param,info));
	}

	/**
	 * 环境验证（解密）上下文
	 */
	private class EnvContext {
		/**
		 * 数据缓冲区
		 */
		private Buffer buffer;
		/**
		 * Cipher handle opened by encryptInit on the generating side or decryptInit on the reading
		 * side; every later update and final call of the same envelope uses it.
		 */
		private JHandle handle;
		/**
		 * 环境中多个密钥
		 */
		private p7recCertKey[] rec;
		/**
		 * 是否己读取了头部数据，用于解密
		 */
		private boolean status = false;
		/**
		 * IV handed to verifyP7Env_init, applied to the content mechanism only when the parsed
		 * mechanism has no parameter.
		 */
		private Object iv;
	}

    /**
     * One Session handle per signer, index-aligned with params, carried between the streamed Init,
     * Update and Final calls.
     */
    private class SignContext
    {
        private JHandle[] handle;
        private P7Param[] params;
        
    }
	
	/**
	 * 生成SignedData数据格式的数据，支持多方签名，
	 * 返回的是一个List，每个元素为byte[]，第一个元素为ASN1的头数据和SignedData的数据，
	 * 第二个为其他数据数据，包括签名和证书等
	 * 
	 * @param data 待签数据
	 * @param len 待签数据长度
	 * @param param 签名参数
	 * @exception PKIException 所有的异常
	 */
	public List genP7_SignAttach_os(InputStream data, int len, P7Param[] param) throws PKIException {
		// Signs the stream and returns the DER pieces around the content: element 0 is every
		// header byte up to and including the content OCTET STRING header, element 1 the
		// certificates, CRLs and signer infos. The caller must write header, then exactly len
		// content bytes, then tail; every length in the header already counts those len bytes, so
		// the content must be the same bytes that were signed.
		if (session == null) {
			throw new PKIException("8216", "参数不完整");
		}
		try{
			ASN1EncodableVector vdigMech;
			ASN1EncodableVector vCert;
			ASN1EncodableVector vCrl;
			ASN1EncodableVector vSignInfo; 
		
			vdigMech = new ASN1EncodableVector();
			vCert = new ASN1EncodableVector();
			vCrl = new ASN1EncodableVector();
			vSignInfo = new ASN1EncodableVector();
			
			for(int i=0; i< param.length; i++){
				if(param[i].GetPrvKey() == null || param[i].GetSignMech() == null){
					throw new PKIException("8216","参数不完整");					
				}
				
				validGMMech(param[i].GetSignMech());
				
				//1.获得摘要算法标识
				DERObjectIdentifier digMech = Sign2DigOid(param[i].GetSignMech());
				AlgorithmIdentifier algoDig = new AlgorithmIdentifier(digMech);
				vdigMech.add(algoDig);
				
				//2.用私钥对摘要值进行签名
				// every signer signs the whole stream: rewind it for the signers after the first
				data = rewind(data, i, param.length);
				// Signing consumes the stream, so the caller has to supply the content again
				// between header and tail.
				byte[] sign = session.sign(param[i].GetSignMech(), param[i].GetPrvKey(), data);
				if (sign == null)
					throw new PKIException("8213","产生P7结构失败");
				
				//3.生成签名信息结构
				vSignInfo.add(GetSignerInfo(param[i], sign));
				
				//4.读取证书
				X509Cert[] x509certs = param[i].GetSignCerts();
				for (int j=0; x509certs != null && j<x509certs.length;j++) {
					vCert.add(x509certs[j].getCertStructure());
				}
		
				//5.读取证书吊销列表
				X509CRL[] x509crls = param[i].GetCrls();
				for (int k=0; x509crls != null && k<x509crls.length; k++) {
					vCrl.add(x509crls[k].getCertificateList());
				}
				
			}
			DERSet algos = new DERSet(vdigMech);
			DERSet infos = new DERSet(vSignInfo);
			DERSet certs=null;
			if (vCert.size() != 0)
				certs = new DERSet(vCert);
			DERSet crls = null;
			if (vCrl.size() != 0)
				crls = new DERSet(vCrl);
					 
			//组织头部最后一段<====[0]和[1]====>
			byte[] binfos = Parser.writeDERObj2Bytes(infos);
			// taillen sums the encoded tail parts so each enclosing header can count them.
			int taillen = binfos.length;
			byte[] bcrl = null;
			if(crls != null){
				// IMPLICIT tagging (false) replaces the SET tag with context tag 1, the crls field
				// of SignedData; certificates below use tag 0 the same way.
				bcrl = Parser.writeDERObj2Bytes(new DERTaggedObject(false,1,crls));
				taillen += bcrl.length;
			}
			byte[] bcert = null;
			if(certs != null){
				bcert = Parser.writeDERObj2Bytes(new DERTaggedObject(false,0,certs));
				taillen += bcert.length;
			}
			// Tail order is certificates [0], CRLs [1], then signer infos, following the
			// SignedData field order.
			byte[] tail = new byte[taillen];
			int lenpos = 0;
			if(bcert != null){
				System.arraycopy(bcert, 0, tail, 0, bcert.length);
				lenpos += bcert.length;
			}
			if(bcrl != null){
				System.arraycopy(bcrl, 0, tail, lenpos, bcrl.length);
				lenpos += bcrl.length;
			}
			System.arraycopy(binfos, 0, tail, lenpos, binfos.length);
			
			
			//开始组装整个头部
			byte[] version = new byte[3];
			// Hard-coded DER INTEGER 1 (tag 02, length 01, value 01), the SignedData version.
			version[0] = 0x02;
			version[1] = 0x01;
			version[2] = 0x01;	
			byte[] algo = Parser.writeDERObj2Bytes(algos);
			// GetTypeOid(1) is the data content type OID of the current family.
			byte[] sourceoid = Parser.writeDERObj2Bytes(GetTypeOid(1));
			// OCTET STRING header for the len content bytes, e.g. len 300 gives 04 82 01 2C.
			byte[] bitSrcHder = getAsn1HeadData(4, len);
			// The [0] EXPLICIT wrapper counts the OCTET STRING header plus the content.
			byte[] sourceHder = getAsn1HeadData(160, bitSrcHder.length+len);
			byte[] tmp = new byte[sourceoid.length + sourceHder.length+ bitSrcHder.length];
			System.arraycopy(sourceoid, 0, tmp, 0, sourceoid.length);
			System.arraycopy(sourceHder, 0, tmp, sourceoid.length, sourceHder.length);
			System.arraycopy(bitSrcHder, 0, tmp, sourceoid.length + sourceHder.length, bitSrcHder.length);
			// The inner ContentInfo SEQUENCE counts OID, [0] header, OCTET STRING header and
			// content.
			byte[] sourceSeqHder = getAsn1HeadData(48, tmp.length+len);
			byte[] sourceSeq = new byte[sourceSeqHder.length + tmp.length];
			System.arraycopy(sourceSeqHder, 0, sourceSeq, 0, sourceSeqHder.length);
			System.arraycopy(tmp, 0, sourceSeq, sourceSeqHder.length, tmp.length);
			// The SignedData SEQUENCE length counts the parts built here plus content and tail,
			// which travel separately.
			byte[] sDataHeader = getAsn1HeadData(48, version.length +  algo.length + sourceSeq.length+len+tail.length);
			
			byte[] sData = new byte[sDataHeader.length + version.length+algo.length+sourceSeq.length];
			System.arraycopy(sDataHeader, 0, sData, 0, sDataHeader.length);
			System.arraycopy(version,0, sData, sDataHeader.length, version.length);
			System.arraycopy(algo, 0, sData, sDataHeader.length+version.length, algo.length);
			System.arraycopy(sourceSeq, 0, sData, sDataHeader.length+version.length+algo.length, sourceSeq.length);
			// The outer [0] EXPLICIT likewise adds len and the tail length to the bytes it
			// actually wraps.
			byte[] cntxtHder = getAsn1HeadData(160, sData.length+len+tail.length);
			byte[] cntxt = new byte[cntxtHder.length + sData.length];
			System.arraycopy(cntxtHder, 0, cntxt, 0, cntxtHder.length);
			System.arraycopy(sData, 0, cntxt, cntxtHder.length, sData.length);
			byte[] p7oid = Parser.writeDERObj2Bytes(GetTypeOid(2));
			// The outermost SEQUENCE covers the signed-data OID and everything nested, including
			// the content and tail not yet written.
			byte[] p7hder = getAsn1HeadData(48, p7oid.length+cntxt.length+len+tail.length);
			byte[] header = new byte[p7hder.length+ p7oid.length + cntxt.length];
			System.arraycopy(p7hder, 0, header, 0, p7hder.length);
			System.arraycopy(p7oid, 0, header, p7hder.length, p7oid.length);
			System.arraycopy(cntxt, 0, header, p7hder.length + p7oid.length, cntxt.length);
			// Raw List: element 0 the header bytes, element 1 the tail bytes.
			List ls= new ArrayList();
			ls.add(header);
			ls.add(tail);
			return ls;
		} catch (Exception ex) {
			throw new PKIException("8213","产生P7结构失败",ex);
		}
		
	}
	
	
	public byte[] genP7_SignDetach_os(InputStream data,P7Param[] param) throws PKIException{
		return Parser.writeDERObj2Bytes(genP7_SignObjDetach_os(data, param));
	}
	
	/**
	 * Detached SignedData from a stream: the data ContentInfo has no content while each signer
	 * reads the whole stream; with several signers rewind marks and resets it between them.
	 */
	public DERObject genP7_SignObjDetach_os(InputStream data,P7Param[] param) throws PKIException{
		if (session == null) {
			throw new PKIException("8216","参数不完整");
		}
		
		try{
			byte[] cnt = null;
			// A null byte array selects the GetCnt overload that leaves the content absent.
			ContentInfo dataCnt = GetCnt(GetTypeOid(1),cnt);
			
			ASN1EncodableVector vdigMech;
			ASN1EncodableVector vCert;
			ASN1EncodableVector vCrl;
			ASN1EncodableVector vSignInfo; 
		
			vdigMech = new ASN1EncodableVector();
			vCert = new ASN1EncodableVector();
			vCrl = new ASN1EncodableVector();
			vSignInfo = new ASN1EncodableVector();
			
			for(int i=0; i< param.length; i++){
				if(param[i].GetPrvKey() == null || param[i].GetSignMech() == null){
					throw new PKIException("8216","参数不完整");					
				}
				
				validGMMech(param[i].GetSignMech());
				
				//1.获得摘要算法标识
				DERObjectIdentifier digMech = Sign2DigOid(param[i].GetSignMech());
				AlgorithmIdentifier algoDig = new AlgorithmIdentifier(digMech);
				vdigMech.add(algoDig);
				
				//2.用私钥对摘要值进行签名
				// every signer signs the whole stream: rewind it for the signers after the first
				data = rewind(data, i, param.length);
				byte[] sign = session.sign(param[i].GetSignMech(), param[i].GetPrvKey(), data);
				if (sign == null)
					throw new PKIException("8213","产生P7结构失败");
				
				//3.生成签名信息结构
				vSignInfo.add(GetSignerInfo(param[i], sign));
				
				//4.读取证书
				X509Cert[] x509certs = param[i].GetSignCerts();
				for (int j=0; x509certs != null && j<x509certs.length;j++) {
					vCert.add(x509certs[j].getCertStructure());
				}
		
				//5.读取证书吊销列表
				X509CRL[] x509crls = param[i].GetCrls();
				for (int k=0; x509crls != null && k<x509crls.length; k++) {
					vCrl.add(x509crls[k].getCertificateList());
				}
				
			}
			DERSet algos = new DERSet(vdigMech);
			DERSet infos = new DERSet(vSignInfo);
			DERSet certs=null;
			if (vCert.size() != 0)
				certs = new DERSet(vCert);
			DERSet crls = null;
			if (vCrl.size() != 0)
				crls = new DERSet(vCrl);
			DERInteger ver = new DERInteger(1);
			SignedData signData = new SignedData(ver,algos,dataCnt,certs,crls,infos);
			cntInfo = GetCnt(GetTypeOid(2),signData);
		} catch (Exception ex) {
			throw new PKIException("8213","产生P7结构失败",ex);
		}
		return cntInfo == null ? null : cntInfo.getDERObject();
	}

	
	/**
	 * 生成SignedData数据格式的数据，支持多方签名，
	 * 生成的结构保存在cntInfo中，返回值始终为0。
	 * 
	 * @param data 待签数据
	 * @param len 数据长度（未使用）
	 * @param param 签名参数
	 * @param attach 是否包含原文
	 * @param out 输出流（未使用）
	 * @exception PKIException 所有的异常
	 */
	public long genP7_Sign_os(InputStream data,long len, P7Param[] param, boolean attach, OutputStream out) throws PKIException {
	
		long p7len = 0;
		if (session == null) {
			throw new PKIException("8216","参数不完整");
		}
		
		try{
			// The whole stream is read into the buffer, and this buffer becomes the embedded
			// content when attach is true. The signers read the same bytes from memory.
			byte[] cnt = Streams.readAll(data);
			// Signing reads from this in-memory copy; with several signers rewind marks and resets
			// it.
			data = new ByteArrayInputStream(cnt);
			if(!attach){
				cnt = null;
			}
			ContentInfo dataCnt = GetCnt(GetTypeOid(1),cnt);
			
			ASN1EncodableVector vdigMech;
			ASN1EncodableVector vCert;
			ASN1EncodableVector vCrl;
			ASN1EncodableVector vSignInfo; 
		
			vdigMech = new ASN1EncodableVector();
			vCert = new ASN1EncodableVector();
			vCrl = new ASN1EncodableVector();
			vSignInfo = new ASN1EncodableVector();
			
			for(int i=0; i< param.length; i++){
				if(param[i].GetPrvKey() == null || param[i].GetSignMech() == null){
					throw new PKIException("8216","参数不完整");					
				}
				
				validGMMech(param[i].GetSignMech());
				
				//1.获得摘要算法标识
				DERObjectIdentifier digMech = Sign2DigOid(param[i].GetSignMech());
				AlgorithmIdentifier algoDig = new AlgorithmIdentifier(digMech);
				vdigMech.add(algoDig);
				
				//2.用私钥对摘要值进行签名
				// every signer signs the whole stream: rewind it for the signers after the first
				data = rewind(data, i, param.length);
				byte[] sign = session.sign(param[i].GetSignMech(), param[i].GetPrvKey(), data);
				if (sign == null)
					throw new PKIException("8213","产生P7结构失败");
				
				//3.生成签名信息结构
				vSignInfo.add(GetSignerInfo(param[i], sign));
				
				//4.读取证书
				X509Cert[] x509certs = param[i].GetSignCerts();
				for (int j=0; x509certs != null && j<x509certs.length;j++) {
					vCert.add(x509certs[j].getCertStructure());
				}
		
				//5.读取证书吊销列表
				X509CRL[] x509crls = param[i].GetCrls();
				for (int k=0; x509crls != null && k<x509crls.length; k++) {
					vCrl.add(x509crls[k].getCertificateList());
				}
				
			}
			DERSet algos = new DERSet(vdigMech);
			DERSet infos = new DERSet(vSignInfo);
			DERSet certs=null;
			if (vCert.size() != 0)
				certs = new DERSet(vCert);
			DERSet crls = null;
			if (vCrl.size() != 0)
				crls = new DERSet(vCrl);
			DERInteger ver = new DERInteger(1);
			
			SignedData signData = new SignedData(ver,algos,dataCnt,certs,crls,infos);
			cntInfo = GetCnt(GetTypeOid(2),signData);
			if (cntInfo == null)
				throw new PKIException("8213","产生P7结构失败");
			
		}catch (Exception ex) {
			throw new PKIException("8213","产生P7结构失败",ex);
		}
		// The encoding is computed and its result dropped; the structure stays reachable through
		// getCntInfo.
		cntInfo.getDERObject();
		return p7len;
	}
		
	
	/**
	 * Builds an EnvelopedData with one RecipientInfo per certificate, or per certificate info when
	 * no certificates are given, and the content encrypted under the symmetric key of param. Each
	 * recipient receives the raw bytes of that key encrypted with its public key under the
	 * matching GetEnvMech entry, so that array must be at least as long as the recipient list.
	 */
	public DERObject genP7_EnvObj(byte[] data,P7Param param)  throws PKIException {
		
		if (session == null) {
			throw new PKIException("8216","参数不完整,session is null");
		}
		
		X509Cert[] certs = param.GetEncCerts();
		p7CertInfo[] certInfos = param.getEncCertInfos();
		
		// Certificates take precedence: certInfos is consulted only when certs is null.
		if (certs==null && certInfos==null){
			throw new PKIException("8216","参数不完整, cert info is null");
		}
		
		Mechanism[] mechs = param.GetEnvMech();
		ASN1EncodableVector vInfo = new ASN1EncodableVector();
		byte[] encedKey=null;
		RecipientInfo recInfo = null;
		int count = 0;
		if(certs != null)
			count = certs.length;
		else
			count = certInfos.length;
			
		for(int i=0; i< count; i++){
			validGMMech(mechs[i]);
			if(certs != null)
				encedKey = session.encrypt(mechs[i], certs[i].getPublicKey(), param.GetEncKey().getKey());
			else
				encedKey = session.encrypt(mechs[i], certInfos[i].getPubKey(), param.GetEncKey().getKey());
				
			if(certs != null)
				recInfo = GetRecInfo(certs[i], mechs[i], encedKey);
			else
				recInfo = GetRecInfo(certInfos[i], mechs[i], encedKey);
			vInfo.add(recInfo);
		}
		
		DERSet infos = new DERSet(vInfo);
		// EnvelopedData version 0.
		DERInteger ver = new DERInteger(0);
		byte[] encedData = null;
		
		// The content mechanism is checked even when data is null and nothing gets encrypted.
		validGMMech(param.GetEncMech());
		if(data != null){
			encedData = session.encrypt(param.GetEncMech(), param.GetEncKey(), data);
		}
		// A preset encData overrides the freshly encrypted bytes; when data is null and nothing is
		// preset, the EncryptedContentInfo has no content.
		if(this.encData != null){
			encedData = this.encData;	
		}
		EncryptedContentInfo encedCntInfo = GetEncedCntInfo(encedData, param.GetEncMech());
		EnvelopedData envData = new EnvelopedData(ver,infos,encedCntInfo);
		cntInfo = GetCnt(GetTypeOid(3),envData);
		
		return cntInfo == null ? null : cntInfo.getDERObject();
	}
	
	/**
	 * 生成EnvelopedData数据格式，为数字信封加密，
	 * 如果存在证书接受者，则按证书接受者进行封装数据，如果不存在，则按公钥接受者进行产生数据，
	 * 两个参数不能同时为空，否则不能生成数据
	 * @param data 要加密的数据
	 * @param param 加密参数
	 * @exception PKIException 异常
	 */
	public byte[] genP7_Env(byte[] data,P7Param param) throws PKIException {
		// The JNI path passes every encryption certificate, concatenated by PKCS7EnvCertUtil, and
		// does not read certificate infos.
		if(isJniSess()){
			return genP7_ENV_JNI(data, param);
		}else{
			return Parser.writeDERObj2Bytes(genP7_EnvObj(data, param));	
		}
	}
		
	/**
	 * Finishes a streamed envelope started by genP7_Env_init: bytes held back by update are joined
	 * with data and passed to encryptFinal, whose output completes the ciphertext after the header
	 * returned by init.
	 */
	public byte[] genP7_Env_final(byte[] data) throws PKIException, IOException {	
		byte[] retData;
		if (session == null) {
			throw new PKIException("8216","参数不完整");
		}
		
		if (envContext.buffer.size() == 0) {
			retData = session.encryptFinal(envContext.handle, GetP7Cnt().GetEncMech(), data);	
		} else {
			envContext.buffer.put(data);
			byte[] all = envContext.buffer.getAll();
			retData = session.encryptFinal(envContext.handle, GetP7Cnt().GetEncMech(), all);				
		}	
		return retData;
	}
	
	/**
	 * Requires genP7_Env_init first, which sets envContext and p7cnt. Buffered input is released
	 * in whole 16-byte blocks by getBlock, e.g. 20 bytes into an empty buffer encrypt 16 and keep
	 * 4; with 40 buffered, 16 are encrypted and 24 stay. Returns null when no block is ready yet.
	 */
	public byte[] genP7_Env_update(byte[] data) throws PKIException, IOException {
		byte[] retData = null;
		byte[] block;
		if (session == null) {
			throw new PKIException("8216","参数不完整");
		}

		// 数据长度为16字节整数倍且缓冲区为空时直接加密，否则先放入缓冲区按块取出
		if (((data.length & 0xf) == 0) && envContext.buffer.size() == 0) {
			retData = session.encryptUpdate(envContext.handle, GetP7Cnt().GetEncMech(), data);
		} else {
			envContext.buffer.put(data);
			block = envContext.buffer.getBlock();
			if (block != null)
				retData = session.encryptUpdate(envContext.handle, GetP7Cnt().GetEncMech(), block);					
		}
		
		return retData;
	}

	/**
	 * 输出p7封装的信封数据,初始化过程
	 * 
	 * @param long sourceLen 原文明文分量长度
	 * @param P7Param
	 *            param,p7参数列表
	 * @return byte[] 通用信封AUTO数据
	 *
	 * @exception PKIException
	 *                异常
	 * @exception IOException
	 */
	public byte[] genP7_Env_init(long sourceLen, P7Param param) throws PKIException, IOException {
		// Starts a streamed envelope: opens an encrypt handle on the content key and returns the
		// complete DER header, whose lengths already count the ciphertext that update and final
		// will produce. The caller writes the header and then every update and final output;
		// sourceLen must be the exact plaintext length or the lengths will not match.
		if (session == null)
			throw new PKIException("8216",
					"参数不完整");

		validGMMech(param.GetEncMech());
		// Kept so update and final can read the content mechanism.
		p7cnt = param;

		envContext = new EnvContext();
		envContext.buffer = new Buffer();

		envContext.handle = session.encryptInit(param.GetEncMech(),
				param.GetEncKey());
		// Predicted ciphertext size, e.g. 100 plaintext bytes give 112 for SM4_CBC and 104 for an
		// 8-byte block cipher.
		long encLen = getPaddingLength(param.GetEncMech(), sourceLen);

		// 密文
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DEROutputStream dos = new DEROutputStream(bos);
		dos.writeObject(GetTypeOid(1));
		CBCParam cbc = (CBCParam) param.GetEncMech().getParam();
		// A mechanism with CBCParam carries its IV as an OCTET STRING parameter of the algorithm
		// identifier; without one the identifier has no parameters.
		AlgorithmIdentifier algoEnc = null;
		if (cbc == null)
			algoEnc = new AlgorithmIdentifier(GetEncOid(param.GetEncMech()));
		else {
			DEREncodable cbcparam = new DEROctetString(cbc.getIv());
			algoEnc = new AlgorithmIdentifier(GetEncOid(param.GetEncMech()),
					cbcparam);
		}
		dos.writeObject(algoEnc);
		dos.close();
		// [0] IMPLICIT primitive tag 0x80 with length encLen; the ciphertext itself follows only
		// after the returned header.
		byte[] encHder = getAsn1HeadData(0x80, (int) encLen);
		byte[] tmp = bos.toByteArray();
		int encCntlen = tmp.length + encHder.length;
		// The EncryptedContentInfo SEQUENCE length adds encLen to the OID, algorithm identifier
		// and 0x80 header built so far.
		byte[] encCntHder = getAsn1HeadData(0x30, (int) encLen + encCntlen);
		byte[] encCnt = new byte[encCntHder.length + encCntlen];
		System.arraycopy(encCntHder, 0, encCnt, 0, encCntHder.length);
		System.arraycopy(tmp, 0, encCnt, encCntHder.length, tmp.length);
		System.arraycopy(encHder, 0, encCnt, encCntHder.length + tmp.length,
				encHder.length);

		X509Cert[] certs = param.GetEncCerts();
		p7CertInfo[] certInfos = param.getEncCertInfos();
		if (certs == null && certInfos == null)
			throw new PKIException("8216",
					"参数不完整");

		Mechanism[] mechs = param.GetEnvMech();
		ASN1EncodableVector vInfo = new ASN1EncodableVector();
		int count = 0;
		if (certs != null)
			count = certs.length;
		else
			count = certInfos.length;
		// Recipients are built as in genP7_EnvObj, one per certificate or certificate info.
		for (int i = 0; i < count; i++) {
			validGMMech(mechs[i]);
			byte[] encedKey = null;
			if (certs != null)
				encedKey = session.encrypt(mechs[i],
						certs[i].getPublicKey(), param.GetEncKey().getKey());
			else
				encedKey = session.encrypt(mechs[i], certInfos[i]
						.getPubKey(), param.GetEncKey().getKey());
			RecipientInfo recInfo = null;
			if (certs != null)
				recInfo = GetRecInfo(certs[i], mechs[i], encedKey);
			else
				recInfo = GetRecInfo(certInfos[i], mechs[i], encedKey);
			vInfo.add(recInfo);
		}
		DERSet infos = new DERSet(vInfo);
		DERInteger ver = new DERInteger(0);
		// Version 0 and the recipient SET precede the EncryptedContentInfo header inside
		// EnvelopedData.
		ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
		DEROutputStream dos1 = new DEROutputStream(bos1);
		dos1.writeObject(ver);
		dos1.writeObject(infos);
		byte[] tmp1 = bos1.toByteArray();
		dos1.close();
		byte[] envCnt = new byte[tmp1.length + encCnt.length];
		System.arraycopy(tmp1, 0, envCnt, 0, tmp1.length);
		System.arraycopy(encCnt, 0, envCnt, tmp1.length, encCnt.length);

		// Each enclosing header (EnvelopedData SEQUENCE, [0] EXPLICIT and ContentInfo SEQUENCE)
		// adds encLen to the bytes actually present.
		byte[] hder = getAsn1HeadData(0x30, envCnt.length + (int) encLen);
		byte[] envData = new byte[hder.length + envCnt.length];
		System.arraycopy(hder, 0, envData, 0, hder.length);
		System.arraycopy(envCnt, 0, envData, hder.length, envCnt.length);

		byte[] oid = Parser.writeDERObj2Bytes(GetTypeOid(3));
		hder = getAsn1HeadData(0xa0, envData.length + (int) encLen);
		byte[] cntdata = new byte[hder.length + envData.length];
		System.arraycopy(hder, 0, cntdata, 0, hder.length);
		System.arraycopy(envData, 0, cntdata, hder.length, envData.length);

		hder = getAsn1HeadData(0x30, cntdata.length + (int) encLen
				+ oid.length);

		byte[] rv = new byte[hder.length + cntdata.length + oid.length];
		System.arraycopy(hder, 0, rv, 0, hder.length);
		System.arraycopy(oid, 0, rv, hder.length, oid.length);
		System.arraycopy(cntdata, 0, rv, hder.length + oid.length,
				cntdata.length);
		return rv;
	}

	/**
	 * 输出p7封装的信封数据,流式处理
	 *
	 * @param InputStream
	 *            data :输入流
	 * @param P7Param
	 *            param,p7参数列表
	 * @param OutputStream
	 *            enc：密文输出流
	 * @return byte[] 通用信封AUTO数据
	 *
	 * @exception PKIException
	 *                异常
	 * @exception IOException
	 */
	public byte[] genP7_Env_os(InputStream data, P7Param param,
			OutputStream enc) throws PKIException, IOException {
		// Encrypts the whole stream to enc first, so encLen is the real ciphertext length, then
		// returns the DER header that must precede those bytes. The header is laid out as in
		// genP7_Env_init; a null data stream gives a zero-length content field.
		if (session == null)
			throw new PKIException("8216",
					"参数不完整");

		long encLen = 0L;
		validGMMech(param.GetEncMech());
		if (data != null)
			encLen = session.encrypt(param.GetEncMech(), param.GetEncKey(),
					data, enc);

		// 密文
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DEROutputStream dos = new DEROutputStream(bos);
		dos.writeObject(GetTypeOid(1));
		CBCParam cbc = (CBCParam) param.GetEncMech().getParam();
		AlgorithmIdentifier algoEnc = null;
		if (cbc == null)
			algoEnc = new AlgorithmIdentifier(GetEncOid(param.GetEncMech()));
		else {
			DEREncodable cbcparam = new DEROctetString(cbc.getIv());
			algoEnc = new AlgorithmIdentifier(GetEncOid(param.GetEncMech()),
					cbcparam);
		}
		dos.writeObject(algoEnc);
		dos.close();
		byte[] encHder = getAsn1HeadData(0x80, (int) encLen);
		byte[] tmp = bos.toByteArray();
		int encCntlen = tmp.length + encHder.length;
		byte[] encCntHder = getAsn1HeadData(0x30, (int) encLen + encCntlen);
		byte[] encCnt = new byte[encCntHder.length + encCntlen];
		System.arraycopy(encCntHder, 0, encCnt, 0, encCntHder.length);
		System.arraycopy(tmp, 0, encCnt, encCntHder.length, tmp.length);
		System.arraycopy(encHder, 0, encCnt, encCntHder.length + tmp.length,
				encHder.length);

		X509Cert[] certs = param.GetEncCerts();
		p7CertInfo[] certInfos = param.getEncCertInfos();
		if (certs == null && certInfos == null)
			throw new PKIException("8216",
					"参数不完整");

		Mechanism[] mechs = param.GetEnvMech();
		ASN1EncodableVector vInfo = new ASN1EncodableVector();
		int count = 0;
		if (certs != null)
			count = certs.length;
		else
			count = certInfos.length;
		for (int i = 0; i < count; i++) {
			validGMMech(mechs[i]);
			byte[] encedKey = null;
			if (certs != null)
				encedKey = session.encrypt(mechs[i],
						certs[i].getPublicKey(), param.GetEncKey().getKey());
			else
				encedKey = session.encrypt(mechs[i], certInfos[i]
						.getPubKey(), param.GetEncKey().getKey());
			RecipientInfo recInfo = null;
			if (certs != null)
				recInfo = GetRecInfo(certs[i], mechs[i], encedKey);
			else
				recInfo = GetRecInfo(certInfos[i], mechs[i], encedKey);
			vInfo.add(recInfo);
		}
		DERSet infos = new DERSet(vInfo);
		DERInteger ver = new DERInteger(0);
		ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
		DEROutputStream dos1 = new DEROutputStream(bos1);
		dos1.writeObject(ver);
		dos1.writeObject(infos);
		byte[] tmp1 = bos1.toByteArray();
		dos1.close();
		byte[] envCnt = new byte[tmp1.length + encCnt.length];
		System.arraycopy(tmp1, 0, envCnt, 0, tmp1.length);
		System.arraycopy(encCnt, 0, envCnt, tmp1.length, encCnt.length);

		byte[] hder = getAsn1HeadData(0x30, envCnt.length + (int) encLen);
		byte[] envData = new byte[hder.length + envCnt.length];
		System.arraycopy(hder, 0, envData, 0, hder.length);
		System.arraycopy(envCnt, 0, envData, hder.length, envCnt.length);

		byte[] oid = Parser.writeDERObj2Bytes(GetTypeOid(3));
		hder = getAsn1HeadData(0xa0, envData.length + (int) encLen);
		byte[] cntdata = new byte[hder.length + envData.length];
		System.arraycopy(hder, 0, cntdata, 0, hder.length);
		System.arraycopy(envData, 0, cntdata, hder.length, envData.length);

		hder = getAsn1HeadData(0x30, cntdata.length + (int) encLen
				+ oid.length);

		byte[] rv = new byte[hder.length + cntdata.length + oid.length];
		System.arraycopy(hder, 0, rv, 0, hder.length);
		System.arraycopy(oid, 0, rv, hder.length, oid.length);
		System.arraycopy(cntdata, 0, rv, hder.length + oid.length,
				cntdata.length);
		return rv;
	}

	/**
	 * P7签名且封装
	 *
	 * @param byte[]
	 *            data :待处理原文
	 * @param P7Param[]
	 *            param,p7参数列表
	 * @return byte[] p7数据
	 *
	 * @exception PKIException
	 *                异常
	 */
	public byte[] genP7_SignEnv(byte[] data, P7Param[] param)
			throws PKIException {
		// The JNI path uses only param[0]: its first signing certificate and first encryption
		// certificate.
		if (isJniSess()) {
			return genP7_SignENV_JNI(data, param);
		} else
			return Parser.writeDERObj2Bytes(genP7_SignEnvObj(data, param));
	}

	/**
	 * P7签名且封装
	 *
	 * @param byte[]
	 *            data :待处理原文
	 * @param P7Param[]
	 *            param,p7参数列表
	 * @return SignedAndEnvelopedData 签名且封装结构
	 *
	 * @exception PKIException
	 *                异常
	 */
	public SignedAndEnvelopedData get_SignEnvObj(byte[] data, P7Param[] param)
			throws PKIException {
		// Builds SignedAndEnvelopedData for one or more signers. Each signer signs and adds one
		// RecipientInfo, for its first encryption certificate or else its first certificate info,
		// holding its own GetEncKey encrypted under GetEnvMech()[0]. The content is encrypted
		// once, with the first param's mechanism and key, and the structure gets version 1.
		if (session == null)
			throw new PKIException("8216",
					"参数不完整");

		ASN1EncodableVector vdigMech = new ASN1EncodableVector();
		ASN1EncodableVector vCert = new ASN1EncodableVector();
		ASN1EncodableVector vCrl = new ASN1EncodableVector();
		ASN1EncodableVector vSignInfo = new ASN1EncodableVector();
		ASN1EncodableVector vInfo = new ASN1EncodableVector();

		for (int i = 0; i < param.length; i++) {
			if (param[i].GetPrvKey() == null || param[i].GetSignMech() == null)
				throw new PKIException("8216",
						"参数不完整");

			// 构造摘要算法列表
			validGMMech(param[i].GetSignMech());
			DERObjectIdentifier digMech = Sign2DigOid(param[i].GetSignMech());
			AlgorithmIdentifier algoDig = new AlgorithmIdentifier(digMech);
			vdigMech.add(algoDig);
			// 签名 (the signed attributes when isSignAuthData; data itself stays the content)
			byte[] signed = data;
			// The signed bytes are the attribute encoding only when isSignAuthData is set and the
			// signer has attributes; the content encrypted below is always data.
			if (isSignAuthData && param[i].GetAuthData() != null)
				signed = AuthData2bytes(param[i].GetAuthData());
			byte[] sign = session.sign(param[i].GetSignMech(), param[i]
					.GetPrvKey(), signed);
			if (sign == null)
				throw new PKIException("8213",
						"产生P7结构失败");
			vSignInfo.add(GetSignerInfo(param[i], sign));
			// 构造接收者信息
			X509Cert[] x509certs = param[i].GetEncCerts();
			p7CertInfo[] certInfos = param[i].getEncCertInfos();
			if (x509certs == null && certInfos == null)
				throw new PKIException("8216",
						"参数不完整");

			Mechanism[] mechs = param[i].GetEnvMech();
			// Only the first mechanism and first recipient of each param take part.
			validGMMech(mechs[0]);
			if (x509certs != null && x509certs.length > 0) {
				byte[] encedKey = session.encrypt(mechs[0], x509certs[0]
						.getPublicKey(), param[i].GetEncKey().getKey());
				Mechanism[] recMech = param[i].GetEnvMech();
				RecipientInfo recInfo = GetRecInfo(x509certs[0], recMech[0],
						encedKey);
				vInfo.add(recInfo);
			} else {
				byte[] encedKey = session.encrypt(mechs[0], certInfos[0]
						.getPubKey(), param[i].GetEncKey().getKey());
				Mechanism[] recMech = param[i].GetEnvMech();
				RecipientInfo recInfo = GetRecInfo(certInfos[0], recMech[0],
						encedKey);
				vInfo.add(recInfo);
			}

			// 构造p7证书信息和crl信息
			X509Cert[] signCerts = param[i].GetSignCerts();
			for (int j = 0; signCerts != null && j < signCerts.length; j++) {
				vCert.add(signCerts[j].getCertStructure());
			}
			X509CRL[] x509crls = param[i].GetCrls();
			for (int k = 0; x509crls != null && k < x509crls.length; k++) {
				vCrl.add(x509crls[k].getCertificateList());
			}
		}
		DERSet algos = new DERSet(vdigMech);
		DERSet infos = new DERSet(vSignInfo);
		DERSet certs = null;
		if (vCert.size() != 0)
			certs = new DERSet(vCert);
		DERSet crls = null;
		if (vCrl.size() != 0)
			crls = new DERSet(vCrl);
		DERSet recinfos = new DERSet(vInfo);
		validGMMech(param[0].GetEncMech());
		byte[] encedData = session.encrypt(param[0].GetEncMech(), param[0]
				.GetEncKey(), data);
		EncryptedContentInfo encedCntInfo = null;
		encedCntInfo = GetEncedCntInfo(encedData, param[0].GetEncMech());

		DERInteger ver = new DERInteger(1);
		SignedAndEnvelopedData SignEnv = new SignedAndEnvelopedData(ver,
				recinfos, algos, encedCntInfo, certs, crls, infos);
		return SignEnv;
	}

	/**
	 * P7签名且封装
	 *
	 * @param byte[]
	 *            data :待处理原文
	 * @param P7Param[]
	 *            param,p7参数列表
	 * @return DERObject p7数据
	 *
	 * @exception PKIException
	 *                异常
	 */
	public DERObject genP7_SignEnvObj(byte[] data, P7Param[] param)
			throws PKIException {
		// 产生SignEnv结构
		DERObject object = null;
		// Wraps the structure as the signed-and-enveloped content type and keeps it in cntInfo.
		SignedAndEnvelopedData SignEnv = get_SignEnvObj(data, param);
		// 产生封装OID，付给cnt
		if (SignEnv != null) {
			cntInfo = GetCnt(GetTypeOid(4), SignEnv);
			if (cntInfo != null)
				object = cntInfo.getDERObject();
		}

		return object;
	}

	/**
	 * P7杂凑计算
	 *
	 * @param byte[]
	 *            data：数据
	 * @param Mechanism
	 *            digMech,p7杂凑算法
	 * @return byte[] p7 数据
	 *
	 * @exception PKIException
	 *                异常
	 */

	public byte[] genP7_Dig(byte[] data, Mechanism digMech)
			throws PKIException {
		return Parser.writeDERObj2Bytes(genP7_DigObj(data, digMech));
	}

	/**
	 * P7杂凑计算
	 *
	 * @param byte[]
	 *            data：数据
	 * @param Mechanism
	 *            digMech,p7杂凑算法
	 * @return DERObject p7 数据
	 *
	 * @exception PKIException
	 *                异常
	 */

	public DERObject genP7_DigObj(byte[] data, Mechanism digMech)
			throws PKIException {
		if (session == null)
			throw new PKIException("8216",
					"参数不完整");
		// data cnt信息
		ContentInfo dataCnt = null;
		// DigestedData carries the content itself together with its digest.
		dataCnt = GetCnt(GetTypeOid(1), data);
		// 摘要算法
		validGMMech(digMech);
		AlgorithmIdentifier algoDig = new AlgorithmIdentifier(GetDigOid(digMech));
		DERInteger ver = new DERInteger(0);
		// The digest is taken over data alone, not over its OCTET STRING encoding.
		byte[] digData = session.digest(digMech, data);
		// DEROctetString digest
		DEROctetString oct = new DEROctetString(digData);
		// 摘要结构
		DigestedData dig = new DigestedData(ver, algoDig, dataCnt, oct);
		cntInfo = GetCnt(GetTypeOid(5), dig);

		return (cntInfo == null) ? null : cntInfo.getDERObject();
	}

	/**
	 * P7加密计算
	 *
	 * @param byte[]
	 *            data：数据
	 * @param JKey
	 *            key,加密密钥
	 * @param Mechanism
	 *            encMech,p7加密算法
	 * @return byte[] p7 数据
	 *
	 * @exception PKIException
	 *                异常
	 */

	public byte[] genP7_Enc(byte[] data, JKey key, Mechanism encMech)
			throws PKIException {
		return Parser.writeDERObj2Bytes(genP7_EncObj(data, key, encMech));
	}

	/**
	 * P7加密计算
	 *
	 * @param byte[]
	 *            data：数据
	 * @param JKey
	 *            key,加密密钥
	 * @param Mechanism
	 *            encMech,p7加密算法
	 * @return DERObject p7 数据
	 *
	 * @exception PKIException
	 *                异常
	 */

	public DERObject genP7_EncObj(byte[] data, JKey key, Mechanism encMech)
			throws PKIException {
		if (session == null)
			throw new PKIException("8216",
					"参数不完整");

		// 产生encryptedata
		validGMMech(encMech);
		// EncryptedData version 0 holding the content encrypted under key; the IV, if any, comes
		// from the mechanism's CBCParam.
		byte[] encedData = session.encrypt(encMech, key, data);
		EncryptedContentInfo encedCntInfo = GetEncedCntInfo(encedData,
				encMech);
		DERInteger ver = new DERInteger(0);
		EncryptedData enc = new EncryptedData(ver, encedCntInfo);
		cntInfo = GetCnt(GetTypeOid(6), enc);

		return (cntInfo == null) ? null : cntInfo.getDERObject();
	}

	/**
	 * P7验签
	 * 
	 * @param p7signInfo
	 *            info,
	 * @param byte[]
	 *            src：待验证原文
	 * @param X509Cert[]
	 *            certs：验签所需证书
	 * @return boolean 返回值,true 验证成功
	 * @exception PKIException
	 *                异常
	 */
	public boolean verifyP7Sign(p7signInfo info, byte[] src, X509Cert[] certs)
			throws PKIException {

		// Verifies one signer of the loaded SignedData. The bytes checked are, by precedence, the
		// signed attribute encoding when isSignAuthData is set and the signer has attributes, else
		// src when given, else the embedded content. The caller's certificates are searched by
		// serial number alone.
		if (session == null)
			throw new PKIException("8216",
					"参数不完整,session is null");

		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整, p7 parse error.");

		// check parameters
		byte[] data = param.GetSource();
		if (data == null && src == null)
			throw new PKIException("8216",
					"参数不完整");
		if (src != null)
			data = src;
		// sign auth data
		if (isSignAuthData && info.getAuths() != null) // need auth data
			data = AuthData2bytes(info.getAuths());
		// get certs
		if (param.GetSignCerts() == null && certs == null)
			throw new PKIException("8216",
					"参数不完整, no certs to verify");
		// The caller's certs are used when given; the embedded certificates only otherwise.
		if (certs == null)
			certs = param.GetSignCerts();
		Mechanism mech = new Mechanism(info.getSignMech());
		String sn = info.getSn();
		// find the signcert
		int j = 0;
		// Serials are compared as lowercase hex from BigInteger.toString(16), the form
		// parserSignInfos stores, so serial 255 matches "ff"; the issuer is not compared.
		for (j = 0; j < certs.length; j++) {
			String _sn = certs[j].getSerialNumber().toString(16);
			if (sn.equals(_sn)) {
				break;
			}
		}

		// compare the digest in the auth data with the source digest
		if (isSignAuthData && isVerifySrc) {
			// The digest is taken over the embedded content only, so src plays no part here; a
			// mismatch returns false before the certificate lookup below is checked.
			Mechanism mechanism = Mechanism.signMech2DigMech(mech);
			if (mechanism == null)
				throw new PKIException("8216",
						"参数不完整,get digest mech error.");
			byte[] srcdata = param.GetSource();
			if (srcdata == null)
				throw new PKIException("8216",
						"参数不完整,get souce mech error.");
			byte[] srcdig = session.digest(mechanism, srcdata);
			byte[] dig = AuthData2Digbytes(info.getAuths());
			if (dig == null)
				throw new PKIException("8216",
						"参数不完整,get digest in auth data error.");

			if (!isEqualArray(dig, srcdig))
				return false;
		}

		// verify
		if (j >= certs.length)
			throw new PKIException("8216",
					"参数不完整,no cert to verify.");
		byte[] sign = info.getSignature();
		// verifySign gets the public key of the matched certificate and the signature octets
		// stored in the SignerInfo.
		return session.verifySign(mech, certs[j].getPublicKey(), data, sign);
	}

	/**
	 * The stream for the i-th of n signers: marked before the first (buffered when it cannot mark)
	 * when there are several, reset to that mark before each later one.
	 */
	private static InputStream rewind(InputStream in, int i, int n) throws PKIException {
		// With a null stream or fewer than two readers nothing is marked and the stream is
		// returned as given.
		if (in == null || n < 2) {
			return in;
		}
		try {
			if (i > 0) {
				in.reset();
			} else {
				if (!in.markSupported()) {
					in = new java.io.BufferedInputStream(in);
				}
				// A mark limit of Integer.MAX_VALUE keeps every byte read, so a
				// BufferedInputStream wrapper may hold the whole stream in memory; callers must
				// keep the returned stream, since it may be that wrapper.
				in.mark(Integer.MAX_VALUE);
			}
			return in;
		} catch (IOException e) {
			throw new PKIException("8216", "参数不完整, stream cannot be read again", e);
		}
	}

	/**
	 * True only when both arrays have the same length and equal bytes; both must be non-null.
	 */
	private boolean isEqualArray(byte[] a, byte[] b) {
		boolean z = false;
		if (a.length == b.length) {
			for (int i = 0; i < a.length; i++) {
				if (a[i] != b[i])
					return z;
			}
			return true;
		}
		return z;

	}

	/**
	 * 验证时间戳中签名信息
	 * 
	 * @param info
	 *            签名信息
	 * @param src
	 *            签名源文
	 * @param certs
	 *            签名证书集合
	 * @return boolean 验证结果
	 * @throws PKIException
	 *             PKI异常
	 */
	public boolean verifyP7Sign_Tsp(p7signInfo info, byte[] src,
			X509Cert[] certs) throws PKIException {
		if (session == null)
			throw new PKIException("8216",
					"参数不完整,session is null");

		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整,parse p7 error.");

		// The signed attributes of this signer are re-encoded as a DER SET. That encoding is what
		// gets verified when no src is given.
		DERObject[] auth = info.getAuths();
		ASN1EncodableVector vAuth = new ASN1EncodableVector();
		for (int j = 0; auth != null && j < auth.length; j++) {
			vAuth.add(auth[j]);
		}
		// data stays null when the signer has no attributes, and then src is required.
		byte[] data = null;
		if (vAuth.size() != 0) {
			DERSet authset = new DERSet(vAuth);
			data = Parser.writeDERObj2Bytes(authset);
		}

		if (data == null && src == null)
			throw new PKIException("8216", "参数不完整");
		if (src != null)
			data = src;
		// The messageDigest attribute must match the digest of the embedded TSTInfo.
		if (auth != null && param.getTstInfo() != null) {
			// Runs only when the signer has attributes and the loaded object carries a TSTInfo; a
			// missing messageDigest attribute or unmapped digest mechanism returns false.
			Mechanism digMech = Mechanism.signMech2DigMech(new Mechanism(info.getSignMech()));
			byte[] dig = AuthData2Digbytes(auth);
			if (digMech == null || dig == null || !isEqualArray(dig,
					session.digest(digMech, Parser.writeDERObj2Bytes(param.getTstInfo()))))
				return false;
		}

		if (param.GetSignCerts() == null && certs == null)
			throw new PKIException("8216",
					"参数不完整,no cert to verify.");
		// The caller's certs are used when given; the embedded certificates only otherwise.
		if (certs == null) {
			certs = param.GetSignCerts();
		}

		Mechanism mech = new Mechanism(info.getSignMech());
		String sn = info.getSn();
		int j;
		// Same lowercase-hex serial match as verifyP7Sign.
		for (j = 0; j < certs.length; j++) {
			if (sn.equals(certs[j].getSerialNumber().toString(16)))
				break;
		}
		if (j >= certs.length)
			throw new PKIException("8216",
					"参数不完整,no cert to verify.");

		byte[] sign = info.getSignature();
		boolean rv = session.verifySign(mech, certs[j].getPublicKey(), data,
				sign);
		return rv;
	}

	/**
	 * 验证签名信息
	 * 
	 * @param info
	 *            签名信息
	 * @param src
	 *            签名源文
	 * @param certs
	 *            签名证书集合
	 * @return boolean 验证结果
	 * @throws PKIException
	 *             PKI异常
	 */
	public boolean verifyP7Sign_os(p7signInfo info, InputStream src,
			X509Cert[] certs) throws PKIException {
		if (session == null)
			throw new PKIException("8216",
					"参数不完整,session is null");

		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整,parse p7 error.");

		// The stream is handed to verifySign as it is; with several signers
		// verifyP7Sign_os(InputStream, X509Cert[]) rewinds it between them.
		if (src == null)
			throw new PKIException("8216", "参数不完整");

		if (param.GetSignCerts() == null && certs == null)
			throw new PKIException("8216",
					"参数不完整,no cert to verify.");
		if (certs == null) {
			certs = param.GetSignCerts();
		}

		Mechanism mech = new Mechanism(info.getSignMech());
		String sn = info.getSn();
		int j;
		for (j = 0; j < certs.length; j++) {
			if (sn.equals(certs[j].getSerialNumber().toString(16)))
				break;
		}
		if (j >= certs.length)
			throw new PKIException("8216",
					"参数不完整,no cert to verify.");

		byte[] sign = info.getSignature();
		boolean rv = session.verifySign(mech, certs[j].getPublicKey(), src,
				sign);
		return rv;
	}

	/**
	 * 验证签名信息
	 * 
	 * @param src
	 *            签名源文
	 * @param certs
	 *            参与签名的证书
	 * @return boolean 验证结果
	 * @throws PKIException
	 *             PKI异常
	 */
	public boolean verifyP7Sign(byte[] src, X509Cert[] certs)
			throws PKIException {
		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整,parse p7 error.");
		p7signInfo[] infos = param.GetSignInfos();
		// Every signer must pass: the first failure returns false and later signers are not
		// checked, and exceptions from a signer propagate.
		for (int i = 0; i < infos.length; i++) {
			if (!verifyP7Sign(infos[i], src, certs)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 验证时间戳中签名信息
	 * 
	 * @param src
	 *            签名源文
	 * @param certs
	 *            参与签名的证书
	 * @return boolean 验证结果
	 * @throws PKIException
	 *             PKI异常
	 */
	public boolean verifyP7Sign_Tsp(byte[] src, X509Cert[] certs)
			throws PKIException {
		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整,parse p7 error.");
		p7signInfo[] infos = param.GetSignInfos();
		// Same rule as verifyP7Sign: every signer must pass.
		for (int i = 0; i < infos.length; i++) {
			if (!verifyP7Sign_Tsp(infos[i], src, certs)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 验证签名信息
	 * 
	 * @param src
	 *            签名源文
	 * @param certs
	 *            参与签名的证书
	 * @return boolean 验证结果
	 * @throws PKIException
	 *             PKI异常
	 */
	public boolean verifyP7Sign_os(InputStream src, X509Cert[] certs)
			throws PKIException {
		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整,parse p7 error.");
		p7signInfo[] infos = param.GetSignInfos();
		for (int i = 0; i < infos.length; i++) {
			// The same InputStream object is passed to each signer's verification, rewound for
			// the signers after the first.
			src = rewind(src, i, infos.length);
			if (!verifyP7Sign_os(infos[i], src, certs)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 解密信封
	 * 
	 * @param info
	 *            接收者信息
	 * @param rec
	 *            待解密的证书信息
	 * @param iv
	 *            初始向量
	 * @return byte[] 明文
	 * @throws PKIException
	 *             PKI异常
	 */
	public byte[] verifyP7Env(p7recInfo info, p7recCertKey rec, Object iv)
			throws PKIException {
		// Decrypts the enveloped content for one given recipient. The key pair's certificate must
		// match info by issuer string and hex serial; its private key unwraps the content key,
		// which then decrypts the whole ciphertext. The unwrapped key and plaintext are also
		// stored on info.
		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整,parse p7 error.");

		if (param.GetEncedData() == null)
			throw new PKIException("8216",
					"参数不完整,no encedData");

		/* 还原对称算法机制参数 */
		Mechanism mech = param.GetEncMech();
		// The argument IV is applied only when the parsed mechanism has no parameter, so an IV
		// carried in the object wins.
		if (mech.getParam() == null && iv != null)
			mech.setParam(iv);

		/* 匹配接收者信息 */
		String recIss = rec.getCert().getIssuer();
		String recSn = rec.getCert().getSerialNumber().toString(16);
		if (!(recIss.equals(info.getIssuer()) && recSn.equals(info.getSn())))
			throw new PKIException("8216",
					"参数不完整,no recipients mached");

		/* 获取对称密钥 */
		Mechanism encMech = info.getEncMech();
		byte[] encKey = info.getKey();
		byte[] srckey = session.decrypt(encMech, rec.getPriKey(), encKey);
		if (srckey == null)
			throw new PKIException("8216",
					"参数不完整dec sys key error");

		/* 对称解密被加密数据 */
		JKey sysKey;
		// With JSOFT_LIB the key type is derived from the content mechanism by
		// JSoftLib.encMech2genMech; other sessions get the generic "SYMMETRY" type.
		if (session.getCfgTagName().equals("JSOFT_LIB")) {
			Mechanism keyMech = ((JSoftLib) session).encMech2genMech(mech);
			sysKey = new JKey(keyMech.getMechanismType(), srckey);
		} else
			sysKey = new JKey("SYMMETRY", srckey);
		byte[] src = session.decrypt(mech, sysKey, param.GetEncedData());
		info.setOutKey(sysKey);
		info.setOutSrc(src);
		return src;
	}

	/**
	 * 解密信封（流）
	 * 
	 * @param rec
	 *            待解密的证书
	 * @param iv
	 *            初始向量
	 * @throws PKIException
	 *             PKI异常
	 */
	public void verifyP7Env_init(p7recCertKey rec, Object iv)
			throws PKIException {
		// Only records recipient and IV; the header is parsed once enough ciphertext arrives in
		// verifyP7Env_update or verifyP7Env_final.
		envContext = this.new EnvContext();
		envContext.buffer = new Buffer();
		envContext.rec = new p7recCertKey[1];
		envContext.rec[0] = rec;
		envContext.iv = iv;
	}

	/**
	 * 解密信封（流）
	 * 
	 * @param rec
	 *            待解密的证书列表
	 * @param iv
	 *            初始向量
	 * @throws PKIException
	 *             PKI异常
	 */
	public void verifyP7Env_init(p7recCertKey[] rec, Object iv)
			throws PKIException {
		// Array form: every entry must later match a recipient of the object.
		envContext = this.new EnvContext();
		envContext.buffer = new Buffer();
		envContext.rec = rec;
		envContext.iv = iv;
	}

	/**
	 * 解密信封（流）
	 * 
	 * @param infos
	 *            待解密的证书信息
	 * @param recs
	 *            待解密的证书列表
	 * @param iv
	 *            初始向量
	 * @throws PKIException
	 *             PKI异常
	 */
	private void verifyP7Env_init_update(p7recInfo[] infos,
			p7recCertKey[] recs, Object iv) throws PKIException {
		// Runs after loadEnvheader: each given key pair must match a recipient of the object or
		// 8216 is raised, and each unwraps its copy of the content key. The decrypt handle is
		// opened with the key from the last entry.
		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整,parse p7 error.");

		/* 还原对称算法机制参数 */
		Mechanism mech = param.GetEncMech();
		if (mech.getParam() == null && iv != null)
			mech.setParam(iv);

		/* 匹配接收者信息 */
		JKey sysKey = null;
		for (int i = 0; i < recs.length; i++) {
			p7recCertKey rec = recs[i];
			p7recInfo info = getRec(rec, param.GetRecInfos());
			if (info == null)
				throw new PKIException("8216",
						"参数不完整,no recipients.");
			/* 获取对称密钥 */
			Mechanism encMech = info.getEncMech();
			byte[] encKey = info.getKey();
			byte[] srckey = session.decrypt(encMech, rec.getPriKey(), encKey);
			if (srckey == null)
				throw new PKIException("8216",
						"参数不完整dec sys key error");
			/* 对称解密被加密数据 */
			if (session.getCfgTagName().equals("JSOFT_LIB")) {
				Mechanism keyMech = ((JSoftLib) session).encMech2genMech(mech);
				sysKey = new JKey(keyMech.getMechanismType(), srckey);
			} else
				sysKey = new JKey("SYMMETRY", srckey);
			info.setOutKey(sysKey);
		}
		envContext.handle = session.decryptInit(mech, sysKey);
	}

	/**
	 * 载入信息
	 * 
	 * @param ins
	 *            输入流
	 * @return int 信息类型
	 * @throws PKIException
	 *             PKI异常
	 */
	private int loadEnvheader(InputStream ins) throws PKIException {
		// Parses an EnvelopedData header from the buffered bytes into a fresh p7cnt (recipients
		// and content mechanism), then moves every byte after the [0] IMPLICIT content header into
		// envContext.buffer as the first ciphertext. The header must lie wholly inside the bytes
		// given.
		try {
			// 48: SEQUENCE, 6: OBJECT IDENTIFIER, 160: [0] EXPLICIT,
			// 2: INTEGER, 49: SET, 128: [0] IMPLICIT
			readAsn1Hder(ins, true, 48);
			DERObjectIdentifier typeOid = (DERObjectIdentifier) readObj(ins,
					true, 6);
			int nType = GetType(typeOid);
			readAsn1Hder(ins, true, 160);
			readAsn1Hder(ins, true, 48);
			DERObject version = readObj(ins, true, 2);
			if (version == null)
				throw new PKIException("8211",
						"载入P7对象错误unkown p7 type");
			p7cnt = new P7Param();
			DERSet infos = (DERSet) readObj(ins, true, 49);
			if (infos == null)
				throw new PKIException("8211", "载入P7对象错误");
			p7recInfo[] recInfos = parserRecInfos(infos);
			p7cnt.SetRecInfos(recInfos);
			readAsn1Hder(ins, true, 48);
			readObj(ins, true, 6);
			AlgorithmIdentifier algo = AlgorithmIdentifier.getInstance(readObj(
					ins, true, 48));
			Mechanism mech = GetEncMech(algo);
			p7cnt.SetEncMech(mech);
			readAsn1Hder(ins, true, 128);
			byte[] buffer = new byte[1024];
			int i = 0;
			try {
				// put copies each chunk before the next read overwrites buffer.
				while ((i = ins.read(buffer)) > 0) {
					if (i < 1024)
						envContext.buffer.put(buffer, 0, i);
					else
						envContext.buffer.put(buffer);
				}
			} catch (Exception e) {
				throw new PKIException("8211",
						"载入P7对象错误" + " read InputStream Exception");
			}
			return nType;
		} catch (Exception ex) {
			throw new PKIException("8211", "载入P7对象错误", ex);
		}
	}

	/**
	 * 解密信封
	 * 
	 * @param data
	 *            密文
	 * @return byte[] 明文
	 * @throws PKIException
	 *             PKI异常
	 * @throws IOException
	 *             IO异常
	 */
	public byte[] verifyP7Env_update(byte[] data) throws PKIException,
			IOException {
		byte[] bs = null;
		// Before the header is parsed, input is only collected; once 1024 or more bytes are held,
		// the header is parsed, the key unwrapped and a decrypt handle opened, then the ciphertext
		// past the header is decrypted in whole blocks. Later calls buffer and decrypt whole
		// blocks. Returns null when no block is ready.
		if (!envContext.status) {
			envContext.buffer.put(data);
			if (envContext.buffer.size() >= 1024) {

				ByteArrayInputStream bis = envContext.buffer.getStream();
				// Cleared before parsing because loadEnvheader refills it with the ciphertext that
				// followed the header.
				envContext.buffer.clear();

				/* 获取信息 */
				loadEnvheader(bis);
				envContext.status = true;

				P7Param param = GetP7Cnt();
				if (param == null)
					throw new PKIException("8216",
							"参数不完整");
				/* 初始化 */
				verifyP7Env_init_update(param.GetRecInfos(),
						envContext.rec, envContext.iv);
				/* 获取掉密文 */
				byte[] block = envContext.buffer.getBlock();
				if (block != null)
					bs = session.decryptUpdate(envContext.handle,
							param.GetEncMech(), block);
			}
		} else {
			envContext.buffer.put(data);
			byte[] block = envContext.buffer.getBlock();
			if (block != null) {
				P7Param param = GetP7Cnt();
				if (param == null)
					throw new PKIException("8216",
							"参数不完整,parse p7 error.");
				bs = session.decryptUpdate(envContext.handle,
						param.GetEncMech(), block);
			}
		}
		return bs;
	}

	/**
	 * 解密信封
	 * 
	 * @param data
	 *            密文
	 * @return byte[] 明文
	 * @throws PKIException
	 *             PKI异常
	 */
	public byte[] verifyP7Env_final(byte[] data) throws PKIException {
		// Covers envelopes shorter than 1024 bytes, whose header update never parsed.
		envContext.buffer.put(data);
		if (!envContext.status) {
			ByteArrayInputStream bis = envContext.buffer.getStream();
			envContext.buffer.clear();

			/* 获取信息 */
			loadEnvheader(bis);
			envContext.status = true;

			P7Param param = GetP7Cnt();
			if (param == null)
				throw new PKIException("8216",
						"参数不完整,parse p7 error.");
			/* 初始化 */
			verifyP7Env_init_update(param.GetRecInfos(), envContext.rec,
					envContext.iv);
		}
		/* 获取掉密文 */
		byte[] all = envContext.buffer.getAll();

		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整,parse p7 error.");
		// All remaining bytes go to decryptFinal in one call.
		return session.decryptFinal(envContext.handle, param.GetEncMech(), all);
	}

	/**
	 * 解密信封（流）
	 * 
	 * @param info
	 *            待解密的证书信息
	 * @param rec
	 *            待解密的证书
	 * @param iv
	 *            初始向量
	 * @param enc
	 *            密文
	 * @param dec
	 *            明文
	 * @return long 解密数据长度
	 * @throws PKIException
	 *             PKI异常
	 */
	public long verifyP7Env_os(p7recInfo info, p7recCertKey rec, Object iv,
			InputStream enc, OutputStream dec) throws PKIException {
		// Stream form of verifyP7Env(p7recInfo, …): the same recipient match and key unwrapping,
		// then session.decrypt copies from enc to dec and its length result is returned. Only the
		// key is stored on info.
		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整,parse p7 error.");
		/* 还原对称算法机制参数 */
		Mechanism mech = param.GetEncMech();
		if (mech.getParam() == null && iv != null)
			mech.setParam(iv);

		/* 匹配接收者信息 */
		String recIss = rec.getCert().getIssuer();
		String recSn = rec.getCert().getSerialNumber().toString(16);
		if (!(recIss.equals(info.getIssuer()) && recSn.equals(info.getSn())))
			throw new PKIException("8216",
					"参数不完整,no recipients mached");

		/* 获取对称密钥 */
		Mechanism encMech = info.getEncMech();
		byte[] encKey = info.getKey();
		byte[] srckey = session.decrypt(encMech, rec.getPriKey(), encKey);
		if (srckey == null)
			throw new PKIException("8216", "参数不完整");

		/* 对称解密被加密数据 */
		JKey sysKey;
		if (session.getCfgTagName().equals("JSOFT_LIB")) {
			Mechanism keyMech = ((JSoftLib) session).encMech2genMech(mech);
			sysKey = new JKey(keyMech.getMechanismType(), srckey);
		} else
			sysKey = new JKey("SYMMETRY", srckey);
		long decLen = session.decrypt(mech, sysKey, enc, dec);
		info.setOutKey(sysKey);
		return decLen;
	}

	/**
	 * 解密信封
	 * 
	 * @param recs
	 *            待解密证书列表
	 * @param iv
	 *            初始向量
	 * @return byte[] 明文
	 * @throws PKIException
	 *             PKI异常
	 */
	public byte[] verifyP7Env(p7recCertKey[] recs, Object iv)
			throws PKIException {
		return verifyP7Env(recs, true, iv);
	}

	/**
	 * 解密信封
	 * 
	 * @param recs
	 *            待解密证书列表
	 * @param isPad
	 *            是否填充
	 * @param iv
	 *            初始向量
	 * @return byte[] 明文
	 * @throws PKIException
	 *             PKI异常
	 */
	public byte[] verifyP7Env(p7recCertKey[] recs, boolean isPad, Object iv)
			throws PKIException {
		// For each given key pair, finds its recipient, unwraps the content key and decrypts the
		// whole content; the plaintext of the last pair is returned. A pair with no matching
		// recipient throws 8216, and a null plaintext stops the loop and returns null.
		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整,parse p7 error.");

		if (param.GetEncedData() == null)
			throw new PKIException("8216",
					"参数不完整,get encedData error");

		/* 还原对称算法机制参数 */
		Mechanism mech = param.GetEncMech();
		// Padding mode is set on the parsed mechanism on every call, unlike the IV.
		mech.setPad(isPad);
		if (mech.getParam() == null && iv != null)
			mech.setParam(iv);

		/* 匹配接收者信息 */
		byte[] src = null;
		p7recInfo[] infos = param.GetRecInfos();
		p7recInfo tmp;

		for (int i = 0; i < recs.length; i++) {
			tmp = getRec(recs[i], infos);
			if (tmp == null)
				throw new PKIException("8216",
						"参数不完整,no recipients mached");

			/* 获取对称密钥 */
			JKey sysKey;
			Mechanism encMech = tmp.getEncMech();
			byte[] encKey = tmp.getKey();
			byte[] srckey = session
					.decrypt(encMech, recs[i].getPriKey(), encKey);
			if (srckey == null)
				throw new PKIException("8216",
						"参数不完整,dec sys key error.");

			/* 对称解密被加密数据 */
			if (session.getCfgTagName().equals("JSOFT_LIB")) {
				Mechanism keyMech = ((JSoftLib) session).encMech2genMech(mech);
				sysKey = new JKey(keyMech.getMechanismType(), srckey);
			} else
				sysKey = new JKey("SYMMETRY", srckey);
			src = session.decrypt(mech, sysKey, param.GetEncedData());
			if (src == null)
				break;

			tmp.setOutKey(sysKey);
			tmp.setOutSrc(src);

		}

		return src;
	}

	/**
	 * @param recs
	 *            待解密证书列表
	 * @param isPad
	 *            是否填充
	 * @param iv
	 *            初始向量
	 * @return byte[] 明文
	 * @throws PKIException
	 *             PKI异常
	 */
	public byte[] verifyP7SignEnv(p7recCertKey[] recs, boolean isPad, Object iv)
			throws PKIException {
		// The recipients' certificates double as signer certificates only when the object carries
		// none.
		X509Cert[] certs = new X509Cert[recs.length];
		for (int i = 0; i < recs.length; i++) {
			certs[i] = recs[i].getCert();
		}
		byte[] dec = verifyP7Env(recs, isPad, iv);
		boolean rv;
		if (dec == null)
			dec = null;
		else {
			// The plaintext becomes src for verifyP7Sign across all signers; a failed check
			// returns null instead of the plaintext.
			rv = verifyP7Sign(dec, GetP7Cnt().GetSignCerts() == null ? certs : null);
			if (!rv)
				dec = null;
		}
		return dec;
	}

	/**
	 * 验证加密数据
	 * 
	 * @param src
	 *            源数据（未使用）
	 * @param key
	 *            密钥
	 * @param iv
	 *            初始向量
	 * @return byte[] 明文
	 * @throws PKIException
	 *             PKI异常
	 */
	public byte[] verifyP7Enc(byte[] src, JKey key, Object iv)
			throws PKIException {
		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整,parse p7 error.");
		byte[] enc = param.GetEncedData();
		/* 还原对称算法机制参数 */
		Mechanism mech = param.GetEncMech();
		if (mech.getParam() == null && iv != null)
			mech.setParam(iv);

		// key must already suit the content mechanism; no recipient step is involved.
		return session.decrypt(mech, key, enc);
	}

	/**
	 * 获取内容类型
	 * 
	 * @param cntType
	 *            内容类型
	 * @return 类型
	 * @throws PKIException
	 *             PKI异常
	 */
	private int GetType(DERObjectIdentifier cntType) throws PKIException {
		// Private twin of GetType() that classifies a bare OID, used by the streamed parsers
		// before any ContentInfo exists.
		if (cntType == null)
			throw new PKIException("8212", "解析P7失败");
		else if (cntType.equals(PKCSObjectIdentifiers.data)
				|| cntType.equals(PKCSObjectIdentifiers.gm_PKCS7_data))
			return PKCS7_CONTENT_TYPE_DATA;
		else if (cntType.equals(PKCSObjectIdentifiers.signedData)
				|| cntType.equals(PKCSObjectIdentifiers.gm_PKCS7_signedData))
			return PKCS7_CONTENT_TYPE_SIGNEDDATA;
		else if (cntType.equals(PKCSObjectIdentifiers.envelopedData)
				|| cntType.equals(PKCSObjectIdentifiers.gm_PKCS7_envelopedData))
			return PKCS7_CONTENT_TYPE_ENVELOPEDDATA;
		else if (cntType
				.equals(PKCSObjectIdentifiers.signedAndEnvelopedData)
				|| cntType
						.equals(PKCSObjectIdentifiers.gm_PKCS7_signedAndEnvelopedData))
			return PKCS7_CONTENT_TYPE_SIGNEDANDENVELOPEDDATA;
		else if (cntType.equals(PKCSObjectIdentifiers.digestedData))
			return PKCS7_CONTENT_TYPE_DIGESTEDDATA;
		else if (cntType.equals(PKCSObjectIdentifiers.encryptedData)
				|| cntType.equals(PKCSObjectIdentifiers.gm_PKCS7_encryptedData))
			return PKCS7_CONTENT_TYPE_ENCRYPTEDDATA;
		else
			return PKCS7_CONTENT_INVALIDTYPE;

	}

	/**
	 * 获取内容类型
	 * 
	 * @param info
	 *            内容
	 * @return 类型
	 * @throws PKIException
	 *             PKI异常
	 */
	private int GetType(ContentInfo info) throws PKIException {
		// A null info raises 8212.
		if (info == null)
			throw new PKIException("8212", "解析P7失败");
		DERObjectIdentifier cntType = info.getContentType();
		return GetType(cntType);
	}

	/**
	 * 构造P7头信息
	 * 
	 * @param type
	 *            内容类型
	 * @param data
	 *            数据
	 * @return P7头信息
	 * @throws PKIException
	 *             PKI异常
	 */
	private ContentInfo GetCnt(DERObjectIdentifier type, byte[] data)
			throws PKIException {
		// Null data gives a ContentInfo with absent content, as detached signatures need.
		DEROctetString cnt = null;
		if (data != null)
			cnt = new DEROctetString(data);
		return new ContentInfo(type, cnt);
	}

	/**
	 * 构造P7头信息
	 * 
	 * @param type
	 *            内容类型
	 * @param data
	 *            数据
	 * @return P7头信息
	 * @throws PKIException
	 *             PKI异常
	 */
	private ContentInfo GetCnt(DERObjectIdentifier type, DEREncodable data)
			throws PKIException {
		return new ContentInfo(type, data);
	}

	public DERObjectIdentifier Sign2DigOid(Mechanism signMech)
			throws PKIException {
		// Maps a signing mechanism name to the digest OID placed in SignedData and SignerInfo;
		// null maps to null and unlisted names raise 8215. DSA and ECDSA names pass here, but
		// Sign2EncOid, used by GetSignerInfo, accepts only RSA and SM2 names.
		DERObjectIdentifier digOid = null;
		if (signMech == null) {
			digOid = null;
		} else {
			String mech = signMech.getMechanismType().toString();
			if (mech.equals("SHA1withRSAEncryption")
					|| mech.equals("SHA1withDSA")
					|| mech.equals("SHA1withECDSA")) {
				digOid = PKCSObjectIdentifiers.sha1;
			} else if (mech.equals("SHA224withRSAEncryption")
					|| mech.equals("SHA224withDSA")
					|| mech.equals("SHA224withECDSA")) {
				digOid = PKCSObjectIdentifiers.sha224;
			} else if (mech.equals("SHA256withRSAEncryption")
					|| mech.equals("SHA256withDSA")
					|| mech.equals("SHA256withECDSA")) {
				digOid = PKCSObjectIdentifiers.sha256;
			} else if (mech.equals("SHA384withRSAEncryption")) {
				digOid = PKCSObjectIdentifiers.sha384;
			} else if (mech.equals("SHA512withRSAEncryption")) {
				digOid = PKCSObjectIdentifiers.sha512;
			} else if (mech.equals("MD2withRSAEncryption")) {
				digOid = PKCSObjectIdentifiers.md2;
			} else if (mech.equals("MD5withRSAEncryption")) {
				digOid = PKCSObjectIdentifiers.md5;
			} else if (mech.equals("SM3withSM2Encryption")) {
				digOid = PKCSObjectIdentifiers.SM3;
			} else {
				throw new PKIException("8215", "本操作不支持此种机制类型 " + mech);
			}
		}
		return digOid;
	}

    public DERObjectIdentifier GetDigOid(Mechanism digMech) throws PKIException
    {
        // Digest name to OID, for DigestedData; null gives null and unknown names raise a
        // PKIException with code 2.
        DERObjectIdentifier digOid = null;
        if(digMech == null) 
        {
            digOid = null;
        }else if(digMech.getMechanismType().equals("MD2") ){
            digOid = PKCSObjectIdentifiers.md2;
        }else if(digMech.getMechanismType().equals("MD5")){
            digOid = PKCSObjectIdentifiers.md5;
        }else if(digMech.getMechanismType().equals("SM3")){
            digOid = PKCSObjectIdentifiers.SM3;
        }else if(digMech.getMechanismType().equals("SHA1")){
            digOid = PKCSObjectIdentifiers.sha1;            
        }else if(digMech.getMechanismType().equals("SHA224")){
            digOid = PKCSObjectIdentifiers.sha224;            
        }else if(digMech.getMechanismType().equals("SHA256")){
            digOid = PKCSObjectIdentifiers.sha256;        
        }else if(digMech.getMechanismType().equals("SHA384")){
            digOid = PKCSObjectIdentifiers.sha384;        
        }else if(digMech.getMechanismType().equals("SHA512")){
            digOid = PKCSObjectIdentifiers.sha512;
        }
        else
        {
            throw new PKIException("2", "本操作不支持此种机制类型 " + digMech);
        }
        return digOid;
    }    
      
	private DERObjectIdentifier GetEncOid(Mechanism EncMech)
			throws PKIException {
		DERObjectIdentifier encOid = null;
		if (EncMech == null) {
			encOid = null;
		} else {
			// Content and key encryption mechanism names to OIDs; unknown names raise 8215.
			// SM4_CBC is written with the same OID as SM4_ECB, and GetEncMech tells them apart on
			// reading by whether an IV parameter is present.
			String mech = EncMech.getMechanismType().toString();
			if (mech.equals("RSA/ECB/PKCS1PADDING"))
				encOid = PKCSObjectIdentifiers.rsaEncryption;
			else if (mech.equals("SM2_RAW"))
				encOid = PKCSObjectIdentifiers.SM2_ENC;			
			else if (mech.equals("DESede/ECB/PKCS7Padding"))
				encOid = PKCSObjectIdentifiers.des3Encryption;
			else if (mech.equals("DESede/CBC/PKCS7Padding"))
				encOid = PKCSObjectIdentifiers.des3CBCEncryption;
			else if (mech.equals("DES/CBC/PKCS7Padding"))
				encOid = PKCSObjectIdentifiers.desCBCEncryption;
			else if (mech.equals("DES/ECB/PKCS7Padding"))
				encOid = PKCSObjectIdentifiers.desEncryption;
			else if (mech.equals("SCB2_ECB"))
				encOid = PKCSObjectIdentifiers.scb2Encryption;
			else if (mech.equals("RC2/CBC/PKCS7Padding"))
				encOid = PKCSObjectIdentifiers.rc2CBCEncryption;
			else if (mech.equals("RC2/ECB/PKCS7Padding"))
				encOid = PKCSObjectIdentifiers.rc2Encryption;
			else if (mech.equals("SM4_ECB"))
				encOid = PKCSObjectIdentifiers.gm_SM4_ECB;
			else if (mech.equals("SM4_CBC"))
				encOid = PKCSObjectIdentifiers.gm_SM4_ECB;
			else if (mech.equals("SF33_CBC"))
				encOid = PKCSObjectIdentifiers.gm_SSF33_CBC;
			else if (mech.equals("SF33_ECB"))
				encOid = PKCSObjectIdentifiers.gm_SSF33_ECB;
			else {
				throw new PKIException("8215", "本操作不支持此种机制类型 " + mech);
			}
		}
		return encOid;
	}

	private DERObjectIdentifier Sign2EncOid(Mechanism signMech)
			throws PKIException {
		// Signature algorithm OID for SignerInfo: rsaEncryption for every RSA variant, SM2_SIGN
		// for SM3withSM2Encryption, 8215 otherwise.
		DERObjectIdentifier encOid;
		String mech = signMech.getMechanismType().toString();
		if (mech.equals("SHA1withRSAEncryption")
				|| mech.equals("SHA224withRSAEncryption")
				|| mech.equals("SHA256withRSAEncryption")
				|| mech.equals("SHA384withRSAEncryption")
				|| mech.equals("SHA512withRSAEncryption")
				|| mech.equals("MD2withRSAEncryption")
				|| mech.equals("MD5withRSAEncryption")) {
			encOid = PKCSObjectIdentifiers.rsaEncryption;
		} else if (mech.equals("SM3withSM2Encryption")) {
			encOid = PKCSObjectIdentifiers.SM2_SIGN;
		} else {
			throw new PKIException("8215", "本操作不支持此种机制类型 " + mech);
		}
		return encOid;
	}

	private IssuerAndSerialNumber GetIssuerSN(X509Cert cert)
			throws PKIException {
		// Issuer name and serial taken from the certificate structure; a null certificate gives
		// null.
		IssuerAndSerialNumber issuerSn;
		if (cert == null) {
			issuerSn = null;
		} else {
			X509CertificateStructure x509cert = cert.getCertStructure();
			issuerSn = new IssuerAndSerialNumber(x509cert.getIssuer(), x509cert
					.getSerialNumber());
		}
		return issuerSn;
	}

	private IssuerAndSerialNumber GetIssuerSN(p7CertInfo info)
			throws PKIException {
		IssuerAndSerialNumber issuerSn;
		if (info == null) {
			issuerSn = null;
		} else {
			// Prefers an attached certificate; otherwise builds the name from the issuer string
			// and parses the serial as hex, e.g. "ff" becomes 255.
			if (info.getCert() != null) {
				issuerSn = GetIssuerSN(info.getCert());
			} else {
				X509Name issuer = new X509Name(info.getIssuer());
				BigInteger seriaNumber = new BigInteger(
						info.getSerialNumber(), 16);
				issuerSn = new IssuerAndSerialNumber(issuer, seriaNumber);
			}
		}
		return issuerSn;
	}

	private SignerInfo GetSignerInfoWithSM2(P7Param param, byte[] signData)
			throws PKIException {
		// Fixes the encoded size of an SM2 SignerInfo: the proxy adds an unsigned attribute whose
		// length offsets the varying SM2 signature length, so headers precomputed with a 72-byte
		// placeholder stay correct.
		P7Param sm2param = new SM2ProxyP7Param(param, signData.length);
		return GetSignerInfo(sm2param, signData);
	}

	/*
	 * 根据签名参数和签名值，产生SignerInfo对象
	 */
	public SignerInfo GetSignerInfo(P7Param param, byte[] signData)
			throws PKIException {
		// SignerInfo version 1 naming the first signing certificate info. Attribute sets are
		// present whenever the arrays are non-null, so an empty array gives an empty SET instead
		// of an absent field.
		DERInteger ver = new DERInteger(1);
		DERObjectIdentifier digMech = this.Sign2DigOid(param.GetSignMech());
		AlgorithmIdentifier algoDig = new AlgorithmIdentifier(digMech);
		DERObjectIdentifier encMech = this.Sign2EncOid(param.GetSignMech());
		AlgorithmIdentifier algoEnc = new AlgorithmIdentifier(encMech);

		DERObject[] auth = param.GetAuthData();
		DERObject[] unauth = param.GetunAuthData();

		IssuerAndSerialNumber issuerSN = this
				.GetIssuerSN(param.getSignCertInfos()[0]);
		
		
		ASN1EncodableVector vauthData = new ASN1EncodableVector();
		ASN1EncodableVector vunauthData = new ASN1EncodableVector();
		for (int i = 0; auth != null && i < auth.length; i++) {
			vauthData.add(auth[i]);
		}
		for (int i = 0; unauth != null && i < unauth.length; i++) {
			vunauthData.add(unauth[i]);
		}

		DERSet authDatas = null;
		if (auth != null)
			authDatas = new DERSet(vauthData);
		DERSet unauthDatas = null;
		if (unauth != null)
			unauthDatas = new DERSet(vunauthData);

		DEROctetString sign = new DEROctetString(signData);

		SignerInfo info = new SignerInfo(ver, issuerSN, algoDig, authDatas,
				algoEnc, sign, unauthDatas);
		return info;
	}

	/*
	 * 加密数据，加密算法，产生EncryptedContentInfo对象
	 */
	private EncryptedContentInfo GetEncedCntInfo(byte[] encedData,
			Mechanism mech) throws PKIException {
		// IV as OCTET STRING parameter when CBCParam is set, else no parameters; the content type
		// is data of the current OID family, and null ciphertext leaves the content absent.
		CBCParam cbc;
		cbc = (CBCParam) mech.getParam();
		DEREncodable param;
		AlgorithmIdentifier algoEnc;
		if (cbc == null) {
			algoEnc = new AlgorithmIdentifier(GetEncOid(mech));
		} else {
			param = new DEROctetString(cbc.getIv());
			algoEnc = new AlgorithmIdentifier(GetEncOid(mech), param);
		}
		DEROctetString cnt = null;
		if (encedData != null)
			cnt = new DEROctetString(encedData);
		EncryptedContentInfo encedCntInfo = new EncryptedContentInfo(
				GetTypeOid(1), algoEnc, cnt);
		return encedCntInfo;
	}

	/*
	 * 证书，加密算法，加密密钥，产生RecipientInfo对象
	 */
	private RecipientInfo GetRecInfo(X509Cert cert, Mechanism mech,
			byte[] encedKey) throws PKIException {
		// RecipientInfo version 1 naming the certificate's issuer and serial, with the key
		// encryption algorithm OID and the wrapped key.
		AlgorithmIdentifier algo = new AlgorithmIdentifier(GetEncOid(mech));
		IssuerAndSerialNumber issuerSN = GetIssuerSN(cert);
		DERInteger ver = new DERInteger(1);
		DEROctetString key = new DEROctetString(encedKey);
		return new RecipientInfo(ver, issuerSN, algo, key);
	}

	/*
	 * 证书，加密算法，加密密钥，产生RecipientInfo对象
	 */
	private RecipientInfo GetRecInfo(p7CertInfo certInfo, Mechanism mech,
			byte[] encedKey) throws PKIException {
		// Uses the attached certificate when present, otherwise the issuer string and hex serial
		// of the info.
		AlgorithmIdentifier algo = new AlgorithmIdentifier(GetEncOid(mech));
		IssuerAndSerialNumber issuerSN;
		if (certInfo.getCert() != null) {
			issuerSN = GetIssuerSN(certInfo.getCert());
		} else {
			issuerSN = GetIssuerSN(certInfo);
		}
		DERInteger ver = new DERInteger(1);
		DEROctetString key = new DEROctetString(encedKey);
		return new RecipientInfo(ver, issuerSN, algo, key);
	}

	private int ParserCnt(ContentInfo info) throws PKIException {
		// Always starts a fresh p7cnt and fills it by content type. Signed data keeps its content
		// as source, or as TSTInfo when typed as a timestamp token, plus certificates, CRLs and
		// signer infos; enveloped and encrypted data keep ciphertext and mechanism, with
		// recipients for enveloped; digested data keeps source and digest; signed-and-enveloped
		// keeps the signer parts and the enveloped parts.
		int nType = 0;
		p7cnt = new P7Param();
		nType = GetType(info);
		switch (nType) {
		case PKCS7_CONTENT_TYPE_DATA: { // data
			// The data type keeps its octets in both the data field and the source of p7cnt;
			// absent content raises 8212.
			DEROctetString oct = (DEROctetString) info.getContent();
			if (oct == null) {
				throw new PKIException("8212", "解析P7失败, no data content.");
			}
			data = oct.getOctets();
			p7cnt.SetSource(data);
			break;
		}
		case PKCS7_CONTENT_TYPE_SIGNEDDATA: { // p7signdata
			SignedData signData = SignedData.getInstance(info.getContent());
			// Detached signatures have no inner content, and source stays null.
			if (signData.getContentInfo().getContent() != null) {
				DERObjectIdentifier cntType = signData.getContentInfo()
						.getContentType();
				if (cntType.equals(PKCSObjectIdentifiers.id_ct_TSTInfo)) {
					p7cnt.setTstInfo(TSTInfo.getInstance(signData
							.getContentInfo().getContent()));
				} else {
					p7cnt.SetSource(((ASN1OctetString) signData
							.getContentInfo().getContent()).getOctets());
				}
			}
			p7cnt.SetSignCerts(GetCerts(signData.getCertificates()));
			
			// CRLs are set only when present; GetCrls runs twice.
			if (GetCrls(signData.getCRLs()) != null) {
				p7cnt.SetCrls(GetCrls(signData.getCRLs()));
			}
			p7cnt.SetSignInfos(parserSignInfos(signData.getSignerInfos()));
			break;
		}
		case PKCS7_CONTENT_TYPE_ENVELOPEDDATA: { // p7EnvelopedData
			EnvelopedData envData = EnvelopedData.getInstance(info.getContent());
			p7encInfo encInfo = this.parserEncedInfo(envData
					.getEncryptedContentInfo());
			p7cnt.SetEncedData(encInfo.getEncData());
			p7cnt.SetEncMech(encInfo.getEncMech());
			p7recInfo[] recInfos = this.parserRecInfos(envData
					.getRecipientInfos());
			p7cnt.SetRecInfos(recInfos);
			break;
		}
		case PKCS7_CONTENT_TYPE_SIGNEDANDENVELOPEDDATA: { // p7SignEnvData
			SignedAndEnvelopedData senvData = SignedAndEnvelopedData.getInstance(info.getContent()); 
			p7cnt.SetSignCerts(GetCerts(senvData.getCertificates()));
			if (GetCrls(senvData.getCrls()) != null) {
				p7cnt.SetCrls(GetCrls(senvData.getCrls()));
			}
			p7cnt.SetSignInfos(parserSignInfos(senvData.getSignerInfos()));
			p7encInfo encInfo = this.parserEncedInfo(senvData
					.getEncryptedContentInfo());
			p7cnt.SetEncedData(encInfo.getEncData());
			p7cnt.SetEncMech(encInfo.getEncMech());
			p7recInfo[] recInfos = this.parserRecInfos(senvData
					.getRecipientInfos());
			p7cnt.SetRecInfos(recInfos);
			break;
		}
		case PKCS7_CONTENT_TYPE_DIGESTEDDATA: { // p7digestData
			DigestedData digData = DigestedData.getInstance(info.getContent());  
			p7cnt.SetSource(((ASN1OctetString) digData.getContentInfo()
					.getContent()).getOctets());
			
			// GetDigMech turns the digest OID back into a name such as "SHA256".
			p7digInfo dinfo = new p7digInfo(digData.getDigest().getOctets(),
                    this.GetDigMech(digData.getDigestAlgorithm()));
			p7cnt.SetDigInfo(dinfo);
			break;
		}
		case PKCS7_CONTENT_TYPE_ENCRYPTEDDATA: { // p7EncData
			EncryptedData encData = EncryptedData.getInstance(info.getContent());  
			p7encInfo encInfo = this.parserEncedInfo(encData
					.getEncryptedContentInfo());
			p7cnt.SetEncedData(encInfo.getEncData());
			p7cnt.SetEncMech(encInfo.getEncMech());
			break;
		}
		default:
			throw new PKIException("8211", "载入P7对象错误无效的p7类型");
		}
		return nType;
	}

	private X509Cert[] GetCerts(ASN1Set derSet) throws PKIException {
		X509Cert[] certs;
		// Converts each element of the set to an X509Cert; null gives null. The set must be a
		// DERSet for the cast below.
		if (derSet == null) {
			certs = null;
		} else {
			DERSet set = (DERSet) derSet;
			certs = new X509Cert[set.size()];
			for (int i = 0; i < set.size(); i++) {
				certs[i] = new X509Cert(X509CertificateStructure
						.getInstance(set.getObjectAt(i)));
			}
		}
		return certs;
	}

	private X509CRL[] GetCrls(ASN1Set derSet) {
		X509CRL[] crls;
		// Same shape as GetCerts, producing X509CRL objects.
		if (derSet == null) {
			crls = null;
		} else {
			DERSet set = (DERSet) derSet;
			crls = new X509CRL[set.size()];
			for (int i = 0; i < set.size(); i++) {
				crls[i] = new X509CRL(CertificateList.getInstance(set
						.getObjectAt(i)));
			}
		}
		return crls;
	}

	private String GetSignMech(AlgorithmIdentifier dig, AlgorithmIdentifier enc)
			throws PKIException {
		// Rebuilds the signing mechanism name from a SignerInfo's digest and signature algorithm
		// OIDs; either missing gives null, and any pair outside the RSA and SM2 tables raises
		// 8212. For SM2 the digest may be the SM3 OID or SM3PublicKey2.
		String signMech;
		if (dig == null || enc == null) {
			signMech = null;
		} else {
			String strDig = dig.getObjectId().getId();
			String strEnc = enc.getObjectId().getId();
			if (strEnc.equals(PKCSObjectIdentifiers.rsaEncryption.getId())) {
				if (strDig.equals(PKCSObjectIdentifiers.sha1.getId()))
					signMech = "SHA1withRSAEncryption";
				else if (strDig.equals(PKCSObjectIdentifiers.sha224.getId()))
					signMech = "SHA224withRSAEncryption";
				else if (strDig.equals(PKCSObjectIdentifiers.sha256.getId()))
					signMech = "SHA256withRSAEncryption";
				else if (strDig.equals(PKCSObjectIdentifiers.sha384.getId()))
					signMech = "SHA384withRSAEncryption";
				else if (strDig.equals(PKCSObjectIdentifiers.sha512.getId()))
					signMech = "SHA512withRSAEncryption";
				else if (strDig.equals(PKCSObjectIdentifiers.md2.getId()))
					signMech = "MD2withRSAEncryption";
				else if (strDig.equals(PKCSObjectIdentifiers.md5.getId()))
					signMech = "MD5withRSAEncryption";
				else
					throw new PKIException("8212", "本操作不支持此种机制类型");
			} else if (strEnc.equals(PKCSObjectIdentifiers.SM2_SIGN.getId())) {
				if (strDig.equals(PKCSObjectIdentifiers.SM3.getId())
						|| strDig.equals(PKCSObjectIdentifiers.SM3PublicKey2
								.getId()))
					signMech = "SM3withSM2Encryption";
				else
					throw new PKIException("8212", "本操作不支持此种机制类型");
			} else
				throw new PKIException("8212", "本操作不支持此种机制类型");
		}
		return signMech;
	}

   /**
    * Tag byte, content length and length octets re-encoded by getAsn1LenData, letting
    * readObj(InputStream) rebuild an element whose tag was not known in advance.
    */
   class Asn1Hder
   {

      private byte tag;

      private int hderLen;

      private byte[] lenData;

      /**
       * @return the tag
       */
      public byte getTag()
      {
         return tag;
      }

      /**
       * @param tag
       *           the tag to set
       */
      public void setTag(byte tag)
      {
         this.tag = tag;
      }

      /**
       * @return the hderLen
       */
      public int getHderLen()
      {
         return hderLen;
      }

      /**
       * @param hderLen
       *           the hderLen to set
       */
      public void setHderLen(int hderLen)
      {
         this.hderLen = hderLen;
      }

      /**
       * @return the lenData
       */
      public byte[] getLenData()
      {
         return lenData;
      }

      /**
       * @param lenData
       *           the lenData to set
       */
      public void setLenData(byte[] lenData)
      {
         this.lenData = lenData;
      }

   }

   private String GetDigMech(AlgorithmIdentifier dig) throws PKIException
   {
      // Digest OID back to a name; null gives null and an unknown OID raises 8212.
      if (dig == null)
         return null;
      String strDig = dig.getObjectId().getId();
      if (strDig.equals(PKCSObjectIdentifiers.sha1.getId()))
         return "SHA1";
      if (strDig.equals(PKCSObjectIdentifiers.sha224.getId()))
         return "SHA224";

      if (strDig.equals(PKCSObjectIdentifiers.sha256.getId()))
         return "SHA256";

      if (strDig.equals(PKCSObjectIdentifiers.sha384.getId()))
         return "SHA384";

      if (strDig.equals(PKCSObjectIdentifiers.sha512.getId()))
         return "SHA512";

      if (strDig.equals(PKCSObjectIdentifiers.SM3.getId()))
         return "SM3";

      if (strDig.equals(PKCSObjectIdentifiers.md2.getId()))
         return "MD2";

      if (strDig.equals(PKCSObjectIdentifiers.md5.getId()))
         return "MD5";

      throw new PKIException("8212", "本操作不支持此种机制类型");
   }

   public p7signInfo[] parserSignInfos(ASN1Set derSet) throws PKIException
   {
      // Each SignerInfo becomes a p7signInfo: signature octets, mechanism name, issuer string,
      // serial as lowercase hex, and signed and unsigned attributes as DERObject arrays (null when
      // absent). The set must be a DERSet.
      DERSet set = (DERSet) derSet;
      p7signInfo[] infos = new p7signInfo[set.size()];
      for (int i = 0; i < set.size(); i++)
      {
         SignerInfo info = SignerInfo.getInstance(set.getObjectAt(i));
         if (info == null)
            throw new PKIException("8212", "解析P7失败" + ",get signer infos error.");
         infos[i] = new p7signInfo();
         infos[i].setSignature(info.getEncryptedDigest().getOctets());

         AlgorithmIdentifier dig = info.getDigestAlgorithm();
         AlgorithmIdentifier enc = info.getDigestEncryptionAlgorithm();
         IssuerAndSerialNumber iSN = info.getIssuerAndSerialNumber();
         // A signer whose algorithms map to no mechanism, or that lacks issuer or serial, fails
         // with 8212.
         if (GetSignMech(dig, enc) == null || iSN.getName() == null || iSN.getCertificateSerialNumber() == null)
            throw new PKIException("8212", "解析P7失败" + ", signer infos error");
         infos[i].setSignMech(GetSignMech(dig, enc));
         infos[i].setIssuer(iSN.getName().toString());
         infos[i].setSn(iSN.getCertificateSerialNumber().getValue().toString(16));

         infos[i].setAuths(get_Set2DERObject(info.getAuthenticatedAttributes()));
         infos[i].setUnauths(get_Set2DERObject(info.getUnauthenticatedAttributes()));
      }
      return infos;
   }

   private DERObject[] get_Set2DERObject(ASN1Set setData) throws PKIException
   {

      // Null gives null; otherwise each element is cast to DERObject in set order.
      if (setData == null)
      {
         return null;
      }
      int lens = setData.size();
      DERObject[] data = new DERObject[lens];
      for (int i = 0; i < lens; i++)
      {
         data[i] = (DERObject) setData.getObjectAt(i);
      }
      return data;
   }

   private Mechanism GetEncMech(AlgorithmIdentifier enc) throws PKIException
   {
      // Algorithm identifier back to a Mechanism. Any parameter other than absent or NULL is read
      // as an OCTET STRING IV and wrapped in CBCParam, and only the CBC entries receive it.
      if (enc == null)
         return null;
      String strEnc = enc.getObjectId().getId();
      CBCParam param = null;

      DERNull dernull = new DERNull();
      if ((enc.getParameters() != null) && (!dernull.equals(enc.getParameters())))
      {
         DEROctetString obj = (DEROctetString) enc.getParameters();
         byte[] iv = obj.getOctets();
         param = new CBCParam();
         param.setIv(iv);
      }
      if (strEnc.equals(PKCSObjectIdentifiers.des3Encryption.getId()))
         return new Mechanism("DESede/ECB/PKCS7Padding");

      if (strEnc.equals(PKCSObjectIdentifiers.des3CBCEncryption.getId()))
         return new Mechanism("DESede/CBC/PKCS7Padding", param);

      if (strEnc.equals(PKCSObjectIdentifiers.desEncryption.getId()))
         return new Mechanism("DES/ECB/PKCS7Padding");

      if (strEnc.equals(PKCSObjectIdentifiers.desCBCEncryption.getId()))
         return new Mechanism("DES/CBC/PKCS7Padding", param);
      if (strEnc.equals(PKCSObjectIdentifiers.scb2Encryption.getId()))
         return new Mechanism("SCB2_ECB");
      if (strEnc.equals(PKCSObjectIdentifiers.SM2_ENC.getId()))
         return new Mechanism("SM2_RAW");
      if (strEnc.equals(PKCSObjectIdentifiers.rsaEncryption.getId()))
         return new Mechanism("RSA/ECB/PKCS1PADDING");
      // One OID for both SM4 modes: an IV parameter means SM4_CBC, none means SM4_ECB.
      if (strEnc.equals(PKCSObjectIdentifiers.gm_SM4_ECB.getId()))
      {
         if (param == null)
         {
            return new Mechanism("SM4_ECB");
         }
         return new Mechanism("SM4_CBC", param);
      }
      if (strEnc.equals(PKCSObjectIdentifiers.gm_SSF33_ECB.getId()))
         return new Mechanism("SF33_ECB");
      if (strEnc.equals(PKCSObjectIdentifiers.gm_SSF33_CBC.getId()))
      {
         return new Mechanism("SF33_CBC", param);
      }
      throw new PKIException("8212", "本操作不支持此种机制类型");
   }

   private p7encInfo parserEncedInfo(EncryptedContentInfo info) throws PKIException
   {
      // Takes ciphertext octets and content mechanism from an EncryptedContentInfo whose content
      // must be present.
      ArrayList<p7recInfo> recinfos = new ArrayList<p7recInfo>();

      p7encInfo encInfo = new p7encInfo();

      encInfo.setEncData(info.getEncryptedContent().getOctets());
      encInfo.setEncMech(GetEncMech(info.getContentEncryptionAlgorithm()));
      return encInfo;
   }

   private p7recInfo[] parserRecInfos(ASN1Set derSet) throws PKIException
   {
      // Each RecipientInfo becomes a p7recInfo with the wrapped key, key encryption mechanism,
      // issuer string and hex serial; a recipient without issuer or serial fails with 8212.
      DERSet set = (DERSet) derSet;
      p7recInfo[] recs = new p7recInfo[set.size()];
      for (int i = 0; i < set.size(); i++)
      {
         RecipientInfo info = RecipientInfo.getInstance(set.getObjectAt(i));
         if (info == null)
            throw new PKIException("8212", "解析P7失败");
         recs[i] = new p7recInfo();
         recs[i].setKey(info.getEncryptedKey().getOctets());
         recs[i].setEncMech(GetEncMech(info.getKeyEncryptionAlgorithm()));
         IssuerAndSerialNumber iSN = info.getIssuerAndSerialNumber();
         if (iSN.getName() == null || iSN.getCertificateSerialNumber() == null)
            throw new PKIException("8212", "解析P7失败" + ",no recipients mached");
         recs[i].setIssuer(iSN.getName().toString());
         recs[i].setSn(iSN.getCertificateSerialNumber().getValue().toString(16));
      }
      return recs;
   }

   public p7recInfo getRec(p7recCertKey recs, p7recInfo[] infos) throws PKIException
   {
      // Returns the first recipient whose issuer string and hex serial equal those of the key
      // pair's certificate, or null when none does.
      String recIss = recs.getCert().getIssuer();
      String recSn = recs.getCert().getSerialNumber().toString(16);
      for (int i = 0; i < infos.length; i++)
      {
         String issuer = infos[i].getIssuer();
         String sn = infos[i].getSn();
         if ((recIss.equals(issuer)) && (recSn.equals(sn)))
            return infos[i];
      }
      return null;
   }

   // DER length octets: short form up to 127, long form above
   private byte[] getAsn1LenData(int len) throws PKIException
   {
      byte[] rv = null;
      if (len > 127)
      {
         // Counts length bytes by shifting: for 300 the value shifts to 1 then 0, so size is 3,
         // giving 0x82 (two length bytes follow), 0x01, 0x2C.
         int size = 1;
         int val = len;
         do
         {
            val >>>= 8;
            size++;
         }
         while (val > 0);
         rv = new byte[size];
         rv[0] = (byte) (size - 1 | 0x80);
         int pos = 1;
         for (int i = (size - 2) * 8; i >= 0; i -= 8)
         {
            rv[pos++] = (byte) (len >> i);
         }
      }
      else
      {
         rv = new byte[1];
         rv[0] = (byte) len;
      }
      return rv;
   }

   private int readAsn1Len(InputStream ins) throws PKIException
   {

      byte tag[] = new byte[1];
      try
      {
         int readLen = ins.read(tag);
         if (1 != readLen)
         {

            throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
         }
         // The byte is signed, so 0x80 and above read as negative and fall to the long form;
         // lengths 1 to 127 return at once.
         int len = tag[0];
         if (len < 128 && len > 0)
         {
            return len;
         }

         // Long form: the low 7 bits count the big-endian length bytes, e.g. 0x82 0x01 0x2C gives
         // 300. A first byte of 0 or 0x80 gives 0, which the header readers reject.
         int size = tag[0] & 0x7F;
         byte[] bs = new byte[size];
         int lens = 0;
         for (int i = 0; i < size; i++)
         {
            int tmp = ins.read();
            lens = (lens << 8) + tmp;
         }
         return lens;
      }
      catch (Exception e)
      {

         throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
      }
   }

   private int readAsn1Hder(InputStream ins, boolean isVerifyType, int ans1Type) throws PKIException
   {
      // Reads one tag and length and returns the content length, leaving the stream at the first
      // content byte. With isVerifyType the tag must equal ans1Type, e.g. 48 for SEQUENCE; a wrong
      // tag, zero length or short read raises 8211.
      byte tag[] = new byte[1];
      try
      {
         int readLen = ins.read(tag);
         if (1 != readLen || (isVerifyType && (byte) ans1Type != tag[0]))
         {

            throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
         }
         int len = readAsn1Len(ins);
         if (len < 1)
         {
            throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
         }
         return len;
      }
      catch (Exception e)
      {
         throw new PKIException("8211", "载入P7对象错误" + " read p7 InputStream exception");
      }
   }

   private Asn1Hder readAsn1Hder(InputStream ins) throws PKIException
   {
      // Same header read with no tag check, returning tag, length and re-encoded length octets.
      byte tag[] = new byte[1];
      int len;
      try
      {
         int readLen = ins.read(tag);
         if (1 != readLen)
         {
            throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
         }
         len = readAsn1Len(ins);
         if (len < 1)
         {
            throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
         }
      }
      catch (Exception e)
      {
         throw new PKIException("8211", "载入P7对象错误" + " read p7 InputStream exception");
      }
      Asn1Hder hder = new Asn1Hder();
      hder.setTag(tag[0]);
      hder.setHderLen(len);
      hder.setLenData(getAsn1LenData(len));
      return hder;
   }

   private DERObject readObj(InputStream ins, boolean isVerifyType, int ans1Type) throws PKIException
   {

      // Reads a whole element whose tag must be ans1Type, prefixes it with the expected tag and
      // its length, and parses it with Parser. Elements over 3145728 bytes (3 MiB) are not read:
      // null comes back and the stream stays at their content.
      try
      {
         int readLen = readAsn1Hder(ins, isVerifyType, ans1Type);
         if (readLen > 3145728)
         {
            return null;
         }
         // The header is re-encoded from the parsed length, in minimal form.
         byte[] hder = getAsn1HeadData(ans1Type, readLen);
         byte[] data = new byte[readLen];
         new java.io.DataInputStream(ins).readFully(data);
         byte[] derdata = new byte[hder.length + readLen];
         System.arraycopy(hder, 0, derdata, 0, hder.length);
         System.arraycopy(data, 0, derdata, hder.length, data.length);

         return Parser.writeBytes2DERObj(derdata);
      }
      catch (Exception e)
      {

         throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
      }
   }

   private DERObject readObj(InputStream ins) throws PKIException
   {

      // Reads the next element of any tag and parses it; used for the SignedData tail, where
      // certificates [0], CRLs [1] and signer infos follow the content.
      try
      {
         Asn1Hder hder = readAsn1Hder(ins);
         if (hder.getHderLen() > 3145728)
         {
            return null;
         }
         byte[] data = new byte[hder.getHderLen()];
         new java.io.DataInputStream(ins).readFully(data);
         int readLen = data.length;
         byte[] derdata = new byte[hder.getHderLen() + 1 + readLen];
         derdata[0] = hder.getTag();
         System.arraycopy(hder.getLenData(), 0, derdata, 1, hder.getLenData().length);
         System.arraycopy(data, 0, derdata, hder.getLenData().length + 1, data.length);

         return Parser.writeBytes2DERObj(derdata);
      }
      catch (Exception e)
      {

         throw new PKIException("8211", "载入P7对象错误" + "unkown p7 type");
      }
   }


   private byte[] getAsn1HeadData(int tag, int len) throws PKIException
   {
      // Tag byte followed by DER length octets, e.g. (0x04, 300) gives 04 82 01 2C.
      byte[] lens = getAsn1LenData(len);
      byte[] hd = new byte[lens.length + 1];
      hd[0] = (byte) tag;
      System.arraycopy(lens, 0, hd, 1, lens.length);
      return hd;
   }

   private int parse_Env_os(InputStream ins, OutputStream src, OutputStream enc) throws PKIException
   {
      // Continues the streamed EnvelopedData parse after the version: recipients into p7cnt, the
      // EncryptedContentInfo header, content type OID and algorithm, then the [0] IMPLICIT content
      // header. Every remaining stream byte is copied to enc, the count must equal the declared
      // content length, and that count is returned.
      DERSet infos = (DERSet) readObj(ins, true, 0x31);
      if (infos == null)
      {
         throw new PKIException("8211", "载入P7对象错误,get recipients error.");
      }
      p7recInfo[] recInfos = parserRecInfos(infos);
      p7cnt.SetRecInfos(recInfos);
      readAsn1Hder(ins, true, 0x30);
      readObj(ins, true, 0x06);
      AlgorithmIdentifier algo = AlgorithmIdentifier.getInstance(readObj(ins, true, 0x30));
      p7cnt.SetEncMech(GetEncMech(algo));
      int tmplen = readAsn1Hder(ins, true, 0x80);
      int len = 0;
      byte[] buffer = new byte[1024];
      try
      {
         while (true)
         {
            int i = ins.read(buffer);
            if (i <= 0)
            {
               break;
            }
            if (i < 1024)
            {
               enc.write(buffer, 0, i);
            }
            else
            {
               enc.write(buffer);
            }
            len += i;
         }

         // A shorter stream or bytes beyond the content both make the count differ, and the parse
         // fails with 8211.
         if (tmplen != len)
         {
            throw new PKIException("8211", "载入P7对象错误" + " EncryptedContent len not equal");
         }
         return len;
      }
      catch (Exception e)
      {
         throw new PKIException("8211", "载入P7对象错误" + " read InputStream Exception");
      }
   }

   private int parse_Sign_os(InputStream ins, OutputStream src, OutputStream enc) throws PKIException
   {
      // Continues the streamed SignedData parse after the version: the digest algorithm SET, then
      // the inner ContentInfo, with attached content copied to src in chunks of at most 1024
      // bytes. Remaining elements are read until the stream ends: [0] gives certificates, [1]
      // CRLs, anything untagged signer infos. Returns 0 on success.
      DERSet digAlgos = (DERSet) readObj(ins, true, 0x31);
      if (digAlgos == null)
      {
         throw new PKIException("8211", "载入P7对象错误,read digest algo error");
      }
      Asn1Hder hder = readAsn1Hder(ins);
      DERObjectIdentifier typeOid = (DERObjectIdentifier) readObj(ins, true, 0x06);
      int oidlen = Parser.writeDERObj2Bytes(typeOid).length;
      // The inner ContentInfo holds more than its type OID only when content is attached; for a
      // detached signature the lengths are equal and nothing is copied.
      if (hder.getHderLen() > oidlen)
      {
         int tg = readAsn1Hder(ins, true, 0xA0);
         // At least 3 bytes, the smallest OCTET STRING with one content byte (tag, length, byte).
         if (tg < 3)
         {
            throw new PKIException("8211", "载入P7对象错误" + "src len error");
         }
         int srcLen = readAsn1Hder(ins, true, 0x04);// octet string

         do
         {
            byte[] buf;
            try
            {
               // readFully fills each chunk, so a stream ending early raises and becomes 8211.
               if (srcLen > 1024)
               {
                  buf = new byte[1024];
               }
               else
               {
                  buf = new byte[srcLen];
               }
               new java.io.DataInputStream(ins).readFully(buf);
               src.write(buf);
               srcLen -= buf.length;
            }
            catch (Exception e)
            {
               throw new PKIException("8211", "载入P7对象错误" + "read src");
            }
         }
         while (srcLen > 0);

      }
      try
      {
         // The pushback lets each loop peek one byte to detect the end of the stream before
         // reading a whole element.
         java.io.PushbackInputStream pin = new java.io.PushbackInputStream(ins);
         int next;
         while ((next = pin.read()) != -1)
         {
            pin.unread(next);
            DERObject o = readObj(pin);
            if (o instanceof DERTaggedObject)
            {
               DERTaggedObject tagged = (DERTaggedObject) o;
               switch (tagged.getTagNo())
               {
                  case 1:
                     p7cnt.SetCrls(GetCrls(ASN1Set.getInstance(tagged, false)));
                     break;
                  case 0:
                     p7cnt.SetSignCerts(GetCerts(ASN1Set.getInstance(tagged, false)));
                     break;
                  default:
                     throw new PKIException("8211", "unknown tag value " + tagged.getTagNo());

               }

            }
            else
            {
               p7cnt.SetSignInfos(parserSignInfos((ASN1Set) o));
            }
         }
      }
      catch (Exception e)
      {
         throw new PKIException("8211", "read inputstream");
      }

      return 0;
   }

   public byte[] AuthData2bytes(DERObject[] authDatas) throws PKIException
   {

      // Encodes the signed attributes as a DER SET, the form signed when isSignAuthData is set;
      // null gives null.
      if (authDatas != null)
      {
         ASN1EncodableVector vData = new ASN1EncodableVector();
         for (int i = 0; i < authDatas.length; i++)
         {
            vData.add(authDatas[i]);
         }
         DERSet set = new DERSet(vData);
         return Parser.writeDERObj2Bytes(set);
      }
      return null;
   }

   private byte[] AuthData2Digbytes(DERObject[] authDatas) throws PKIException
   {
      // Returns the octets of the first value of the messageDigest attribute; null when there are
      // no attributes or none of that type.
      if (authDatas != null)
      {
         byte[] bs = null;
         new ASN1EncodableVector();
         for (int i = 0; i < authDatas.length; i++)
         {
            Attribute att = Attribute.getInstance(authDatas[i]);
            if (att == null)
            {
               throw new PKIException("8211", "get auth data error.");
            }
            DERObjectIdentifier digoid = PKCSObjectIdentifiers.pkcs9_at_messageDigest;
            if (att.getAttrType().equals(digoid))
            {
               DEROctetString val = (DEROctetString) DEROctetString.getInstance(att.getAttrValues().getObjectAt(0));
               if (val == null)
               {
                  throw new PKIException("8211", "get att data error.");
               }
               return val.getOctets();

            }
         }
         return bs;
      }
      return null;
   }

   private void validGMMech(Mechanism mech)throws PKIException
   {
      // Only with isSMP7 set: the mechanism name must be one of the SM names listed, else 8216;
      // without the flag every mechanism passes.
      if(isSMP7)
      {
         String type = mech.getMechanismType();
         if (!(type.equals("SM2_RAW") || type.equals("SM3withSM2Encryption") || type.equals("SM4")
               || type.equals("SM4_CBC") || type.equals("SM4_ECB") || type.equals("SCB2_ECB")
               || type.equals("SCB2_CBC") || type.equals("SCB2") || type.equals("SM3")))
         {
            throw new PKIException("8216", mech.getMechanismType() + " is not gm mech.");
         }
      }
   }

    private byte[] genP7_SignENV_JNI(byte[] data, P7Param[] param)
        throws PKIException
    {
        // Native signed-and-enveloped generation from the first param only: its signing key, first
        // signing certificate, first encryption certificate, content mechanism and key. An
        // unsuccessful result raises 8213 with the native error code.
        JSoftJNILib jsoft = (JSoftJNILib) session;
        if (jsoft == null)
        {
            throw new PKIException("8216", "get jni lib error.");
        }
        PKIToolkits pkit = jsoft.getJniKits();
        if (pkit == null)
        {
            throw new PKIException("8216", "get jni lib error.");
        }
        Flag flag = new Flag(false);
        flag.setBase64(false);
        flag.setSM2(isSMP7);
        String digstr = JSoftJNILib.getJniDigestAlgo(param[0].GetSignMech());
        String encstr = JSoftJNILib.getJniEncAlgo(param[0].GetEncMech());
        JKey prv = param[0].GetPrvKey();
        HandleResult out = new HandleResult();
        pkit.doSignDataEnvelope(digstr,
            JSoftJNILib.JKey2JniKey(prv),
            param[0].GetSignCerts()[0].getEncoded(),
            param[0].GetEncCerts()[0].getEncoded(),
            encstr,
            param[0].GetEncKey().getKey(),
            flag.toFlag(),
            data,
            out);
        if (!out.isSuccess())
        {
            throw new PKIException("8213",
                "产生P7结构失败 JNI ERROR CODE: " + out.hexErrorCode()
                    + "(in JSoftLib).");
        }
        return out.getResultData();
    }

    private byte[] genP7_ENV_JNI(byte[] data, P7Param param)
        throws PKIException
    {
        // Native EnvelopedData for all encryption certificates concatenated into one buffer, with
        // the content mechanism and key of param and Base64 output off.
        JSoftJNILib jsoft = (JSoftJNILib) session;
        if (jsoft == null)
        {
            throw new PKIException("8216", "get jni lib error.");
        }
        PKIToolkits pkit = jsoft.getJniKits();
        if (pkit == null)
        {
            throw new PKIException("8216", "get jni lib error.");
        }
        Flag flag = new Flag(false);
        flag.setBase64(false);
        flag.setSM2(isSMP7);
        String encstr = JSoftJNILib.getJniEncAlgo(param.GetEncMech());
        HandleResult result = new HandleResult();
        pkit.p7Envelope(
            PKCS7EnvCertUtil.concatCert(param.GetEncCerts()),
            encstr,
            param.GetEncKey().getKey(),
            flag.toFlag(),
            data,
            result);
        if (!result.isSuccess())
        {
            throw new PKIException("8213",
                "产生P7结构失败 JNI ERROR CODE: " + result.hexErrorCode()
                    + "(in JSoftLib).");
        }
        return result.getResultData();
    }

    private byte[] genP7_Sign_JNI(byte[] data, P7Param[] param, boolean tached)
        throws PKIException
    {
        // Native SignedData from param[0] only; tached false sets the detach flag so the content
        // is left out.
        JSoftJNILib jsoft = (JSoftJNILib) session;
        if (jsoft == null)
        {
            throw new PKIException("8216", "get jni lib error.");
        }
        PKIToolkits pkit = jsoft.getJniKits();
        if (pkit == null)
        {
            throw new PKIException("8216", "get jni lib error.");
        }
        JKey prv = param[0].GetPrvKey();
        String digstr = JSoftJNILib.getJniDigestAlgo(param[0].GetSignMech());
        Flag flag = new Flag(false);
        flag.setDetach(!tached);
        flag.setSM2(isSMP7);
        HandleResult out = new HandleResult();
        pkit.p7Sign(
            JSoftJNILib.JKey2JniKey(prv),
            param[0].GetSignCerts()[0].getEncoded(),
            digstr,
            flag.toFlag(),
            data,
            out);
        if (!out.isSuccess())
        {
            throw new PKIException("8213",
                "产生P7结构失败 JNI ERROR CODE: " + out.hexErrorCode()
                    + "(in JSoftLib).");
        }
        return out.getResultData();
    }

    private boolean verifyp7_JNI(byte[] p7data, X509Cert[] certs, byte[] src)
        throws PKIException
    {
        // Native verification of p7data; a non-null src marks the signature as detached. Any
        // failure throws 8212, so the method returns true or throws.
        JSoftJNILib jsoft = (JSoftJNILib) session;
        if (jsoft == null)
        {
            throw new PKIException("8216", "get jni lib error.");
        }
        PKIToolkits pkit = jsoft.getJniKits();
        if (pkit == null)
        {
            throw new PKIException("8216", "get jni lib error.");
        }
        HandleResult out = new HandleResult();
        Flag flag = new Flag(false);
        if (src != null)
        { // detach
            flag.setDetach(true);
        }
        flag.setSM2(isSMP7);
        pkit.p7Verify(p7data, flag.toFlag(), src, out);
        if (!out.isSuccess())
        {
            throw new PKIException("8212",
                "产生P7结构失败 JNI ERROR CODE: " + out.hexErrorCode()
                    + "(in JSoftLib).");
        }
        return true;
    }

    private boolean isJniSess()
    {
        // The JNI path is taken only for a session that is not a JHARDLib while the configuration
        // enables JNI and setUseJavaSoft(true) has not been called.
        if (session instanceof JHARDLib)
        {
            return false;
        }
        if (!this.isUseJavaSoft && PKIToolConfig.isSoftUseJni)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 获得分组加密时，data被补位后的数据长度
     * 
     * @param mech
     * @param len
     * @return
     * @throws PKIException
     */
    private long getPaddingLength(Mechanism mech, long len) throws PKIException
    {
        // The returned value is the length after block padding that always adds at least one byte.
        // For len 0 it is one whole block.
        long l = 0;
        if (len < 0)
        {
            l = 0;
        }
        else if (!(mech.getMechanismType().equals("SF33_ECB")
            || mech.getMechanismType().equals("SF33_CBC")
            || mech.getMechanismType().equals("SCB2_ECB")
            || mech.getMechanismType().equals("SCB2_CBC")
            || mech.getMechanismType().equals("AES/ECB/PKCS7Padding")
            || mech.getMechanismType().equals("AES/CBC/PKCS7Padding")
            || mech.getMechanismType().equals("SM4_ECB")
            || mech.getMechanismType().equals("SM4_CBC")))
        {
            // Mechanisms outside the 16-byte list pad to 8 bytes, e.g. 100 gives 104 and 96 gives
            // 104.
            long pad = 0;
            if (0 == (len % 8))
            {
                pad = 8;
            }
            else
            {
                pad = 8 - (len % 8);
            }
            l = len + pad;
        }
        else
        {
            // 16-byte ciphers, e.g. 100 gives 112 and 96 gives 112.
            long pad = 0;
            if (0 == (len % 16))
            {
                pad = 16;
            }
            else
            {
                pad = 16 - (len % 16);
            }
            l = len + pad;
        }

        return l;
    }

    /**
     * 用多组签名者信息初始化外部签名，不包含源数据
     * 
     * @param params
     * @throws PKIException
     */
    public void genP7_SignDetachInit(P7Param[] params) throws PKIException
    {
        
        // Opens one sign handle per signer and keeps the params; the caller then feeds the source
        // through genP7_SignDetachUpdate and ends with genP7_SignDetachFinal. Calling Init again
        // discards the earlier handles.
        signContext = new SignContext();
        signContext.handle = new JHandle[params.length];
        for (int i = 0; i < params.length; i++)
        {
            signContext.handle[i] = session.SignInit(params[i].GetSignMech(),
                params[i].GetPrvKey());
        }
        
        signContext.params = params;
    }

    /**
     * 多组签名者的外部签名调用，不包含源数据
     * 
     * @param sourceData
     * @throws PKIException
     */
    public void genP7_SignDetachUpdate(byte[] sourceData) throws PKIException
    {
        // Every chunk goes to every signer's handle, so all signers see the same bytes in the same
        // order.
        for (int i = 0; i < signContext.handle.length; i++)
        {
            session.SignUpdate(signContext.handle[i], sourceData);
        }
        
    }

    /**
     * 获取多组签名者的外部签名,最终组合完成P7结构，不包含源数据
     * 
     * @return
     * @throws PKIException
     */
    public byte[] genP7_SignDetachFinal() throws PKIException
    {
        // Closes each handle in signer order and assembles a detached SignedData as
        // genP7_SignObjDetach_os does, keeping it in cntInfo and returning its DER bytes.
        if (session == null)
        {
            throw new PKIException("8216", "参数不完整,session is null");
        }

        try
        {
            byte[] cnt = null;
            ContentInfo dataCnt = GetCnt(GetTypeOid(1), cnt);

            ASN1EncodableVector vdigMech = new ASN1EncodableVector();
            ASN1EncodableVector vCert = new ASN1EncodableVector();
            ASN1EncodableVector vCrl = new ASN1EncodableVector();
            ASN1EncodableVector vSignInfo = new ASN1EncodableVector();

            P7Param[] params = signContext.params;
            for (int i = 0; i < params.length; i++)
            {
                if (params[i].GetPrvKey() == null
                    || params[i].GetSignMech() == null)
                {
                    throw new PKIException("8216",
                        "参数不完整, no prvivate key or sign mech.");
                }
                DERObjectIdentifier digMech = Sign2DigOid(params[i].GetSignMech());
                AlgorithmIdentifier algoDig = new AlgorithmIdentifier(digMech);
                vdigMech.add(algoDig);

                byte[] sign = session.SignFinal(signContext.handle[i]);
                if (sign == null)
                {
                    throw new PKIException("8213", "产生P7结构失败");
                }

                vSignInfo.add(GetSignerInfo(params[i], sign));

                X509Cert[] x509certs = params[i].GetSignCerts();
                for (int j = 0; x509certs != null && j < x509certs.length; j++)
                {
                    vCert.add(x509certs[j].getCertStructure());
                }

                X509CRL[] x509crls = params[i].GetCrls();
                for (int k = 0; x509crls != null && k < x509crls.length; k++)
                {
                    vCrl.add(x509crls[k].getCertificateList());
                }
            }
            DERSet algos = new DERSet(vdigMech);
            DERSet infos = new DERSet(vSignInfo);
            DERSet certs = null;
            if (vCert.size() != 0)
            {
                certs = new DERSet(vCert);
            }
            DERSet crls = null;
            if (vCrl.size() != 0)
            {
                crls = new DERSet(vCrl);
            }
            DERInteger ver = new DERInteger(1);

            SignedData signData = new SignedData(ver,
                algos,
                dataCnt,
                certs,
                crls,
                infos);
            cntInfo = GetCnt(GetTypeOid(2), signData);
        }
        catch (Exception ex)
        {
            throw new PKIException("8213", "产生P7结构失败", ex);
        }
        return cntInfo == null ? null : Parser.writeDERObj2Bytes(cntInfo.getDERObject());
    }

    /**
     * 获得外部对源数据做签名的Header信息
     * 
     * @param params
     *            签名方签名证书等信息
     * @param len
     *            源数据的长度
     * @return 约定形式的ASN.1头
     * @throws PKIException
     */
    public byte[] genP7_SignAttachInit(P7Param[] params, int len)
        throws PKIException
    {

        try
        {
            // Same handle setup as genP7_SignDetachInit; the returned header assumes the content
            // is exactly len bytes and that the tail matches what genP7_SignAttachFinal will
            // produce.
            signContext = new SignContext();
            signContext.handle = new JHandle[params.length];
            for (int i = 0; i < params.length; i++)
            {
                signContext.handle[i] = session.SignInit(params[i].GetSignMech(),
                    params[i].GetPrvKey());
            }
            signContext.params = params;
            
            return getSignAttachOSHead(params, len);
        }
        catch (Exception ex)
        {
            throw new PKIException("8213", "产生P7结构失败", ex);
        }
    }

    /**
     * 外部对数据源做签名更新
     * 
     * @param sourceData
     * @return
     * @throws PKIException
     */
    public byte[] genP7_SignAttachUpdate(byte[] sourceData) throws PKIException
    {
        for (int i = 0; i < signContext.handle.length; i++)
        {
            session.SignUpdate(signContext.handle[i], sourceData);
        }

        // Returns the chunk unchanged so the caller can write it straight after the header as
        // content.
        return sourceData;
    }

    /**
     * 获取P7签名数据的tail部分
     * 
     * @return
     * @throws PKIException
     */
    public byte[] genP7_SignAttachFinal() throws PKIException
    {

        try
        {

            // Builds the tail that follows the streamed content: closes each signer's handle and
            // encodes certificates [0], CRLs [1] and signer infos in that order.
            ASN1EncodableVector vdigMech = new ASN1EncodableVector();
            ASN1EncodableVector vCert = new ASN1EncodableVector();
            ASN1EncodableVector vCrl = new ASN1EncodableVector();
            ASN1EncodableVector vSignInfo = new ASN1EncodableVector();

            P7Param[] param = signContext.params;
            for (int i = 0; i < param.length; i++)
            {
                if (param[i].GetPrvKey() == null
                    || param[i].GetSignMech() == null)
                {
                    throw new PKIException("8216",
                        "参数不完整, no prvivate key or sign mech.");
                }
                DERObjectIdentifier digMech = Sign2DigOid(param[i].GetSignMech());
                AlgorithmIdentifier algoDig = new AlgorithmIdentifier(digMech);
                vdigMech.add(algoDig);

                byte[] sign = session.SignFinal(signContext.handle[i]);
                if (sign == null)
                {
                    throw new PKIException("8213", "产生P7结构失败");
                }
                // SM2 signers go through GetSignerInfoWithSM2 so each SignerInfo has the size the
                // header assumed from the 72-byte placeholder.
                if ("SM3withSM2Encryption".equals(param[i].GetSignMech()
                    .getMechanismType()))
                {
                    vSignInfo.add(GetSignerInfoWithSM2(param[i], sign));
                }
                else
                {
                    vSignInfo.add(GetSignerInfo(param[i], sign));
                }
                X509Cert[] x509certs = param[i].GetSignCerts();
                for (int j = 0; x509certs != null && j < x509certs.length; j++)
                {
                    vCert.add(x509certs[j].getCertStructure());
                }

                X509CRL[] x509crls = param[i].GetCrls();
                for (int k = 0; x509crls != null && k < x509crls.length; k++)
                {
                    vCrl.add(x509crls[k].getCertificateList());
                }

            }
            DERSet infos = new DERSet(vSignInfo);

            DERSet certs = null;
            if (vCert.size() != 0)
            {
                certs = new DERSet(vCert);
            }

            DERSet crls = null;
            if (vCrl.size() != 0)
            {
                crls = new DERSet(vCrl);
            }

            byte[] binfos = Parser.writeDERObj2Bytes(infos);

            int taillen = binfos.length;
            DERTaggedObject crlsData = null;
            byte[] bcrl = null;
            if (crls != null)
            {
                crlsData = new DERTaggedObject(false, 1, crls);
                bcrl = Parser.writeDERObj2Bytes(crlsData);
                taillen += bcrl.length;
            }
            DERTaggedObject certsData = null;
            byte[] bcert = null;
            if (certs != null)
            {
                certsData = new DERTaggedObject(false, 0, certs);
                bcert = Parser.writeDERObj2Bytes(certsData);
                taillen += bcert.length;
            }
            byte[] tail = new byte[taillen];
            int lenpos = 0;
            if (bcert != null)
            {
                System.arraycopy(bcert, 0, tail, 0, bcert.length);
                lenpos += bcert.length;
            }
            if (bcrl != null)
            {
                System.arraycopy(bcrl, 0, tail, lenpos, bcrl.length);
                lenpos += bcrl.length;
            }
            System.arraycopy(binfos, 0, tail, lenpos, binfos.length);
            return tail;
        }
        catch (Exception ex)
        {
            throw new PKIException("8213", "产生P7结构失败", ex);
        }
    }

    private byte[] getSignAttachOSHead(P7Param[] param, int len)
        throws PKIException
    {
        // Precomputes the SignedData header for streamed attached signing. No signatures exist
        // yet, so each SignerInfo is built around a zero-filled placeholder of the final size to
        // measure the tail; the header then nests OIDs, version, digest algorithms and the
        // content's ContentInfo headers with lengths that include len and that tail length.
        if (session == null)
        {
            throw new PKIException("8216", "参数不完整");
        }

        try
        {
            /*
        	  PKCS#7定义
				 1  {
				 2      PKCS7 id 1.2.840.113549.1.7
				 3  }
				 4  ContentInfo ::= SEQUENCE {
				 5      contentType ContentType,
				 6      content
				 7       [0] EXPLICIT ANY DEFINED BY contentType OPTIONAL }
				 8  ContentType ::= OBJECT IDENTIFIER
				 9  SignedData ::= SEQUENCE {
				10      version Version,
				11      digestAlgorithms DigestAlgorithmIdentifiers,
				12      contentInfo ContentInfo,
				13      certificates
				14      [0] IMPLICIT ExtendedCertificatesAndCertificates
				15       OPTIONAL,
				16      crls
				17      [1] IMPLICIT CertificateRevocationLists OPTIONAL,
				18      signerInfos SignerInfos }
				19  Version ::= INTEGER
				20   DigestAlgorithmIdentifiers ::= SET OF DigestAlgorithmIdentifier
				21  ExtendedCertificatesAndCertificates
				22       ::= SEQUENCE OF ExtendedCertificateOrCertificate
				23  SignerInfos ::= SET OF SignerInfo
				24  DigestAlgorithmIdentifier ::= AlgorithmIdentifier
				25  ExtendedCertificateOrCertificate ::= CHOICE {
				26      certificate Certificate, -- X.509
				27      extendedCertificate [0] IMPLICIT ExtendedCertificate }
                28  SignerInfo ::= SEQUENCE {
            	29      version Version,
         	    30      issuerAndSerialNumber IssuerAndSerialNumber,
    		     31      digestAlgorithm DigestAlgorithmIdentifier,
        			32      authenticatedAttributes
            33      [0] IMPLICIT Attributes OPTIONAL,
            34      digestEncryptionAlgorithm
            35      DigestEncryptionAlgorithmIdentifier,
            36      encryptedDigest EncryptedDigest,
            37      unauthenticatedAttributes
            38      [1] IMPLICIT Attributes OPTIONAL
            39      }
            40  EncryptedDigest ::= OCTET STRING
            41  DigestEncryptionAlgorithmIdentifier ::= AlgorithmIdentifier
            42  IssuerAndSerialNumber ::= SEQUENCE {
            43      issuer Name,
            44      serialNumber CertificateSerialNumber }
            45  CertificateSerialNumber ::= INTEGER
            46  ExtendedCertificate ::= SEQUENCE {
            47      extendedCertificateInfo ExtendedCertificateInfo,
            48      signatureAlgorithm SignatureAlgorithmIdentifier,
            49      signature Signature }
            50  ExtendedCertificateInfo ::= SEQUENCE {
            51      version Version,
            52      certificate Certificate, -- X.509
            53      attributes Attributes }
            54  Signature ::= BIT STRING
			  */

            //以下均采用约定长度的方式

            ASN1EncodableVector vdigMech = new ASN1EncodableVector();
            ASN1EncodableVector vCert = new ASN1EncodableVector();
            ASN1EncodableVector vCrl = new ASN1EncodableVector();
            ASN1EncodableVector vSignInfo = new ASN1EncodableVector();

            for (int i = 0; i < param.length; i++)
            {
                if (param[i].GetPrvKey() == null
                    || param[i].GetSignMech() == null)
                {
                    throw new PKIException("8216",
                        "参数不完整, no prvivate key or sign mech.");
                }
                DERObjectIdentifier digMech = Sign2DigOid(param[i].GetSignMech());
                AlgorithmIdentifier algoDig = new AlgorithmIdentifier(digMech);
                vdigMech.add(algoDig);

                byte[] sign;
                if ("SM3withSM2Encryption".equals(param[i].GetSignMech()
                    .getMechanismType()))
                {
                    // SM2 placeholder of 72 bytes, the largest size the padding in SM2ProxyP7Param
                    // allows for.
                    sign = new byte[72];
                    vSignInfo.add(GetSignerInfoWithSM2(param[i], sign));
                }
                else
                {
                    // An RSA signature is as long as the modulus, e.g. 256 bytes for a 2048-bit
                    // key; any other key type fails this cast and ends in 8213.
                    sign = new byte[((RSAPrivateKey) Parser.convertPrivateKey(param[i].GetPrvKey()))
                        .getModulus().bitLength() / 8];
                    vSignInfo.add(GetSignerInfo(param[i], sign));
                }

                X509Cert[] x509certs = param[i].GetSignCerts();
                for (int j = 0; x509certs != null && j < x509certs.length; j++)
                {
                    vCert.add(x509certs[j].getCertStructure());
                }

                X509CRL[] x509crls = param[i].GetCrls();
                for (int k = 0; x509crls != null && k < x509crls.length; k++)
                {
                    vCrl.add(x509crls[k].getCertificateList());
                }
            }
            DERSet algos = new DERSet(vdigMech);
            DERSet infos = new DERSet(vSignInfo);
            DERSet certs = null;
            if (vCert.size() != 0)
            {
                certs = new DERSet(vCert);
            }
            DERSet crls = null;
            if (vCrl.size() != 0)
            {
                crls = new DERSet(vCrl);
            }

            // Tail size as genP7_SignAttachFinal will encode it: signer infos plus optional [1]
            // CRLs and [0] certificates.
            int taillen = Parser.writeDERObj2Bytes(infos).length;
            DERTaggedObject crlsData = null;
            if (crls != null)
            {
                crlsData = new DERTaggedObject(false, 1, crls);
                taillen += Parser.writeDERObj2Bytes(crlsData).length;
            }
            DERTaggedObject certsData = null;
            if (certs != null)
            {
                certsData = new DERTaggedObject(false, 0, certs);
                taillen += Parser.writeDERObj2Bytes(certsData).length;
            }

            byte[] version = new byte[3];
            version[0] = 2; // INTEGER
            version[1] = 1; // length
            version[2] = 1; // 1
            byte[] algo = Parser.writeDERObj2Bytes(algos);
            // 2级头
            byte[] sourceoid = Parser.writeDERObj2Bytes(GetTypeOid(1)); //OID

            // Content OCTET STRING header; the caller writes its len bytes later.
            byte[] bitSrcHder = getAsn1HeadData(0x04, len);//Header+DATA
            byte[] sourceHder = getAsn1HeadData(0xA0, len + bitSrcHder.length);//Header+bitSrcHder+DATA

            byte[] tmp = new byte[sourceoid.length + sourceHder.length
                + bitSrcHder.length];//+data
            System.arraycopy(sourceoid, 0, tmp, 0, sourceoid.length);
            System.arraycopy(sourceHder, 0, tmp, sourceoid.length,
                sourceHder.length);
            System.arraycopy(bitSrcHder,
                0,
                tmp,
                sourceoid.length + sourceHder.length,
                bitSrcHder.length);

            byte[] sourceSeqHder = getAsn1HeadData(0x30, tmp.length + len);//Header+tmp+data

            byte[] sourceSeq = new byte[sourceSeqHder.length + tmp.length];// source
            System.arraycopy(sourceSeqHder, 0, sourceSeq, 0,
                sourceSeqHder.length);
            System.arraycopy(tmp, 0, sourceSeq, sourceSeqHder.length,
                tmp.length);
            // sourceSeq+Header+version+algo

            byte[] sDataHeader = getAsn1HeadData(0x30, version.length
                + algo.length + sourceSeq.length + len + taillen);

            byte[] sData = new byte[sDataHeader.length + version.length
                + algo.length + sourceSeq.length];
            System.arraycopy(sDataHeader, 0, sData, 0, sDataHeader.length);
            System.arraycopy(version, 0, sData, sDataHeader.length,
                version.length);
            System.arraycopy(algo,
                0,
                sData,
                sDataHeader.length + version.length,
                algo.length);
            System.arraycopy(sourceSeq,
                0,
                sData,
                sDataHeader.length + version.length + algo.length,
                sourceSeq.length);

            // From here outwards each header adds len and taillen, since content and tail follow
            // the returned bytes.
            byte[] cntxtHder = getAsn1HeadData(0xA0, sData.length + len
                + taillen);

            byte[] cntxt = new byte[cntxtHder.length + sData.length];
            System.arraycopy(cntxtHder, 0, cntxt, 0, cntxtHder.length);
            System.arraycopy(sData, 0, cntxt, cntxtHder.length, sData.length);

            byte[] p7oid = Parser.writeDERObj2Bytes(GetTypeOid(2));
            byte[] p7hder = getAsn1HeadData(0x30, p7oid.length + cntxt.length
                + len + taillen);

            byte[] header = new byte[p7hder.length + p7oid.length
                + cntxt.length];
            System.arraycopy(p7hder, 0, header, 0, p7hder.length);
            System.arraycopy(p7oid, 0, header, p7hder.length, p7oid.length);
            System.arraycopy(cntxt,
                0,
                header,
                p7hder.length + p7oid.length,
                cntxt.length);

            return header;
        }
        catch (Exception ex)
        {
            throw new PKIException("8213", "产生P7结构失败", ex);
        }

    }

    /**
     * 初始化外部验证签名
     * 
     * @param signData
     * @throws PKIException
     */
    public void verifyP7SignDetachInit(byte[] signData) throws PKIException
    {
        // The cast selects the array overload; a null array means the embedded certificates are
        // used.
        verifyP7SignDetachInit(signData, (X509Cert[]) null);
    }

    public void verifyP7SignDetachInit(byte[] signData, X509Cert x509Cert)
        throws PKIException
    {

        // Loads the detached signature and opens a verify handle only for the first signer whose
        // serial matches the given certificate, or the first embedded one when none is given; the
        // other signers keep null handles and update and final skip them. No match raises 8216.
        verifySignContext = new VerifySignContext();
        verifySignContext.attach = false;
        
        load(signData);
        //获取签名证书
        if (x509Cert != null)
        {
            verifySignContext.x509Certs = new X509Cert[1];
            verifySignContext.x509Certs[0] = x509Cert;
        }
        else
        {
            verifySignContext.x509Certs = p7cnt.GetSignCerts();
        }
        p7signInfo[] infos = p7cnt.GetSignInfos();
        
        verifySignContext.handle = new JHandle[infos.length];
        boolean b = false;
        
        for (int i = 0; i < infos.length; i++)
        {
            String sn = infos[i].getSn();
            
            if (sn.equals(verifySignContext.x509Certs[0].
                    getSerialNumber().toString(16)))
            {
                Mechanism mechanism = new Mechanism(infos[i].getSignMech());
                verifySignContext.handle[i] = session
                        .VerifyInit(mechanism,
                        verifySignContext.x509Certs[0].getPublicKey());
                b = true;
                break;
            }
        }
        if (!b)
        {
            throw new PKIException("8216", "参数不完整");
        }
        
    }
	
    /**
     * Starts streamed verification of a detached signature.
     * 
     * @param signData
     *            the encoded PKCS#7 signature
     * @param x509Cert
     *            signer certificates; if empty, the certificates carried in
     *            the P7 object are used
     * @throws PKIException
     */
    public void verifyP7SignDetachInit(byte[] signData, X509Cert[] x509Cert)
        throws PKIException
    {
        // Opens a verify handle for every signer: each needs a certificate with the same hex
        // serial among the given ones, or among the embedded ones when none are given, else 8216.
        // Source chunks then go through verifyP7SignUpdate and the result comes from
        // verifyP7SignFinal.
        this.verifySignContext = new VerifySignContext();
        this.verifySignContext.attach = false;
        this.load(signData);
        if (x509Cert != null && x509Cert.length > 0)
        {
            this.verifySignContext.x509Certs = x509Cert;
        }
        else
        {
            this.verifySignContext.x509Certs = this.p7cnt.GetSignCerts();
        }
        p7signInfo[] infos = this.p7cnt.GetSignInfos();
        this.verifySignContext.handle = new JHandle[infos.length];
        for (int i = 0; i < infos.length; i++)
        {
            String sn = infos[i].getSn();
            boolean b = false;
            for (int j = 0; j < verifySignContext.x509Certs.length; j++)
            {
                if (sn.equals(verifySignContext.x509Certs[j].getSerialNumber()
                    .toString(16)))
                {
                    Mechanism mechanism = new Mechanism(
                        infos[i].getSignMech());
                    JHandle handle = session.VerifyInit(mechanism,
                        verifySignContext.x509Certs[j].getPublicKey());
                    this.verifySignContext.handle[i] = handle;
                    b = true;
                    break;
                }
            }
            if (!b)
            {
                throw new PKIException("8216", "\u53c2\u6570\u4e0d\u5b8c\u6574");
                    
            }
        }
        
    }
    
    /**
     * Starts streamed verification of an attached signature using the
     * certificates carried in the P7 object.
     * 
     * @throws PKIException
     */
    public void verifyP7SignAttachInit()
        throws PKIException
    {
        verifyP7SignAttachInit(null);
    }
    
    /**
     * Starts streamed verification of an attached signature.
     * 
     * @param x509Cert
     *            the signer certificate, or null
     * @throws PKIException
     */
    public void verifyP7SignAttachInit(X509Cert x509Cert)
        throws PKIException
    {
        // With a certificate the content runs through a verify handle; without one digestType is
        // set, so the content is only digested and later compared with the RSA-decrypted signature
        // using the first embedded certificate. The header is parsed once 1024 bytes have arrived.
        this.verifySignContext = new VerifySignContext();
        if (x509Cert != null)
        {
            this.verifySignContext.x509Certs = new X509Cert[1];
            this.verifySignContext.x509Certs[0] = x509Cert;
        }
        else
        {
            this.verifySignContext.digestType = true;
        }
        this.verifySignContext.buffer = new ByteArrayOutputStream();
        this.verifySignContext.attach = true;
    }
    
    /**
     * Feeds data into the streamed verification.
     * 
     * @param data
     *            for attached signatures the next chunk of the P7 object,
     *            otherwise the next chunk of the signed source
     * @return for attached signatures the source data extracted so far, or
     *         null if none; otherwise the given data
     * @throws PKIException
     */
    public byte[] verifyP7SignUpdate(byte[] data)
        throws PKIException, IOException
    {
        // In attached mode the return value is the content found in this chunk and earlier ones
        // not yet returned, or null; the P7 framing is consumed here.
        if (this.verifySignContext.attach)
        {
            this.verifyP7SignUpdateAttach(data);
            data = this.verifySignContext.getData();
        }
        else
        {
            this.verifyP7SignUpdateDetach(data);
        }
        return data;
    }
    
    private void verifyP7SignUpdateDetach(byte[] data)
        throws PKIException, IOException
    {
        // Each chunk goes to every non-null handle; signers without a handle are skipped.
        for (int i = 0; i < this.verifySignContext.handle.length; i++)
        {
            if (this.verifySignContext.handle[i] != null)
                this.session.VerifyUpdate(this.verifySignContext.handle[i], data);
        }
        
    }
    
    private void verifyP7SignUpdateAttach(byte[] data)
        throws PKIException, IOException
    {
        // State machine over the incoming P7 bytes: below 2 the header is collected, 2 reads
        // content, 4 collects the tail, and 3 exists only during the switch from content to tail.
        // Each state change re-enters this method with the leftover bytes.
        if (this.verifySignContext.status < 2)
        {
            // collect enough bytes to parse the signed-data header
            this.verifySignContext.buffer.write(data);
            // The first 1024 bytes must cover the header up to the content OCTET STRING header, or
            // readAsn1SignHder fails.
            if (this.verifySignContext.buffer.size() >= 1024)
            {
                ByteArrayInputStream input = new ByteArrayInputStream(
                    this.verifySignContext.buffer.toByteArray());
                this.readAsn1SignHder(input);
                this.verifySignContext.status = 2;
                // the bytes after the header belong to the content
                int available = input.available();
                // Bytes already past the header are content and go through the content state by
                // recursion.
                if (available > 0)
                {
                    byte[] temp = new byte[available];
                    input.read(temp);
                    this.verifySignContext.buffer = null;
                    this.verifyP7SignUpdateAttach(temp);
                }
            }
        }
        else if (this.verifySignContext.status == 2)
        {
            // reading the signed content
            int num = this.verifySignContext.srcLen
                - this.verifySignContext.scrPos;
            // num is what remains of the declared content. Example: srcLen 1000 and scrPos 900
            // leave 100; a 150-byte chunk sends 100 bytes to the handle and 50 to the tail buffer.
            if (data.length <= num)
            {
                if (this.verifySignContext.digestType)
                {
                    // Digest handle and verify handle share slot 0, chosen by digestType.
                    this.session.DigestUpdate(this.verifySignContext.handle[0],
                        data);
                }
                else
                {
                    this.session.VerifyUpdate(this.verifySignContext.handle[0],
                        data);
                }
                this.verifySignContext.addSourceData(data);
                this.verifySignContext.scrPos += data.length;
            }
            else
            {
                // split off the end of the content; the rest is the trailer
                byte[] temp = new byte[num];
                System.arraycopy(data, 0, temp, 0, num);
                this.verifyP7SignUpdateAttach(temp);
                this.verifySignContext.status = 3;
                this.verifySignContext.buffer = new ByteArrayOutputStream();
                // Status 3 is overwritten at once; only 4 is seen afterwards.
                this.verifySignContext.status = 4;
                temp = new byte[data.length - num];
                System.arraycopy(data, num, temp, 0, temp.length);
                this.verifyP7SignUpdateAttach(temp);
            }
        }
        else if (this.verifySignContext.status == 4)
        {
            // collect certificates, CRLs and signer infos after the content
            this.verifySignContext.buffer.write(data);
        }
        else
        {
            // Any other status, such as 6 after the final call, is refused.
            throw new PKIException("verifySignStatus",
                "\u65e0\u6548\u7684verifySignContext.status\u503c"
                    + this.verifySignContext.status);
        }
    }
    
    /**
     * Finishes the streamed verification.
     * 
     * @return true if the signature is valid
     * @throws PKIException
     */
    public boolean verifyP7SignFinal()
        throws PKIException
    {
        // Dispatches on the mode chosen by the Init call.
        return verifySignContext.attach ? verifyP7SignAttachFinal()
            : verifyP7SignDetachFinal();
    }
    
    private boolean verifyP7SignDetachFinal()
        throws PKIException
    {
        // Every signer with a handle must verify against its own signature octets; the first
        // failure returns false, and signers without a handle are not counted.
        p7signInfo[] infos = this.p7cnt.GetSignInfos();
        boolean verify;
        for (int i = 0; i < infos.length; i++)
        {
            if (this.verifySignContext.handle[i] == null)
                continue;
            verify = this.session.VerifyFinal(this.verifySignContext.handle[i],
                infos[i].getSignature());
            if (!verify)
            {
                return verify;
            }
        }
        return true;
    }
    
    private boolean verifyP7SignAttachFinal()
        throws PKIException
    {
        // Status 2 or more means the header was parsed while streaming; the tail must then have
        // been reached (status 4).
        if (this.verifySignContext.status >= 2)
        {
            if (this.verifySignContext.status != 4)
            {
                throw new PKIException("8211", "\u8f7d\u5165P7\u5bf9\u8c61\u9519\u8bef");
            }
            
            // The tail holds optional certificates [0], CRLs [1] and the signer infos SET, read
            // into a fresh p7cnt.
            ByteArrayInputStream ins = new ByteArrayInputStream(
                this.verifySignContext.buffer.toByteArray());
            
            this.p7cnt = new P7Param();
            DERObject o;
            p7signInfo[] info = null;
            while (ins.available() > 0)
            {
                o = this.readObj(ins);
                if (o instanceof DERTaggedObject)
                {
                    DERTaggedObject tagged = (DERTaggedObject)o;
                    switch (tagged.getTagNo())
                    {
                        case 0:
                            this.p7cnt.SetSignCerts(this.GetCerts(
                                ASN1Set.getInstance(tagged, false)));
                            // Embedded certificates replace any certificate given at init for the
                            // digest comparison; the verify handle keeps the key it was opened
                            // with.
                            this.verifySignContext.x509Certs = this.p7cnt
                                .GetSignCerts();
                            break;
                        case 1:
                            this.p7cnt
                                .SetCrls(this.GetCrls(ASN1Set.getInstance(
                                    tagged, false)));
                            break;
                        default:
                            throw new PKIException("8211",
                                "unknown tag value " + tagged.getTagNo());
                    }
                }
                else
                {
                    info = this.parserSignInfos((ASN1Set)o);
                    this.p7cnt.SetSignInfos(info);
                }
            }
            // Status 6 marks the verification as finished.
            this.verifySignContext.status = 6;
            // Digest mode covers RSA only: SM2 content raises an error asking for a signer
            // certificate at init.
            if (this.verifySignContext.digestType)
            {
                if ("SM3withSM2Encryption".equals(this.verifySignContext.mechanism.getMechanismType()))
                {
                    throw new PKIException("6","\u672c\u64cd\u4f5c\u4e0d\u652f\u6301SM2\u9a8c\u7b7e,\u5728\u8c03\u7528verifyP7SignInit(X509Cert x509Cert)\u65b9\u6cd5\u65f6,\u5fc5\u987b\u6307\u5b9a\u7528\u6237\u8bc1\u4e66.");
                }
                return verifyP7SignAttachByDigest(info);
            }
            // In streamed mode only the first SignerInfo is checked.
            return this.session.VerifyFinal(
                this.verifySignContext.handle[0], info[0].getSignature());
        }
        // the whole P7 object was small enough to stay in the buffer
        this.load(this.verifySignContext.buffer.toByteArray());
        this.verifySignContext.status = 6;
        // The whole object stayed under 1024 bytes, so it is parsed in one piece and all signers
        // are verified against the embedded content.
        return this.verifyP7Sign(this.p7cnt.GetSource(),
            this.verifySignContext.x509Certs);
    }
    
    private boolean verifyP7SignAttachByDigest(p7signInfo[] info)
        throws PKIException
    {
        // Finishes the content digest, RSA-decrypts the first signature with the first
        // certificate's public key and compares the result with the DigestInfo for the digest OID
        // taken from the header, accepting the encoding with or without NULL parameters.
        boolean z = false;
        byte[] digestBytes = session
            .DigestFinal(this.verifySignContext.handle[0]);
            
        // RSA/ECB/PKCS1PADDING decryption with the public key is expected to return the DigestInfo
        // the signature covers.
        Mechanism mech = new Mechanism("RSA/ECB/PKCS1PADDING");
        byte[] srcBytes = session.decrypt(mech,
            this.verifySignContext.x509Certs[0].getPublicKey(),
            info[0].getSignature());
        // the decrypted block must be exactly the DigestInfo for the digest
        // algorithm of the signed data, with or without NULL parameters
        if (srcBytes == null || this.verifySignContext.digestOid == null)
        {
            return false;
        }
        byte[] oidBytes = Parser
            .writeDERObj2Bytes(this.verifySignContext.digestOid);
        z = Arrays.equals(srcBytes,
            encodeDigestInfo(oidBytes, digestBytes, true))
            || Arrays.equals(srcBytes,
                encodeDigestInfo(oidBytes, digestBytes, false));
        return z;
    }
    
    private static byte[] encodeDigestInfo(byte[] oidBytes, byte[] digest,
        boolean withNull)
    {
        // Builds a short-form DER DigestInfo. For SHA-256 the OID encodes to 11 bytes, so with
        // NULL algLen is 13 and seqLen 2 + 13 + 2 + 32 = 49; without NULL algLen is 11 and seqLen
        // 47. Lengths above 127 would need long form, so null is returned and the comparison
        // fails.
        int algLen = oidBytes.length + (withNull ? 2 : 0);
        int seqLen = 2 + algLen + 2 + digest.length;
        if (seqLen > 127 || digest.length > 127)
        {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x30);
        out.write(seqLen);
        out.write(0x30);
        out.write(algLen);
        out.write(oidBytes, 0, oidBytes.length);
        if (withNull)
        {
            out.write(0x05);
            out.write(0x00);
        }
        out.write(0x04);
        out.write(digest.length);
        out.write(digest, 0, digest.length);
        return out.toByteArray();
    }
    
    private DERObjectIdentifier getDERObjectIdentifier(DERSet digAlgos)
    {
        // Takes the algorithm OID of the first digest AlgorithmIdentifier; any further algorithms
        // are ignored.
        DERSequence sequence = (DERSequence)digAlgos.getObjectAt(0);
        return (DERObjectIdentifier)sequence.getObjectAt(0);
    }
    
    /**
     * Reads the signed-data header up to the start of the content and
     * initialises the verification handle.
     * 
     * @throws PKIException
     *             if the header is malformed or not of type signed-data
     */
    private void readAsn1SignHder(InputStream input)
        throws PKIException
    {
        // 16|32 is 0x30 (SEQUENCE) and 32|128 is 0xA0 ([0] EXPLICIT). Reads ContentInfo, version
        // and digest algorithms, then the inner ContentInfo up to the content OCTET STRING header,
        // records its length and opens a digest or verify handle. Only signed data is accepted.
        this.readAsn1Hder(input, true, 16 | 32);
        DERObjectIdentifier typeOidType = (DERObjectIdentifier)readObj(input,
            true, 6);
        int nType = this.GetType(typeOidType);
        this.readAsn1Hder(input, true, 32 | 128);
        this.readAsn1Hder(input, true, 16 | 32);
        DERObject obj = readObj(input, true, 2);
        if (null == obj)
        {
            throw new PKIException("8211", "\u8f7d\u5165P7\u5bf9\u8c61\u9519\u8bef" + "unkown p7 type");
        }
        if (PKCS7_CONTENT_TYPE_SIGNEDDATA != nType)
        {
            throw new PKIException("8211", "\u65e0\u6548\u7684p7\u7c7b\u578b " + nType);
        }
        DERSet digAlgos = (DERSet)readObj(input, true, 49);
        if (digAlgos == null)
        {
            throw new PKIException("8211", "\u8f7d\u5165P7\u5bf9\u8c61\u9519\u8bef");
        }
        // The mechanism is inferred from the first digest OID: RSA for SHA and MD digests, SM2 for
        // SM3.
        DERObjectIdentifier digestOid = this.getDERObjectIdentifier(digAlgos);
        Mechanism mechanism = this.DigOid2SignMechanism(digestOid);
        this.verifySignContext.mechanism = mechanism;
        this.verifySignContext.digestOid = digestOid;
        Asn1Hder hder = this.readAsn1Hder(input);
        DERObjectIdentifier typeOid = (DERObjectIdentifier)readObj(input, true,
            6);
        int oidlen = Parser.writeDERObj2Bytes(typeOid).length;
        // A detached object has nothing past the OID here and is refused, since this path needs
        // attached content.
        if (hder.getHderLen() > oidlen)
        {
            // the content info holds more than the type OID, so content follows
            if (this.readAsn1Hder(input, true, 32 | 128) < 3)
            {
                throw new PKIException("8211", "\u8f7d\u5165P7\u5bf9\u8c61\u9519\u8bef" + "src len error");
            }
        }
        else
        {
            throw new PKIException("8211",
                "\u8f7d\u5165P7\u5bf9\u8c61\u9519\u8bef hder.getHderLen() < oidLen");
        }
        // Content OCTET STRING length; the following stream bytes are the content.
        int srcLen = this.readAsn1Hder(input, true, 4);
        this.verifySignContext.srcLen = srcLen;
        this.verifySignContext.status = 1;
        this.verifySignContext.handle = new JHandle[1];
        // Digest mode converts the RSA mechanism to its digest name; for SM2, SignMechToDigMech
        // raises the error that asks for a certificate.
        if (this.verifySignContext.digestType)
        {
            this.verifySignContext.handle[0] = this.session
                .DigestInit(this.SignMechToDigMech(
                    this.verifySignContext.mechanism));
                    
        }
        else
        {
            this.verifySignContext.handle[0] = session.VerifyInit(
                this.verifySignContext.mechanism,
                this.verifySignContext.x509Certs[0].getPublicKey());
        }
    }
    
    private Mechanism SignMechToDigMech(Mechanism mechanism)
        throws PKIException
    {
        // RSA signing mechanism name to digest name; null gives null and any other name, SM2
        // included, raises error code 6.
        Mechanism mechanism1;
        if (mechanism == null)
        {
            mechanism1 = null;
        }
        else if ("SHA1withRSAEncryption".equals(mechanism.getMechanismType()))
        {
            mechanism1 = new Mechanism("SHA1");
        }
        else if ("SHA224withRSAEncryption".equals(
            mechanism.getMechanismType()))
        {
            mechanism1 = new Mechanism("SHA224");
        }
        else if ("SHA256withRSAEncryption".equals(
            mechanism.getMechanismType()))
        {
            mechanism1 = new Mechanism("SHA256");
        }
        else if ("SHA384withRSAEncryption".equals(
            mechanism.getMechanismType()))
        {
            mechanism1 = new Mechanism("SHA384");
        }
        else if ("SHA512withRSAEncryption".equals(
            mechanism.getMechanismType()))
        {
            mechanism1 = new Mechanism("SHA512");
        }
        else if ("MD2withRSAEncryption".equals(mechanism.getMechanismType()))
        {
            mechanism1 = new Mechanism("MD2");
        }
        else if ("MD5withRSAEncryption".equals(mechanism.getMechanismType()))
        {
            mechanism1 = new Mechanism("MD5");
        }
        else
        {
            throw new PKIException("6","\u672c\u64cd\u4f5c\u4e0d\u652f\u6301SM2\u9a8c\u7b7e,\u5728\u8c03\u7528verifyP7SignInit(X509Cert x509Cert)\u65b9\u6cd5\u65f6,\u5fc5\u987b\u6307\u5b9a\u7528\u6237\u8bc1\u4e66.");
        }
        return mechanism1;
    }
    
    private Mechanism DigOid2SignMechanism(DERObjectIdentifier oid)
        throws PKIException
    {
        // Inverse table used by streamed attached verification; unknown OIDs raise 8215.
        Mechanism mechanism;
        if (PKCSObjectIdentifiers.sha1.equals(oid))
        {
            mechanism = new Mechanism("SHA1withRSAEncryption");
        }
        else if (PKCSObjectIdentifiers.sha224.equals(oid))
        {
            mechanism = new Mechanism("SHA224withRSAEncryption");
        }
        else if (PKCSObjectIdentifiers.sha256.equals(oid))
        {
            mechanism = new Mechanism("SHA256withRSAEncryption");
        }
        else if (PKCSObjectIdentifiers.sha384.equals(oid))
        {
            mechanism = new Mechanism("SHA384withRSAEncryption");
        }
        else if (PKCSObjectIdentifiers.sha512.equals(oid))
        {
            mechanism = new Mechanism("SHA512withRSAEncryption");
        }
        else if (PKCSObjectIdentifiers.md2.equals(oid))
        {
            mechanism = new Mechanism("MD2withRSAEncryption");
        }
        else if (PKCSObjectIdentifiers.md5.equals(oid))
        {
            mechanism = new Mechanism("MD5withRSAEncryption");
        }
        else if (PKCSObjectIdentifiers.SM3.equals(oid))
        {
            mechanism = new Mechanism("SM3withSM2Encryption");
        }
        else
        {
            throw new PKIException("8215",
                "\u672c\u64cd\u4f5c\u4e0d\u652f\u6301\u6b64\u79cd\u673a\u5236\u7c7b\u578b " + oid.toString());
        }
        return mechanism;
    }
    
    /**
     * Streamed verification state shared by Init, Update and Final.
     */
    private class VerifySignContext
    {
        /**
         * true if the signed content is carried in the P7 object
         */
        private boolean attach;
        
        private Mechanism mechanism;
        
        private DERObjectIdentifier digestOid;
        
        private X509Cert[] x509Certs;
        
        private ByteArrayOutputStream buffer;
        
        /**
         * Declared length of the content OCTET STRING; scrPos counts how much of it has been fed.
         */
        private int srcLen;
        
        private int scrPos;
        
        private JHandle[] handle;
        
        /**
         * 0 before the header, 1 once the header is parsed, 2 in content, 4 in tail, 6 finished.
         */
        private int status;
        
        /**
         * true if the content is digested and checked against the decrypted
         * signature instead of using a verify handle
         */
        private boolean digestType;
        
        /**
         * Content chunks waiting for getData.
         */
        private List<byte[]> srcData = new ArrayList<byte[]>(3);
        
        public void addSourceData(byte[] data)
        {
            if ( data != null && data.length > 0)
            {
                this.srcData.add(data);
            }
        }
        
        public byte[] getData()
        {
            // Returns the collected chunks joined in order and clears them; a single chunk is
            // returned without copying, none gives null.
            if ( this.srcData.size() == 0)
            {
                return null;
            }
            if ( this.srcData.size() == 1)
            {
                byte[] result = this.srcData.get(0);
                this.srcData.clear();
                return result;
            }
            
            int len = 0;
            for ( byte[] v : this.srcData)
            {
                len += v.length;
            }
           
            byte[] result = new byte[len];
            int post = 0;
            for ( byte[] v : this.srcData)
            {
                System.arraycopy(v, 0, result, post, v.length);
                post += v.length;
            }
            this.srcData.clear();
            return result;
            
        }
    }
    
    /**
     * Growing byte buffer for the streamed envelope: put appends by copying into a new array, and
     * get and getBlock take bytes from the front.
     */
    private class Buffer
    {
        private byte[] buf;
        
        public int size()
        {
            return buf == null? 0: buf.length;
        }
        
        public int put(byte[] data)
        {
            if ( data != null && data.length !=0)
            {
                if ( buf == null)
                {
                    buf = new byte[data.length];
                    System.arraycopy(data, 0, buf, 0, data.length);
                }
                else
                {
                    byte[] tmp = new byte[buf.length + data.length];
                    System.arraycopy(buf, 0, tmp, 0, buf.length);
                    System.arraycopy(data, 0, tmp, buf.length, data.length);
                    buf = tmp;
                }
            }
            return size();
        }
        
        public int put(byte[] data, int pos, int len)
        {
            // Copies the slice so later reuse of data does not change the buffer.
            byte[] tmp = new byte[len];
            System.arraycopy(data, pos, tmp, 0, len);
            return this.put(tmp);
        }
        
        public byte[] getBlock()
        {
            // Rounds down to whole 16-byte blocks and, when more than one block is available,
            // keeps one back. Example: 50 bytes give 48 minus 16, so 32 are returned and 18
            // remain; 16 bytes return all 16; fewer than 16 return null.
            int size = (size()>>4)<<4;
            if ( size > 16)
            {
                size -= 16;
            }
            return get(size);
        }
        
        public byte[] get(int len)
        {
            // Takes the first len bytes; len at or above the size returns everything and empties
            // the buffer, and len 0 or an empty buffer gives null.
            byte[] tmp = null;
            if ( buf != null && len != 0)
            {
                if ( buf.length<= len)
                {
                    tmp = buf;
                    buf =null;
                }
                else
                {
                    tmp = new byte[len];
                    byte[] left = new byte[buf.length -len];
                    System.arraycopy(buf, 0, tmp, 0, len);
                    System.arraycopy(buf, len, left, 0,  left.length);
                    buf = left;
                }
            }
            return tmp;
        }
        
        public byte[] getAll()
        {
            // Takes everything, or an empty array when nothing is held.
            byte[] tmp =null;
            if ( buf == null)
            {
                tmp = new byte[0];
            }
            else
            {
                tmp = buf;
                buf = null;
            }
            return tmp;
        }
        
        public ByteArrayInputStream getStream()
        {
            // Stream over the current array, which ByteArrayInputStream uses without copying.
            return new ByteArrayInputStream(buf);
        }
        
        public void clear()
        {
            buf = null;
        }
        
    }
    
    public static void main(String[] args)
    {
        System.out.println(15);
    }
    
    /**
     * P7Param forwarding every getter to the wrapped param except GetunAuthData, which appends one
     * padding OCTET STRING chosen by the actual signature length.
     */
    private static class SM2ProxyP7Param extends P7Param
    {
        private P7Param proxy;
        
        private int signLen;
        
        /**
         * Three padding values whose encodings take 3, 4 and 5 bytes.
         */
        private static DERObject[] UN_AUTH_PADDING_DATA = new DERObject[] {
            new DEROctetString(new byte[] {1}),
            new DEROctetString(new byte[] {2, 2}),
            new DEROctetString(new byte[] {3, 3, 3}), };
            
        public SM2ProxyP7Param(P7Param proxy, int signLen)
        {
            this.proxy = proxy;
            this.signLen = signLen;
        }
        
        public byte[] GetSource()
        {
            return this.proxy.GetSource();
        }
        
        public X509Cert[] GetCerts()
        {
            return this.proxy.GetCerts();
        }
        
        public X509Cert[] GetSignCerts()
        {
            return this.proxy.GetSignCerts();
        }
        
        public X509Cert[] GetEncCerts()
        {
            return this.proxy.GetEncCerts();
        }
        
        public X509CRL[] GetCrls()
        {
            return this.proxy.GetCrls();
        }
        
        public p7signInfo[] GetSignInfos()
        {
            return this.proxy.GetSignInfos();
        }
        
        public p7digInfo GetdigInfo()
        {
            return this.proxy.GetdigInfo();
        }
        
        public byte[] GetEncedData()
        {
            return this.proxy.GetEncedData();
        }
        
        public Mechanism GetEncMech()
        {
            return this.proxy.GetEncMech();
        }
        
        public p7recInfo[] GetRecInfos()
        {
            return this.proxy.GetRecInfos();
        }
        
        public Mechanism[] GetEnvMech()
        {
            return this.proxy.GetEnvMech();
        }
        
        public JKey GetPrvKey()
        {
            return this.proxy.GetPrvKey();
        }
        
        public Mechanism GetSignMech()
        {
            return this.proxy.GetSignMech();
        }
        
        public DERObject[] GetAuthData()
        {
            return this.proxy.GetAuthData();
        }
        
        public DERObject[] GetunAuthData()
        {
            DERObject[] unAuthData = this.proxy.GetunAuthData();
            // Index 72 - signLen: a 72-byte signature gets the 1-byte value, 71 the 2-byte, 70 the
            // 3-byte, so signature plus padding always encode to 77 bytes; signLen must lie
            // between 70 and 72.
            DERObject p = UN_AUTH_PADDING_DATA[72 - signLen];
            DERObject[] data;
            if (unAuthData == null || unAuthData.length == 0)
            {
                data = new DERObject[] {p};
            }
            else
            {
                data = new DERObject[unAuthData.length + 1];
                System.arraycopy(unAuthData, 0, data, 0, unAuthData.length);
                data[unAuthData.length] = p;
            }
            return data;
        }
        
        public JKey GetEncKey()
        {
            return this.proxy.GetEncKey();
        }
        
        /**
         * @return the tstInfo
         */
        public TSTInfo getTstInfo()
        {
            return proxy.getTstInfo();
        }

        /**
         * @see cn.com.talvevo.ida.util.pki.cipher.param.P7Param#getSignCertInfos()
         */
        public p7CertInfo[] getSignCertInfos()
        {
            return proxy.getSignCertInfos();
        }

        /**
         * @see cn.com.talvevo.ida.util.pki.cipher.param.P7Param#getEncCertInfos()
         */
        public p7CertInfo[] getEncCertInfos()
        {
            return proxy.getEncCertInfos();
        }

    }
}
