package cn.com.talvevo.pnxclient.auth;

import static cn.com.talvevo.ida.util.pki.PkiFixture.SESSION;
import static cn.com.talvevo.pnxclient.SdkFixture.PWD;
import static org.junit.Assert.*;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.pkcs.P7B;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;
import cn.com.talvevo.pnxclient.GatewayFixture;
import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.SdkFixture;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.pojo.AuthResult;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxgateway.PnxGateway;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The gateway jobs of AuthAskSupport against the PnxGateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthAskSupportTest {

    private PnxGateway gw;
    private PNXClientContext pnx;
    private AuthAskSupport auth;

    @Before
    public void setUp() throws Exception {
        gw = GatewayFixture.gateway();
        pnx = SdkFixture.softStore();
        auth = pnx.createAuthAskSupport();
    }

    @Test
    public void logsInWithRsaAndSm2CertificatesAndRefusesAWrongPassword() throws Exception {
        CertSupport certs = pnx.createCertSupport();
        String rsa = GatewayFixture.apply(certs, "RSA");
        String sm2 = GatewayFixture.apply(certs, "SM2");
        try {
            auth.authLogin(gw.host(), gw.port(), rsa, "222222");
            fail("logged in with a wrong password");
        } catch (PNXClientException e) {
            assertEquals("C0000202", e.getErrorCode());
        }
        assertNull(auth.getAuthResult());
        assertTrue(auth.authLogin(gw.host() + ":" + gw.port(), sm2, PWD));
        assertTrue(auth.authLogin(gw.host(), gw.port(), rsa, PWD));
        AuthResult result = auth.getAuthResult();
        assertEquals(String.valueOf(gw.proxyPort()), result.getProxyPort());
        String cn = certs.getCertList().get(0).getSubject().replaceAll("^CN=([^,]*),.*$", "$1");
        assertEquals(cn, new String(auth.fetchAppAttribute(gw.host(), gw.appPort(), "userName"), "UTF-8"));
        assertNull(auth.fetchAppAttribute(gw.host(), gw.appPort(), "noSuchAttribute"));
        try {
            auth.fetchAppAttribute(gw.host(), gw.appPort() + 1, "userName");
            fail("an application the gateway did not list");
        } catch (PNXClientException e) {
            assertEquals("C0000602", e.getErrorCode());
        }
    }

    @Test
    public void aSecondLoginReadsTheAttributesOfItsOwnCertificate() throws Exception {
        CertSupport certs = pnx.createCertSupport();
        GatewayFixture.apply(certs, "RSA");
        GatewayFixture.apply(certs, "RSA");
        for (CertEntry cert : certs.getCertList()) {
            assertTrue(auth.authLogin(gw.host(), gw.port(), cert.getAilas(), PWD));
            assertEquals(cert.getSubject().replaceAll("^CN=([^,]*),.*$", "$1"),
                    new String(auth.fetchAppAttribute(gw.host(), gw.appPort(), "userName"), "UTF-8"));
        }
    }

    @Test
    public void logsInWithASignatureMadeElsewhereAtTheGatewayItNames() throws Exception {
        JKeyPair keys = SESSION.generateKeyPair(new Mechanism("RSA"), 1024);
        String p10 = new String(new PKCS10(SESSION).generateCertificationRequestData_B64("SHA1withRSAEncryption",
                "CN=Outside Signer,C=CN", keys.getPublicKey(), null, keys.getPrivateKey()));
        String p7b = pnx.createCertSupport().getCertResponse(gw.credential(false), p10, gw.host(), gw.port(), 0).getP7b();
        X509Cert cert = new P7B().parseP7b(p7b.getBytes())[0];
        String original = auth.authToken(gw.host(), gw.port());
        byte[] signed = SESSION.sign(new Mechanism("SHA1withRSAEncryption"), keys.getPrivateKey(), Base64.decode(original));
        // a new key store gives new services: the login names its gateway itself
        pnx.initKeyStore("STORAGEAREA", "");
        AuthAskSupport fresh = pnx.createAuthAskSupport();
        assertTrue(fresh.authLogin(gw.host(), gw.port(), original, cert.getEncoded(), signed));
        try {
            fresh.authLogin(gw.host(), gw.port(), original, cert.getEncoded(), signed);
            fail("an original used twice");
        } catch (PNXClientException e) {
            assertEquals("C0000501", e.getErrorCode());
            assertTrue(e.getErrorDesc().startsWith("[A0010001]"));
        }
    }

    @Test
    public void getsAnOAuthCodeAndLogsOut() throws Exception {
        Log.setDebugEnable(true);
        String alias = GatewayFixture.apply(pnx.createCertSupport(), "RSA");
        String redirect = "http://app.example/cb?a=1&b=2";
        AuthResult login = auth.authLogin(gw.host(), gw.port(), "client-1", redirect, alias, PWD);
        assertNotNull(login.getAuthorizationCode());
        String code = auth.oauthForCode(gw.host(), gw.port(), login.getToken(), "client-1", redirect);
        assertNotNull(code);
        assertEquals(redirect, gw.codeRedirect(code));
        assertTrue(auth.logout());
        try {
            auth.oauthForCode(gw.host(), gw.port(), login.getToken(), "client-1", redirect);
            fail("a code for the token of an ended session");
        } catch (PNXClientException e) {
            assertEquals("C0000503", e.getErrorCode());
        }
        // the URLs as built (Android's own Apache HTTP sends them unchanged): one slash after the port
        List<ShadowLog.LogItem> urls = ShadowLog.getLogsForTag("HttpConnect Request URL");
        assertTrue(urls.stream().anyMatch(u -> u.msg.contains("/jit_client/logoutService")));
        for (ShadowLog.LogItem url : urls) {
            assertTrue(url.msg, url.msg.matches("https://[^/]+/[^/].*"));
        }
    }

    @Test
    public void logsInByAQrCodeAndAuthorizesAnother() throws Exception {
        String alias = GatewayFixture.apply(pnx.createCertSupport(), "SM2");
        String qr = gw.qrCode("office");
        String original = qr.split(",")[1];
        assertTrue(auth.ScanedQRcode(qr, gw.port(), null));
        assertEquals("scanned", gw.qrState(original)[2]);
        assertTrue(auth.QRAuth(qr, gw.host(), gw.port(), alias, PWD, "device=test"));
        String subject = pnx.createCertSupport().getCertList().get(0).getSubject();
        assertEquals(subject, gw.qrState(original)[3]);
        assertEquals("office", auth.GetAppNameFromQRStr(qr));
        String other = gw.qrCode("office");
        assertTrue(auth.QRAuthorize(other, "device=test", gw.host(), gw.port()));
        assertEquals(subject, gw.qrState(other.split(",")[1])[4]);
        try {
            auth.QRAuthorize(gw.host() + "," + other.split(",")[1], "", gw.host(), gw.port());
            fail("a QR code without its application flag");
        } catch (PNXClientException e) {
            assertEquals("C1000000", e.getErrorCode());
        }
    }

    @Test
    public void opensTheLocalProxyLoadsTheAppPageAndClosesIt() throws Exception {
        String alias = GatewayFixture.apply(pnx.createCertSupport(), "RSA");
        try {
            auth.createProxyServer(gw.host(), gw.appPort());
            fail("a proxy before login");
        } catch (PNXClientException e) {
            assertEquals("C0000503", e.getErrorCode());
        }
        assertTrue(auth.authLogin(gw.host(), gw.port(), alias, PWD));
        String proxy = auth.createProxyServer(gw.host(), gw.appPort());
        URL page = new URL("http://" + proxy + new URL(auth.getSelectedAppInfo().getUrl()).getPath());
        HttpURLConnection c = (HttpURLConnection) page.openConnection();
        c.setRequestProperty("Connection", "close");
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("serverDemo"));
        }
        assertEquals(0, auth.closeProxyServer(proxy));
        try {
            ((HttpURLConnection) page.openConnection()).getResponseCode();
            fail("the closed proxy answered");
        } catch (ConnectException e) {
            // closed
        }
        assertEquals(-1, auth.closeProxyServer(proxy));
    }
}
