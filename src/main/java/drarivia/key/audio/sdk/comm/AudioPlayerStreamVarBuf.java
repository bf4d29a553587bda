/*
 * Plays a byte buffer through one shared Android AudioTrack in streaming mode, driven by the
 * IAudioPlayer callbacks. onPrePlay creates the track once, sized from the data length. onPlay
 * starts the track and writes the data, and onPostPlay stops it. onPostSend and onDestroy release
 * it, so the next onPrePlay builds a fresh track. onPlay therefore needs an onPrePlay that
 * succeeded beforehand.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioFormat;
import android.media.AudioTrack;

import drarivia.key.audio.sdk.AudioCommErr;
import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.log.L;

public class AudioPlayerStreamVarBuf implements IAudioPlayer{
	/**
	 * These output settings are read each time a track is created, so a change takes effect only
	 * after release().
	 */
	public static int RATE   = 44100;
	public static int CHANNEL= AudioFormat.CHANNEL_OUT_STEREO;
	public static int FORMAT = AudioFormat.ENCODING_PCM_8BIT;
	public static int MODE   = AudioTrack.MODE_STREAM;
	
	private int mBufSize;
	
	private AudioTrack mAudioTrack;
	private byte[] mPlayData; 
	private int mPlayDataLen;
	

	private static AudioPlayerStreamVarBuf instance;
	private AudioPlayerStreamVarBuf(){
	}
	public static synchronized AudioPlayerStreamVarBuf getInstance(){
		if (instance == null) {
			instance = new AudioPlayerStreamVarBuf();
		}
		return instance;
	}

	@Override
	public void onCreate() {}

	@Override
    public void onPrePlay(byte[] data, int len) throws AudioKeyExcep
    {
    	init( len );
	}
	
	@Override
	public void onPlay(byte[] data, int len) throws AudioKeyExcep
	{
		play(data, len);
	}

	@Override
	public void onPostPlay()
	{
		stopPlaying();
	}

	@Override
	public void onPostSend() 
    {
		release();
	}
	@Override
	public void onDestroy() {
		release();	
    }	
	
	
	public void init( int maxSendDataLen ) throws AudioKeyExcep 
	{
		// An existing track is kept as it is, so a larger len on a later call does not grow its
		// buffer until release() has cleared the track.
		if(mAudioTrack == null ) {
		    mPlayDataLen = maxSendDataLen;
			initTrack();
		}
	}
	
	private void initTrack() throws AudioKeyExcep {
		initTrack( RATE, CHANNEL, FORMAT );
	}
    
    private synchronized void initTrack(int rate, int chnl, int format) throws AudioKeyExcep 
    {			
        int minBufSize = AudioTrack.getMinBufferSize(rate, chnl, format);
        if( minBufSize < 0 )
        {
            throw new AudioKeyExcep( AudioCommErr.ERR_AUDIO_PLAYER_INIT );
        }
        log("getMinBufferSize()=" + minBufSize ); 	
        
        // The buffer is at least the platform minimum and large enough for the whole payload; for
        // example, a 20000-byte payload with a smaller minimum gives a 20000-byte buffer.
        mBufSize = Math.max(minBufSize, mPlayDataLen);
        mAudioTrack = new AudioTrack(AudioComm.AUDIO_STREAM_TYPE, rate, chnl, format, mBufSize, MODE);
        // A track that failed to initialize is released and cleared, so a later init() retries
        // from scratch.
        if( mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
        	release(); 
            throw new AudioKeyExcep( AudioCommErr.ERR_AUDIO_PLAYER_INIT );
        }   
    }
    
	public synchronized void release()
	{
		log("release() - null ? " + (mAudioTrack==null) );
		if( mAudioTrack != null ) {
			mAudioTrack.release();
			mAudioTrack = null;
		}		
	}
	
	public void stopPlaying()
	{
		if( mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ) {
			mAudioTrack.stop();
		} 
	}	
	    
    public synchronized int play(byte[] data, int len) throws AudioKeyExcep 
	{
        int ret = 0;
        // An empty payload returns before the track is touched, so the track is neither started
        // nor written.
        if( len == 0 ) {
        	return ret;
        }
        log("play() - enter : bufSize=" + mBufSize + ",len=" + len);
                
        mPlayData = data;
        mPlayDataLen = len;     
        
        try {
	        mAudioTrack.play(); 
	        
	        log("play() - write : len=" + mPlayDataLen );    	
            ret = mAudioTrack.write( mPlayData, 0, mPlayDataLen );
            log("play() - write : return=" + ret );    
            if( ret < 0 ) {
            	throw new AudioKeyExcep( AudioCommErr.ERR_AUDIO_PLAYER_WRITE );
            }           
        }catch( Exception e ) {
        	throw new AudioKeyExcep( AudioCommErr.ERR_AUDIO_PLAYER_WRITE );
        }
        return 0;
    }
    
    private static void log( String s ) {
    	L.d("AudioPlayer", s);
    }
 
}
