/*
 * Captures microphone audio through one shared AudioRecord and feeds it chunk by chunk to a native
 * call until that call reports a result or a time limit passes. init() picks the first sample rate
 * the device accepts, and startRecording() starts capture and proves it with a test read.
 * startReadThread() hands the record to a RecordThread, which buffers chunks in the background.
 * recv() chains these steps, drops stale chunks, then pulls chunks and maps the native result
 * codes onto AudioKeyExcep errors. release() cancels the thread before freeing the record, because
 * the thread reads from it.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import drarivia.key.audio.sdk.AudioKeyDevice;
import drarivia.key.audio.sdk.AudioCommErr;
import drarivia.key.audio.sdk.AudioKeyExcep;
import drarivia.key.audio.sdk.log.L;

public class AudioRecorder 
{
	/**
	 * These are the result codes of AudioKeyDevice.native_method_1 that recv() tells apart; any
	 * other value is handled like ERR_NO_HEADER, and reading simply continues.
	 */
	private static final int ERR_INVALID_PARAMETER 	= 537001985;
    private static final int ERR_INSUFFICIENT_BUFFER= 537001986;
    private static final int ERR_DATA_INCOMPLETE  	= 537001987;
    private static final int ERR_NO_HEADER        	= 537001988;
    private static final int ERR_HEADER_INCOMPLETE 	= 537001989;
    private static final int ERR_BAD_DATA         	= 537001990;
    private static final int ERR_BAD_CHECKSUM     	= 537001991;

	/**
	 * The rates are tried in this order, so the highest rate the device accepts is used.
	 */
	public static int[] SAMPLE_RATES = new int[] { 48000, 44100, 22050, 16000, 11025, 8000 };
	public static int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	public static int FORMAT  = AudioFormat.ENCODING_PCM_16BIT;
	private static String PCM_FILE_NAME = null;

	private static final String TAG = AudioRecorder.class.getSimpleName();

	private RecordThread mRecThread = null;
	
	private AudioRecord mAudioRecord;
	private int mBufSize;
	
	private static AudioRecorder instance;
	private AudioRecorder(){
	}
	public static synchronized AudioRecorder getInstance(){
		if (instance == null) {
			instance = new AudioRecorder();
		}
		return instance;
	}
	
	public void init() throws AudioKeyExcep {
		if(mAudioRecord == null ) {
			initRecord();
		}
	}
	private void initRecord() throws AudioKeyExcep {
		boolean ok = false;
		// A failed attempt has already released its AudioRecord, so the next rate starts without
		// one.
		for( int i=0; i<SAMPLE_RATES.length; i++ ) 
		{ 
			ok = initRecord( SAMPLE_RATES[i], CHANNEL, FORMAT );		
			if( !ok ) {
				log("initRecord() - fail : rate=" +  SAMPLE_RATES[i] );
			} else {
				log("initRecord() - ok : rate=" +  SAMPLE_RATES[i] + ",size=" + mBufSize );
				break;
			}
		}
		
		if( !ok ) {
			throw new AudioKeyExcep( AudioCommErr.ERR_AUDIO_RECORD_INIT );
		}
	}
	
    private synchronized boolean initRecord(int rate, int chnl, int format)
    {	
        int minBufSize = AudioRecord.getMinBufferSize(rate, chnl, format);
        if( minBufSize < 0 )
        {        	
            return false;          
        }
        
        // The buffer is never below 4096 bytes, and the same size is used for each chunk the read
        // thread takes.
        mBufSize = Math.max(minBufSize, 4096);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, chnl, format, mBufSize);
        if( mAudioRecord.getState()!=AudioRecord.STATE_INITIALIZED) {
        	release();
            return false;           	
        } 
        return true;
    }
    
    public void startRecording() throws AudioKeyExcep
    {
    	init();
        // A record that is already running is left alone, so repeated recv() calls do not restart
        // capture.
        if( mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING ) {
    		return;
        }
        
        mAudioRecord.startRecording();
        if( mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING ) {
    		throw new AudioKeyExcep( AudioCommErr.ERR_AUDIO_RECORD_START );
        }

        //note: to ensure the record have started, we test to read
		byte[] buf = new byte[mBufSize];
		int size = mAudioRecord.read(buf, 0, buf.length);
		if( size <= 0 ) {		
    		throw new AudioKeyExcep( AudioCommErr.ERR_AUDIO_RECORD_READ );			
		}  
    }
    
    public synchronized void release()
    {
    	if(mRecThread != null) {
    		mRecThread.cancel();
    		mRecThread = null;
    	}
    	if( mAudioRecord != null )
    	{
    		mAudioRecord.release();
    		mAudioRecord = null;
    	}
    }

	public void startReadThread()
	{
		if(mRecThread==null)
		{
			// The thread reads from the current mAudioRecord, so it is created only after
			// startRecording(); release() cancels it, and the next recv() creates it again.
			mRecThread = new RecordThread(mAudioRecord, mBufSize);
			log("start Record Thread.");
			mRecThread.start();
		}
	}
	
	public void recv( byte []decode, int[] decodeLen, int upCyc, int ms ) throws AudioKeyExcep
	{
		int len = 0;
		byte[] buffer = new byte[mBufSize];
		boolean emptyRecord = true;
		boolean findOneWave = false;
		
		startRecording();
		startReadThread();
		// Drops chunks buffered before this call, so only audio captured from now on reaches the
		// native call.
		mRecThread.clearBuffer();
		
		int sec = 0;
		// For example, ms of 0 gives a 2000 ms window to see any partial wave, and the whole
		// search ends at 3500 ms.
		if(ms<=0){
			sec = 2000; 
		}else{
			sec = ms;
		}
		long st = System.currentTimeMillis();
		long untilNoWave = st + (long)sec;
		long untilFindTotalWave = untilNoWave + 1500L;
		
		while(true)
		{			
	    	// Holding the lock keeps release() from clearing mRecThread between the null check and
	    	// the read.
	    	synchronized( this )
	    	{
		        if( mRecThread == null ) {
		        	throw new AudioKeyExcep( AudioCommErr.ERR_AUDIO_RECORD_READ );
		        }
		        
				len = mRecThread.read( buffer );
				if( len < 0 ) {
					throw new AudioKeyExcep( AudioCommErr.ERR_AUDIO_RECORD_READ );
				}
	    	}
	    	
			// This stays true only while every byte of every chunk so far is zero, which points to
			// a silent or blocked microphone.
			if( emptyRecord ) {
				for( int i=0; i<len; i++ ) {
					if( buffer[i] != 0 ) {
						emptyRecord = false;
						break;
					}
				}
			}
			
            // decodeLen[0] is reset on each pass to the full capacity of decode before the native
            // call.
            decodeLen[0] = decode.length;
            long timeStart = System.currentTimeMillis(); //记录该时间点
            int res = AudioKeyDevice.native_method_1( buffer, len, upCyc, decode, decodeLen );
			
			//如果解码成功或者是buffer太小或者是请求参数有误，则将状态机封闭
	       	switch( res )
	       	{
	       		case 0:
	       			return;

	       		case ERR_INVALID_PARAMETER:
	       		case ERR_INSUFFICIENT_BUFFER:
		       		//end state machine
		       		throw new AudioKeyExcep( AudioCommErr.ERR_PARAM_INVALID );	       			
    	    	case ERR_BAD_DATA:
    	    	case ERR_BAD_CHECKSUM:
    	    		//end state machine
    	    		throw new AudioKeyExcep( AudioCommErr.ERR_AUDIO_BAD_WAVE );
    	    	// A partial result moves the deadline from untilNoWave to untilFindTotalWave,
    	    	// giving the transfer 1500 ms more.
    	    	case ERR_DATA_INCOMPLETE:
    	    		//continue,wait more data
    	    		if( !findOneWave ) {
    	    			findOneWave = true;
				    	log("FindWave time:"+(System.currentTimeMillis()-st) );
    	    		}
    	    		break;
    	    	case ERR_NO_HEADER:
                default:
                break;	    		
	    	}	
	    	
	    	long tm = System.currentTimeMillis();
	    	
	    	if( !findOneWave && tm>=untilNoWave ) {
	    		log("timeout no wave");
	    		break;
	    	}				
	    	if( tm >= untilFindTotalWave ) {
	    		log("timeout find wave");
	    		break;
	    	}
		}	
		
		// Reaching this point means the time ran out; an all-zero recording also shows a toast on
		// the UI thread.
		if( emptyRecord ) {
			AudioKeyDevice.toastOnUIThread("录音数据为空，请检查录音权限！");
		}
		if( !findOneWave ) {
			throw new AudioKeyExcep( AudioCommErr.ERR_AUDIO_NO_WAVE );
		} else {
			throw new AudioKeyExcep( AudioCommErr.ERR_AUDIO_BAD_WAVE );
		}
	}
	
	private static void log( String s ) {
		L.d(TAG, s);
	}
}
