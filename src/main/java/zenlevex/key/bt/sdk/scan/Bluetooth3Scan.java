package zenlevex.key.bt.sdk.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import zenlevex.key.bt.sdk.BluetoothKeyDevice;

/**
 * Classic Bluetooth discovery; results arrive as ACTION_FOUND broadcasts.
 */
public class Bluetooth3Scan implements IBluetoothScan {

    private Context mContext;
    private BluetoothAdapter mAdapter;
    private ScanCallback mCallback;
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Bundle extras = new Bundle();
                extras.putString(EXTRA_NAME, intent.getStringExtra(BluetoothDevice.EXTRA_NAME));
                mCallback.onScanDevice(device, BluetoothKeyDevice.TYPE_BT3, extras);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())
                    && !mAdapter.isDiscovering()) {
                mCallback.onScanStop();
            }
        }
    };

    @Override
    public boolean init(Context context, ScanCallback callback) {
        mContext = context;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mCallback = callback;
        return mAdapter != null && callback != null;
    }

    @Override
    public boolean startScan() {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        if (mAdapter.isDiscovering()) {
            mAdapter.cancelDiscovery();
        }
        mContext.registerReceiver(mReceiver, filter);
        mRegistered = true;
        return mAdapter.startDiscovery();
    }

    @Override
    public void stopScan() {
        mAdapter.cancelDiscovery();
        if (mRegistered) {
            mRegistered = false;
            mContext.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void destroy() {
        stopScan();
    }
}
