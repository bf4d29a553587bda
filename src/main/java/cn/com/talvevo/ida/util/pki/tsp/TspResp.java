/*
 * Builds, verifies and parses time-stamp responses whose token is a CMS signed-data object with
 * TSTInfo content. Each generate call follows the same path. getTstInfo builds the TSTInfo from
 * the request, and getSignmech, getSign2EncOid and getSign2DigOid give each signer its mechanism
 * and OIDs. JITCMSSignedDataGenerator then signs the encoded TSTInfo, and the result is wrapped in
 * a TimeStampResp with the caller's status. The verify and parse paths decode Base64 or DER input
 * and hand the token to CMSSignedData or CmsTspResp. Every call stores its inputs or decoded
 * values in the instance fields, and the getters return them.
 */
package cn.com.talvevo.ida.util.pki.tsp;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBoolean;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.GeneralName;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7CertInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.p7signInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.tspCMSRespInfo;
import cn.com.talvevo.ida.util.pki.cms.CMSSignedData;
import cn.com.talvevo.ida.util.pki.cms.JITCMSSignedDataGenerator;
import cn.com.talvevo.ida.util.pki.crl.X509CRL;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.cms.CMSProcessableByteArray;

/**
 * All generate, verify and parse calls overwrite the same fields, so concurrent calls on one
 * instance would overwrite each other's results.
 */
public class TspResp {
	/**
	 * Used for the message-imprint digest, the certificate-ID digest, the CMS generator and the
	 * verifiers. It stays null with the no-argument constructor until setSession is called, and
	 * getTstInfo and getCertIDAttr dereference it directly.
	 */
	private Session session = null;

	/**
	 * Holds the last response built by a genRespObj variant or decoded by verifyResp,
	 * verifyRespObj or parserResp.
	 */
	TimeStampResp stampResp;

	PKIStatusInfo status;

	BigInteger sn;

	Date tspTime;

	cn.com.talvevo.ida.util.pki.tsp.Accuracy timeacc;

	boolean isOrder = false;

	GeneralName tsa;

	X509Extensions extensions;

	P7Param[] param;
	TspRequest req;
	/**
	 * An optional genTime formatter. When it is set, genTime is written with it verbatim, without
	 * the trailing-zero trimming. It is also passed to the generator in genRespObj_src and to the
	 * verifier and parser.
	 */
	SimpleDateFormat dateF;

	public TspResp() {
		super();
	}

	public TspResp(Session session) {
		this.session = session;
	}

	/**
	 * Returns null for null and returns a TspResp unchanged. Any other type gets an
	 * IllegalArgumentException naming its class.
	 */
	public static TspResp getInstance(Object obj) {
		if (obj == null || obj instanceof TspResp) {
			return (TspResp) obj;
		} else {
			throw new IllegalArgumentException(
					"unknown object in 'tspResp' factory : "
							+ obj.getClass().getName() + ".");

		}
	}

	/**
	 * Signs a response for the request in reqdata, with the request's own hash as the message
	 * imprint. Each signer gets a signed attribute holding a hash-only certificate ID instead of
	 * the caller's attrs. Failures after TSTInfo construction come back as PKIException 8223, with
	 * the original as the cause.
	 */
	public DERObject genRespObj_pdf(byte[] reqdata, String policy,
			BigInteger sn, Date time, Accuracy acc, Boolean isOrder,
			PKIStatusInfo status, GeneralName tsa, X509Extensions extensions,
			P7Param[] param, AttributeTable attrs, Mechanism certIDMech)
			throws PKIException {
		// 构建返回
		this.sn = sn;
		// The fields are assigned before any checks, so they still hold these inputs if building
		// the response fails.
		this.tspTime = time;
		this.timeacc = acc;
		this.isOrder = isOrder;
		this.status = status;
		this.tsa = tsa;
		this.extensions = extensions;
		this.param = param;
		// Passing null data makes the imprint the hash carried in the request. This call sits
		// outside the try, so its PKIExceptions reach the caller without the 8223 wrapper.
		TSTInfo info = getTstInfo(reqdata, policy, sn, time, acc, isOrder, tsa,
				extensions, null, false);
		try {
			JITCMSSignedDataGenerator gentor = new JITCMSSignedDataGenerator(session);
			List certList = new ArrayList();
			// The request is parsed again here for its digest mechanism and certReq flags,
			// separately from the copy parsed inside getTstInfo.
			TspRequest req = new TspRequest(reqdata);
			
		    Mechanism digMech = req.getDigMech();
		    DEREncodableVector vCerts = new DEREncodableVector();
			// Each P7Param becomes one signer. The null-digest check inside the loop only runs
			// when at least one signer is given.
			for (int i = 0; i < param.length; i++) {
				if (param[i].GetPrvKey() == null) {
					throw new PKIException("8223", "解析时间戳失败prv key is null");
				}
				if (digMech == null ) {
					throw new PKIException("8223", "解析时间戳失败dig mech is null");
				}
				// The signature mechanism combines the key type with the request's digest. An
				// RSA_Private key with SHA256 gives SHA256withRSAEncryption, and an SM2_Private
				// key with SM3 gives SM3withSM2Encryption. Any other pairing throws 8212.
				param[i].SetSignMech(getSignmech(param[i].GetPrvKey(), digMech));
				String encryptionOID = this.getSign2EncOid(param[i]
						.GetSignMech());
				String digestOID = this.getSign2DigOid(param[i].GetSignMech());
				// Every certificate of every signer goes into certList. Element 0 of each signer's
				// array is used as that signer's certificate for the ID hash and addSigner.
				for (int j = 0; j < param[i].GetCerts().length; j++) {
					certList.add(Parser.convertX509Cert2JavaCert(param[i]
							.GetCerts()[j]));
				}
		        //Signing Certificate
				Mechanism idMech = digMech;
				if (certIDMech!=null) {
			        // certIDMech only hashes this signer's certificate. The signature mechanism
			        // of every signer still follows the request's digest mechanism.
			        idMech = certIDMech;  
				}
				// The certificate ID hashes the DER encoding of the signer's first certificate,
				// using certIDMech when given and otherwise the request's digest mechanism.
				DERSequence seqCert = this.getCertIDAttr(idMech, param[i].GetCerts()[0].getEncoded());
			    // vCerts is rebuilt for each signer, so the set attached to signer i lists only
			    // that signer's certificate ID.
			    vCerts = new DEREncodableVector();
			    vCerts.add(seqCert);
			    DERSet certSet = new DERSet(vCerts);
				//setattr
				DERObjectIdentifier id = new DERObjectIdentifier("1.2.840.113549.1.9.16.2.12");
				Attribute attr = new Attribute(id,certSet);
			    DEREncodableVector vAttrs = new DEREncodableVector();
				vAttrs.add(attr);
				org.bouncycastle.asn1.cms.AttributeTable signAttrs = new org.bouncycastle.asn1.cms.AttributeTable(
						vAttrs);
				// The signed attributes carry only the certificate-ID attribute, so the caller's
				// attrs argument does not reach the signature in this variant.
				gentor.addSigner(param[i].GetPrvKey(), Parser
						.convertX509Cert2JavaCert(param[i].GetCerts()[0]),
						encryptionOID, digestOID, signAttrs, null);
			}
			this.param = param;
			// Bouncy Castle's store, as in CmsTspResp: Android has no "SUN" provider, and this one
			// keeps the certificates in the order given (the signer's first).
			CertStore certStore = CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(certList), "BC");
			// The certificates are embedded only when the request both contains a certReq field
			// and sets it true.
			if (certStore != null) {
				if (req.isHaveCertReq() && req.isCertReq()) {
					gentor.addCertificatesAndCRLs(certStore);
				} else {
					// getCRLs(null) returns every CRL in the collection, and certList holds only
					// certificates. The replacement store therefore adds no certificates.
					certStore = CertStore
							.getInstance("Collection",
									new CollectionCertStoreParameters(certStore
											.getCRLs(null)));
					gentor.addCertificatesAndCRLs(certStore);
				}
			}
			boolean isSig = true;
			// The encoded TSTInfo is the signed content under the id-ct-TSTInfo content type, and
			// isSig true has the generator sign it.
			org.bouncycastle.asn1.cms.ContentInfo cms = org.bouncycastle.asn1.cms.ContentInfo.getInstance(
					gentor.generate(PKCSObjectIdentifiers.id_ct_TSTInfo.getId(),
							new CMSProcessableByteArray(Parser
									.writeDERObj2Bytes(info)),isSig,
							session).getContentInfo());
			// The Bouncy Castle CMS ContentInfo is re-encoded and decoded as the PKCS ContentInfo
			// type that TimeStampResp takes.
			org.bouncycastle.asn1.DERObject obj = 
	          Parser.writeBytes2DERObj( cms.getEncoded() );
			ContentInfo cnt = ContentInfo.getInstance(obj);	
			stampResp = new TimeStampResp(status, cnt);
		} catch (Exception e) {
			// Catches everything in the try, including the PKIExceptions thrown in the signer
			// loop, and rewraps it as 8223 with the original as the cause.
			throw new PKIException("8223", "解析时间戳失败", e);
		}
		return stampResp.getDERObject();
	}

	/**
	 * Returns genRespObj_pdf's response as DER bytes.
	 */
	public byte[] genResp_pdf(byte[] reqdata, String policy, BigInteger sn,
			Date time, Accuracy acc, Boolean isOrder, PKIStatusInfo status,
			GeneralName tsa, X509Extensions extensions, P7Param[] param,
			AttributeTable attrs, Mechanism certIDMech) throws PKIException {
		return Parser.writeDERObj2Bytes(genRespObj_pdf(reqdata, policy, sn, time,
				acc, isOrder, status, tsa, extensions, param, attrs, certIDMech));
	}
	/**
	 * Same signing path as genRespObj_pdf, except the imprint can come from data: hashed with the
	 * request's digest mechanism when isSrc is true, used as given when false, or taken from the
	 * request when data is null.
	 */
	public DERObject genRespObj_src(byte[] reqdata, byte[] data, boolean isSrc, String policy,
			BigInteger sn, Date time, Accuracy acc, Boolean isOrder,
			PKIStatusInfo status, GeneralName tsa, X509Extensions extensions,
			P7Param[] param, AttributeTable attrs, Mechanism certIDMech)
			throws PKIException {
		// 构建返回
		this.sn = sn;
		this.tspTime = time;
		this.timeacc = acc;
		this.isOrder = isOrder;
		this.status = status;
		this.tsa = tsa;
		this.extensions = extensions;
		this.param = param;
		TSTInfo info = getTstInfo(reqdata, policy, sn, time, acc, isOrder, tsa,
				extensions, data, isSrc);
		try {
			JITCMSSignedDataGenerator gentor = new JITCMSSignedDataGenerator(session);
			// Unlike genRespObj_pdf, this variant also gives the CMS generator the instance's date
			// formatter, which may be null.
			gentor.setDateF(dateF);
			List certList = new ArrayList();
			TspRequest req = new TspRequest(reqdata);
			
		    Mechanism digMech = req.getDigMech();
		    DEREncodableVector vCerts = new DEREncodableVector();
			for (int i = 0; i < param.length; i++) {
				if (param[i].GetPrvKey() == null) {
					throw new PKIException("8223", "解析时间戳失败prv key is null");
				}
				if (digMech == null ) {
					throw new PKIException("8223", "解析时间戳失败dig mech is null");
				}
				param[i].SetSignMech(getSignmech(param[i].GetPrvKey(), digMech));
				String encryptionOID = this.getSign2EncOid(param[i]
						.GetSignMech());
				String digestOID = this.getSign2DigOid(param[i].GetSignMech());
				for (int j = 0; j < param[i].GetCerts().length; j++) {
					certList.add(Parser.convertX509Cert2JavaCert(param[i]
							.GetCerts()[j]));
				}
		        //Signing Certificate
				Mechanism idMech = digMech;
				if (certIDMech!=null) {
			        idMech = certIDMech;  
				}
				DERSequence seqCert = this.getCertIDAttr(idMech, param[i].GetCerts()[0].getEncoded());
			    vCerts = new DEREncodableVector();
			    vCerts.add(seqCert);
			    DERSet certSet = new DERSet(vCerts);
				//setattr
				DERObjectIdentifier id = new DERObjectIdentifier("1.2.840.113549.1.9.16.2.12");
				Attribute attr = new Attribute(id,certSet);
			    DEREncodableVector vAttrs = new DEREncodableVector();
				vAttrs.add(attr);
				org.bouncycastle.asn1.cms.AttributeTable signAttrs = new org.bouncycastle.asn1.cms.AttributeTable(
						vAttrs);
				gentor.addSigner(param[i].GetPrvKey(), Parser
						.convertX509Cert2JavaCert(param[i].GetCerts()[0]),
						encryptionOID, digestOID, signAttrs, null);
			}
			this.param = param;
			CertStore certStore = CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(certList), "BC");
			if (certStore != null) {
				if (req.isHaveCertReq() && req.isCertReq()) {
					gentor.addCertificatesAndCRLs(certStore);
				} else {
					certStore = CertStore
							.getInstance("Collection",
									new CollectionCertStoreParameters(certStore
											.getCRLs(null)));
					gentor.addCertificatesAndCRLs(certStore);
				}
			}
			boolean isSig = true;
			org.bouncycastle.asn1.cms.ContentInfo cms = org.bouncycastle.asn1.cms.ContentInfo.getInstance(
					gentor.generate(PKCSObjectIdentifiers.id_ct_TSTInfo.getId(),
							new CMSProcessableByteArray(Parser
									.writeDERObj2Bytes(info)),isSig,
							session).getContentInfo());
			org.bouncycastle.asn1.DERObject obj = 
	          Parser.writeBytes2DERObj( cms.getEncoded() );
			ContentInfo cnt = ContentInfo.getInstance(obj);	
			stampResp = new TimeStampResp(status, cnt);
		} catch (Exception e) {
			throw new PKIException("8223", "解析时间戳失败", e);
		}
		return stampResp.getDERObject();
	}
	/**
	 * Returns genRespObj_src's response as DER bytes.
	 */
	public byte[] genResp_src(byte[] reqdata, byte[] data, boolean isSrc,String policy, BigInteger sn,
			Date time, Accuracy acc, Boolean isOrder, PKIStatusInfo status,
			GeneralName tsa, X509Extensions extensions, P7Param[] param,
			AttributeTable attrs, Mechanism certIDMech) throws PKIException {
		return Parser.writeDERObj2Bytes(genRespObj_src(reqdata,  data,  isSrc, policy, sn, time,
				acc, isOrder, status, tsa, extensions, param, attrs, certIDMech));
	}

	/**
	 * Same signing path, with the request's hash as the imprint. Here the caller's attrs become
	 * every signer's signed attributes, and no certificate-ID attribute is added.
	 */
	public DERObject genRespObj(byte[] reqdata, String policy, BigInteger sn,
			Date time, Accuracy acc, Boolean isOrder, PKIStatusInfo status,
			GeneralName tsa, X509Extensions extensions, P7Param[] param,
			AttributeTable attrs) throws PKIException {
		// 构建返回
		this.sn = sn;
		this.tspTime = time;
		this.timeacc = acc;
		this.isOrder = isOrder;
		this.status = status;
		this.tsa = tsa;
		this.extensions = extensions;
		this.param = param;
		TSTInfo info = getTstInfo(reqdata, policy, sn, time, acc, isOrder, tsa,
				extensions, null, false);
		try {
			JITCMSSignedDataGenerator gentor = new JITCMSSignedDataGenerator(session);
			List certList = new ArrayList();
			TspRequest req = new TspRequest(reqdata);
		    Mechanism digMech = req.getDigMech();
		    DEREncodableVector vCerts = new DEREncodableVector();
			for (int i = 0; i < param.length; i++) {
				if (param[i].GetPrvKey() == null) {
					throw new PKIException("8223", "解析时间戳失败prv key is null");
				}
				if (digMech == null ) {
					throw new PKIException("8223", "解析时间戳失败dig mech is null");
				}
				param[i].SetSignMech(getSignmech(param[i].GetPrvKey(), digMech));
				String encryptionOID = this.getSign2EncOid(param[i]
						.GetSignMech());
				String digestOID = this.getSign2DigOid(param[i].GetSignMech());
				for (int j = 0; j < param[i].GetCerts().length; j++) {
					certList.add(Parser.convertX509Cert2JavaCert(param[i]
							.GetCerts()[j]));
				}
				// When attrs is null, signers are added without signed attributes. Otherwise a new
				// table is built from a copy of attrs' hashtable.
				org.bouncycastle.asn1.cms.AttributeTable signAttrs = null;
				if (attrs != null) {
					 signAttrs = new org.bouncycastle.asn1.cms.AttributeTable(
							attrs.toHashtable());

				}
				gentor.addSigner(param[i].GetPrvKey(), Parser
						.convertX509Cert2JavaCert(param[i].GetCerts()[0]),
						encryptionOID, digestOID, signAttrs, null);
			}
			this.param = param;
			CertStore certStore = CertStore.getInstance("Collection",
					new CollectionCertStoreParameters(certList), "BC");
			if (certStore != null) {
				if (req.isHaveCertReq() && req.isCertReq()) {
					gentor.addCertificatesAndCRLs(certStore);
				} else {
					certStore = CertStore
							.getInstance("Collection",
									new CollectionCertStoreParameters(certStore
											.getCRLs(null)));
					gentor.addCertificatesAndCRLs(certStore);
				}
			}
			boolean isSig = true;
			org.bouncycastle.asn1.cms.ContentInfo cms = org.bouncycastle.asn1.cms.ContentInfo.getInstance(
					gentor.generate(PKCSObjectIdentifiers.id_ct_TSTInfo.getId(),
							new CMSProcessableByteArray(Parser
									.writeDERObj2Bytes(info)),isSig,
							session).getContentInfo());
			org.bouncycastle.asn1.DERObject obj = 
	          Parser.writeBytes2DERObj( cms.getEncoded() );
			ContentInfo cnt = ContentInfo.getInstance(obj);	
			stampResp = new TimeStampResp(status, cnt);
		} catch (Exception e) {
			throw new PKIException("8223", "解析时间戳失败", e);
		}
		return stampResp.getDERObject();
	}

	/**
	 * Returns genRespObj's response as DER bytes.
	 */
	public byte[] genResp(byte[] reqdata, String policy, BigInteger sn,
			Date time, Accuracy acc, Boolean isOrder, PKIStatusInfo status,
			GeneralName tsa, X509Extensions extensions, P7Param[] param,
			AttributeTable attrs) throws PKIException {
		return Parser.writeDERObj2Bytes(genRespObj(reqdata, policy, sn, time,
				acc, isOrder, status, tsa, extensions, param, attrs));
	}

	/**
	 * Decodes obj as a TimeStampResp and stores it and its status. It then loads the DER-encoded
	 * token into a CMSSignedData and returns that object's verify result against certs.
	 */
	public boolean verifyRespObj(DERObject obj, X509Cert[] certs)
			throws PKIException {
		stampResp = TimeStampResp.getInstance(obj);
		status = stampResp.getStatus();
		boolean ret = false;
		stampResp.getTimeStampToken();
		CMSSignedData signedData = new CMSSignedData(session);	
		// The formatter is passed on only when set, so the verifier otherwise keeps its own
		// default.
		if (this.dateF!=null) signedData.setDateF(this.dateF);	
		signedData.load(Parser.writeDERObj2Bytes(stampResp.getTimeStampToken()));
		ret = signedData.verify(certs);
		return ret;
	}

	/**
	 * Accepts the response either as Base64 text or as raw DER. Any decoding or verification
	 * failure surfaces as PKIException 8223 wrapping the cause.
	 */
	public boolean verifyResp(byte[] data, X509Cert[] certs) throws PKIException {
//再ASN.1解码
		boolean isB64 = Parser.isBase64Encode(data);
		// Input detected as Base64 is normalised by Parser.convertBase64 and decoded. Any other
		// input is taken as DER unchanged.
		byte[] derData = isB64? Base64.decode(Parser.convertBase64(data)) : data;

		ByteArrayInputStream input = null;
		org.bouncycastle.asn1.ASN1InputStream derIn = null;
         try {
			input = new ByteArrayInputStream(derData);
			derIn = new org.bouncycastle.asn1.ASN1InputStream(input);
			// Only the first ASN.1 object is read, and a top-level value that is not a sequence
			// fails the cast and becomes an 8223 error.
			ASN1Sequence seq = (ASN1Sequence)derIn.readObject();
			stampResp = TimeStampResp.getInstance(seq);
			derIn.close();
			input.close();
			// The decoded response is re-encoded to a DERObject so that verification runs through
			// the same path as verifyRespObj.
			return verifyRespObj(stampResp.getDERObject(), certs);
         }catch (Exception ex)
         {
        	 throw new PKIException("8223", "解析时间戳失败", ex);
        	 
         }
	}
	
	/**
	 * Decodes the response like verifyResp, records it and its status, and has CmsTspResp parse
	 * the token into a tspCMSRespInfo.
	 */
	public tspCMSRespInfo parserResp(byte[] data) throws PKIException {
		//再ASN.1解码
		boolean isB64 = Parser.isBase64Encode(data);
		byte[] derData = isB64? Base64.decode(Parser.convertBase64(data)) : data;

		ByteArrayInputStream input = null;
		org.bouncycastle.asn1.ASN1InputStream derIn = null;
         try {
			input = new ByteArrayInputStream(derData);
			derIn = new org.bouncycastle.asn1.ASN1InputStream(input);
			ASN1Sequence seq = (ASN1Sequence)derIn.readObject();
			stampResp = TimeStampResp.getInstance(seq);
			// The catch below also catches this exception, so callers see an outer 8223 with this
			// one as the cause.
			if (stampResp ==null ) throw new PKIException("8223", "解析时间戳失败");
			derIn.close();
			input.close();
			status = stampResp.getStatus();
			stampResp.getTimeStampToken();
			CmsTspResp tspcms = new CmsTspResp(session);
			// Only a set formatter is passed on, so CmsTspResp otherwise keeps its own.
			if (this.dateF!=null) tspcms.setDateF(dateF);
			tspCMSRespInfo rspInfo  = tspcms.parserResp(Parser.writeDERObj2Bytes(stampResp.getTimeStampToken()));	
			return rspInfo;
         }catch (Exception ex)
         {
        	 throw new PKIException("8223", "解析时间戳失败", ex);
        	 
         }	
	}

	public TspRequest getReq() {
		return req;
	}

	public void setReq(TspRequest req) {
		this.req = req;
	}

	public Date getTspTime() {
		return tspTime;
	}

	public void setTspTime(Date tspTime) {
		this.tspTime = tspTime;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public BigInteger getSn() {
		return sn;
	}

	public void setSn(BigInteger sn) {
		this.sn = sn;
	}

	public Accuracy getTimeacc() {
		return timeacc;
	}

	public void setTimeacc(Accuracy timeacc) {
		this.timeacc = timeacc;
	}

	public boolean isOrder() {
		return isOrder;
	}

	public void setOrder(boolean isOrder) {
		this.isOrder = isOrder;
	}

	public TimeStampResp getStampResp() {
		return stampResp;
	}

	public void setStampResp(TimeStampResp stampResp) {
		this.stampResp = stampResp;
	}

	public PKIStatusInfo getStatus() {
		return status;
	}

	public void setStatus(PKIStatusInfo status) {
		this.status = status;
	}

	public GeneralName getTsa() {
		return tsa;
	}

	public void setTsa(GeneralName tsa) {
		this.tsa = tsa;
	}

	public X509Extensions getExtensions() {
		return extensions;
	}

	public void setExtensions(X509Extensions extensions) {
		this.extensions = extensions;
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

	public void setDateF(SimpleDateFormat dateF) {
		this.dateF = dateF;
	}

	/**
	 * Builds the TSTInfo from the request plus the caller's values. The request supplies the
	 * digest algorithm, imprint hash, policy and nonce, and the caller supplies the serial number,
	 * time, accuracy, ordering, TSA name and extensions.
	 */
	private TSTInfo getTstInfo(byte[] reqdata, String policy, BigInteger sn,
			Date time, Accuracy acc, Boolean isOrder, GeneralName tsa,
			X509Extensions extensions, byte[] data, boolean isSrc) throws PKIException {
		TspRequest req = new TspRequest(reqdata);
		org.bouncycastle.asn1.DERObjectIdentifier digoid = TspRequest
				.GetDigOid(req.getDigMech());
		AlgorithmIdentifier algoDig = new AlgorithmIdentifier(digoid);
		org.bouncycastle.asn1.DERObjectIdentifier policyId = null;
		// The request's policy wins over the argument. For example, a request naming a policy
		// ignores the caller's value, while a request without one falls back to policy. When both
		// are null the call throws 8223.
		if (req.getPolicy() == null && policy == null) {
			throw new PKIException("8223", "解析时间戳失败 no policyId");
		}
		if (req.getPolicy() != null ) {
			policyId = new org.bouncycastle.asn1.DERObjectIdentifier(req
					.getPolicy());			
		} else {
			policyId = new org.bouncycastle.asn1.DERObjectIdentifier(policy);
		}
		
		
		MessageImprint mImprint = null;
		// The request's hash is the default imprint. Non-null data replaces it, hashed with the
		// request's own digest mechanism when isSrc is true, so the algorithm identifier always
		// matches the request.
		byte[] dig = req.getData();
        Mechanism digMech = req.getDigMech();
        if (data!=null) {
        	if (isSrc) {
        		dig = this.session.digest(digMech, data);
        	}else {
        		dig = data;
        	}
        }

        mImprint = new MessageImprint(algoDig, dig);
		  		
		if (mImprint == null) {
			throw new PKIException("8223", "解析时间戳失败 no MessageImprint");
		}
		DERInteger dersn = new DERInteger(sn);
		if (dersn == null) {
			throw new PKIException("8223", "解析时间戳失败 no sn");
		}
		// Without a caller formatter, times are written with milliseconds in the pattern
		// yyyyMMddHHmmss.SSS followed by Z.
		SimpleDateFormat tmpDateFormat = this.dateF;
		if (tmpDateFormat == null) {
			tmpDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss.SSS'Z'");
		}
        //标准为Z,为毫秒
        SimpleTimeZone stz = new SimpleTimeZone(0, "Z");
        // This also sets a caller-supplied dateF to UTC, and the change stays on that shared
        // formatter after the call.
        tmpDateFormat.setTimeZone(stz);
		String genTime = tmpDateFormat.format(time);
		if (this.dateF == null) {
			// RFC 3161: the fraction has no trailing zeros, and whole seconds have none at all.
			genTime = genTime.replaceFirst("\\.?0*Z$", "Z");
		}
		// For example, 12:00:00.500 UTC first formats as 120000.500Z and trims to 120000.5Z.
		// 12:00:00.000 formats as 120000.000Z and trims to 120000Z.
		DERGeneralizedTime dertime = new DERGeneralizedTime(genTime);

		DERBoolean derOrder = null;
		// The ordering field is included only when true, so false leaves it absent. isOrder is
		// unboxed here.
		if (isOrder) {
			derOrder = new DERBoolean(isOrder.booleanValue());
		}
		DERInteger dernonce = null;
		// The nonce is copied from the request when present and omitted otherwise, as the response
		// must echo it.
		if (req.getNonce()!=null) {
			dernonce = new DERInteger(req.getNonce());
		}
		TSTInfo info = new TSTInfo(policyId, mImprint, dersn, dertime, acc,
				derOrder, dernonce, tsa, extensions);
		return info;
	}

	/**
	 * Copies the decoded TSTInfo's time, positive serial number, TSA and extensions into the
	 * fields. timeacc is replaced only when the token carries an accuracy, and a time that cannot
	 * be parsed becomes 8223.
	 */
	private void parseTstInfo(TSTInfo info) throws PKIException {
		try {
			tspTime = info.getGenTime().getDate();
			MessageImprint mi = info.getMessageImprint();
			sn = info.getSerialNumber().getPositiveValue();
			if (info.getAccuracy() != null) {
				timeacc = info.getAccuracy();
			}

			tsa = info.getTsa();
			extensions = info.getExtensions();
		} catch (ParseException e) {
			throw new PKIException("8223", "解析时间戳失败", e);
		}
	}
	 /**
	  * Wraps each element of a certificate set as an X509Cert, in set order. A null set gives
	  * null, and the set must be a DERSet for the cast to succeed.
	  */
	 private X509Cert[] GetCerts(
		        ASN1Set    derSet) throws PKIException
		{
		    if (derSet == null) return null;	    		    
		    org.bouncycastle.asn1.DERSet derSet_t = (org.bouncycastle.asn1.DERSet)derSet;
		    X509Cert certs[] = new X509Cert[derSet_t.size()];
		    for (int i = 0; i < derSet_t.size(); i++) {
		      certs[i] = new X509Cert(X509CertificateStructure.getInstance(derSet_t.getObjectAt(i)));
		    }      
		    return certs;
		  }
	 
	 /**
	  * Wraps each element of a CRL set as an X509CRL, in order. Null gives null, and a non-DERSet
	  * fails the cast.
	  */
	 private X509CRL[] GetCrls(
		        ASN1Set    derSet) throws PKIException
		 {
		    if (derSet == null) return null;
		    org.bouncycastle.asn1.DERSet derSet_t = (org.bouncycastle.asn1.DERSet)derSet;
		    X509CRL crls[] = new X509CRL[derSet_t.size()];
		    for (int i = 0; i < derSet_t.size(); i++) {
		      crls[i] = new X509CRL(CertificateList.getInstance(derSet_t.getObjectAt(i)));
		    }
		    return crls;
		  }
	 /**
	  * Maps a digest OID and an encryption OID to a mechanism name. For example, the RSA OID with
	  * the SHA-256 OID gives SHA256withRSAEncryption. If either argument is null it returns null,
	  * and an unlisted pair throws 8212.
	  */
	 private String GetSignMech(AlgorithmIdentifier dig,AlgorithmIdentifier enc) throws PKIException
	  {	 
	    String mecStr = null;
	    if ((dig == null) || (enc == null)) return mecStr;
	    String digStr = dig.getObjectId().getId();
	    String encStr = enc.getObjectId().getId();	    
        if(encStr.equals(PKCSObjectIdentifiers.rsaEncryption.getId())){	
	      if (digStr.equals(PKCSObjectIdentifiers.sha1.getId()))
	      {
	        mecStr = "SHA1withRSAEncryption";
	      }
	      else if (digStr.equals(PKCSObjectIdentifiers.sha224.getId()))
	      {
	        mecStr = "SHA224withRSAEncryption";
	      }
	      else if (digStr.equals(PKCSObjectIdentifiers.sha256.getId()))
	      {
	        mecStr = "SHA256withRSAEncryption";
	      }
	      else if (digStr.equals(PKCSObjectIdentifiers.sha384.getId()))
	      {
	        mecStr = "SHA384withRSAEncryption";
	      }
	      else if (digStr.equals(PKCSObjectIdentifiers.sha512.getId()))
	      {
	        mecStr = "SHA512withRSAEncryption";
	      }
	      else if (digStr.equals(PKCSObjectIdentifiers.md2.getId()))
	      {
	        mecStr = "MD2withRSAEncryption";
	      }
	      else if (digStr.equals(PKCSObjectIdentifiers.md5.getId()))
	      {
	        mecStr = "MD5withRSAEncryption";
	      }
	      else
	      {
	        throw new PKIException("8212", "本操作不支持此种机制类型");
	      }
        }
        else if (encStr.equals(PKCSObjectIdentifiers.SM2_SIGN.getId())) {
	      if (digStr.equals(PKCSObjectIdentifiers.SM3.getId()))
	      {
	        mecStr = "SM3withSM2Encryption";
	      }
          else
            {
              throw new PKIException("8212", "本操作不支持此种机制类型");
  	      }	
        }
        else
        {
          throw new PKIException("8212", "本操作不支持此种机制类型");
        }
	    return mecStr;
	  }
	 /**
	  * Turns each SignerInfo into a p7signInfo holding the signature bytes, the mechanism name,
	  * the issuer, the hex serial and the attributes. A missing mechanism, issuer or serial throws
	  * 8212.
	  */
	 private p7signInfo[] parserSignInfos(ASN1Set derSet) throws PKIException
	 {
		 org.bouncycastle.asn1.DERSet derSet_t = (org.bouncycastle.asn1.DERSet)derSet;
		 p7signInfo[] infos = new p7signInfo[derSet_t.size()];
		 for(int i = 0; i < derSet_t.size(); i++)
		 {
			 SignerInfo info = SignerInfo.getInstance(derSet_t.getObjectAt(i));
			 if (info ==null) throw new PKIException("8212", "解析P7失败");
			 infos[i] = new p7signInfo();
			 infos[i].setSignature(info.getEncryptedDigest().getOctets());
		    
			 AlgorithmIdentifier dig = info.getDigestAlgorithm();
			 AlgorithmIdentifier enc = info.getDigestEncryptionAlgorithm();
			 IssuerAndSerialNumber iSN = IssuerAndSerialNumber.getInstance(info.getSID().getId());

			 if ((GetSignMech(dig,enc) == null) ||
				 (iSN.getName() ==null) ||
			     (iSN.getSerialNumber() == null))
				 throw new PKIException("8212", "解析P7失败");
			 infos[i].setSignMech(GetSignMech(dig,enc));
			 infos[i].setIssuer(iSN.getName().toString());
			 // The serial is stored as lowercase hex without a prefix, so serial 255 becomes ff.
			 infos[i].setSn(iSN.getSerialNumber().getValue().toString(16));
			 infos[i].setAuths(get_Set2DERObject(info.getAuthenticatedAttributes()));
			 infos[i].setUnauths(get_Set2DERObject(info.getUnauthenticatedAttributes()));
		 }
		 return infos;
	 }
	 /**
	  * Returns the set's elements as an array in set order, or null for a null set. Each element
	  * must already be a DERObject for the cast.
	  */
	 private DERObject[] get_Set2DERObject(ASN1Set setData)  throws PKIException
	 {
	    if (setData == null) return null;
	    int lens = setData.size();
	    DERObject[] data = new DERObject[lens];
	    for (int i = 0; i < lens; i++) 
	    {
	      data[i] = (DERObject)setData.getObjectAt(i);
	    }
	    return data;
	  }
	 /**
	  * Pairs each signer's issuer and serial with the first certificate of the signed data. The
	  * same certificate and public key are used for every signer, and both are null when the
	  * signed data has no certificates.
	  */
	 private p7CertInfo[] getCertInfos(p7signInfo[] infos,SignedData signData) throws PKIException
	 {
		 p7CertInfo[] certinfos = new p7CertInfo[infos.length];
		 org.bouncycastle.asn1.DERSet certs = (org.bouncycastle.asn1.DERSet)signData.getCertificates();
		 X509Cert signCert = null;
		 if (signData.getCertificates()!=null)
		 {
			 signCert = new X509Cert(X509CertificateStructure.getInstance(certs.getObjectAt(0))); 
		 }
		 for(int i = 0; i < certinfos.length; i++)
		 {
			 if (signCert == null) certinfos[i] = new p7CertInfo(infos[i].getIssuer(),infos[i].getSn(),null,signCert);
			 else certinfos[i] = new p7CertInfo(infos[i].getIssuer(),infos[i].getSn(),signCert.getPublicKey(),signCert);
		 }
		 return certinfos;
	 }
	 /**
	  * Pairs with getSign2DigOid to give addSigner the two OIDs for a mechanism returned by
	  * getSignmech.
	  */
	 private String getSign2EncOid(Mechanism mech) throws PKIException
	 {
		String oid = "";
		// Only the exact name SM3withSM2Encryption maps to the SM2 signature identifier; every
		// other mechanism receives the RSA identifier.
		if (mech.getMechanismType().equals("SM3withSM2Encryption")) {
			oid = PKCSObjectIdentifiers.SM2_SIGN.getId();
		} else {
			oid = PKCSObjectIdentifiers.rsaEncryption.getId();
		} 
		return oid;
	 }
	 /**
	  * Gives the digest OID for each signature mechanism name that getSignmech produces. Any other
	  * name, including the MD2 and MD5 names known to GetSignMech, throws 8212.
	  */
	 private String getSign2DigOid(Mechanism mech) throws PKIException
	 {
		String oid = "";
		String sigMech = mech.getMechanismType();
		if (sigMech.equals("SHA1withRSAEncryption"))
		{
			oid = PKCSObjectIdentifiers.sha1.getId();;
		}
		else if (sigMech.equals("SHA224withRSAEncryption"))
		{
			oid = PKCSObjectIdentifiers.sha224.getId();;
		}
		else if (sigMech.equals("SHA256withRSAEncryption"))
		{
			oid = PKCSObjectIdentifiers.sha256.getId();;
		}
		else if (sigMech.equals("SHA384withRSAEncryption"))
		{
			oid = PKCSObjectIdentifiers.sha384.getId();;
		}
		else if (sigMech.equals("SHA512withRSAEncryption"))
		{
			oid = PKCSObjectIdentifiers.sha512.getId();;
		}else if (sigMech.equals("SM3withSM2Encryption"))
        {
				oid = PKCSObjectIdentifiers.SM3.getId();;
    	}else
        {
          throw new PKIException("8212", "本操作不支持此种机制类型");
	    }	
		return oid;
	}
	/**
	 * Hashes the certificate with mech and nests the hash in three sequences: the certificate ID,
	 * the list holding it, and the outer structure. No issuer and serial is included.
	 */
	private DERSequence getCertIDAttr(Mechanism mech,byte[] derCert) throws PKIException
	{

		byte[] certDig = session.digest(mech, derCert);	
		DEROctetString oct = new DEROctetString(
		        certDig);
		DERSequence ESSCertID = new DERSequence(oct);
		DEREncodableVector vIds = new DEREncodableVector();
	    vIds.add(ESSCertID);
	    DERSequence SigningCertificate = new DERSequence(vIds);
	    return new DERSequence(SigningCertificate);
		
	}
	 /**
	  * Picks the signature mechanism from the private key type and the request's digest mechanism
	  * name. If either argument is null it returns null.
	  */
	 private Mechanism getSignmech(JKey prv, Mechanism dig)
       throws PKIException
    {
        Mechanism sigMech = null;
        if (prv == null || dig == null)
            return sigMech;
        // For an RSA_Private key this statement either returns or throws, so the SM2 test below is
        // reached only for other key types.
        if (prv.getKeyType().equals("RSA_Private"))
            if ("SHA1".equals(dig.getMechanismType()))
                return new Mechanism("SHA1withRSAEncryption");
            else
            if ("SHA224".equals(dig.getMechanismType()))
                return new Mechanism("SHA224withRSAEncryption");
            else
            if ("SHA256".equals(dig.getMechanismType()))
                return new Mechanism("SHA256withRSAEncryption");
            else
            if ("SHA384".equals(dig.getMechanismType()))
                return new Mechanism("SHA384withRSAEncryption");
            else
            if ("SHA512".equals(dig.getMechanismType()))
                return new Mechanism("SHA512withRSAEncryption");
            else
            	{
                throw new PKIException("8212", "本操作不支持此种机制类型"+
                " key type:" + prv.getKeyType() + "," + 
                "dig mech:"+ dig.getMechanismType());
               }
        // SM2 keys accept only SM3. Every key type other than RSA_Private and SM2_Private throws
        // 8212 with the key type and digest name in the message.
        if (prv.getKeyType().equals("SM2_Private"))
        {
           if ("SM3".equals(dig.getMechanismType()))
               sigMech =new Mechanism("SM3withSM2Encryption");
           else
        	{
                throw new PKIException("8212", "本操作不支持此种机制类型"+
                " key type:" + prv.getKeyType() + "," + 
                "dig mech:"+ dig.getMechanismType());
            }
        }else {
            throw new PKIException("8212", "本操作不支持此种机制类型"+
                    " key type:" + prv.getKeyType() + "," + 
                    "dig mech:"+ dig.getMechanismType());
		}
     
        return sigMech;
    }


}
