package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.KeyUsage;

/**
 * The key usage extension of a certificate (Bouncy Castle's KeyUsage) with its critical flag.
 */
public class KeyUsageExt extends KeyUsage {

    private boolean critical;

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isCritical() {
        return critical;
    }

    public KeyUsageExt(DERBitString value) {
        super(value);
    }
}
