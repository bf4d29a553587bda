package zenlevex.key.bt.sdk.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;

import zenlevex.key.bt.sdk.service.Bluetooth4Service;

import java.util.List;
import java.util.UUID;

public class BleUtil {

    /**
     * Client Characteristic Configuration descriptor, which turns notifications on.
     */
    public static final UUID UUID_CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static boolean isSystemSupportBLE(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * One line per service and characteristic, with the characteristic's property bits in hex.
     */
    public static String getServicesInfo(List<BluetoothGattService> services) {
        StringBuilder sb = new StringBuilder("services:");
        if (services != null) {
            for (BluetoothGattService service : services) {
                sb.append("\nS ").append(service.getUuid());
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    sb.append("\n  C ").append(c.getUuid())
                            .append(String.format(" props=0x%02x", c.getProperties()));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Takes the first service that has both a writable characteristic and a notifying one with a
     * CCCD, and stores their UUIDs in Bluetooth4Service. Returns false if no service has both.
     */
    public static boolean autoConfigUUIDs1(List<BluetoothGattService> services) {
        if (services == null) {
            return false;
        }
        for (BluetoothGattService service : services) {
            UUID write = null;
            UUID notif = null;
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                int props = c.getProperties();
                if (write == null && (props & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    write = c.getUuid();
                }
                BluetoothGattDescriptor cccd = c.getDescriptor(UUID_CCCD);
                if (notif == null && (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        && cccd != null) {
                    notif = c.getUuid();
                }
            }
            if (write != null && notif != null) {
                Bluetooth4Service.UUID_SERVICE = service.getUuid();
                Bluetooth4Service.UUID_CHAR_WRITE = write;
                Bluetooth4Service.UUID_CHAR_NOTIF = notif;
                Bluetooth4Service.UUID_DESC_NOTIF = UUID_CCCD;
                return true;
            }
        }
        return false;
    }
}
