package cn.com.talvevo.pnxclient.demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import cn.com.talvevo.pnxclient.GatewayFixture;
import cn.com.talvevo.pnxclient.SdkFixture;
import cn.com.talvevo.pnxgateway.PnxGateway;

import com.eldero.android.R;
import com.eldero.android.start.ActivityGroups;
import com.eldero.android.start.NestedLoops;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The demo's tabs against the PnxGateway stand-in, as a user drives them: its wait boxes and
 * message boxes block in nested loops, answered here (messages noted and confirmed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroups.Tabs.class, ActivityGroups.TabSpecs.class, ActivityGroups.Children.class})
public class DemoTabsTest {

    private PnxGateway gw;
    private MainActivity main;
    private final List<String> shown = new ArrayList<>();

    /** The PIN of the plugged-in card. */
    private static final String PIN = "888888";

    @Before
    public void setUp() throws Exception {
        gw = GatewayFixture.gateway();
        SdkFixture.softStore();
        NestedLoops.install(this::answer);
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /** Confirms the store mode: the software store, or the security device (its PIN typed). */
    private void open(boolean sdkey) {
        if (sdkey) {
            main.findViewById(R.id.storeModeSDKEY).performClick();
        }
        main.findViewById(R.id.confirmBTN).performClick();
        idle();
    }

    /**
     * A wait box: the work goes on; the PIN box: the card's PIN is typed and confirmed; a message
     * box: its text is noted and it is confirmed.
     */
    private void answer() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof ProgressDialog && d.isShowing()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else if (d instanceof AlertDialog && d.isShowing()) {
            EditText pin = d.findViewById(R.id.et_password);
            if (pin != null) {
                pin.setText(PIN);
            } else {
                shown.add(((TextView) d.findViewById(android.R.id.message)).getText().toString());
            }
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void appliesChangesThePasswordOfAndDeletesACertificate() throws Exception {
        open(false);
        Activity request = tab(0);
        String credential = apply(request, "111111", R.id.radio_rsa);
        assertEquals("申请证书成功！", last());
        click(request, R.id.button_creatp10);
        assertTrue(last(), last().contains("2001[unknown or used credential]"));

        Activity manage = tab(1);
        assertEquals("CN=" + credential + ",C=CN", text(manage, R.id.spinner_cert_subject));
        type(manage, R.id.et_certPWD, "333333");
        type(manage, R.id.et_newcertPWD, "222222");
        click(manage, R.id.changeCertPWD_BTN);
        assertTrue(last(), last().startsWith("修改密码失败!"));
        type(manage, R.id.et_certPWD, "111111");
        type(manage, R.id.et_newcertPWD, "222222");
        click(manage, R.id.changeCertPWD_BTN);
        assertEquals("密码修改成功！", last());
        type(manage, R.id.et_certPWD, "222222");
        click(manage, R.id.deleteCert_BTN);
        assertEquals("删除证书成功！", last());
        assertEquals("无证书", text(manage, R.id.spinner_cert_subject));
    }

    @Test
    public void logsInOpensTheAppAndSendsACredentialToIt() throws Exception {
        open(false);
        GatewayFixture.apply(((BaseActivity) tab(0)).certSupport, "SM2");
        Activity login = tab(3);
        type(login, R.id.etGatewayIp, gw.host() + ":" + gw.port());
        type(login, R.id.etpwd, "111111");
        click(login, R.id.btAuthlogin);
        assertEquals("身份认证成功！", text(login, R.id.tvResultMsg));
        type(login, R.id.etAppAddress, gw.host());
        type(login, R.id.etAppPort, "80a");
        click(login, R.id.btGetattribute);
        assertEquals("端口格式不正确！", text(login, R.id.tvResultMsg));

        Activity access = tab(4);
        type(access, R.id.etAppAddress, gw.host());
        type(access, R.id.etAppPort, "80a");
        click(access, R.id.btAccessApp);
        assertEquals("端口格式错误：80a", last());
        type(access, R.id.etAppPort, String.valueOf(gw.appPort()));
        click(access, R.id.btAccessApp);
        WebView web = access.findViewById(R.id.wvWebApp);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(page, text(access, R.id.etProxyUrl));
        assertTrue(fetch(page).contains("serverDemo"));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(fetch(page).contains("serverDemo"));

        Activity message = tab(2);
        type(message, R.id.etCertPWD, "111111");
        type(message, R.id.etAppId, "serverDemo");
        click(message, R.id.btCreateRequest);
        assertTrue(text(message, R.id.tvResultMsg).startsWith("<?xml"));
        click(message, R.id.btSendMessage);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RequestAppServer server = Robolectric.buildActivity(RequestAppServer.class, sent).setup().get();
        type(server, R.id.editText_appserver_address, gw.host());
        type(server, R.id.editText_appserver_port, String.valueOf(gw.appPort()));
        click(server, R.id.button_appserver_send);
        String url = shadowOf((WebView) server.findViewById(R.id.wv_webapp)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://" + gw.host() + ":" + gw.appPort() + "/serverDemo/demoServer?xml="));
        assertTrue(fetch(url).contains("\"errorcode\":\"0\""));
    }

    @Test
    public void runsTheTabsOnTheSecurityDeviceWithItsPin() throws Exception {
        open(true);
        String credential = apply(tab(0), PIN, R.id.radio_sm2);
        assertEquals("申请证书成功！", last());

        Activity login = tab(3);
        type(login, R.id.etGatewayIp, gw.host() + ":" + gw.port());
        type(login, R.id.etpwd, PIN);
        click(login, R.id.btAuthlogin);
        assertEquals("身份认证成功！", text(login, R.id.tvResultMsg));

        Activity message = tab(2);
        type(message, R.id.etCertPWD, PIN);
        type(message, R.id.etAppId, "serverDemo");
        click(message, R.id.btCreateRequest);
        assertTrue(text(message, R.id.tvResultMsg).contains("<signAlg>SM2</signAlg>"));

        Activity manage = tab(1);
        assertEquals("CN=" + credential + ",C=CN", text(manage, R.id.spinner_cert_subject));
        type(manage, R.id.et_certPWD, PIN);
        click(manage, R.id.deleteCert_BTN);
        assertEquals("删除证书成功！", last());
        assertEquals("无证书", text(manage, R.id.spinner_cert_subject));
    }

    /** Applies on the request tab for a new credential's certificate of the key type chosen. */
    private String apply(Activity request, String password, int keyType) {
        String credential = gw.credential(false);
        type(request, R.id.editText_credential, credential);
        type(request, R.id.editText2_gateway_ip, gw.host() + ":" + gw.port());
        type(request, R.id.editText_cert_pass, password);
        click(request, keyType);
        click(request, R.id.button_creatp10);
        return credential;
    }

    private Activity tab(int index) {
        ((TabHost) main.findViewById(R.id.tabhost)).setCurrentTab(index);
        idle();
        return main.getLocalActivityManager().getCurrentActivity();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String last() {
        return shown.get(shown.size() - 1);
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Connection", "close");
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
