/*
 * Static entry point for the audio key. openDevice applies audio settings, keeps the screen awake,
 * loads configuration and creates the AudioComm link; send passes request and response buffers
 * through that link; closeDevice undoes the open steps. State lives in static fields:
 * mIsDeviceOpen gates send, and mContext also serves saved parameters and toasts, so openDevice
 * must run before getP, setP or toastOnUIThread. A class initializer writes device and SDK details
 * to a file on external storage.
 */
package drarivia.key.audio.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import drarivia.key.audio.sdk.comm.AudioComm;
import drarivia.key.audio.sdk.config.AudioKeyConfig;
import drarivia.key.audio.sdk.log.L;
import drarivia.key.audio.sdk.log.LogFile;

import java.io.File;
import java.util.Properties;

/**
 * AudioKey设备操作类
 *
 */
public class AudioKeyDevice  {
	// 版本号信息
	public static final String SDK_VERSION = "2015.02.05"; // 年.月.日
	/**
	 * Set only after the whole open succeeds, and cleared first in closeDevice.
	 */
	private static boolean mIsDeviceOpen = false;
	private static Toast mToast;
	private static AudioComm mComm;
	public static Context mContext;
	
	static {
		StringBuilder sb = new StringBuilder();
		sb.append("BRAND:").append(Build.BRAND).append("\r\n");
		sb.append("MANUF:").append(Build.MANUFACTURER).append("\r\n");
		sb.append("MODEL:").append(Build.MODEL).append("\r\n");
		sb.append("Android:").append(Build.VERSION.SDK_INT);
		sb.append(",").append(Build.VERSION.RELEASE).append("\r\n");
		sb.append("ID:").append(Build.ID).append("\r\n");
		sb.append("Incremental:").append(Build.VERSION.INCREMENTAL).append("\r\n");
		sb.append("------------------------------------------\r\n");
		sb.append("SDK_VERSION:").append(SDK_VERSION).append("\r\n");
		byte[] data = sb.toString().getBytes();
		
		// Written only when the file is absent, so it records the first run of this SDK version on
		// the device.
		File f = new File(Environment.getExternalStorageDirectory(), "FT_AkeySDK_" + SDK_VERSION + ".txt");
		if (!f.exists())
			LogFile.write(f, data, 0, data.length);
	}
	
	public static native int native_method_1(byte[] d, int dLen, int upWaveCycle, byte[] rData, int[] rDataLen);
	public static native int native_method_2(Properties p, byte[] d);
	public static native void native_method_3();
	public static native int native_method_4();
	
	/**
	 * 打开AudioKey设备
	 * @param context
	 */
	public static void openDevice(Context context) throws AudioKeyExcep {
		// A repeat open while already open does nothing and keeps the first context.
		if (mIsDeviceOpen) {
			return;
		}

		log("openDevice()");
		
		mContext = context;
		
		// These two steps run before the try; the finally undoes them if loading the configuration
		// or creating AudioComm throws, and the exception still reaches the caller.
		AudioEffectSetting.set(mContext);
		
		ScreenLockHelper.getInstance(mContext).keepAwake();
		
		try {
			AudioKeyConfig.loadProperties(mContext);
			
			mComm = new AudioComm(mContext);
			mComm.onCreate();
			
			mIsDeviceOpen = true;
		} finally {
			if (!mIsDeviceOpen) {
				AudioEffectSetting.restore();
				ScreenLockHelper.getInstance(mContext).stopAwake();
			}
		}
	}

	/**
	 * 关闭AudioKey设置
	 */
	public static void closeDevice() {
		
		log("closeDevice()");

		// Cleared before teardown, so a send failing while the link is being torn down reports the
		// device-closed code.
		mIsDeviceOpen = false;
		
		AudioEffectSetting.restore();
		
		ScreenLockHelper.getInstance(mContext).stopAwake();
		
		// mComm is not reset here; the next openDevice replaces it with a new instance.
		if (mComm != null)
			mComm.onDestroy();
		
	}

	/**
	 * 向声音KEY发送数据
	 * @param sbSend 发送给声音KEY的数据
	 * @param sLen 发送数据长度
	 * @param rbRecv 接收的声音KEY数据
	 * @param rLen 接收的数据长度
	 * @param upWaveCycle 信号数
	 * @param timeout 读数据的超时时间,单位ms
	 * @return 0:成功;非0:接口失败错误码
	 */
	public static synchronized int send(byte[] sbSend, int sLen, byte[] rbRecv, 
			int[] rLen, int upWaveCycle, int timeout) {
		
    	if (!mIsDeviceOpen)
			return AudioCommErr.ERR_AUDIO_DEVICE_CLOSE;

		// 发送命令之前，不需要发波形，则onPreSend直接返回成功
		int status = 0;
		
		// 格式化数据(发波)前的准备工作
		if (sbSend != null && sLen > 0) 
			status = mComm.onPreSend();
		
		// 准备工作成功后才发送
		if (status == 0) {

			// 格式化数据(发波)
			status = mComm.send(sbSend, sLen, rbRecv, rLen, upWaveCycle, timeout);
			
			// 格式化数据(发波)后的工作
			if (sbSend != null && sLen > 0) 
				mComm.onPostSend();
		}
		
		if(status == 0){
			
			// rLen[0] holds the received length on success; a null rLen is logged as NULL.
			log("recvLen=" + (rLen == null ? "NULL" : rLen[0]));
			return 0;
			
		}
		else{
		
			// 出错时设备已被关闭，则返回设备关闭错误码
			if(mIsDeviceOpen == false)
				return AudioCommErr.ERR_AUDIO_DEVICE_CLOSE;
						
		}		
		
		return status;
	}
	
	/**
	 * 判断 AudioKey 是否检查到电平低
	 * @return ture:电平低; false:电平正常
	 */
	public static boolean isDeviceMicLowEnergy() {
		// A native result of 0 means low level; any other value means normal.
		return native_method_4() == 0;
	}
	
	/**
	 * 获取保存的参数
	 */
	public static void getP(String name, int[] p) {
		// Reads the comma-separated string that setP saved under key "p" and fills p from index 0.
		// Entries with no saved value stay unchanged. A bad token stops the loop there and keeps
		// the values already parsed, and an empty saved string leaves p untouched.
		if (p == null)
			return;
		SharedPreferences sp = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
		String str = sp.getString("p", "");
		
		String[] nums = str.split(",");
		if (nums == null || nums.length <= 0)
			return;
		try {
			for (int i = 0; i < p.length; ++i) {
				if (i >= nums.length)
					break;
				p[i] = Integer.parseInt(nums[i]);
			}
		} catch (Exception e) {
		}
	}
		
	/**
	 * 保存参数
	 */
	public static void setP(String name, int[] p) {
		if (p == null)
			return;

		// p[0] is read directly, so p needs at least one element; e.g. {3,7,9} is saved as
		// "3,7,9".
		StringBuffer sb = new StringBuffer(p[0] + "");		

		for (int i = 1; i < p.length; ++i) {
			sb.append(',');
			sb.append(p[i]);			
		}

		SharedPreferences sp = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("p", sb.toString());        
        // commit writes synchronously, and its boolean result is not checked.
        editor.commit();
	}
	
	/**
	 * 主线程显示Toast
	 * @param msg
	 */
	public synchronized static void toastOnUIThread(final String msg) {
		// Does nothing until openDevice has set mContext; the Toast is built and shown on the main
		// looper.
		if (mContext != null)
			new Handler(mContext.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {					
					try {
						// One Toast is reused, so a new message replaces the text shown; after an
						// exception it is rebuilt on the next call.
						if (mToast == null)
							mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
						mToast.setText(msg);
						mToast.show();
					} catch (Exception e) {
						e.printStackTrace();
						mToast = null;
					}
		        }
			});
	}

	private static void log(String tip) {
		L.d("AudioKeyDevice.java", tip);
	}

}
