package zenlevex.key.bt.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BluetoothKeyDeviceTest {

    private static final String MAC = "00:11:22:33:AA:BB";
    private final ExecutorService key = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        key.shutdownNow();
        BluetoothKeyDevice.destroy();
    }

    /** A length-prefixed answer: two bytes of length, then the data. */
    private static final IRecvDataAnalyzer FRAME = (data, len) ->
            len >= 2 && len - 2 == (((data[0] & 0xff) << 8) | (data[1] & 0xff)) ? 0 : 1;

    @Test
    public void scansConnectsWritesTwentyBytePacketsAndCollectsTheNotifiedAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        assertEquals(0, BluetoothKeyDevice.init(app, BluetoothKeyDevice.TYPE_BT4));

        // Scan: a device that advertises its name is handed to the vendor library.
        assertEquals(0, BluetoothKeyDevice.startScanDevices());
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        scan.onLeScan(device, -40, new byte[] { 2, 1, 6 });
        try {
            scan.onLeScan(device, -40, new byte[] { 2, 1, 6, 5, 0x09, 'F', 'T', 'K', '1' });
            fail("a named key reaches the native scan callback");
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage().contains("native_onScanDevice"));
        }
        assertEquals(0, BluetoothKeyDevice.stopScanDevices());

        // The key: one service with a write characteristic and a notifying one.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notif = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notif.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notif);
        byte[] answer = { 0, 30, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
                21, 22, 23, 24, 25, 26, 27, 28, 0x29, 0x30 };
        List<byte[]> packets = new CopyOnWriteArrayList<>();
        BluetoothGatt[] gatts = new BluetoothGatt[1];
        Runnable[] discovered = new Runnable[1];
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            gatts[0] = gatt;
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notif);
            BluetoothGattCallback app2key = shadow.getGattCallback();
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override public void onConnectionStateChange(BluetoothGatt g, int s, int n) { app2key.onConnectionStateChange(g, s, n); }
                // The key answers the discovery after the connection callback, as a real one does.
                @Override public void onServicesDiscovered(BluetoothGatt g, int s) { discovered[0] = () -> app2key.onServicesDiscovered(g, s); }
                @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int s) { app2key.onDescriptorWrite(g, d, s); }
                @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
                    packets.add(c.getValue().clone());
                    int sent = packets.stream().mapToInt(p -> p.length).sum();
                    // The key acknowledges each packet and, after the 45th byte, answers in two notifications.
                    key.execute(() -> {
                        app2key.onCharacteristicWrite(g, c, s);
                        if (sent == 45) {
                            notif.setValue(Arrays.copyOf(answer, 20));
                            app2key.onCharacteristicChanged(g, notif);
                            notif.setValue(Arrays.copyOfRange(answer, 20, answer.length));
                            app2key.onCharacteristicChanged(g, notif);
                        }
                    });
                }
            });
        });

        FutureTask<Integer> connect = new FutureTask<>(() -> BluetoothKeyDevice.connectDevicebyAddress(MAC.getBytes()));
        Thread connecting = new Thread(connect);
        connecting.start();
        for (int i = 0; i < 400 && connecting.getState() != Thread.State.WAITING; i++) Thread.sleep(5);
        shadowOf(gatts[0]).notifyConnection(MAC);
        discovered[0].run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, (int) connect.get(2, TimeUnit.SECONDS));
        assertEquals(0, BluetoothKeyDevice.getStatebyAddress(MAC.getBytes()));
        assertEquals(BluetoothKeyDevice.ALREADY_CONNECT, BluetoothKeyDevice.connectDevicebyAddress(MAC.getBytes()));

        byte[] cmd = new byte[45];
        for (int i = 0; i < cmd.length; i++) cmd[i] = (byte) i;
        byte[] recv = new byte[64];
        int[] recvLen = new int[1];
        assertEquals(0, BluetoothKeyDevice.sendAndRecv(cmd, cmd.length, recv, recvLen, FRAME, 2000));
        assertEquals(Arrays.asList(20, 20, 5), packets.stream().map(p -> p.length).collect(java.util.stream.Collectors.toList()));
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        for (byte[] p : packets) sent.write(p);
        assertArrayEquals(cmd, sent.toByteArray());
        assertEquals(answer.length, recvLen[0]);
        assertArrayEquals(answer, Arrays.copyOf(recv, recvLen[0]));

        // The answer through the Future-based collector, too small a buffer.
        packets.clear();
        assertEquals(BluetoothKeyDevice.ERR_BUF_SMALL, BluetoothKeyDevice.sendAndRecv2(cmd, cmd.length, new byte[8], recvLen, FRAME, 2000));

        // Disconnecting is reported to the vendor library.
        assertEquals(0, BluetoothKeyDevice.disconnectAllDevices());
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail("the disconnection reaches the native callback");
        } catch (UnsatisfiedLinkError e) {
            assertTrue(e.getMessage().contains("native_onDiscDevice"));
        }
        assertEquals(BluetoothKeyDevice.EXC_UN_CONNECTED, BluetoothKeyDevice.getConnectState());
    }

    @Test
    public void aScanAfterDestroyAndInitAgainTakesAKeyWithoutASystemName() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        assertEquals(0, BluetoothKeyDevice.init(app, BluetoothKeyDevice.TYPE_BT4));
        BluetoothKeyDevice.destroy();
        assertEquals(0, BluetoothKeyDevice.init(app, BluetoothKeyDevice.TYPE_BT4));
        assertEquals(0, BluetoothKeyDevice.startScanDevices());
        // No system name and none advertised: the key is passed over, not a crash.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(MAC), -40, new byte[] { 2, 1, 6 });
        assertEquals(0, BluetoothKeyDevice.stopScanDevices());
    }
}
