package com.eldero.android.base.frist.fragment;

import static com.eldero.android.HostTests.frames;
import static com.eldero.android.HostTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.eldero.android.HostTests;
import com.eldero.android.R;
import com.eldero.android.base.indexFrame.activity.HBIndexFrameActivity;
import com.eldero.android.base.infolist.activity.InfoListActivity;
import com.eldero.android.base.light.activity.LightActivity;
import com.eldero.android.base.site.activity.SiteNewActivity;
import com.eldero.android.base.webView.HBWebViewActivity;
import com.eldero.android.config.BaseConfig;
import com.eldero.backend.HostBackend;
import com.fenghj.android.utilslibrary.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HBFristFragmentTest {
    private HostBackend backend;
    private ActivityController<HBIndexFrameActivity> controller;
    private HBIndexFrameActivity frame;

    @Before
    public void setUp() throws Exception {
        backend = HostTests.backend();
        HostTests.grantPermissions();
        controller = Robolectric.buildActivity(HBIndexFrameActivity.class).setup();
        frame = controller.get();
        waitUntil(() -> frame.findViewById(R.id.hb_hot_app) != null
                && ((GridView) frame.findViewById(R.id.hb_hot_app)).getAdapter() != null
                && ((ViewPager) frame.findViewById(R.id.banner_viewpager)).getAdapter() != null
                && text(R.id.notice_info_02).length() > 0);
        frames(1000);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String text(int id) {
        return ((TextView) frame.findViewById(id)).getText().toString();
    }

    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void tapItem(int grid, int position) {
        GridView view = frame.findViewById(grid);
        view.performItemClick(view.getChildAt(position), position, position);
    }

    @Test
    public void showsBannerToolsNoticesAndServicesAndEachOpensItsScreen() {
        ViewPager banner = frame.findViewById(R.id.banner_viewpager);
        assertEquals(Integer.MAX_VALUE, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        Intent page = next();
        assertEquals(HBWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("URL").endsWith("/page/info_b1.html"));
        assertEquals("infolist", page.getStringExtra("from"));
        // The banners came after onResume, and still turn by themselves.
        int shown = banner.getCurrentItem();
        frames(BaseConfig.BANNER_INTERVAL + 500);
        assertEquals(shown + 1, banner.getCurrentItem());

        assertEquals("通知公告 第1条", text(R.id.notice_info_01));
        frame.findViewById(R.id.ll_notice).performClick();
        Intent notices = next();
        assertEquals(InfoListActivity.class.getName(), notices.getComponent().getClassName());
        assertEquals("home_notice", notices.getStringExtra("columnid"));

        GridView tools = frame.findViewById(R.id.hb_function_gv);
        assertEquals(5, tools.getAdapter().getCount());
        tapItem(R.id.hb_function_gv, 0);
        assertTrue(next().getStringExtra("URL").endsWith("/page/tool_1.html?webid=1&citycode=130000"));

        GridView services = frame.findViewById(R.id.hb_hot_app);
        assertEquals(5, services.getAdapter().getCount());
        tapItem(R.id.hb_hot_app, 0);
        assertEquals("办事指南", next().getStringExtra("TITLE"));
        tapItem(R.id.hb_hot_app, 4);
        assertEquals(LightActivity.class.getName(), next().getComponent().getClassName());

        frame.findViewById(R.id.rl_site).performClick();
        Intent site = next();
        assertEquals(SiteNewActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("home_sites", site.getStringExtra("parid"));
        frame.findViewById(R.id.rl_search).performClick();
        assertEquals("全文搜索", next().getStringExtra("TITLE"));
    }

    @Test
    public void pullToRefreshReloadsAndTheChosenSiteShowsOnReturn() throws Exception {
        int asked = backend.requests().size();
        HostTests.swipe(frame, frame.findViewById(R.id.swipe_refresh), "down");
        waitUntil(() -> backend.requests().subList(asked, backend.requests().size()).stream()
                .anyMatch(r -> r.startsWith("cates?cateid=c_home")));

        // What the site picker saves when 石家庄市 is chosen.
        SPUtils.init().put("webid", "2");
        SPUtils.init().put("siteid", "s130100");
        SPUtils.init().put("sitename", "石家庄市");
        SPUtils.init().put("citycode", "130100");
        controller.pause().stop().restart().resume();
        assertEquals("石家庄市", text(R.id.site_name));
        waitUntil(() -> backend.requests().stream().anyMatch(r -> r.startsWith("cates?cateid=s130100")));
        frames(500);
        tapItem(R.id.hb_function_gv, 0);
        assertTrue(next().getStringExtra("URL").endsWith("?webid=2&citycode=130100"));
    }
}
