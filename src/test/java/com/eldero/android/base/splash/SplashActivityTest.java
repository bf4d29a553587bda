package com.eldero.android.base.splash;

import static com.eldero.android.HostTests.frames;
import static com.eldero.android.HostTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.eldero.android.HostTests;
import com.eldero.android.R;
import com.eldero.android.base.indexFrame.activity.HBIndexFrameActivity;
import com.eldero.android.base.webView.HBWebViewActivity;
import com.eldero.backend.HostBackend;
import com.fenghj.android.utilslibrary.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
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

    @Test
    public void firstLaunchShowsTheGuideAndPastItsLastPageTheMainFrame() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_guide).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_splash).getVisibility());

        View pages = activity.findViewById(R.id.guidePages);
        HostTests.swipe(activity, pages, "left");
        HostTests.swipe(activity, pages, "left");
        assertNull("a normal swipe onto the last page stays", HostTests.nextStarted());
        HostTests.swipe(activity, pages, "left");

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HBIndexFrameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals("isNotFirst", SPUtils.init().getString("isFirst", ""));
    }

    @Test
    public void closingThePermissionDialogStillStartsTheCountdown() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CALL_PHONE);
        SPUtils.init().put("isFirst", "isNotFirst");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.splash_jump_rl).getVisibility());
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_jump_rl).getVisibility());
    }

    @Test
    public void laterLaunchShowsTheSplashWithCountdownSkipAndLink() throws Exception {
        SPUtils.init().put("isFirst", "isNotFirst");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_splash).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_jump_rl).getVisibility());
        waitUntil(() -> "2".equals(SPUtils.init().getString("splash_flag", "")));

        activity.findViewById(R.id.splash_bg_iv).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HBWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getStringExtra("URL").endsWith("/app/page/splash.html"));

        activity.findViewById(R.id.splash_jump_rl).performClick();
        assertEquals(HBIndexFrameActivity.class.getName(), HostTests.nextStarted());

        // Without a tap, the countdown opens the main frame after four seconds.
        long created = SystemClock.uptimeMillis();
        Robolectric.buildActivity(SplashActivity.class).setup();
        String next = null;
        while (next == null && SystemClock.uptimeMillis() - created < 6000) {
            frames(40);
            next = HostTests.nextStarted();
        }
        assertEquals(HBIndexFrameActivity.class.getName(), next);
        long took = SystemClock.uptimeMillis() - created;
        assertTrue("after " + took + " ms", took >= 4000 && took < 4400);
    }
}
