package com.peldeno;

import static cn.com.talvevo.fido.UafFixture.*;
import static cn.com.talvevo.pnxclient.SdkFixture.PWD;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import cn.com.talvevo.fido.UafFixture;
import cn.com.talvevo.finger.FingerDevice;
import cn.com.talvevo.finger.PNXFingerContext;
import cn.com.talvevo.finger.support.FingerCertSupport;
import cn.com.talvevo.pnxclient.SdkFixture;
import cn.com.talvevo.pnxclient.cert.CertSupport;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A relying party asks the UAF client for a registration or an authentication. */
@RunWith(RobolectricTestRunner.class)
public class FidoUafClientActivityTest {

    private static final byte[] RP_SIGNER = "relying party signing certificate".getBytes();

    private CertSupport certs;
    private String alias;

    @Before
    public void setUp() throws Exception {
        certs = SdkFixture.softStore().createCertSupport();
        alias = SdkFixture.enrol(certs, "RSA", "CN=Uaf User,C=CN", 51);
        installRelyingParty(RuntimeEnvironment.getApplication(), RP_SIGNER);
        // The user bound the certificate's password to the finger in the app before.
        Activity app = Robolectric.setupActivity(cn.com.talvevo.finger.demo.MainActivity.class);
        FingerDevice.ready(app);
        FingerCertSupport finger = PNXFingerContext.getInstance(app, "0").createCertSupport();
        finger.setCertSupport(certs);
        FingerDevice.Result bound = new FingerDevice.Result();
        finger.convertPwdToFinger(alias, PWD, bound);
        FingerDevice.touch(app);
        assertEquals("0", bound.await().getRetCode());
    }

    static Intent uafIntent(String type, String message) {
        Intent intent = new Intent("org.fidoalliance.intent.FIDO_OPERATION");
        intent.setType("application/fido.uaf_client+json");
        intent.putExtra("UAFIntentType", type);
        intent.putExtra("message", message);
        intent.putExtra("channelBindings", "{}");
        return intent;
    }

    /** Starts the client for result from the relying party (or from no known app). */
    static FidoUafClientActivity start(Intent intent, String caller) {
        ActivityController<FidoUafClientActivity> controller =
                Robolectric.buildActivity(FidoUafClientActivity.class, intent);
        shadowOf(controller.get()).setCallingPackage(caller);
        return controller.setup().get();
    }

    /** The response the client returned; asserts it is a success. */
    static JSONObject response(Activity client, String op) throws Exception {
        assertTrue(client.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(client).getResultCode());
        Intent result = shadowOf(client).getResultIntent();
        assertEquals(result.getStringExtra("message"), 0, result.getShortExtra("errorCode", (short) -1));
        assertEquals("UAF_OPERATION_RESULT", result.getStringExtra("UAFIntentType"));
        return UafFixture.response(result.getStringExtra("message"), op, facetId(RP_SIGNER));
    }

    static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
    }

    /** The first certificate of the store. */
    static X509Certificate x509(CertSupport certs) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.decode(certs.getCertList().get(0).getBase64Cert(), 0)));
    }

    X509Certificate userCert() throws Exception {
        return x509(certs);
    }

    static boolean verifies(X509Certificate cert, byte[] signed, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(cert.getPublicKey());
        verifier.update(signed);
        return verifier.verify(signature);
    }

    @Test
    public void registrationIsAnsweredWithAKeyRegistrationSignedByTheCertificate() throws Exception {
        assertEquals(FidoUafClientActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(uafIntent("UAF_OPERATION", ""), 0).activityInfo.name);
        FidoUafClientActivity client = start(uafIntent("UAF_OPERATION", message(request("Reg", CHALLENGE))), RP);
        FingerDevice.touch(client);
        JSONObject response = response(client, "Reg");

        Map<Integer, byte[]> reg = tlv(value(tlv(assertion(response)).get(0x3E01)));
        byte[] krd = reg.get(0x3E03);
        Map<Integer, byte[]> data = tlv(value(krd));
        assertEquals("jits#0000", new String(value(data.get(0x2E0B))));
        assertArrayEquals(sha256(response.getString("fcParams")), value(data.get(0x2E0A)));
        assertArrayEquals(userCert().getPublicKey().getEncoded(), value(data.get(0x2E0C)));
        byte[] info = value(data.get(0x2E0E));
        assertEquals(8, info[3]); // signature: RSA PKCS#1 v1.5 SHA-256 (mctk.properties)

        Map<Integer, byte[]> attestation = tlv(value(reg.get(0x3E07)));
        assertArrayEquals(userCert().getEncoded(), value(attestation.get(0x2E05)));
        assertTrue(verifies(userCert(), krd, value(attestation.get(0x2E06))));
    }

    @Test
    public void authenticationIsAnsweredWithSignedDataSignedByTheCertificate() throws Exception {
        FidoUafClientActivity client = start(uafIntent("UAF_OPERATION", message(request("Auth", CHALLENGE))), RP);
        FingerDevice.touch(client);
        JSONObject response = response(client, "Auth");

        Map<Integer, byte[]> auth = tlv(value(tlv(assertion(response)).get(0x3E02)));
        byte[] signedData = auth.get(0x3E04);
        Map<Integer, byte[]> data = tlv(value(signedData));
        assertArrayEquals(sha256(response.getString("fcParams")), value(data.get(0x2E0A)));
        assertTrue(value(data.get(0x2E0F)).length >= 8);
        assertTrue(verifies(userCert(), signedData, value(auth.get(0x2E06))));
        byte[] tampered = signedData.clone();
        tampered[tampered.length - 1] ^= 1;
        assertFalse(verifies(userCert(), tampered, value(auth.get(0x2E06))));
    }

    static short errorCode(Activity client) {
        assertTrue(client.isFinishing());
        return shadowOf(client).getResultIntent().getShortExtra("errorCode", (short) -1);
    }

    @Test
    public void wrongRequestsAndUnknownCallersAreAnsweredWithTheirErrorCode() throws Exception {
        // upv 1.1
        String wrongVersion = request("Reg", CHALLENGE).replace("\"minor\":0", "\"minor\":1");
        assertEquals(6, errorCode(start(uafIntent("UAF_OPERATION", message(wrongVersion)), RP)));
        // a challenge of less than 8 bytes
        assertEquals(6, errorCode(start(uafIntent("UAF_OPERATION", message(request("Auth", "c2hvcnQ"))), RP)));
        // not a UAF message
        assertEquals(6, errorCode(start(uafIntent("UAF_OPERATION", "[]"), RP)));
        // an app id the client does not check
        String appId = request("Reg", CHALLENGE).replace("\"appID\":\"\"", "\"appID\":\"https://rp.example/facets\"");
        assertEquals(6, errorCode(start(uafIntent("UAF_OPERATION", message(appId)), RP)));
        // an intent type the client does not serve
        assertEquals(6, errorCode(start(uafIntent("DISCOVER", null), RP)));
        // started by an app the package manager does not know
        assertEquals(7, errorCode(start(uafIntent("UAF_OPERATION", message(request("Reg", CHALLENGE))),
                "com.example.unknown")));
    }

    @Test
    public void aDeviceWithoutEnrolledFingersAnswersAtOnce() throws Exception {
        FingerDevice.fingerprints(RuntimeEnvironment.getApplication()).setHasEnrolledFingerprints(false);
        FidoUafClientActivity client = start(uafIntent("UAF_OPERATION", message(request("Reg", CHALLENGE))), RP);
        assertEquals(108, errorCode(client)); // FINGER_INIT_ERROR
    }
}
