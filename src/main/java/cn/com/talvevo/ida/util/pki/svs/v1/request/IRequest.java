package cn.com.talvevo.ida.util.pki.svs.v1.request;

import org.bouncycastle.asn1.DEREncodable;

/**
 * Body of an SVS request: its type (0 to 18) and its tagged RequestChoice.
 */
public interface IRequest {

    int getReqType();

    /** The type as written in the envelope (an INTEGER). */
    DEREncodable getRequestType();

    /** The tagged body as written in the envelope. */
    DEREncodable getTag();
}
