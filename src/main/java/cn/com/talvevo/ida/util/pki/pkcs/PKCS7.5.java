package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.ASN1OctetString;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Set;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.DigestedData;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.EncryptedContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.EncryptedData;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.EnvelopedData;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.IssuerAndSerialNumber;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.RecipientInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.SignedAndEnvelopedData;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.SignedData;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.SignerInfo;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.CertificateList;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7CertInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7digInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7encInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recInfo;
import cn.com.talvevo.ida.util.pki.crl.X509CRL;
import cn.com.talvevo.ida.util.pki.tsp.TSTInfo;
import java.math.BigInteger;

/**
 * Builds and parses PKCS#7 objects.
 */
public class PKCS7 {

	private byte[] encData;
	private byte[] signData;
	private byte[] data = null;
	private P7Param p7cnt = null;

	public DERObjectIdentifier Sign2DigOid(Mechanism signMech)
			throws PKIException {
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
		P7Param sm2param = new SM2ProxyP7Param(param, signData.length);
		return GetSignerInfo(sm2param, signData);
	}

	/*
	 * 根据签名参数和签名值，产生SignerInfo对象
	 */
	public SignerInfo GetSignerInfo(P7Param param, byte[] signData)
			throws PKIException {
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
		AlgorithmIdentifier algo = new AlgorithmIdentifier(GetEncOid(mech));
		IssuerAndSerialNumber issuerSN = GetIssuerSN(cert);
		DERInteger ver = new DERInteger(1);
		DEROctetString key = new DEROctetString(encedKey);
		RecipientInfo info = new RecipientInfo(ver, issuerSN, algo, key);
		return info;
	}

	/*
	 * 证书，加密算法，加密密钥，产生RecipientInfo对象
	 */
	private RecipientInfo GetRecInfo(p7CertInfo certInfo, Mechanism mech,
			byte[] encedKey) throws PKIException {
		AlgorithmIdentifier algo = new AlgorithmIdentifier(GetEncOid(mech));
		IssuerAndSerialNumber issuerSN;
		if (certInfo.getCert() != null) {
			issuerSN = GetIssuerSN(certInfo.getCert());
		} else {
			issuerSN = GetIssuerSN(certInfo);
		}
		DERInteger ver = new DERInteger(1);
		DEROctetString key = new DEROctetString(encedKey);
		RecipientInfo info = new RecipientInfo(ver, issuerSN, algo, key);
		return info;
	}

	private int ParserCnt(ContentInfo info) throws PKIException {
		int nType = 0;
		p7cnt = new P7Param();
		nType = GetType(info);
		switch (nType) {
		case 1: { // data
			DEROctetString oct = (DEROctetString) info.getContent();
			if (oct == null) {
				throw new PKIException("8212", "解析P7失败, no data content.");
			}
			data = oct.getOctets();
			p7cnt.SetSource(data);
			break;
		}
		case 2: { // p7signdata
			SignedData signData = SignedData.getInstance(info.getContent());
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
			
			if (GetCrls(signData.getCRLs()) != null) {
				p7cnt.SetCrls(GetCrls(signData.getCRLs()));
			}
			p7cnt.SetSignInfos(parserSignInfos(signData.getSignerInfos()));
			break;
		}
		case 3: { // p7EnvelopedData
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
		case 4: { // p7SignEnvData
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
		case 5: { // p7digestData
			DigestedData digData = DigestedData.getInstance(info.getContent());  
			p7cnt.SetSource(((ASN1OctetString) digData.getContentInfo()
					.getContent()).getOctets());
			
			p7digInfo dinfo = new p7digInfo(digData.getDigest().getOctets(),
                    this.GetDigMech(digData.getDigestAlgorithm()));
			p7cnt.SetDigInfo(dinfo);
			break;
		}
		case 6: { // p7EncData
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

}
