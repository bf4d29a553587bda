package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.Session;

/** A PKCS#7 structure loaded from its encoding (DER or Base64), ready to be verified. */
public class AndPKCS7 extends PKCS7 {

    public AndPKCS7(byte[] p7, Session session) throws PKIException {
        super(session);
        load(p7);
    }
}
