/*
 * Binds to a system service by intent action and, once connected, switches its effect off through
 * reflected interface methods, switching it back on when restoring. set resolves the interface,
 * its Stub.asInterface, setDsOn and getDsOn, then calls bindService. onServiceConnected wraps the
 * binder and calls setDsOff. restore turns the effect on again only if setDsOff switched it off
 * and the proxy is still connected, then unbinds. isBind keeps set from binding twice, and both
 * public methods are synchronized on the class.
 */
package drarivia.key.audio.sdk.effect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import drarivia.key.audio.sdk.log.L;

import java.lang.reflect.Method;

public class Mi2 {

	private static boolean needRestore = false;
	private static boolean isBind = false;
	
	private static Context mContext;
	
	private static Object objIDs;
	private static Class clsIDs;
	private static Class clsIDsStub;
	
	private static Method mtdAsInterface;
	private static Method mtdSetDs;
	private static Method mtdGetDs;
	
	private static ServiceConnection mConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			L.d("AudioEff", "onServiceConnected()");
			try {
				objIDs = mtdAsInterface.invoke(null, service);
				
				setDsOff();
				
			} catch (Exception e) {
				
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			objIDs = null;
		}
	};
	
	private static void setDsOff() throws Exception {
		needRestore = false;
		// getDsOn writes its answer into this one-element array and returns an int. The effect
		// counts as on only when the return is 0 and isOn[0] is true: then setDsOn(false) is
		// called and needRestore becomes true, while any nonzero return leaves it alone.
		boolean[] isOn = new boolean[1];
		int value = (Integer)mtdGetDs.invoke(objIDs, new Object[]{isOn});
		if(value == 0 && isOn[0]) {
			needRestore = true;
			mtdSetDs.invoke(objIDs, false);		
		}
	}
	
	public synchronized static void set(Context context) {
		
        if(context == null) {
        	return;
        }
        
        if(isBind) {
        	return;
        }
        
        mContext = context;
        
		try {
			
			clsIDs = Class.forName("android.dolby.IDs");
			clsIDsStub = Class.forName("android.dolby.IDs$Stub");
			
			mtdAsInterface = clsIDsStub.getDeclaredMethod("asInterface", IBinder.class);
			mtdSetDs = clsIDs.getDeclaredMethod("setDsOn", boolean.class);
			mtdGetDs = clsIDs.getDeclaredMethod("getDsOn", boolean[].class);
			
			// isBind becomes true once bindService returns without throwing, and restore uses it
			// to decide whether to unbind.
			mContext.bindService(new Intent("android.dolby.IDs"), mConnection, Context.BIND_AUTO_CREATE);
			isBind = true;
			L.d("AudioEff", "bindService....");
			
		} catch (Exception e) {
			isBind = false;
		}
		
	}
	
	public synchronized static void restore() {

        if(!isBind) {
        	return;
        }
        
		try{
			if(needRestore && objIDs != null) {
				mtdSetDs.invoke(objIDs, true);
			}
		    mContext.unbindService(mConnection);
	    }catch (Exception e){
	    	
	    }
		
		// Both flags are reset after the try whatever happened inside it, so a later set can bind
		// again.
		isBind = false;
		needRestore = false;
	    
	}
}
