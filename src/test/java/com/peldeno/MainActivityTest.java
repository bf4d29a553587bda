package com.peldeno;

import static cn.com.talvevo.fido.UafFixture.*;
import static cn.com.talvevo.pnxclient.SdkFixture.PWD;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import cn.com.talvevo.pnxclient.SdkFixture;
import cn.com.talvevo.pnxclient.cert.CertSupport;

import com.eldero.android.R;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void registrationSampleAsksForThePinAndAnswersWithASignedRegistration() throws Exception {
        CertSupport certs = SdkFixture.softStore().createCertSupport();
        SdkFixture.enrol(certs, "RSA", "CN=Sample User,C=CN", 71);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Method init = MainActivity.class.getDeclaredMethod("init");
        init.setAccessible(true);
        init.invoke(activity);
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pin.findViewById(R.id.config)).setText(PWD);
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultIntent().getShortExtra("errorCode", (short) -1));
        JSONObject response = new JSONArray(new JSONObject(shadowOf(activity).getResultIntent()
                .getStringExtra("message")).getString("uafProtocolMessage")).getJSONObject(0);
        assertEquals("MC4zMDk1MzI1OTkwNjE0NDU1", new JSONObject(new String(android.util.Base64.decode(
                response.getString("fcParams"), android.util.Base64.URL_SAFE))).getString("challenge"));
        Map<Integer, byte[]> reg = tlv(value(tlv(assertion(response)).get(0x3E01)));
        assertTrue(FidoUafClientActivityTest.verifies(FidoUafClientActivityTest.x509(certs), reg.get(0x3E03),
                value(tlv(value(reg.get(0x3E07))).get(0x2E06))));
    }
}
