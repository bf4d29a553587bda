/*
 * Turns an audio parameter off through AudioManager and later puts the earlier value back. set
 * saves the current parameter string and, only if it differs from the off string, writes the off
 * string and flags a restore. restore writes the saved string back once and clears the flag, and a
 * second set overwrites the saved value.
 */
package drarivia.key.audio.sdk.effect;

import android.media.AudioManager;

public class HM1 {

	private static AudioManager audioMgr;
	private static String restoreValue;
	private static boolean needRestore = false;
	
	private static final String NAME = "dirac_enabled";
	private static final String VALUE = "dirac_enabled=0";
	
	public static void set(AudioManager am) {
		
		audioMgr = am;
		
		needRestore = false;
		restoreValue = audioMgr.getParameters(NAME);
		
		if(restoreValue != null && !restoreValue.equals(VALUE)) {
			needRestore = true;
			audioMgr.setParameters(VALUE);
		}
	}
	
	public static void restore() {
		
		if(audioMgr != null && needRestore) {
			audioMgr.setParameters(restoreValue);
			needRestore = false;
		}
	}
}
