/*
 * Plays requests through a streaming AudioTrack whose buffer is at least 100 KiB. The track is
 * created in onCreate and kept across sends. Each onPlay starts it if needed and feeds the data in
 * buffer-sized chunks with blocking writes, and onPostPlay stops it. Only onDestroy releases it.
 * The instance is a singleton, and play and release are synchronized on it.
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
 *  实际流程: PrePlay(Init) - Play(Play) - PostPlay(Stop) - OnDestroy(Release)
 *  流写入模式, 缓冲区 100K ...
 */
public class AudioPlayerStream100Buf implements IAudioPlayer {

    public static int RATE = 44100;

    /**
     * 一些辅助的选项。
     */
    public static int CHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
    public static int FORMAT = AudioFormat.ENCODING_PCM_8BIT;
    public static int MODE = AudioTrack.MODE_STREAM;

    private static AudioPlayerStream100Buf instance;

    /**
     * Stays alive between sends; it is null only before the first init or after release, and init
     * then creates it again.
     */
    private AudioTrack mAudioTrack;
    private int mBufSize;
    private byte[] mPlayData;

    private int mPlayDataLen;

    private AudioPlayerStream100Buf() {
        // nothing ...
    }

    /**
     * 获取播放器单例。
     */
    public static synchronized AudioPlayerStream100Buf getInstance() {

        if (instance == null) {
            instance = new AudioPlayerStream100Buf();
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

        // With any minimum below 102400 the buffer is 102400 bytes, so a 5096-byte clip is written
        // in one chunk, and 250000 bytes go out as 102400, 102400 and 45200.
        mBufSize = Math.max(dataLen, 100 * 1024); // 100k ...
        mAudioTrack = new AudioTrack(AudioComm.AUDIO_STREAM_TYPE,
                sampleRate, channels, format, mBufSize, MODE);

        // Any state other than STATE_INITIALIZED fails; release() also clears the field so a later
        // init starts over.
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

        // Creates the track again if release ran since it was last used.
        init();

        if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {

            mAudioTrack.play();

            // The play state is read back after play(), and a track that did not start raises
            // ERR_AUDIO_PLAYER_START.
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {

                throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_START);
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopPlaying() {

        // stop is issued only while playing, so a second call does nothing.
        if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {

            mAudioTrack.stop();
        }
    }

    /**
     * 播放
     */
    public synchronized int play(byte[] data, int len) throws AudioKeyExcep {

        if (len == 0) return 0;

        log("play() - enter : bufSize=" + mBufSize + ",len=" + len);

        mPlayData = data; // xxx: Init the Play Data With Input
        mPlayDataLen = len; // xxx: Fix The Play Data Length

        startPlaying(); // xxx: start player ...

        ByteArrayInputStream bis = new ByteArrayInputStream(
                mPlayData, 0, mPlayDataLen);

        // One buffer-sized scratch array per call; the caller's data array is only read.
        byte[] writeBuf = new byte[mBufSize];

        try {

            int ret;
            // read returns -1 at the end of the data, which ends the loop below; the last chunk
            // may be shorter than the buffer.
            int readLen;

            // xxx: 开始读取数据流，写入播放流 ...
            while (0 < (readLen = bis.read(writeBuf))) {

                log("play() - write : len=" + readLen);

                // In stream mode this call blocks until the chunk is queued, so play returns only
                // after all data has been handed to the track.
                ret = mAudioTrack.write(writeBuf, 0, readLen); // block-write

                log("play() - write : return=" + ret);

                if (ret < 0) throw new AudioKeyExcep(AudioCommErr.ERR_AUDIO_PLAYER_WRITE);
            }
        } catch (Exception e) {

            // Any failure, including a negative write result, is rethrown as
            // ERR_AUDIO_PLAYER_WRITE, and the stream is closed in every case.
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
        stopPlaying();
    }

    @Override
    public void onPostSend() {
        // nothing ...
    }

    @Override
    public void onDestroy() {
        release();
    }
}
