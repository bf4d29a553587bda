package cn.com.talvevo.finger.demo;

import static org.junit.Assert.*;

import android.widget.Button;

import com.almerix.next.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void demoShowsItsButtonsAndMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(activity.findViewById(R.id.abc_action_bar_home_description));
        assertEquals("解密", ((Button) activity.findViewById(R.id.abc_action_bar_home_description_format)).getText());
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(1, menu.size());
        assertTrue(activity.onOptionsItemSelected(menu.getItem(0)));
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(R.id.config)));
    }
}
