package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JHandle;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7signInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PKCS7 {
	/**
	 * 环境验证（解密）环境
	 */
	private EnvContext envContext;

	/**
	 * 环境验证（解密）上下文
	 */
	private class EnvContext {
		/**
		 * 数据缓冲区
		 */
		private Buffer buffer;
		/**
		 * Opened by decryptInit during the first header parse, then used by every update and final
		 * call.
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
		 * Passed to the mechanism only when the message's algorithm has no parameters.
		 */
		private Object iv;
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

		// The signed attributes of the first signer are re-encoded as a DER SET. That encoding is
		// what gets verified when no src is given.
		DERObject[] auth = param.GetSignInfos()[0].getAuths();
		ASN1EncodableVector vAuth = new ASN1EncodableVector();
		for (int j = 0; auth != null && j < auth.length; j++) {
			vAuth.add(auth[j]);
		}
		byte[] data = null;
		if (vAuth.size() != 0) {
			DERSet authset = new DERSet(vAuth);
			data = Parser.writeDERObj2Bytes(authset);
		}

		if (data == null && src == null)
			throw new PKIException("8216", "参数不完整");
		// An explicit src always replaces the attribute encoding as the verified data.
		if (src != null)
			data = src;

		if (param.GetSignCerts() == null && certs == null)
			throw new PKIException("8216",
					"参数不完整,no cert to verify.");
		// Certificates embedded in the message take precedence. The caller's certs are used only
		// when none are embedded.
		if (param.GetSignCerts() != null) {
			certs = param.GetSignCerts();
		}

		Mechanism mech = new Mechanism(info.getSignMech());
		String sn = info.getSn();
		int j;
		for (j = 0; j < certs.length; j++) {
			// Serials are compared as lowercase hex without leading zeros, for example 255 becomes
			// "ff". info.getSn() must use the same form.
			if (sn.equals(certs[j].getSerialNumber().toString(16)))
				break;
		}
		// Having no certificate with the signer's serial raises an exception rather than returning
		// false.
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

		// The stream form has no attribute fallback, so src is required.
		if (src == null)
			throw new PKIException("8216", "参数不完整");

		if (param.GetSignCerts() == null && certs == null)
			throw new PKIException("8216",
					"参数不完整,no cert to verify.");
		if (param.GetSignCerts() != null) {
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
		// Every signer must verify. A message with no signer infos yields true.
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
			// The same InputStream object is passed to each signer's verification.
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
		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整,parse p7 error.");

		if (param.GetEncedData() == null)
			throw new PKIException("8216",
					"参数不完整,no encedData");

		/* 还原对称算法机制参数 */
		Mechanism mech = param.GetEncMech();
		if (mech.getParam() == null && iv != null)
			mech.setParam(iv);

		/* 匹配接收者信息 */
		String recIss = rec.getCert().getIssuer();
		String recSn = rec.getCert().getSerialNumber().toString(16);
		// Both the issuer and the hex serial of the recipient's certificate must equal the
		// recipient info.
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
		// A JSOFT_LIB session needs a key type derived from the cipher mechanism, and the cast
		// relies on that tag name. Other sessions take the generic "SYMMETRY" type.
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
		// Only state is stored here. The header is parsed on the first update or final call.
		envContext = this.new EnvContext();
		envContext.buffer = new Buffer();
		// A single recipient is wrapped so that both init forms share the array path.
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
		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整,parse p7 error.");

		/* 还原对称算法机制参数 */
		Mechanism mech = param.GetEncMech();
		// The supplied IV is used only when the algorithm identifier carried no parameters. A
		// parameter present in the message wins.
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
		// decryptInit receives the key built for the last entry in recs. Every recipient must
		// still match and decrypt its key first. An empty recs reaches this call with a null key.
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
		try {
			// 48: SEQUENCE, 6: OBJECT IDENTIFIER, 160: [0] EXPLICIT,
			// 2: INTEGER, 49: SET, 128: [0] IMPLICIT
			readAsn1Hder(ins, true, 48);
			DERObjectIdentifier typeOid = (DERObjectIdentifier) readObj(ins,
					true, 6);
			int nType = GetType(typeOid);
			readAsn1Hder(ins, true, 160);
			readAsn1Hder(ins, true, 48);
			// Only the presence of the INTEGER is checked. Its value is not compared.
			DERObject version = readObj(ins, true, 2);
			if (version == null)
				throw new PKIException("8211",
						"载入P7对象错误unkown p7 type");
			// p7cnt is replaced as soon as a version is present. A later parse failure therefore
			// leaves a partially filled P7Param in place of the previous one.
			p7cnt = new P7Param();
			DERSet infos = (DERSet) readObj(ins, true, 49);
			if (infos == null)
				throw new PKIException("8211", "载入P7对象错误");
			p7recInfo[] recInfos = parserRecInfos(infos);
			p7cnt.SetRecInfos(recInfos);
			readAsn1Hder(ins, true, 48);
			// The content-type OID of the encrypted content is read and discarded. Only its
			// algorithm identifier is kept.
			readObj(ins, true, 6);
			AlgorithmIdentifier algo = AlgorithmIdentifier.getInstance(readObj(
					ins, true, 48));
			Mechanism mech = GetEncMech(algo);
			p7cnt.SetEncMech(mech);
			readAsn1Hder(ins, true, 128);
			// Everything after the [0] IMPLICIT header is treated as ciphertext and appended to
			// the context buffer. Later update and final calls draw their blocks from this buffer.
			byte[] buffer = new byte[1024];
			int i = 0;
			try {
				// The loop ends on 0 or -1. A short read copies only the filled part of the chunk.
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
		if (!envContext.status) {
			envContext.buffer.put(data);
			// The header is parsed only once at least 1024 bytes are buffered. Until then the call
			// returns null. Input shorter than 1024 bytes in total is parsed in final instead.
			if (envContext.buffer.size() >= 1024) {

				ByteArrayInputStream bis = envContext.buffer.getStream();
				// The buffer is emptied here because loadEnvheader refills it with the bytes that
				// follow the header.
				envContext.buffer.clear();

				/* 获取信息 */
				loadEnvheader(bis);
				// status is set before recipient keys are decrypted. If that step throws, later
				// calls do not parse the header again.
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
				// getBlock may return null, so a call after the header is parsed can still return
				// null.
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
		envContext.buffer.put(data);
		// If updates never buffered 1024 bytes, the header is parsed here from everything
		// received.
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
		if (!recIss.equals(info.getIssuer()) && !recSn.equals(info.getSn()))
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
		// The return value is the number of plaintext bytes written to dec.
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
		P7Param param = GetP7Cnt();
		if (param == null)
			throw new PKIException("8216",
					"参数不完整,parse p7 error.");

		if (param.GetEncedData() == null)
			throw new PKIException("8216",
					"参数不完整,get encedData error");

		/* 还原对称算法机制参数 */
		Mechanism mech = param.GetEncMech();
		// The padding flag is set on the parsed mechanism before the IV is applied.
		mech.setPad(isPad);
		if (mech.getParam() == null && iv != null)
			mech.setParam(iv);

		/* 匹配接收者信息 */
		byte[] src = null;
		p7recInfo[] infos = param.GetRecInfos();
		p7recInfo tmp;

		// Each recipient decrypts the whole content again. The returned plaintext is the last
		// recipient's result. A null result stops the loop and returns null.
		for (int i = 0; i < recs.length; i++) {
			tmp = getRec(recs[i], infos);
			// Every entry in recs must appear among the message's recipients, or an exception is
			// thrown.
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
		// The recipients' certificates act only as fallback verification certs. Ones embedded in
		// the message take precedence.
		X509Cert[] certs = new X509Cert[recs.length];
		for (int i = 0; i < recs.length; i++) {
			certs[i] = recs[i].getCert();
		}
		byte[] dec = verifyP7Env(recs, isPad, iv);
		boolean rv;
		// A null plaintext and a failed signature both lead to a null return.
		if (dec == null)
			dec = null;
		else {
			rv = verifyP7Sign(dec, certs);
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
		// Codes: 1 data, 2 signedData, 3 envelopedData, 4 signedAndEnvelopedData, 5 digestedData,
		// 6 encryptedData, 0 unknown. Each except 5 accepts both the standard and the gm OID.
		if (cntType == null)
			throw new PKIException("8212", "解析P7失败");
		else if (cntType.equals(PKCSObjectIdentifiers.data)
				|| cntType.equals(PKCSObjectIdentifiers.gm_PKCS7_data))
			return 1;
		else if (cntType.equals(PKCSObjectIdentifiers.signedData)
				|| cntType.equals(PKCSObjectIdentifiers.gm_PKCS7_signedData))
			return 2;
		else if (cntType.equals(PKCSObjectIdentifiers.envelopedData)
				|| cntType.equals(PKCSObjectIdentifiers.gm_PKCS7_envelopedData))
			return 3;
		else if (cntType
				.equals(PKCSObjectIdentifiers.signedAndEnvelopedData)
				|| cntType
						.equals(PKCSObjectIdentifiers.gm_PKCS7_signedAndEnvelopedData))
			return 4;
		else if (cntType.equals(PKCSObjectIdentifiers.digestedData))
			return 5;
		else if (cntType.equals(PKCSObjectIdentifiers.encryptedData)
				|| cntType.equals(PKCSObjectIdentifiers.gm_PKCS7_encryptedData))
			return 6;
		else
			return 0;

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
		DEROctetString cnt = null;
		// null data gives a ContentInfo with no content rather than an empty octet string.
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

}
