package cn.com.talvevo.fido.util;

import com.eldero.android.R;

public class Constant {
    public static final String AAID = "jits#0000";

    // 默认摘要算法(SM3)
    public static final String SIGN_SM3 = "SM3";

    // SHA1WithRsa
    public static final String SIGN_RSA_SHA1 = "SHA1";

    // SHA256WithRsa
    public static final String SIGN_RSA_SHA256 = "SHA256";

    // SHA384WithRsa
    public static final String SIGN_RSA_SHA384 = "SHA384";

    // SHA512WithRsa
    public static final String SIGN_RSA_SHA512 = "SHA512";

    /**
     * DigestAlg reads SM_ID, SM_ALG, RSA_ID and RSA_ALG once, when it is first loaded. Later
     * assignments do not reach its SM3 and SHA256 constants.
     */
    public static byte SM_ID = 0;

    public static String SM_ALG = "";

    public static byte RSA_ID = 0;

    public static String RSA_ALG = "";

    // 验证方式 PIN    //验证方式 FINGER
    public static final String FIDO_PIN = "PIN";
    public static final String FIDO_FINGER = "FINGER";

    /**
     * The layout, views and style FidoPinAlertDialog.builder() inflates and looks up; an app may
     * assign its own.
     */
    public static final class dialog {
        // 通用弹出 dialog 密码输入框
        public static int dialog_pin = R.layout.fido_pin_dialog;
        public static int title = R.id.fido_pin_title;
        public static int pwd = R.id.fido_pin_pwd;
        public static int confirm = R.id.fido_pin_confirm;
        public static int canl = R.id.fido_pin_canl;
        public static int img_line_fido = R.id.fido_pin_line;
        public static int style = R.style.FidoDialog;
        public static int select_style = 0;
    }

    //FIDO 输入密码界面
    public static int FIDOINPUTPASSWORD = 0;
    // FIDO 输入密码文本框
    public static int FIDOETINPUTPASSWORD_PW = 0;

    public static String CERT_EXIPRE_FLAG = "2";
}
