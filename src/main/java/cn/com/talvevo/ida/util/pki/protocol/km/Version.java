package cn.com.talvevo.ida.util.pki.protocol.km;

import org.bouncycastle.asn1.DERInteger;

/**
 * Version of the key-management messages (v1 is written as 0).
 */
public class Version {

    public static final DERInteger DEFAULT_VERSION = new DERInteger(0);
}
