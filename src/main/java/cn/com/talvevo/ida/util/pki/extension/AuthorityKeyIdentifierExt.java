package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;

/**
 * The authority key identifier extension of a certificate (Bouncy Castle's AuthorityKeyIdentifier) with its critical flag.
 */
public class AuthorityKeyIdentifierExt extends AuthorityKeyIdentifier {

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public AuthorityKeyIdentifierExt(ASN1Sequence value) {
        super(value);
    }
}
