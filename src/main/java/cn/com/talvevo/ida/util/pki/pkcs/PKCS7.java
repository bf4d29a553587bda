package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PKIToolConfig;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.SignedData;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JHandle;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.lib.JHARDLib;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import cn.com.talvevo.ida.util.pki.crl.X509CRL;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.ida.util.pki.tsp.TSTInfo;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * P7封装类，包括p7的签名以及验证，p7的加密以及解密
 */
public class PKCS7{
 
	private ContentInfo cntInfo = null;
	private Session session = null;
	private byte[] data = null;
	private P7Param p7cnt=null;
	private boolean isSMP7=false;
	public static final int PKCS7_CONTENT_TYPE_DATA=1;
	public static final int PKCS7_CONTENT_TYPE_SIGNEDDATA=2;
	public static final int PKCS7_CONTENT_TYPE_ENVELOPEDDATA=3;
	public static final int PKCS7_CONTENT_TYPE_SIGNEDANDENVELOPEDDATA=4;
	public static final int PKCS7_CONTENT_TYPE_DIGESTEDDATA=5;
	public static final int PKCS7_CONTENT_TYPE_ENCRYPTEDDATA=6;
	public static final int PKCS7_CONTENT_TYPE_TSP=7;
	public static final int PKCS7_CONTENT_INVALIDTYPE=0;
     
	private boolean isSignAuthData=false;
	
	private static boolean isSoftUseJni=false;
	
	private byte [] p7data=null;
	private byte [] encData=null;
	private byte [] signData=null;
	private boolean isVerifySrc=false;
	private boolean isUseJavaSoft=false;
	private EnvContext envContext;
	private SignContext signContext;
	private VerifySignContext verifySignContext;
	
	public byte[] getEncData() {
		return encData;
	}
	public boolean isUseJavaSoft() {
		return isUseJavaSoft;
	}
	public void setUseJavaSoft(boolean isUseJavaSoft) {
		this.isUseJavaSoft = isUseJavaSoft;
		// The session is swapped for JSoftLib only when one is already set and it is not a
		// JHARDLib. Passing false does not restore the previous session.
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

	public PKCS7() {
		// isSoftUseJni is static and is only ever set to true here, so once enabled it stays on
		// for all instances.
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

	public PKCS7(ASN1Sequence seq) {
		cntInfo=new ContentInfo(seq);
	}

	/**
	 * An existing PKCS7 is returned as is, and an ASN1Sequence is parsed. Anything else, including
	 * null, raises IllegalArgumentException rather than PKIException.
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
	
	public  int load(String fileName) throws PKIException
    {
		try{
			FileInputStream fin = new FileInputStream(fileName);
			// The buffer size comes from available() and is filled with a single read.
			byte[] data = new byte[fin.available()];
			fin.read(data);
			fin.close();
			return load(data);
		}catch(Exception ex){
			throw new PKIException("8211", "载入P7对象错误",ex);
		}
    }
    
   /**
    * Both the wrapping ASN.1 stream and the caller's stream are closed here.
    */
   public int load(InputStream ins) throws PKIException
   {
	   try {
		   ASN1InputStream ais = new ASN1InputStream(ins);
		   byte[] data=new byte[ais.available()];
		   ais.read(data);
		   ais.close();
		   ins.close();
		return load(data);
	} catch (Exception ex) {
		throw new PKIException("8211", "载入P7对象错误",ex);
		}
   }
   
   public int load(InputStream ins, OutputStream src, OutputStream enc) throws PKIException
    {
		 try {
				 // Reads the DER headers in fixed order: the ContentInfo SEQUENCE (tag 48), the
				 // content type OID (tag 6), the explicit [0] wrapper (tag 160), the inner
				 // SEQUENCE, then the version INTEGER (tag 2).
				 readAsn1Hder(ins,true,48);	//get squence of ContentInfo
				 DERObjectIdentifier typeOid=(DERObjectIdentifier)readObj(ins,true, 6);
				 int nType=GetType(typeOid);
			     readAsn1Hder(ins,true,160);	//data of ContentInfo
			     readAsn1Hder(ins,true,48);	//get sequece of
			     DERObject objVer=readObj(ins,true, 2);
			     if (objVer==null)
			    	 throw new PKIException("8211", "载入P7对象错误unkown p7 type");
			     p7cnt  = new P7Param();
			      switch (nType) {
					case PKCS7_CONTENT_TYPE_SIGNEDDATA:
						// The signed-data parser reports success as 0, while the enveloped-data
						// parser below must return at least 1.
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
   
	public int load(byte[] data) throws PKIException{
		// Base64 input is decoded first, so the stored and parsed bytes are always binary DER.
		boolean isB64=Parser.isBase64Encode(data);
		if (isB64) {
			data=Base64.decode(Parser.convertBase64(data));
		}
		// With a JNI session the raw DER is kept as well, for later use by the native library.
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
		// Only a missing ContentInfo or content type throws. An unrecognised type returns
		// PKCS7_CONTENT_INVALIDTYPE (0), and PKCS7_CONTENT_TYPE_TSP is never returned here.
		if(cntInfo==null){
			throw new PKIException("8212", "解析P7失败");
		}
		DERObjectIdentifier cntType=cntInfo.getContentType();
		if(cntType==null){
			throw new PKIException("8212", "解析P7失败");
		}
		// Both the standard and the GM OIDs map to the same constant. digestedData has only the
		// standard OID.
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
	
		// isSMP7 selects the GM OID set. digestedData maps to the standard OID in both branches.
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
		
		// The TSP type is resolved independently of isSMP7. Any unknown type falls through to
		// null.
		if(PKCS7_CONTENT_TYPE_TSP==lType)
		{
			return PKCSObjectIdentifiers.id_ct_TSTInfo;
		}
	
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
		// The generated ContentInfo replaces any previously loaded one.
		cntInfo= GetCnt(GetTypeOid(PKCS7_CONTENT_TYPE_DATA), data);
		if(cntInfo==null)
		{
			return null;
		}
		return (DERObject)cntInfo.getDERObject();
	}
	
	/**
	 * 生成DER的data类型
	 * @param data
	 * @return
	 * @throws PKIException
	 */
	public byte[] genP7_Data(byte[] data) throws PKIException
	{
		return Parser.writeDERObj2Bytes(genP7_DataObj(data));
	}
	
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
		if (isJniSess()) {
			// Only the first signer's attributes decide the path. When it has neither
			// authenticated nor unauthenticated attributes, the JNI signer is used for the whole
			// request.
			if (param[0].GetAuthData()==null&&param[0].GetunAuthData()==null) {
				ret=genP7_Sign_JNI(data, param, tached);
			}else{
				// signing with attributes goes through the software library
				Session tempSession=session;
				// Signing with attributes runs on a temporary software session. The caller's
				// session is put back afterwards, so later calls on this object keep using it.
				session=new JSoftLib();
				ret= Parser.writeDERObj2Bytes(genP7_SignObj(data, param, tached));
				session=tempSession;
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
		// A session is required because every signer is signed through it.
		if (session==null) {
			throw new PKIException("8216", "参数不完整");
		}
		byte[] cnt = data;
		try {
			// For a detached signature the inner data ContentInfo carries no content, but the
			// original data is still what gets signed.
			if (Attached == false) { //使用分离签名
				cnt = null;
			}
			ContentInfo dataCnt = GetCnt(GetTypeOid(PKCS7_CONTENT_TYPE_DATA),
					cnt);
			ASN1EncodableVector vdigMech = new ASN1EncodableVector();
			ASN1EncodableVector vCert = new ASN1EncodableVector();
			ASN1EncodableVector vCrl = new ASN1EncodableVector();
			ASN1EncodableVector vSignInfo = new ASN1EncodableVector();
			for (int i = 0; i < param.length; i++) {
				// Every signer needs a private key and a signing mechanism. The digest algorithm
				// listed in the SignedData is derived from that mechanism.
				if (param[i].GetPrvKey() == null
						|| param[i].GetSignMech() == null) {
					throw new PKIException("8216", "参数不完整");
				}
				validGMMech(param[i].GetSignMech());
				
				DERObjectIdentifier digMech = Sign2DigOid(param[i].GetSignMech());				
				AlgorithmIdentifier algoDig=new AlgorithmIdentifier(digMech);
				vdigMech.add(algoDig);
				
				// With isSignAuthData set, the bytes signed are the encoded attributes rather than
				// the content. data is overwritten here, so a later signer without attributes
				// signs whatever the previous signer left in it.
				if (isSignAuthData) {
					if (param[i].GetAuthData() != null) {
						data = AuthData2bytes(param[i].GetAuthData());
					}
				}
				
				byte[] sign=null;
				// A preset signature is reused for every signer, and the session is not called.
				if (this.signData!=null) {
					sign=this.signData;
				}else{
					// With isHash, data must already be the digest, so signHash is used instead of
					// sign.
					if (isHash) {
						sign = session.signHash(param[i].GetSignMech(),
								param[i].GetPrvKey(), data);
					}else{
						sign = session.sign(param[i].GetSignMech(),
								param[i].GetPrvKey(), data);
					}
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
			// certs and crls stay null, not empty sets, when no signer supplies any.
			if (vCert.size() != 0) {
				certs = new DERSet(vCert);
			}
			DERSet crls = null;
			if (vCrl.size() != 0) {
				crls = new DERSet(vCrl);
			}
			// The SignedData version is always 1.
			DERInteger ver = new DERInteger(1);
			SignedData signData = new SignedData(ver, algos, dataCnt, certs,
					crls, infos);
			// The outer content type OID follows isSMP7, the same as the inner data OID.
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
	
	public DERObject genP7_SignTSPObj(P7Param[] param,TSTInfo info) throws PKIException
	{
		if (session==null) {
			throw new PKIException("8216", "参数不完整");
		}
		try {
			// The encapsulated content is the encoded TSTInfo under id-ct-TSTInfo, whatever isSMP7
			// is.
			ContentInfo dataCnt = GetCnt(GetTypeOid(PKCS7_CONTENT_TYPE_TSP), info.getEncoded());
			
			
			ASN1EncodableVector vdigMech = new ASN1EncodableVector();		
			ASN1EncodableVector vCert = new ASN1EncodableVector();		
			ASN1EncodableVector vCrl = new ASN1EncodableVector();
			ASN1EncodableVector vSignInfo = new ASN1EncodableVector();
			ASN1EncodableVector vAuth = new ASN1EncodableVector();
			for (int i = 0; i < param.length; i++) {
				if (param[i].GetPrvKey()==null
						|| param[i].GetSignMech()==null) {
					throw new PKIException("8216", "参数不完整");
				}
				validGMMech(param[i].GetSignMech());
				
				DERObjectIdentifier digMech = Sign2DigOid(param[i].GetSignMech());				
				AlgorithmIdentifier algoDig=new AlgorithmIdentifier(digMech);
				
				DERObject[] auth = param[i].GetAuthData();
				// The TSP signature needs at least one authenticated attribute.
				if (auth.length==0) {
					throw new PKIException("8213", "产生P7结构失败need authAttr");
				}
				// vAuth is created outside the loop, so each signer's attribute set also includes
				// the attributes of the signers before it.
				for(int j = 0; auth!= null && j < auth.length; j++){
					vAuth.add(auth[j]);
				}
				vdigMech.add(algoDig);
				DERSet authset=new DERSet(vAuth);
				
				byte[] sign=null;
				// The signature covers the DER encoding of the attribute set. The TSTInfo encoding
				// is signed only if that encoding comes back null.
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
			SignedData signData = new SignedData(ver, algos, dataCnt, certs, crls, infos);
		}catch(Exception ex){
			throw new PKIException("8213", "产生P7结构失败",ex);
		}
		if (cntInfo==null) {
			return null;
		}	
		return cntInfo.getDERObject();
	
	}
	
	
	public byte[] genP7_SignTSP(P7Param[] param, TSTInfo info) throws PKIException 
	{
		return Parser.writeDERObj2Bytes(genP7_SignTSPObj(param,info));
	}
	
	private class EnvContext{
		private boolean status=false;
		private Buffer buffer;
		private p7recCertKey[] rec;
		private Object iv;
		private JHandle handle;
	}
	
	private class SignContext{
		private JHandle[] handle;
		private P7Param[] params;
	}
}
