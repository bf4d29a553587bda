package zenlevex.key.bt.sdk.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import zenlevex.key.bt.sdk.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Classic Bluetooth (serial port profile) connection to a key. A reader thread connects the
 * socket, reports the state changes to the handler and hands every received chunk to the
 * listener until the socket closes.
 */
public class Bluetooth3Service implements IBluetoothService {

    private static final String TAG = Bluetooth3Service.class.getSimpleName();

    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private Handler mHandler;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothSocket mSocket;
    private OutputStream mOutput;
    private int mConnectionState = STATE_IDLE;
    private int mReasonToIdle = FAIL_TO_CONNECT;
    private OnDataAvailableListener mOnDataReadListener;

    @Override
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    public boolean init(Context context) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null;
    }

    @Override
    public boolean connect(Context context, final BluetoothDevice device) {
        if (mBluetoothAdapter == null || device == null) {
            return false;
        }
        mBluetoothDevice = device;
        mReasonToIdle = FAIL_TO_CONNECT;
        setConnectionState(STATE_CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectAndRead(device);
            }
        }).start();
        return true;
    }

    private void connectAndRead(BluetoothDevice device) {
        try {
            mBluetoothAdapter.cancelDiscovery();
            mSocket = device.createRfcommSocketToServiceRecord(UUID_SPP);
            mSocket.connect();
            mOutput = mSocket.getOutputStream();
            InputStream input = mSocket.getInputStream();
            mReasonToIdle = KEY_DISCONNECT;
            setConnectionState(STATE_CONNECTED);
            byte[] buf = new byte[1024];
            int n;
            while ((n = input.read(buf)) > 0) {
                OnDataAvailableListener listener = mOnDataReadListener;
                if (listener != null) {
                    listener.onDataAvailable(Arrays.copyOf(buf, n), n);
                }
            }
        } catch (IOException e) {
            LogUtil.d(TAG, "connection ended: " + e.getMessage());
        }
        destroy();
        setConnectionState(STATE_IDLE);
    }

    @Override
    public void disconnect() {
        mReasonToIdle = PHONE_DISCONNECT;
        destroy();
    }

    @Override
    public synchronized void destroy() {
        mOutput = null;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                LogUtil.d(TAG, "close: " + e.getMessage());
            }
            mSocket = null;
        }
    }

    @Override
    public int getConnectionState() {
        return mConnectionState;
    }

    @Override
    public boolean writeData(byte[] data, int dataLen) {
        OutputStream output = mOutput;
        if (output == null) {
            return false;
        }
        try {
            output.write(data, 0, dataLen);
            output.flush();
            return true;
        } catch (IOException e) {
            LogUtil.d(TAG, "write: " + e.getMessage());
            return false;
        }
    }

    @Override
    public void setOnDataAvailableListener(OnDataAvailableListener listener) {
        mOnDataReadListener = listener;
    }

    /**
     * Posts MSG_CONNECT_STATE_CHANGE (arg1 reason, arg2 state, obj device) on a real change.
     */
    private synchronized void setConnectionState(int newState) {
        if (mConnectionState != newState) {
            mConnectionState = newState;
            Message msg = mHandler.obtainMessage(MSG_CONNECT_STATE_CHANGE);
            msg.arg1 = mReasonToIdle;
            msg.arg2 = newState;
            msg.obj = mBluetoothDevice;
            msg.sendToTarget();
        }
    }
}
