/*
 * Defines the contract for the Bluetooth service: init, connect, write, disconnect and destroy. It
 * also fixes the connection states, the Handler message codes and the disconnect reasons sent in
 * arg1 of MSG_CONNECT_STATE_CHANGE.
 */
package zenlevex.key.bt.sdk.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

public interface IBluetoothService {
      
    int STATE_IDLE = 0;
    
    int STATE_CONNECTING = 2;
    
    int STATE_CONNECTED = 3;
    
    int MSG_ServicesDiscovered_Success = 5;
    
    int MSG_ServicesDiscovered_Fail = 6;
    
    int MSG_ENABLE_NOTIFY_Success = 7;
    
    int MSG_ENABLE_NOTIFY_Fail = 8;
    
    /**
     * Shares the value 2 with STATE_CONNECTING, but the two never clash: this one is the message's
     * what code, while states travel in arg2.
     */
    int MSG_CONNECT_STATE_CHANGE = 2;
    
    // 断开原因
    /**
     * 钥匙断开
     */
    int KEY_DISCONNECT = 10;       //钥匙断开
    /**
     * 手机端断开
     */
    int PHONE_DISCONNECT = 9;      //手机端断开
    

    int FAIL_TO_CONNECT = 11;      //状态异常、通知监听失败、发现服务失败
    
    int UNKNOW_EXCEPTION = 12;     //未知异常
    
	public void setHandler(Handler handler);

    public boolean connect(Context context, BluetoothDevice device);
	
	public void disconnect();
	
	public boolean init(Context context);
 
	public void destroy();

	int getConnectionState();

	public boolean writeData(byte[] data,int dataLen);
	
    /**
     * In Bluetooth4Service, dataLen always equals data.length, whether the data comes from a read
     * or a notification.
     */
    public interface OnDataAvailableListener {
        /**
         * 有数据反馈
         */
        void onDataAvailable(byte[] data, int dataLen);
    }

    void setOnDataAvailableListener(OnDataAvailableListener listener);
}
