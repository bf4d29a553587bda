package cn.com.talvevo.ida.util.pki.protocol.km;

import org.bouncycastle.asn1.DEREncodable;

/**
 * A response body of KSRespond; its type is the context tag it travels under (0 key, 1 restored
 * key, 2 revoked, 3 error).
 */
public interface KMProtocolRespond extends DEREncodable {

    int getRespondType();
}
