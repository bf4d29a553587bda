package com.LanvoRa.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineTest.WithoutLibrary.class)
public class EngineTest {

    /** libHHsdk cannot be had: the class loads without it (its natives are not called here). */
    @Implements(engine.class)
    public static class WithoutLibrary {
        @Implementation
        protected static void __staticinitializer__() {
        }
    }

    private final List<Bundle> events = new ArrayList<>();
    private final BroadCastListener listener = new BroadCastListener() {
        @Override
        public void doThings(Bundle b) {
            events.add(b);
        }
    };

    @After
    public void tearDown() {
        MyAPP.unRegister(listener);
    }

    @Test
    public void theNativeCallbackIsPostedAsAnEventUnder100() {
        MyAPP.Register(listener, 100);
        byte[] payload = {(byte) 0x96, 0x05, 0x7f};
        engine.HandlePBCallBack(7, 0, payload, 3);
        engine.HandlePBCallBack(7, -1, payload, 3);
        engine.HandlePBCallBack(7, 3, payload, 3);
        engine.HandlePBCallBack(7, 0, payload, 0);

        assertEquals(3, events.size());
        assertEquals(7, events.get(0).getInt("id"));
        assertEquals("96057f", events.get(0).getString("param1"));
        assertEquals(3, events.get(0).getInt("param2"));
        assertArrayEquals(payload, events.get(0).getByteArray("param3"));
        assertEquals(404, events.get(1).getInt("id"));
        assertEquals("057f", events.get(1).getString("param1"));
        assertNull(events.get(1).getByteArray("param3"));
        assertEquals(405, events.get(2).getInt("id"));
        assertEquals("", events.get(2).getString("param1"));
    }

    @Test
    public void theTestTonesHoldTheirPatterns() {
        byte[] one = Data.PCM_DATA1();
        byte[][] two = Data.PCM_DATA2();
        assertEquals(10, two.length);
        for (byte[] row : two) {
            assertArrayEquals(one, row);
        }
        byte[] period = {0, 0, 0, 0, 127, 127, 127, 127, 0, 0, 0, 0, -128, -128, -128, -128};
        for (int i = 0; i < 32; i++) {
            assertEquals("byte " + i, period[i % 16], one[i]);
        }
        assertEquals(-128, one[32 + 4]);
        assertEquals(127, one[32 + 6]);

        byte[] flags = Data.PCM_Data();
        assertEquals(127, flags[2]);
        assertEquals(0, flags[6]);
        assertEquals(127, flags[64]);
        assertEquals(-128, flags[66]);

        short[] s = Data.PCM_SDATA_2("00000001");
        assertEquals(32767, s[0]);
        assertEquals(0, s[2]);
        assertEquals(0, s[28]);
        assertEquals(-32767, s[30]);
        assertEquals(16383, s[1]);
        assertEquals(-16383, s[3]);
    }
}
