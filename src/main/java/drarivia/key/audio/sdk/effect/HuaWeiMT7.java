/*
 * Reads and writes an integer system setting named dts_mode through a settings class found by
 * reflection. set reads the value and, when it is 3, writes 0 and flags a restore; restore writes
 * 3 back once. If the class or its methods cannot be found or invoked, isSupport is false and
 * restore does nothing.
 */
package drarivia.key.audio.sdk.effect;

import android.content.ContentResolver;
import android.content.Context;

import java.lang.reflect.Method;

public class HuaWeiMT7 {

	private static Context mContext;
	private static Class clsSystemex;
	
	private static Method mtdPutInt;
	private static Method mtdGetInt;
	
	private static boolean needRestore = false;
	private static boolean isSupport = true;
	
	public static void set(Context context) {
		
		mContext = context;
		
		needRestore = false;
		
		try {
			clsSystemex = Class.forName("com.huawei.android.provider.SettingsEx$Systemex");
			mtdPutInt = clsSystemex.getDeclaredMethod("putInt", ContentResolver.class, String.class, int.class);
			mtdGetInt = clsSystemex.getDeclaredMethod("getInt", ContentResolver.class, String.class, int.class);
			
		    // The null receiver means getInt and putInt are invoked as static methods.
		    int value = (Integer)mtdGetInt.invoke(null, mContext.getContentResolver(), "dts_mode", 0);
		    
		    if(value == 3) {
		    	needRestore = true;
			    mtdPutInt.invoke(null, mContext.getContentResolver(), "dts_mode", 0); // set to close
		    }
		    
		    isSupport = true;
		} catch (Exception e) {
			isSupport = false;
			needRestore = false;
		}
	}
	
	public static void restore() {
		
		if(isSupport && needRestore) {
			
			try {
				// Writing the constant 3 matches what set read, since set only flags a restore
				// after reading 3.
				mtdPutInt.invoke(null, mContext.getContentResolver(), "dts_mode", 3); // restore value
			} catch (Exception e) {
				
			}
			
			needRestore = false;
		}
	}
}
