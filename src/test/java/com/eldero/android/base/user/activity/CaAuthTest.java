package com.eldero.android.base.user.activity;

import static com.eldero.android.HostTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.eldero.android.HostTests;
import com.eldero.android.R;
import com.eldero.android.base.user.mvp.UserModel;
import com.eldero.backend.HostBackend;
import com.fenghj.android.utilslibrary.SPUtils;

import cn.com.talvevo.pnxclient.constant.PNXConfigConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** Applying for a CA certificate in three steps, then logging in with it. */
@RunWith(RobolectricTestRunner.class)
public class CaAuthTest {
    private HostBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = HostTests.backend();
        PNXConfigConstant.CACHEDIR = Files.createTempDirectory("store").toString();
        // The address picker offers the sites the home page cached.
        SPUtils.init().put("sitePid", "home_sites");
        HostTests.cacheColumns("home_sites");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void apply(String card) throws InterruptedException {
        ApplyCaAuthActivity apply = Robolectric.setupActivity(ApplyCaAuthActivity.class);
        ((EditText) apply.findViewById(R.id.edt_realname)).setText("李四");
        ((EditText) apply.findViewById(R.id.edt_card)).setText(card);
        ((EditText) apply.findViewById(R.id.edt_phone)).setText("13700001111");
        ((EditText) apply.findViewById(R.id.edt_pwd)).setText("111111");
        apply.findViewById(R.id.edt_address).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("河北省河北省河北省本级", ((EditText) apply.findViewById(R.id.edt_address)).getText().toString());
        apply.findViewById(R.id.btn_user_login).performClick();
        waitUntil(() -> apply.isFinishing() || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appliesInThreeStepsThenLogsInWithTheCertificate() throws Exception {
        apply("130102199001011234");
        assertEquals("保存证书成功", ShadowToast.getTextOfLatestToast());

        // The login screen opens the certificate list for a result.
        UserLoginActivity login = Robolectric.setupActivity(UserLoginActivity.class);
        login.findViewById(R.id.ll_ca_login).performClick();
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        CAAuthListActivity list = Robolectric.buildActivity(CAAuthListActivity.class, started).setup().get();
        ListView certs = list.findViewById(R.id.lv_ca_auth);
        assertEquals(1, certs.getAdapter().getCount());

        // A wrong password is refused, the right one gives a session.
        certs.performItemClick(null, 0, 0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_pwd)).setText("222222");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("校验失败!", ShadowToast.getTextOfLatestToast());
        assertTrue(!list.isFinishing());
        certs.performItemClick(null, 0, 0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.edt_pwd)).setText("111111");
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(list::isFinishing);
        assertEquals(200, shadowOf(list).getResultCode());
        String uuid = shadowOf(list).getResultIntent().getStringExtra("uuid");
        assertTrue(uuid.length() > 0);

        // Back on the login screen the session's user is fetched: the login succeeds (it always
        // reported failure before).
        shadowOf(login).receiveResult(started, 200, shadowOf(list).getResultIntent());
        waitUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("李四", new UserModel().getUser().getUsername());
        assertEquals(uuid, SPUtils.init().getString("uuid", ""));
    }

    @Test
    public void aKeyRequestThatFailsEndsTheWait() throws Exception {
        // A subject the key request cannot take: the wait dialog closed only on server errors.
        backend.answer("ca/apply", "{\"success\":true,\"params\":{\"subject\":\"no subject\",\"reqSN\":\"1\",\"authCode\":\"2\",\"refCode\":\"3\"}}");
        apply("130102199001011234");
        assertEquals("证书申请失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedApplicationIsToldAndImportsNothing() throws Exception {
        apply("12345");
        assertEquals("证书申请失败，请检查输入信息!", ShadowToast.getTextOfLatestToast());
        CAAuthListActivity list = Robolectric.setupActivity(CAAuthListActivity.class);
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_ca_auth)).getAdapter().getCount());
    }
}
