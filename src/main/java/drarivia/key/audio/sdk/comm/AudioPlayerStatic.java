/*
 * Plays one request as a single block through an AudioTrack in static mode. onPrePlay creates the
 * track sized to hold the whole clip, and onPlay writes all bytes at once and then starts
 * playback. onPostSend releases the track, so every send builds a fresh one. The instance is a
 * process-wide singleton, and play and release are synchronized on it, so a release waits for a
 * write in progress.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioFormat;
import android.media.AudioTrack;

import drarivia.key.audio.sdk.AudioCommErr;
import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.log.L;

/*
 *  AudioPlayer
 *  功能接口: PrePlay(Init) - Play - PostPlay(Stop) - OnDestroy(Release)
 *  实际流程: PrePlay(Init) - Play(Write, Play) - PostSend(Release)
 *  静态写入
 */
public class AudioPlayerStatic implements IAudioPlayer {

    /**
     * These public static format settings are read each time a track is created, so changes apply
     * from the next onPrePlay that creates one.
     */
    public static int RATE = 44100;

    /**
     * 一些辅助的选项。
     */
    public static int CHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
    public static int FORMAT = AudioFormat.ENCODING_PCM_8BIT;
    public static int MODE = AudioTrack.MODE_STATIC;

    private static AudioPlayerStatic instance;

    private AudioTrack mAudioTrack;
    private int mBufSize;
    private byte[] mPlayData;

    /**
     * Length used to size the next track; init stores it only while no track exists.
     */
    private int mPlayDataLen;

    private AudioPlayerStatic() {
        // nothing ...
    }

    /**
     * 获取播放器单例。
     */
    public static synchronized AudioPlayerStatic getInstance() {

        if (instance == null) {
            instance = new AudioPlayerStatic();
        }

        return instance;
    }

    /**
     * 初始化，创建 AudioTrack 对象 ...
     */
    public void init(int playDataLen) throws AudioKeyExcep {

        // When a track already exists, the given length is not stored and that track is reused.
        if (mAudioTrack == null) {

            mPlayDataLen = playDataLen;

            initTrack();
        }
    }

    private void initTrack() throws AudioKeyExcep {

        initTrack(RATE, CHANNEL, FORMAT);
    }

    private synchronized void initTrack(
            int sampleRate, int channels, int format) throws AudioKeyExcep {

        int dataLen = AudioTrack.getMinBufferSize(sampleRate, channels, format);

        // getMinBufferSize reports unsupported parameters with a negative error value.
        if (dataLen < 0) throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_INIT);

        log("getMinBufferSize()=" + dataLen);

        // Static mode needs room for the whole clip: with 5096 bytes to play and a smaller minimum
        // the buffer is 5096 bytes, and a larger minimum is used as is.
        mBufSize = Math.max(dataLen, mPlayDataLen);
        mAudioTrack = new AudioTrack(AudioComm.AUDIO_STREAM_TYPE,
                sampleRate, channels, format, mBufSize, MODE);

        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {

            // The half-built track is freed and the field cleared, so the next init tries again.
            mAudioTrack.release();
            mAudioTrack = null;
            throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_INIT);
        }
    }


    /**
     * 释放 AudioTrack 资源 ...
     */
    public synchronized void release() {

        log("release() - null ? " + (mAudioTrack == null));

        if (mAudioTrack != null) {

            mAudioTrack.pause(); // xxx: 重要 ...
            mAudioTrack.release();

            mAudioTrack = null;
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

        // An empty clip returns before the track is touched, so playback never starts.
        if (len == 0) return 0;

        log("play() - enter : bufSize=" + mBufSize + ",len=" + len);

        mPlayData = data; // xxx: Init the Play Data With Input
        mPlayDataLen = len; // xxx: Fix The Play Data Length

        try {

            log("play() - write : len=" + mPlayDataLen);

            // In static mode this copies the clip into the track's buffer; playback only begins
            // with play() below.
            int ret = mAudioTrack.write(mPlayData, 0, mPlayDataLen);

            log("play() - write : return=" + ret);

            if (ret < 0) throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_WRITE);

            mAudioTrack.play(); // xxx: 重要 ...

            log("play() - end.");

        } catch (Exception e) {
            // Every failure inside the block, including the write error thrown above, surfaces as
            // ERR_AUDIO_PLAYER_WRITE.
            throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_WRITE);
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
    public void onCreate() {
        // nothing ...
    }

    @Override
    public void onPrePlay(byte[] playData, int playDataLen) throws AudioKeyExcep {
        init(playDataLen); // xxx: 设置播放数据长度 ...
    }

    @Override
    public void onPlay(byte[] playData, int playDataLen) throws AudioKeyExcep {
        play(playData, playDataLen);
    }

    @Override
    public void onPostPlay() {
        // nothing ...
    }

    @Override
    public void onPostSend() {
        // The track is released after every send, which is why onPrePlay creates it again each
        // time.
        release();
    }

    @Override
    public void onDestroy() {
        release();
    }
}
