package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;

/** A certificate chain sent as a PKCS#7 signedData with no signers (a .p7b). */
public class P7B {

    /** The certificates of a P7B given as DER or Base64. */
    public X509Cert[] parseP7b(byte[] p7b) throws PKIException {
        PKCS7 p7 = new PKCS7();
        if (p7.load(p7b) != PKCS7.PKCS7_CONTENT_TYPE_SIGNEDDATA) {
            throw new PKIException("8212", "解析P7失败, not a p7b.");
        }
        X509Cert[] certs = p7.GetP7Cnt().GetSignCerts();
        return certs == null ? new X509Cert[0] : certs;
    }
}
