package zenlevex.key.bt.sdk.scan;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;

/**
 * Looks for nearby keys and reports each device found.
 */
public interface IBluetoothScan {

    /**
     * Extras key of the name the device advertised, for when the system knows no name.
     */
    String EXTRA_NAME = "zenlevex.key.bt.sdk.scan.extra.NAME";

    interface ScanCallback {
        /**
         * @param type the Bluetooth type of the scan that found the device (3 or 4)
         */
        void onScanDevice(BluetoothDevice device, int type, Bundle extras);

        void onScanStop();
    }

    boolean init(Context context, ScanCallback callback);

    boolean startScan();

    void stopScan();

    void destroy();
}
