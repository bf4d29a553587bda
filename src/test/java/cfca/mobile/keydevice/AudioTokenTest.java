package cfca.mobile.keydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.media.AudioManager;

import com.ft.key.audio.AudioKeyApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioTokenTest {

    @Test
    public void initLoadsTheVendorLibraryAndKeyPresenceFollowsTheHeadsetJack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            AudioToken.initAudioToken(app);
            fail("the audio key needs libaudiopass_api");
        } catch (UnsatisfiedLinkError e) {
            assertFalse(AudioKeyApi.isLibLoaded);
            assertTrue(e.getMessage().contains("Initialize"));
        }
        assertNull(AudioToken.getInstance());
        assertEquals(0, AudioToken.moduelStart());

        assertEquals(-1, AudioToken.isKeyPull());
        app.getSystemService(AudioManager.class).setWiredHeadsetOn(true);
        assertEquals(0, AudioToken.isKeyPull());
    }
}
