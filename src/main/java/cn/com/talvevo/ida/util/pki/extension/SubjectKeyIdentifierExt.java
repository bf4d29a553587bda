package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;

/**
 * The subject key identifier extension of a certificate (Bouncy Castle's SubjectKeyIdentifier) with its critical flag.
 */
public class SubjectKeyIdentifierExt extends SubjectKeyIdentifier {

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public SubjectKeyIdentifierExt(DEROctetString value) {
        super(value);
    }
}
