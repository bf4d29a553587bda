/*
 * Builds and parses PKCS#10 certification requests through a cryptographic Session. Two static
 * tables map a signature algorithm name to its OID and that OID to a signing Mechanism. Generation
 * goes name → OID → Mechanism, while loading goes from the request's own OID straight to the
 * Mechanism. Generation DER-encodes the request info, signs those bytes with the session and wraps
 * info, algorithm and signature into a CertificationRequest; the DER and Base64 variants only
 * encode that result. Loading accepts PEM, bare Base64 or DER bytes, decodes them, verifies the
 * signature unless configuration turns that off, and stores subject, key and attributes for the
 * getters and checkSubRules.
 */
package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import cn.com.talvevo.ida.util.pki.asn1.cfca.CFCACertificationRequestInfo;
import cn.com.talvevo.ida.util.pki.asn1.cfca.CFCATempPublicKeyInfo;
import cn.com.talvevo.ida.util.pki.asn1.cfca.util.CFCAUtil;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs10.CertificationRequest;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs10.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extensions;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import org.bouncycastle.util.encoders.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class PKCS10{
	/**
	 * Names accepted as signatureAlgorithm; each is a key in algs, and its OID maps back to a
	 * Mechanism built from the same string.
	 */
	public static final String MD2_RSA = "MD2withRSAEncryption";
	public static final String MD5_RSA = "MD5withRSAEncryption";
	public static final String SHA1_RSA = "SHA1withRSAEncryption";
	public static final String SHA256_RSA = "SHA256withRSAEncryption";
	public static final String SHA384_RSA = "SHA384withRSAEncryption";
	public static final String SHA512_RSA = "SHA512withRSAEncryption";
	public static final String SHA1_DSA = "SHA1withDSA";
	public static final String SHA1_EC_DSA = "SHA1withECDSA";
	public static final String SHA224_EC_DSA = "SHA224withECDSA";
	public static final String SHA256_EC_DSA = "SHA256withECDSA";
	
	/**
	 * Maps algorithm names to signature OIDs, including the SM3/SM2 and SHA-224 RSA names, which
	 * have no constant. Lookup is by exact, case-sensitive string, and generation rejects any name
	 * missing here.
	 */
	private static Hashtable algs = new Hashtable();
	/**
	 * Reverse table from OID to Mechanism, holding one entry for each OID in algs so that
	 * generation always finds a mechanism to sign with; load rejects any request whose OID is
	 * absent.
	 */
	private static Hashtable oids = new Hashtable();
	public static boolean LoadedConfigFile = false;
	
	static {		
		//签名算法对应的OID		
		algs.put(SHA1_RSA, PKCSObjectIdentifiers.sha1WithRSAEncryption); //SHA1WithRSA	              
		algs.put(MD5_RSA,  PKCSObjectIdentifiers.md5WithRSAEncryption); //MD5WithRSA
        algs.put(MD2_RSA,  PKCSObjectIdentifiers.md2WithRSAEncryption); //MD2WithRSA
        algs.put(SHA1_DSA,  PKCSObjectIdentifiers.sha1WithDSA); //Sha1DsaWith
        algs.put(SHA1_EC_DSA,  PKCSObjectIdentifiers.sha1WithECEncryption); //Sha1EccWith
        algs.put(SHA224_EC_DSA,  X9ObjectIdentifiers.ecdsa_with_SHA224); //Sha224EccWith
        algs.put(SHA256_EC_DSA,  X9ObjectIdentifiers.ecdsa_with_SHA256); //Sha256EccWith
    	algs.put(SHA256_RSA,  PKCSObjectIdentifiers.sha256WithRSAEncryption); //SHA256WithRSA
    	algs.put(SHA384_RSA,  PKCSObjectIdentifiers.sha384WithRSAEncryption); //SHA384WithRSA
    	algs.put(SHA512_RSA,  PKCSObjectIdentifiers.sha512WithRSAEncryption); //SHA512WithRSA
    	algs.put("SM3withSM2Encryption",  PKCSObjectIdentifiers.sm2_with_sm3); //SM3WithSM2
    	algs.put("SHA224withRSAEncryption",  PKCSObjectIdentifiers.sha224WithRSAEncryption); //SHA224WithRSA
    	    		
		//签名算法OID对应的签名机制		
		oids.put(PKCSObjectIdentifiers.sha1WithRSAEncryption, new Mechanism(SHA1_RSA)); //SHA1WithRSA
		oids.put(PKCSObjectIdentifiers.md5WithRSAEncryption, new Mechanism(MD5_RSA)); //MD5WithRSA
		oids.put(PKCSObjectIdentifiers.md2WithRSAEncryption, new Mechanism(MD2_RSA)); //MD2WithRSA
		oids.put(PKCSObjectIdentifiers.sha1WithDSA, new Mechanism(SHA1_DSA)); //Sha1DsaWith
		oids.put(PKCSObjectIdentifiers.sha1WithECEncryption, new Mechanism(SHA1_EC_DSA)); //Sha1EccWith
		oids.put(X9ObjectIdentifiers.ecdsa_with_SHA224, new Mechanism(SHA224_EC_DSA)); //Sha224EccWith
		oids.put(X9ObjectIdentifiers.ecdsa_with_SHA256, new Mechanism(SHA256_EC_DSA)); //Sha256EccWith		
		oids.put(PKCSObjectIdentifiers.sha256WithRSAEncryption, new Mechanism(SHA256_RSA)); //SHA256WithRSA
		oids.put(PKCSObjectIdentifiers.sha384WithRSAEncryption, new Mechanism(SHA384_RSA)); //SHA384WithRSA
		oids.put(PKCSObjectIdentifiers.sha512WithRSAEncryption, new Mechanism(SHA512_RSA)); //SHA512WithRSA
		oids.put(PKCSObjectIdentifiers.sm2_with_sm3, new Mechanism("SM3withSM2Encryption")); //SM3WithSM2
		oids.put(PKCSObjectIdentifiers.sha224WithRSAEncryption, new Mechanism("SHA224withRSAEncryption")); //SHA224WithRSA
	}
		

	/**
	 * Subject, key and attributes are overwritten by each generate call and each load, so an
	 * instance reflects only the last request it handled.
	 */
	private String subject = null;
	/**
	 * Set only by load; while it is null, getX509NameSubject rebuilds a name from the subject
	 * string.
	 */
	private X509Name x509Name = null;
	private JKey pubKey = null;
	private ASN1Set attributes = null;
	private Session session = null;
	
	/**
	 * Decided again on each load from the session's configuration tag; it becomes true when the
	 * session has no tag.
	 */
	private boolean needVerify = false;
	
	/**
	 * A null session makes the constructor open one on the JSOFT_LIB library through the JCrypto
	 * singleton; any failure there is rethrown as an unchecked IllegalStateException carrying the
	 * cause.
	 */
	public PKCS10(Session session) {		
		if (session == null) {			
			try {				
				this.session = JCrypto.getInstance().openSession("JSOFT_LIB");				
			} catch (Exception e) {
				throw new IllegalStateException("打开默认会话失败", e);
			}						
		}
		else {			
			this.session = session;
		}
	}


	/**
	 * 产生P10申请
	 * @param signatureAlgorithm
	 * @param subject
	 * @param pubKey
	 * @param attributes
	 * @param signingKey
	 * @return
	 * @throws PKIException
	 */
	public CertificationRequest generateCertificationRequest(String signatureAlgorithm, String subject, JKey pubKey, ASN1Set attributes, JKey signingKey) throws PKIException {
		// Fields are assigned before validation, so a call that then throws still leaves this
		// instance holding the rejected subject, key and attributes.
		this.subject = subject;
		this.pubKey = pubKey;
		this.attributes = attributes;
		
		X509Name p10Subject = new X509Name(subject);
		
		//签名算法的OID
		DERObjectIdentifier signOID = (DERObjectIdentifier) algs.get(signatureAlgorithm);
		// Unknown names fail here, e.g. "sha1withRSAEncryption" is rejected because the table key
		// is "SHA1withRSAEncryption".
		if (signOID == null) {			
			throw new PKIException("8173", "产生P10申请书失败 不支持的签名算法 " + signatureAlgorithm);								
		}
		
		//主题信息不能为空
		if (subject == null) {
			throw new PKIException("8173", "产生P10申请书失败 主题信息必须不为空");
		}
		//公钥不能为空
		if (pubKey == null) {
			throw new PKIException("8173", "产生P10申请书失败 公钥必须不为空");
		}
		//签名私钥不能为空
		if (signingKey == null) {
			throw new PKIException("8173", "产生P10申请书失败 签名私钥必须不为空");
		}
		
		//组装CertificationRequest
		
		//记录签名算法及参数
		AlgorithmIdentifier algID = new AlgorithmIdentifier(signOID, null);
		
		//记录公钥
		SubjectPublicKeyInfo spki = Parser.key2SPKI(pubKey);
		
		//记录主题等信息
		CertificationRequestInfo crqInfo = new CertificationRequestInfo(p10Subject, spki, attributes);
		// The signature covers exactly these DER bytes; load re-encodes the parsed info the same
		// way before verifying, so both sides must agree on this encoding.
		byte[] b_crqInfo = Parser.writeDERObj2Bytes(crqInfo.getDERObject());
		
		//签名是对CertificationRequestInfo部分的签名
		Mechanism mech = (Mechanism) oids.get(signOID);
		//私钥签名
		byte[] signData = session.sign(mech, signingKey, b_crqInfo);
		// The raw signature bytes become the request's BIT STRING signature field.
		DERBitString signature = new DERBitString(signData);
		
		// The returned request holds the same info object that was signed, so encoding it later
		// reproduces the signed bytes.
		return new CertificationRequest(crqInfo, algID, signature);
	}
	
	/**
	 * Returns the DER encoding of the request built by generateCertificationRequest, with the same
	 * checks and exceptions.
	 */
	public byte[] generateCertificationRequestData_DER(String signatureAlgorithm, String subject, JKey pubKey, ASN1Set attributes, JKey signingKey) throws PKIException {
		CertificationRequest certReq = this.generateCertificationRequest(signatureAlgorithm, subject, pubKey, attributes, signingKey);
		byte[] data = Parser.writeDERObj2Bytes(certReq.getDERObject());

		return data;
	}
	/**
	 * Same as the DER variant but Base64-encodes the bytes without PEM marker lines; load reads
	 * this form through its Base64 branch.
	 */
	public byte[] generateCertificationRequestData_B64(String signatureAlgorithm, String subject, JKey pubKey, ASN1Set attributes, JKey signingKey) throws PKIException {
		CertificationRequest certReq = this.generateCertificationRequest(signatureAlgorithm, subject, pubKey, attributes, signingKey);
		byte[] data = Parser.writeDERObj2Bytes(certReq.getDERObject());
		return Base64.encode(data);
	}	
	
	/**
	 * Parses a request object: the signature OID must be in oids, the public key comes from the
	 * request itself, and the signature is checked against the re-encoded request info. The key is
	 * stored before verification, so a failed check still leaves the request's key in pubKey.
	 */
	public void load(CertificationRequest certficationRequest) throws PKIException {
		//验证签名
		//签名算法的OID
		DERObjectIdentifier signOID = certficationRequest.getSignatureAlgorithm().getObjectId();
		Mechanism signM = (Mechanism) oids.get(signOID);
		if (signM == null) {			
			throw new PKIException("8173", "产生P10申请书失败 不支持的签名算法 " + signOID.toString());								
		}
		
		//取签名值
		byte[] signData = certficationRequest.getSignature().getBytes();
		CertificationRequestInfo crqInfo = certficationRequest.getCertificationRequestInfo();
		// Verification matches only if this re-encoding gives the same bytes the signer signed.
		byte[] b_crqInfo = Parser.writeDERObj2Bytes(crqInfo.getDERObject());
		//取主题和公钥
		SubjectPublicKeyInfo spki = crqInfo.getSubjectPublicKeyInfo();

		//公钥 
		this.pubKey = Parser.SPKI2Key(spki);
		//验证签名值
		if(session.getCfgTag() != null)
		{
			// The configuration tag decides; with no tag every loaded request is verified.
			needVerify = session.getCfgTag().isVerifyP10Signature();
		}
		else
		{		
			
			needVerify = true;	
		}
		
		if (needVerify) {
	    	// The key checked is the one embedded in the request, so success shows the signer held
	    	// the matching private key, nothing about who sent it.
	    	boolean f = session.verifySign(signM, pubKey, b_crqInfo, signData);
	    	if (f == false) {
	    		throw new PKIException("8174", "解析P10申请书失败 签名验证失败");
	    	}
		}		
		// xSub keeps the subject for checkSubRules, which therefore needs a prior load.
		xSub = crqInfo.getSubject();
		this.x509Name = crqInfo.getSubject();
		// The rules map is replaced by an empty HashMap before the string form is taken below.
		x509Name.setRules(new HashMap());
		this.subject = crqInfo.getSubject().toString();

		this.attributes = crqInfo.getAttributes();
	}
	
	private X509Name xSub = null;
	
	/**
	 * Accepts PEM text whose first line holds a BEGIN (NEW) CERTIFICATE REQUEST marker, a Base64
	 * body without markers, or raw DER. Empty input fails at the first readLine, which returns
	 * null.
	 */
	public void load(byte[] data) throws PKIException {
    	BufferedReader bufferReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
    	String str = null;
    	try {
	    	str = bufferReader.readLine();
	    	if (str == null) {
	    		throw new PKIException("8174", "解析P10申请书失败");
	    	}
	    	//检查是否为B64的p10文件
	    	if (str.toUpperCase().indexOf("BEGIN NEW CERTIFICATE REQUEST") != -1
	    			|| str.toUpperCase().indexOf("BEGIN CERTIFICATE REQUEST") != -1) {
	    		// Only lines between the markers are joined, with no separators; a missing END
	    		// marker just collects to end of input.
	    		StringBuffer strBuffer = new StringBuffer();
	    		while ((str = bufferReader.readLine()) != null) {
	    			if (str.toUpperCase().indexOf("END NEW CERTIFICATE REQUEST") != -1
	    					|| str.toUpperCase().indexOf("END CERTIFICATE REQUEST") != -1) {
	    				break;
	    			}else {
	    				strBuffer.append(str);
	    			}
	    		}
	    		//字符串在传递过程中丢失的 + 替换为 空格
	    		data = Base64.decode(Parser.convertBase64(strBuffer.toString().getBytes()));
	    	}//检查是否为B64编码的数据
	    	else {
	    		// Without a header the whole buffer is tested; bytes not seen as Base64 pass
	    		// through unchanged and are parsed as DER.
	    		boolean isB64 = Parser.isBase64Encode(data);
	    		if (isB64) {
            	    //字符串在传递过程中丢失的 + 替换为 空格
	    			data = Base64.decode(Parser.convertBase64(data));
	    		}
	    	}
	    }catch (IOException ex) {
	    	throw new PKIException("8174", "解析P10申请书失败", ex);
	    }
	    CertificationRequest certificationRequest = null;
    	try {
    		// 0x30 is the DER tag of a SEQUENCE, which every CertificationRequest starts with;
    		// anything else is rejected before parsing.
    		if (data[0] != 0x30) {
    			throw new Exception();
    		}
    		//根据byte[]创建，CertificationRequest
    		ASN1Sequence sequence = (ASN1Sequence) Parser.writeBytes2DERObj(data);
    		certificationRequest = new CertificationRequest(sequence);
    	} catch (Exception e) {
    		// Every parse failure, including a bad tag or a failed cast to ASN1Sequence, is
    		// reported with the same generic cause, and the original exception is dropped.
    		throw new PKIException("8174", "解析P10申请书失败", new Exception("The PKCS10 CertificationRequest content error."));	
    	}
    	//初始化
    	load(certificationRequest);
	}
	
	
	/**
	 * Works like generateCertificationRequest, with the same checks, algorithm lookup and signing,
	 * but the signed info is a CFCACertificationRequestInfo. Besides subject, key and attributes
	 * it carries the fixed string "111111" and a CFCATempPublicKeyInfo derived from the same
	 * SubjectPublicKeyInfo.
	 */
	public CertificationRequest generateCFCACertificationRequest(String signatureAlgorithm, String subject, JKey pubKey, ASN1Set attributes, JKey signingKey) throws PKIException {
		this.subject = subject;
		this.pubKey = pubKey;
		this.attributes = attributes;
		
		X509Name p10Subject = new X509Name(subject);
		
		//签名算法的OID
		DERObjectIdentifier signOID = (DERObjectIdentifier) algs.get(signatureAlgorithm);
		if (signOID == null) {			
			throw new PKIException("8173", "产生P10申请书失败 不支持的签名算法 " + signatureAlgorithm);								
		}
		
		//主题信息不能为空
		if (subject == null) {
			throw new PKIException("8173", "产生P10申请书失败 主题信息必须不为空");
		}
		//公钥不能为空
		if (pubKey == null) {
			throw new PKIException("8173", "产生P10申请书失败 公钥必须不为空");
		}
		//签名私钥不能为空
		if (signingKey == null) {
			throw new PKIException("8173", "产生P10申请书失败 签名私钥必须不为空");
		}
		
		//组装CertificationRequest
		
		//记录签名算法及参数
		AlgorithmIdentifier algID = new AlgorithmIdentifier(signOID, null);
		
		//记录公钥
		SubjectPublicKeyInfo spki = Parser.key2SPKI(pubKey);
		
		//记录主题等信息
		CFCATempPublicKeyInfo cfca=CFCAUtil.paserSubjectPublicKeyInfo2CFCATempPublicKeyInfo(spki);
		CFCACertificationRequestInfo crqInfo = new CFCACertificationRequestInfo(p10Subject, spki,"111111",cfca,attributes);
		// The CFCA info, not a plain CertificationRequestInfo, is what gets DER-encoded and signed
		// here.
		byte[] b_crqInfo = Parser.writeDERObj2Bytes(crqInfo.getDERObject());
		
		//签名是对CertificationRequestInfo部分的签名
		Mechanism mech = (Mechanism) oids.get(signOID);
		//私钥签名
		byte[] signData = session.sign(mech, signingKey, b_crqInfo);
		DERBitString signature = new DERBitString(signData);
		
		return new CertificationRequest(crqInfo, algID, signature);
	}
	
	/**
	 * DER encoding of generateCFCACertificationRequest's result.
	 */
	public byte[] generateCFCACertificationRequestData_DER(String signatureAlgorithm, String subject, JKey pubKey, ASN1Set attributes, JKey signingKey) throws PKIException {
		CertificationRequest certReq = this.generateCFCACertificationRequest(signatureAlgorithm, subject, pubKey, attributes, signingKey);
		byte[] data = Parser.writeDERObj2Bytes(certReq.getDERObject());

		return data;
	}
	/**
	 * Base64 of the same DER bytes, without PEM marker lines.
	 */
	public byte[] generateCFCACertificationRequestData_B64(String signatureAlgorithm, String subject, JKey pubKey, ASN1Set attributes, JKey signingKey) throws PKIException {
		CertificationRequest certReq = this.generateCFCACertificationRequest(signatureAlgorithm, subject, pubKey, attributes, signingKey);
		byte[] data = Parser.writeDERObj2Bytes(certReq.getDERObject());
		return Base64.encode(data);
	}	
	
	public ASN1Set getAttributes() {
		return this.attributes;
	}
	
	/**
	 * Scans the attributes for the PKCS#9 extensionRequest attribute and builds X509Extensions
	 * from it. Entries that are not DERSequence or have fewer than two elements are skipped.
	 * Returns null when attributes are absent or no such attribute exists.
	 */
	public X509Extensions getX509Extensions(){		
		X509Extensions x509Extensions = null;		
		if(attributes != null){
			Enumeration e = attributes.getObjects();
			while (e.hasMoreElements()) {
				Object o = e.nextElement();
				if (!(o instanceof DERSequence)) continue;
				DERSequence seq = (DERSequence) o;
				if (seq.size() < 2) continue;
				DERObjectIdentifier identifier = (DERObjectIdentifier) seq.getObjectAt(0);
				if (PKCSObjectIdentifiers.pkcs_9_at_extensionRequest.equals(identifier)) {
					DERSet set = (DERSet)seq.getObjectAt(1);
					Enumeration e1 = set.getObjects();
					// Only the first value in the attribute's set is used and the scan stops at
					// the first matching attribute.
					x509Extensions = X509Extensions.getInstance(e1.nextElement());
					break;
				}
			}
			return x509Extensions;
		}else{
			return null;
		}		
	}
	
	public X509Name getX509NameSubject() {
		// Prefers the name parsed by load; otherwise builds a new X509Name from the subject string
		// on every call.
		return x509Name == null ? new X509Name(this.subject) : x509Name;
	}
	
	public JKey getPubKey() {
		return this.pubKey;
	}


    /**
     * The string passed to the last generate call, or the string form of the loaded subject.
     */
    public String getSubject() {
        return subject;
    }

    
    /**
     * 对申请书的主题进行规则检查 不信任申请书主题
     * @return C 为 DERPrintableString、其余为 DERUTF8String 时返回 true
     * @throws Exception 
     */
    public boolean checkSubRules() throws Exception {
        // Requires a prior load, since xSub is set only there.
        ASN1Sequence seq = (ASN1Sequence) xSub.getDERObject();
        Enumeration e = seq.getObjects();
        while(e.hasMoreElements())
        {
            // The subject is a SEQUENCE of RDN SETs, each holding type-value SEQUENCEs, so
            // multi-valued RDNs are checked value by value.
            ASN1Set set = (ASN1Set) e.nextElement();
            for(int i = 0;i < set.size();i++)
            {
                ASN1Sequence s = (ASN1Sequence) set.getObjectAt(i);
                // Example: c=cn encoded as UTF8String returns false, while cn encoded as
                // UTF8String passes; the first offending value ends the scan.
                if (X509Name.C.equals(s.getObjectAt(0))) {
                    //C 是 DERPrintableString
                	if (!(s.getObjectAt(1) instanceof DERPrintableString)) {
                		return false;
                	}
                }else {
                    //其余必须是 DERUTF8String 
                	if (!(s.getObjectAt(1) instanceof DERUTF8String)) {
                		return false;
                	}
                }
            }
        }
        return true;
    }
	
    
    /**
     * Demo: builds a SHA1-with-RSA request from a fresh 1024-bit RSA key pair on a JSOFT_LIB
     * session and writes its DER to a file. It then loads a request from another file through a
     * default-session instance and prints its key length and subject.
     */
    public static void main(String[] args) {
		try 	{

			JCrypto jcrypto = JCrypto.getInstance();
			// Both libraries are initialized before the session is opened on JSOFT_LIB.
			jcrypto.initialize("JSOFT_LIB", null);
			jcrypto.initialize("JSJY05B_LIB", null);
			Session session = jcrypto.openSession("JSOFT_LIB");
			
			//产生密钥对
			JKeyPair keyPair = session.generateKeyPair(new Mechanism("RSA"), 1024);			
			JKey pub = keyPair.getPublicKey();
			JKey prv = keyPair.getPrivateKey();
			
			//产生p10申请书
			String signatureAlgorithm = PKCS10.SHA1_RSA;
			String subject = "c=cn, cn=南京CA";
			ASN1Set attributes = null;
			// This instance signs with the demo's session, while the loader below gets a default
			// session from the constructor.
			PKCS10 pKCS10Parser = new PKCS10(session);
			byte[] p10data = pKCS10Parser.generateCertificationRequestData_DER(signatureAlgorithm, subject, pub, attributes, prv);
			FileOutputStream fos = new FileOutputStream("d:/rsa.req");
			fos.write(p10data);
			fos.flush();
			fos.close();
			
			//解析P10数据
			PKCS10 p10 = new PKCS10(null);
			FileInputStream fis = new FileInputStream("d:\\1.req");
	    	byte[] data = new byte[fis.available()];
	    	fis.read(data);
	    	fis.close();
	    	p10.load(data);
	    	p10.checkSubRules();
			JKey pubKey = p10.getPubKey();
	    	System.out.println("key len:" + pubKey.getKey().length);
	    	
	    	System.out.println(p10.getSubject());
				        System.out.println("PKCS10 success!");
		}	
		catch(Exception e)
		{
			e.printStackTrace();
			
		}
	}
 }
