package com.eldero.android.base.site.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.android.HostTests;
import com.eldero.android.R;
import com.eldero.android.base.column.ColumnEntity;
import com.eldero.android.start.DeviceGeocoder;
import com.eldero.backend.HostBackend;
import com.fenghj.android.utilslibrary.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class SiteNewActivityTest {
    private HostBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = HostTests.backend();
        // The home page caches the site tree with its channel's columns.
        HostTests.cacheColumns("c_home");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private SiteNewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteNewActivity.class).putExtra("parid", "home_sites");
        return Robolectric.buildActivity(SiteNewActivity.class, intent).setup().get();
    }

    @Test
    public void listsCitiesAndCountiesSearchesAndSavesTheChosenSite() {
        SiteNewActivity activity = open();
        ExpandableListView sites = activity.findViewById(R.id.lv_site);
        assertEquals(3, sites.getExpandableListAdapter().getGroupCount());
        assertEquals("石家庄市", ((ColumnEntity.ResourceEntity) sites.getExpandableListAdapter().getGroup(1)).getResourceName());
        assertEquals("长安区", ((ColumnEntity.ResourceEntity) sites.getExpandableListAdapter().getChild(1, 1)).getResourceName());

        ((EditText) activity.findViewById(R.id.search_et)).setText("路北");
        activity.findViewById(R.id.search_tv).performClick();
        ListView found = activity.findViewById(R.id.lv_search_site);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(1, found.getAdapter().getCount());

        found.performItemClick(null, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals("路北区", SPUtils.init().getString("sitename", ""));
        assertEquals("s130203", SPUtils.init().getString("siteid", ""));
        assertEquals("130203", SPUtils.init().getString("citycode", ""));
    }

    @Test
    public void offersToSwitchToTheLocatedCity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DeviceGeocoder.putDeviceAt(RuntimeEnvironment.getApplication(), 38.04, 114.51, "河北省", "石家庄市");
        SiteNewActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("河北省.石家庄市", ((TextView) activity.findViewById(R.id.tv_loc_city)).getText().toString());
        View alert = activity.getWindow().getDecorView().findViewById(R.id.outmost_container);
        assertNotNull(alert);
        assertEquals("河北省.石家庄市", ((TextView) alert.findViewById(R.id.txt_city)).getText().toString());

        alert.findViewById(R.id.txt_login).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("石家庄市", SPUtils.init().getString("sitename", ""));
        assertEquals("石家庄市", SPUtils.init().getString("noshow", ""));

        // Once answered, the same city is not offered again.
        SiteNewActivity again = open();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.getWindow().getDecorView().findViewById(R.id.outmost_container));
    }
}
