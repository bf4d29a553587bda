/*
 * Starts and stops KernelManageService through explicit intents. The start is skipped when a
 * running service with the matching class name is found. isRunSrv scans the system's
 * running-service list for serviceName and logs the outcome, and startSrv uses it as a guard.
 */
package com.talbevel.mtoken;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.talbevel.mtoken.interfaces.kernel.service.KernelManageService;
import com.talbevel.security.plugin.util.LogUtil;

import java.util.Iterator;
import java.util.List;

/**
 * MToken 服务
 */
public class MTokenServiceMange {

    /**
     * Must match KernelManageService's fully qualified class name, since isRunSrv compares it with
     * running services' class names; otherwise the service is never reported as running.
     */
    private String serviceName = "com.talbevel.mtoken.interfaces.kernel.service.KernelManageService";
    /**
     * 上下文环境
     */
    public Context mcontext;


    public MTokenServiceMange(Context mcontext) {
        this.mcontext = mcontext;
        System.out.println("MTokenServiceMange--->mcontext:" + mcontext);
        LogUtil.setDebug(true);
    }

    public void startSrv() {
        if (!isRunSrv()) {
            mcontext.startService(new Intent(mcontext, KernelManageService.class));
            System.out.println("serviceName:" + serviceName + " is started finish.....");
        }
    }


    /**
     * Stops unconditionally, without consulting isRunSrv.
     */
    public void stopSrv() {
        mcontext.stopService(new Intent(mcontext, KernelManageService.class));
    }

    public boolean isRunSrv() {
        boolean isRunning = false;
        ActivityManager mActivityManager = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service; the loop breaks at the first name
        // match, and an empty list yields false.
        List<ActivityManager.RunningServiceInfo> mActivityManagers = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        Iterator i = mActivityManagers.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) i.next();
            if (serviceName.equals(info.service.getClassName())) {
                isRunning = true;
                System.out.println("serviceName:" + serviceName + " is running.....");
                break;
            }
        }
        if (!isRunning) {
            System.out.println("serviceName:" + serviceName + " is'not runing.....");
        }
        return isRunning;
    }

}
