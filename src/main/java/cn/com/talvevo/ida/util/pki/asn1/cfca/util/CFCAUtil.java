package cn.com.talvevo.ida.util.pki.asn1.cfca.util;

import cn.com.talvevo.ida.util.pki.asn1.cfca.CFCATempPublicKeyInfo;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class CFCAUtil {

    /** The temporary public key info for the key of the given subject public key info. */
    public static CFCATempPublicKeyInfo paserSubjectPublicKeyInfo2CFCATempPublicKeyInfo(SubjectPublicKeyInfo spki) {
        return new CFCATempPublicKeyInfo(spki.getPublicKeyData().getBytes());
    }
}
