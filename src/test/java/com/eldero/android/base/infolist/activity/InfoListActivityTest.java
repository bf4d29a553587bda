package com.eldero.android.base.infolist.activity;

import static com.eldero.android.HostTests.frames;
import static com.eldero.android.HostTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.HostTests;
import com.eldero.android.R;
import com.eldero.android.base.infolist.mvp.InfoListModel;
import com.eldero.android.base.webView.HBWebViewActivity;
import com.eldero.backend.HostBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoListActivityTest {
    private HostBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = HostTests.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private InfoListActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoListActivity.class)
                .putExtra("columnid", "home_notice").putExtra("title", "通知公告");
        return Robolectric.buildActivity(InfoListActivity.class, intent).setup().get();
    }

    /** Rows of the list, header and footer left out. */
    private static int items(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void showsRefreshesLoadsMoreAndOpensAnItem() throws Exception {
        InfoListActivity activity = open();
        ListView list = activity.findViewById(R.id.infolist);
        assertEquals("通知公告", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        waitUntil(() -> items(list) == 10);

        int asked = backend.requests().size();
        HostTests.swipe(activity, list, "down");
        waitUntil(() -> backend.requests().size() > asked);
        assertTrue(backend.requests().get(asked).contains("requesttype=1"));
        frames(200);

        // Scrolled to its end, the list loads the next page (after the last item's orderid), until
        // there is no more.
        scrollToEndUntil(activity, list, () -> items(list) == 20);
        assertTrue(backend.requests().get(backend.requests().size() - 1).contains("minid=10&"));
        scrollToEndUntil(activity, list, () -> items(list) == 25);
        scrollToEndUntil(activity, list, () -> "没有更多内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, items(list));

        frames(1000);
        list.performItemClick(null, 3, 3);
        Intent item = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HBWebViewActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("通知公告 第3条", item.getStringExtra("TITLE"));
    }

    @Test
    public void anEmptyAnswerEndsTheRefreshWithTheNoDataPanel() throws Exception {
        backend.answer("infolist", "");
        InfoListActivity activity = open();
        View noData = activity.findViewById(R.id.ll_msg_load_bad);
        waitUntil(() -> noData.getVisibility() == View.VISIBLE);
    }

    private static void scrollToEndUntil(InfoListActivity activity, ListView list, java.util.function.BooleanSupplier done)
            throws InterruptedException {
        for (int swipes = 0; swipes < 10 && !done.getAsBoolean(); swipes++) {
            HostTests.swipe(activity, list, "up");
            frames(300);
        }
        waitUntil(done);
    }

    @Test
    public void aRefreshOfSeveralBatchesCachesThemAll() throws Exception {
        backend.answer("infolist", "[{\"flag\":\"1\",\"info\":[{\"titleid\":\"a1\",\"resourceid\":\"home_notice\",\"orderid\":1}]},"
                + "{\"flag\":\"1\",\"info\":[{\"titleid\":\"b1\",\"resourceid\":\"home_notice\",\"orderid\":2}]}]");
        ListView list = open().findViewById(R.id.infolist);
        waitUntil(() -> items(list) == 2);
        assertEquals(2, new InfoListModel().queryInfoList("home_notice", 10).size());
    }
}
