package cn.com.talvevo.android.ida.util.pki.keystore;

import static cn.com.talvevo.ida.util.pki.PkiFixture.*;
import static org.junit.Assert.*;

import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.android.ida.util.pki.cipher.lib.JExtCardLib;
import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS12;
import cn.com.talvevo.android.ida.util.pki.pkcs.PKCS7Android;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS7;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.UUID;

/** HardCardManager on the stand-in card (a fresh card for each test). */
public class HardCardManagerTest {

    static final String PIN = "888888";
    static final byte[] DATA = "card data".getBytes();

    private HardCardManager cards;

    /** Opens a new card and logs in. */
    static HardCardManager newCard() throws Exception {
        PKIConstant.setJHardType("test card " + UUID.randomUUID());
        HardCardManager cards = new HardCardManager();
        assertTrue(cards.verifyPin(PIN));
        return cards;
    }

    static JExtCardLib session() throws PKIException {
        return (JExtCardLib) JCrypto.getInstance().openSession("JHARD_ANDROID");
    }

    /** The CA's certificate for a request the card made. */
    static X509Cert issue(P10RequestData req, String subject, long serial) throws Exception {
        PKCS10 p10 = new PKCS10(SESSION);
        p10.load(req.getP10Request().getBytes());
        boolean sm2 = p10.getPubKey().getKeyType().startsWith("SM2");
        return cert(new JKeyPair(p10.getPubKey(), null), sm2 ? SM2_CA : RSA_CA, sm2 ? "CN=SM2 CA,C=CN" : "CN=RSA CA,C=CN",
                subject, serial, sm2 ? "SM3withSM2Encryption" : "SHA1withRSAEncryption");
    }

    static KeyEntry entry(List<KeyEntry> list, String alias) {
        for (KeyEntry e : list) {
            if (e.getAilas().equals(alias)) {
                return e;
            }
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        cards = newCard();
    }

    @After
    public void tearDown() throws Exception {
        cards.Finalize();
    }

    @Test
    public void rsaAndSm2RequestsAreIssuedImportedListedAndSignWithTheCardKey() throws Exception {
        String[][] cases = {{"RSA", "1024", "SHA1withRSAEncryption"}, {"SM2", "256", "SM3withSM2Encryption"}};
        for (String[] c : cases) {
            String subject = "CN=" + c[0] + " Holder,C=CN";
            P10RequestData req = cards.genP10Request(subject, c[0], Integer.parseInt(c[1]));
            X509Cert cert = issue(req, subject, 7);
            assertTrue(cards.ImportCert(req.getCKID(), cert));
            KeyEntry e = entry(cards.getCerts(), req.getCKID());
            assertEquals(subject, e.getCert().getSubject());
            assertEquals(c[0] + "_Private_CKID", e.getKey().getKeyType());
            byte[] sig = session().sign(new Mechanism(c[2]), e.getKey(), DATA);
            assertTrue(SESSION.verifySign(new Mechanism(c[2]), cert.getPublicKey(), DATA, sig));
            if (c[0].equals("RSA")) {
                // a digest made outside the card is signed with the card key too
                sig = session().signHash(new Mechanism(c[2]), e.getKey(), SESSION.digest(new Mechanism("SHA1"), DATA));
                assertTrue(SESSION.verifySign(new Mechanism(c[2]), cert.getPublicKey(), DATA, sig));
            }
        }
        assertEquals(2, cards.getCerts().size());
        assertNull(cards.genP10Request("CN=x", "DSA", 1024));
    }

    @Test
    public void doubleSm2CertificateGivesItsEncryptionCertAndKeyThatOpensAnEnvelope() throws Exception {
        P10RequestData req = cards.genP10Request("CN=Double,C=CN", "SM2", 256);
        X509Cert signCert = issue(req, "CN=Double,C=CN", 8);
        JKeyPair encKeys = SESSION.generateKeyPair(new Mechanism("SM2"), 256);
        X509Cert encCert = cert(encKeys, SM2_CA, "CN=SM2 CA,C=CN", "CN=Double,C=CN", 9, "SM3withSM2Encryption");
        byte[] wrapped = SESSION.WrapPriKey(signCert.getPublicKey(), null, new Mechanism("SM2_RAW"),
                new Mechanism("SM4_ECB"), encKeys.getPrivateKey());
        assertTrue(cards.ImportDoubleCert(req.getCKID(), signCert, encCert, wrapped));

        assertEquals(signCert.getSubject(), entry(cards.getCerts(), req.getCKID()).getCert().getSubject());
        KeyEntry env = cards.getEnvCert(req.getCKID());
        assertEquals(encCert.getSerialNumber(), env.getCert().getSerialNumber());

        // an envelope to the encryption certificate opens with the card's encryption key
        P7Param param = new P7Param();
        param.SetEnvParam(SESSION.generateKey(new Mechanism("SM4"), 128), new Mechanism("SM4_ECB"),
                new X509Cert[] {encCert}, new Mechanism[] {new Mechanism("SM2_RAW")});
        byte[] envelope = new PKCS7(SESSION).genP7_Env(DATA, param);
        PKCS7Android p7 = new PKCS7Android(session());
        p7.load(envelope);
        assertArrayEquals(DATA, p7.verifyP7Env(new p7recCertKey[] {new p7recCertKey(env.getKey(), env.getCert())}, null));
        assertNull(cards.getEnvCert("no such container"));
    }

    @Test
    public void pfxImportPutsTheKeyWithItsCertificateAndLeavesNoTemporaryKey() throws Exception {
        byte[] pfx = new PKCS12().generatePfxData(RSA_USER.getPrivateKey(), RSA_USER_CERT, "1234".toCharArray());
        assertTrue(cards.ImportPFXCert(pfx, "1234"));
        List<KeyEntry> list = cards.getCerts();
        assertEquals(1, list.size());
        assertEquals(RSA_USER_CERT.getSubject(), list.get(0).getCert().getSubject());
        List<byte[]> keys = session().getCKIDList();
        assertEquals(1, keys.size());
        assertEquals(list.get(0).getAilas(), new String(keys.get(0)));
        byte[] sig = session().sign(new Mechanism("SHA256withRSAEncryption"), list.get(0).getKey(), DATA);
        assertTrue(SESSION.verifySign(new Mechanism("SHA256withRSAEncryption"), RSA_USER_CERT.getPublicKey(), DATA, sig));

        // a failed import (SM2 keys do not sign SHA1withRSA) takes its temporary key off the card
        byte[] sm2Pfx = new PKCS12().generatePfxData(SM2_USER.getPrivateKey(), SM2_USER_CERT, "1234".toCharArray());
        try {
            cards.ImportPFXCert(sm2Pfx, "1234");
            fail("an SM2 pfx was imported as RSA");
        } catch (PKIException expected) {
        }
        assertEquals(1, session().getCKIDList().size());
    }

    @Test
    public void wrongPinIsRefusedAndCountedAndThePinChanges() throws Exception {
        try {
            cards.verifyPin("000000");
            fail("wrong pin accepted");
        } catch (PKIException e) {
            assertEquals("C0000701", e.getErrCode());
            assertTrue(e.getErrDesc(), e.getErrDesc().endsWith(" 5"));
        }
        // logged out now: no key work until the right pin is given
        try {
            cards.genP10Request("CN=x", "RSA", 1024);
            fail("key made without a pin");
        } catch (PKIException e) {
            assertEquals("C0000701", e.getErrCode());
        }
        try {
            cards.ChangePin("111111", "123456");
            fail("pin changed with a wrong old pin");
        } catch (PKIException e) {
            assertTrue(e.getErrDesc().endsWith(" 4"));
        }
        assertTrue(cards.ChangePin(PIN, "123456"));
        assertTrue(cards.verifyPin("123456"));
        try {
            cards.verifyPin(PIN);
            fail("old pin still accepted");
        } catch (PKIException e) {
            assertTrue(e.getErrDesc().endsWith(" 5"));
        }
        for (int i = 4; i >= 0; i--) {
            try {
                cards.verifyPin("000000");
            } catch (PKIException e) {
                assertTrue(e.getErrDesc().endsWith(" " + i));
            }
        }
        try {
            cards.verifyPin("123456");
            fail("a locked pin was accepted");
        } catch (PKIException e) {
            assertEquals("C0000701", e.getErrCode());
        }
    }

    @Test
    public void keyPairAndCertificateAreDeletedAndTrustCertsListed() throws Exception {
        P10RequestData req = cards.genP10Request("CN=Gone,C=CN", "RSA", 1024);
        assertTrue(cards.ImportCert(req.getCKID(), issue(req, "CN=Gone,C=CN", 10)));
        assertTrue(cards.ImportCert(RSA_CA_CERT));
        assertEquals(2, cards.getCerts().size());

        assertTrue(cards.DestroyCert(req.getCKID()));
        assertTrue(cards.DestroyKeyPair(req.getCKID()));
        assertFalse(cards.DestroyCert(req.getCKID()));
        assertFalse(cards.DestroyKeyPair(req.getCKID()));
        List<KeyEntry> left = cards.getCerts();
        assertEquals(1, left.size());
        assertEquals(RSA_CA_CERT.getSubject(), left.get(0).getCert().getSubject());
        assertTrue(session().getCKIDList().isEmpty());
        try {
            session().sign(new Mechanism("SHA1withRSAEncryption"), left.get(0).getKey(), DATA);
            fail("signed with a trust certificate");
        } catch (PKIException expected) {
        }
    }
}
