/*
 * Drives one audio exchange: it takes audio focus, pushes the media stream to a target volume,
 * plays the request bytes through a player from AudioPlayerFactory, then records the reply through
 * AudioRecorder. The expected order is the constructor, then onCreate to start recording, then
 * onPreSend, send and onPostSend for each exchange, and finally onDestroy. onDestroy frees the
 * player and recorder, restores the volume and drops focus. setVolume and restoreVolume share
 * mOldVolume and mSetVolumeTimes, so the volume is written back only if onPreSend changed it.
 */
package drarivia.key.audio.sdk.comm;

import android.content.Context;
import android.media.AudioManager;

import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.AudioCommErr;
import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.config.AudioKeyConfig;
import drarivia.key.audio.sdk.log.L;

public class AudioComm {

    /**
     * Read only when onPreSend first builds the player, and mPlayer is never reset to null here,
     * so changing it later does not affect an existing instance.
     */
    public static int PLAYER_TYPE = AudioPlayerFactory.TYPE_STATIC;

    /**
     * Used for the volume calls here and for each player's AudioTrack, while focus is always
     * requested on STREAM_MUSIC whatever this holds.
     */
    public static int AUDIO_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    /**
     * Fraction of the maximum volume to set, and the product is truncated: a maximum of 15 times
     * 0.5 gives 7.
     */
    public static double SET_VOL_FACTOR = 1;

    public static boolean PLAY_DATA_APPEND_0 = true;

    private AudioManager mAudioMgr;

    private IAudioPlayer mPlayer = null;

    private AudioRecorder mRecord = null;

    /**
     * Volume read just before the latest change made by setVolume; restoreVolume writes it back.
     */
    private int mOldVolume;
    /**
     * Counts the changes made by setVolume since the last restore: 0 means there is nothing to
     * restore, and 1 makes the next change show the system volume UI.
     */
    private int mSetVolumeTimes = 0;

    private AudioManager.OnAudioFocusChangeListener mFocusListener;

    public AudioComm(Context context) {

        mAudioMgr = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);

        mRecord = AudioRecorder.getInstance();

        mSetVolumeTimes = 0;
    }

    public void onCreate() throws AudioKeyExcep {

        mRecord.init();
        mRecord.startRecording();
        mRecord.startReadThread();
    }

    public void onDestroy() {

        if (mPlayer != null) mPlayer.onDestroy();
        mRecord.release();

        restoreVolume();
        abandonAudioFocus();
    }

    /*
     *  设置音量
     */
    private void setVolume() {

        int maxVol = mAudioMgr.getStreamMaxVolume(AUDIO_STREAM_TYPE);
        int curVol = mAudioMgr.getStreamVolume(AUDIO_STREAM_TYPE);
        int setVol = (int) (maxVol * SET_VOL_FACTOR);
        int flags = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;

        log("Volume ==== max:" + maxVol + ", cur:" + curVol);

        // Example with factor 1 and max 15: a current volume of 9 is set to 15, 9 is stored and
        // the count becomes 1. If the next onPreSend still reads below 15, the toast appears and
        // FLAG_SHOW_UI replaces the silent flag.
        if (curVol != setVol) {

            // 当前音量没有达到需要设置的 ...

            if (mSetVolumeTimes == 1) {

                // 第二次仍需调整音量时，提示用户并显示系统音量界面

                if (curVol < maxVol) {

                    AudioKeyDevice.toastOnUIThread(
                            "为保证通讯速度，请您把媒体音量调到最大");

                    log("Volume ---- cur:" + curVol);

                    flags = AudioManager.FLAG_SHOW_UI;
                }
            }

            mAudioMgr.setStreamVolume(AUDIO_STREAM_TYPE, setVol, flags);

            mOldVolume = curVol;
            mSetVolumeTimes++;
        }
    }

    /**
     * 恢复音量
     */
    private void restoreVolume() {

        log("Volume ---- restore()");

        // Captured before the counter is cleared, so a second restore in a row does nothing.
        boolean volumeChanged = mSetVolumeTimes > 0;

        mSetVolumeTimes = 0;

        int curVol = mAudioMgr.getStreamVolume(AUDIO_STREAM_TYPE);

        // Skips the write when the volume already equals the saved value.
        if (volumeChanged && mOldVolume != curVol) {

            mAudioMgr.setStreamVolume(AUDIO_STREAM_TYPE, mOldVolume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * 申请 AudioManager Focus
     */
    private void requestAudioFocus() {

        // Built once and reused, so abandonAudioFocus passes back the same listener object that
        // was registered.
        if (mFocusListener == null) mFocusListener = new AudioManager.OnAudioFocusChangeListener() {

            @Override
            public void onAudioFocusChange(int focusChange) {

                switch (focusChange) {

                    // Every kind of focus loss is only logged; playback is not paused or stopped.
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                        log("Loss Audio Focus - " + focusChange);
                        break;
                }
            }
        };

        int result = mAudioMgr.requestAudioFocus(mFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

            log("requestAudioFocus() - GRANTED");

        } else if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {

            log("requestAudioFocus() - FAILED");
        }
    }

    /**
     * 释放 AudioManager Focus
     */
    private void abandonAudioFocus() {

        log("abandonAudioFocus()");

        mAudioMgr.abandonAudioFocus(mFocusListener);
    }

    /*
     +++++++++++++++++++++++++++++++++++++++++++++++++++++++
     + 音频通讯流程
     +++++++++++++++++++++++++++++++++++++++++++++++++++++++
     */

    /*
     +--------------------------------------------------------+
     | T0.  设置音量、创建播放器                               |
     +--------------------------------------------------------+
     */
    public int onPreSend() {

        requestAudioFocus();
        mAudioMgr.unloadSoundEffects();
        setVolume();

        if (mPlayer == null) {

            AudioKeyConfig.setProperties();
            mPlayer = AudioPlayerFactory.createPlayer(PLAYER_TYPE);
            log("CreatePlayer() - type=" + PLAYER_TYPE);

            try {
                mPlayer.onCreate();
            } catch (AudioKeyExcep e) {
                // mPlayer is already assigned here, so a later onPreSend returns 0 without calling
                // onCreate again.
                return e.code;
            }
        }

        return 0;
    }

    /*
     +--------------------------------------------------------+
     | T1.  播放完成                                           |
     +--------------------------------------------------------+
     */
    public void onPostSend() {
        if (mPlayer != null) {
            mPlayer.onPostSend();
        }
    }

    /*
     +--------------------------------------------------------+
     | T2.  简单的应用层调用                                   |
     +--------------------------------------------------------+
     */
    public int send(
            byte[] sendData, int sendDataLen,
            byte[] recvData, int[] recvDataLenRef,
            int upWaveCycle, int timeout) {

        // Stays 0 unless the receive step fails; a failed play step returns its own code at once.
        int ret = 0;

        /*
         *  发送
         */
        if (sendData != null && sendDataLen > 0) {

            // The new array is zero-filled, so 1000 input bytes become 5096 played bytes, the last
            // 4096 of them zero.
            if (PLAY_DATA_APPEND_0) {

                byte[] data = new byte[sendDataLen + 4096];

                System.arraycopy(sendData, 0, data, 0, sendDataLen);

                sendData = data;
                sendDataLen += 4096;
            }

            try {

                // Relies on onPreSend having created mPlayer; the three calls follow the player's
                // prepare, play, finish order.
                mPlayer.onPrePlay(sendData, sendDataLen);
                mPlayer.onPlay(sendData, sendDataLen);
                mPlayer.onPostPlay();

            } catch (AudioKeyExcep e) {

                e.printStackTrace();
                return e.code;
            }
        }

        /*
         *  接收
         */
        if (recvData == null || recvDataLenRef == null) {

            // Reached when no receive buffer or length holder is given; ERR_AUDIO_NO_WAVE is
            // returned even after a successful play step.
            log("send() - don't record.");

            return AudioCommErr.ERR_AUDIO_NO_WAVE;
        }

        try {

            // Before each receive, the recorder is initialised, started and given its read thread
            // again, as onCreate did once at start.
            mRecord.init();
            mRecord.startRecording();
            mRecord.startReadThread();

            mRecord.recv(recvData, recvDataLenRef,
                    upWaveCycle, timeout);

        } catch (AudioKeyExcep e) {

            e.printStackTrace();
            ret = e.code;
        }

        return ret;
    }

    private static void log(String text) {

        L.d(AudioComm.class.getSimpleName(), text);
    }
}
