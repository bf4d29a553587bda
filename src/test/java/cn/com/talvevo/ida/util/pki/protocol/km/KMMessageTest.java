package cn.com.talvevo.ida.util.pki.protocol.km;

import static cn.com.talvevo.ida.util.pki.PkiFixture.*;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.junit.Test;

import java.math.BigInteger;
import java.util.Date;

public class KMMessageTest {

    static final AlgorithmIdentifier SIG_ALG =
            new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
    static final DERGeneralizedTime TIME = new DERGeneralizedTime(new Date(1765870200000L));

    static EntName name(String dn) {
        return new EntName(new DERSequence(new ASN1Encodable[] {new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1),
                new GeneralName(GeneralName.directoryName, dn), new DEROctetString(new byte[20]), new DERInteger(1)}));
    }

    static byte[] sign(DEREncodable body) throws Exception {
        return SESSION.sign(new Mechanism("SHA256withRSAEncryption"), RSA_USER.getPrivateKey(),
                Parser.writeDERObj2Bytes(body));
    }

    @Test
    public void caRequestEncodesAndDecodesBackWithItsSignedBody() throws Exception {
        KSRequest ks = new KSRequest(name("CN=CA,C=CN"), TIME, new RevokeKeyRequest(new DERInteger(99)),
                BigInteger.valueOf(5));
        CARequest req = new CARequest(ks, SIG_ALG, sign(ks.getDERObject()));
        CARequest back = new CARequest(req.getEncoded());
        assertArrayEquals(req.getEncoded(), back.getEncoded());
        KSRequest ksBack = back.getKsRequest();
        assertEquals(BigInteger.valueOf(5), ksBack.getTaskNO());
        assertEquals(TIME, ksBack.getRequestTime());
        // a one-INTEGER SEQUENCE under an implicit tag comes back as the INTEGER alone
        assertEquals(BigInteger.valueOf(99), ((RevokeKeyRequest) ksBack.getRequestContent()).getUserCertNo().getValue());
        assertTrue(SESSION.verifySign(new Mechanism("SHA256withRSAEncryption"), RSA_USER.getPublicKey(),
                Parser.writeDERObj2Bytes(ksBack.getDERObject()), back.getSignatureValue()));
    }

    @Test
    public void kmRespondEncodesAndDecodesBackForEachKindOfBody() throws Exception {
        KMProtocolRespond[] bodies = {
                new RetKeyRespond(new DERSequence(new ASN1Encodable[] {new DERInteger(99), TIME, TIME})),
                new RestoreKeyRespond(new DERSequence(new ASN1Encodable[] {new DERInteger(99), TIME})),
                new RevokeKeyRespond(new DERSequence(new DERInteger(99))),
                new ErrorPkgRespond(new DERSequence(new ASN1Encodable[] {new DERInteger(3), new DERInteger(1)}))};
        for (KMProtocolRespond body : bodies) {
            KSRespond ks = new KSRespond(name("CN=KM,C=CN"), TIME, body, BigInteger.ONE);
            KMRespond resp = new KMRespond(ks, SIG_ALG, sign(ks));
            KMRespond back = new KMRespond(resp.getEncoded());
            assertArrayEquals(resp.getEncoded(), back.getEncoded());
            assertEquals(body.getClass(), back.getKsRespond().getRespondContent().getClass());
            assertEquals(body.getDERObject(), back.getKsRespond().getRespondContent().getDERObject());
        }
    }
}
