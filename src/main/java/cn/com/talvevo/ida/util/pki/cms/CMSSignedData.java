package cn.com.talvevo.ida.util.pki.cms;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A CMS SignedData with encapsulated content, checked through a Session: every signer must have
 * its certificate in the data (or among those given), be valid at its signing time, match the messageDigest attribute
 * with the content, and carry a signature that the certificate's public key verifies.
 */
public class CMSSignedData {

    private final Session session;
    private SimpleDateFormat dateF;
    private org.bouncycastle.cms.CMSSignedData signedData;

    public CMSSignedData(Session session) {
        this.session = session;
    }

    /** The format of a signingTime written as GeneralizedTime (see JITCMSSignedDataGenerator). */
    public void setDateF(SimpleDateFormat dateF) {
        this.dateF = dateF;
    }

    public void load(byte[] data) throws PKIException {
        try {
            signedData = new org.bouncycastle.cms.CMSSignedData(data);
        } catch (Exception e) {
            throw new PKIException("8212", "解析P7失败", e);
        }
    }

    public boolean verify() throws PKIException {
        return verify(null);
    }

    /** Verifies with the signers' certificates found in the data, else among the given ones. */
    public boolean verify(X509Cert[] given) throws PKIException {
        try {
            byte[] content = (byte[]) signedData.getSignedContent().getContent();
            ASN1Set certs = SignedData.getInstance(signedData.getContentInfo().getContent()).getCertificates();
            Iterator it = signedData.getSignerInfos().getSigners().iterator();
            if (!it.hasNext()) {
                return false;
            }
            while (it.hasNext()) {
                SignerInformation si = (SignerInformation) it.next();
                X509Cert cert = findCert(certs, given, si.getSID());
                if (cert == null) {
                    return false;
                }
                Mechanism signMech = signMech(si.getDigestAlgOID(), si.getEncryptionAlgOID());
                byte[] signed = content;
                AttributeTable attrs = si.getSignedAttributes();
                if (attrs != null) {
                    Attribute md = attrs.get(CMSAttributes.messageDigest);
                    byte[] digest = session.digest(Mechanism.signMech2DigMech(signMech), content);
                    if (md == null || !Arrays.equals(digest,
                            ASN1OctetString.getInstance(md.getAttrValues().getObjectAt(0)).getOctets())) {
                        return false;
                    }
                    Attribute st = attrs.get(CMSAttributes.signingTime);
                    Date when = st == null ? null : signingTime(st.getAttrValues().getObjectAt(0));
                    if (when != null && !cert.checkValidity(when)) {
                        return false;
                    }
                    signed = si.getEncodedSignedAttributes();
                }
                if (!session.verifySign(signMech, cert.getPublicKey(), signed, si.getSignature())) {
                    return false;
                }
            }
            return true;
        } catch (PKIException e) {
            throw e;
        } catch (Exception e) {
            throw new PKIException("8212", "验证P7失败", e);
        }
    }

    private Date signingTime(DEREncodable value) throws Exception {
        if (dateF != null && value instanceof DERGeneralizedTime) {
            Date d = dateF.parse(((DERGeneralizedTime) value).getTimeString(), new ParsePosition(0));
            if (d != null) {
                return d;
            }
        }
        return Time.getInstance(value).getDate();
    }

    private static X509Cert findCert(ASN1Set certs, X509Cert[] given, SignerId sid) throws Exception {
        List<X509Cert> all = new ArrayList<X509Cert>();
        for (int i = 0; certs != null && i < certs.size(); i++) {
            all.add(new X509Cert(X509CertificateStructure.getInstance(certs.getObjectAt(i))));
        }
        if (given != null) {
            all.addAll(Arrays.asList(given));
        }
        for (X509Cert cert : all) {
            if (cert.getSerialNumber().equals(sid.getSerialNumber())
                    && Arrays.equals(cert.getCertStructure().getIssuer().getEncoded(), sid.getIssuerAsBytes())) {
                return cert;
            }
        }
        return null;
    }

    /** The signature mechanism of a digest and a signature algorithm: RSA with a digest, or SM2 with SM3. */
    static Mechanism signMech(String digOid, String encOid) throws PKIException {
        Mechanism dig = Mechanism.GetOid2Mech(new DERObjectIdentifier(digOid));
        if (dig != null && encOid.equals(PKCSObjectIdentifiers.rsaEncryption.getId())) {
            return new Mechanism(dig.getMechanismType() + "withRSAEncryption");
        }
        if (dig != null && dig.getMechanismType().equals("SM3") && encOid.equals(PKCSObjectIdentifiers.SM2_SIGN.getId())) {
            return new Mechanism("SM3withSM2Encryption");
        }
        throw new PKIException("8212", "本操作不支持此种机制类型 " + digOid + "/" + encOid);
    }
}
