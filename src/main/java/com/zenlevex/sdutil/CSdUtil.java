/*
 * Keeps an application-supplied Context and derives an external storage path from it, preferring a
 * second, removable files directory when one exists.
 */
package com.zenlevex.sdutil;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class CSdUtil {
    private static Context hContext = null; 

	private CSdUtil() {
		;
	}

	/**
	 * A null argument is ignored, so any earlier context stays in place.
	 */
	public synchronized static void Init(Context _hContext) {
		if (_hContext != null) {
			hContext = _hContext;
		}
	}
	
	private synchronized static String getSDPath() {
		String SDCARD_PATH = "";
		if (hContext != null) {
			SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
			// From API 19, two or more directories give the second one's path, or "" if that entry
			// is null, and one directory gives its path. Below 19, the result is "", and without a
			// context it is also "".
			if (Build.VERSION.SDK_INT >= 19) {
				File[] file = hContext.getExternalFilesDirs("");
				if (file.length > 1) {
					if (file[1] != null) {
						SDCARD_PATH = file[1].getAbsolutePath();
					} else {
						SDCARD_PATH = "";
					}
				} else {
					SDCARD_PATH = file[0].getAbsolutePath();
				}
			}	
			else {
				SDCARD_PATH = "";
			}
			Log.e("shuttle", SDCARD_PATH);
		}
		
		return SDCARD_PATH;
	}

}
