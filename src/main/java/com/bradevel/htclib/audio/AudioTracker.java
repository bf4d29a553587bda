/*
 * Plays mono 16-bit PCM at 44100 Hz through one streaming AudioTrack on the music stream. init
 * creates the track once and returns the platform minimum buffer size, which play also uses as its
 * write chunk size. play writes a whole byte array and then stops the track, and destroy stops and
 * releases it so a later init builds a new one.
 */
package com.bradevel.htclib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class AudioTracker {
    private static final String TAG  = "AudioTracker";
    private AudioTrack mAudioTrack = null;
    private int mVirtualBufSize;

    private static final int frequency = 44100;
    private static final int channelconfig = AudioFormat.CHANNEL_OUT_MONO;

    private static final int encoding = AudioFormat.ENCODING_PCM_16BIT;

    public int init() {

        // Later calls keep the existing track and return the size stored by the first call.
        if (mAudioTrack == null) {
            mVirtualBufSize = AudioTrack.getMinBufferSize(frequency, channelconfig, encoding);
            Log.i(TAG,"mVirtualBufSize = "+mVirtualBufSize);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelconfig, encoding, mVirtualBufSize,
                    AudioTrack.MODE_STREAM);
        }
        return mVirtualBufSize;
    }

    public void destroy() {
        if (null != mAudioTrack) {
            mAudioTrack.stop();
            mAudioTrack.release();
            this.mAudioTrack = null;
        }
    }

    public int play(byte[] data){

        Log.i(TAG,"play");
        int count = 0;
        int alen = data.length;
        final int  wlen = mVirtualBufSize;
		if (null != mAudioTrack) {
			Log.i(TAG, "mVirtualBufSize:" + mVirtualBufSize + ", data length: " + data.length);
			// Writes in chunks of at most mVirtualBufSize bytes, each starting at data.length -
			// alen; with 10000 bytes and a size of 4096, full writes go 4096, 4096, then 1808. The
			// offset moves by what write reports, so a partial write resumes where it stopped, and
			// a negative result ends the loop.
			while (alen > 0) {
				if (alen < mVirtualBufSize)
					count = alen;
				else
					count = wlen;
				int written = mAudioTrack.write(data, data.length - alen, count);
				if (written < 0)
					break;
				alen -= written;
				mAudioTrack.play();
				mAudioTrack.flush();
			}
			// The track is stopped after every call; -1 is returned only when init has not run or
			// destroy has cleared the track.
			mAudioTrack.stop();
			return 0;
		} else
			return -1;
	}

}
