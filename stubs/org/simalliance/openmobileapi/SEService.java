/*
 * Stand-in for the Open Mobile API (SIMalliance) SE service, which is a shared library of the
 * phone's system image and not served by any registry. It connects at once (reported on the main
 * looper, as the real service reports its binding) and offers one reader, the UICC, whose card is
 * Reader.card. Only the members the app calls.
 */
package org.simalliance.openmobileapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SEService {

    public interface CallBack {
        void serviceConnected(SEService service);
    }

    private final Reader[] readers = { new Reader(this, "SIM1") };
    private volatile boolean connected;

    public SEService(Context context, final CallBack listener) {
        if (context == null || listener == null) {
            throw new NullPointerException("context and listener must not be null");
        }
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.serviceConnected(SEService.this);
            }
        });
    }

    boolean isConnected() {
        return connected;
    }

    public Reader[] getReaders() {
        if (!connected) {
            throw new IllegalStateException("service not connected to system");
        }
        return readers.clone();
    }

    /** Closes the service; its sessions and channels stop working. */
    public void shutdown() {
        connected = false;
    }
}
