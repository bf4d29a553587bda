/*
 * Binds to a system service by intent action and, once connected, switches its effect off through
 * reflected interface methods, switching it back on when restoring. set resolves the interface,
 * its Stub.asInterface and the getter and setter, then calls bindService. The rest happens later
 * in onServiceConnected, which wraps the binder and calls setEffectOff. restore turns the effect
 * back on only if setEffectOff found it on and the proxy is still connected, then unbinds. isBind
 * keeps set from binding twice, and both public methods are synchronized on the class.
 */
package drarivia.key.audio.sdk.effect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import drarivia.key.audio.sdk.log.L;

import java.lang.reflect.Method;

public class HuaWeiP6 {
	
	private static boolean needRestore = false;
	private static boolean isBind = false;
	
	private static Context mContext;
	
	private static Object objDolby;
	private static Class clsDolby;
	private static Class clsDolbyStub;
	
	private static Method mtdAsInterface;
	private static Method mtdSetEffectOn;
	private static Method mtdGetEffectOn;
	
	/**
	 * objDolby is set only here and cleared on disconnect; restore checks it for null before
	 * calling the setter.
	 */
	private static ServiceConnection mConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			L.d("AudioEff", "onServiceConnected()");
			try {
				objDolby = mtdAsInterface.invoke(null, service);
				
				setEffectOff();
				
			} catch (Exception e) {
				
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			objDolby = null;
		}
	};
	
	/**
	 * Clears needRestore first and sets it only when the getter returns true, in which case the
	 * effect is switched off.
	 */
	private static void setEffectOff() throws Exception {
		needRestore = false;
		if((Boolean)mtdGetEffectOn.invoke(objDolby)) {
			needRestore = true;
			mtdSetEffectOn.invoke(objDolby, false);		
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
			
			clsDolby = Class.forName("android.media.dolby.IDolbyMobileSystemInterface");
			clsDolbyStub = Class.forName("android.media.dolby.IDolbyMobileSystemInterface$Stub");
			
			mtdAsInterface = clsDolbyStub.getDeclaredMethod("asInterface", IBinder.class);
			mtdSetEffectOn = clsDolby.getDeclaredMethod("setEffectOn", boolean.class);
			mtdGetEffectOn = clsDolby.getDeclaredMethod("getEffectOn");
			
			// isBind becomes true once bindService returns without throwing, and restore uses it
			// to decide whether to unbind.
			mContext.bindService(new Intent("android.media.dolby.IDolbyMobileSystemInterface"), mConnection, Context.BIND_AUTO_CREATE);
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
			if(needRestore && objDolby != null) {
				mtdSetEffectOn.invoke(objDolby, true);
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
