/*
 * Demo screen that authenticates to a gateway with a stored certificate and reads named attributes
 * of a protected application. The login button runs authLogin inside the wait dialog with the
 * gateway address, the selected certificate's alias and the password. The attribute button calls
 * fetchAppAttribute with the address, port and attribute name, and decodes the returned bytes as
 * UTF-8. Both actions put their result into msg and post message 2, and handlerShowMsg shows msg
 * and then clears it. The certificate spinner is filled the same way as on the credential screen,
 * with a placeholder item when no certificates are found.
 */
package cn.com.talvevo.pnxclient.demo;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.talvevo.finger.page.DlgWait;
import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.auth.AuthAskSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.pojo.CertEntry;
import cn.com.talvevo.pnxclient.util.CommonUtil;

import com.eldero.android.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 网关身份认证及获取应用属性的操作类
 * 
 */
public class AuthLoginActivity extends BaseActivity {

	private Spinner certListSpinner;
	private EditText gatewayIp;
	private EditText etCertPWD;
	private EditText etAppAddress;
	private EditText etAppPort;
	private EditText property_name;
	private TextView resultMsg;
	private MyAdapter adapter = null;
	private List< SelectCertItem > certItemList = null;
	private AuthAskSupport authAskSupport = null;
	private boolean flag = false;

	// 初始化
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		authAskSupport = PNXClientContext.getInstance( this, "" )
				.createAuthAskSupport();
	}

	// 初始化view
	@Override
	public void initView() {

		setContentView( R.layout.general_default_imagebg2_1 );
		certListSpinner = (Spinner) findViewById( R.id.lsCertList );
		Button authlogin_btn = (Button) findViewById( R.id.btAuthlogin );
		gatewayIp = (EditText) findViewById( R.id.etGatewayIp );
		etCertPWD = (EditText) findViewById( R.id.etpwd );
		resultMsg = (TextView) findViewById( R.id.tvResultMsg );
		resultMsg.setMovementMethod( ScrollingMovementMethod.getInstance() );
		authlogin_btn.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				msg = "";
				// flag is reset so that an earlier success cannot show a success message for this
				// attempt.
				flag = false;
				DlgWait dlgWait = new DlgWait();
				dlgWait.ShowWait( AuthLoginActivity.this, "请等待。。。",
						"正在连接网关...", new InterFaceWait() {
							@Override
							public void WaitFucn() {
								SelectCertItem selectCertItem = (SelectCertItem) certListSpinner
										.getSelectedItem();
								CertEntry selectKeyEntry = selectCertItem
										.getCertEntry();
								String certPWD = etCertPWD.getText().toString()
										.trim();
								String gateway_ip = gatewayIp.getText()
										.toString().trim();
								try {
									flag = authAskSupport
											.authLogin( gateway_ip,
													selectKeyEntry.getAilas(),
													certPWD );
								} catch ( PNXClientException e ) {
									e.printStackTrace();
									msg = e.getErrorDesc();
								} catch ( NumberFormatException e ) {
									msg = "端口格式不正确！";
								}
								// On success this text replaces whatever msg held.
								if ( flag ) {
									msg = "身份认证成功！";
								}
							}

						} );
				// This message is posted as soon as ShowWait returns.
				handler.sendEmptyMessage( 2 );

			}
		} );

		etAppAddress = (EditText) findViewById( R.id.etAppAddress );
		etAppPort = (EditText) findViewById( R.id.etAppPort );
		property_name = (EditText) findViewById( R.id.etAppattribute );

		Button fetchValue_btn = (Button) findViewById( R.id.btGetattribute );
		// Unlike login, this action runs directly in the click listener on the UI thread, without
		// the wait dialog.
		fetchValue_btn.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				msg = "";
				String appServerAddress = etAppAddress.getText().toString()
						.trim();
				String p_name = property_name.getText().toString().trim();
				String port_str = etAppPort.getText().toString().trim();
				// An empty port field means port 0. For non-numeric text such as "80a", parseInt
				// throws, and the listener reports the error and returns before the request is
				// made.
				int appServerPort = 0;
				// An empty port field means port 0; non-numeric text makes parseInt throw
				// NumberFormatException, which is shown as a message.
				if ( !CommonUtil.isEmpty( port_str ) ) {
					try {
						appServerPort = Integer.parseInt( port_str );
					} catch ( NumberFormatException e ) {
						msg = "端口格式不正确！";
						handler.sendEmptyMessage( 2 );
						return;
					}
				}

				try {
					byte[] p_value = authAskSupport.fetchAppAttribute(
							appServerAddress, appServerPort, p_name );
					// A null result means the attribute was not found and is shown as such. Any
					// other bytes are decoded as UTF-8 text.
					if ( p_value == null ) {
						msg = "没有找到对应属性！";
					} else {
						msg = new String( p_value, "UTF-8" );
					}
				} catch ( PNXClientException e ) {
					e.printStackTrace();
					msg = e.getErrorDesc();
				} catch ( UnsupportedEncodingException e ) {
					e.printStackTrace();
				}
				Log.d( "Attribute MSG", msg );
				handler.sendEmptyMessage( 2 );
			}
		} );

	}

	// 加载证书列表
	@Override
	public void handlerRenderView() {
		fetchCertList();
	}

	// 显示用户数据
	@Override
	public void handlerShowMsg() {
		resultMsg.setText( msg );
		// 清空显示
		msg = "";
	}

	/**
	 * 读取证书列表
	 */
	private void fetchCertList() {
		// A new list is built on every load, so reloading never shows duplicate entries.
		certItemList = new ArrayList<>();

		DlgWait dlgWait = new DlgWait();
		dlgWait.ShowWait( this, "请等待。。。", "正在读取证书...",
				new InterFaceWait() {

					@Override
					public void WaitFucn() {
						List< CertEntry > list = null;
						try {
							list = certSupport.getCertList();
						} catch ( PNXClientException e1 ) {
							e1.printStackTrace();
							// On failure the error is posted and list stays null, so only the
							// placeholder item below is added.
							msg = e1.getErrorDesc();
							handler.sendEmptyMessage( 2 );
						}
						if ( list != null ) {
							for ( int i = 0; i < list.size(); i++ ) {
								certItemList.add( new SelectCertItem( list
										.get( i ) ) );
							}
						}
						// The placeholder keeps the spinner non-empty, so the login handler always
						// finds a selected item.
						if ( certItemList.size() == 0 ) {
							certItemList.add( new SelectCertItem() );

						}

					}
				} );
		// The adapter is built right after ShowWait returns, over the same list object that
		// WaitFucn fills.
		adapter = new MyAdapter( this, certItemList );
		certListSpinner.setAdapter( adapter );
	}
}
