package cn.com.talvevo.mctk.test;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.eldero.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainactivityTestTest {

    @Test
    public void opensWithItsInsertAndSignButtons() {
        MainactivityTest activity = Robolectric.setupActivity(MainactivityTest.class);
        Button insert = activity.findViewById(R.id.insert);
        Button sign = activity.findViewById(R.id.sign);
        assertEquals("Insert", insert.getText().toString());
        assertEquals("Sign", sign.getText().toString());
    }
}
