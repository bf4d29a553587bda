package cn.com.talvevo.ida.util.pki.cipher.param;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

/**
 * A PKCS#7 signer or recipient named by issuer and serial (hex), with its public key, and its
 * certificate when one is known.
 */
public class p7CertInfo {
    private final String issuer;
    private final String serialNumber;
    private final JKey pubKey;
    private final X509Cert cert;

    public p7CertInfo(String issuer, String serialNumber, JKey pubKey, X509Cert cert) {
        this.issuer = issuer;
        this.serialNumber = serialNumber;
        this.pubKey = pubKey;
        this.cert = cert;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public JKey getPubKey() {
        return pubKey;
    }

    public X509Cert getCert() {
        return cert;
    }
}
