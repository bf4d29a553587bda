package cn.com.talvevo.ida.util.pki.cipher.param;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

/** A recipient who opens a PKCS#7 envelope: its private key and its certificate. */
public class p7recCertKey {
    private final JKey priKey;
    private final X509Cert cert;

    public p7recCertKey(JKey priKey, X509Cert cert) {
        this.priKey = priKey;
        this.cert = cert;
    }

    public JKey getPriKey() {
        return priKey;
    }

    public X509Cert getCert() {
        return cert;
    }
}
