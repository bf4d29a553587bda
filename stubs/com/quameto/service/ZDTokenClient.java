/*
 * Stand-in for the client library of the ZD token app (com.quameto.service, not served
 * anywhere). The token app holds the token (a device) and is not rebuilt; this client binds its
 * service and calls it through the bound IBinder: transaction 1 returns the serial number,
 * transaction 2 takes (int, int, int, String) and returns the JSON answer. The package and action
 * of the token app are this stand-in's own.
 */
package com.quameto.service;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public class ZDTokenClient {

    public static final String TOKEN_PACKAGE = "com.quameto.zdtoken";
    public static final String TOKEN_ACTION = "com.quameto.service.ZDTokenService";
    public static final int TRANSACTION_GET_SN = IBinder.FIRST_CALL_TRANSACTION;
    public static final int TRANSACTION_COMMAND = IBinder.FIRST_CALL_TRANSACTION + 1;

    public interface Listener {
        void onBindConnect();

        void onBindDisconnect();
    }

    private final Context mContext;
    private Listener mListener;
    private volatile IBinder mService;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = service;
            if (mListener != null) mListener.onBindConnect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            if (mListener != null) mListener.onBindDisconnect();
        }
    };

    public ZDTokenClient(Context context) {
        mContext = context;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Launches the token app when it is installed. */
    public void startApk() {
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(TOKEN_PACKAGE);
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(launch);
        }
    }

    /** Whether a service of the token app is running. */
    public static boolean isZDTokenServiceWork(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && TOKEN_PACKAGE.equals(info.service.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo(TOKEN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean bindTokenService() {
        Intent intent = new Intent(TOKEN_ACTION);
        intent.setPackage(TOKEN_PACKAGE);
        mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        return mBound;
    }

    public void unbindTokenService() {
        if (mBound) {
            mBound = false;
            mService = null;
            mContext.unbindService(mConnection);
        }
    }

    public String getSN() throws RemoteException {
        return call(TRANSACTION_GET_SN, 0, 0, 0, null);
    }

    public String command(int a, int b, int c, String json) throws RemoteException {
        return call(TRANSACTION_COMMAND, a, b, c, json);
    }

    private String call(int code, int a, int b, int c, String json) throws RemoteException {
        IBinder service = mService;
        if (service == null) {
            throw new RemoteException("token service not bound");
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInt(a);
            data.writeInt(b);
            data.writeInt(c);
            data.writeString(json);
            if (!service.transact(code, data, reply, 0)) {
                throw new RemoteException("token service refused transaction " + code);
            }
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
