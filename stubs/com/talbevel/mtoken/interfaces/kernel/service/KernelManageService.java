/*
 * Stand-in for the mToken kernel service of the vendor's token library (not served anywhere; it
 * drives a Bluetooth token, a device that is not rebuilt). A plain started service that does
 * nothing but run until stopped.
 */
package com.talbevel.mtoken.interfaces.kernel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class KernelManageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
