/*
 * Listens for SIM state change broadcasts and calls the callback's InitSmartCard when the SIM
 * reports ready. register and cancel attach and detach the receiver on the Application context;
 * mRegisterFlag guards both, so repeated calls do nothing, and hasRegistered reports it.
 */
package com.ralvalor.cc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

public class SimStateReceive extends BroadcastReceiver {
	private static final String TAG = "CoverCard";
	private static final String SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
	private Application mApp;
	private boolean mRegisterFlag;
	private SimStateCallback mCallback;
    private IntentFilter mIntentFilter;
	
	public SimStateReceive(Application app, SimStateCallback callback) {
		super();
		
		mApp = app;
		mCallback = callback;
		
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(SIM_STATE_CHANGED);
		mRegisterFlag = false;
		Log.d(TAG, "TmcStateReceive init");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive -> " + intent.getAction());
		
		if (intent.getAction().equals(SIM_STATE_CHANGED)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The state is read from TelephonyManager when the broadcast arrives, not from intent
			// extras; every state other than READY is ignored.
			int state = tm.getSimState();
			Log.d(TAG, "SimStateReceive state = " + state);
			
			if (state == TelephonyManager.SIM_STATE_READY) {
				// Runs on each READY broadcast, so InitSmartCard can be called more than once.
				mCallback.InitSmartCard();
				Log.d(TAG, "InitSmartCard after SIM_STATE_CHANGED broadcast");
			}
		}
		
	}

	public boolean hasRegistered() {
		return mRegisterFlag;
	}
	
	public void register() {
		Log.d(TAG, "TmcStateReceive register start");

		// When mApp is null, the receiver stays unregistered and the flag stays false.
		if (!mRegisterFlag && mApp != null) {
			mApp.registerReceiver(this, mIntentFilter);
			mRegisterFlag = true;
			Log.d(TAG, "TmcStateReceive register ok");
		}
	}

	public void cancel() {
		if (mRegisterFlag && (mApp != null)) {
			mApp.unregisterReceiver(this);
			mRegisterFlag = false;
		}
	}

}
