package com.LanvoRa.cn;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyAPPTest {

    private static final class Recorder extends BroadCastListener {
        final List<String> got = new ArrayList<>();

        @Override
        public void doThings(Bundle b) {
            got.add(b.getString("msg"));
        }
    }

    private static Bundle msg(String text) {
        Bundle b = new Bundle();
        b.putString("msg", text);
        return b;
    }

    @Test
    public void postReachesTheListenersOfItsIdUntilTheyUnregister() {
        Recorder one = new Recorder();
        Recorder two = new Recorder();
        MyAPP.Register(one, 1);
        MyAPP.Register(two, 2);
        MyAPP.Register(two, 2);

        MyAPP.Post(1, msg("a"));
        MyAPP.Post(2, msg("b"));
        MyAPP.unRegister(two);
        MyAPP.Post(2, msg("c"));
        MyAPP.unRegister(one);
        MyAPP.Post(1, msg("d"));

        assertEquals(List.of("a"), one.got);
        assertEquals(List.of("b", "b"), two.got);
    }
}
