package cn.com.talvevo.ida.util.pki.pkcs;

import static cn.com.talvevo.ida.util.pki.PkiFixture.*;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.tsp.TSTInfo;

import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.Test;

import java.util.Date;

public class PKCS7TspTest {

    private static P7Param signer(JKeyPair keys, X509Cert cert, String mech, String dig, byte[] tstDer) throws Exception {
        DERObject[] attrs = {
                new Attribute(PKCSObjectIdentifiers.pkcs_9_at_contentType, new DERSet(PKCSObjectIdentifiers.id_ct_TSTInfo)).getDERObject(),
                new Attribute(PKCSObjectIdentifiers.pkcs_9_at_messageDigest,
                        new DERSet(new DEROctetString(SESSION.digest(new Mechanism(dig), tstDer)))).getDERObject()};
        P7Param p = new P7Param();
        p.SetSignParam(keys.getPrivateKey(), new Mechanism(mech), new X509Cert[] {cert}, null, attrs, null);
        return p;
    }

    /** Each signer with its own attributes (the digest of the TSTInfo in its own algorithm). */
    @Test
    public void timeStampTokenIsSignedByEachSignerAndVerifies() throws Exception {
        TSTInfo tst = TSTInfo.getInstance(new org.bouncycastle.asn1.tsp.TSTInfo(new DERObjectIdentifier("1.2.3.4.1"),
                new MessageImprint(new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption), new byte[20]),
                new DERInteger(77), new DERGeneralizedTime(new Date(1700000000000L)), null, null, null, null, null)
                .getDERObject());
        byte[] der = tst.getEncoded();
        P7Param[] params = {signer(RSA_USER, RSA_USER_CERT, "SHA1withRSAEncryption", "SHA1", der),
                signer(SM2_USER, SM2_USER_CERT, "SM3withSM2Encryption", "SM3", der)};
        byte[] token = new PKCS7(SESSION).genP7_SignTSP(params, tst);
        assertNotNull(token);

        PKCS7 v = new PKCS7(SESSION);
        assertEquals(PKCS7.PKCS7_CONTENT_TYPE_SIGNEDDATA, v.load(token));
        assertArrayEquals(der, v.GetP7Cnt().getTstInfo().getEncoded());
        assertTrue(v.verifyP7Sign_Tsp(null, null));
        assertFalse(v.verifyP7Sign_Tsp("other attributes".getBytes(), null));
    }
}
