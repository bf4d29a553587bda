/*
 * Bridges native code to the Java side: the static block loads HHsdk when the class is
 * initialised, the class declares static native entry points, and HandlePBCallBack turns a result
 * code and payload into a Bundle. That Bundle goes through the lazily created shared engine to
 * MyAPP.Post under id 100, so only listeners registered with 100 receive it. They read the event
 * id, hex text, length and raw bytes from keys id, param1, param2 and param3.
 */
package com.LanvoRa.cn;

import android.os.Bundle;
import android.util.Log;

public class engine {

	static {
		System.loadLibrary("HHsdk");
	}
	public byte[] temp = {-106, -106, -106, -106, -106, -106};
	public byte vertag = 0;
	public int volume = 0;
	private static engine engine;

	public static void HandlePBCallBack(int id, int result, byte[] payload,
			int pllength) {

		Log.e("ok", "ok id" + id + "result" + result + "payload length"
				+ pllength);
		String temp = "";
		// Masks each byte to 0–255 and pads it to two lowercase hex digits, so -1 becomes "ff" and
		// 5 becomes "05"; only the first pllength bytes are read.
		for (int i = 0; i < pllength; i++) {
			String s = Integer.toHexString(payload[i] & 0xFF);
			if (s.length() == 1) {
				s = '0' + s;
			}
			temp = temp + s;
		}
		Log.i("ok", "" + temp);

		if (pllength == 0) {
			return;
		}
		// Result -1 reports code 404 with the last four hex digits, that is the final two payload
		// bytes, so pllength must be at least 2. Result 0 passes on the caller's id, hex text and
		// payload. Any other result becomes 405 with no data.
		if (result == -1) {
			sharedObject().HandleUIEvent(404, temp.substring(temp.length() - 4, temp.length()),pllength,null);
		} else if (result == 0) {
			sharedObject().HandleUIEvent(id, temp.trim(),pllength,payload);
		}else{
			sharedObject().HandleUIEvent(405, "",pllength,null);
		}
	}

	public static engine sharedObject() {
		if (engine == null) {
			engine = new engine();
		}
		return engine;
	}

	private void HandleUIEvent(int id, String param1, int param2, byte[] payload) {
		Log.e("data", id + " " + param1 + " " + param2);
		Bundle b = new Bundle();
		b.putInt("id", id);
		b.putString("param1", param1);
		b.putInt("param2", param2);
		b.putByteArray("param3", payload);
		MyAPP.Post(100, b);
	}

	/**
	 * 初始化本地服务
	 */
	public static native void HHCtrlInit();

	/**
	 * These native methods have no Java body; a call whose symbol cannot be found in a loaded
	 * library throws UnsatisfiedLinkError.
	 */
	public static native void HHCtrlOpenInterface(int type, byte[] server);

	public static native void HHCtrlCloseInterface();

	public static native void HHCtrlDestroy();

	/**
	 * 获取设备唯一标识码
	 */
	public static native int HHGetUID();

	/**
	 * 播放消费密码提示音
	 */
	public static native void HHRequestNewPin();

	/**
	 * 消费请求
	 * @param consume
	 */
	public static native void HHRequestConsume(byte[] consume);

	/**
	 * 扩展指令执行
	 * @param data
	 * @param i
	 */
	public static native void HHRequestCommand(byte[] data, int i);

	/**
	 * 发送PIN码
	 * @param pin
	 */
	public static native void HHSendPin(byte[] pin);

	/**
	 * 更新时间种子
	 * @param seed
	 */
	public static native void HHUpdateSeed(byte[] seed);

	/**
	 * 更新时间
	 * @param time
	 */
	public static native void HHUpdateTime(byte[] time);

	/**
	 * 切换音频信号源
	 * @param i
	 */
	public static native void HHSetAudioInReverse(int i);

	/**
	 * 获取显示模块事件
	 * 设置指定位置显示指定信息
	 */
	public static native int HHShowUserMessage(byte[] message,
			int messageLength, byte[] extra, int x, int y,
			int duration, byte flags);

	public static native int HHStabilityTest(int type, int server);

	public static native int HHReadMagnet();

	public static native int HHResetTerminal();

	public static native int HHPreConfig();

	public static native int HHHandShake();

	public static native void HHOnlineHandShake();

	public static native void HHOnlineChallengeAuthentication();

	public static native void HHRequestOnlineConsume(byte[] data);

	public static native void HHRequestQueryAccount();

	public static native void HHRequestOnlineQueryAccount();

	/**
	 * 离线存款
	 */
	public static native void HHRequestDeposite(byte[] data);

	/**
	 * 在线存款
	 */
	public static native void HHRequestOnlineDeposite(byte[] data);

	public static native void HHRequestOnlineTransfer(byte[] from, byte[] to, byte[] server);
	public static native void HHtag();
	
}
