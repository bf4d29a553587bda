package cn.com.talvevo.ida.util.pki.svs.v1;

import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.svs.v1.request.IRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.SignDataRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.request.impl.VerifySignedMessageFinalRequest;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.SignDataRespond;
import cn.com.talvevo.ida.util.pki.svs.v1.respond.impl.VerifySignedMessageFinalRespond;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.junit.Test;

import java.util.Date;

public class SVSMessageTest {

    static final Date TIME = new Date(1765870200000L);

    static DERTaggedObject body(int type) {
        return new DERTaggedObject(true, type, new DERSequence(new ASN1Encodable[] {new DERInteger(type),
                new DEROctetString("data to sign".getBytes())}));
    }

    static byte[] encode(IRequest body) throws SVSException {
        SVSRequest req = new SVSRequest(body);
        req.setTime(TIME);
        return req.encode();
    }

    @Test
    public void requestEnvelopeEncodesAndDecodesBackWithItsBody() throws Exception {
        byte[] enc = encode(new SignDataRequest(body(3)));
        SVSRequest back = new SVSRequest(enc);
        assertEquals(0, back.getVersion());
        assertEquals(3, back.getReqType());
        assertTrue(back.getRequest() instanceof SignDataRequest);
        assertEquals(body(3), back.getRequest().getTag());
        assertEquals(TIME, back.getTime());
        assertArrayEquals(enc, back.encode());

        SVSRequest last = new SVSRequest(encode(new VerifySignedMessageFinalRequest(body(18))));
        assertTrue(last.getRequest() instanceof VerifySignedMessageFinalRequest);
    }

    @Test
    public void respondEnvelopeEncodesAndDecodesBackWithItsBody() throws Exception {
        SVSRespond resp = new SVSRespond(0, new SignDataRespond(body(3)));
        resp.setTime(TIME);
        byte[] enc = resp.encode();
        SVSRespond back = new SVSRespond(enc);
        assertEquals(0, back.getRespStatus());
        assertEquals(3, back.getReqType());
        assertTrue(back.getRespond() instanceof SignDataRespond);
        assertEquals(body(3), back.getRespond().getTag());
        assertEquals(TIME, back.getTime());
        assertArrayEquals(enc, back.encode());

        SVSRespond failed = new SVSRespond(7, new VerifySignedMessageFinalRespond(body(18)));
        failed.setTime(TIME);
        SVSRespond failedBack = new SVSRespond(failed.encode());
        assertEquals(7, failedBack.getRespStatus());
        assertTrue(failedBack.getRespond() instanceof VerifySignedMessageFinalRespond);
    }

    @Test
    public void unknownRequestTypeFailsWithVersionAndTypeAttached() throws Exception {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DERInteger(0));
        v.add(new DERInteger(19));
        v.add(body(19));
        v.add(new DERGeneralizedTime(TIME));
        try {
            new SVSRequest(new DERSequence(v).getEncoded());
            fail();
        } catch (SVSException e) {
            assertEquals("01FFFFFF", e.getCode());
            assertEquals(0, e.getVersion());
            assertEquals(19, e.getType());
        }
    }
}
