/*
 * Keeps the music stream at full volume and reports headset plug events to native code through
 * shared static state. Init stores the application context and AudioManager, raises the music
 * volume to its maximum and registers the headset receiver. Each plug broadcast then raises the
 * volume again on plug-in and passes PLUG_IN or PLUG_OUT to HTCLibJni.SetAudioStatus. Final
 * unregisters the receiver and depends on context set by Init, so Init must run first and Final
 * once per registration.
 */
package com.bradevel.htclib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

public class AudioLib {
	/**
	 * Holds the application context, so the receiver registration does not belong to any one
	 * activity's lifecycle.
	 */
	static public Context context;
    static public AudioManager am;

	static public int audioStatus = 0;

    static public void Final(){
    	// Throws if Init never ran (context is null) or if the receiver is already unregistered.
    	context.unregisterReceiver(headSetReceiver);
    }

    static public void Init(Activity act){
    	Init((Context) act);
    }

    static public void Init(Context cont){
    	context = cont.getApplicationContext();

    	am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	// Flag 0 changes the volume without showing the system volume UI.
    	am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0); 

    	context.registerReceiver(headSetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG)); 
	}
    
    private final static BroadcastReceiver headSetReceiver = new BroadcastReceiver(){
    	public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) { 

				//--- in
				Log.e("in", ""+intent.getExtras().getInt("state"));
				Log.e("in", ""+intent.getExtras().getString("name"));
				Log.e("in", ""+intent.getExtras().getInt("microphone"));

				// The "state" extra is 1 when a headset is plugged in; any other value counts as
				// unplugged.
				if (1 == intent.getExtras().getInt("state")) {

					// Both branches take the same action; the "microphone" extra only changes the
					// log message.
					if (1 == intent.getExtras().getInt("microphone")) {
						Log.e("in","this is headset & microphone plugged");
				    	am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0); 
						HTCLibJni.SetAudioStatus(HTCLibJni.AUDIO_STATUS_PLUG_IN);
					} else {
						Log.e("in","this is headset plugged, but microphone unplugin");
				    	am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0); 
						HTCLibJni.SetAudioStatus(HTCLibJni.AUDIO_STATUS_PLUG_IN);
					}
				} else {
					// As on plug-in, the microphone flag only changes the log text; both paths
					// report PLUG_OUT.
					if (1 == intent.getExtras().getInt("microphone")) {
						Log.e("out","this is headphone unplugged");
						HTCLibJni.SetAudioStatus(HTCLibJni.AUDIO_STATUS_PLUG_OUT);
					} else {
						Log.e("out","Audio: headset unplugged!"); 
						HTCLibJni.SetAudioStatus(HTCLibJni.AUDIO_STATUS_PLUG_OUT);
					}
				}

				//--- ok
				Log.e("in","SetAudioStatus!"); 
				Log.e("in","SetAudioStatus OK!"); 

			} 

		} 
	};

	/**
	 * An instance method that still replaces the shared static AudioManager with one from the
	 * given activity.
	 */
	public void SetVolume(Activity act){

    	am = (AudioManager)act.getSystemService(Context.AUDIO_SERVICE);
    	am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0); 

	}
	
}
