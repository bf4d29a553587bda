/*
 * Acts as the entry screen: it first shows a choice of key storage, and after confirmation it
 * swaps to a tab layout that hosts five activities. The confirm button only records the choice and
 * sends a message. The handler then copies the mode into the static BaseActivity.storeMode, asks
 * for a PIN when the secure device is chosen, and builds the tabs, in that order, so the key store
 * is set before any tab activity starts. Leaving the app goes through BaseActivity.exit, either
 * from the options menu or when the PIN prompt is cancelled.
 */
package cn.com.talvevo.pnxclient.demo;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.util.CommonUtil;

import com.eldero.android.R;

/**
 * demo Main主activity
 * 
 */
public class MainActivity extends ActivityGroup
{
	private TabHost tabHost;
	TabWidget tabWidget;

	/**
	 * Receives the confirm button's message and runs the setup steps on the main thread.
	 */
	private Handler handle;
	private PNXClientContext pnxclient;
	private String storeMode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.hb_back_jt_img);
		handle = new Handler()
		{
			public void handleMessage(Message mesg)
			{
				Log.d("storeMode:", storeMode);
				// When CommonUtil.isEmpty reports the mode as empty, the storage-area mode is
				// used.
				if (CommonUtil.isEmpty(storeMode)) {
					storeMode = "STORAGEAREA";
				}
				BaseActivity.storeMode = storeMode;
				initKeyStore(); // 更新密钥存储方式
				initView(); // 初始化视图
			}
		};
		Log.setDebugEnable(true);
		pnxclient = PNXClientContext.getInstance(this, "");
		RadioGroup storeModeGroup = (RadioGroup) this
				.findViewById(R.id.storeModeGroup);
		Button confirmBTN = (Button) this.findViewById(R.id.confirmBTN);
		confirmBTN.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Any selection other than the secure-device button, including no selection, picks
				// the storage-area mode.
				if (R.id.storeModeSDKEY == storeModeGroup
						.getCheckedRadioButtonId()) {
					storeMode = "SDKEY"; // 密钥存储在安全设备中
				} else {
					storeMode = "STORAGEAREA"; // 密钥存储在存储区中
				}
				handle.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * 切换密钥存储方式，重新初始化安全设备相关信息
	 */
	private void initKeyStore()
	{
		MessageBox msgBox = new MessageBox();
		boolean flag = true;
		while (flag) {
			if (storeMode.equals("SDKEY")) {
				// Blocks until the PIN dialog is answered, because MessageBox runs a nested
				// message loop.
				msgBox.ShowPassWord(this);
				String pass = msgBox.getPassWord();
				// A cancelled prompt yields null, which ends the app instead of continuing without
				// a PIN.
				if (pass == null) {
					exit();
					break;
				}
				pnxclient.setJHardPassword(msgBox.getPassWord());
				flag = false;
			} else {
				flag = false;
			}
		}
	}

	private void exit()
	{
		BaseActivity.exit();
		this.finish();
		// Ends the process after finishing, so nothing else in the app keeps running.
		System.exit(0);
	}

	/**
	 * 初始化视图
	 */
	private void initView()
	{
		setContentView(R.layout.general_default_imagebg1_1);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// The tab host needs the local activity manager so that each tab can host the activity
		// named by its intent.
		tabHost.setup(this.getLocalActivityManager());
		Intent intent = new Intent().setClass(this, RequestCertActivity.class);
		TabSpec spec = tabHost.newTabSpec("certRequest")
				.setIndicator("证书申请").setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, CertManagerActivity.class);
		spec = tabHost.newTabSpec("certManager").setIndicator("证书管理")
				.setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, AuthCertificateActivity.class);
		spec = tabHost.newTabSpec("Certificate").setIndicator("报文认证")
				.setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, AuthLoginActivity.class);
		spec = tabHost.newTabSpec("authlogin").setIndicator("身份认证")
				.setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, AcessAppActivity.class);
		spec = tabHost.newTabSpec("accessApp").setIndicator("访问应用")
				.setContent(intent);
		tabHost.addTab(spec);
		tabWidget = tabHost.getTabWidget();
		// Styles every tab button with a fixed height of 55 and a black, centred title. Only the
		// current tab gets the highlight background.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View v = tabWidget.getChildAt(i);
			v.getLayoutParams().height = 55;
			v.setBackgroundResource(com.almerix.next.R.drawable.abc_action_bar_item_background_material);
			TextView textView = (TextView) v.findViewById(android.R.id.title);
			textView.setTextColor(Color.BLACK);
			textView.setGravity(android.view.Gravity.CENTER);
			textView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			textView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			if (tabHost.getCurrentTab() == i) {
				v.setBackgroundResource(com.almerix.next.R.drawable.abc_btn_check_to_on_mtrl_015);
			}

		}
		tabHost.setOnTabChangedListener(new OnTabChangeListener()
		{
			public void onTabChanged(String tabId)
			{
				// Resets every tab's background and then highlights the selected one, so only one
				// tab looks active.
				for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
					View v = tabHost.getTabWidget().getChildAt(i);
					v.setBackgroundResource(com.almerix.next.R.drawable.abc_action_bar_item_background_material);
					if (tabHost.getCurrentTab() == i) {
						v.setBackgroundResource(com.almerix.next.R.drawable.abc_btn_check_to_on_mtrl_015);
					}
				}
			}
		});

	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		// 用于获得Option菜单实例然后设置菜单参数
		menu.add(0, Menu.FIRST, 0, "退出程序").setIcon(
				com.almerix.next.R.drawable.abc_btn_check_material);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Menu.FIRST matches the single item added in onCreateOptionsMenu.
		if (item.getItemId() == Menu.FIRST)
		{
			finish();
			BaseActivity.exit();
		}
		return super.onOptionsItemSelected(item);
	}
}
