/*
 * Wraps one AudioRecord that captures mono 16-bit PCM at 44100 Hz from the microphone. init must
 * run first: it creates the recorder with twice the minimum buffer size and returns that size so
 * callers can size their read buffers. start and stop switch between stopped and recording only
 * from the matching state, and read copies captured bytes while recording. destroy releases the
 * recorder, after which read returns 0 until init runs again.
 */
package com.bradevel.htclib.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AudioRecorder {
private final static String TAG = "MY_LOG_TAG-AudioRecorder";

    private static final int frequency = 44100;
    private static final int channelconfig = AudioFormat.CHANNEL_IN_MONO;
    private static final int encoding = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord mAudioRecord = null;
  


    private int recBufferSize;

    public int init() {
        recBufferSize = android.media.AudioRecord.getMinBufferSize(frequency, channelconfig, encoding);
        // Doubles the platform minimum; for example, a minimum of 3584 bytes gives 7168.
        recBufferSize = recBufferSize*2;
        Log.i(TAG,"recBufferSize:"+recBufferSize);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,channelconfig, encoding, recBufferSize);
        if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            Log.i(TAG,"record state is stop!");
        }
        Log.i(TAG,"recBufferSize is "+recBufferSize);

        return recBufferSize;
    }

    public int read(byte[] audioData, int sizeInBytes) {
        int readlen = 0;
        if (null != mAudioRecord) {
            // Reads only while recording; in any other state, or when AudioRecord returns a
            // negative error code, 0 is returned so callers see no data rather than an error.
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                readlen = mAudioRecord.read(audioData, 0, sizeInBytes);
            }
            if(readlen < 0)
                readlen = 0;
            return readlen;
        }
        return 0;
    }

    public void start() {
        // 开始录音
        if (null != mAudioRecord && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            mAudioRecord.startRecording();
        }
    }

    public void stop() {
        // 停止录音
        if (null != mAudioRecord && mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mAudioRecord.stop();
        }
    }

    public void destroy() {
        if (null != mAudioRecord) {
            mAudioRecord.stop();
            Log.i(TAG, "record stop ok!");
            mAudioRecord.release();
            Log.i(TAG, "record release ok!");
            // With the field null, later start, stop and read calls do nothing until init is
            // called again.
            mAudioRecord = null;
        }
    }


}
