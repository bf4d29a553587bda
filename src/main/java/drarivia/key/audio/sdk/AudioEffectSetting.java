/*
 * Applies audio adjustments chosen by Build.MANUFACTURER, or by Build.BRAND for Coolpad, before
 * the audio key is used. restore walks the same branches and calls the matching restore of each
 * helper to undo them. The static INVALID flag turns both methods into no-ops.
 */
package drarivia.key.audio.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import drarivia.key.audio.sdk.effect.HM1;
import drarivia.key.audio.sdk.effect.HTCOneX;
import drarivia.key.audio.sdk.effect.HuaWeiMT7;
import drarivia.key.audio.sdk.effect.HuaWeiP6;
import drarivia.key.audio.sdk.effect.Mi2;
import drarivia.key.audio.sdk.effect.Mi2A;
import drarivia.key.audio.sdk.effect.Mi3;
import drarivia.key.audio.sdk.log.L;

/**
 * 因android平台各种手机厂商对音频接口实现的不同,在使用Audio接口播放和录制时，  
 * 根据手机的不同, 设置系统音量等操作,以保证在各种手机厂商的各种机器上达到优化效果
 * 已经优化的厂商和机型如下所示： 
 * 1.小米  
 * 	 a.MI2、MI2S 
 *   b.MI3  
 *   c.MI2A  
 *   
 * 2.HTC  
 *   a.ONE X  
 *   
 * 3.Huawei  
 *   a.P6  
 *   b.G730-T00 / MT7 
 *    
 */
public class AudioEffectSetting {

	/**
	 * When true, set and restore return at once without touching any audio setting.
	 */
	public static boolean INVALID = false;

	public static void set(Context context) {

		if (INVALID) {
			return;
		}

		// Fetched once and passed to the helpers that take an AudioManager; the others take the
		// context or nothing.
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		try {
			// Branches are tested in this order and only the first match runs; for Xiaomi, all
			// four helpers are called in turn.
			if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
				
				Mi2.set(context);
				Mi2A.set(am);
				Mi3.set();
				HM1.set(am);
				
			}
			else if (Build.MANUFACTURER.contains("HTC")) {
				HTCOneX.set(am);
			}
			else if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {

				HuaWeiP6.set(context);
				HuaWeiMT7.set(context);
				
			}
			else if (Build.BRAND.equalsIgnoreCase("Coolpad")) { // 酷派 8297
				Mi2.set(context);
			}
		} catch (Exception e) {

		}
	}

	public static void restore() {

		if (INVALID) {
			return;
		}
		
		try {
			if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
				
				Mi2.restore();
				Mi2A.restore();
				Mi3.restore();
				HM1.restore();
				
			}
			else if (Build.MANUFACTURER.contains("HTC")) {
				HTCOneX.restore();
			}
			else if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {

				HuaWeiP6.restore();
				HuaWeiMT7.restore();
				
			}
			else if (Build.BRAND.equalsIgnoreCase("Coolpad")) {
				Mi2.restore();
			}
		} catch (Exception e) {

		}
	}
	
	private static void log(String tip) {
		L.d(AudioEffectSetting.class.getSimpleName(), tip);
	}

}
