/*
 * Gathers reply chunks for BluetoothKeyDevice.sendAndRecv2 and hands the outcome over as a Future,
 * so the sender waits in a timed get rather than on a monitor. Chunks arrive through
 * onDataAvailable, are appended to one RecvResult and judged by the analyzer.
 */
package zenlevex.key.bt.sdk;

import zenlevex.key.bt.sdk.service.IBluetoothService;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One-shot Future. Its latch of 1 is released on success, a data error, an overflow or cancel. The
 * result object is the same one in every case except cancel, where get throws CancellationException.
 */
public class RecvSyncHelper2 implements IBluetoothService.OnDataAvailableListener, Future<RecvSyncHelper2.RecvResult> {

    private final CountDownLatch mCountDown;
    private volatile boolean mCancelled;
    private IRecvDataAnalyzer mRecvDataAnalyzer;
    /**
     * Created once in the constructor and filled in by onDataAvailable; get reads it only after
     * the latch opens, so writes made before countDown are visible.
     */
    private volatile RecvResult mResult;

    public RecvSyncHelper2(IRecvDataAnalyzer recvDataAnalyzer) {
        mCancelled = false;
        mRecvDataAnalyzer = null;
        mResult = null;
        mCountDown = new CountDownLatch(1);

        // A null analyzer is refused before any result is created.
        if (recvDataAnalyzer == null)
            throw new IllegalArgumentException("DataAnalyzer NULL!");

        mRecvDataAnalyzer = recvDataAnalyzer;
        mResult = new RecvResult();
    }

    @Override
    public synchronized void onDataAvailable(byte[] data, int len) {
        // Once the latch is released, later chunks are ignored so the result no longer changes.
        if (isDone()) {
            return;
        }

        // appendData has already set ERR_BUF_SMALL when it refuses, so releasing the latch here
        // hands that code to get.
        if (!mResult.appendData(data, len)) {
            mCountDown.countDown();
            return;
        }

        // The analyzer always sees everything from the first byte, not only the new chunk.
        int analyzeResult = mRecvDataAnalyzer.analyze(mResult.mBuffer, mResult.mBufDataLen);
        switch (analyzeResult) {
            case IRecvDataAnalyzer.DATA_SUCCESS:
                mResult.mResultCode = BluetoothKeySDKNative.JNI_ERR_BT_SUCCESS;
                mCountDown.countDown();
                break;
            case IRecvDataAnalyzer.DATA_ERR:
                mResult.mResultCode = BluetoothKeyDevice.ERR_RECV_DATA_ERR;
                mCountDown.countDown();
                break;
            // Keeps waiting for more data; values outside the three cases also leave the latch
            // closed.
            case IRecvDataAnalyzer.DATA_INCOMPLETE:
                break;
        }
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // Releases any thread blocked in get, which then gets a CancellationException.
        if (!isDone()) {
            // mCancelled is set before the latch opens, so get always sees it after release. The
            // method shares its monitor with onDataAvailable, ignores mayInterruptIfRunning, and
            // returns false when the outcome was already settled.
            mCancelled = true;
            mCountDown.countDown();
            return true;
        }
        return false;
    }

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public boolean isDone() {
        return mCountDown.getCount() == 0;
    }

    @Override
    public RecvResult get() throws InterruptedException, ExecutionException {
        mCountDown.await();
        if (mCancelled)
            throw new CancellationException();
        return mResult;
    }

    @Override
    public RecvResult get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException,
            TimeoutException {
        // Throws TimeoutException when the latch stays closed for the whole timeout; sendAndRecv2
        // turns that into ERR_RECV_DATA_TIMEOUT.
        if (!mCountDown.await(timeout, unit))
            throw new TimeoutException();
        if (mCancelled)
            throw new CancellationException();
        return mResult;
    }

    public static class RecvResult {
        public byte[] mBuffer;
        public int mBufDataLen;
        public int mResultCode;
        /**
         * Capacity cap: doubling from 256 reaches 8192, and the next step, 16384, exceeds the cap,
         * so capacity stops at 8192 bytes.
         */
        private static final int MAX_BUF_SIZE = 10240;

        public RecvResult() {
            mBuffer = new byte[256];
            mBufDataLen = 0;
            // Stays at success unless an error or an overflow overwrites it.
            mResultCode = BluetoothKeySDKNative.JNI_ERR_BT_SUCCESS;
        }

        public boolean appendData(byte[] data, int len) {
            // Example: 200 bytes held in 256 plus a 100-byte chunk need 300, so capacity becomes
            // 512. Needing 9000 with 8192 capacity asks for 16384 and is refused, even though 9000
            // is below MAX_BUF_SIZE.
            int needBufSize = mBufDataLen + len;
            if (mBuffer.length < needBufSize) {
                // 倍增数组大小
                int newBufSize = mBuffer.length * 2;
                while (newBufSize < needBufSize) {
                    newBufSize *= 2;
                }

                if (newBufSize > MAX_BUF_SIZE) {
                    mResultCode = BluetoothKeyDevice.ERR_BUF_SMALL;
                    return false;
                }

                byte[] newBuf = new byte[newBufSize];
                System.arraycopy(mBuffer, 0, newBuf, 0, mBufDataLen);
                mBuffer = newBuf;
            }
            System.arraycopy(data, 0, mBuffer, mBufDataLen, len);
            mBufDataLen += len;

            return true;
        }
    }
}
