package cn.com.talvevo.ida.util.pki.cms;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERSet;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;

import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Bouncy Castle's CMSSignedDataGenerator with the digests and signatures made by a Session and
 * the signer's private key as a JKey. Each signer gets the standard signed attributes
 * (contentType, signingTime, messageDigest) besides its own; with a date format set, signingTime
 * is a GeneralizedTime in that format.
 */
public class JITCMSSignedDataGenerator extends CMSSignedDataGenerator {

    private final Session session;
    private final List<Signer> signers = new ArrayList<Signer>();
    private SimpleDateFormat dateF;

    public JITCMSSignedDataGenerator(Session session) {
        this.session = session;
    }

    public void setDateF(SimpleDateFormat dateF) {
        this.dateF = dateF;
    }

    public void addSigner(JKey prvKey, X509Certificate cert, String encOid, String digOid,
                          AttributeTable signedAttr, AttributeTable unsignedAttr) {
        signers.add(new Signer(prvKey, cert, encOid, digOid, signedAttr, unsignedAttr));
    }

    /** Signs the content with every signer added, through the given session (else this one's). */
    public org.bouncycastle.cms.CMSSignedData generate(String contentOid, CMSProcessable content,
                                                       boolean encapsulate, Session session) throws PKIException {
        Session s = session != null ? session : this.session;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            content.write(bos);
            byte[] data = bos.toByteArray();
            DERObjectIdentifier contentType = new DERObjectIdentifier(contentOid);
            ASN1EncodableVector digestAlgs = new ASN1EncodableVector();
            ASN1EncodableVector infos = new ASN1EncodableVector();
            for (Signer signer : signers) {
                AttributeTable signedAttr = signer.signedAttr;
                Mechanism signMech = CMSSignedData.signMech(signer.digOid, signer.encOid);
                AlgorithmIdentifier digAlg = new AlgorithmIdentifier(new DERObjectIdentifier(signer.digOid), DERNull.INSTANCE);
                byte[] hash = s.digest(Mechanism.signMech2DigMech(signMech), data);
                Hashtable attrs = new DefaultSignedAttributeTableGenerator(signedAttr)
                        .getAttributes(getBaseParameters(contentType, digAlg, hash)).toHashtable();
                if (dateF != null && (signedAttr == null || signedAttr.get(CMSAttributes.signingTime) == null)) {
                    attrs.put(CMSAttributes.signingTime, new Attribute(CMSAttributes.signingTime,
                            new DERSet(new DERGeneralizedTime(dateF.format(new Date())))));
                }
                ASN1Set signedSet = getAttributeSet(new AttributeTable(attrs));
                byte[] signature = s.sign(signMech, signer.prvKey, signedSet.getEncoded(ASN1Encodable.DER));
                DERObjectIdentifier enc = new DERObjectIdentifier(signer.encOid);
                AlgorithmIdentifier encAlg = enc.equals(PKCSObjectIdentifiers.rsaEncryption)
                        ? new AlgorithmIdentifier(enc, DERNull.INSTANCE) : new AlgorithmIdentifier(enc);
                TBSCertificateStructure tbs = TBSCertificateStructure.getInstance(
                        ASN1Object.fromByteArray(signer.cert.getTBSCertificate()));
                SignerIdentifier sid = new SignerIdentifier(
                        new IssuerAndSerialNumber(tbs.getIssuer(), tbs.getSerialNumber().getValue()));
                digestAlgs.add(digAlg);
                infos.add(new SignerInfo(sid, digAlg, signedSet, encAlg, new DEROctetString(signature),
                        getAttributeSet(signer.unsignedAttr)));
            }
            ContentInfo encapInfo = new ContentInfo(contentType, encapsulate ? new DEROctetString(data) : null);
            SignedData sd = new SignedData(new DERSet(digestAlgs), encapInfo, toSet(_certs), toSet(_crls),
                    new DERSet(infos));
            return new org.bouncycastle.cms.CMSSignedData(content,
                    new ContentInfo(CMSObjectIdentifiers.signedData, sd));
        } catch (PKIException e) {
            throw e;
        } catch (Exception e) {
            throw new PKIException("8213", "产生P7结构失败", e);
        }
    }

    /** The certificates or CRLs in the order given, as Bouncy Castle's generator writes them. */
    private static ASN1Set toSet(List list) {
        if (list.isEmpty()) {
            return null;
        }
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (Object o : list) {
            v.add((DEREncodable) o);
        }
        return new BERSet(v);
    }

    private static final class Signer {
        final JKey prvKey;
        final X509Certificate cert;
        final String encOid;
        final String digOid;
        final AttributeTable signedAttr;
        final AttributeTable unsignedAttr;

        Signer(JKey prvKey, X509Certificate cert, String encOid, String digOid, AttributeTable signedAttr,
               AttributeTable unsignedAttr) {
            this.prvKey = prvKey;
            this.cert = cert;
            this.encOid = encOid;
            this.digOid = digOid;
            this.signedAttr = signedAttr;
            this.unsignedAttr = unsignedAttr;
        }
    }
}
