package zenlevex.key.bt.sdk.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import zenlevex.key.bt.sdk.BluetoothKeyDevice;

/**
 * BLE scan. The advertised local name is taken from the scan record.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Bluetooth4Scan implements IBluetoothScan {

    private BluetoothAdapter mAdapter;
    private ScanCallback mCallback;
    private boolean mScanning;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Bundle extras = new Bundle();
            extras.putString(EXTRA_NAME, advertisedName(scanRecord));
            mCallback.onScanDevice(device, BluetoothKeyDevice.TYPE_BT4, extras);
        }
    };

    @Override
    public boolean init(Context context, ScanCallback callback) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
        mCallback = callback;
        return mAdapter != null && callback != null;
    }

    @Override
    public boolean startScan() {
        mScanning = mAdapter.startLeScan(mLeScanCallback);
        return mScanning;
    }

    @Override
    public void stopScan() {
        if (mScanning) {
            mScanning = false;
            mAdapter.stopLeScan(mLeScanCallback);
            mCallback.onScanStop();
        }
    }

    @Override
    public void destroy() {
        stopScan();
    }

    /**
     * The complete (0x09) or shortened (0x08) local name among the record's length-type-value
     * fields, or null.
     */
    static String advertisedName(byte[] record) {
        int pos = 0;
        while (record != null && pos + 1 < record.length) {
            int len = record[pos] & 0xff;
            if (len == 0 || pos + 1 + len > record.length) {
                break;
            }
            int type = record[pos + 1] & 0xff;
            if (type == 0x09 || type == 0x08) {
                return new String(record, pos + 2, len - 1);
            }
            pos += 1 + len;
        }
        return null;
    }
}
