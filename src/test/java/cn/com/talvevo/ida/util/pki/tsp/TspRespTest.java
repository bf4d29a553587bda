package cn.com.talvevo.ida.util.pki.tsp;

import static cn.com.talvevo.ida.util.pki.PkiFixture.*;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7signInfo;
import cn.com.talvevo.ida.util.pki.cipher.param.tspCMSRespInfo;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.Test;

import java.math.BigInteger;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class TspRespTest {

    static final String POLICY = "1.2.156.112562.2";
    static final PKIStatusInfo GRANTED = new PKIStatusInfo(PKIStatus.GRANTED);

    static P7Param tsa(JKeyPair keys, X509Cert... certs) {
        P7Param p = new P7Param();
        p.SetSignParam(keys.getPrivateKey(), null, certs, null, null, null);
        return p;
    }

    static byte[] request(String digMech) throws Exception {
        TspRequest r = new TspRequest(SESSION, TspRequestTest.DATA, true, new Mechanism(digMech));
        r.setNonce(BigInteger.TEN);
        return r.genReq();
    }

    static tspCMSRespInfo verifiedToken(byte[] resp) throws Exception {
        assertTrue(new TspResp(SESSION).verifyResp(resp, null));
        return new TspResp(SESSION).parserResp(resp);
    }

    static TSTInfo tstInfo(tspCMSRespInfo info) throws Exception {
        return TSTInfo.getInstance(Parser.writeBytes2DERObj(info.getCmsData()));
    }

    @Test
    public void tsaAnswersARequestAndTheTokenVerifiesAndParses() throws Exception {
        Date time = new Date(1765870200123L); // 123 ms were written as ".0123" and read back as 12 ms
        Attribute extra = new Attribute(new DERObjectIdentifier("1.2.3.4.5"), new DERSet(new DERUTF8String("x")));
        Hashtable<DERObjectIdentifier, Attribute> attrs = new Hashtable<DERObjectIdentifier, Attribute>();
        attrs.put(extra.getAttrType(), extra);
        byte[] resp = new TspResp(SESSION).genResp(request("SHA256"), POLICY, BigInteger.valueOf(77), time,
                new Accuracy(new DERInteger(1), null, null), false, GRANTED,
                new GeneralName(GeneralName.dNSName, "tsa.test"), null,
                new P7Param[] {tsa(RSA_USER, RSA_USER_CERT, RSA_CA_CERT)}, new AttributeTable(attrs));
        tspCMSRespInfo info = verifiedToken(resp);
        assertArrayEquals(SESSION.digest(new Mechanism("SHA256"), TspRequestTest.DATA), info.getDigest());
        assertEquals(time, info.getGTime());
        assertEquals("SHA256", info.getDigestMech().getMechanismType());
        assertNotNull(info.getDate());
        assertEquals(extra, new AttributeTable(new DERSet(info.getAuths())).get(extra.getAttrType()));
        p7signInfo signer = info.getSingersInfo()[0];
        assertEquals("SHA256withRSAEncryption", signer.getSignMech());
        assertEquals("1234", signer.getSn());
        assertArrayEquals(RSA_USER_CERT.getEncoded(), info.getCertInfo()[0].getCert().getEncoded());
        TSTInfo tst = tstInfo(info);
        assertEquals(POLICY, tst.getPolicy().getId());
        assertEquals(BigInteger.valueOf(77), tst.getSerialNumber().getValue());
        assertEquals(BigInteger.TEN, tst.getNonce().getValue());
        assertEquals(1, tst.getAccuracy().getSeconds().getValue().intValue());
        assertEquals("20251216073000.123Z", tst.genTime.getTimeString());
        assertEquals(GeneralName.dNSName, tst.getTsa().getTagNo());

        // Bouncy Castle's own verifier accepts the token's signature as well
        TimeStampResp tsr = TimeStampResp.getInstance(Parser.writeBytes2DERObj(resp));
        CMSSignedData token = new CMSSignedData(tsr.getTimeStampToken());
        SignerInformation si = (SignerInformation) token.getSignerInfos().getSigners().iterator().next();
        assertTrue(si.verify(Parser.convertX509Cert2JavaCert(RSA_USER_CERT), "BC"));
    }

    @Test
    public void genTimeHasNoTrailingZerosInItsFraction() throws Exception {
        String[] expected = {"20251216073000.12Z", "20251216073000Z"};
        long[] millis = {1765870200120L, 1765870200000L};
        for (int i = 0; i < millis.length; i++) {
            byte[] resp = new TspResp(SESSION).genResp(request("SHA1"), POLICY, BigInteger.ONE, new Date(millis[i]),
                    null, false, GRANTED, null, null, new P7Param[] {tsa(RSA_USER, RSA_USER_CERT)}, null);
            tspCMSRespInfo info = new TspResp(SESSION).parserResp(resp);
            assertEquals(expected[i], tstInfo(info).genTime.getTimeString());
            assertEquals(new Date(millis[i]), info.getGTime());
        }
    }

    @Test
    public void sm2TokenIsSignedWithTheSm2SignatureOidSoItParses() throws Exception {
        // the SM2 encryption OID was written, which the parsers refuse
        byte[] resp = new TspResp(SESSION).genResp(request("SM3"), POLICY, BigInteger.ONE, new Date(), null, true,
                GRANTED, null, null, new P7Param[] {tsa(SM2_USER, SM2_USER_CERT)}, null);
        tspCMSRespInfo info = verifiedToken(resp);
        assertEquals("SM3withSM2Encryption", info.getSingersInfo()[0].getSignMech());
        assertTrue(tstInfo(info).getOrdering().isTrue());
    }

    @Test
    public void tsaWorksWithoutTheSunProviderAsOnAndroid() throws Exception {
        Provider sun = Security.getProvider("SUN");
        int pos = java.util.Arrays.asList(Security.getProviders()).indexOf(sun) + 1;
        Security.removeProvider("SUN");
        byte[] resp;
        try {
            resp = new TspResp(SESSION).genResp(request("SHA256"), POLICY, BigInteger.ONE, new Date(), null, false,
                    GRANTED, null, null, new P7Param[] {tsa(RSA_USER, RSA_USER_CERT)}, null);
        } finally {
            Security.insertProviderAt(sun, pos);
        }
        assertTrue(new TspResp(SESSION).verifyResp(resp, null));
    }

    @Test
    public void srcAndPdfVariantsStampGivenDataAndNameTheSigningCertificate() throws Exception {
        byte[] other = "other data".getBytes();
        P7Param[] signers = {tsa(RSA_USER, RSA_USER_CERT)};
        SimpleDateFormat dateF = new SimpleDateFormat("yyyyMMddHHmmss'Z'");
        TspResp tsa = new TspResp(SESSION);
        tsa.setDateF(dateF); // also the signingTime's format, read back through the parser's
        byte[] src = tsa.genResp_src(request("SHA256"), other, true, POLICY, BigInteger.ONE,
                new Date(), null, false, GRANTED, null, null, signers, null, new Mechanism("SHA1"));
        TspResp parser = new TspResp(SESSION);
        parser.setDateF(dateF);
        assertTrue(parser.verifyResp(src, null));
        tspCMSRespInfo srcInfo = parser.parserResp(src);
        assertArrayEquals(SESSION.digest(new Mechanism("SHA256"), other), srcInfo.getDigest());
        assertTrue(Math.abs(srcInfo.getDate().getTime() - System.currentTimeMillis()) < 60000);

        byte[] pdf = new TspResp(SESSION).genResp_pdf(request("SHA256"), POLICY, BigInteger.ONE, new Date(), null,
                false, GRANTED, null, null, signers, null, new Mechanism("SHA1"));
        tspCMSRespInfo info = verifiedToken(pdf);
        assertArrayEquals(SESSION.digest(new Mechanism("SHA256"), TspRequestTest.DATA), info.getDigest());
        byte[] certHash = null;
        for (Object a : info.getAuths()) {
            Attribute attr = Attribute.getInstance(a);
            if (attr.getAttrType().getId().equals("1.2.840.113549.1.9.16.2.12")) {
                ASN1Sequence essCertId = (ASN1Sequence) ((ASN1Sequence) ((ASN1Sequence) attr.getAttrValues()
                        .getObjectAt(0)).getObjectAt(0)).getObjectAt(0);
                certHash = ASN1OctetString.getInstance(essCertId.getObjectAt(0)).getOctets();
            }
        }
        assertArrayEquals(SESSION.digest(new Mechanism("SHA1"), RSA_USER_CERT.getEncoded()), certHash);
    }

    @Test
    public void tokenWithoutCertificatesVerifiesWithTheGivenOnes() throws Exception {
        TspRequest r = new TspRequest(SESSION, TspRequestTest.DATA, true, new Mechanism("SHA256"));
        r.setCertReq(false);
        byte[] resp = new TspResp(SESSION).genResp(r.genReq(), POLICY, BigInteger.ONE, new Date(), null, false,
                GRANTED, null, null, new P7Param[] {tsa(RSA_USER, RSA_USER_CERT)}, null);
        assertNull(new TspResp(SESSION).parserResp(resp).getCertInfo()[0].getCert());
        assertFalse(new TspResp(SESSION).verifyResp(resp, null));
        assertTrue(new TspResp(SESSION).verifyResp(resp, new X509Cert[] {RSA_CA_CERT, RSA_USER_CERT}));
    }

    @Test
    public void tamperedTokenDoesNotVerify() throws Exception {
        byte[] resp = new TspResp(SESSION).genResp(request("SHA256"), POLICY, BigInteger.ONE, new Date(), null, false,
                GRANTED, null, null, new P7Param[] {tsa(RSA_USER, RSA_USER_CERT)}, null);
        byte[] imprint = SESSION.digest(new Mechanism("SHA256"), TspRequestTest.DATA);
        int at = indexOf(resp, imprint);
        resp[at] ^= 1;
        assertFalse(new TspResp(SESSION).verifyResp(resp, null));
    }

    @Test
    public void eachOfTwoSignersSignsWithTheRequestedDigestAndNamesItsOwnCertificate() throws Exception {
        P7Param[] signers = {tsa(SM2_USER, SM2_USER_CERT), tsa(SM2_CA, SM2_CA_CERT)};
        byte[] resp = new TspResp(SESSION).genResp_pdf(request("SM3"), POLICY, BigInteger.ONE, new Date(), null,
                false, GRANTED, null, null, signers, null, new Mechanism("SHA1"));
        p7signInfo[] infos = verifiedToken(resp).getSingersInfo();
        assertEquals(2, infos.length);
        for (p7signInfo signer : infos) {
            assertEquals("SM3withSM2Encryption", signer.getSignMech());
            X509Cert cert = signer.getSn().equals("5678") ? SM2_USER_CERT : SM2_CA_CERT;
            assertArrayEquals(SESSION.digest(new Mechanism("SHA1"), cert.getEncoded()), certIdHash(signer));
        }
    }

    /** The hash of the first ESS certificate ID in the signer's signing-certificate attribute. */
    static byte[] certIdHash(p7signInfo signer) {
        Attribute attr = new AttributeTable(new DERSet(signer.getAuths()))
                .get(new DERObjectIdentifier("1.2.840.113549.1.9.16.2.12"));
        ASN1Sequence essCertId = (ASN1Sequence) ((ASN1Sequence) ((ASN1Sequence) attr.getAttrValues()
                .getObjectAt(0)).getObjectAt(0)).getObjectAt(0);
        return ASN1OctetString.getInstance(essCertId.getObjectAt(0)).getOctets();
    }

    static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        throw new AssertionError("not found");
    }
}
