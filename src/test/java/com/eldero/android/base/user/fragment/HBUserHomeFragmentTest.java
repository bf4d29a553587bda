package com.eldero.android.base.user.fragment;

import static com.eldero.android.HostTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.HostTests;
import com.eldero.android.R;
import com.eldero.android.application.activity.AboutUsActivity;
import com.eldero.android.application.activity.ShareUsActivity;
import com.eldero.android.base.message.activity.MessageActivity;
import com.eldero.android.base.user.activity.UserRealLavelActivity;
import com.eldero.android.base.user.mvp.UserConstract;
import com.eldero.android.base.user.mvp.UserDothing;
import com.eldero.android.base.user.mvp.UserEntity;
import com.eldero.android.base.user.mvp.UserModel;
import com.eldero.android.base.webView.HBWebViewActivity;
import com.eldero.backend.HostBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The user centre of a logged-in person, as the main frame shows it on the user tab. */
@RunWith(RobolectricTestRunner.class)
public class HBUserHomeFragmentTest {
    private HostBackend backend;
    private AppCompatActivity host;
    private HBUserHomeFragment fragment;
    private boolean loggedOut;

    @Before
    public void setUp() throws Exception {
        backend = HostTests.backend();
        UserEntity[] user = {null};
        new UserModel().requestUserToken(encrypt("zhangsan"), encrypt("123456"), "1", new Callback() {
            @Override
            public void requestBack(String msg, UserEntity u) {
                user[0] = u;
            }
        });
        waitUntil(() -> user[0] != null);
        host = Robolectric.setupActivity(AppCompatActivity.class);
        fragment = HBUserHomeFragment.newInstance("c_user");
        fragment.setOnUserLoginOutListener(() -> loggedOut = true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitUntil(() -> fragment.getView().<ListView>findViewById(R.id.user_list_view).getCount() == 2
                && fragment.getView().<GridView>findViewById(R.id.user_doting).getCount() == 3
                && !new UserModel().getUserDothing().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String encrypt(String s) {
        return com.eldero.android.util.other.AESUtil.encrypt(s, "YOUR_AES_KEY_16B");
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private String started(int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void showsTheUserTheInteractionGridAndTheToDos() {
        assertEquals("张三", ((TextView) view(R.id.txt_user_name)).getText().toString());
        assertEquals("初级用户", ((TextView) view(R.id.tv_authlevel)).getText().toString());
        GridView grid = (GridView) view(R.id.user_doting);
        // A to-do of the service shows in its cell; a service without one says so.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("我的办件", ((TextView) first.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("营业执照申请 待补正材料", ((TextView) first.findViewById(R.id.txt_frist_msg_title)).getText().toString());
        View third = grid.getAdapter().getView(2, null, grid);
        assertEquals("暂无投诉信息", ((TextView) third.findViewById(R.id.txt_frist_msg_title)).getText().toString());
        // A cell with a to-do opens its page; one without tells there is nothing.
        grid.performItemClick(first, 0, 0);
        assertEquals(HBWebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(third, 2, 0);
        assertEquals("您暂无相关信息！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensRealNameLevelMessagesUserInfoShareAndAbout() throws Exception {
        assertEquals(UserRealLavelActivity.class.getName(), started(R.id.ll_user_shiming));
        assertEquals(MessageActivity.class.getName(), started(R.id.ll_user_xiaoxi));
        started(R.id.ll_user_ziliao);
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent info = shadowOf(host).getNextStartedActivity();
        assertTrue(info.getStringExtra("URL"), info.getStringExtra("URL").startsWith(
                "https://www.hbzwfw.gov.cn/hbjis/h5/hbzwjis/view/userinfo.html?userType=1&ticket=TK"));
        started(R.id.rl_right_set);
        assertEquals(ShareUsActivity.class.getName(), started(R.id.txt_share_us));
        started(R.id.rl_right_set);
        assertEquals(AboutUsActivity.class.getName(), started(R.id.txt_about_us));
    }

    @Test
    public void changingUserLogsOut() {
        started(R.id.rl_right_set);
        started(R.id.txt_change_user);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new UserModel().getUser());
        assertTrue(new UserModel().getUserDothing().isEmpty());
        assertTrue(loggedOut);
    }

    /** Answers only the login. */
    private abstract static class Callback implements UserConstract.RequestUserLoginCallback {
        @Override
        public void realnameSuccessBack() {
        }

        @Override
        public void requestTicket(String msg, String ticket) {
        }

        @Override
        public void requestDothing(String msg, List<UserDothing> list) {
        }
    }
}
