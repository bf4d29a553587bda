package cn.com.talvevo.ida.util.pki.cipher.param;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.crl.X509CRL;
import cn.com.talvevo.ida.util.pki.tsp.TSTInfo;

import org.bouncycastle.asn1.DERObject;

/**
 * The parameters of one PKCS#7 signer or envelope (SetSignParam, SetEnvParam), and what a loaded
 * PKCS#7 holds (content, certificates, CRLs, signer infos, encrypted content, recipients, digest,
 * time-stamp info).
 */
public class P7Param {
    private JKey prvKey;
    private Mechanism signMech;
    private X509Cert[] signCerts;
    private X509CRL[] crls;
    private DERObject[] authData;
    private DERObject[] unAuthData;
    private JKey encKey;
    private Mechanism encMech;
    private X509Cert[] encCerts;
    private Mechanism[] envMech;
    private byte[] source;
    private p7signInfo[] signInfos;
    private byte[] encedData;
    private p7recInfo[] recInfos;
    private p7digInfo digInfo;
    private TSTInfo tstInfo;

    /** A signer: private key, signature mechanism, its certificates (the first is its own). */
    public void SetSignParam(JKey prvKey, Mechanism signMech, X509Cert[] signCerts, X509CRL[] crls,
                             DERObject[] authData, DERObject[] unAuthData) {
        this.prvKey = prvKey;
        this.signMech = signMech;
        this.signCerts = signCerts;
        this.crls = crls;
        this.authData = authData;
        this.unAuthData = unAuthData;
    }

    /** An envelope: content key and cipher, the recipients' certificates and their key ciphers. */
    public void SetEnvParam(JKey encKey, Mechanism encMech, X509Cert[] encCerts, Mechanism[] envMech) {
        this.encKey = encKey;
        this.encMech = encMech;
        this.encCerts = encCerts;
        this.envMech = envMech;
    }

    private static p7CertInfo[] infos(X509Cert[] certs) {
        if (certs == null) {
            return null;
        }
        p7CertInfo[] infos = new p7CertInfo[certs.length];
        for (int i = 0; i < certs.length; i++) {
            JKey pub;
            try {
                pub = certs[i].getPublicKey();
            } catch (PKIException e) {
                pub = null;
            }
            infos[i] = new p7CertInfo(certs[i].getIssuer(), certs[i].getSerialNumber().toString(16), pub, certs[i]);
        }
        return infos;
    }

    public JKey GetPrvKey() {
        return prvKey;
    }

    public Mechanism GetSignMech() {
        return signMech;
    }

    public void SetSignMech(Mechanism signMech) {
        this.signMech = signMech;
    }

    public X509Cert[] GetSignCerts() {
        return signCerts;
    }

    public void SetSignCerts(X509Cert[] signCerts) {
        this.signCerts = signCerts;
    }

    /** The certificates of the signer (or of a loaded PKCS#7): the same as GetSignCerts. */
    public X509Cert[] GetCerts() {
        return signCerts;
    }

    public p7CertInfo[] getSignCertInfos() {
        return infos(signCerts);
    }

    public X509CRL[] GetCrls() {
        return crls;
    }

    public void SetCrls(X509CRL[] crls) {
        this.crls = crls;
    }

    public DERObject[] GetAuthData() {
        return authData;
    }

    public DERObject[] GetunAuthData() {
        return unAuthData;
    }

    public JKey GetEncKey() {
        return encKey;
    }

    public Mechanism GetEncMech() {
        return encMech;
    }

    public void SetEncMech(Mechanism encMech) {
        this.encMech = encMech;
    }

    public X509Cert[] GetEncCerts() {
        return encCerts;
    }

    public p7CertInfo[] getEncCertInfos() {
        return infos(encCerts);
    }

    public Mechanism[] GetEnvMech() {
        return envMech;
    }

    public byte[] GetSource() {
        return source;
    }

    public void SetSource(byte[] source) {
        this.source = source;
    }

    public p7signInfo[] GetSignInfos() {
        return signInfos;
    }

    public void SetSignInfos(p7signInfo[] signInfos) {
        this.signInfos = signInfos;
    }

    public byte[] GetEncedData() {
        return encedData;
    }

    public void SetEncedData(byte[] encedData) {
        this.encedData = encedData;
    }

    public p7recInfo[] GetRecInfos() {
        return recInfos;
    }

    public void SetRecInfos(p7recInfo[] recInfos) {
        this.recInfos = recInfos;
    }

    public p7digInfo GetdigInfo() {
        return digInfo;
    }

    public void SetDigInfo(p7digInfo digInfo) {
        this.digInfo = digInfo;
    }

    public TSTInfo getTstInfo() {
        return tstInfo;
    }

    public void setTstInfo(TSTInfo tstInfo) {
        this.tstInfo = tstInfo;
    }
}
