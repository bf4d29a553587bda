package cn.com.talvevo.fido.support;

import static cn.com.talvevo.fido.UafFixture.*;
import static cn.com.talvevo.pnxclient.SdkFixture.PWD;
import static org.junit.Assert.*;

import android.app.Activity;

import cn.com.talvevo.finger.FingerDevice;
import cn.com.talvevo.finger.PNXFingerContext;
import cn.com.talvevo.finger.demo.MainActivity;
import cn.com.talvevo.finger.fido.FingerFidoprintUtil;
import cn.com.talvevo.finger.support.FingerCertSupport;
import cn.com.talvevo.ida.util.pki.PkiFixture;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Util;
import cn.com.talvevo.pnxclient.SdkFixture;
import cn.com.talvevo.pnxclient.cert.CertSupport;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An app asks the FIDO SDK for UAF responses, the user verified by PIN or by finger. */
@RunWith(RobolectricTestRunner.class)
public class FidoContextTest {

    private static final byte[] RP_SIGNER = "relying party signing certificate".getBytes();

    private Activity app;
    private CertSupport certs;
    private String alias;
    private FidoContext fido;

    @Before
    public void setUp() throws Exception {
        certs = SdkFixture.softStore().createCertSupport();
        alias = SdkFixture.enrol(certs, "SM2", "CN=Sdk User,C=CN", 61);
        app = Robolectric.setupActivity(MainActivity.class);
        installRelyingParty(app, RP_SIGNER);
        FingerDevice.ready(app);
        FidoContext.setFidoCtx(null);
        fido = FidoContext.getInstance(app);
        fido.setPkgName(RP);
        fido.setKeyType(alias);
        fido.setBind("0");
    }

    static class Listen implements IFidoPinListen, IFidoFingerListen {
        FidoRetInfo result;
        FingerFidoprintUtil.CancellationSignalFinger prompt;
        String enrollFailed;

        @Override
        public void onFidoResult(FidoRetInfo fidoRetInfo) {
            result = fidoRetInfo;
        }

        @Override
        public void onshowFinger(FingerFidoprintUtil.CancellationSignalFinger cancellationSignalFinger) {
            prompt = cancellationSignalFinger;
        }

        @Override
        public void onEnrollFailed(String errMsg) {
            enrollFailed = errMsg;
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        @Override
        public void onAuthenticationFailed(String errMsg) {
        }

        @Override
        public void onSupportFailed(String errMsg) {
        }

        @Override
        public void onInsecurity(String errMsg) {
        }
    }

    private JSONObject success(Listen listen, String op) throws Exception {
        assertEquals(listen.result.getMessage(), 0, listen.result.getErrorCode());
        assertEquals("UAF_OPERATION_RESULT", listen.result.getuAFIntentType());
        return response(listen.result.getMessage(), op, facetId(RP_SIGNER));
    }

    private boolean verifies(byte[] signed, byte[] rawSignature) throws Exception {
        X509Cert cert = new X509Cert(Base64.decode(certs.getCertList().get(0).getBase64Cert()));
        byte[] der = Util.soft2HardSignData(new BigInteger(1, Arrays.copyOf(rawSignature, 32)),
                new BigInteger(1, Arrays.copyOfRange(rawSignature, 32, 64)));
        return PkiFixture.SESSION.verifySign(new Mechanism("SM3withSM2Encryption"), cert.getPublicKey(), signed, der);
    }

    @Test
    public void pinRegistrationIsSignedWithTheSm2Key() throws Exception {
        Listen listen = new Listen();
        fido.regUaf(alias, PWD, "{}", "UAF_OPERATION", message(request("Reg", CHALLENGE)), (IFidoPinListen) listen);
        JSONObject response = success(listen, "Reg");

        Map<Integer, byte[]> reg = tlv(value(tlv(assertion(response)).get(0x3E01)));
        byte[] krd = reg.get(0x3E03);
        Map<Integer, byte[]> data = tlv(value(krd));
        assertEquals(7, value(data.get(0x2E0E))[3]); // signature: SM2 with SM3, raw (mctk.properties)
        assertArrayEquals(PkiFixture.SESSION.digest(new Mechanism("SM3"), response.getString("fcParams").getBytes()),
                value(data.get(0x2E0A)));
        byte[] signature = value(tlv(value(reg.get(0x3E07))).get(0x2E06));
        assertEquals(64, signature.length);
        assertTrue(verifies(krd, signature));
    }

    @Test
    public void fingerAuthenticationUsesThePasswordBoundToTheFinger() throws Exception {
        FingerCertSupport finger = PNXFingerContext.getInstance(app, "0").createCertSupport();
        finger.setCertSupport(certs);
        FingerDevice.Result bound = new FingerDevice.Result();
        finger.convertPwdToFinger(alias, PWD, bound);
        FingerDevice.touch(app);
        assertEquals("0", bound.await().getRetCode());

        Listen listen = new Listen();
        fido.authUaf(alias, "", "{}", "UAF_OPERATION", message(request("Auth", CHALLENGE)),
                (IFidoFingerListen) listen);
        assertNotNull(listen.prompt);
        assertNull(listen.result);
        FingerDevice.touch(app);
        JSONObject response = success(listen, "Auth");

        Map<Integer, byte[]> auth = tlv(value(tlv(assertion(response)).get(0x3E02)));
        assertTrue(verifies(auth.get(0x3E04), value(auth.get(0x2E06))));
    }

    @Test
    public void wrongPinOperationAndDeviceAreReportedToTheListener() throws Exception {
        Listen listen = new Listen();
        fido.regUaf(alias, "000000", "{}", "UAF_OPERATION", message(request("Reg", CHALLENGE)),
                (IFidoPinListen) listen);
        assertEquals(104, listen.result.getErrorCode()); // PWD_ERROR

        listen = new Listen();
        fido.authUaf(alias, PWD, "{}", "UAF_OPERATION", message(request("Reg", CHALLENGE)), (IFidoPinListen) listen);
        assertEquals(111, listen.result.getErrorCode()); // FIDO_OP_ERROR

        FingerDevice.fingerprints(app).setHasEnrolledFingerprints(false);
        listen = new Listen();
        fido.authUaf(alias, "", "{}", "UAF_OPERATION", message(request("Auth", CHALLENGE)),
                (IFidoFingerListen) listen);
        assertNotNull(listen.enrollFailed);
    }

    @Test
    public void aRequestWithoutAppIdIsAnsweredForTheFacetId() throws Exception {
        Listen reg = new Listen();
        fido.regUaf(alias, PWD, "{}", "UAF_OPERATION", message(request("Reg", CHALLENGE).replace("\"appID\":\"\",", "")),
                (IFidoPinListen) reg);
        success(reg, "Reg");
        Listen auth = new Listen();
        fido.authUaf(alias, PWD, "{}", "UAF_OPERATION", message(request("Auth", CHALLENGE).replace("\"appID\":\"\",", "")),
                (IFidoPinListen) auth);
        success(auth, "Auth");
    }

    @Test
    public void serverDataWithQuotesIsEchoedInTheResponse() throws Exception {
        for (String op : new String[] {"Reg", "Auth"}) {
            Listen listen = new Listen();
            String request = message(request(op, CHALLENGE).replace("c2VydmVyLWRhdGE", "say \\\"hi\\\""));
            if ("Reg".equals(op)) {
                fido.regUaf(alias, PWD, "{}", "UAF_OPERATION", request, (IFidoPinListen) listen);
            } else {
                fido.authUaf(alias, PWD, "{}", "UAF_OPERATION", request, (IFidoPinListen) listen);
            }
            assertEquals(listen.result.getMessage(), 0, listen.result.getErrorCode());
            JSONObject response = new JSONArray(new JSONObject(listen.result.getMessage())
                    .getString("uafProtocolMessage")).getJSONObject(0);
            assertEquals("say \"hi\"", response.getJSONObject("header").getString("serverData"));
        }
    }
}
