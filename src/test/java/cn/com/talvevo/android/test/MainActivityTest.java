package cn.com.talvevo.android.test;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;

import com.almerix.next.R;
import com.eldero.android.start.NestedLoops;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

/**
 * The token card test screen on the stand-in card: each button runs its test and shows (or
 * prints) the result. Its prompts block in a nested loop; the answers queued here are given there.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private final Deque<String> answers = new ArrayDeque<>();
    private String shown;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() throws Exception {
        // the card session that another screen's key store left open
        JCrypto.getInstance().finalize("JHARD_ANDROID", null);
        NestedLoops.install(this::answer);
        activity = Robolectric.setupActivity(MainActivity.class);
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void tearDown() throws Exception {
        System.setOut(stdout);
        JCrypto.getInstance().finalize("JHARD_ANDROID", null);
    }

    /** Answers the dialog the screen waits on: the next queued answer, or notes the result shown. */
    private void answer() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = d.findViewById(com.eldero.android.R.id.tips_not_wifi_cancel);
        ListView list = d.getListView();
        if (input != null) {
            input.setText(answers.poll());
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (list != null) {
            String choice = answers.poll();
            for (int i = 0; i < list.getCount(); i++) {
                if (list.getItemAtPosition(i).equals(choice)) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    return;
                }
            }
            d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            shown = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /** Clicks the button (answering its prompts) and returns the result it shows, or null. */
    private String click(int id, String... prompts) {
        shown = null;
        answers.clear();
        answers.addAll(java.util.Arrays.asList(prompts));
        activity.findViewById(id).performClick();
        assertTrue("unanswered: " + answers, answers.isEmpty());
        return shown;
    }

    private String printedAfter(int id) {
        printed.reset();
        assertNull(click(id));
        return printed.toString();
    }

    @Test
    public void everyButtonRunsItsTestOnTheCard() throws Exception {
        PKIConstant.setJHardType(null);
        // initialise: pick a key type from keytype.ini, then stop picking, then the interface
        assertNull(click(R.id.abc_action_bar_home_subtitle_description_format, "龙脉TF_SKF", "", "SKF"));
        assertEquals("龙脉TF_SKF", PKIConstant.getJHardType());
        assertEquals("SKF", PKIConstant.getJKeyInterface());
        PKIConstant.setJHardType("test card " + UUID.randomUUID());

        assertEquals("加密成功", click(R.id.abc_search_hint));
        assertEquals("测试产生证书成功", click(R.id.abc_activity_chooser_view_see_all, "888888"));
        assertEquals("导入单证成功", click(R.id.abc_searchview_description_clear));
        assertEquals("导入双证成功", click(R.id.abc_searchview_description_query));
        assertEquals("签名成功", click(R.id.abc_searchview_description_search));
        assertEquals("成功", click(R.id.abc_searchview_description_submit));
        assertEquals("测试签名验签证书成功", click(R.id.abc_activitychooserview_choose_application, "888888"));
        assertEquals("测试签名验签证书成功", click(com.eldero.android.R.id.tips_not_wifi, "888888"));
        assertEquals("测试导入证书成功", click(R.id.abc_action_mode_done));
        assertEquals("测试导入信任证书成功", click(R.id.abc_action_bar_up_description, "888888"));
        assertEquals("测试删除信任证书成功", click(R.id.abc_action_menu_overflow_description));

        assertTrue(printedAfter(R.id.abc_shareactionprovider_share_with).contains("RSA 加解密成功"));
        String certs = printedAfter(R.id.abc_shareactionprovider_share_with_application);
        assertEquals(certs, 6, certs.split("加解密成功", -1).length);
        assertTrue(printedAfter(R.id.search_menu_title).contains("SM4_ECB 加解密成功"));
        assertTrue(printedAfter(R.id.abc_toolbar_collapse_description).contains("不支持此种机制类型 SCB2"));
        assertTrue(printedAfter(R.id.status_bar_notification_info_overflow).contains("RSA 数字信封成功"));
        assertEquals(4, printedAfter(com.eldero.android.R.id.no_url).split("SM2加解密成功", -1).length);
        assertEquals("", printedAfter(R.id.abc_searchview_description_voice));

        assertEquals("测试修改key密码成功", click(R.id.abc_capital_on, "888888", "123456"));
        assertEquals("测试签名验签证书失败!", click(R.id.abc_activitychooserview_choose_application, "888888"));
        assertEquals("测试签名验签证书成功", click(R.id.abc_activitychooserview_choose_application, "123456"));
        PKIConstant.setJHardPassword("123456");
        assertEquals("测试删除证书成功", click(R.id.abc_capital_off));
        assertEquals("签名失败!", click(R.id.abc_searchview_description_search));
        // a prompt left empty skips the test
        assertNull(click(R.id.abc_activity_chooser_view_see_all, ""));
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
    }

    @Test
    public void softwareSignVerifyPassesOnTheSoftLibraryNotTheCard() throws Exception {
        PKIConstant.setJHardType("test card " + UUID.randomUUID());
        assertTrue(printedAfter(R.id.abc_action_bar_home_description).contains("verify sign ok"));
        try {
            JCrypto.getInstance().openSession("JHARD_ANDROID");
            fail("the software test opened the card");
        } catch (PKIException e) {
            assertEquals("8102", e.getErrCode());
        }
    }
}
