/*
 * Builds an audio effect object by reflection, reads its music mode and sets it to 0 when it is
 * nonzero, flagging a restore; restore then sets mode 1. Once any step throws, isSupport stays
 * false and later set calls do nothing.
 */
package drarivia.key.audio.sdk.effect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class Mi3 {

	private static boolean needRestore = false;
	private static boolean isSupport = true;
	
	private static Object objDirac;
	private static Method mtdSetMusic;
	private static Method mtdGetMusic;
	
	public static void set() {
		
		if(isSupport) {
			
			needRestore = false;
			
			try {
				
				Class<?> cls = Class.forName("android.media.audiofx.DiracSound");
				// The effect object is created once with arguments (0, 0) and reused by later set
				// calls.
				if(objDirac == null) {
					Constructor<?> constr = cls.getDeclaredConstructor(int.class, int.class);
					objDirac = constr.newInstance(0, 0);
				}
				
				mtdSetMusic = cls.getDeclaredMethod("setMusic", int.class);
				mtdGetMusic = cls.getDeclaredMethod("getMusic");
				
				isSupport = true;
				
				int mode = (Integer)mtdGetMusic.invoke(objDirac);
				if(0 != mode) {
					mtdSetMusic.invoke(objDirac, 0);
					needRestore = true;
				}
				
			} catch (Exception e) {
				
				isSupport = false;
			}
		}
	}
	
	public static void restore() {
		
		if(isSupport && needRestore) {
			
			try {
				// Writes the fixed value 1 rather than the mode read in set.
				mtdSetMusic.invoke(objDirac, 1);
			} catch (Exception e) {
				
			}
			
			needRestore = false;
		}
	}
}
