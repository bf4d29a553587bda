/*
 * Keeps the screen on and bright while the audio key is in use, through one process-wide instance
 * that owns a wake lock. The lock exists only if the app's manifest requests WAKE_LOCK; otherwise
 * keepAwake and stopAwake do nothing. mIsAwake lets the lock be acquired at most once between
 * releases, so any number of keepAwake calls are undone by one stopAwake.
 */
package drarivia.key.audio.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;

/**
 * 屏幕锁定控制类。<br>
 * 屏幕亮起持续时间由系统决定。（设置 > 显示 > 休眠）
 *
 */
@SuppressLint("Wakelock")
public class ScreenLockHelper {

	private static ScreenLockHelper instance = null;
	
	// 屏幕保持唤醒锁
	private PowerManager.WakeLock mWakeLock;
	private boolean mIsAwake;

	/**
	 *  判断权限是否存在
	 */
	public static boolean hasPermission(Context context, String permission) {
		// Checks the permissions requested in the package manifest, not whether they were granted
		// at runtime.
		if (context == null || permission == null)
			return false;
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		if (pi.requestedPermissions == null || pi.requestedPermissions.length <= 0)
			return false;
		for (String str : pi.requestedPermissions)
			if (permission.equals(str))
				return true;
		return false;
	}
	
	/*
	 * 单例模式
	 */
	synchronized public static ScreenLockHelper getInstance(Context context) {
		// The context from the first call is kept; contexts passed later are ignored.
		if (instance == null)
			instance = new ScreenLockHelper(context);
		return instance;
	}

	/**
	 * 构造方法,初始化屏幕锁定控制类
	 * @param context 上下文(通常传递Activity的context即可)
	 */
	private ScreenLockHelper(Context context) {
		boolean bGetWakeLock = hasPermission(context, android.Manifest.permission.WAKE_LOCK);
		if (bGetWakeLock) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
			// ON_AFTER_RELEASE keeps it lit for a while after release.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "");
		} else
			System.out.println("need permission WAKE_LOCK.");
	}

	/**
	 * 保持设备唤醒、亮屏
	 */
	synchronized public void keepAwake() {
		// The flag stops repeated calls from acquiring the lock more than once, so a single
		// release is enough.
		if (mWakeLock != null && !mIsAwake) {
			mWakeLock.acquire();
			mIsAwake = true;
		}
	}

	/**
	 * 停止保持设备唤醒、亮屏，并使屏幕超出熄灭时间后熄灭
	 */
	synchronized public void stopAwake() {
		if (mWakeLock != null && mIsAwake) {
			mWakeLock.release();
			mIsAwake = false;
		}
	}

}
