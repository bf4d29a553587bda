package cn.com.talvevo.ida.util.pki.svs.v1.respond;

import org.bouncycastle.asn1.DEREncodable;

/**
 * Body of an SVS response: the type of the request it answers and its tagged RespondChoice.
 */
public interface IRespond {

    /** The type as written in the envelope (an INTEGER). */
    DEREncodable getRespondType();

    /** The tagged body as written in the envelope. */
    DEREncodable getTag();
}
