package com.eldero.android.base.indexFrame.activity;

import static com.eldero.android.HostTests.frames;
import static com.eldero.android.HostTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.eldero.android.HostTests;
import com.eldero.android.R;
import com.eldero.android.application.MyApplication;
import com.almerix.next.JiaofeiActivity;
import com.eldero.android.base.frist.fragment.HBFristFragment;
import com.eldero.android.base.user.activity.AccreditLoginActivity;
import com.eldero.android.base.user.activity.UserLoginActivity;
import com.eldero.android.base.user.fragment.HBUserHomeFragment;
import com.eldero.android.base.user.mvp.UserEntity;
import com.eldero.android.base.webView.HBWebViewActivity;
import com.fenghj.android.utilslibrary.SPUtils;
import com.eldero.backend.HostBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HBIndexFrameActivityTest {
    private HostBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = HostTests.backend();
        HostTests.grantPermissions();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void logIn() throws Exception {
        UserEntity user = new UserEntity();
        user.setUsername("张三");
        user.setUsertype("1");
        user.setAuthlevel("1");
        MyApplication.getDb().save(user);
    }

    @Test
    public void loadsTheChannelsSwitchesTabsAndExitsOnDoubleBack() throws Exception {
        HBIndexFrameActivity frame = Robolectric.buildActivity(HBIndexFrameActivity.class).setup().get();
        TextView user = frame.findViewById(R.id.tv_user);
        waitUntil(() -> "我的".equals(user.getText().toString()));
        assertEquals("首页", ((TextView) frame.findViewById(R.id.tv_frist)).getText().toString());
        assertTrue(frame.getSupportFragmentManager().findFragmentByTag("1") instanceof HBFristFragment);

        // Logged out, the user tab opens the login screen.
        frame.findViewById(R.id.ll_user_page).performClick();
        assertEquals(UserLoginActivity.class.getName(), HostTests.nextStarted());

        logIn();
        frame.findViewById(R.id.ll_user_page).performClick();
        frames(400);
        assertTrue(frame.getSupportFragmentManager().findFragmentByTag("2") instanceof HBUserHomeFragment);
        assertTrue(frame.getSupportFragmentManager().findFragmentByTag("1").isHidden());
        frame.findViewById(R.id.ll_frist_page).performClick();
        frames(400);
        assertFalse(frame.getSupportFragmentManager().findFragmentByTag("1").isHidden());
        assertTrue(frame.getSupportFragmentManager().findFragmentByTag("2").isHidden());

        frames(2100);
        frame.onBackPressed();
        assertFalse(frame.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        frames(500);
        frame.onBackPressed();
        assertTrue(frame.isFinishing());
    }

    @Test
    public void fewerThanThreeChannelsShowTheReloadPanelAndTheUserTabStays() throws Exception {
        String[] user = backend.channels.remove(2);
        logIn();
        HBIndexFrameActivity frame = Robolectric.buildActivity(HBIndexFrameActivity.class).setup().get();
        View reload = frame.findViewById(R.id.home_reload_re);
        waitUntil(() -> reload.getVisibility() == View.VISIBLE);

        frame.findViewById(R.id.ll_user_page).performClick();
        frames(400);
        assertNull(frame.getSupportFragmentManager().findFragmentByTag("2"));

        backend.channels.add(user);
        reload.performClick();
        waitUntil(() -> "我的".equals(((TextView) frame.findViewById(R.id.tv_user)).getText().toString()));
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void aFailedChannelRequestIsTold() throws Exception {
        backend.stop();
        HBIndexFrameActivity frame = Robolectric.buildActivity(HBIndexFrameActivity.class).setup().get();
        waitUntil(() -> frame.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, frame.findViewById(R.id.home_reload_re).getVisibility());
    }

    private static Intent scanned(String text) {
        return new Intent().putExtra("SCAN_RESULT", text);
    }

    @Test
    public void scanResultsOpenTheWebViewTheAccreditLoginAfterLoggingInAndThePayment() {
        HBIndexFrameActivity frame = Robolectric.buildActivity(HBIndexFrameActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(frame);
        HostTests.nextStarted();

        frame.onActivityResult(1, Activity.RESULT_OK, scanned("https://example.org/page"));
        Intent web = shadow.getNextStartedActivity();
        assertEquals(HBWebViewActivity.class.getName(), web.getComponent().getClassName());

        // Logged out: the login comes first, for a result, and the confirmation follows it.
        frame.onActivityResult(1, Activity.RESULT_OK, scanned("jislogin:ab12"));
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2, login.requestCode);
        frame.onActivityResult(2, -1, null);
        Intent accredit = shadow.getNextStartedActivity();
        assertEquals(AccreditLoginActivity.class.getName(), accredit.getComponent().getClassName());
        assertEquals("ab12", accredit.getStringExtra("qrcode"));

        // The payment platform's address is a setting.
        SPUtils.init().put("pay_url", "http://127.0.0.1:9/pay");
        frame.onActivityResult(1, Activity.RESULT_OK, scanned("pay:T77"));
        ShadowActivity.IntentForResult pay = shadow.getNextStartedActivityForResult();
        assertEquals(JiaofeiActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/pay", pay.intent.getStringExtra("PTurl"));
        assertEquals("T77", pay.intent.getStringExtra("PreTradeNo"));
    }
}
