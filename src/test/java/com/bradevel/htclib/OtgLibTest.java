package com.bradevel.htclib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OtgLibTest.KeyConnection.class)
public class OtgLibTest {

    /** The OTG key's bulk pipes: keeps what the host writes, answers reads from a queue. */
    @Implements(UsbDeviceConnection.class)
    public static class KeyConnection extends ShadowUsbDeviceConnection {
        static final List<byte[]> written = new ArrayList<>();
        static final Deque<byte[]> answers = new ArrayDeque<>();

        @Implementation
        protected int bulkTransfer(UsbEndpoint ep, byte[] buf, int len, int timeout) {
            if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                written.add(Arrays.copyOf(buf, len));
                return len;
            }
            byte[] next = answers.poll();
            System.arraycopy(next, 0, buf, 0, next.length);
            return next.length;
        }
    }

    private static byte[] csw(int status) {
        byte[] c = new byte[13];
        c[12] = (byte) status;
        return c;
    }

    private static byte[] response(int status, byte... payload) {
        byte[] r = new byte[512];
        r[0] = (byte) status;
        r[2] = (byte) payload.length;
        System.arraycopy(payload, 0, r, 3, payload.length);
        return r;
    }

    @Test
    public void transmitFramesTheCommandAndReadsTheKeysAnswerAndStatus() throws Exception {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface intf = new UsbInterface(0, 0, "key", 8, 6, 0x50);
        intf.setEndpoints(new Parcelable[] { in, out });
        UsbConfiguration conf = new UsbConfiguration(1, "key", 0, 50);
        conf.setInterfaces(new Parcelable[] { intf });
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "maker",
                "key", "1.0", new UsbConfiguration[] { conf }, "SN1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Default());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);

        OtgLib.Init(app);
        assertEquals(0, OtgLib.Connect(""));

        byte[] cmd = { 0x00, (byte) 0x84, 0x00, 0x00, 0x08 };
        KeyConnection.answers.addAll(Arrays.asList(csw(0), response(0, (byte) 0x11, (byte) 0x22, (byte) 0x90, (byte) 0x00), csw(0)));
        assertArrayEquals(new byte[] { 0x11, 0x22, (byte) 0x90, 0x00 }, OtgLib.Transmit(cmd));
        assertEquals(3, KeyConnection.written.size());
        assertEquals("55534243" + "08a06a87" + "05000000" + "00000a" + "ff02" + "0000000000000000000000000000",
                OtgLib.byteArrayToHex(KeyConnection.written.get(0)));
        assertArrayEquals(cmd, KeyConnection.written.get(1));
        assertEquals("55534243" + "08a06a87" + "00020000" + "80000a" + "ff03" + "0000000000000000000000000000",
                OtgLib.byteArrayToHex(KeyConnection.written.get(2)));

        // A failed command status, and a refused answer, give no payload.
        KeyConnection.answers.add(csw(1));
        assertNull(OtgLib.Transmit(cmd));
        KeyConnection.answers.addAll(Arrays.asList(csw(0), response(1, (byte) 0x6A, (byte) 0x82), csw(0)));
        assertNull(OtgLib.Transmit(cmd));
        assertEquals(0, OtgLib.DisConnect());
    }

    /** A key on this USB path whose interface 0 has these endpoints. */
    private static UsbDevice key(String path, UsbEndpoint... endpoints) {
        UsbInterface intf = new UsbInterface(0, 0, "key", 8, 6, 0x50);
        intf.setEndpoints(endpoints);
        UsbConfiguration conf = new UsbConfiguration(1, "key", 0, 50);
        conf.setInterfaces(new Parcelable[] { intf });
        return new UsbDevice.Builder(path, 0x1234, 0x5678, 0, 0, 0, "maker", "key", "1.0",
                new UsbConfiguration[] { conf }, "SN1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Default());
    }

    @Test
    public void aSecondKeyWithoutABulkInEndpointIsRefusedAndFinalAfterAGrantedInitEnds() throws Exception {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        Application app = RuntimeEnvironment.getApplication();
        UsbDevice first = key("/dev/bus/usb/001/002", in, out);
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(first, true);
        // The key is attached and allowed, so Init registers no receiver.
        OtgLib.Init(app);
        assertEquals(0, OtgLib.Connect(""));
        assertEquals(0, OtgLib.DisConnect());

        shadowOf(app.getSystemService(UsbManager.class)).removeUsbDevice(first);
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(key("/dev/bus/usb/001/003", out), true);
        assertEquals(-5, OtgLib.Connect(""));
        OtgLib.Final();
    }
}
