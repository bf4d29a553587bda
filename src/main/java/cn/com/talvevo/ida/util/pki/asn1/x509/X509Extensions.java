package cn.com.talvevo.ida.util.pki.asn1.x509;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObjectIdentifier;

/**
 * Bouncy Castle's X509Extensions plus the identifiers of the Chinese certificate extensions
 * (GM/T 0015): personal identity code, social insurance number, organisation code, business
 * registration number and taxation number.
 */
public class X509Extensions extends org.bouncycastle.asn1.x509.X509Extensions {

    public static final DERObjectIdentifier JIT_IdentifyCode = new DERObjectIdentifier("1.2.156.10260.4.1.1");
    public static final DERObjectIdentifier JIT_InsuranceNumber = new DERObjectIdentifier("1.2.156.10260.4.1.2");
    public static final DERObjectIdentifier JIT_OrganizationCode = new DERObjectIdentifier("1.2.156.10260.4.1.3");
    public static final DERObjectIdentifier JIT_ICRegistrationNumber = new DERObjectIdentifier("1.2.156.10260.4.1.4");
    public static final DERObjectIdentifier JIT_TaxationNumber = new DERObjectIdentifier("1.2.156.10260.4.1.5");

    public X509Extensions(ASN1Sequence seq) {
        super(seq);
    }
}
