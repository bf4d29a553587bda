/*
 * Sends a broadcast whose enable extra is 0 for another component to act on. Nothing is read or
 * saved, so restore has nothing to undo.
 */
package drarivia.key.audio.sdk.effect;

import android.content.Context;
import android.content.Intent;

public class Mi2_Old {
    
	private static Context mContext;
	
	public static void set(Context context) {
		mContext = context;
		Intent intent = new Intent("com.xiaomi.action_dolby_update");
		intent.putExtra("enable", 0);
		context.sendBroadcast(intent);
	}
	
	public static void restore() {
		
	}
}
