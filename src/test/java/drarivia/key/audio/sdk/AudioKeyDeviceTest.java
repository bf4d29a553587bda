package drarivia.key.audio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import drarivia.key.audio.sdk.comm.RecordThread;
import drarivia.key.audio.sdk.config.AudioKeyConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class AudioKeyDeviceTest {

    /** The key's reply on the microphone line: short reads of a non-silent signal. */
    private static final ShadowAudioRecord.AudioRecordSource KEY_SIGNAL = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            int n = Math.min(size, 1000);
            Arrays.fill(data, offset, offset + n, (byte) 0x40);
            return n;
        }
    };

    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private int playVolume;
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        played.write(data, 0, data.length);
        playVolume = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)
                .getStreamVolume(AudioManager.STREAM_MUSIC);
    };

    @Before
    public void setUp() {
        ShadowAudioRecord.setSource(KEY_SIGNAL);
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void sendPlaysTheWaveAndRecordsUpToTheNativeDecoder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager am = app.getSystemService(AudioManager.class);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // The vendor library's default settings (native_method_2), here none.
        AudioKeyConfig.mProperties = new Properties();
        AudioKeyDevice.openDevice(app);

        byte[] wave = new byte[3000];
        for (int i = 0; i < wave.length; i++) wave[i] = (byte) (128 + 100 * Math.sin(i / 3.0));
        byte[] recv = new byte[256];
        try {
            AudioKeyDevice.send(wave, wave.length, recv, new int[1], 2, 500);
            fail("the recorded signal goes to the vendor library's decoder");
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage().contains("native_method_1"));
        } finally {
            AudioKeyDevice.closeDevice();
        }
        byte[] out = played.toByteArray();
        assertEquals(wave.length + 4096, out.length);
        assertArrayEquals(wave, Arrays.copyOf(out, wave.length));
        // Played at full volume; closing puts the user's volume back.
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), playVolume);
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(AudioCommErr.ERR_AUDIO_DEVICE_CLOSE, AudioKeyDevice.send(wave, wave.length, recv, new int[1], 2, 500));
    }

    @Test
    public void recordThreadHandsOnOnlyTheBytesEachReadGot() throws Exception {
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096);
        record.startRecording();
        RecordThread thread = new RecordThread(record, 4096);
        thread.start();
        try {
            assertEquals(1000, thread.read(new byte[4096]));
        } finally {
            thread.cancel();
            record.release();
        }
    }
}
