package com.quameto.sonicom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.quameto.service.ZDTokenClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZDTokenManTest {

    private final List<String> commands = new ArrayList<>();
    private int connects;

    /** The token app's service: its serial number and one container with an exchange certificate. */
    private final Binder tokenService = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            commands.add(data.readInt() + "," + data.readInt() + "," + data.readInt() + "," + data.readString());
            reply.writeString(code == ZDTokenClient.TRANSACTION_GET_SN ? "ZD0001"
                    : "{\"result\":{\"Size\":1,\"Conts\":[{\"Type\":1,\"Index\":0,\"State\":2,"
                            + "\"Name\":\"c1\",\"ExchCert\":\"AQID\"}]}}");
            return true;
        }
    };

    @Test
    public void bindsTheTokenServiceAndReadsItsContainers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ZDTokenClient.TOKEN_ACTION).setPackage(ZDTokenClient.TOKEN_PACKAGE),
                new ComponentName(ZDTokenClient.TOKEN_PACKAGE, "TokenService"), tokenService);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(ZDTokenClient.TOKEN_PACKAGE, "TokenService");
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));

        ZDTokenMan man = new ZDTokenMan(app);
        man.setListener(new ZDTokenMan.Listener() {
            @Override public void onServiceConnect() { connects++; }
        });
        assertTrue(man.start());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, connects);
        assertEquals("ZD0001", man.getSN());

        List<ZDTokenMan.ContInfo> conts = man.VSimGetContInfo("ZD0001");
        assertEquals("10020,10006,0,{\"SN\":\"ZD0001\"}", commands.get(1));
        assertEquals(1, conts.size());
        assertEquals("c1", conts.get(0).Name);
        assertEquals(2, conts.get(0).State);
        assertArrayEquals(new byte[] { 1, 2, 3 }, conts.get(0).ExchCert);
        assertNull(conts.get(0).SignCert);

        // The start-up check runs once after 200 ms and then frees the timer for the next start.
        for (int i = 0; i < 100 && man.timer != null; i++) Thread.sleep(10);
        assertNull(man.timer);
        assertTrue(man.stop());
    }
}
