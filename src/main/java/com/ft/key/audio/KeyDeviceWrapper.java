package com.ft.key.audio;

/**
 * Java face of the vendor's native audio-key library (libaudiopass_api.so, or libAudioKeyApi.so
 * from the app's "ftlib" folder; AudioKeyApi.loadLib loads it). The library builds each
 * command's waveform and talks to the key through AudioKeyDevice.send.
 */
public class KeyDeviceWrapper {

	public static native int Initialize();

	public static native int Reset();

	public static native int ModuelStart();

	public static native int ModuelFinish();

	/**
	 * Fills sn with the key's serial number and len[0] with its length in bytes.
	 */
	public static native int GetDeviceSerial(int flag, byte[] sn, int[] len, int bankId);
}
