package com.eldero.android.base.webView;

import static com.eldero.android.HostTests.waitUntil;
import static com.eldero.android.start.HostDevices.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.almerix.next.JiaofeiActivity;
import com.eldero.android.HostTests;
import com.eldero.android.R;
import com.eldero.android.config.BaseRequestUrl;
import com.eldero.android.util.other.AESUtil;
import com.eldero.backend.HostBackend;
import com.fenghj.android.utilslibrary.SPUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The web view: its page, its three Cordova plugins (named by config.xml) and its URL rules. */
@RunWith(RobolectricTestRunner.class)
public class HBWebViewActivityTest {
    private HostBackend backend;
    private String base;
    private HBWebViewActivity activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        backend = HostTests.backend();
        base = SPUtils.init().getString(BaseRequestUrl.BASE_URL_KEY, "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HBWebViewActivity.class)
                .putExtra("URL", base + "page/home.html").putExtra("TITLE", "办事");
        activity = Robolectric.buildActivity(HBWebViewActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.cordova_webview);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Taps the button of the open dialog that shows text. */
    private static void press(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void loadsThePageAndItsNotificationPluginAnswers() throws Exception {
        assertEquals(base + "page/home.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("办事", ((TextView) activity.findViewById(R.id.webview_title)).getText().toString());

        List<String> confirm = exec(activity, "NotificationPlugin", "confirm", "[\"提示\",\"确定提交?\",[\"取消\",\"确定\"]]", null);
        press("确定");
        assertEquals("OK \"{\\\"buttonIndex\\\":1}\"", confirm.get(0));

        List<String> prompt = exec(activity, "NotificationPlugin", "prompt", "[\"输入\",\"姓名\",[\"好\"]]", null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.alert_et)).setText("张三");
        press("好");
        assertEquals("OK \"{\\\"buttonIndex\\\":0,\\\"value\\\":\\\"张三\\\"}\"", prompt.get(0));

        List<String> sheet = exec(activity, "NotificationPlugin", "actionSheet", "[\"选择\",\"取消\",[\"拍照\",\"相册\"]]", null);
        press("相册");
        assertEquals("OK \"{\\\"buttonIndex\\\":1}\"", sheet.get(0));

        // hidePreloader answers also when no preloader is showing (the page was left waiting).
        assertEquals("OK \"success\"", exec(activity, "NotificationPlugin", "hidePreloader", "[]", null).get(0));
        exec(activity, "NotificationPlugin", "showPreloader", "[\"加载中\"]", null);
        Dialog preloader = ShadowDialog.getLatestDialog();
        assertTrue(preloader.isShowing());
        exec(activity, "NotificationPlugin", "hidePreloader", "[]", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preloader.isShowing());

        exec(activity, "NotificationPlugin", "toast", "[\"已保存\"]", null);
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInfoPageSharesItsPictureThroughTheFileProvider() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HBWebViewActivity.class)
                .putExtra("URL", base + "page/info_b1.html").putExtra("TITLE", "资讯").putExtra("from", "infolist");
        HBWebViewActivity info = Robolectric.buildActivity(HBWebViewActivity.class, intent).setup().get();
        info.findViewById(R.id.top_refresh_r1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent send = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void anEarlierPromptAndPreloaderStillAnswerAndClose() throws Exception {
        List<String> first = exec(activity, "NotificationPlugin", "prompt", "[\"输入\",\"姓名\",[\"好\"]]", null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        exec(activity, "NotificationPlugin", "prompt", "[\"输入\",\"电话\",[\"好\"]]", null);
        ((EditText) prompt.findViewById(R.id.alert_et)).setText("张三");
        find(prompt.getWindow().getDecorView(), "好").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[OK \"{\\\"buttonIndex\\\":0,\\\"value\\\":\\\"张三\\\"}\"]", first.toString());

        exec(activity, "NotificationPlugin", "showPreloader", "[\"加载中\"]", null);
        Dialog preloader = ShadowDialog.getLatestDialog();
        exec(activity, "NotificationPlugin", "showPreloader", "[\"加载中\"]", null);
        exec(activity, "NotificationPlugin", "hidePreloader", "[]", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preloader.isShowing());
    }

    @Test
    public void requestPluginPostsToTheGivenUrlAndAnswersTheBody() throws Exception {
        String fields = "{\"loginname\":\"" + AESUtil.encrypt("zhangsan", "YOUR_AES_KEY_16B") + "\",\"password\":\""
                + AESUtil.encrypt("123456", "YOUR_AES_KEY_16B") + "\",\"usertype\":\"1\"}";
        List<String> answers = exec(activity, "RequestPlugin", "request",
                new JSONArray().put(base + "user/login").put(fields).put("").toString(), null);
        waitUntil(() -> !answers.isEmpty());
        assertTrue(answers.get(0), answers.get(0).startsWith("OK {\"success\":true"));

        // Only "request" is an action (any suffix of it was taken for it).
        assertEquals("INVALID_ACTION", exec(activity, "RequestPlugin", "t", "[\"x\",\"\",\"\"]", null).get(0));
        // A failed request answers the page's error callback (it answered success).
        List<String> failed = exec(activity, "RequestPlugin", "request", "[\"http://127.0.0.1:1/x\",\"\",\"\"]", null);
        waitUntil(() -> !failed.isEmpty());
        assertTrue(failed.get(0), failed.get(0).startsWith("ERROR"));
    }

    @Test
    public void payPluginOpensThePaymentAndGetsItsResult() throws Exception {
        List<String> answers = exec(activity, "HBPayPlugin", "hbpay", "[\"http://127.0.0.1:1/pay\",\"T1\",\"01\",\"104\"]", null);
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(JiaofeiActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("T1", pay.getStringExtra("PreTradeNo"));
        // The plugin registered for the result (it never got it before).
        shadowOf(activity).receiveResult(pay, 200, null);
        assertEquals("OK \"支付成功!\"", answers.get(0));
    }

    @Test
    public void urlRulesHandOnAlipayPaymentDownloadsAndBack() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A plain link is followed in the web view (Cordova refused any page but the first).
        assertFalse(client.shouldOverrideUrlLoading(web, base + "page/other.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=20000067"));
        assertEquals("alipays", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.paybyapp.com/pay?PTurl=http%3A%2F%2Fh%2Fpay&PreTradeNo=T9&PayMethod=01&terminalType=104"));
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(JiaofeiActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("http://h/pay", pay.getStringExtra("PTurl"));

        client.shouldOverrideUrlLoading(web, base + "files/guide.pdf");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(base + "files/guide.pdf", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, base + "page/done/back"));
        assertTrue(activity.isFinishing());
    }
}
