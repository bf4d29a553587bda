package com.lanbemex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.SmsMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SimDataUtilTest {

    /** The SIM's phone book (content://icc/adn), a part of the phone: keeps what is inserted. */
    public static class IccAdn extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return new MatrixCursor(new String[] { "tag", "number" });
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void tripleDesIsEncryptDecryptEncryptWithTwoKeys() throws Exception {
        // With K1 = K2 it is single DES: the classic DES example.
        assertEquals("85E813540F0AB405",
                SimDataUtil.tripleDesEncrypt("133457799BBCDFF1133457799BBCDFF1", "0123456789ABCDEF"));
        String k1 = "0123456789ABCDEF", k2 = "FEDCBA9876543210", data = "00112233445566778899AABBCCDDEEFF";
        Cipher ede = Cipher.getInstance("DESede/ECB/NoPadding");
        ede.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SimDataUtil.hexToBytes(k1 + k2 + k1), "DESede"));
        assertEquals(SimDataUtil.bytesToHex(ede.doFinal(SimDataUtil.hexToBytes(data))),
                SimDataUtil.tripleDesEncrypt(k1 + k2, data));
        assertNull(SimDataUtil.tripleDesEncrypt("0123", data));
    }

    @Test
    public void pduIsAnSmsDeliverFromTheNumberCarryingTheContent() {
        byte[] content = { 4, 0, 0x41, 0, 0x42 };
        byte[] pdu = SimDataUtil.buildPdu("13800138000", content);
        assertTrue(SimDataUtil.bytesToHex(pdu).startsWith("03916800040B81"));
        SmsMessage sms = SmsMessage.createFromPdu(pdu, "3gpp");
        assertEquals("13800138000", sms.getOriginatingAddress());
        assertEquals("AB", sms.getMessageBody());
        sms = SmsMessage.createFromPdu(SimDataUtil.buildPdu("+86 138-0013-8000", content), "3gpp");
        assertEquals("+8613800138000", sms.getOriginatingAddress());
        assertEquals("AB", sms.getMessageBody());
    }

    @Test
    public void adnRecordSplitsNumberAndTagIntoTheSimPhoneBook() {
        Robolectric.setupContentProvider(IccAdn.class, "icc");
        SimDataUtil util = SimDataUtil.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(util.writeAdnRecord("123456789012345678TAG1"));
        assertEquals("123456789012345678", IccAdn.rows.get(0).getAsString("number"));
        assertEquals("TAG1", IccAdn.rows.get(0).getAsString("tag"));
        assertFalse(util.writeAdnRecord("123456789012345678"));
    }
}
