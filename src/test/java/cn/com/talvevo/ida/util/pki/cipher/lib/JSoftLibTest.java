package cn.com.talvevo.ida.util.pki.cipher.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.talvevo.ida.util.pki.ECDSAParser;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JHandle;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.PBEParam;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM2;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Util;
import cn.com.talvevo.ida.util.pki.util.FidoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs of the soft crypto library, opened as applications do through JCrypto. */
public class JSoftLibTest {

    // GB/T 32918.5 (GM/T 0003.5) examples on the recommended curve
    static final String D_A = "3945208F7B2144B13F36E38AC6D39F95889393692860B51A42FB81EF4DF7C5B8";
    static final String XY_A = "09F9DF311E5421A150DD7D161E4BC5C672179FAD1833FC076BB08FF356F35020"
            + "CCEA490CE26775A52DC6EA718CC1AA600AED05FBF35E084A6632F6072DA9AD13";
    static final String SIG_R = "F5A03B0648D2C4630EEAC513E1BB81A15944DA3827D5B74143AC7EACEEE720B3";
    static final String SIG_S = "B1B6AA29DF212FD8763182BC0D421CA1BB9038FD1F7F42D4840B69C485BBC1AA";

    static Session session;
    static JKey sm2Pub;
    static JKey sm2Prv;
    static JKeyPair rsa;

    @BeforeClass
    public static void open() throws Exception {
        JCrypto.getInstance().initialize("JSOFT_LIB", null);
        session = JCrypto.getInstance().openSession("JSOFT_LIB");
        sm2Pub = new JKey("SM2_Public", ECDSAParser.customData2SoftPublicKey(Hex.decode(XY_A), null));
        sm2Prv = Util.getPrvKey(Hex.decode(D_A));
        rsa = session.generateKeyPair(new Mechanism("RSA"), 2048);
    }

    static String hex(byte[] b) {
        return new String(Hex.encode(b));
    }

    static byte[] sm2Der(String r, String s) throws Exception {
        return Util.soft2HardSignData(new BigInteger(r, 16), new BigInteger(s, 16));
    }

    @Test
    public void digests() throws Exception {
        byte[] abc = "abc".getBytes();
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
                hex(session.digest(new Mechanism("SHA1"), abc)));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                hex(session.digest(new Mechanism("SHA256"), abc)));
        // GB/T 32905 examples
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                hex(session.digest(new Mechanism("SM3"), abc)));
        byte[] m = new byte[64];
        for (int i = 0; i < 64; i++) {
            m[i] = (byte) "abcd".charAt(i % 4);
        }
        String expected = "debe9ff92275b8a138604889c18e5a4d6fdb70e5387e5765293dcba39c0c5732";
        assertEquals(expected, hex(session.digest(new Mechanism("SM3"), new ByteArrayInputStream(m))));
        JHandle h = session.DigestInit(new Mechanism("SM3"));
        session.DigestUpdate(h, Arrays.copyOfRange(m, 0, 7));
        session.DigestUpdate(h, Arrays.copyOfRange(m, 7, 57));
        session.DigestUpdate(h, Arrays.copyOfRange(m, 57, 64));
        assertEquals(expected, hex(session.DigestFinal(h)));
    }

    @Test
    public void sm3WithTheZValueOfAnSm2Key() throws Exception {
        byte[] msg = "message digest".getBytes();
        String e = "f0b43e94ba45accaace692ed534382eb17e6ab5a19ce7b31f4486fdfc0d28640";
        assertEquals(e, hex(session.digest(new Mechanism("SM3", sm2Pub), msg)));
        JHandle h = session.DigestInit(new Mechanism("SM3", sm2Pub));
        session.DigestUpdate(h, msg);
        assertEquals(e, hex(session.DigestFinal(h)));
    }

    @Test
    public void sm2VerifiesTheStandardSignatureAndRefusesAnother() throws Exception {
        Mechanism der = new Mechanism("SM3withSM2Encryption");
        byte[] sig = sm2Der(SIG_R, SIG_S);
        assertTrue(session.verifySign(der, sm2Pub, "message digest".getBytes(), sig));
        assertFalse(session.verifySign(der, sm2Pub, "message digesT".getBytes(), sig));
        assertTrue(session.verifySign(der, sm2Pub, new ByteArrayInputStream("message digest".getBytes()), sig));

        JKey rawPub = new JKey("SM2_Public", Hex.decode("04" + XY_A));
        byte[] raw = Hex.decode(SIG_R + SIG_S);
        assertTrue(session.verifySign(new Mechanism("SM3withSM2Encryption_RAW"), rawPub, "message digest".getBytes(), raw));
    }

    @Test
    public void sm2SignsOneShotAndStreamedWithItsUserId() throws Exception {
        JKeyPair kp = session.generateKeyPair(new Mechanism("SM2"), 256);
        byte[] data = "SM2 signed data".getBytes();
        Mechanism mech = new Mechanism("SM3withSM2Encryption");
        mech.setUserId("ALICE123@YAHOO.COM");
        assertTrue(session.verifySign(mech, kp.getPublicKey(), data, session.sign(mech, kp.getPrivateKey(), data)));
        assertTrue(session.verifySign(mech, kp.getPublicKey(), data,
                session.sign(mech, kp.getPrivateKey(), new ByteArrayInputStream(data))));

        JHandle h = session.SignInit(mech, kp.getPrivateKey());
        session.SignUpdate(h, Arrays.copyOfRange(data, 0, 4));
        session.SignUpdate(h, Arrays.copyOfRange(data, 4, data.length));
        byte[] streamed = session.SignFinal(h);
        assertTrue(session.verifySign(mech, kp.getPublicKey(), data, streamed));
        JHandle v = session.VerifyInit(mech, kp.getPublicKey());
        session.VerifyUpdate(v, data);
        assertTrue(session.VerifyFinal(v, streamed));
        assertFalse(session.verifySign(new Mechanism("SM3withSM2Encryption"), kp.getPublicKey(), data, streamed));

        Mechanism raw = new Mechanism("SM3withSM2Encryption_RAW");
        byte[] rawSig = session.sign(raw, kp.getPrivateKey(), data);
        assertEquals(64, rawSig.length);
        JKey rawPub = new JKey("SM2_Public", Util.hardKey2SoftPubKey(kp.getPublicKey()));
        assertTrue(session.verifySign(raw, rawPub, data, rawSig));
        assertTrue(session.verifySign(raw, rawPub, new ByteArrayInputStream(data),
                session.sign(raw, kp.getPrivateKey(), new ByteArrayInputStream(data))));
    }

    @Test
    public void rsaSignatures() throws Exception {
        byte[] data = "RSA signed data".getBytes();
        Mechanism pkcs1 = new Mechanism("RSA/ECB/PKCS1PADDING");
        byte[] sig = session.sign(pkcs1, rsa.getPrivateKey(), data);
        assertTrue(session.verifySign(pkcs1, rsa.getPublicKey(), data, sig));
        assertFalse(session.verifySign(pkcs1, rsa.getPublicKey(), "other".getBytes(), sig));
        try {
            session.verifySign(pkcs1, rsa.getPublicKey(), data, new byte[256]);
            fail();
        } catch (PKIException e) {
            assertEquals("8126", e.getErrCode());
        }

        Mechanism sha256 = new Mechanism("SHA256withRSAEncryption");
        sig = session.sign(sha256, rsa.getPrivateKey(), data);
        assertTrue(session.verifySign(sha256, rsa.getPublicKey(), new ByteArrayInputStream(data), sig));
        assertFalse(session.verifySign(sha256, rsa.getPublicKey(), "other".getBytes(), sig));
        byte[] hash = session.digest(new Mechanism("SHA256"), data);
        assertArrayEquals(sig, session.signHash(sha256, rsa.getPrivateKey(), hash));

        Mechanism sha1 = new Mechanism("SHA1withRSAEncryption");
        JHandle h = session.SignInit(sha1, rsa.getPrivateKey());
        session.SignUpdate(h, data);
        assertTrue(session.verifySign(sha1, rsa.getPublicKey(), data, session.SignFinal(h)));
    }

    @Test
    public void fidoRsaFormats() throws Exception {
        byte[] data = "FIDO data".getBytes();
        JKey rawPub = FidoUtil.derKey2RawKey(rsa.getPublicKey());
        Mechanism raw = new Mechanism("SHA256withRSAEncryption_raw");
        assertTrue(session.verifySign(raw, rawPub, data, session.sign(raw, rsa.getPrivateKey(), data)));

        Mechanism pss = new Mechanism("SHA256withRSA/PSS_der");
        byte[] sig = session.sign(pss, rsa.getPrivateKey(), data);
        assertTrue(Parser.writeBytes2DERObj(sig) instanceof DEROctetString);
        JKey simple = FidoUtil.rawKey2SimpleDerKey(rawPub, pss, 2048);
        assertTrue(session.verifySign(pss, simple, data, sig));
        assertFalse(session.verifySign(pss, simple, "other".getBytes(), sig));
    }

    @Test
    public void ecdsaRawAndDer() throws Exception {
        JKeyPair kp = session.generateKeyPair(new Mechanism("secp256r1"), 256);
        assertEquals(65, kp.getPublicKey().getKey().length);
        byte[] data = "ECDSA data".getBytes();
        Mechanism raw = new Mechanism("ECDSA_secp256r1_raw");
        byte[] sig = session.sign(raw, kp.getPrivateKey(), data);
        assertEquals(64, sig.length);
        assertTrue(session.verifySign(raw, kp.getPublicKey(), data, sig));
        assertFalse(session.verifySign(raw, kp.getPublicKey(), "other".getBytes(), sig));

        Mechanism der = new Mechanism("ECDSA_secp256r1_der");
        JKey spki = FidoUtil.rawKey2DerKey(kp.getPublicKey(), der, 0);
        sig = session.sign(der, kp.getPrivateKey(), data);
        assertTrue(Parser.writeBytes2DERObj(sig) instanceof ASN1Sequence);
        assertTrue(session.verifySign(der, spki, data, sig));
        assertTrue(session.verifySign(der, spki, new ByteArrayInputStream(data), sig));
    }

    /** A stream in two parts: its available() counts only the first part, as buffered streams may. */
    static InputStream inTwoParts(byte[] data) {
        return new SequenceInputStream(new ByteArrayInputStream(data, 0, 1024),
                new ByteArrayInputStream(data, 1024, data.length - 1024));
    }

    @Test
    public void streamsAreReadWholeWhereAvailableCountsLess() throws Exception {
        byte[] data = new byte[2048];
        new Random(5).nextBytes(data);
        JKeyPair kp = session.generateKeyPair(new Mechanism("secp256r1"), 256);
        Mechanism ecdsa = new Mechanism("ECDSA_secp256r1_raw");
        assertTrue(session.verifySign(ecdsa, kp.getPublicKey(), data, session.sign(ecdsa, kp.getPrivateKey(), inTwoParts(data))));
        assertTrue(session.verifySign(ecdsa, kp.getPublicKey(), inTwoParts(data), session.sign(ecdsa, kp.getPrivateKey(), data)));
        Mechanism ecb = new Mechanism("SM4_ECB");
        JKey key = session.generateKey(new Mechanism("SM4"), 128);
        assertArrayEquals(data, session.decrypt(ecb, key, session.encrypt(ecb, key, inTwoParts(data))));
        assertArrayEquals(data, session.decrypt(ecb, key, inTwoParts(session.encrypt(ecb, key, data))));
    }

    @Test
    public void sm2Encryption() throws Exception {
        // GB/T 32918.5 example: C1 (x, y), C3 and C2 of "encryption standard"
        byte[] c = Hex.decode("307c022004ebfc718e8d1798620432268e77feb6415e2ede0e073c0f4f640ecd2e149a73"
                + "022100e858f9d81e5430a57b36daab8f950a3c64e6ee6a63094d99283aff767e124df0"
                + "042059983c18f809e262923c53aec295d30383b54e39d609d160afcb1908d0bd8766"
                + "041321886ca989ca9c7d58087307ca93092d651efa");
        Mechanism sm2 = new Mechanism("SM2_RAW");
        assertEquals("encryption standard", new String(session.decrypt(sm2, sm2Prv, c)));
        c[c.length - 1] ^= 1;
        try {
            session.decrypt(sm2, sm2Prv, c);
            fail();
        } catch (PKIException e) {
            assertEquals("8121", e.getErrCode());
        }
        byte[] data = new byte[100];
        new Random(1).nextBytes(data);
        assertArrayEquals(data, session.decrypt(sm2, sm2Prv, session.encrypt(sm2, sm2Pub, data)));
    }

    @Test
    public void sm4EcbAndCbc() throws Exception {
        // GB/T 32907 example
        byte[] k = Hex.decode("0123456789abcdeffedcba9876543210");
        Mechanism ecb = new Mechanism("SM4_ECB");
        ecb.setPad(false);
        assertEquals("681edf34d206965e86b3e94f536e4246", hex(session.encrypt(ecb, new JKey("SM4", k), k)));
        assertArrayEquals(k, session.decrypt(ecb, new JKey("SM4", k), Hex.decode("681edf34d206965e86b3e94f536e4246")));

        JKey key = session.generateKey(new Mechanism("SM4"), 128);
        assertEquals(16, key.getKey().length);
        CBCParam iv = new CBCParam();
        iv.setIv(session.generateRandom(new Mechanism("Random"), 16));
        Mechanism cbc = new Mechanism("SM4_CBC", iv);
        byte[] data = new byte[53];
        new Random(2).nextBytes(data);
        byte[] enc = session.encrypt(cbc, key, data);
        assertEquals(64, enc.length);
        assertArrayEquals(data, session.decrypt(cbc, key, enc));

        JHandle h = session.encryptInit(cbc, key);
        ByteArrayOutputStream streamed = new ByteArrayOutputStream();
        streamed.write(session.encryptUpdate(h, cbc, Arrays.copyOfRange(data, 0, 32)));
        streamed.write(session.encryptUpdate(h, cbc, Arrays.copyOfRange(data, 32, 48)));
        streamed.write(session.encryptFinal(h, cbc, Arrays.copyOfRange(data, 48, 53)));
        assertArrayEquals(enc, streamed.toByteArray());
        h = session.decryptInit(cbc, key);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        plain.write(session.decryptUpdate(h, cbc, Arrays.copyOfRange(enc, 0, 48)));
        plain.write(session.decryptFinal(h, cbc, Arrays.copyOfRange(enc, 48, 64)));
        assertArrayEquals(data, plain.toByteArray());
    }

    @Test
    public void sm2AndSm4StreamsDecryptWhatTheyEncrypt() throws Exception {
        byte[] data = new byte[3000];
        new Random(3).nextBytes(data);
        JKey key = session.generateKey(new Mechanism("SM4"), 128);
        Object[][] cases = {{new Mechanism("SM4_ECB"), key, key}, {new Mechanism("SM2_RAW"), sm2Pub, sm2Prv}};
        for (Object[] c : cases) {
            Mechanism m = (Mechanism) c[0];
            ByteArrayOutputStream enc = new ByteArrayOutputStream();
            long n = session.encrypt(m, (JKey) c[1], new ByteArrayInputStream(data), enc);
            assertEquals(enc.size(), n);
            ByteArrayOutputStream dec = new ByteArrayOutputStream();
            session.decrypt(m, (JKey) c[2], new ByteArrayInputStream(enc.toByteArray()), dec);
            assertArrayEquals(m.getMechanismType(), data, dec.toByteArray());
        }
    }

    @Test
    public void jceCiphersAndPbe() throws Exception {
        byte[] data = new byte[1500];
        new Random(4).nextBytes(data);
        String[][] cases = {{"DESede", "192", "DESede/CBC/PKCS7Padding", "8"}, {"AES", "128", "AES/CBC/PKCS7Padding", "16"}};
        for (String[] c : cases) {
            JKey key = session.generateKey(new Mechanism(c[0]), Integer.parseInt(c[1]));
            assertEquals(Integer.parseInt(c[1]) / 8, key.getKey().length);
            CBCParam iv = new CBCParam();
            iv.setIv(new byte[Integer.parseInt(c[3])]);
            Mechanism m = new Mechanism(c[2], iv);
            byte[] enc = session.encrypt(m, key, data);
            assertArrayEquals(data, session.decrypt(m, key, enc));
            JHandle h = session.encryptInit(m, key);
            byte[] head = session.encryptUpdate(h, m, Arrays.copyOfRange(data, 0, 700));
            byte[] tail = session.encryptFinal(h, m, Arrays.copyOfRange(data, 700, data.length));
            byte[] both = Arrays.copyOf(head, head.length + tail.length);
            System.arraycopy(tail, 0, both, head.length, tail.length);
            assertArrayEquals(enc, both);
            assertArrayEquals(data, session.decrypt(m, key, new ByteArrayInputStream(enc)));
        }

        Mechanism pbe = new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC", new PBEParam());
        JKey pass = session.generatePBEKey(new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC"), "HELLO".toCharArray());
        byte[] enc = session.encrypt(pbe, pass, data);
        assertArrayEquals(data, session.decrypt(pbe, pass, enc));
        JKey other = session.generatePBEKey(new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC"), "HELL0".toCharArray());
        try {
            assertFalse(Arrays.equals(data, session.decrypt(pbe, other, enc)));
        } catch (PKIException e) {
            assertEquals("8121", e.getErrCode());
        }
    }

    @Test
    public void rsaEncryptionAndKeysOver2048BitsKeepPkcs1Padding() throws Exception {
        Mechanism pkcs1 = new Mechanism("RSA/ECB/PKCS1PADDING");
        byte[] data = "RSA secret".getBytes();
        assertArrayEquals(data, session.decrypt(pkcs1, rsa.getPrivateKey(), session.encrypt(pkcs1, rsa.getPublicKey(), data)));

        JKeyPair big = session.generateKeyPair(new Mechanism("RSA"), 2304);
        byte[] enc = session.encrypt(pkcs1, big.getPublicKey(), data);
        javax.crypto.Cipher jce = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        jce.init(javax.crypto.Cipher.DECRYPT_MODE, Parser.convertPrivateKey(big.getPrivateKey()));
        assertArrayEquals(data, jce.doFinal(enc));
        assertArrayEquals(data, session.decrypt(pkcs1, big.getPrivateKey(), enc));
        byte[] sig = session.sign(pkcs1, big.getPrivateKey(), data);
        assertTrue(session.verifySign(pkcs1, big.getPublicKey(), data, sig));
    }

    @Test
    public void keysRandomAndMac() throws Exception {
        JKeyPair kp = session.generateKeyPair(new Mechanism("SM2"), 256);
        assertEquals("SM2_Public", kp.getPublicKey().getKeyType());
        byte[] pub = Util.hardKey2SoftPubKey(kp.getPublicKey());
        assertArrayEquals(pub, SM2.Instance().ecc_point_g.multiply(Util.hardKey2SoftPrivKey(kp.getPrivateKey())).getEncoded());
        try {
            session.generateKeyPair(new Mechanism("DH"), 512);
            fail();
        } catch (PKIException e) {
            assertEquals("8111", e.getErrCode());
        }
        byte[] r1 = session.generateRandom(new Mechanism("Random"), 32);
        assertEquals(32, r1.length);
        assertFalse(Arrays.equals(r1, session.generateRandom(new Mechanism("Random"), 32)));
        try {
            session.generateRandom(new Mechanism("SM4"), 32);
            fail();
        } catch (PKIException e) {
            assertEquals("8113", e.getErrCode());
        }

        Mechanism hmac = new Mechanism("HMac-SHA256");
        JKey key = new JKey("HMac-SHA256", "mac key".getBytes());
        byte[] mac = session.mac(hmac, key, "data".getBytes());
        assertEquals(32, mac.length);
        assertTrue(session.verifyMac(hmac, key, "data".getBytes(), mac));
        assertFalse(session.verifyMac(hmac, key, "dat4".getBytes(), mac));
        assertArrayEquals(mac, session.mac(hmac, key, new ByteArrayInputStream("data".getBytes())));
        assertTrue(session.verifyMac(hmac, key, new ByteArrayInputStream("data".getBytes()), mac));
    }

    @Test
    public void wrappedKeys() throws Exception {
        byte[] data = "enveloped data".getBytes();
        List<byte[]> wrapped = session.WrapKeyEnc(sm2Pub, null, new Mechanism("SM2_RAW"), new Mechanism("SM4_ECB"), data);
        JKey sysKey = new JKey("SM4", session.decrypt(new Mechanism("SM2_RAW"), sm2Prv, wrapped.get(1)));
        assertArrayEquals(data, session.decrypt(new Mechanism("SM4_ECB"), sysKey, wrapped.get(0)));

        // an SM2 private key wrapped for sm2Pub: {SM4 OID, SM2(sysKey), public point, SM4(0^32 || d)}
        JKeyPair kp = session.generateKeyPair(new Mechanism("SM2"), 256);
        JKey sm4 = session.generateKey(new Mechanism("SM4"), 128);
        byte[] env = session.WrapPriKey(sm2Pub, sm4, new Mechanism("SM2_RAW"), new Mechanism("SM4_ECB"), kp.getPrivateKey());
        ASN1Sequence seq = (ASN1Sequence) Parser.writeBytes2DERObj(env);
        assertArrayEquals(sm4.getKey(), session.decrypt(new Mechanism("SM2_RAW"), sm2Prv, Parser.writeDERObj2Bytes(seq.getObjectAt(1))));
        assertArrayEquals(Util.hardKey2SoftPubKey(kp.getPublicKey()), ((DERBitString) seq.getObjectAt(2)).getBytes());
        Mechanism noPad = new Mechanism("SM4_ECB");
        noPad.setPad(false);
        byte[] d = session.decrypt(noPad, sm4, ((DERBitString) seq.getObjectAt(3)).getBytes());
        assertEquals(Util.hardKey2SoftPrivKey(kp.getPrivateKey()), new BigInteger(1, Arrays.copyOfRange(d, 32, 64)));

        // the card's envelope of a private key: {SM4(4-byte header || d), SM2(sysKey)}
        byte[] plain = new byte[36];
        System.arraycopy(Util.byteconvert32(Util.hardKey2SoftPrivKey(kp.getPrivateKey())), 0, plain, 4, 32);
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new DEROctetString(session.encrypt(new Mechanism("SM4_ECB"), sm4, plain)));
        v.add(Parser.writeBytes2DERObj(session.encrypt(new Mechanism("SM2_RAW"), sm2Pub, sm4.getKey())));
        JKey opened = session.decryptPrvEnv(sm2Prv, Parser.writeDERObj2Bytes(new DERSequence(v)));
        assertEquals(Util.hardKey2SoftPrivKey(kp.getPrivateKey()), Util.hardKey2SoftPrivKey(opened));
    }
}
