package com.ralvalor.cc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simalliance.openmobileapi.Reader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CoverCard's commands go through Card, SeChannelManager and the Open Mobile API stand-in to a
 * small card kept here: binary files by id, random bytes, a PIN "123456", RSA and SM2 answers.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverCardTest {

    private static final byte[] FID = { (byte) 0xA0, 0x01 };

    private final List<String> sent = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private byte[] selected;
    private String triesSw = "63C3";
    private CoverCard card;

    @Before
    public void openCard() throws Exception {
        Reader.card = this::answer;
        card = new CoverCard();
        assertTrue(card.InitSmartCard(RuntimeEnvironment.getApplication()));
        XDJA_DEVINFO info = new XDJA_DEVINFO();
        // The channel opens on the SE service's threads; the first answer tells it is open.
        for (int i = 0; i < 200 && card.GetDevInfo(info) != 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals("B010000000", sent.get(sent.size() - 1));
        assertTrue(info.getCardId().endsWith("CARD"));
        assertEquals("1.0", info.getCosVersion());
        assertEquals(7, info.getCardType());
        sent.clear();
    }

    @After
    public void closeCard() {
        card.CloseSEService();
        Reader.card = Reader.PLAIN_CARD;
    }

    private byte[] answer(byte[] apdu) {
        sent.add(Util.Byte2Str(apdu, apdu.length));
        int ins = apdu[1] & 0xff;
        int p3 = apdu.length > 4 ? apdu[4] & 0xff : 0;
        int off = ((apdu[2] & 0xff) << 8) | (apdu[3] & 0xff);
        switch (ins) {
        case 0x10:
            byte[] dev = new byte[102];
            dev[0] = 4;
            System.arraycopy("CARD".getBytes(), 0, dev, 1, 4);
            dev[33] = 3;
            System.arraycopy("1.0".getBytes(), 0, dev, 34, 3);
            dev[101] = 7;
            return ok(dev);
        case 0x12:
            return ok(seq(p3, 1));
        case 0x1D:
            return sw(triesSw);
        case 0x20:
            return sw(Arrays.equals(Arrays.copyOfRange(apdu, 5, apdu.length), "123456".getBytes()) ? "9000" : "63C2");
        case 0xE0:
        case 0x24:
        case 0x26:
            return sw("9000");
        case 0xA4:
            selected = files.computeIfAbsent(Util.Byte2Str(apdu, apdu.length).substring(10), k -> new byte[1024]);
            return sw("9000");
        case 0xD6:
            System.arraycopy(apdu, 5, selected, off, p3);
            return sw("9000");
        case 0xB0:
            return ok(Arrays.copyOfRange(selected, off, off + p3));
        case 0x17:
            return ok(seq(4, 0x40));
        case 0x2A:
            // SM2 cipher as the card orders it: C1 (65 bytes), C3 (32), C2 (the 10 data bytes).
            byte[] c = new byte[107];
            Arrays.fill(c, 0, 65, (byte) 1);
            Arrays.fill(c, 65, 97, (byte) 3);
            Arrays.fill(c, 97, 107, (byte) 2);
            return ok(c);
        case 0x2C:
            return apdu[2] == 0 && p3 == 0x22 ? ok(seq(64, 0x80)) : sw("9000");
        default:
            return sw("6D00");
        }
    }

    private static byte[] seq(int n, int from) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (from + i);
        return b;
    }

    private static byte[] ok(byte[] data) {
        byte[] r = Arrays.copyOf(data, data.length + 2);
        r[data.length] = (byte) 0x90;
        return r;
    }

    private static byte[] sw(String sw) {
        byte[] r = new byte[2];
        Util.Str2Byte(sw, r, null);
        return r;
    }

    @Test
    public void randomPinAndFileCommandsReadTheCardsAnswers() {
        byte[] rnd = new byte[200];
        assertEquals(0, card.GenRandom(200, rnd));
        assertEquals(Arrays.asList("B012000080", "B012000048"), sent);
        assertEquals(1, rnd[0]);
        assertEquals(1, rnd[128]);

        sent.clear();
        assertEquals(0, card.VerifyPIN(1, "123456".getBytes(), 6));
        assertEquals("B020000106313233343536", sent.get(0));
        assertEquals(BaseCard.XKR_PASSWORD, card.VerifyPIN(1, "654321".getBytes(), 6));
        assertEquals(BaseCard.XKR_PARAMETER, card.VerifyPIN(1, "12345".getBytes(), 5));
        assertEquals(0, card.ChangePIN(1, "123456".getBytes(), 6, "abcdef".getBytes(), 6));
        assertEquals(0, card.UnlockPIN(2, "87654321".getBytes(), 8, "123456".getBytes(), 6));
        assertEquals("B02C00020E3837363534333231313233343536", sent.get(sent.size() - 1));
        assertEquals(3, card.GetPINTryCount(1));
        assertEquals("B01D010100", sent.get(sent.size() - 1));

        sent.clear();
        assertEquals(0, card.CreateFile(new XDJA_FILE(FID, XDJA_FILE.FILE_TYPE_BINARY)));
        assertTrue(sent.get(0).startsWith("B0E0000008"));
        byte[] cert = seq(300, 5);
        sent.clear();
        assertEquals(0, card.WriteCert(FID, cert, cert.length));
        assertEquals("B0A4000C02A001", sent.get(0));
        assertEquals("B0D60000040000012C", sent.get(1));
        assertTrue(sent.get(2).startsWith("B0D6000480"));
        assertTrue(sent.get(4).startsWith("B0D601042C"));
        byte[] back = new byte[400];
        int[] len = new int[1];
        assertEquals(0, card.ReadCert(FID, back, len));
        assertEquals(300, len[0]);
        assertArrayEquals(cert, Arrays.copyOf(back, 300));

        XDJA_SM2_PUBKEY pub = new XDJA_SM2_PUBKEY();
        Arrays.fill(pub.x, (byte) 0x11);
        Arrays.fill(pub.y, (byte) 0x22);
        assertEquals(0, card.WriteSm2PubKey(FID, pub));
        XDJA_SM2_PUBKEY read = new XDJA_SM2_PUBKEY();
        assertEquals(0, card.ReadSm2PubKey(FID, read));
        assertArrayEquals(pub.y, read.y);
    }

    @Test
    public void rsaAndSm2CommandsCarryTheKeyFileAndData() {
        byte[] out = new byte[256];
        int[] olen = new int[1];
        assertEquals(0, card.RSAPubKeyCalc(FID, 1024, seq(128, 0), 128, out, olen));
        assertEquals("B0170000" + "82A001" + Util.Byte2Str(seq(128, 0), 128), sent.get(0));
        assertEquals(4, olen[0]);
        assertEquals(0x40, out[0]);

        sent.clear();
        byte[] cip = new byte[120];
        assertEquals(0, card.SM2Encrypt(FID, seq(10, 0), 10, cip, olen));
        assertEquals("B02A00000CA001" + Util.Byte2Str(seq(10, 0), 10), sent.get(0));
        assertEquals(107, olen[0]);
        // Handed back in the C1 C2 C3 order.
        assertEquals(1, cip[64]);
        assertEquals(2, cip[65]);
        assertEquals(2, cip[74]);
        assertEquals(3, cip[75]);

        sent.clear();
        byte[] sig = new byte[64];
        assertEquals(0, card.SM2Sign(null, FID, CoverCard.SIGN_HASH, seq(32, 0), 32, sig, olen));
        assertEquals("B02C000022A001" + Util.Byte2Str(seq(32, 0), 32), sent.get(0));
        assertEquals((byte) 0x80, sig[0]);
        assertEquals(0, card.GenSM2KeyPair(FID, new byte[] { (byte) 0xA0, 0x02 }));
    }

    @Test
    public void sm2DecryptRefusesACipherShorterThanC1AndC3InALargerBuffer() {
        assertEquals(BaseCard.XKR_PARAMETER, card.SM2Decrypt(FID, new byte[200], 50, new byte[200], new int[1]));
        assertTrue(sent.isEmpty());
    }

    @Test
    public void rsaInputOfWholeChunksSendsNoEmptyLastChunk() {
        byte[] dat = seq(474, 0);
        assertEquals(0, card.RSA_Calc(FID, dat, 474, new byte[256], new int[1], true));
        assertEquals(2, sent.size());
        assertTrue(sent.get(0).startsWith("B0170001EFA001"));
        assertEquals("B0170003ED" + Util.Byte2Str(Arrays.copyOfRange(dat, 237, 474), 237), sent.get(1));
    }

    @Test
    public void statusWordsBecomeResultCodes() {
        triesSw = "63C0";
        assertEquals(BaseCard.XKR_KEY_LOCKED, card.GetPINTryCount(1));
        Reader.card = Reader.PLAIN_CARD;
        assertEquals(BaseCard.XKR_UNKNOWN, card.GetPINTryCount(1));
        assertEquals(BaseCard.XKR_FAIL, card.VerifyPIN(1, "123456".getBytes(), 6));
        card.CloseSEService();
        assertEquals(-2, card.SelectFile(FID));
        assertEquals(BaseCard.XKR_IO_FAILED, card.VerifyPIN(1, "123456".getBytes(), 6));
    }
}
