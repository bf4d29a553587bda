package cn.com.talvevo.ida.util.pki.pkcs;

import static cn.com.talvevo.ida.util.pki.PkiFixture.*;
import static cn.com.talvevo.ida.util.pki.pkcs.PKCS7SignTest.*;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs7.DigestedData;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recInfo;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class PKCS7EnvelopeTest {

    private static final p7recCertKey RSA_REC = new p7recCertKey(RSA_USER.getPrivateKey(), RSA_USER_CERT);
    private static final p7recCertKey SM2_REC = new p7recCertKey(SM2_USER.getPrivateKey(), SM2_USER_CERT);

    /** An envelope for the RSA and the SM2 user: DESede CBC content, or SM4 ECB when sm4. */
    static P7Param envelope(boolean sm4) throws PKIException {
        return sm4 ? envelope("SM4_ECB", "SM4", 128) : envelope("DESede/CBC/PKCS7Padding", "DESede", 192);
    }

    static P7Param envelope(String cipher, String keyType, int keyBits) throws PKIException {
        Mechanism mech = new Mechanism(cipher);
        if (cipher.contains("CBC")) {
            CBCParam iv = new CBCParam();
            iv.setIv(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
            mech.setParam(iv);
        }
        JKey key = SESSION.generateKey(new Mechanism(keyType), keyBits);
        P7Param p = new P7Param();
        p.SetEnvParam(key, mech, new X509Cert[] {RSA_USER_CERT, SM2_USER_CERT},
                new Mechanism[] {new Mechanism("RSA/ECB/PKCS1PADDING"), new Mechanism("SM2_RAW")});
        return p;
    }

    private static byte[] open(byte[] env, p7recCertKey rec) throws PKIException {
        PKCS7 v = new PKCS7(SESSION);
        assertEquals(PKCS7.PKCS7_CONTENT_TYPE_ENVELOPEDDATA, v.load(env));
        return v.verifyP7Env(new p7recCertKey[] {rec}, null);
    }

    @Test
    public void envelopeOpensForEachRecipient() throws Exception {
        for (boolean sm4 : new boolean[] {false, true}) {
            byte[] env = new PKCS7(SESSION).genP7_Env(DATA, envelope(sm4));
            assertArrayEquals(DATA, open(env, RSA_REC));
            assertArrayEquals(DATA, open(env, SM2_REC));
            // a DES CBC envelope opens as DES CBC
            assertArrayEquals(DATA, open(new PKCS7(SESSION).genP7_Env(DATA, envelope("DES/CBC/PKCS7Padding", "DES", 64)), RSA_REC));
            try {
                open(env, new p7recCertKey(RSA_CA.getPrivateKey(), RSA_CA_CERT));
                fail("opened by a stranger");
            } catch (PKIException e) {
                assertEquals("8216", e.getErrCode());
            }
        }
    }

    @Test
    public void streamedEnvelopesOpenStreamed() throws Exception {
        byte[] big = new byte[5000];
        Arrays.fill(big, (byte) 'x');
        for (boolean sm4 : new boolean[] {false, true}) {
            // made with init/update/final, opened with init/update/final
            PKCS7 p7 = new PKCS7(SESSION);
            ByteArrayOutputStream env = new ByteArrayOutputStream();
            env.write(p7.genP7_Env_init(big.length, envelope(sm4)));
            for (int off = 0; off < 4096; off += 1024) {
                byte[] enc = p7.genP7_Env_update(Arrays.copyOfRange(big, off, off + 1024));
                if (enc != null) {
                    env.write(enc);
                }
            }
            env.write(p7.genP7_Env_final(Arrays.copyOfRange(big, 4096, big.length)));
            byte[] made = env.toByteArray();
            assertArrayEquals(big, open(made, SM2_REC));

            PKCS7 v = new PKCS7(SESSION);
            v.verifyP7Env_init(RSA_REC, null);
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (int off = 0; off + 1000 < made.length; off += 1000) {
                byte[] dec = v.verifyP7Env_update(Arrays.copyOfRange(made, off, off + 1000));
                if (dec != null) {
                    plain.write(dec);
                }
            }
            plain.write(v.verifyP7Env_final(Arrays.copyOfRange(made, made.length / 1000 * 1000, made.length)));
            assertArrayEquals(big, plain.toByteArray());

            // made from a stream, parsed from a stream, opened from a stream
            ByteArrayOutputStream cipher = new ByteArrayOutputStream();
            byte[] head = new PKCS7(SESSION).genP7_Env_os(new ByteArrayInputStream(big), envelope(sm4), cipher);
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            whole.write(head);
            whole.write(cipher.toByteArray());
            v = new PKCS7(SESSION);
            ByteArrayOutputStream enc = new ByteArrayOutputStream();
            assertEquals(PKCS7.PKCS7_CONTENT_TYPE_ENVELOPEDDATA,
                    v.load(new ByteArrayInputStream(whole.toByteArray()), new ByteArrayOutputStream(), enc));
            p7recInfo info = v.getRec(SM2_REC, v.GetP7Cnt().GetRecInfos());
            ByteArrayOutputStream dec = new ByteArrayOutputStream();
            v.verifyP7Env_os(info, SM2_REC, null, new ByteArrayInputStream(enc.toByteArray()), dec);
            assertArrayEquals(big, dec.toByteArray());
        }
    }

    @Test
    public void streamedOpeningRefusesARecipientThatMatchesOnIssuerAlone() throws Exception {
        // RSA_CA_CERT has the RSA user's issuer but another serial
        PKCS7 v = new PKCS7(SESSION);
        v.load(new PKCS7(SESSION).genP7_Env(DATA, envelope(false)));
        p7recInfo info = v.getRec(RSA_REC, v.GetP7Cnt().GetRecInfos());
        try {
            v.verifyP7Env_os(info, new p7recCertKey(RSA_CA.getPrivateKey(), RSA_CA_CERT), null,
                    new ByteArrayInputStream(new byte[16]), new ByteArrayOutputStream());
            fail("recipient accepted on its issuer alone");
        } catch (PKIException e) {
            assertEquals("8216", e.getErrCode());
            assertTrue(e.getErrDesc().contains("no recipients mached"));
        }
    }

    @Test
    public void signedAndEnvelopedDataOpensAndVerifiesAlsoWithSignedAttributes() throws Exception {
        for (boolean signAttributes : new boolean[] {false, true}) {
            // one content key; each signer brings one recipient
            P7Param[] params = {envelope(true), new P7Param()};
            Mechanism mech = params[0].GetEncMech();
            JKey key = params[0].GetEncKey();
            params[0].SetEnvParam(key, mech, new X509Cert[] {SM2_USER_CERT}, new Mechanism[] {new Mechanism("SM2_RAW")});
            params[1].SetEnvParam(key, mech, new X509Cert[] {RSA_USER_CERT},
                    new Mechanism[] {new Mechanism("RSA/ECB/PKCS1PADDING")});
            DERObject[] attrs = {new Attribute(PKCSObjectIdentifiers.pkcs_9_at_messageDigest,
                    new DERSet(new DEROctetString(SESSION.digest(new Mechanism("SHA1"), DATA)))).getDERObject()};
            params[0].SetSignParam(SM2_USER.getPrivateKey(), new Mechanism("SM3withSM2Encryption"),
                    new X509Cert[] {SM2_USER_CERT}, null, signAttributes ? attrs : null, null);
            params[1].SetSignParam(RSA_USER.getPrivateKey(), new Mechanism("SHA1withRSAEncryption"),
                    new X509Cert[] {RSA_USER_CERT}, null, signAttributes ? attrs : null, null);
            PKCS7 p7 = new PKCS7(SESSION);
            p7.setIsSignAuthData(signAttributes);
            byte[] senv = p7.genP7_SignEnv(DATA, params);

            PKCS7 v = new PKCS7(SESSION);
            v.setIsSignAuthData(signAttributes);
            assertEquals(PKCS7.PKCS7_CONTENT_TYPE_SIGNEDANDENVELOPEDDATA, v.load(senv));
            assertArrayEquals(DATA, v.verifyP7SignEnv(new p7recCertKey[] {SM2_REC}, true, null));
            assertArrayEquals(DATA, v.verifyP7SignEnv(new p7recCertKey[] {RSA_REC}, true, null));
        }
    }

    @Test
    public void digestedAndEncryptedDataRoundTrip() throws Exception {
        PKCS7 v = null;
        for (String alg : new String[] {"SM3", "SHA512"}) {
            byte[] dig = new PKCS7(SESSION).genP7_Dig(DATA, new Mechanism(alg));
            v = new PKCS7(SESSION);
            assertEquals(PKCS7.PKCS7_CONTENT_TYPE_DIGESTEDDATA, v.load(dig));
            assertArrayEquals(DATA, v.GetP7Cnt().GetSource());
            ContentInfo ci = new ContentInfo((ASN1Sequence) new ASN1InputStream(dig).readObject());
            assertArrayEquals(SESSION.digest(new Mechanism(alg), DATA),
                    DigestedData.getInstance(ci.getContent()).getDigest().getOctets());
        }

        JKey key = SESSION.generateKey(new Mechanism("SM4"), 128);
        byte[] enc = new PKCS7(SESSION).genP7_Enc(DATA, key, new Mechanism("SM4_ECB"));
        v = new PKCS7(SESSION);
        assertEquals(PKCS7.PKCS7_CONTENT_TYPE_ENCRYPTEDDATA, v.load(enc));
        assertArrayEquals(DATA, v.verifyP7Enc(null, key, null));
    }
}
