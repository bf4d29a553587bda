package zenlevex.key.bt.sdk;

/**
 * Reserved for native implementation.
 * 
 */
public final class BluetoothKeySDKNative {
	/**
	 * Same values as the DATA_SUCCESS, DATA_INCOMPLETE and DATA_ERR results of IRecvDataAnalyzer,
	 * so the two sets of codes are used interchangeably.
	 */
	public static final int JNI_ERR_BT_SUCCESS = 0;
	public static final int JNI_ERR_BT_DATA_INCOMPLETE = 1;
	public static final int JNI_ERR_BT_DATA_ERR = 2;

	/**
	 * 分析接收的蓝牙数据
	 * 
	 * @param data
	 *            - 蓝牙数据
	 * @param dataLen
	 *            - 蓝牙数据长度
	 */
	public static native int native_RecvDataAnalyzer(byte[] data, int dataLen);

	/**
	 * 扫描到蓝牙设备回调
	 * 
	 * @param nameBuf
	 * @param nameBufLen
	 * @param addrBuf
	 * @param addrBufLen
	 * @param type
	 */
	public static native void native_onScanDevice(byte[] nameBuf,
			int nameBufLen, byte[] addrBuf, int addrBufLen, int type);

	/**
	 * 蓝牙连接断开回调
	 * 
	 * @param addrBuf
	 * @param addrBufLen
	 */
	public static native void native_onDiscDevice(byte[] addrBuf, int addrBufLen);
}
