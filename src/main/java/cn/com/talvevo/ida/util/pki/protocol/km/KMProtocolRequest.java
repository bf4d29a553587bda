package cn.com.talvevo.ida.util.pki.protocol.km;

import org.bouncycastle.asn1.DEREncodable;

/**
 * A request body of KSRequest; its type is the context tag it travels under (0 apply, 1 restore,
 * 2 revoke).
 */
public interface KMProtocolRequest extends DEREncodable {

    int getRequestType();
}
