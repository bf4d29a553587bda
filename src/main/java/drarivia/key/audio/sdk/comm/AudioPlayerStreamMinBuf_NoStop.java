/*
 * Plays requests through a streaming AudioTrack sized to the platform minimum and leaves it
 * playing after each send. onCreate or onPrePlay creates the track. onPlay starts it only if it is
 * not already playing, then writes the data in minimum-sized blocking chunks. Only onDestroy
 * releases it. Because onPostPlay does nothing, from the second send on startPlaying finds the
 * track playing and goes straight to writing.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioFormat;
import android.media.AudioTrack;

import drarivia.key.audio.sdk.AudioCommErr;
import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.log.L;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/*
 *  AudioPlayer
 *  功能接口: PrePlay(Init) - Play - PostPlay(Stop) - OnDestroy(Release)
 *  实际流程: PrePlay(Init) - Play(Play) - OnDestroy(Release)
 *  流写入模式, 缓冲区自动取最小, 播放后不调用 stop() ...
 */
public class AudioPlayerStreamMinBuf_NoStop implements IAudioPlayer {

    public static int RATE = 44100;

    /**
     * 一些辅助的选项。
     */
    public static int CHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
    public static int FORMAT = AudioFormat.ENCODING_PCM_8BIT;
    public static int MODE = AudioTrack.MODE_STREAM;

    private static AudioPlayerStreamMinBuf_NoStop instance;

    private AudioTrack mAudioTrack;
    private int mBufSize;
    private byte[] mPlayData;

    private int mPlayDataLen;

    private AudioPlayerStreamMinBuf_NoStop() {
        // nothing ...
    }

    /**
     * 获取播放器单例。
     */
    public static synchronized AudioPlayerStreamMinBuf_NoStop getInstance() {

        if (instance == null) {
            instance = new AudioPlayerStreamMinBuf_NoStop();
        }

        return instance;
    }

    /**
     * 初始化，创建 AudioTrack 对象 ...
     */
    public void init() throws AudioKeyExcep {

        if (mAudioTrack == null) {

            initTrack();
        }
    }

    private void initTrack() throws AudioKeyExcep {

        initTrack(RATE, CHANNEL, FORMAT);
    }

    private synchronized void initTrack(
            int sampleRate, int channels, int format) throws AudioKeyExcep {

        int dataLen = AudioTrack.getMinBufferSize(sampleRate, channels, format);

        if (dataLen < 0) throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_INIT);

        // The buffer equals the minimum, so a longer clip takes several writes: a minimum of 4000
        // and 5096 bytes give writes of 4000 and 1096.
        mBufSize = dataLen;
        mAudioTrack = new AudioTrack(AudioComm.AUDIO_STREAM_TYPE,
                sampleRate, channels, format, mBufSize, MODE);

        // The failed track is released and the field nulled, so init tries again next time.
        if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {

            release();
            throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_INIT);
        }
    }


    /**
     * 释放 AudioTrack 资源 ...
     */
    public synchronized void release() {

        log("release() - null ? " + (mAudioTrack == null));

        if (mAudioTrack != null) {

            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    /**
     * 开始播放
     */
    public void startPlaying() throws AudioKeyExcep {

        init();

        // After the first send the track is still playing, so this branch is skipped and play() is
        // not repeated.
        if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {

            mAudioTrack.play();

            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {

                throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_START);
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopPlaying() {

        if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {

            mAudioTrack.stop();
        }
    }

    /**
     * 播放
     */
    public synchronized int play(byte[] data, int len) throws AudioKeyExcep {

        // Zero length returns at once, so an idle track is not started.
        if (len == 0) return 0;

        log("play() - enter : bufSize=" + mBufSize + ",len=" + len);

        mPlayData = data; // xxx: Init the Play Data With Input
        mPlayDataLen = len; // xxx: Fix The Play Data Length

        startPlaying(); // xxx: start player ...

        ByteArrayInputStream bis = new ByteArrayInputStream(
                mPlayData, 0, mPlayDataLen);

        // Scratch chunk buffer, allocated on each call with the track's buffer size.
        byte[] writeBuf = new byte[mBufSize];

        try {

            int ret;
            int readLen;

            // xxx: 开始读取数据流，写入播放流 ...
            while (0 < (readLen = bis.read(writeBuf))) {

                log("play() - write : len=" + readLen);

                // Each write blocks until its chunk is queued, so the method returns once all data
                // is with the track, while playback may still be running.
                ret = mAudioTrack.write(writeBuf, 0, readLen); // block-write

                log("play() - write : return=" + ret);

                if (ret < 0) throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_WRITE);
            }
        } catch (Exception e) {

            // All failures, including a negative write result, are reported as
            // ERR_AUDIO_PLAYER_WRITE, with the stream closed in finally.
            throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_WRITE);

        } finally {

            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    private static void log(String text) {
        L.d("AudioPlayer", text);
    }

    /*
     * implements IAudioPlayer
     */
    @Override
    public void onCreate() throws AudioKeyExcep {
        init();
    }

    @Override
    public void onPrePlay(byte[] playData, int playDataLen) throws AudioKeyExcep {
        init();
    }

    @Override
    public void onPlay(byte[] playData, int playDataLen) throws AudioKeyExcep {
        play(playData, playDataLen);
    }

    @Override
    public void onPostPlay() {
        // 因为播放器保持开启状态，所以这里不进行任何操作 ...
    }

    @Override
    public void onPostSend() {
        // nothing ...
    }

    @Override
    public void onDestroy() {
        // The only place the track is released; between sends it stays open and playing.
        release();
    }
}
