/*
 * Builds and reads CMS SignedData structures that carry time-stamp responses. genRespObj signs the
 * given bytes once per P7Param signer through a JITCMSSignedDataGenerator bound to the Session,
 * adding a signingTime attribute, any caller attributes and every signer's certificates; genResp
 * returns that result as DER bytes. parserResp accepts Base64 or binary DER, keeps the decoded
 * ContentInfo and encapsulated content in fields, and fills a tspCMSRespInfo with the content,
 * time-stamp digest and time, signer and certificate infos, the first signer's signing time and
 * the digest mechanism. verifyResp and verifyRespObj pass the structure to CMSSignedData for
 * checking. genRespObj needs a Session, set through the constructor or setSession, and throws
 * while it is null.
 */
package cn.com.talvevo.ida.util.pki.tsp;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBoolean;
import org.bouncycastle.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7CertInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7signInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.tspCMSRespInfo;
import cn.com.talvevo.ida.util.pki.cms.CMSSignedData;
import cn.com.talvevo.ida.util.pki.cms.JITCMSSignedDataGenerator;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.SimpleTimeZone;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * PKCS7签名
 */
public class CmsTspResp {
    /**
     * Content-type codes taken by GetTypeOid, where the values 1 to 7 each map to a content-type
     * OID.
     */
    public static final int PKCS7_CONTENT_TYPE_DATA = 1;

    public static final int PKCS7_CONTENT_TYPE_SIGNEDDATA = 2;

    public static final int PKCS7_CONTENT_TYPE_ENVELOPEDDATA = 3;

    public static final int PKCS7_CONTENT_TYPE_SIGNEDANDENVELOPEDDATA = 4;

    public static final int PKCS7_CONTENT_TYPE_DIGESTEDDATA = 5;

    public static final int PKCS7_CONTENT_TYPE_ENCRYPTEDDATA = 6;

    /**
     * No branch of GetTypeOid matches 0, so this code yields null there.
     */
    public static final int PKCS7_CONTENT_INVALIDTYPE = 0;

    /**
     * GetTypeOid maps this code to id_ct_TSTInfo.
     */
    public static final int PKCS7_CONTENT_TYPE_TSP = 7;

    boolean isOrder = false;
    /**
     * Set by parserResp to the decoded top-level ContentInfo, or by setStampResp; a later
     * parserResp call replaces it.
     */
    ContentInfo stampResp;

    /**
     * Signer parameters of the last genRespObj call, or those given to setParam.
     */
    P7Param[] param;

    /**
     * Passed to the signed-data generator and to CMSSignedData; genRespObj refuses to run while
     * this is null.
     */
    private Session session = null;

    /**
     * Optional caller format that parserResp tries first when turning the signingTime attribute
     * into a Date.
     */
    SimpleDateFormat dateF;

    /**
     * These four fields and extensions are filled by parseTstInfo from a TSTInfo.
     */
    BigInteger sn;
    Date tspTime;
    Accuracy timeacc;
    GeneralName tsa;
    TspRequest req;
    X509Extensions extensions;
    /**
     * Octets of the encapsulated content of the last response parsed by parserResp.
     */
    byte[] data;

    /**
     * Leaves session null, so setSession must be called before genRespObj.
     */
    public CmsTspResp() {

    }

    public CmsTspResp(Session session) {
        this.session = session;
    }

    /**
     * Only casts: a CmsTspResp instance is returned as is, null stays null, and any other object
     * gives null rather than being converted.
     */
    public static CmsTspResp getInstance(Object obj) {
        if (obj instanceof CmsTspResp || obj == null) {
            return (CmsTspResp) obj;
        }

        return null;
    }

    /**
     * 生成原始签名
     * 
     * @param src
     *            java.lang.byte[]
     * @param param
     *            cn.com.talvevo.ida.util.pki.cipher.param.P7Param[]
     * @return org.bouncycastle.asn1.DERObject
     * @throws PKIException
     */
    public DERObject genRespObj(byte[] src, P7Param[] param, AttributeTable arrt) throws PKIException {
        // Each P7Param becomes one signer whose signed attributes hold signingTime plus the
        // caller's attributes, and every certificate of every param goes into one CertStore before
        // src is signed with its content encapsulated.
        DERObject respObj = null;
        // Checked before any work so that no generator is built without a session.
        if (session == null) {
            throw new PKIException("8216", "参数不完整");
        }
        this.param = param;
        try {
            /* 签名数据生成器 */
            JITCMSSignedDataGenerator gentor = new JITCMSSignedDataGenerator(session);

            List certList = new ArrayList();
            CertStore genCertStore;
            /* 将签名证书集合,设置进CERTLIST */
            for (int i = 0; i < param.length; i++) {
                // Mechanism names map to OIDs, e.g. SHA256withRSAEncryption gives rsaEncryption
                // and sha256, SM3withSM2Encryption gives SM2_SIGN and SM3; a name getSign2DigOid
                // does not list throws 8212, which the catch below reports as 8213.
                String encryptionOID = this.getSign2EncOid(param[i].GetSignMech());
                String digestOID = this.getSign2DigOid(param[i].GetSignMech());

                /* 生成属性 */
                org.bouncycastle.asn1.cms.Attribute attr = new org.bouncycastle.asn1.cms.Attribute(
                        CMSAttributes.signingTime, new DERSet(new Time(new Date())));

                // The Hashtable is keyed by attribute type and the caller's attributes are added
                // after signingTime, so a signingTime in arrt replaces the one made here from the
                // current time.
                Hashtable attrs = new Hashtable();
                attrs.put(attr.getAttrType(), attr);
                if (arrt != null) {
                    attrs.putAll(arrt.toHashtable());
                }

                /* 签名 */
                org.bouncycastle.asn1.cms.AttributeTable signAttrs = new AttributeTable(attrs);

                // The first certificate of each param is taken as the signer certificate, so
                // GetCerts must not be empty; an empty array raises an index error that surfaces
                // as 8213.
                gentor.addSigner(param[i].GetPrvKey(), Parser.convertX509Cert2JavaCert(param[i].GetCerts()[0]),
                        encryptionOID, digestOID, signAttrs, null);

                // Every certificate of the param, the signer certificate included, is added; the
                // same certificate given in two params is added twice.
                for (int j = 0; j < param[i].GetCerts().length; j++) {
                    certList.add(Parser.convertX509Cert2JavaCert(param[i].GetCerts()[j]));
                }
            }
            // CertStore.getInstance below names the BC provider, so it is installed when missing;
            // addProvider returns -1 when it cannot add it, and that is reported as a failure.
            if (Security.getProvider("BC") == null) {
                if (Security.addProvider(new BouncyCastleProvider()) < 0)
                    throw new PKIException("8213", "产生P7结构失败get bc Provider");
            }
            CertStore certStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(certList), "BC");
            if (certStore != null) {
                genCertStore = certStore;
                gentor.addCertificatesAndCRLs(genCertStore);
            }

            /* 生成签名 */

            byte[] sig = gentor.generate(CMSObjectIdentifiers.data.getId(), new CMSProcessableByteArray(src), true,
                    session).getEncoded();
            // The encoded SignedData is read back as an ASN.1 object so that genResp can encode it
            // again.
            respObj = Parser.writeBytes2DERObj(sig);

        } catch (Exception e) {
            // Every failure, including PKIExceptions thrown by the helpers, is rethrown as 8213
            // with the original as cause.
            throw new PKIException("8213", "产生P7结构失败", e);
        }
        return respObj;
    }

    /**
     * 返回签名结果（二进制格式）
     * 
     * @param src
     *            原文
     * @param param
     *            签名参数
     * @return byte[]
     * @throws PKIException
     */
    public byte[] genResp(byte[] src, P7Param[] param, AttributeTable arrt) throws PKIException {
        // Same result as genRespObj as DER bytes, with the same session check and exceptions.
        return Parser.writeDERObj2Bytes(genRespObj(src, param, arrt));
    }

    /**
     * 解析时间戳
     * <p>
     * 
     * @param respByte
     * @return
     * @throws PKIException
     */
    public tspCMSRespInfo parserResp(byte[] respByte) throws PKIException {

        // Input may be Base64 text or binary DER; convertBase64 normalises Base64 text before it
        // is decoded.
        boolean isB64 = Parser.isBase64Encode(respByte);
        byte[] cmsdata = (isB64) ? Base64.decode(Parser.convertBase64(respByte)) : respByte;

        try {
            ByteArrayInputStream bytein = new ByteArrayInputStream(cmsdata);
            ASN1InputStream dersin = new ASN1InputStream(bytein);

            // Only the first ASN.1 object is read; a top-level object that is not a SEQUENCE fails
            // the cast and is reported as 8223 by the catch.
            stampResp = ContentInfo.getInstance((ASN1Sequence) dersin.readObject());
            if (stampResp == null) {
                throw new PKIException("8223", "解析时间戳失败");
            }
            dersin.close();
            bytein.close();

            ContentInfo info = stampResp;

            // The content of the ContentInfo must parse as SignedData for the steps below.
            SignedData signedData = SignedData.getInstance(info.getContent());
            if (PKCSObjectIdentifiers.signedData == info.getContentType() || signedData == null) {
                throw new PKIException("8223", "解析时间戳失败");
            }

            /* 解析原文 */
            DEROctetString datacntInfo = (DEROctetString) signedData.getEncapContentInfo().getContent();
            if (datacntInfo == null) {
                throw new PKIException("8223", "解析时间戳失败");
            }
            // Stored in the data field as well as in the returned info.
            data = datacntInfo.getOctets();

            /* 封装返回结构 */
            tspCMSRespInfo rv = new tspCMSRespInfo();
            rv.setCmsData(data);

            /* 解析时间戳信息 */
            TSTInfo tstInfo = TSTInfo.getInstance(signedData.getEncapContentInfo().getContent());
            // The imprint digest and generation time are set only when a TSTInfo is obtained from
            // the encapsulated content.
            if (tstInfo != null) {
                rv.setDigest(tstInfo.messageImprint.getHashedMessage());
                rv.setGTime(tstInfo.genTime.getDate());
            }

            /* 解析签名数据 */
            p7signInfo[] infos = parserSignInfos(signedData.getSignerInfos());
            rv.setSingersInfo(infos);

            /* 解析证书 */
            org.bouncycastle.asn1.DERSet certs = (org.bouncycastle.asn1.DERSet) signedData
                    .getCertificates();
            // getCertInfos gives one entry per signer, each carrying the first certificate of the
            // set when certificates are present.
            rv.setCertInfo(getCertInfos(infos, signedData));

            // Only the first signer's signed attributes are used; with no signers, or a first
            // signer without signed attributes, the loop fails and the call reports 8223.
            rv.setAuths(infos[0].getAuths());
            org.bouncycastle.asn1.cms.Attribute attr = null;
            // Looks for the signingTime attribute (PKCS#9 OID 1.2.840.113549.1.9.5);
            // 1.2.840.113549.1.9.4 is the messageDigest OID.
            for (int i = 0; i < infos[0].getAuths().length; i++) {
                attr = org.bouncycastle.asn1.cms.Attribute.getInstance(infos[0].getAuths()[i]);

                String idDig = new String("1.2.840.113549.1.9.4");
                String idTime = new String("1.2.840.113549.1.9.5");
                attr.getAttrType().getId().equals(idDig);
                // Only signingTime sets the date; if the attribute occurs more than once, the last
                // one read wins.
                if (attr.getAttrType().getId().equals(idTime)) {
                    String tmp;
                    Date date;
                    Date genDate = null;
                    SimpleDateFormat datein;
                    // A UTCTime value is expanded by getAdjustedTime to a four-digit year followed
                    // by a GMT offset, which the "z" pattern letter parses.
                    if (attr.getAttrValues().getObjectAt(0) instanceof DERUTCTime) {
                        tmp = DERUTCTime.getInstance(attr.getAttrValues().getObjectAt(0)).getAdjustedTime();
                        datein = new SimpleDateFormat("yyyyMMddHHmmssz");
                    } else {
                        // the time as written ("...Z"); getTime() would write the zone as text
                        tmp = DERGeneralizedTime.getInstance(attr.getAttrValues().getObjectAt(0)).getTimeString();
                        genDate = TSTInfo.readable(DERGeneralizedTime.getInstance(attr.getAttrValues().getObjectAt(0))).getDate();
                        // This pattern is used for GeneralizedTime only when genDate came out
                        // null.
                        datein = new SimpleDateFormat("yyyyMMddHHmmss.SSSS'Z'");
                    }

                    // A caller-supplied format from setDateF is tried first, and the built-in
                    // decoding is the fallback when it yields null. parse with a ParsePosition
                    // returns null instead of throwing, so the date stored may be null.
                    if (dateF == null) {
                        // For UTCTime genDate stays null, so datein always decides; for
                        // GeneralizedTime the directly decoded genDate is preferred.
                        date = (genDate != null) ? genDate : datein.parse(tmp, new ParsePosition(0));
                    } else {
                        date = dateF.parse(tmp, new ParsePosition(0));
                        if (date == null) {
                            date = (genDate != null) ? genDate : datein.parse(tmp, new ParsePosition(0));
                        }
                    }
                    // May store null when none of the formats could parse the text.
                    rv.setDate(date);
                }

            }

            // Only the first entry of the SignedData digestAlgorithms set decides the reported
            // digest mechanism.
            DERObjectIdentifier dig = AlgorithmIdentifier.getInstance(
                    new DEREncodableVector(signedData.getDigestAlgorithms()).get(0)).getObjectId();
            rv.setDigestMech(Mechanism.GetOid2Mech(dig));
            return rv;

        } catch (Exception e) {
            // Any failure after decoding, including ClassCastException and index errors, becomes
            // 8223 with the cause attached.
            throw new PKIException("8223", "解析时间戳失败", e);
        }
    }

    /**
     * 验证签名
     * 
     * @param p7
     * @param certs
     * @return
     * @throws PKIException
     * 
     */
    public boolean verifyRespObj(DERObject p7, X509Cert[] certs) throws PKIException {
        // The object is re-encoded to DER and loaded into a CMSSignedData sharing this session;
        // the result of verify against the given certificates is returned unchanged.
        CMSSignedData sign = new CMSSignedData(session);
        sign.load(Parser.writeDERObj2Bytes(p7));
        return sign.verify(certs);
    }

    /**
     * 验证签名结果
     * 
     * @param resp
     *            signed消息
     * @param certs
     * @return boolean
     * @throws PKIException
     */
    public boolean verifyResp(byte[] resp, X509Cert[] certs) throws PKIException {

        // Same Base64 detection and decoding as parserResp.
        boolean isB64 = Parser.isBase64Encode(resp);
        byte[] cmsdata = (isB64) ? Base64.decode(Parser.convertBase64(resp)) : resp;

        try {
            ByteArrayInputStream bytein = new ByteArrayInputStream(cmsdata);
            ASN1InputStream dersin = new ASN1InputStream(bytein);
            dersin.close();
            bytein.close();

            // Only the first ASN.1 object in the input is handed to verifyRespObj; any decoding
            // failure is reported as 8223.
            return verifyRespObj(dersin.readObject(), certs);

        } catch (Exception e) {
            throw new PKIException("8223", "解析时间戳失败", e);
        }
    }

    /**
     * 根据请求的数据类型获得内容类型OID
     * 
     * @param lType
     * @return
     * @throws PKIException
     */
    public DERObjectIdentifier GetTypeOid(int lType) throws PKIException {
        Boolean isSMP7 = false;
        if (isSMP7) {
            if (PKCS7_CONTENT_TYPE_DATA == lType) {
                return PKCSObjectIdentifiers.gm_PKCS7_data;
            } else if (PKCS7_CONTENT_TYPE_SIGNEDDATA == lType) {
                return PKCSObjectIdentifiers.gm_PKCS7_signedData;
            } else if (PKCS7_CONTENT_TYPE_ENVELOPEDDATA == lType) {
                return PKCSObjectIdentifiers.gm_PKCS7_envelopedData;
            } else if (PKCS7_CONTENT_TYPE_SIGNEDANDENVELOPEDDATA == lType) {
                return PKCSObjectIdentifiers.gm_PKCS7_signedAndEnvelopedData;
            } else if (PKCS7_CONTENT_TYPE_DIGESTEDDATA == lType) {
                return PKCSObjectIdentifiers.digestedData;
            } else if (PKCS7_CONTENT_TYPE_ENCRYPTEDDATA == lType) {
                return PKCSObjectIdentifiers.gm_PKCS7_encryptedData;
            }

        } else {
            // Codes 1 to 6 map to the standard PKCS#7 content-type OIDs, e.g. 2 returns signedData
            // and 5 returns digestedData.
            if (PKCS7_CONTENT_TYPE_DATA == lType) {
                return PKCSObjectIdentifiers.data;
            } else if (PKCS7_CONTENT_TYPE_SIGNEDDATA == lType) {
                return PKCSObjectIdentifiers.signedData;
            } else if (PKCS7_CONTENT_TYPE_ENVELOPEDDATA == lType) {
                return PKCSObjectIdentifiers.envelopedData;
            } else if (PKCS7_CONTENT_TYPE_SIGNEDANDENVELOPEDDATA == lType) {
                return PKCSObjectIdentifiers.signedAndEnvelopedData;
            } else if (PKCS7_CONTENT_TYPE_DIGESTEDDATA == lType) {
                return PKCSObjectIdentifiers.digestedData;
            } else if (PKCS7_CONTENT_TYPE_ENCRYPTEDDATA == lType) {
                return PKCSObjectIdentifiers.encryptedData;
            }
        }

        // Tested after both branches, so code 7 returns id_ct_TSTInfo; 0 or any code above 7
        // returns null.
        if (PKCS7_CONTENT_TYPE_TSP == lType) {
            return PKCSObjectIdentifiers.id_ct_TSTInfo;
        }
        return null;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public ContentInfo getStampResp() {
        return stampResp;
    }

    /**
     * parserResp overwrites a value set here.
     */
    public void setStampResp(ContentInfo stampResp) {
        this.stampResp = stampResp;
    }

    public P7Param[] getParam() {
        return param;
    }

    public void setParam(P7Param[] param) {
        this.param = param;
    }

    public SimpleDateFormat getDateF() {
        return dateF;
    }

    /**
     * A format set here is tried first by parserResp for the signing time; setting null goes back
     * to the built-in patterns.
     */
    public void setDateF(SimpleDateFormat dateF) {
        this.dateF = dateF;
    }

    /**
     * 构造ASN1 ContentInfo对象
     * 
     * @param type
     * @param data
     * @return
     * @throws PKIException
     */
    private ContentInfo GetCnt(DERObjectIdentifier type, DEREncodable data) throws PKIException {
        // Pairs a content-type OID with its content in a ContentInfo.
        return new ContentInfo(type, data);
    }

    /**
     * 构造ASN1 SignerInfo对象
     * 
     * @param param
     * @param signData
     * @return
     * @throws PKIException
     */
    private SignerInfo GetSignerInfo(P7Param param, byte[] signData) throws PKIException {
        /* 签名算法DIGEST结构 */
        DERObjectIdentifier digMech = Mechanism.Sign2DigOid(param.GetSignMech());
        // The digest algorithm OID is derived from the param's signing mechanism through
        // Mechanism.Sign2DigOid.
        AlgorithmIdentifier algoDig = new AlgorithmIdentifier(digMech);

        Mechanism.Sign2EncOid(param.GetSignMech());

        /* 签名算法ENC结构 */
        AlgorithmIdentifier algoEnc = new AlgorithmIdentifier(Mechanism.Sign2EncOid(param.GetSignMech()));

        /* 签名属性 */
        DERObject[] auth = param.GetAuthData();
        DERObject[] unauth = param.GetunAuthData();
        // The signer is identified by issuer and serial number taken from the first entry of
        // getSignCertInfos.
        IssuerAndSerialNumber issuerSN = GetIssuerSN(param.getSignCertInfos()[0]);

        ASN1EncodableVector vauthData = new ASN1EncodableVector();
        ASN1EncodableVector vunauthData = new ASN1EncodableVector();

        // Both loops accept a null array and then add nothing.
        for (int i = 0; auth != null && i < auth.length; i++) {
            vauthData.add(auth[i]);
        }

        for (int i = 0; unauth != null && i < unauth.length; i++) {
            vunauthData.add(unauth[i]);
        }

        // A null array gives a null set to SignerInfo, whereas an empty array gives an empty SET.
        org.bouncycastle.asn1.DERSet authDatas = null;
        if (auth != null)
            authDatas = new org.bouncycastle.asn1.DERSet(vauthData);

        org.bouncycastle.asn1.DERSet unauthDatas = null;
        if (unauth != null)
            unauthDatas = new org.bouncycastle.asn1.DERSet(vunauthData);

        /* 签名消息 */
        DEROctetString sign = new DEROctetString(signData);

        /* 签名者标识结构 */
        SignerIdentifier id = new SignerIdentifier(issuerSN);

        /* 生成SIGNINFO */
        SignerInfo info = new SignerInfo(id, algoDig, authDatas, algoEnc, sign, unauthDatas);

        return info;
    }

    /**
     * 解析P7签名者信息
     * <p>
     * 
     * @param derSet
     * @return
     * @throws PKIException
     */
    private p7signInfo[] parserSignInfos(ASN1Set derSet) throws PKIException {
        // The cast requires a DERSet, so any other ASN1Set implementation raises
        // ClassCastException.
        org.bouncycastle.asn1.DERSet set = (org.bouncycastle.asn1.DERSet) derSet;
        p7signInfo[] infos = new p7signInfo[set.size()];
        for (int i = 0; i < set.size(); i++) {
            SignerInfo info = SignerInfo.getInstance(set.getObjectAt(i));

            if (info == null)
                throw new PKIException("8212", "解析P7失败");

            infos[i] = new p7signInfo();

            infos[i].setSignature(info.getEncryptedDigest().getOctets());
            AlgorithmIdentifier dig = info.getDigestAlgorithm();
            AlgorithmIdentifier enc = info.getDigestEncryptionAlgorithm();

            // The SignerIdentifier is read as IssuerAndSerialNumber, the form GetSignerInfo
            // writes.
            IssuerAndSerialNumber iSN = IssuerAndSerialNumber.getInstance(info.getSID().getId());

            // GetSignMech returns null only when the signature algorithm is missing and throws
            // 8212 for an unknown one, so an unknown mechanism never reaches here as null.
            if (GetSignMech(enc, dig) == null || iSN.getName() == null || iSN.getSerialNumber() == null) {
                throw new PKIException("8212", "解析P7失败");
            }

            infos[i].setSignMech(GetSignMech(enc, dig));

            infos[i].setIssuer(iSN.getName().toString());
            // The serial is kept as lowercase hex without leading zeros, e.g. 255 becomes "ff";
            // GetIssuerSN(p7CertInfo) reads it back with radix 16.
            infos[i].setSn(iSN.getSerialNumber().getValue().toString(16));

            // get_Set2DERObject gives null when the SignerInfo lacks these attributes.
            infos[i].setAuths(get_Set2DERObject(info.getAuthenticatedAttributes()));
            infos[i].setUnauths(get_Set2DERObject(info.getUnauthenticatedAttributes()));
        }
        return infos;
    }

    /**
     * 封装issuerserialnumber
     * 
     * @param cert
     *            签名证书
     * @return issuerserialnumber结构
     * @throws PKIException
     */
    private IssuerAndSerialNumber GetIssuerSN(X509Cert cert) throws PKIException {
        // A null certificate gives null rather than an exception.
        if (cert == null)
            return null;
        X509CertificateStructure x509cert = cert.getCertStructure();

        return new IssuerAndSerialNumber(x509cert.getIssuer(), x509cert.getSerialNumber());
    }

    /**
     * 封装issuerserialnumber
     * 
     * @param info
     *            签名证书信息
     * @return issuerserialnumber结构
     * @throws PKIException
     */
    private IssuerAndSerialNumber GetIssuerSN(p7CertInfo info) throws PKIException {
        if (info == null) {
            return null;
        }
        // A certificate, when present, wins; otherwise the issuer string and hex serial are
        // parsed, e.g. "ff" becomes serial 255.
        if (info.getCert() != null) {
            return GetIssuerSN(info.getCert());
        } else {
            X509Name issuer = new X509Name(info.getIssuer());
            BigInteger seriaNumber = new BigInteger(info.getSerialNumber(), 16);
            return new IssuerAndSerialNumber(issuer, seriaNumber);
        }
    }

    /**
     * Two stages: the signature algorithm OID is matched against the RSA-with-hash OIDs and SM2
     * first; if none matches, the digest OID alone decides and the result is always an RSA name,
     * e.g. rsaEncryption with sha256 gives "SHA256withRSAEncryption".
     */
    private String GetSignMech(AlgorithmIdentifier sign, AlgorithmIdentifier dig) throws PKIException {
        String s = null;
        if (sign == null) {
            return s;

        } else {
            String strSign = sign.getObjectId().getId();
            /* 获取不成功，则使用digest结构 */

            if (strSign.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption.getId())) {
                return "SHA1withRSAEncryption";
            }

            if (strSign.equals(PKCSObjectIdentifiers.sha224WithRSAEncryption.getId())) {
                return "SHA224withRSAEncryption";
            }

            if (strSign.equals(PKCSObjectIdentifiers.sha256WithRSAEncryption.getId())) {
                return "SHA256withRSAEncryption";
            }

            if (strSign.equals(PKCSObjectIdentifiers.sha384WithRSAEncryption.getId())) {
                return "SHA384withRSAEncryption";
            }

            if (strSign.equals(PKCSObjectIdentifiers.sha512WithRSAEncryption.getId())) {
                return "SHA512withRSAEncryption";
            }

            if (strSign.equals(PKCSObjectIdentifiers.md2WithRSAEncryption.getId())) {
                return "MD2withRSAEncryption";
            }

            if (strSign.equals(PKCSObjectIdentifiers.md5WithRSAEncryption.getId())) {
                return "MD5withRSAEncryption";
            }

            if (strSign.equals(PKCSObjectIdentifiers.SM2_SIGN.getId())) {
                return "SM3withSM2Encryption";
            }

            // SM3 is not in this list, so SM2 is recognised only through the signature OID.
            String strDig = dig.getObjectId().getId();

            if (strDig.equals(PKCSObjectIdentifiers.sha1.getId())) {
                return "SHA1withRSAEncryption";
            }

            if (strDig.equals(PKCSObjectIdentifiers.sha224.getId())) {
                return "SHA224withRSAEncryption";
            }

            if (strDig.equals(PKCSObjectIdentifiers.sha256.getId())) {
                return "SHA256withRSAEncryption";
            }

            if (strDig.equals(PKCSObjectIdentifiers.sha384.getId())) {
                return "SHA384withRSAEncryption";
            }

            if (strDig.equals(PKCSObjectIdentifiers.sha512.getId())) {
                return "SHA512withRSAEncryption";
            }

            if (strDig.equals(PKCSObjectIdentifiers.md2.getId())) {
                return "MD2withRSAEncryption";
            }

            if (strDig.equals(PKCSObjectIdentifiers.md5.getId())) {
                return "MD5withRSAEncryption";
            }

        }
        // Reached when neither OID matches, so unknown mechanisms fail as 8212 instead of
        // returning null.
        throw new PKIException("8212", "本操作不支持此种机制类型");

    }

    /**
     * A null set gives null and an empty set a zero-length array; every element must be a
     * DERObject or the cast fails.
     */
    private DERObject[] get_Set2DERObject(ASN1Set setData) throws PKIException {
        if (setData == null)
            return null;

        int lens = setData.size();
        DERObject[] data = new DERObject[lens];
        for (int i = 0; i < lens; i++) {
            data[i] = (DERObject) setData.getObjectAt(i);
        }
        return data;
    }

    /**
     * Builds one certificate info per signer from the signer's issuer and hex serial.
     */
    private p7CertInfo[] getCertInfos(p7signInfo[] infos, SignedData signData) throws PKIException {
        /* 解析CERTS */
        p7CertInfo[] certinfos = new p7CertInfo[infos.length];

        // The cast requires the certificate set to be a DERSet.
        org.bouncycastle.asn1.DERSet certs = (org.bouncycastle.asn1.DERSet) signData.getCertificates();

        X509Cert signCert = null;
        /* 如果包含证书，则加载第一张证书 */
        if (signData.getCertificates() != null) {
            // Only the first certificate of the set is loaded and it is attached to every signer
            // entry, whatever issuer and serial that signer names.
            signCert = new X509Cert(X509CertificateStructure.getInstance(certs.getObjectAt(0)));
        }

        for (int i = 0; i < certinfos.length; i++) {
            if (signCert == null) {
                certinfos[i] = new p7CertInfo(infos[i].getIssuer(), infos[i].getSn(), null, signCert);
            } else {
                certinfos[i] = new p7CertInfo(infos[i].getIssuer(), infos[i].getSn(), signCert.getPublicKey(), signCert);

            }
        }
        return certinfos;
    }

    private TSTInfo getTstInfo(byte[] reqdata, BigInteger sn, Date time, Accuracy acc, Boolean isOrder,
            GeneralName tsa, X509Extensions extensions) throws PKIException {

        // Digest algorithm, policy, imprint data and nonce are all taken from the parsed request
        // bytes.
        TspRequest req = new TspRequest(reqdata);
        // 时间戳摘要算法,OID
        DERObjectIdentifier digoid = TspRequest.GetDigOid(req.getDigMech());
        AlgorithmIdentifier algoDig = new AlgorithmIdentifier(digoid);

        // 策略标识,OID
        DERObjectIdentifier policyId;
        // A request without a policy OID cannot give a TSTInfo, so it is rejected with 8223.
        if (req.getPolicy() == null) {
            throw new PKIException("8223", "解析时间戳失败 no policy id");
        }
        policyId = new DERObjectIdentifier(req.getPolicy());

        // 时间戳摘要数据信息
        MessageImprint mImprint = new MessageImprint(algoDig, req.getData());
        if (mImprint == null) {
            throw new PKIException("8223", "解析时间戳失败 no MessageImprint");
        }
        // 序列号
        DERInteger dersn = new DERInteger(sn);
        if (dersn == null) {
            throw new PKIException("8223", "解析时间戳失败 no sn");
        }
        // The zone is set to UTC so that the formatted time matches the literal Z suffix of the
        // pattern.
        SimpleDateFormat dateF = new SimpleDateFormat("yyyyMMddHHmmss.SSSS'Z'");
        dateF.setTimeZone(new SimpleTimeZone(0, "Z"));
        // 发布时间
        DERGeneralizedTime dertime = new DERGeneralizedTime(dateF.format(time));
        // 发布序列号是否有序
        DERBoolean derOrder = new DERBoolean(isOrder.booleanValue());
        // 随机数
        DERInteger dernonce = new DERInteger(req.getNonce());

        // Accuracy, tsa and extensions are passed through unchanged from the caller.
        return new TSTInfo(policyId, mImprint, dersn, dertime, acc, derOrder, dernonce, tsa, extensions);
    }

    private void parseTstInfo(TSTInfo info) throws PKIException {
        try {
            // getDate may throw ParseException on a malformed time, reported as 8223.
            tspTime = info.getGenTime().getDate();

            info.getMessageImprint();

            sn = info.getSerialNumber().getPositiveValue();
            // Accuracy is overwritten only when present, so without it timeacc keeps its earlier
            // value.
            if (info.getAccuracy() != null) {
                timeacc = info.getAccuracy();
            }
            tsa = info.getTsa();
            extensions = info.getExtensions();
        } catch (ParseException e) {
            throw new PKIException("8223", "解析时间戳失败", e);
        }
    }

    private String getSign2EncOid(Mechanism mech) throws PKIException {
        String type = mech.getMechanismType();
        // Only SM3withSM2Encryption maps to the SM2 OID; every other name, including names
        // getSign2DigOid rejects, gives rsaEncryption.
        if (type.equals("SM3withSM2Encryption")) {
            return PKCSObjectIdentifiers.SM2_SIGN.getId();
        } else {
            return PKCSObjectIdentifiers.rsaEncryption.getId();
        }

    }

    /**
     * Accepts the SHA-1 and SHA-2 RSA names and SM3withSM2Encryption; MD2 and MD5 names, which
     * GetSignMech can return, throw 8212 here.
     */
    private String getSign2DigOid(Mechanism mech) throws PKIException {
        String id = null;
        String type = mech.getMechanismType();
        if (type.equals("SHA1withRSAEncryption")) {
            id = PKCSObjectIdentifiers.sha1.getId();
        } else if (type.equals("SHA224withRSAEncryption")) {
            id = PKCSObjectIdentifiers.sha224.getId();
        } else if (type.equals("SHA256withRSAEncryption")) {
            id = PKCSObjectIdentifiers.sha256.getId();
        } else if (type.equals("SHA384withRSAEncryption")) {
            id = PKCSObjectIdentifiers.sha384.getId();
        } else if (type.equals("SHA512withRSAEncryption")) {
            id = PKCSObjectIdentifiers.sha512.getId();
        } else if (type.equals("SM3withSM2Encryption")) {
            id = PKCSObjectIdentifiers.SM3.getId();
        } else {
            throw new PKIException("8212", "本操作不支持此种机制类型");
        }
        return id;
    }

}
