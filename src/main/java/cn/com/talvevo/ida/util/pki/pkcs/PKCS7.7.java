package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PKIToolConfig;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.DERTaggedObject;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.ContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.SignedData;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JHandle;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.lib.JHARDLib;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftJNILib;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7signInfo;
import cn.com.talvevo.ida.util.pki.crl.X509CRL;
import cn.com.talvevo.ida.util.pki.util.PKCS7EnvCertUtil;
import cn.com.talvevo.platform.pki.Flag;
import cn.com.talvevo.platform.pki.HandleResult;
import cn.com.talvevo.platform.pki.PKIToolkits;
import java.security.interfaces.RSAPrivateKey;

public class PKCS7
{
    private byte[] p7data;
    private byte[] signData;
    private VerifySignContext verifySignContext;
    private ContentInfo cntInfo = null;
    private Session session = null;
    private byte[] data = null;
    private P7Param p7cnt = null;
    private boolean isSMP7 = false; // 是否生成SM2的签名结构
    // JAVASOFT for Jni
    private boolean isUseJavaSoft = false;

    /**
     * Holds one sign handle per signer. handle[i] and params[i] refer to the same signer, and they
     * are set together by the Init methods.
     */
    private class SignContext
    {
        private JHandle[] handle;
        private P7Param[] params;
        
    }

    private byte[] genP7_SignENV_JNI(byte[] data, P7Param[] param)
        throws PKIException
    {
        // A null session casts to null and is reported as 8216. A session of another type fails
        // the cast instead.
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
        // Only the first P7Param is used, with its first signing certificate and its first
        // encryption certificate. Any further entries are ignored.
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
        // Unlike the signed envelope, this call passes all encryption certificates, joined into
        // one value.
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
        // tached true means the content is embedded, so detach is its inverse.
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
        // A non-null src means the signature is detached, and src is the signed content.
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
        // Failure always throws, so this method never returns false.
        return true;
    }

    private boolean isJniSess()
    {
        // Hardware sessions never go through JNI. Other sessions use JNI only when the global
        // config enables it and this instance has not chosen the Java soft path.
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
        // For len 0 it is 0.
        long l = 0;
        if (len == 0)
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
            // Mechanisms not in the list use an 8-byte block. A full block is added when len is
            // already aligned: len 16 gives 24, and len 20 gives 24.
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
            // The listed AES, SM4, SF33 and SCB2 modes use a 16-byte block. Again a full block is
            // added when aligned: len 32 gives 48, and len 20 gives 32.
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


    private SignContext signContext;

    /**
     * 用多组签名者信息初始化外部签名，不包含源数据
     * 
     * @param params
     * @throws PKIException
     */
    public void genP7_SignDetachInit(P7Param[] params) throws PKIException
    {
        
        // Each Init replaces signContext, so a flow started earlier on this instance is discarded.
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
        // Every signer's digest sees the same bytes, in the same order as the calls.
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
        if (session == null)
        {
            throw new PKIException("8216", "参数不完整,session is null");
        }

        try
        {
            // A null content makes the inner ContentInfo carry only the data type OID. The
            // detached result therefore holds no source data, and the verifier must supply it.
            byte[] cnt = null;
            ContentInfo dataCnt = GetCnt(GetTypeOid(1), cnt);

            ASN1EncodableVector vdigMech = new ASN1EncodableVector();
            ASN1EncodableVector vCert = new ASN1EncodableVector();
            ASN1EncodableVector vCrl = new ASN1EncodableVector();
            ASN1EncodableVector vSignInfo = new ASN1EncodableVector();

            P7Param[] params = signContext.params;
            // Digest algorithms and signer infos are added in the same order as params, and each
            // signer contributes all of its certificates and CRLs.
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
            // Certificates and CRLs are OPTIONAL in SignedData, so an empty vector leaves the
            // field out instead of writing an empty set.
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
            // The finished structure is also kept in cntInfo.
            cntInfo = GetCnt(GetTypeOid(2), signData);
        }
        catch (Exception ex)
        {
            // Any failure inside, including the 8216 for a missing key or mechanism, reaches the
            // caller as 8213 with the original as its cause.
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
        // Every chunk goes to every signer's handle in the same order. The chunk is returned
        // unchanged so the caller can write it straight after the header.
        for (int i = 0; i < signContext.handle.length; i++)
        {
            session.SignUpdate(signContext.handle[i], sourceData);
        }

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

            ASN1EncodableVector vdigMech = new ASN1EncodableVector();
            ASN1EncodableVector vCert = new ASN1EncodableVector();
            ASN1EncodableVector vCrl = new ASN1EncodableVector();
            ASN1EncodableVector vSignInfo = new ASN1EncodableVector();

            // handle[i] belongs to params[i] from genP7_SignAttachInit. Final must follow Init on
            // the same instance, or signContext is null.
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
                // SM2 signers get the SM2 signer info form. The header used the same choice, so
                // both sides encode signer infos alike.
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
                // The false flag makes the tag IMPLICIT, as the PKCS#7 definition requires for
                // crls [1] and certificates [0].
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
            // The tail is written in SignedData field order, [0] certificates, [1] CRLs, then
            // signerInfos, because it is appended directly after the content bytes.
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
                    // The header's lengths assume the tail from genP7_SignAttachFinal has exactly
                    // the size computed here, so each real signature must encode to the same
                    // length as this placeholder. SM2 signer infos use 72 bytes; RSA uses the
                    // modulus size in bytes.
                    sign = new byte[72];
                    vSignInfo.add(GetSignerInfoWithSM2(param[i], sign));
                }
                else
                {
                    // For RSA the placeholder is bitLength / 8 bytes of the private key's modulus.
                    // For example, a 2048-bit modulus gives 256 bytes. The key must convert to an
                    // RSAPrivateKey, or the cast fails and the call reports 8213.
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

            // taillen is the size of the bytes that genP7_SignAttachFinal will return: the signer
            // info set, plus the [1] CRL set and the [0] certificate set when present. Every outer
            // length below adds it in, because those bytes follow the data and are not part of
            // this header.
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

            // These three bytes are the DER encoding of INTEGER 1, the SignedData version.
            byte[] version = new byte[3];
            version[0] = 2; // INTEGER
            version[1] = 1; // length
            version[2] = 1; // 1
            byte[] algo = Parser.writeDERObj2Bytes(algos);
            // 2级头
            byte[] sourceoid = Parser.writeDERObj2Bytes(GetTypeOid(1)); //OID

            // The headers are built from the inside out. First comes the OCTET STRING header for
            // len content bytes, then the [0] wrapper around that header plus the data. For len =
            // 100 the [0] header covers 100 bytes plus the octet string header's own size.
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

            // The inner data ContentInfo covers the data OID, the [0] and octet string headers,
            // and the len data bytes. The data itself is never in this buffer, only counted.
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

            // The outer ContentInfo takes an explicit [0] around the SignedData. Its length again
            // includes the len data bytes and the tail that the caller appends.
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

            // The caller must emit this header, then exactly len bytes of data through
            // genP7_SignAttachUpdate, then the result of genP7_SignAttachFinal. Any other total
            // leaves every length in the header wrong.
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
        verifyP7SignDetachInit(signData, (X509Cert[]) null);
    }

    public void verifyP7SignDetachInit(byte[] signData, X509Cert x509Cert)
        throws PKIException
    {

        verifySignContext = new VerifySignContext();
        verifySignContext.attach = false;
        
        // load fills p7cnt from signData. The signer certificate is taken from it only when no
        // certificate is passed in.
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
        
        verifySignContext.handle = new JHandle[1];
        boolean b = false;
        
        // Only the signer info whose serial matches the first certificate's serial, in hex from
        // toString(16), is verified. The match must use the same hex form, and the search stops at
        // the first match.
        for (int i = 0; i < infos.length; i++)
        {
            String sn = infos[i].getSn();
            
            if (sn.equals(verifySignContext.x509Certs[0].
                    getSerialNumber().toString(16)))
            {
                Mechanism mechanism = new Mechanism(infos[i].getSignMech());
                verifySignContext.handle[0] = session
                        .VerifyInit(mechanism,
                        verifySignContext.x509Certs[0].getPublicKey());
                b = true;
                break;
            }
        }
        // No matching signer info means there is nothing to verify against, so this is reported as
        // 8216.
        if (!b)
        {
            throw new PKIException("8216", "参数不完整");
        }
        
    }
}
