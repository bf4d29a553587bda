package cn.com.talvevo.finger.constant;

public class PNXFingerConstant {
	/**
	 * Result codes are strings, not ints.
	 */
	public static final String SUCCESS = "0";
	public static final String ERROR = "1";
	
	/**
	 * These are not final, so they start at 0 and can be reassigned at runtime.
	 */
	public static int FINGER_TV5 =0;
	public static int FINGER_TV0 =0;
	public static int COLORlACCENT = 0;
	
	public static final class dialog {
		public static int dialog_finager = 0;
		public static int title = 0;
		public static int msg = 0;
		public static int confirm = 0;
		public static int style = 0;
		public static int select_style = 0;
	}
	/**
	 * Fingerprint state values: 0, then -1 and -2 for no input and no support.
	 */
	public static final int FINGER_ENROLL = 0;
	public static final int FINGER_NOINPUT = -1;
	public static final int FINGER_NOSUPPORT = -2;
	public static final String ROOTDIR = "/sdcard";
	public  static int FINGER_SCAN =0 ;
}
