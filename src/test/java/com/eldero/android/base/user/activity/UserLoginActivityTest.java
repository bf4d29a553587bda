package com.eldero.android.base.user.activity;

import static com.eldero.android.HostTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;

import com.eldero.android.HostTests;
import com.eldero.android.R;
import com.eldero.android.base.user.mvp.UserEntity;
import com.eldero.android.base.user.mvp.UserModel;
import com.eldero.android.base.webView.HBWebViewActivity;
import com.eldero.backend.HostBackend;
import com.fenghj.android.utilslibrary.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    private HostBackend backend;
    private UserLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = HostTests.backend();
        activity = Robolectric.setupActivity(UserLoginActivity.class);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A tap as a user makes it: not within the double-tap interval of the one before. */
    private void tap(int id) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    private void type(String name, String pwd) {
        ((EditText) activity.findViewById(R.id.ed_login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.ed_login_pwd)).setText(pwd);
    }

    @Test
    public void personalLoginTellsEmptyFieldsRefusesAWrongPasswordAndKeepsTheUser() throws Exception {
        tap(R.id.btn_user_login);
        assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
        type("zhangsan", "");
        tap(R.id.btn_user_login);
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());

        type("zhangsan", "654321");
        tap(R.id.btn_user_login);
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(new UserModel().getUser());

        type("zhangsan", "123456");
        tap(R.id.btn_user_login);
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserEntity user = new UserModel().getUser();
        assertEquals("张三", user.getUsername());
        assertEquals("1", user.getUsertype());
        assertEquals("1", SPUtils.init().getString("usermsg_03", ""));
        assertFalse(SPUtils.init().getString("uuid", "").isEmpty());
    }

    @Test
    public void enterpriseLoginAndItsPasswordLink() throws Exception {
        tap(R.id.ll_fr_login);
        tap(R.id.txt_forget_pwd);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(HBWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.hbzwfw.gov.cn/hbjis/h5/hbzwjis/view/perfindpwd.html?userType=2", page.getStringExtra("URL"));

        // A person's name is not an enterprise account.
        type("zhangsan", "123456");
        tap(R.id.btn_user_login);
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type("qiye", "123456");
        tap(R.id.btn_user_login);
        waitUntil(activity::isFinishing);
        assertEquals("2", new UserModel().getUser().getUsertype());
    }

    @Test
    public void registerLinkAndAlipayLoginRefused() throws Exception {
        tap(R.id.txt_register);
        assertEquals("https://www.hbzwfw.gov.cn/hbjis/h5/hbzwjis/view/perregister.html?userType=1",
                shadowOf(activity).getNextStartedActivity().getStringExtra("URL"));
        tap(R.id.ll_ali_login);
        waitUntil(() -> "支付宝授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }
}
