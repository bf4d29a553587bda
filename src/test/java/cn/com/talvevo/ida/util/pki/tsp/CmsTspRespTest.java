package cn.com.talvevo.ida.util.pki.tsp;

import static cn.com.talvevo.ida.util.pki.PkiFixture.*;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.tspCMSRespInfo;

import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.TreeSet;

public class CmsTspRespTest {

    @Test
    public void cmsSignedDataOfATokenVerifiesAndParsesForRsaAndSm2Signers() throws Exception {
        byte[] digest = SESSION.digest(new Mechanism("SM3"), TspRequestTest.DATA);
        byte[] token = new TSTInfo(new DERObjectIdentifier("1.2.156.112562.3"),
                new MessageImprint(new AlgorithmIdentifier(new DERObjectIdentifier("1.2.156.10197.1.401")), digest),
                new DERInteger(5), new DERGeneralizedTime("20251216073000.5Z"), null, null, null, null, null)
                .getEncoded();
        P7Param rsa = new P7Param();
        rsa.SetSignParam(RSA_USER.getPrivateKey(), new Mechanism("SHA1withRSAEncryption"),
                new X509Cert[] {RSA_USER_CERT}, null, null, null);
        P7Param sm2 = new P7Param();
        sm2.SetSignParam(SM2_USER.getPrivateKey(), new Mechanism("SM3withSM2Encryption"),
                new X509Cert[] {SM2_USER_CERT}, null, null, null);
        byte[] cms = new CmsTspResp(SESSION).genResp(token, new P7Param[] {rsa, sm2}, null);

        assertTrue(new CmsTspResp(SESSION).verifyResp(cms, null));
        tspCMSRespInfo info = new CmsTspResp(SESSION).parserResp(cms);
        assertArrayEquals(token, info.getCmsData());
        assertArrayEquals(digest, info.getDigest());
        assertEquals(1765870200500L, info.getGTime().getTime());
        assertEquals("SHA1", info.getDigestMech().getMechanismType());
        assertEquals(2, info.getSingersInfo().length);
        assertEquals(new TreeSet<String>(Arrays.asList("SHA1withRSAEncryption", "SM3withSM2Encryption")),
                new TreeSet<String>(Arrays.asList(info.getSingersInfo()[0].getSignMech(),
                        info.getSingersInfo()[1].getSignMech())));
        assertTrue(Math.abs(info.getDate().getTime() - new Date().getTime()) < 60000);

        int at = TspRespTest.indexOf(cms, digest);
        cms[at] ^= 1;
        assertFalse(new CmsTspResp(SESSION).verifyResp(cms, null));
    }

    @Test
    public void generalizedTimeSigningTimeFromTheCallersAttributesIsReadBack() throws Exception {
        P7Param sm2 = new P7Param();
        sm2.SetSignParam(SM2_USER.getPrivateKey(), new Mechanism("SM3withSM2Encryption"),
                new X509Cert[] {SM2_USER_CERT}, null, null, null);
        byte[] token = new TSTInfo(new DERObjectIdentifier("1.2.156.112562.3"),
                new MessageImprint(new AlgorithmIdentifier(new DERObjectIdentifier("1.2.156.10197.1.401")), new byte[32]),
                new DERInteger(5), new DERGeneralizedTime("20251216073000Z"), null, null, null, null, null).getEncoded();
        String[] times = {"20251216073000Z", "20251216073000.5Z"};
        long[] millis = {1765870200000L, 1765870200500L};
        for (int i = 0; i < times.length; i++) {
            Attribute at = new Attribute(CMSAttributes.signingTime, new DERSet(new DERGeneralizedTime(times[i])));
            byte[] cms = new CmsTspResp(SESSION).genResp(token, new P7Param[] {sm2},
                    new AttributeTable(new DERSet(at)));
            assertEquals(millis[i], new CmsTspResp(SESSION).parserResp(cms).getDate().getTime());
        }
    }
}
