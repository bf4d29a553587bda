package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DEROutputStream;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.DigestedData;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.EncryptedContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.EncryptedData;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.RecipientInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.SignedAndEnvelopedData;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JHandle;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7CertInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import cn.com.talvevo.ida.util.pki.cipher.param.p7signInfo;
import cn.com.talvevo.ida.util.pki.crl.X509CRL;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PKCS7 {

	private EnvContext envContext;
	private ContentInfo cntInfo = null;
	private Session session = null;
	private byte[] data = null;
	private P7Param p7cnt = null;
	private boolean isSignAuthData = false;
	private boolean isVerifySrc = false;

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
		if (session == null)
			throw new PKIException("8216",
					"参数不完整");

		validGMMech(param.GetEncMech());
		p7cnt = param;

		envContext = new EnvContext();
		envContext.buffer = new Buffer();

		// The init handle is kept in envContext so the content can be encrypted after this prefix
		// is returned.
		envContext.handle = session.encryptInit(param.GetEncMech(),
				param.GetEncKey());
		// The ciphertext length must be known before any data is encrypted, because every ASN.1
		// length in the returned prefix includes it.
		long encLen = getPaddingLength(param.GetEncMech(), sourceLen);

		// 密文
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DEROutputStream dos = new DEROutputStream(bos);
		dos.writeObject(GetTypeOid(1));
		// Throws ClassCastException if the mechanism parameter is not a CBCParam. With no
		// parameter, the algorithm identifier carries no IV.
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
		// The 0x80 header announces encLen ciphertext bytes that are not in the result. The
		// ciphertext is meant to follow these headers later, so every enclosing length below adds
		// encLen on top of the bytes actually built here.
		byte[] encHder = getAsn1HeadData(0x80, (int) encLen);
		byte[] tmp = bos.toByteArray();
		int encCntlen = tmp.length + encHder.length;
		// encCntlen covers the encoded OID, the algorithm and the 0x80 header, but not the
		// ciphertext. For example, with 20 bytes of tmp, a 2-byte encHder and encLen 32, encCntlen
		// is 22 and the SEQUENCE declares 54.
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
		// mechs is indexed in step with the recipient array, so it needs at least count entries.
		// When both certs and certInfos are given, certs wins.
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

		// Same rule as the inner headers: the declared length is the built bytes plus the
		// ciphertext still to come.
		byte[] hder = getAsn1HeadData(0x30, envCnt.length + (int) encLen);
		byte[] envData = new byte[hder.length + envCnt.length];
		System.arraycopy(hder, 0, envData, 0, hder.length);
		System.arraycopy(envCnt, 0, envData, hder.length, envCnt.length);

		byte[] oid = Parser.writeDERObj2Bytes(GetTypeOid(3));
		hder = getAsn1HeadData(0xa0, envData.length + (int) encLen);
		byte[] cntdata = new byte[hder.length + envData.length];
		System.arraycopy(hder, 0, cntdata, 0, hder.length);
		System.arraycopy(envData, 0, cntdata, hder.length, envData.length);

		// The outer SEQUENCE covers the OID, the 0xa0 wrapper and the pending ciphertext.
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
		// A JNI session builds the structure through a separate path. Otherwise the DER object is
		// built here and encoded.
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
		if (session == null)
			throw new PKIException("8216",
					"参数不完整");

		ASN1EncodableVector vdigMech = new ASN1EncodableVector();
		ASN1EncodableVector vCert = new ASN1EncodableVector();
		ASN1EncodableVector vCrl = new ASN1EncodableVector();
		ASN1EncodableVector vSignInfo = new ASN1EncodableVector();
		ASN1EncodableVector vInfo = new ASN1EncodableVector();

		// param needs at least one entry, because param[0] supplies the content key and mechanism
		// after the loop.
		for (int i = 0; i < param.length; i++) {
			if (param[i].GetPrvKey() == null || param[i].GetSignMech() == null)
				throw new PKIException("8216",
						"参数不完整");

			// 构造摘要算法列表
			validGMMech(param[i].GetSignMech());
			DERObjectIdentifier digMech = Sign2DigOid(param[i].GetSignMech());
			AlgorithmIdentifier algoDig = new AlgorithmIdentifier(digMech);
			vdigMech.add(algoDig);
			// 签名
			if (isSignAuthData && param[i].GetAuthData() != null)
				data = AuthData2bytes(param[i].GetAuthData());
			byte[] sign = session.sign(param[i].GetSignMech(), param[i]
					.GetPrvKey(), data);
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
			validGMMech(mechs[0]);
			// Only the first certificate and first envelope mechanism of each param become a
			// recipient.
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
		// The certificate and CRL sets are left null when nothing was collected, so those optional
		// fields are omitted.
		if (vCert.size() != 0)
			certs = new DERSet(vCert);
		DERSet crls = null;
		if (vCrl.size() != 0)
			crls = new DERSet(vCrl);
		DERSet recinfos = new DERSet(vInfo);
		validGMMech(param[0].GetEncMech());
		// The content is encrypted once, with the key and mechanism of param[0].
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
		SignedAndEnvelopedData SignEnv = get_SignEnvObj(data, param);
		// 产生封装OID，付给cnt
		if (SignEnv != null) {
			// The wrapped result is also kept in cntInfo.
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
		// The digested structure embeds the plain data, and the digest is taken over the raw data
		// bytes.
		dataCnt = GetCnt(GetTypeOid(1), data);
		// 摘要算法
		validGMMech(digMech);
		AlgorithmIdentifier algoDig = new AlgorithmIdentifier(GetDigOid(digMech));
		DERInteger ver = new DERInteger(0);
		byte[] digData = session.digest(digMech, data);
		// DEROctetString digest
		DEROctetString oct = new DEROctetString(digData);
		// 摘要结构
		DigestedData dig = new DigestedData(ver, algoDig, dataCnt, oct);
		// Overwrites cntInfo with the new structure.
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
		byte[] encedData = session.encrypt(encMech, key, data);
		EncryptedContentInfo encedCntInfo = GetEncedCntInfo(encedData,
				encMech);
		DERInteger ver = new DERInteger(0);
		EncryptedData enc = new EncryptedData(ver, encedCntInfo);
		// Overwrites cntInfo with the new structure.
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

		if (session == null)
			throw new PKIException("8216",
					"参数不完整,session is null");

		// Relies on previously parsed PKCS#7 content. Verification fails here if nothing was
		// parsed.
		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整, p7 parse error.");

		// check parameters
		byte[] data = param.GetSource();
		if (data == null && src == null)
			throw new PKIException("8216",
					"参数不完整");
		// A caller-supplied src overrides the embedded source, and auth data overrides both when
		// isSignAuthData is set.
		if (src != null)
			data = src;
		// sign auth data
		if (isSignAuthData && info.getAuths() != null) // need auth data
			data = AuthData2bytes(info.getAuths());
		// get certs
		if (param.GetSignCerts() == null && certs == null)
			throw new PKIException("8216",
					"参数不完整, no certs to verify");
		// Certificates embedded in the structure take precedence over the certs argument.
		if (param.GetSignCerts() != null)
			certs = param.GetSignCerts();
		Mechanism mech = new Mechanism(info.getSignMech());
		String sn = info.getSn();
		// find the signcert
		int j = 0;
		for (j = 0; j < certs.length; j++) {
			// The serial is matched as BigInteger hex text (lowercase, no leading zeros), so
			// info.getSn() must use the same form.
			String _sn = certs[j].getSerialNumber().toString(16);
			if (sn.equals(_sn)) {
				break;
			}
		}

		// compare the digest in the auth data with the source digest
		if (isSignAuthData && isVerifySrc) {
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
		return session.verifySign(mech, certs[j].getPublicKey(), data, sign);
	}

	/**
	 * Returns false on a length mismatch or at the first differing byte. Either array being null
	 * throws NullPointerException.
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

	// envelop context
	private class EnvContext {
		private JHandle handle;
		private p7recCertKey[] rec;
		private Object iv;
		private boolean status = false;
		private Buffer buffer;
	}

}
