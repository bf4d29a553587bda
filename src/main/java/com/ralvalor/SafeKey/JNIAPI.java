/*
 * Prepares the app's environment and then opens a native device by package name. On API levels
 * above 18 it asks the StorageManager for every volume path through reflection. On each volume
 * that holds an IO.SYS marker file, it makes sure the app's Android/data directory exists. Last,
 * it passes the package name's bytes to the native OpenDevByNameEx.
 */
package com.ralvalor.SafeKey;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class JNIAPI {
	 private static final String KEY_PACKAGE = "PackageName";
	/**
	 * Implemented in native code; SetupEnv passes a one-element long array as dev.
	 */
	public static native int OpenDevByNameEx(byte[] PackageName, long[] dev);

	public static void SetupEnv(Context context) {
		String packageName = context.getPackageName();
		
		if (Build.VERSION.SDK_INT > 18){
			File sdCard = context.getExternalFilesDir(null);
            
            try {
            	StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                Class<?> smClazz = sm.getClass();
                // getVolumePaths is looked up reflectively, so if the method is absent the
                // exception is caught below, and only the directory setup is skipped.
                Method getVolumePaths = smClazz.getMethod("getVolumePaths");
                String[] volumeList = (String[]) getVolumePaths.invoke(sm);
                
                for (int i=0; i<volumeList.length; i++) {
                	File flag = new File(volumeList[i] + "/IO.SYS");
                	// Volumes without the IO.SYS marker are passed over, so directories are
                	// created only on marked volumes.
                	if (!flag.exists())
                		continue;
                	
                	File packagePath = new File(volumeList[i] + "/Android/data/" + packageName + "/");
                	if (!packagePath.exists()) {
                		packagePath.mkdirs();
                	}
                }
            } catch (Exception e) {
            	Log.e("JNIAPI", String.valueOf(e.getMessage()));
            	e.printStackTrace();
            }				
		}

		// Runs on every API level and also after an exception in the volume scan, because the
		// catch block does not return; the returned status and the handle are not examined here.
		long[] hHandle = new long[1];
		OpenDevByNameEx(packageName.getBytes(), hHandle);
	}
}
