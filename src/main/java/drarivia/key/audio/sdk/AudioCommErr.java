/*
 * Defines integer error codes for the audio key and sorts them by bit ranges. The top 16 bits
 * 0x6003 mark audio faults, and lower digits separate system, player, recorder and wave errors.
 */
package drarivia.key.audio.sdk;

/**
 * 声音KEY相关错误码
 *
 */
public class AudioCommErr {	
	public static final int ERR_PARAM_INVALID = 0x60010001; // 参数错误
	
	public static final int ERR_AUDIO_DEVICE_CLOSE = 0x60030F00; // 声音KEY已经被关闭
	
	public static final int ERR_AUDIO_SYS_ERR 		= 0x60030100; // 系统错误
	public static final int ERR_AUDIO_PLAYER_INIT  	= 0x60030101; // 播放器初始化错误
	public static final int ERR_AUDIO_PLAYER_START 	= 0x60030102; // 播放器启动错误	
	public static final int ERR_AUDIO_PLAYER_WRITE 	= 0x60030103; // 向波形文件写数据时错误
	
	public static final int ERR_AUDIO_RECORD_INIT  	= 0x60030111; // 录音器初始化错误
	public static final int ERR_AUDIO_RECORD_START 	= 0x60030112; // 录音器启动错误
	public static final int ERR_AUDIO_RECORD_READ 	= 0x60030113; // 录音器读数据错误
	
	public static final int ERR_AUDIO_NO_WAVE 		= 0x60030200; // 检测不到波形
	public static final int ERR_AUDIO_BAD_WAVE 		= 0x60030300; // 接收到错误波形
	
	public static boolean isCommError(int code) {
		// Only the two wave-detection codes count as communication errors.
		return code == ERR_AUDIO_NO_WAVE || code == ERR_AUDIO_BAD_WAVE;
	}
	
	public static boolean isAudioSystemErrOrCommErr(int code) {
		// The shift keeps the top 16 bits: 0x60030113 >> 16 gives 0x6003 (true), while
		// ERR_PARAM_INVALID gives 0x6001 (false).
		return (code >> 16) == 0x6003;
	}
	
	public static boolean isAudioSystemError(int code) {
		// Matches 0x600301xx, which covers the system, player and recorder codes.
		return (code >> 8) == 0x600301;
	}


	public static boolean isAudioPlayerError(int code) {
		// Matches 0x60030100 through 0x6003010F, so ERR_AUDIO_SYS_ERR also counts as a player
		// error here.
		return (code >> 4) == 0x6003010;
	}
	
	public static boolean isAudioRecordError(int code) {
		// Matches 0x60030110 through 0x6003011F, the recorder codes.
		return (code >> 4) == 0x6003011;
	}

}
