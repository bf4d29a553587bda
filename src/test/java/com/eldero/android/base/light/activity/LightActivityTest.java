package com.eldero.android.base.light.activity;

import static com.eldero.android.HostTests.frames;
import static com.eldero.android.HostTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.eldero.android.HostTests;
import com.eldero.android.R;
import com.eldero.android.base.light.adapter.LightRecyclerAdapter;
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

@RunWith(RobolectricTestRunner.class)
public class LightActivityTest {
    private HostBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = HostTests.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void listsTheSitesAppsAndOpensOne() throws Exception {
        SPUtils.init().put("siteid", "s130100");
        LightActivity activity = Robolectric.buildActivity(LightActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> rows.getAdapter().getItemCount() > 0);
        frames(200);
        // 热门服务 and its 5 apps, the strip of 特色应用, 生活服务 and its 2 apps.
        assertEquals(10, rows.getAdapter().getItemCount());
        assertEquals(LightRecyclerAdapter.TYPE_SECTION_HEADER, rows.getAdapter().getItemViewType(0));
        assertEquals(LightRecyclerAdapter.TYPE_SECTION_TOP, rows.getAdapter().getItemViewType(6));
        assertEquals("热门服务", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());

        rows.getChildAt(1).performClick();
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HBWebViewActivity.class.getName(), app.getComponent().getClassName());
        assertEquals("办事指南", app.getStringExtra("TITLE"));
        assertTrue(app.getStringExtra("URL").endsWith("/page/s130100_hot_0.html"));

        GridView strip = rows.getChildAt(6).findViewById(R.id.light_grid);
        assertEquals(2, strip.getAdapter().getCount());
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        assertEquals("在线咨询", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("TITLE"));
    }
}
