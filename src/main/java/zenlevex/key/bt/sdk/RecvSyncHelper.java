/*
 * Gathers reply chunks for the wait/notify form of BluetoothKeyDevice.sendAndRecv. Each chunk is
 * appended to an internal buffer. When the analyzer judges the whole buffer complete or bad, or
 * the caller's array is too small, the outcome goes into caller-owned arrays and mLockObj is
 * notified. Without a notify, the caller's preset timeout code stands.
 */
package zenlevex.key.bt.sdk;

import zenlevex.key.bt.sdk.service.IBluetoothService;

public class RecvSyncHelper implements
        IBluetoothService.OnDataAvailableListener {
    private IRecvDataAnalyzer mRecvDataAnalyzer;
    private Object mLockObj;
    private int[] mResultCode;
    private byte[] mResultData;
    private int[] mResultDataLen;
    private byte[] mBuffer;
    private int mBufDataLen;

    public RecvSyncHelper(IRecvDataAnalyzer recvDataAnalyzer, Object lockObj,
            byte[] recvBuf, int[] bufDataLen, int[] resultCode) {
        mBufDataLen = 0;
        mBuffer = new byte[256];

        mRecvDataAnalyzer = recvDataAnalyzer;
        mLockObj = lockObj;
        mResultData = recvBuf;
        mResultDataLen = bufDataLen;
        mResultCode = resultCode;
    }

    @Override
    public synchronized void onDataAvailable(byte[] data, int len) {
        // Growth doubles the capacity until the free space fits the chunk: 200 bytes held in 256
        // plus a 100-byte chunk gives 512.
        if (mBuffer.length - mBufDataLen < len) {
            // 倍增数组大小直到足够容纳新数据
            int newBufSize = mBuffer.length * 2;
            while (newBufSize - mBufDataLen < len) {
                newBufSize *= 2;
            }
            byte[] newBuf = new byte[newBufSize];
            System.arraycopy(mBuffer, 0, newBuf, 0, mBufDataLen);
            mBuffer = newBuf;
        }
        System.arraycopy(data, 0, mBuffer, mBufDataLen, len);
        mBufDataLen += len;

        // With a null analyzer, chunks only accumulate and nothing notifies, so the waiter times
        // out.
        if (mRecvDataAnalyzer != null) {
            // Checked before analysis, so once the buffered data exceeds the caller's array the
            // call ends with ERR_BUF_SMALL even if the reply is not yet complete.
            if (mResultData == null || mResultData.length < mBufDataLen) {
                this.mResultCode[0] = BluetoothKeyDevice.ERR_BUF_SMALL;
                synchronized (this.mLockObj) {
                    this.mLockObj.notify();
                }
                return;
            }

            int analyzerRet = mRecvDataAnalyzer.analyze(mBuffer, mBufDataLen);
            // DATA_INCOMPLETE and unknown values match no case, so the helper waits for the next
            // chunk.
            switch (analyzerRet) {
            case IRecvDataAnalyzer.DATA_SUCCESS:
                System.arraycopy(mBuffer, 0, mResultData, 0, mBufDataLen);
                mResultDataLen[0] = mBufDataLen;
                mResultCode[0] = BluetoothKeySDKNative.JNI_ERR_BT_SUCCESS;
                synchronized (this.mLockObj) {
                    this.mLockObj.notify();
                }
                break;

            case IRecvDataAnalyzer.DATA_ERR:
                this.mResultCode[0] = BluetoothKeyDevice.ERR_RECV_DATA_ERR;
                synchronized (this.mLockObj) {
                    this.mLockObj.notify();
                }
                break;
            }
        }
    }
}
