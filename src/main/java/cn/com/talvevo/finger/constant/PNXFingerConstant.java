/*
 * Holds the fingerprint feature's shared values: string result codes, numeric status values, a
 * root path, and the resource IDs used to build the prompt dialog.
 */
package cn.com.talvevo.finger.constant;

import com.eldero.android.R;

public class PNXFingerConstant {
	public static final String SUCCESS = "0";
	public static final String ERROR = "1";
	
	/**
	 * Unlike the final constants, these static ints start at 0 and any code may reassign them at
	 * runtime, so readers see whatever value was last stored.
	 */
	public static int FINGER_TV5 =0;
	public static int FINGER_TV0 =0;
	public static int COLORlACCENT = 0;
	
	/**
	 * The fingerprint prompt's layout, views, style and button background; an app may assign its
	 * own.
	 */
	public static final class dialog {
		public static int dialog_finager = R.layout.finger_dialog;
		public static int title = R.id.finger_title;
		public static int msg = R.id.finger_msg;
		public static int confirm = R.id.finger_confirm;
		public static int style = R.style.FidoDialog;
		public static int select_style = R.drawable.finger_button;
	}
	public static final int FINGER_ENROLL = 0;
	public static final int FINGER_NOINPUT = -1;
	public static final int FINGER_NOSUPPORT = -2;
	public static final String ROOTDIR = "/sdcard";
	public  static int FINGER_SCAN =0 ;
}
