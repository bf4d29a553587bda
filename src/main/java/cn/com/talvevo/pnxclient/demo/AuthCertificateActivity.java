/*
 * Demo screen that builds an authentication credential from a locally stored certificate and hands
 * it to the RequestAppServer screen. handlerRenderView fills the spinner with the stored
 * certificates. The create button then calls createAuthCredential with the selected certificate's
 * alias, the password and the app id, inside the wait dialog. The result or the error text goes
 * into msg, and message 2 is posted for display. The send button forwards authCredential only
 * after a credential has been produced.
 */
package cn.com.talvevo.pnxclient.demo;

import android.content.Intent;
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
import cn.com.talvevo.pnxclient.auth.AuthenticationSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import com.eldero.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成服务认证请求报文的操作类
 * 
 */
public class AuthCertificateActivity extends BaseActivity {

	private Spinner certListSpinner;
	private EditText etAppId;
	private EditText etCertPWD;
	private TextView resultMsg;
	private MyAdapter adapter = null;
	private List< SelectCertItem > certItemList = null;
	private String authCredential = null;
	private AuthenticationSupport authenticationSupport = null;

	// 初始化
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		authenticationSupport = PNXClientContext.getInstance( this, "" )
				.createAuthenticationSupport();
	}

	// 初始化view
	@Override
	public void initView() {
		setContentView( R.layout.general_default_imagebg3_1 );
		certListSpinner = (Spinner) findViewById( R.id.listCerts );
		Button createRequest = (Button) findViewById( R.id.btCreateRequest );
		etCertPWD = (EditText) findViewById( R.id.etCertPWD );
		etAppId = (EditText) findViewById( R.id.etAppId );
		resultMsg = (TextView) findViewById( R.id.tvResultMsg );
		// 获取滚动条
		resultMsg.setMovementMethod( ScrollingMovementMethod.getInstance() );

		createRequest.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				msg = "";
				// Clearing the credential first means a failed attempt also disables the send
				// button, which acts only on a non-null credential.
				authCredential = null;
				DlgWait dlgWait = new DlgWait();
				dlgWait.ShowWait( AuthCertificateActivity.this, "请等待。。。",
						"正在生成认证服务请求报文...", new InterFaceWait() {
							@Override
							public void WaitFucn() {
								SelectCertItem selectCertItem = (SelectCertItem) certListSpinner
										.getSelectedItem();
								CertEntry selectKeyEntry = selectCertItem
										.getCertEntry();
								String certPWD = etCertPWD.getText().toString()
										.trim();
								String appId = etAppId.getText().toString()
										.trim();

								// Any exception here, including one from reading the selected
								// entry's alias, is caught by this broad catch. authCredential
								// then stays null, so msg takes the support object's own error
								// description.
								try {
									authCredential = authenticationSupport
											.createAuthCredential(
													selectKeyEntry.getAilas(),
													certPWD, appId );
								} catch ( Exception e ) {
									e.printStackTrace();
								}
								if ( authCredential != null ) {
									msg = authCredential;
								} else {
									msg = authenticationSupport
											.getErrorDesc();
								}
							}
						} );
				// This message is posted as soon as ShowWait returns.
				handler.sendEmptyMessage( 2 );

			}
		} );

		Button sendMessage_btn = (Button) findViewById( R.id.btSendMessage );
		sendMessage_btn.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Until a credential exists, tapping send does nothing.
				if ( authCredential != null ) {

					Intent itemintent = new Intent( AuthCertificateActivity.this,
							RequestAppServer.class );
					Bundle b = new Bundle();
					b.putString( "authCredential", authCredential );
					// The credential is wrapped in a Bundle stored under this extra key, so the
					// receiving screen must read that Bundle first and then the "authCredential"
					// string inside it.
					itemintent.putExtra( "android.intent.extra.INTENT", b );
					startActivity(itemintent);
				}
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
							msg = e1.getErrorDesc();
							// On failure the error is posted and list stays null, so the list ends
							// up holding only the placeholder item.
							handler.sendEmptyMessage( 2 );
						}
						if ( list != null ) {
							for ( int i = 0; i < list.size(); i++ ) {
								certItemList.add( new SelectCertItem( list
										.get( i ) ) );
							}
						}
						// The placeholder keeps the spinner non-empty, so getSelectedItem still
						// returns an item when no certificates exist.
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
