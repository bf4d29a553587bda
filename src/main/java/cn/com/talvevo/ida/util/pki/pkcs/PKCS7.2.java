package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.DERTaggedObject;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.EncryptedContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.EnvelopedData;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.RecipientInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.SignedData;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7CertInfo;
import cn.com.talvevo.ida.util.pki.crl.X509CRL;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds PKCS#7 SignedData and EnvelopedData structures through the held Session; cntInfo keeps
 * the last structure built, and every generator throws 8216 while session is null.
 */
public class PKCS7{
	
	private ContentInfo cntInfo = null;
	private Session session = null;
	
	private byte[] data = null;
	private byte[] signData;
	private byte[] encData;
	private EnvContext envContext;
	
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
			
			// Each signer adds one digest algorithm, one SignerInfo, and its certificates and
			// CRLs. A signer without a private key or mechanism aborts the whole call.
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
			// Certificates and CRLs are optional in SignedData, so an empty vector leaves the
			// field out instead of writing an empty set.
			if (vCert.size() != 0)
				certs = new DERSet(vCert);
			DERSet crls = null;
			if (vCrl.size() != 0)
				crls = new DERSet(vCrl);
					 
			//组织头部最后一段<====[0]和[1]====>
			byte[] binfos = Parser.writeDERObj2Bytes(infos);
			int taillen = binfos.length;
			byte[] bcrl = null;
			if(crls != null){
				bcrl = Parser.writeDERObj2Bytes(new DERTaggedObject(false,1,crls));
				taillen += bcrl.length;
			}
			byte[] bcert = null;
			if(certs != null){
				bcert = Parser.writeDERObj2Bytes(new DERTaggedObject(false,0,certs));
				taillen += bcert.length;
			}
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
			version[0] = 0x02;
			version[1] = 0x01;
			version[2] = 0x01;	
			byte[] algo = Parser.writeDERObj2Bytes(algos);
			byte[] sourceoid = Parser.writeDERObj2Bytes(GetTypeOid(1));
			// Only the header of the content OCTET STRING (tag 4) is built here, with its length
			// field set to len; the content bytes themselves never enter the returned arrays.
			byte[] bitSrcHder = getAsn1HeadData(4, len);
			// Tag 160 is 0xA0, the constructed context tag [0] that wraps the inner content. Its
			// length covers the OCTET STRING header plus the len content bytes.
			byte[] sourceHder = getAsn1HeadData(160, bitSrcHder.length+len);
			byte[] tmp = new byte[sourceoid.length + sourceHder.length+ bitSrcHder.length];
			System.arraycopy(sourceoid, 0, tmp, 0, sourceoid.length);
			System.arraycopy(sourceHder, 0, tmp, sourceoid.length, sourceHder.length);
			System.arraycopy(bitSrcHder, 0, tmp, sourceoid.length + sourceHder.length, bitSrcHder.length);
			// Tag 48 is 0x30, a SEQUENCE. This one is the inner ContentInfo: data OID, [0]
			// wrapper, then the content.
			byte[] sourceSeqHder = getAsn1HeadData(48, tmp.length+len);
			byte[] sourceSeq = new byte[sourceSeqHder.length + tmp.length];
			System.arraycopy(sourceSeqHder, 0, sourceSeq, 0, sourceSeqHder.length);
			System.arraycopy(tmp, 0, sourceSeq, sourceSeqHder.length, tmp.length);
			// Each enclosing length adds len and tail.length even though neither is copied in. For
			// example, with len 100 the SignedData length is version, algos and content-seq header
			// bytes plus 100 plus tail.length.
			byte[] sDataHeader = getAsn1HeadData(48, version.length +  algo.length + sourceSeq.length+len+tail.length);
			
			byte[] sData = new byte[sDataHeader.length + version.length+algo.length+sourceSeq.length];
			System.arraycopy(sDataHeader, 0, sData, 0, sDataHeader.length);
			System.arraycopy(version,0, sData, sDataHeader.length, version.length);
			System.arraycopy(algo, 0, sData, sDataHeader.length+version.length, algo.length);
			System.arraycopy(sourceSeq, 0, sData, sDataHeader.length+version.length+algo.length, sourceSeq.length);
			// The outer [0] wraps the whole SignedData, so its length also includes len and tail.
			byte[] cntxtHder = getAsn1HeadData(160, sData.length+len+tail.length);
			byte[] cntxt = new byte[cntxtHder.length + sData.length];
			System.arraycopy(cntxtHder, 0, cntxt, 0, cntxtHder.length);
			System.arraycopy(sData, 0, cntxt, cntxtHder.length, sData.length);
			byte[] p7oid = Parser.writeDERObj2Bytes(GetTypeOid(2));
			byte[] p7hder = getAsn1HeadData(48, p7oid.length+cntxt.length+len+tail.length);
			byte[] header = new byte[p7hder.length+ p7oid.length + cntxt.length];
			System.arraycopy(p7hder, 0, header, 0, p7hder.length);
			System.arraycopy(p7oid, 0, header, p7hder.length, p7oid.length);
			System.arraycopy(cntxt, 0, header, p7hder.length + p7oid.length, cntxt.length);
			// The caller must write header, then exactly len content bytes, then tail. If a
			// different number of bytes is written, every enclosing length field becomes wrong.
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
	
	public DERObject genP7_SignObjDetach_os(InputStream data,P7Param[] param) throws PKIException{
		if (session == null) {
			throw new PKIException("8216","参数不完整");
		}
		
		try{
			byte[] cnt = null;
			// Detached form: the data ContentInfo carries only the type OID and no content.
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
			// At most 1024 bytes are read into the buffer, and this buffer becomes the embedded
			// content when attach is true.
			byte[] cnt = new byte[1024];
			data.read(cnt);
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
		cntInfo.getDERObject();
		return p7len;
	}
		
	
	public DERObject genP7_EnvObj(byte[] data,P7Param param)  throws PKIException {
		
		if (session == null) {
			throw new PKIException("8216","参数不完整,session is null");
		}
		
		X509Cert[] certs = param.GetEncCerts();
		p7CertInfo[] certInfos = param.getEncCertInfos();
		
		if (certs==null && certInfos==null){
			throw new PKIException("8216","参数不完整, cert info is null");
		}
		
		Mechanism[] mechs = param.GetEnvMech();
		ASN1EncodableVector vInfo = new ASN1EncodableVector();
		byte[] encedKey=null;
		RecipientInfo recInfo = null;
		// Certificate recipients take precedence; public-key recipients are used only when certs
		// is null.
		int count = 0;
		if(certs != null)
			count = certs.length;
		else
			count = certInfos.length;
			
		for(int i=0; i< count; i++){
			// mechs is indexed per recipient, so it needs at least as many entries as there are
			// recipients.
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
		DERInteger ver = new DERInteger(0);
		byte[] encedData = null;
		
		validGMMech(param.GetEncMech());
		if(data != null){
			encedData = session.encrypt(param.GetEncMech(), param.GetEncKey(), data);
		}
		// A preset encData replaces whatever was just encrypted from data. This lets pre-encrypted
		// content be wrapped when data is null.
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
		// A JNI session uses its own envelope path and never goes through genP7_EnvObj.
		if(isJniSess()){
			return genP7_ENV_JNI(data, param);
		}else{
			return Parser.writeDERObj2Bytes(genP7_EnvObj(data, param));	
		}
	}
		
	public byte[] genP7_Env_final(byte[] data) throws PKIException, IOException {	
		byte[] retData;
		if (session == null) {
			throw new PKIException("8216","参数不完整");
		}
		
		// Bytes left in the buffer are flushed together with the last data in a single
		// encryptFinal call.
		if (envContext.buffer.size() == 0) {
			retData = session.encryptFinal(envContext.handle, GetP7Cnt().GetEncMech(), data);	
		} else {
			envContext.buffer.put(data);
			byte[] all = envContext.buffer.getAll();
			retData = session.encryptFinal(envContext.handle, GetP7Cnt().GetEncMech(), all);				
		}	
		return retData;
	}
	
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
			// getBlock may return null when less than a whole block is buffered. In that case this
			// update returns null and the bytes wait for later calls.
			block = envContext.buffer.getBlock();
			if (block != null)
				retData = session.encryptUpdate(envContext.handle, GetP7Cnt().GetEncMech(), block);					
		}
		
		return retData;
	}
	

}
