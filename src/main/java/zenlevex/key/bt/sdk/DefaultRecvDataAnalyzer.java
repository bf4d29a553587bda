package zenlevex.key.bt.sdk;

/**
 * Lets the native library judge whether a key response is complete.
 */
public class DefaultRecvDataAnalyzer implements IRecvDataAnalyzer {

    @Override
    public int analyze(byte[] data, int len) {
        return BluetoothKeySDKNative.native_RecvDataAnalyzer(data, len);
    }
}
