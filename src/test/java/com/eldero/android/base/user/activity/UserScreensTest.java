package com.eldero.android.base.user.activity;

import static com.eldero.android.HostTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.eldero.android.HostTests;
import com.eldero.android.R;
import com.eldero.android.application.MyApplication;
import com.eldero.android.application.activity.AboutUsActivity;
import com.eldero.android.base.user.mvp.UserEntity;
import com.eldero.android.util.other.AESUtil;
import com.eldero.android.widget.qrcode.activity.CaptureActivity;
import com.eldero.android.start.HostDevices;
import com.eldero.backend.HostBackend;
import com.fenghj.android.utilslibrary.SPUtils;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** QR scanning, confirming another device's login, the real-name level and the version check. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {
    private HostBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = HostTests.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void keepUser(String authlevel) throws Exception {
        UserEntity user = new UserEntity();
        user.setUsername("张三");
        user.setLoginname("zhangsan");
        user.setUsertype("1");
        user.setAuthlevel(authlevel);
        user.setMobile("13800001234");
        user.setCardid("130102199001011234");
        MyApplication.getDb().save(user);
    }

    @Test
    public void scanReturnsTheQrCodeItsCameraSees() throws Exception {
        HostTests.grantPermissions();
        CaptureActivity scan = Robolectric.setupActivity(CaptureActivity.class);
        HostDevices.showQrCode(scan, "jislogin:abc123");
        waitUntil(scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("jislogin:abc123", shadowOf(scan).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void aResumedScanPreviewsOnTheSurfaceItKept() throws Exception {
        HostTests.grantPermissions();
        ActivityController<CaptureActivity> scan = Robolectric.buildActivity(CaptureActivity.class).setup();
        SurfaceView preview = scan.get().findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        scan.pause().resume();
        Field camera = CaptureActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        assertEquals(preview.getHolder(), shadowOf((Camera) camera.get(scan.get())).getPreviewDisplay());
    }

    @Test
    public void accreditLoginConfirmsTheOtherDevicesLogin() throws Exception {
        String code = backend.users.newQrLogin();
        String key = "YOUR_AES_KEY_16B";
        boolean[] in = {false};
        new com.eldero.android.base.user.mvp.UserModel().requestUserToken(AESUtil.encrypt("zhangsan", key),
                AESUtil.encrypt("123456", key), "1", new com.eldero.android.base.user.mvp.UserConstract.RequestUserLoginCallback() {
                    public void realnameSuccessBack() {
                    }

                    public void requestBack(String msg, UserEntity user) {
                        in[0] = true;
                    }

                    public void requestTicket(String msg, String ticket) {
                    }

                    public void requestDothing(String msg, java.util.List<com.eldero.android.base.user.mvp.UserDothing> list) {
                    }
                });
        waitUntil(() -> in[0]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccreditLoginActivity.class).putExtra("qrcode", code);
        AccreditLoginActivity accredit = Robolectric.buildActivity(AccreditLoginActivity.class, intent).setup().get();
        accredit.findViewById(R.id.login_yes).performClick();
        waitUntil(accredit::isFinishing);
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.users.qrConfirmed(code));

        // A code used once is refused.
        AccreditLoginActivity again = Robolectric.buildActivity(AccreditLoginActivity.class, intent).setup().get();
        again.findViewById(R.id.login_yes).performClick();
        waitUntil(again::isFinishing);
        assertEquals("二维码已失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realNameLevelShowsTheUserAndTellsAlipayRefused() throws Exception {
        keepUser("1");
        UserRealLavelActivity level = Robolectric.setupActivity(UserRealLavelActivity.class);
        assertEquals("初级实名", ((TextView) level.findViewById(R.id.txt_user_lavel)).getText().toString());
        assertEquals("138****1234", ((TextView) level.findViewById(R.id.txt_user_card_num_phone)).getText().toString());
        assertEquals(View.VISIBLE, level.findViewById(R.id.ll_ali).getVisibility());
        level.findViewById(R.id.rl_ali).performClick();
        // The Alipay stand-in authorises nobody: the screen says so (it said nothing).
        waitUntil(() -> "支付宝授权失败".equals(ShadowToast.getTextOfLatestToast()));
        level.findViewById(R.id.rl_card).performClick();
        assertTrue(shadowOf(level).getNextStartedActivity().getStringExtra("URL").endsWith("?mobile=13800001234&loginname=zhangsan"));
    }

    @Test
    public void aUserWithNoLevelShowsTheLowestLevel() throws Exception {
        keepUser(null);
        UserRealLavelActivity level = Robolectric.setupActivity(UserRealLavelActivity.class);
        assertEquals("初级实名", ((TextView) level.findViewById(R.id.txt_user_lavel)).getText().toString());
    }

    @Test
    public void middleAndRealPersonLevelsShowTheIdCardUnderItsLabel() throws Exception {
        for (String authlevel : new String[]{"2", "4"}) {
            MyApplication.getDb().delete(UserEntity.class);
            keepUser(authlevel);
            UserRealLavelActivity level = Robolectric.setupActivity(UserRealLavelActivity.class);
            assertEquals("身份证", ((TextView) level.findViewById(R.id.txt_title_cardnum_phone)).getText().toString());
            assertEquals("1****************4", ((TextView) level.findViewById(R.id.txt_user_card_num_phone)).getText().toString());
        }
    }

    @Test
    public void versionCheckOffersTheUpdateAndDownloadsIt() throws Exception {
        AboutUsActivity about = Robolectric.setupActivity(AboutUsActivity.class);
        about.findViewById(R.id.rl_check_version).performClick();
        waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        backend.newVersion = "1.5.0";
        about.findViewById(R.id.rl_check_version).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(offer.findViewById(android.R.id.message) == null);
        assertEquals("新版本 1.5.0", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer reads the package through the app's file provider, not a file: path
        assertEquals("content", install.getData().getScheme());
        assertTrue(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData()).read() != -1);
        assertTrue(backend.requests().contains("page/update.apk"));
    }
}
