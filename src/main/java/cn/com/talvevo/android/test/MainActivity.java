/*
 * An Android test screen that wires about two dozen buttons to cryptographic-device tests: key
 * initialisation, certificate generation, import and deletion, signing, encryption and PIN change.
 * Nearly every handler delegates to one shared Test_SessionDLL_USBKEY instance built in onCreate,
 * and most report the outcome in a MessageBox dialog or on stdout. Handlers that need user input
 * call ShowInputDialog or ShowListDialog, which block the main thread in a nested Looper loop
 * until a dialog button stores its answer in TempInputString and calls Close. One button instead
 * runs a self-contained software RSA sign-and-verify through JCrypto.
 */
package cn.com.talvevo.android.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.com.talvevo.android.ida.util.ini.InIReader;
import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.android.ida.util.log.JITLOG;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.pnxclient.demo.MessageBox;

import com.almerix.next.R;

import org.bouncycastle.util.encoders.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity whose fields hold button references and the shared test object, and whose listeners are
 * attached in onCreate; the dialog helpers at the bottom turn asynchronous AlertDialogs into
 * blocking calls that return a string.
 */
public class MainActivity extends Activity{
	
	private Button btnLoadSKF;
	private Button btnImpsm2singleCert;
	private Button btnImpsm2doubleCert;
	private Button btnSm2Sign;
	private Button btnEnvCert;
	private Button btnTestP7;
	private Button btnrsacryp;
	private Button btnqrycertAndEnc;
	private Button btnsm1enc;
	private Button btnsm4enc;
	private Button btncertrsaenc;
	private Button btncertsm2enc;
	private Button btn_nocertsm2Sign;
	/**
	 * Application context captured in onCreate; it is passed to the test object and used for the
	 * resources that InIReader reads.
	 */
	private Context selfcontext = null;
	/**
	 * The single test object that almost every listener calls; it is created in onCreate before
	 * any listener is attached, so clicks never see it null.
	 */
	private Test_SessionDLL_USBKEY test_SessionDll = null;
	
	/**
	 * Shared result slot for both dialog helpers: a dialog button writes it, then the helper
	 * returns it after the nested loop ends; an empty string means cancel.
	 */
	private String TempInputString =  "";
	/**
	 * Replaced by each call to a dialog helper and used by Close; it stays null until the first
	 * dialog is shown.
	 */
	private Handler mHandler;

	
	private OnClickListener btnLoadSKFClick = new OnClickListener()
	{

		@Override
		public void onClick(View v) 
		{
			 String keypin = "888888";
			String keytype = "龙脉TF_SKF";
			// Context, hardware type and PIN are stored in PKIConstant before the envelope test
			// runs, because test_envoping itself takes no arguments.
			PKIConstant.setAndroidContext(MainActivity.this);
			PKIConstant.setJHardType(keytype);
			PKIConstant.setJHardPassword(keypin);
		
			
			MessageBox msgbox = new MessageBox();
			// Stays false if the call throws, so an exception shows the same failure dialog as a
			// false return.
			boolean isSucess=false;
			try {
				isSucess = test_SessionDll.test_envoping();
			} catch (Exception e) {
				Log.e("TestAction", e.toString());
			}
	 
			if (isSucess == true) {
				msgbox.ShowDialog(MainActivity.this, "test result", "加密成功");
			} else {
				msgbox.ShowDialog(MainActivity.this, "test result", "加密失败");
			}
		}
	};

	/**
	 * The result text starts as the success message and only an exception replaces it, so any
	 * normal return counts as success.
	 */
	private OnClickListener btnLsm2signleClick = new OnClickListener()
	{

		@Override
		public void onClick(View v) 
		{
			MessageBox msgbox = new MessageBox();
			JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
			System.out.println("测试导入sm2单证开始");
			String result ="导入单证成功";
			 try {
				/**SM2证书导入测试  **/
				test_SessionDll.Test_USBKEY_MakeCert_singleSM2();
			} catch (Exception e) {
				result ="导入单证失败!";
			}
	 
			msgbox.ShowDialog(MainActivity.this, "test 结果", result);
	 
			System.out.println("测试导入sm2单证结束");
			JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
		}
	};
	
	/**
	 * Same pattern as the single-certificate handler: success unless the double-certificate import
	 * throws.
	 */
	private OnClickListener btnLsm2doubleClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			MessageBox msgbox = new MessageBox();
			JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
			System.out.println("测试导入sm2双证开始");
			String result ="导入双证成功";
			try {
				test_SessionDll.Test_USBKEY_MakeCert_DoubleSM2();
			
			} catch (Exception e) {
				result ="导入双证失败!";
			}
			msgbox.ShowDialog(MainActivity.this, "test 结果", result);

			System.out.println("测试导入sm2双证结束");
			JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
		}
	};
	
	/**
	 * Success unless the SM2 get-certificates, sign and verify test throws.
	 */
	private OnClickListener btnSm2SignClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			MessageBox msgbox = new MessageBox();
			JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
			System.out.println("测试sm2签名开始");
			String result ="签名成功";
			try {
				test_SessionDll.Test_USBKEY_SM2_GetCerts_Sign_VerifySign();
			} catch (Exception e) {
				result ="签名失败!";
			}
			msgbox.ShowDialog(MainActivity.this, "test 结果", result);
			System.out.println("测试sm2签名结束");
			JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
		}
	};
	
	private OnClickListener btn_getEnvCertClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			MessageBox msgbox = new MessageBox();
			boolean result = false;
			try {
				result = test_SessionDll.test_getEnvCert();
				// Printed whenever the call returns, even when it returns false; the dialog below
				// uses the boolean, so it can still say failure.
				System.out.println("====获取加密证书成功====");
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
		      	System.out.println("====获取加密证书失败====");
			}
			
			String msg = "";
			if (result) {
				msg ="成功";
				msgbox.ShowDialog(MainActivity.this, "test 结果", msg);
			}else{
				msg ="失败";
				msgbox.ShowDialog(MainActivity.this, "test 结果", msg);
			}
			
		}
	};
	
	private OnClickListener btn_btnTestP7Click = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
		}
	};
	
	/**
	 * This handler and the five that follow show no dialog; a thrown exception is only printed,
	 * and a normal return leaves no visible trace.
	 */
	private OnClickListener btn_rsacrypClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			try {
				test_SessionDll.test_Rsa_env_dec();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
		}
	};
	
	private OnClickListener btn_qrycertAndEncClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{	
			try {
				test_SessionDll.test_readCertEncDec();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
	
		}
	};
	
	private OnClickListener btn_sm1encClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try {
				test_SessionDll.test_sm1_enc();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
		}
	};
	
	private OnClickListener btn_sm4encClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			try {
				test_SessionDll.test_sm4_enc();
				
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
		}
	};
	
	private OnClickListener btn_certrsaencClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			try {
				test_SessionDll.test_rsa_envoping_wangxind();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
	 	}};
	
	private OnClickListener btn_certsm2encClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try {
				test_SessionDll.Test_USBKEY_GetCerts_sm2_enc_dec();
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
			}
	 
		}
	};
	
	private OnClickListener btn_nocertsm2SignClick = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			MessageBox msgbox = new MessageBox();
			String strret = "测试签名验签证书成功";
			// Blocks until the dialog closes; cancel or a blank entry returns an empty string,
			// which skips the test and shows no dialog at all.
			String keypin = ShowInputDialog("请输入key密码");
			if (keypin.length() > 0) {
				try {
					test_SessionDll.Test_USBKEY_GetNoCerts_Sign_VerifySign(keypin);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("测试签名验证签名异常=====>"+e.getMessage());
					System.out.println("测试签名验证签名异常=====>"+e.toString());
					strret = "测试签名验签证书失败!";
				}
				msgbox.ShowDialog(MainActivity.this, "test 结果", strret);
				JITLOG.LOG("测试签名验签证书结束：{0}", strret);
				JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
			}
		
		}

	};

	/**
	 * testend runs after super.onDestroy, and its exceptions are swallowed so that destruction
	 * still completes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			test_SessionDll.testend();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The property is set first in onCreate, so it is already in place when the test object is
		// constructed a few lines below.
		System.setProperty("PKIToolConfig", "/sdcard/pkitool.ini");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duih_almerix);
		selfcontext = this.getApplicationContext();
		JITLOG.isLog = true;
		// Built with the application context rather than the activity; every listener below calls
		// through this one instance.
		test_SessionDll = new Test_SessionDLL_USBKEY(selfcontext);
		btnLoadSKF = (Button)findViewById(R.id.abc_search_hint);
		btnLoadSKF.setOnClickListener(btnLoadSKFClick);
		
		btnImpsm2singleCert = (Button)findViewById(R.id.abc_searchview_description_clear);
		btnImpsm2singleCert.setOnClickListener(btnLsm2signleClick);
		
		btnImpsm2doubleCert = (Button)findViewById(R.id.abc_searchview_description_query);
		btnImpsm2doubleCert.setOnClickListener(btnLsm2doubleClick);
		
		btnSm2Sign = (Button)findViewById(R.id.abc_searchview_description_search);
		btnSm2Sign.setOnClickListener(btnSm2SignClick);
		
		btnEnvCert = (Button)findViewById(R.id.abc_searchview_description_submit);
		btnEnvCert.setOnClickListener(btn_getEnvCertClick);
		
		btnTestP7 = (Button)findViewById(R.id.abc_searchview_description_voice);
		btnTestP7.setOnClickListener(btn_btnTestP7Click);
		
		btnrsacryp = (Button)findViewById(R.id.abc_shareactionprovider_share_with);
		btnrsacryp.setOnClickListener(btn_rsacrypClick);
		
		btnqrycertAndEnc = (Button)findViewById(R.id.abc_shareactionprovider_share_with_application);
		btnqrycertAndEnc.setOnClickListener(btn_qrycertAndEncClick);
		
		btnsm1enc = (Button)findViewById(R.id.abc_toolbar_collapse_description);
		btnsm1enc.setOnClickListener(btn_sm1encClick);
		
		btnsm4enc = (Button)findViewById(R.id.search_menu_title);
		btnsm4enc.setOnClickListener(btn_sm4encClick);
		
		btncertrsaenc = (Button)findViewById(R.id.status_bar_notification_info_overflow);
		btncertrsaenc.setOnClickListener(btn_certrsaencClick);
		
		btncertsm2enc = (Button)findViewById(com.eldero.android.R.id.no_url);
		btncertsm2enc.setOnClickListener(btn_certsm2encClick);
		
		btn_nocertsm2Sign = (Button) findViewById(com.eldero.android.R.id.tips_not_wifi);
		btn_nocertsm2Sign.setOnClickListener(btn_nocertsm2SignClick);
		
		// 软件签名验签测试
		Button btnLogin = (Button) findViewById(R.id.abc_action_bar_home_description);
        // Software-only signing test that uses no device: it builds an RSA private key and a
        // certificate from embedded Base64 data, signs a fixed Base64-decoded buffer, and verifies
        // the signature.
        btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 new MessageBox();
				try {
					JCrypto jcrypto = JCrypto.getInstance();
					JKey privateKey=new JKey("RSA_Private", Base64.decode("MIICeQIBADANBgkqhkiG9w0BAQEFAASCAmMwggJfAgNMWlJIYJQvHwiSSV7iB0rNOBPE/kOZ815FRH9q3pDElVro+incGxLaglYfpVZfqZqcUD+wJk/CYwEn07pRcfnawat2xCuVN3hevoDzC5MyxU7ve62qQq3u0I5EPIeNcdRDt0GMGykEvg1ZEVib3j86/iL3b99K4i59Eyd81VqadYIqf5ZfBgRTKJVQrOUDoT+qUhwP2TF9RCjC3MeN/G4Uw5FooSOKWLbyxAS1XN6dFnZk3GQsEMHKiUV7WaKSgz0iGeMQtHN6MOjarNNyg3SbQBRXhhsKfbPSUGHt5S0ealN46BHBBp9T6dj5yq34Mwb48N6jil4g/Av1uOoADgcF74ZD2MpOY8cpis6UWBCFGSGevKLXZRTGAVKbYMwJP7iPAgVevgmSfFHn023r1AqDy6eYRxebeACG6ssGqjggpHtMUwCSyjnyF29jNJybUq+nBcQZd811wNe1qpfhs1ENmqSDQir0oEkbeg0hsp45A3ypAWzmiER5WstG2o4QEj1W9Xhti5B+dw1la5mSo4N6Ek6TrPJCBWK86NjqxgEGwyXY7zfhNYbziApo6p6W6hLYRohVOLcMnIGNlb+T0gx+OHCe5mcz1zUmkjWjhfm3p7Ii58xlNPqAMITHH7D+baZXASrd/HGhK1tDuE9SDDALMiueVEzFGnBY1ajU0EHdpESSotpR056qfU4M+U/KMarIYij8+lAfKa8oOrGMv01bQescO4zHhfsG50TUusqZT06KLlC/Ix7SOi5F8q/KN+MZOqAAcb4mcI/j9hokqc3kM9okGUYghkzxBFHMAh=="));
	
					X509Cert x509cert=new X509Cert(Base64.decode("MIICNDCCAZ2gAwIBAgIUbUl91m1pWrx4EYo5KtJzqCL0EvMwDQYJKoZIhvcNAQELBQAwLDEPMA0GA1UEAwwGbm9ybWFsMQwwCgYDVQQKDANqaXQxCzAJBgNVBAYTAmNuMB4XDTI2MTIxNjA5MzQ1MVoXDTQ2MTIxMTA5MzQ1MVowLDEPMA0GA1UEAwwGbm9ybWFsMQwwCgYDVQQKDANqaXQxCzAJBgNVBAYTAmNuMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCxLA4HgC09JB/IWE1zwP3DjtteCDSNnOMEUJ0Isvp38yIhJbqyJH0ls21KMDyPqR3P0CZz8tN8Ub3n4pMr9pioUwNc5scFMxe0HsRNMY9N4F3NZd0dxRmbBI7hhKeUhVp3R4oOlh1HI979tv6QOW9uzeINuxJ5vOSsa4g147Ny2wIDAQABo1MwUTAdBgNVHQ4EFgQUKOBE0MR1I7YoPruuWAaAv+zXmpswHwYDVR0jBBgwFoAUKOBE0MR1I7YoPruuWAaAv+zXmpswDwYDVR0TAQH/BAUwAwEB/zANBgkqhkiG9w0BAQsFAAOBgQB1TeUk8wCUTwDSOha4Llrg/vi5BKlZKZxkjFd9LAczo3PrSa9PqemBUVmJCHXN0Rj6eMYwRmbZjW6NYKu/q7HyQTBMJM1U7MD0ipe6+fWWuKtnaRHbi/rfAYfGZpg2bdn2wMMeO6Ors6y3KJfEBvrU4gUlPTgVZY7MuhQk3Kfdag=="));

					// The library must be initialised before openSession can open a session on the
					// same library name.
					jcrypto.initialize("JSOFT_LIB",null);
					Session session_soft=jcrypto.openSession("JSOFT_LIB");

					Mechanism cryptoM =new Mechanism("SHA1withRSAEncryption");
					byte[] signme=Base64.decode("dGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3NzdGVzdHNzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Rlc3Rzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3N0ZXN0c3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzc3Nzcw==");
					// The signature is checked against the certificate's public key rather than
					// the private key. A mismatch throws PKIException, which the catch below only
					// prints, so the outcome appears on stdout only.
					byte[] signstr=session_soft.sign(cryptoM, privateKey, signme);
					// verify sign
					if(!session_soft.verifySign(cryptoM, x509cert.getPublicKey(), signme, signstr)){
						System.out.println("verify sign error");
						throw new PKIException("verify sign err !");
					}else{
						System.out.println("verify sign ok");
					}
				} catch (Exception e) {
					System.out.println(e.toString());
					
				}
			}
		});
        
        // 初始化
		Button btn_initkey = (Button)findViewById(R.id.abc_action_bar_home_subtitle_description_format);
		// Initialisation asks for one or more key types, then an interface type, and passes both
		// to testbegin.
		btn_initkey.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strret = "测试初始化key成功";
				JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
				JITLOG.LOG("测试初始化key开始......");
				InIReader iniReader = new InIReader(selfcontext.getResources());
				Set<String> keytypes = iniReader.getSections();
				List<String> keyTypeList = new ArrayList<>();
				// Each pass shows the section list again and appends the pick; cancel returns an
				// empty string and ends the loop. For example, picking A, then B, then cancelling
				// gives [A, B]. Repeated picks are kept as duplicates.
				for (;;) {
					String KeyType = ShowListDialog("请选择key类型", keytypes);
					if (KeyType.length() > 0) {
						keyTypeList.add(KeyType);
					} else {
						break;
					}
				}
				// Joined with commas, so the example above becomes "A,B"; with no picks the result
				// is an empty string.
				String KeyType = listToString(keyTypeList, ',');
				
				// HashSet iteration order is unspecified, so the order of the two options in the
				// dialog is not fixed.
				Set<String> intefaceSet = new HashSet<>();
				intefaceSet.add("P11");
				intefaceSet.add("SKF");
				String KeyInteface = ShowListDialog("请选择key接口类型", intefaceSet);
				
				
				
				// Cancelling the interface dialog skips testbegin; an empty KeyType is still
				// passed if no key type was chosen earlier.
				if (KeyInteface.length() > 0) {
					try {
						test_SessionDll.testbegin("", KeyType, KeyInteface);
					} catch (Exception e) {

						strret = "测试初始化key失败!";

					}
					System.out.println("strret===============>"+strret);
					JITLOG.LOG("测试初始化key结束 ：{0}", strret);
					JITLOG.LOG("--------------------------------------------------------------------------------------------------------------------------------------------");
				}
			}
		});
		
		Button btn_importtcert = (Button)findViewById(R.id.abc_action_bar_up_description);
		btn_importtcert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				    MessageBox msgbox = new MessageBox();
					String strret = "测试导入信任证书成功";
					JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
					JITLOG.LOG("测试导入信任证书开始......");
					
					String keypin = ShowInputDialog("请输入key密码");
					
					// An empty PIN, from cancel or blank input, skips the import and its result
					// dialog.
					if (keypin.length() > 0) {
						try {		
							test_SessionDll.Test_USBKEY_importTrustCert(keypin);
							
						} catch (Exception e) {
							strret = "测试导入信任证书失败!";
						}
						msgbox.ShowDialog(MainActivity.this, "test 结果", strret);
						JITLOG.LOG("测试导入信任证书结束：{0}", strret);
						JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
					}

			}
		});
		
		Button btn_deltcert = (Button)findViewById(R.id.abc_action_menu_overflow_description);
		btn_deltcert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    MessageBox msgbox = new MessageBox();
				String strret = "测试删除信任证书成功";
				JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
				JITLOG.LOG("测试删除信任证书开始......");
				
				try {
					// No PIN prompt here; any exception from the delete turns the message into the
					// failure text.
					test_SessionDll.Test_USBKEY_DeleteTrustCert();
				} catch (Exception e) {
					strret = "测试删除信任证书失败!";
				}
				msgbox.ShowDialog(MainActivity.this, "test 结果", strret);
				JITLOG.LOG("测试删除信任证书结束：{0}", strret);
				JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
			}
		});
		
		Button btn_importpfxcert = (Button)findViewById(R.id.abc_action_mode_done);
		btn_importpfxcert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    MessageBox msgbox = new MessageBox();
				String strret = "测试导入证书成功";
				JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
				JITLOG.LOG("测试导入证书开始......");
				
				try {
					test_SessionDll.Test_USBKEY_importpfx();
				} catch (Exception e) {
					strret = "测试导入证书失败!";
				}
				msgbox.ShowDialog(MainActivity.this, "test 结果", strret);
				JITLOG.LOG("测试导入证书结束：{0}", strret);
				JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
			}
		});
		
		Button btn_gencert = (Button)findViewById(R.id.abc_activity_chooser_view_see_all);
		btn_gencert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    MessageBox msgbox = new MessageBox();
				String strret = "测试产生证书成功";
				JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
				JITLOG.LOG("测试产生证书开始......");
				
				String keypin = ShowInputDialog("请输入key密码");
				
				// As with the other PIN prompts, an empty answer skips certificate generation
				// entirely.
				if (keypin.length() > 0) {
					try {		
						test_SessionDll.Test_USBKEY_MakeCert(keypin);
						
					} catch (Exception e) {
						strret = "测试产生证书失败!";
					}
					msgbox.ShowDialog(MainActivity.this, "test 结果", strret);
					JITLOG.LOG("测试产生证书结束：{0}", strret);
					JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
				}
			}
		});
		
		Button btn_signverfiy = (Button)findViewById(R.id.abc_activitychooserview_choose_application);
		btn_signverfiy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    MessageBox msgbox = new MessageBox();
				String strret = "测试签名验签证书成功";
				JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
				JITLOG.LOG("测试签名验签证书开始......");
				
				String keypin = ShowInputDialog("请输入key密码");
				
				// The PIN entered by the user is passed straight to the get-certificates
				// sign/verify test; an empty answer skips it.
				if (keypin.length() > 0) {
					try {
						test_SessionDll.Test_USBKEY_GetCerts_Sign_VerifySign(keypin);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("测试签名验证签名异常=====>"+e.getMessage());
						System.out.println("测试签名验证签名异常=====>"+e.toString());
						strret = "测试签名验签证书失败!";
					}
					msgbox.ShowDialog(MainActivity.this, "test 结果", strret);
					JITLOG.LOG("测试签名验签证书结束：{0}", strret);
					JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
				}
				
			}
		});
		
		Button btn_delcert = (Button)findViewById(R.id.abc_capital_off);
		btn_delcert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    MessageBox msgbox = new MessageBox();
				String strret = "测试删除证书成功";
				JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
				JITLOG.LOG("测试删除证书开始......");
				
				try {
					test_SessionDll.Test_USBKEY_delcert();
				} catch (Exception e) {
					strret = "测试删除证书失败!";
				}
				msgbox.ShowDialog(MainActivity.this, "test 结果", strret);
				JITLOG.LOG("测试删除证书结束：{0}", strret);
				JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
			}
		});
		
		Button btn_changpw = (Button)findViewById(R.id.abc_capital_on);
		btn_changpw.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    MessageBox msgbox = new MessageBox();
				String strret = "测试修改key密码成功";
				JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
				JITLOG.LOG("测试修改key密码开始......");
				
				// The two prompts run in sequence, and neither answer is checked for emptiness, so
				// a cancel passes an empty string on to Test_ChangePin.
				String keyoldpw = ShowInputDialog("请输入key原密码");
				String keynewpw = ShowInputDialog("请输入key新密码");
				
				try {		
					test_SessionDll.Test_ChangePin(keyoldpw, keynewpw);
				} catch (Exception e) {
					strret = "测试修改key密码失败!";
				}
				msgbox.ShowDialog(MainActivity.this, "test 结果", strret);
				JITLOG.LOG("测试修改key密码结束：{0}", strret);
				JITLOG.LOG("----------------------------------------------------------------------------------------------------------------------------------------------");
			}
		});	
		
	}

	

	/**
	 * Appends each element followed by the separator, then removes the final character. For
	 * example, ["A","B"] with ',' builds "A,B," and returns "A,B".
	 */
	public String listToString(List<String> list, char separator) {
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i)).append(separator);
        }
	
        // drop the trailing separator; an empty list gives an empty string
        final String KeyType = sb.length() > 0 ? sb.toString().substring(0, sb.toString().length() - 1) : "";
        Log.i("listToString", "KeyType===>"+KeyType);
        return KeyType;
    }
	

	/**
	 * Runs the command with Runtime.exec and collects each line of its standard output until end
	 * of stream; it does not wait for the process exit code.
	 */
	public ArrayList<String> exec(String cmd) {
        ArrayList<String> con = new ArrayList<String>();
        try {
            Process p = Runtime.getRuntime().exec(cmd);
            BufferedReader br = new BufferedReader(new InputStreamReader(p
                    .getInputStream()));
            String result = null;
            while ((result = br.readLine()) != null) {
                con.add(result);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Partial output read before an IOException is discarded, so a failure always yields
            // an empty list.
            con.clear();
        }
        return con;
    }
	
	/**
	 * Returning true makes the inflated menu visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.beep, menu);
		return true;
	}
	
	/**
	 * Sends an empty message to the current mHandler, whose handleMessage throws and so ends the
	 * nested loop of whichever dialog helper installed it.
	 */
	private void Close()
	{
		Message m = mHandler.obtainMessage();
		mHandler.sendMessage(m);
	}
	
	/**
	 * Shows a single-choice list and blocks until a row is tapped or the dialog is cancelled; it
	 * returns the tapped string, or an empty string on cancel.
	 */
	private String ShowListDialog(String Title, final Set<String> data)
	{
		// A new handler is installed on every call, so Close always reaches the handler of the
		// dialog currently open.
		mHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message mesg) 
			{
				throw new RuntimeException();
			}
		};
		// Array order follows the set's iteration order, so for a HashSet the listing order is not
		// fixed.
		final String[] chooseItems = new String[data.size()];
		data.toArray(chooseItems);
		int chooseIndex = 0;

		// Index 0 is pre-checked but is not returned until tapped, because a tap on any row stores
		// that row immediately. setCancelable(false) forces one of the two callbacks to run, which
		// guarantees that Close is called and the loop ends.
		new AlertDialog.Builder(this).setTitle(Title).setIcon(android.R.drawable.ic_dialog_info).setSingleChoiceItems(chooseItems, chooseIndex, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				TempInputString = chooseItems[which];
				dialog.dismiss();
				Close();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				TempInputString = "";
				dialog.dismiss();
				Close();
			}
		}).setCancelable(false).show();

        // block in a nested message loop until Close() makes the handler throw
        try
        {
            Looper.getMainLooper();
            // Other queued messages keep being dispatched inside this loop, so the dialog stays
            // responsive. A RuntimeException thrown by any other handler during this time would
            // also end the wait.
            Looper.loop();
        }
        catch(RuntimeException e1)
        {
             
        }
		// Holds the value that the clicked button stored just before calling Close.
		return TempInputString;
	}
	
	/**
	 * Convenience overload that opens the input dialog with an empty text field.
	 */
	private String ShowInputDialog(String Title)
	{
		return ShowInputDialog(Title,"");
	}
	
	private String ShowInputDialog(String Title,String value)
	{
		// Same blocking scheme as ShowListDialog: this handler's exception is what releases the
		// Looper.loop below.
		mHandler = new Handler() 
		{
			
			@Override
			public void handleMessage(Message mesg) 
			{
				throw new RuntimeException();
			}
		};

		LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
		final View view = inflater.inflate(com.eldero.android.R.layout.general_default_imagebg1_1, null);
		// The text field comes from a separately inflated layout; its initial contents are set
		// from value.
		final EditText commonTextInput = (EditText) view.findViewById(com.eldero.android.R.id.tips_not_wifi_cancel);
		commonTextInput.setText(value);
		new AlertDialog.Builder(this).setTitle(Title).setIcon(android.R.drawable.ic_dialog_info).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// The text is read before the keyboard is hidden and the dialog is dismissed;
				// Close is called last, so the result is stored before the loop exits.
				TempInputString = commonTextInput.getText().toString();
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(commonTextInput.getWindowToken(), 0);
				dialog.dismiss();
				Close();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{
			// Cancel stores an empty string, which the PIN-prompting callers treat as a signal to
			// skip their test.
			public void onClick(DialogInterface dialog, int which) {
				TempInputString = "";
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(commonTextInput.getWindowToken(), 0);
				dialog.dismiss();
				Close();
			}
		}).setCancelable(false).show();
        // block in a nested message loop until Close() makes the handler throw
        try
        {
            Looper.getMainLooper();
            Looper.loop();
        }
        catch(RuntimeException e1)
        {
            
        }
		// Returns the entered text, which may itself be empty if OK was pressed with a blank
		// field.
		return TempInputString;
	}
	

}
