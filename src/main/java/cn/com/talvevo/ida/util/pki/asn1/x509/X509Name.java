package cn.com.talvevo.ida.util.pki.asn1.x509;

import org.bouncycastle.asn1.ASN1Sequence;

import java.util.Map;

/**
 * Bouncy Castle's X509Name with the toolkit's name rules: a map that a caller sets on a parsed
 * subject (PKCS10 sets an empty one, i.e. no extra rules).
 */
public class X509Name extends org.bouncycastle.asn1.x509.X509Name {

    private Map rules;

    public X509Name(String dirName) {
        super(dirName);
    }

    public X509Name(ASN1Sequence seq) {
        super(seq);
    }

    public void setRules(Map rules) {
        this.rules = rules;
    }
}
