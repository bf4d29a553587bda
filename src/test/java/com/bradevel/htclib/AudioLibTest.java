package com.bradevel.htclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioLibTest {

    @Test
    public void pluggingTheKeyRaisesTheVolumeAndReportsToTheVendorLibrary() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager am = app.getSystemService(AudioManager.class);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        AudioLib.Init(app);
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail("the plug state goes to libHTCLib");
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage().contains("HHsdk"));
        } finally {
            AudioLib.Final();
        }
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
