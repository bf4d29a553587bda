/*
 * A background thread reads fixed-size chunks from an AudioRecord into a ring of NUM slots, so a
 * consumer can take them with read() at its own pace. run() fills the slot at pWrite and advances
 * it, and read() copies the slot at pRead and advances that. Both pointers change only under
 * mPointLock, which also carries the wakeups. cancel() stops the loop and waits until run() has
 * returned.
 */
package drarivia.key.audio.sdk.comm;

import android.media.AudioRecord;
import android.os.Process;

import drarivia.key.audio.sdk.log.L;

public class RecordThread  extends Thread
{
	/**
	 * pRead == pWrite means empty, so at most NUM-1 = 7 chunks are held at once.
	 */
	private static final int NUM = 8;
		
	private byte[][] mData;
	private int[] mDataLen;
	private int pRead, pWrite;
	
	private Object mPointLock;
	
	private int mOnceReadLen;
		
	private volatile boolean mIsRunning;
	
	
	private AudioRecord mAudioRecord;
	
	public RecordThread(AudioRecord audioRecord, int onceReadLen) 
	{
		mAudioRecord = audioRecord;
		mOnceReadLen = onceReadLen;
		
		mIsRunning = true;
		mPointLock = new Object();
		
		pRead = 0;
		pWrite = 0;
		
		log("onceReadLen = " + onceReadLen );
	}
	
	/**
	 * run() is synchronized on the thread itself so that cancel() can wait for it to return.
	 */
	@Override
	public synchronized void run()
	{
		log("run() - enter" );
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		
		mData = new byte[ NUM ][ mOnceReadLen ];  
		mDataLen = new int[ NUM ];
		
		while( mIsRunning )
		{
			log("run() - read [pW="+pWrite+",pR="+pRead+"]" );
			mDataLen[ pWrite ] = mAudioRecord.read( mData[pWrite], 0, mOnceReadLen );
			log("run() - read len = " + mDataLen[ pWrite ] );
			if( !mIsRunning || mDataLen[ pWrite ]<0 ) 
			{
				mIsRunning = false;
				return;
			} 
			
			synchronized( mPointLock )
			{
				increaseWritePoint();
				// The writer has caught up with the reader, so the oldest chunk is dropped; for
				// example, pW moving from 7 to 0 with pR at 0 pushes pR to 1.
				if( pRead == pWrite ) {            
					log("!!! Buf overflow, abandon one" );
					increaseReadPoint(); 			
				}
				
				log("run() - notify");
				mPointLock.notify();			
			}
        }
	}

	public int read( byte[] buf )
	{
		int ret = -1;
		
		log("read() - enter" );
		synchronized( mPointLock )
		{
			// The timed wait rechecks mIsRunning, so read() returns -1 within about a second after
			// cancel(), even without a notify.
			while( mIsRunning && !hasData() ) {
				try {
					log("read() - wait");
					mPointLock.wait(1000);			
				} catch( InterruptedException e ) {
					e.printStackTrace();
					return ret;	
				}
			}
			if( !mIsRunning ) {
				log("read() - stop" );
				return ret;
			}
			log("read() - arraycopy [pR="+pRead+",pW="+pWrite+"]" );
			System.arraycopy( mData[pRead], 0, buf, 0, mDataLen[pRead] );
			// The length of this chunk, which a short AudioRecord.read leaves below mOnceReadLen.
			ret = mDataLen[pRead];
			increaseReadPoint();
		}
					
		return ret;
	}
	
	private boolean hasData() {
		return pRead!=pWrite;
	}
	private void increaseReadPoint(){
		pRead = (pRead+1) == NUM ? 0 : (pRead+1);
	}	
	private void increaseWritePoint(){
		pWrite = (pWrite+1) == NUM ? 0 : (pWrite+1);
	}	
	
	public void clearBuffer()
	{
		synchronized( mPointLock )
		{
			// Marks every buffered chunk as read without touching the slots.
			pRead = pWrite;//first clear old data
			log("clearBuffer() - pR="+pRead+"pW="+pWrite);
		}
	}
	
	public void cancel()
	{		
		log("cancel() - enter" );		
		if( mIsRunning ) {
			mIsRunning = false;
			
			// This waits for run() to give up its lock; run() notices the flag only after its
			// current AudioRecord.read returns.
			synchronized(this) {}//wait until run() finished
		}			
		log("cancel() - exit" );	
	}
	
	private static void log( String s ) {
		L.d("RecordThread", s);
	}
}
