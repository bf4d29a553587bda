/*
 * Builds and parses time-stamp requests as TimeStampReq structures. To build one, a caller
 * supplies either source data with a digest mechanism, which the Session hashes, or a value
 * already computed, which becomes the hashed message as is. Optional policy OID, nonce, certReq
 * flag and extensions are then added, and genReq DER-encodes the result. The byte-array
 * constructor instead decodes an existing request, Base64 or raw DER, into the same mutable fields
 * and marks the data as not source. A parsed request can therefore be re-encoded with genReq
 * without a session.
 */
package cn.com.talvevo.ida.util.pki.tsp;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBoolean;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;

public class TspRequest 
{
	/**
	 * Holds either the source bytes, or, when isSource is false, the value placed directly into
	 * the message imprint.
	 */
	private byte[] data;
	private boolean isSource;//true：源数据  false：电子签名值
	private Session session = null;
	private Mechanism digMech;
	
	private String policy = null;
	private BigInteger nonce = null;
	private boolean certReq = true;
	/**
	 * Starts true, so a generated request carries certReq TRUE unless it was changed. When false,
	 * a null certReq is passed to TimeStampReq. Only parsing a request that lacks certReq can set
	 * it to false.
	 */
	private boolean haveCertReq = true;
	private X509Extensions exts;

	public TspRequest(){}
	
	/**
	 * 只生成请求报文，params、dig参数通过set方法设定
	 * @param session
	 */
	public TspRequest(Session session){
		this.session=session;
	}
	
	/**
	 * 生成请求
	 * @param session	 已登陆session
	 * @param data		源数据或电子签名
	 * @param isSource	true：源数据; false:签名值
	 * @param digMech	如果数据是源数据,则必须提供摘要机制
	 */
	public TspRequest(Session session,byte[] data,boolean isSource,Mechanism digMech){
		this.session = session;
		this.data = data;
		this.isSource = isSource;
		this.digMech = digMech;
	}
	
	/**
	 * 解析TSP时间戳请求报文
	 * @param req	base64或非base64数据编码
	 * @throws PKIException
	 */
    public TspRequest(byte[] req) throws PKIException
    {
        // Input detected as Base64 is decoded first, and anything else is parsed as DER. Every
        // parse failure surfaces as PKIException 8222.
        parseReq(Parser.isBase64Encode(req) ? Base64.decode(Parser.convertBase64(req)) : req);
    }

    /**
     * 将对象转换为TspRequest，null原样返回
     * @param o 待转换对象
     * @return TspRequest对象
     */
    public static TspRequest getInstance(Object o)
    {
        // A null argument passes through as null, and any non-TspRequest object raises
        // IllegalArgumentException.
        if(o != null && !(o instanceof TspRequest)){
            throw new IllegalArgumentException("unknown object in 'tspRequest' factory : " + o.getClass().getName() + ".");
        }
        return (TspRequest)o;
    }

    /**
     * 根据在创建密码运算会话时设置的系统参数来生成请求数据对象
     * @return 请求数据对象
     * @throws PKIException
     */
    public DERObject genReqObject( ) throws PKIException
    {
    	// A session is required only when source data must be hashed. Precomputed values skip this
    	// check.
    	if(isSource){
			if(session==null){
				throw new PKIException("8221","参数不完整");
			}			
		}
    	byte[] dig;
    	if(isSource){
			dig=session.digest(digMech, data);
		}else{
			dig=data;
		}
    	// 转换为hash算法标识对象
        DERObjectIdentifier digoid = GetDigOid(digMech);
        // 转换成消息ASN.1格式
        AlgorithmIdentifier algoDig = new AlgorithmIdentifier(digoid);
        MessageImprint mImprint = new MessageImprint(algoDig, dig);
        
		DERObjectIdentifier tspPolicy=null;
        // Unset optional values stay null and are passed to TimeStampReq as null.
        if(policy != null){
        	tspPolicy=new DERObjectIdentifier(policy);
        }
        
        DERInteger dernonce = null;
        if(nonce != null){
        	dernonce = new DERInteger(nonce);
        }
        
        DERBoolean dercertReq = null;
        if(haveCertReq){
        	dercertReq = new DERBoolean(certReq);
        }
        
        TimeStampReq req = new TimeStampReq(mImprint, tspPolicy, dernonce, dercertReq, exts);
        
        return req.getDERObject();
    }
    
    /**
     * 根据在创建密码运算会话时设置的系统参数来生成请求数据ASN.1编码
     * @return 请求数据ASN.1编码
     * @throws PKIException
     */
    public byte[] genReq( ) throws PKIException{
        return Parser.writeDERObj2Bytes(genReqObject());
    }

    /**
     * 获取密码运算会话单元
     * @return 密码运算会话单元
     */
	public Session getSession() {
		return session;
	}
	
    /**
     * 设置密码运算会话单元
     * @param session - 密码运算会话单元
     */
	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * 获取摘要机制
	 * @return 摘要机制
	 */
	public Mechanism getDigMech() {
		return digMech;
	}
	
	/**
	 * 为请求设置摘要算法
	 * @param digMech 摘要机制
	 */
	public void setDigMech(Mechanism digMech) {
		this.digMech = digMech;
	}
	
	/**
	 * 获取原始数据或电子签名
	 * @return 原始数据或电子签名
	 */
    public byte[] getData() {
		return data;
	}

    /**
     * data是否为原始数据
     * @return true：原始数据；false：电子签名
     */
	public boolean isSource() {
		return isSource;
	}

	/**
	 * 设置data是原始数据还是电子签名
	 * @param isSource
	 */
	public void setSource(boolean isSource) {
		this.isSource = isSource;
	}
	
	/**
	 * 设置data是原始数据还是电子签名
	 * @param data
	 * @param isSource true：原始数据；false：电子签名
	 */
	public void setData(byte[] data,boolean isSource) {
		this.data = data;
		this.isSource = isSource;
	}
	
	/**
	 * 获取时间戳申请中的时间戳策略标识
	 * @return policy
	 */
	public String getPolicy() {
		return policy;
	}

	/**
	 * 设定时间戳策略标识
	 * @param policy
	 */
	public void setPolicy(String policy) {
		this.policy = policy;
	}

	/**
	 * 获取随机数
	 * @return nonce
	 */
	public BigInteger getNonce() {
		return nonce;
	}

	/**
	 * 设置随机数，用于时间戳申请
	 * @param nonce
	 */
	public void setNonce(BigInteger nonce) {
		this.nonce = nonce;
	}

	/**
	 * 返回时间戳的证书标志位，true：需要证书
	 * @return true：需要证书
	 */
	public boolean isCertReq() {
		return certReq;
	}

	/**
	 * 设置时间戳标志位
	 * @param certReq   true：需要证书
	 */
	public void setCertReq(boolean certReq) {
		this.certReq = certReq;
		// Setting the flag always re-enables it for encoding. No setter can clear haveCertReq.
		this.haveCertReq=true;
	}

	/**
	 * 是否选择了证书标志位
	 * @return true：选择了证书标志位；false：没选择证书标志
	 */
	public boolean isHaveCertReq() {
		return haveCertReq;
	}

	/**
	 * 获取扩展信息报文
	 * @return exts
	 */
	public X509Extensions getExts() {
		return exts;
	}

	/**
	 * 设置扩展信息报文对象
	 * @param exts
	 */
	public void setExts(X509Extensions exts) {
		this.exts = exts;
	}

	/**
	 * 解析时间戳请求报文ASN.1编码
	 * @param req	时间戳申请
	 * @throws PKIException
	 */
    private void parseReq(byte[] req) throws PKIException
    {
    	ByteArrayInputStream bis = new ByteArrayInputStream(req);
    	ASN1InputStream dis = new ASN1InputStream(bis);
    	
    	try {
    		// The top-level object must be a sequence. Otherwise the cast fails and is reported as
    		// 8222, like any other parse error.
    		ASN1Sequence seq = (ASN1Sequence)dis.readObject();	
    		TimeStampReq derReq = new TimeStampReq(seq);
    		
    		// A parsed request carries only the hash, so marking it as not source makes
    		// genReqObject reuse the hash without digesting it again.
    		this.isSource = false;
    		this.data = derReq.getMessageImprint().getHashedMessage();
    		// Maps the hash OID back to a Mechanism. An unknown OID throws 8212, which the catch
    		// below rewraps as 8222.
    		this.digMech = DigAlg2Mech(derReq.getMessageImprint().hashAlgorithm);

    		if (derReq.getCertReq()==null)
    			this.haveCertReq = false;
    		else{
    			this.haveCertReq = true;
    			this.certReq = derReq.getCertReq().isTrue();    				
    		}
    		
    		// When the nonce, extensions or policy are absent, the current field stays as it was,
    		// which is null on an instance built by this constructor.
    		if(derReq.getNonce() != null)
    			this.nonce = derReq.getNonce().getValue();
    		
    		if(derReq.getExtensions() != null)
    			this.exts = derReq.getExtensions();
    		
    		if(derReq.getReqPolicy() != null)
    			this.policy = derReq.getReqPolicy().getId();
    		
		} catch (Exception ex) {
			throw new PKIException("8222","解析时间戳申请书失败", ex);
		}
    }

    /**
     * 识别摘要算法
     * @return 摘要算法OID，摘要机制为null时返回null
     * @throws PKIException
     */
    public static DERObjectIdentifier GetDigOid(Mechanism digMech) throws PKIException
    {
    	// Matching uses exact, case-sensitive string equality on the mechanism type. For example,
    	// "SHA256" maps to sha256, but "sha256" falls through to null and leads to 8215.
    	DERObjectIdentifier oid= digMech==null? null:
            digMech.getMechanismType().equals("MD2")   ? PKCSObjectIdentifiers.md2 :
            digMech.getMechanismType().equals("MD5")   ? PKCSObjectIdentifiers.md5 :
            digMech.getMechanismType().equals("SM3")   ? PKCSObjectIdentifiers.SM3 :
            digMech.getMechanismType().equals("SHA1")   ? PKCSObjectIdentifiers.sha1 :
            digMech.getMechanismType().equals("SHA224")   ? PKCSObjectIdentifiers.sha224 :
            digMech.getMechanismType().equals("SHA256")   ? PKCSObjectIdentifiers.sha256 :
            digMech.getMechanismType().equals("SHA384")   ? PKCSObjectIdentifiers.sha384 :
            digMech.getMechanismType().equals("SHA512")   ? PKCSObjectIdentifiers.sha512 :
            null;
        // A null result with a non-null mechanism means the type is unsupported. A null mechanism
        // alone returns null without an error.
        if (oid == null && digMech != null)
        {
            throw new PKIException("8215", "本操作不支持此种机制类型 " + digMech);
        }
        
        return oid;
    }
    
    /**
     * 识别摘要算法
     * @param dig-摘要算法标识
     * @return 摘要机制
     * @throws PKIException
     */
	private Mechanism DigAlg2Mech(AlgorithmIdentifier dig)throws PKIException{
		// An absent algorithm identifier gives a null mechanism rather than an error.
		if(dig==null)
			return null;
		
		String strDig = dig.getObjectId().getId();
		
		Mechanism mech=null;
		// Recognises the same eight algorithms as GetDigOid, so a mechanism from a parsed request
		// maps back to the same OID when the request is regenerated.
		if(strDig.equals(PKCSObjectIdentifiers.sha1.getId())){
			mech = new Mechanism("SHA1");
		}else if(strDig.equals(PKCSObjectIdentifiers.sha224.getId())){
			mech = new Mechanism("SHA224");
		}else if(strDig.equals(PKCSObjectIdentifiers.sha256.getId())){
			mech = new Mechanism("SHA256");
		}else if(strDig.equals(PKCSObjectIdentifiers.sha384.getId())){
			mech = new Mechanism("SHA384");
		}else if(strDig.equals(PKCSObjectIdentifiers.sha512.getId())){
			mech = new Mechanism("SHA512");
		}else if(strDig.equals(PKCSObjectIdentifiers.SM3.getId())){
			mech = new Mechanism("SM3");
		}else if(strDig.equals(PKCSObjectIdentifiers.md2.getId())){
			mech = new Mechanism("MD2");
		}else if(strDig.equals(PKCSObjectIdentifiers.md5.getId())){
			mech = new Mechanism("MD5");
		}else{
			throw new PKIException("8212", "本操作不支持此种机制类型");
		}
		return mech;
	}
}
