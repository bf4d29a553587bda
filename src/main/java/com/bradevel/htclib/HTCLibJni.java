/*
 * Loads the two native libraries when the class loads and exposes native calls for audio status,
 * log file path and package name. SetLogFile turns a bare file name into a path under the app's
 * internal files directory before passing it on. On devices above API 18, SetPackage sends the
 * package name to native code and creates this app's files folder on the last storage volume. The
 * four audio constants are the values AudioLib passes to SetAudioStatus.
 */
package com.bradevel.htclib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;

public class HTCLibJni {

	public static final int AUDIO_STATUS_PLUG_OUT=0;
	public static final int AUDIO_STATUS_PLUG_IN=1;
	public static final int AUDIO_STATUS_CONN_OK=2;
	public static final int AUDIO_STATUS_CONN_ERR=3;

	public static native void SetAudioStatus(int status);

    //----- for log file
    public static native int SetLogFile(String fn);
	
    static {
        // Runs once, on first use of the class; HHsdk is loaded before HTCLib.
        System.loadLibrary("HHsdk");    
        System.loadLibrary("HTCLib");    
    }

	public static int SetLogFile(Context cont, String FileName) {
		
    	String localPath = cont.getFilesDir().getAbsolutePath();
    	// For example, "log.txt" becomes the files directory path plus "/log.txt".
    	return (SetLogFile(localPath + "/" + FileName));
	}

	//--- for app packagename -----------
	
	public static native int SetPackageName(String pn);
	
	@SuppressLint("NewApi")
	public static int SetPackage(Context cont) {
		String mVersion = Build.VERSION.RELEASE;

		if(Build.VERSION.SDK_INT > 18) {
			// The return value is discarded; the call is made for its side effect of creating the
			// app-specific external directories.
			cont.getExternalFilesDirs(null);
			String pn = cont.getPackageName();
			
			SetPackageName(pn);
			
	        // get usb dir
	        StorageManager sm = null;
	        try {
				sm = (StorageManager)cont.getSystemService(Context.STORAGE_SERVICE);
				// getVolumePaths is hidden, so it is called by reflection
				String[] paths = (String[]) sm.getClass().getMethod("getVolumePaths").invoke(sm);
				// Uses the last path that getVolumePaths returns, e.g.
				// ".../Android/data/<package>/files" on that volume.
				File dir = new File(paths[paths.length - 1] + "/Android/data/" + pn + "/files");
				if (dir != null && dir.exists() == false) {
					dir.mkdirs();
				}
			} catch (Exception e) {
				Log.e("HT:SetPackage", "" + e.getMessage());
	        }
		}
        				
		// Always returns 0; reflection or storage errors are only logged.
		return 0;
	}
	
}
