/*
 * Uses reflection to read and change a global effect setting on AudioManager, available only where
 * those methods exist. set looks up getGlobalEffect and setGlobalEffect; if the current effect is
 * 800 it switches it to 900 and flags a restore. restore sets 800 back once.
 */
package drarivia.key.audio.sdk.effect;

import android.media.AudioManager;

import drarivia.key.audio.sdk.log.L;

import java.lang.reflect.Method;

public class HTCOneX {

	private static boolean needRestore = false;
	private static boolean isSupport = true;
	
	private static Method methodGetEff;
	private static Method methodSetEff;
	
	private static AudioManager mAudioMgr;
	
	public static void set(AudioManager am) {
		
		mAudioMgr = am;
		
		needRestore = false;
		
		try {
			methodGetEff = AudioManager.class.getMethod("getGlobalEffect");
			methodSetEff = AudioManager.class.getMethod("setGlobalEffect", int.class, String.class);
			isSupport = true;
		} catch (Exception e) {
			L.d("Exception", e.getMessage());
			isSupport = false;
		}
		
		try {
			
			int effect = (Integer)methodGetEff.invoke(mAudioMgr);
			if(800 == effect) {
				
				needRestore = true;
				methodSetEff.invoke(mAudioMgr, 900, "com.android.settings");
			}
		}catch (Exception e) {
			
		}
	}
	
	public static void restore() {
		
		if(isSupport && needRestore) {
			
			try {
				methodSetEff.invoke(mAudioMgr, 800, "com.android.settings");
			}catch (Exception e) {
				
			}
			
			// Cleared even when the invoke fails, so restore acts at most once per set.
			needRestore = false;
		}
	}
}
