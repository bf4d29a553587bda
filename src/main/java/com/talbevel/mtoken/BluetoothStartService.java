/*
 * Binds to a remote service identified by an action string and a package, logging whether a
 * service with that class name is running before and after the bind. The binding is held through
 * the conn field, whose callbacks only log connect and disconnect events. unbindService releases
 * that same connection, so it depends on startSevice having bound it first.
 */
package com.talbevel.mtoken;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class BluetoothStartService {

    /**
     * Used both as the class name searched among running services and as the Intent action for
     * binding.
     */
    private String serviceName = "com.talbevel.permission.Kernel";
    private String packageName = "com.talbevel.mtoken";

    /**
     * 上下文环境
     */
    public Context mcontext;


    public BluetoothStartService(Context mcontext) {
        this.mcontext = mcontext;
    }

    /**
     * Walks every running service, with no count limit, and stops at the first whose class name
     * equals serviceName; an empty list yields false.
     */
    private boolean isServiceRunning() {
        boolean isRunning = false;
        ActivityManager mActivityManager = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> mActivityManagers = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        Iterator i = mActivityManagers.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningServiceInfo info =(ActivityManager.RunningServiceInfo) i.next();
            System.out.println("running service :"+info.service.getClassName());
            if (serviceName.equals(info.service.getClassName())) {
                isRunning = true;
                System.out.println("............................serviceName:" + serviceName+", running ..................................");
                Log.e("isServiceRunning","............................serviceName:" + serviceName+", running ..................................");
                break;
            }
        }
        return isRunning;
    }
    public void startSevice() {
        // Both calls discard the result and only produce log output around the bind.
        isServiceRunning();
        System.out.println("====BluetoothStartService  startService go....");
        // The string becomes the Intent action; setPackage restricts resolution to that package,
        // and BIND_AUTO_CREATE creates the service if it is not already running.
        Intent intent = new Intent(serviceName);
        intent.setPackage(packageName);
        mcontext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        System.out.println("====BluetoothStartService  startService end....");
        isServiceRunning();
    }

    ServiceConnection  conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            System.out.println("************************onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            System.out.println("**************************onServiceDisconnected");
        }
    };

    public void unbindService(){
        System.out.println("====BluetoothStartService  unbindService start....");
        // Passing the same conn instance is what identifies the binding to release.
        mcontext.unbindService(conn);
        System.out.println("====BluetoothStartService  unbindService end....");
    }

}
