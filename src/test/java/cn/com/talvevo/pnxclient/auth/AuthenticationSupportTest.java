package cn.com.talvevo.pnxclient.auth;

import static cn.com.talvevo.pnxclient.SdkFixture.PWD;
import static org.junit.Assert.*;

import android.content.Context;

import cn.com.talvevo.pnxclient.GatewayFixture;
import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.SdkFixture;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxgateway.PnxGateway;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Authentication credentials, checked by the application server of the PnxGateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationSupportTest {

    @Test
    public void makesCredentialsTheAppServerAcceptsOnce() throws Exception {
        PnxGateway gw = GatewayFixture.gateway();
        PNXClientContext pnx = SdkFixture.softStore();
        CertSupport certs = pnx.createCertSupport();
        String sm2 = GatewayFixture.apply(certs, "SM2");
        String rsa = GatewayFixture.apply(certs, "RSA");
        AuthenticationSupport authn = pnx.createAuthenticationSupport();
        String app = "http://" + gw.host() + ":" + gw.appPort() + "/serverDemo/demoServer";

        String credential = authn.createAuthCredential(rsa, PWD, "serverDemo", true);
        assertEquals(200, get(app + "?xml=" + URLEncoder.encode(credential, "UTF-8")));
        assertEquals("the same credential twice", 403, get(app + "?xml=" + URLEncoder.encode(credential, "UTF-8")));
        String xml = authn.createAuthCredential(sm2, PWD, "serverDemo");
        assertTrue(xml, xml.contains("<appId>serverDemo</appId>") && xml.contains("<signAlg>SM2</signAlg>"));
        String forged = xml.replace("<appId>serverDemo</appId>", "<appId>other</appId>");
        assertEquals(403, get(app + "?xml=" + URLEncoder.encode(
                new String(org.bouncycastle.util.encoders.Base64.encode(forged.getBytes("UTF-8"))), "UTF-8")));
        try {
            authn.createAuthCredential(sm2, "222222", "serverDemo");
            fail("a credential with a wrong password");
        } catch (PNXClientException e) {
            assertEquals("C0000202", e.getErrorCode());
            assertEquals("C0000202", authn.getErrorCode());
        }

        // the SDK's own way: the first certificate, its password kept by the store
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("SP", 0).edit().putString("certpassword", PWD).commit();
        String answer = pnx.createAuthAskSupport().messageLogin(context, "serverDemo", app);
        assertTrue(answer, answer.contains("\"errorcode\":\"0\"")
                && answer.contains(certs.getCertList().get(0).getSubject()));
    }

    private static int get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }
}
