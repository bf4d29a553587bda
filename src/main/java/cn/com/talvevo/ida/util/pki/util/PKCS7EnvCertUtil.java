package cn.com.talvevo.ida.util.pki.util;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;

import java.io.ByteArrayOutputStream;

/** Hands the recipients of an envelope to the native PKCS#7 library. */
public class PKCS7EnvCertUtil {

    /** The DER encodings of the certificates, one after the other. */
    public static byte[] concatCert(X509Cert[] certs) throws PKIException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; certs != null && i < certs.length; i++) {
            byte[] der = certs[i].getEncoded();
            out.write(der, 0, der.length);
        }
        return out.toByteArray();
    }
}
