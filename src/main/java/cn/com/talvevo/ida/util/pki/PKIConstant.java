package cn.com.talvevo.ida.util.pki;

import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/** Constants of the toolkit: signature algorithm identifiers and their mechanism names. */
public class PKIConstant {

    public static final Map<DERObjectIdentifier, String> oid2SigAlgName = new HashMap<DERObjectIdentifier, String>();

    static {
        oid2SigAlgName.put(PKCSObjectIdentifiers.md2WithRSAEncryption, "MD2withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.md5WithRSAEncryption, "MD5withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha1WithRSAEncryption, "SHA1withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha1WithRSAEncryption_v1, "SHA1withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha224WithRSAEncryption, "SHA224withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha256WithRSAEncryption, "SHA256withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha384WithRSAEncryption, "SHA384withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha512WithRSAEncryption, "SHA512withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha1WithDSA, "SHA1withDSA");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha1WithECEncryption, "SHA1withECDSA");
        oid2SigAlgName.put(X9ObjectIdentifiers.ecdsa_with_SHA224, "SHA224withECDSA");
        oid2SigAlgName.put(X9ObjectIdentifiers.ecdsa_with_SHA256, "SHA256withECDSA");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sm2_with_sm3, "SM3withSM2Encryption");
    }
}
