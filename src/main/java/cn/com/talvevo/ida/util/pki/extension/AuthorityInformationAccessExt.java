package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;

/**
 * The authority information access extension of a certificate (Bouncy Castle's AuthorityInformationAccess) with its critical flag.
 */
public class AuthorityInformationAccessExt extends AuthorityInformationAccess {

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public AuthorityInformationAccessExt(ASN1Sequence value) {
        super(value);
    }
}
