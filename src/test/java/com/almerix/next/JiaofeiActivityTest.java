package com.almerix.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.almerix.next.platform.PayPlatform;
import com.almerix.next.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class JiaofeiActivityTest {
    private static final String ASSET = "file:///android_asset/js/new_file.html";
    private PayPlatform platform;

    @Before
    public void setUp() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setBackgroundDataSetting(true);
        platform = new PayPlatform();
        platform.start();
        platform.addTrade("T1", "水费缴纳", "12.50", 600, false);
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    // ---- loading the trade ----

    @Test
    public void loadsTheTradeAndCountsDownInSeconds() {
        JiaofeiActivity a = open("T1").get();
        assertEquals("水费缴纳", text(a, R.id.yewu));
        assertEquals("12.50", text(a, R.id.zmyingjiaojine));
        assertEquals("BT1", text(a, R.id.bianhao));
        assertTrue(text(a, R.id.shijian).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        int left = seconds(text(a, R.id.textView2));
        assertTrue(left > 590);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(left - 5, seconds(text(a, R.id.textView2)));
    }

    @Test
    public void aPaidTradeShowsPaidAndAnExpiredOneCloses() {
        platform.addTrade("T2", "燃气费", "30.00", 600, true);
        JiaofeiActivity paid = open("T2").get();
        assertEquals("已 缴 费", text(paid, R.id.zmqueren));
        assertFalse(paid.findViewById(R.id.zmqueren).isEnabled());
        assertEquals("0.00", text(paid, R.id.zmyingjiaojine));

        platform.addTrade("T3", "物业费", "88.00", 0, false);
        JiaofeiActivity expired = open("T3").get();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("订单超时，请重新下单。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(expired.isFinishing());
    }

    @Test
    public void thePopupListsTheChannelsAndTheChosenOneIsMarked() {
        JiaofeiActivity a = open("T1").get();
        a.findViewById(R.id.zmqueren).performClick();
        idle(0);
        View popup = popwin_almerix.popview();
        assertTrue(popup.isAttachedToWindow());
        assertEquals("水费缴纳", ((TextView) popup.findViewById(R.id.dabiaoti)).getText().toString());
        ListView list = popup.findViewById(R.id.lxlv);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("102", JiaofeiActivity.channelCode);
        View wechat = list.getAdapter().getView(0, null, list);
        assertEquals("微信安全支付", ((TextView) wechat.findViewById(R.id.lxbiaoyu)).getText().toString());

        list.performItemClick(null, 3, 0);
        assertEquals("104", JiaofeiActivity.channelCode);
        View bank = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, bank.findViewById(R.id.lxduihao).getVisibility());
        assertEquals("(不支持代缴)", ((TextView) bank.findViewById(R.id.lxdaijiao)).getText().toString());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.lxduihao).getVisibility());
    }

    @Test
    public void aRecycledChannelRowShowsItsOwnNoteAndTags() {
        JiaofeiActivity a = open("T1").get();
        a.findViewById(R.id.zmqueren).performClick();
        ListView list = popwin_almerix.popview().findViewById(R.id.lxlv);
        View row = list.getAdapter().getView(1, null, list);
        row = list.getAdapter().getView(4, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lxc).getVisibility());
        assertEquals("便民", ((TextView) row.findViewById(R.id.lxc)).getText().toString());
        row = list.getAdapter().getView(3, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lxdaijiao).getVisibility());
    }

    // ---- paying ----

    @Test
    public void webPayThroughItsScreenReturns200WhenPaid() throws IOException {
        ActivityController<JiaofeiActivity> pay = open("T1");
        Intent web = choose(pay.get(), 4);
        assertEquals(ForthWebActivity.class.getName(), web.getComponent().getClassName());
        ForthWebActivity screen = Robolectric.buildActivity(ForthWebActivity.class, web).setup().get();
        WebView view = screen.findViewById(R.id.webview);
        assertEquals(web.getStringExtra("URL"), shadowOf(view).getLastLoadedUrl());

        String back = http("GET", web.getStringExtra("URL").replace("/web?", "/pay?"), null)[1];
        follow(view, back);
        assertTrue(screen.isFinishing());
        assertPaidAndReturned(pay);
    }

    @Test
    public void theGsGatewayFormIsPostedAndThePaidOrderReturns200() throws IOException {
        ActivityController<JiaofeiActivity> pay = open("T1");
        Intent web = choose(pay.get(), 3);
        assertEquals(JsWebActivity.class.getName(), web.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(JsWebActivity.class, web).setup().get();
        payAtGateway(screen);
        assertTrue(screen.isFinishing());
        assertPaidAndReturned(pay);
    }

    @Test
    public void theYinlGatewayFormIsPostedAndThePaidOrderReturns200() throws IOException {
        ActivityController<JiaofeiActivity> pay = open("T1");
        Intent web = choose(pay.get(), 2);
        assertEquals(JsWebActivityyinl.class.getName(), web.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(JsWebActivityyinl.class, web).setup().get();
        payAtGateway(screen);
        assertTrue(screen.isFinishing());
        assertPaidAndReturned(pay);
    }

    @Test
    public void weChatWithoutTheAppSaysSoAndTheOrderStaysUnpaid() {
        ActivityController<JiaofeiActivity> pay = open("T1");
        Intent wx = choose(pay.get(), 0);
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        assertEquals("wx0000000000000000", wx.getStringExtra("appid"));
        assertNotNull(wx.getStringExtra("prepayid"));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
        assertEquals("未安装微信，无法使用微信支付", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        pay.pause().resume();
        String order = platform.orders().get(0);
        await(() -> Shareprefrence_almerix.getintence(pay.get()).getint("state") == 1);
        idle(200);
        assertFalse(pay.get().isFinishing());
        assertEquals(PayPlatform.UNPAID, platform.tradeState("T1"));
        assertTrue(order.startsWith("PT1"));
    }

    @Test
    public void aWeChatErrorReopensThePayScreenOnTheSameTradeWithTheMessage() {
        open("T1");
        Intent callback = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, callback).setup().get();
        assertFalse(entry.isFinishing());
        PayResp resp = new PayResp();
        resp.errCode = -1;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JiaofeiActivity.class.getName(), again.getComponent().getClassName());

        JiaofeiActivity screen = Robolectric.buildActivity(JiaofeiActivity.class, again).setup().get();
        assertTrue(shows(screen, "微信服务器错误"));
        await(() -> !text(screen, R.id.bianhao).isEmpty());
        assertEquals("BT1", text(screen, R.id.bianhao));

        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class, callback).setup().get();
        resp.errCode = -2;
        cancelled.onResp(resp);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void weChatsAnswerToTheAppPackageReachesThePayEntry() {
        Context app = RuntimeEnvironment.getApplication();
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        resp.toBundle(args.bundle);
        MMessageActV2.send(weChat, args);
        Intent answer = shadowOf((Application) app).getNextStartedActivity();
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        ActivityInfo target = app.getPackageManager().resolveActivity(answer, 0).activityInfo;
        assertEquals(WXPayEntryActivity.class.getName(), target.targetActivity);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void alipaySaysTheOrderIsUnpaid() {
        ActivityController<JiaofeiActivity> pay = open("T1");
        pay.get().findViewById(R.id.zmqueren).performClick();
        ((ListView) popwin_almerix.popview().findViewById(R.id.lxlv)).performItemClick(null, 1, 0);
        popwin_almerix.ok.performClick();
        await(() -> "支付宝不可用，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.get().isFinishing());
    }

    @Test
    public void backReturns500() {
        JiaofeiActivity key = open("T1").get();
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(key.isFinishing());
        assertEquals(500, shadowOf(key).getResultCode());

        JiaofeiActivity title = open("T1").get();
        title.findViewById(R.id.back_btn_almerix).performClick();
        assertTrue(title.isFinishing());
        assertEquals(500, shadowOf(title).getResultCode());
    }

    // ---- errors ----

    @Test
    public void errorsAreShownWhole() throws IOException {
        open("NOPE");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("交易不存在", ShadowToast.getTextOfLatestToast());

        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", ex -> {
            byte[] body = "网关错误".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(ex.getRequestURI().getPath().contains("/trade/") ? 502 : 500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        try {
            start("http://127.0.0.1:" + failing.getAddress().getPort(), "T1");
            await(() -> "网关错误".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset(); // else open() takes the toast above for a loaded trade
            JiaofeiActivity a = open("T1").get();
            houtai.PTurl = "http://127.0.0.1:" + failing.getAddress().getPort();
            a.findViewById(R.id.zmqueren).performClick();
            ((ListView) popwin_almerix.popview().findViewById(R.id.lxlv)).performItemClick(null, 4, 0);
            popwin_almerix.ok.performClick();
            await(() -> shows(a, "服务器异常"));
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void anUnknownTradeUnblocksTheScreenAndItsConfirmDoesNothing() {
        JiaofeiActivity a = open("NOPE").get();
        assertEquals("交易不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.zmqueren).performClick();
        assertFalse(a.isFinishing());
    }

    @Test
    public void aClosedScreenStopsItsCountdown() {
        platform.addTrade("T4", "电费", "5.00", 2, false);
        ActivityController<JiaofeiActivity> c = open("T4");
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse("订单超时".equals(text(c.get(), R.id.textView2)));
    }

    @Test
    public void noNetworkAndAFailedConnectionAreShown() {
        ActivityController<JiaofeiActivity> c = open("T1");
        JiaofeiActivity a = c.get();
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.findViewById(R.id.zmqueren).performClick();
        popwin_almerix.ok.performClick();
        assertEquals("无法连接服务器，请检查网络连接", ShadowToast.getTextOfLatestToast());

        String url = platform.url();
        platform.stop();
        Shareprefrence_almerix.getintence(a).putint("state", 2);
        c.pause().resume();
        await(() -> shows(a, "网络连接超时"));
        ActivityController<JiaofeiActivity> down = start(url, "T1");
        await(() -> shows(down.get(), "网络连接超时"));
    }

    // ---- helpers ----

    /** The pay screen opened as its callers open it, for result 100. */
    private ActivityController<JiaofeiActivity> start(String url, String trade) {
        Activity host = Robolectric.setupActivity(Activity.class);
        JiaofeiActivity.intentActivity(host, url, trade, "03", "104");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Robolectric also logs the start here: what the screen starts comes next
        }
        return Robolectric.buildActivity(JiaofeiActivity.class, started.intent).setup();
    }

    private ActivityController<JiaofeiActivity> open(String trade) {
        ActivityController<JiaofeiActivity> c = start(platform.url(), trade);
        await(() -> !text(c.get(), R.id.yewu).isEmpty() || ShadowToast.getTextOfLatestToast() != null);
        return c;
    }

    /** Chooses the channel of that row, confirms, and answers the screen it starts. */
    private Intent choose(JiaofeiActivity a, int row) {
        a.findViewById(R.id.zmqueren).performClick();
        ((ListView) popwin_almerix.popview().findViewById(R.id.lxlv)).performItemClick(null, row, 0);
        popwin_almerix.ok.performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The asset page loads, dd(url, json) posts the form, the gateway's pay link is followed. */
    private void payAtGateway(Activity screen) throws IOException {
        WebView view = screen.findViewById(R.id.webview);
        assertEquals(ASSET, shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, ASSET, null);
        client.onPageFinished(view, ASSET);
        String js = shadowOf(view).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:dd("));
        String[] args = new Gson().fromJson("[" + js.substring("javascript:dd(".length(), js.length() - 1) + "]", String[].class);
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> e : new Gson().<Map<String, Object>>fromJson(args[1], Map.class).entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
        }
        String page = http("POST", args[0], form.toString())[2];
        assertTrue(page, page.contains("确认付款"));
        String link = page.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
        client.onPageStarted(view, args[0], null);
        follow(view, http("GET", link, null)[1]);
    }

    /** The WebView is sent to url: the app may take it over, then the page starts. */
    private static void follow(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.shouldOverrideUrlLoading(view, url);
        client.onPageStarted(view, url, null);
    }

    private void assertPaidAndReturned(ActivityController<JiaofeiActivity> pay) {
        assertEquals(2, Shareprefrence_almerix.getintence(pay.get()).getint("state"));
        pay.pause().resume();
        await(() -> pay.get().isFinishing());
        assertEquals(200, shadowOf(pay.get()).getResultCode());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PayPlatform.PAID, platform.tradeState("T1"));
    }

    /** {code, Location, body} of a request that follows no redirect. */
    private static String[] http(String method, String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        String body = c.getResponseCode() < 300 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
        return new String[] {String.valueOf(c.getResponseCode()), c.getHeaderField("Location"), body};
    }

    /** "9分59秒" → 599. */
    private static int seconds(String countdown) {
        String[] ms = countdown.split("[分秒]");
        return Integer.parseInt(ms[0]) * 60 + Integer.parseInt(ms[1]);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until done (HTTP answers come from other threads), 5 s at most. */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idle(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
