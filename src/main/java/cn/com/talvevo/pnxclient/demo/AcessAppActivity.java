/*
 * Demo screen that opens a local proxy service for a protected application through AuthAskSupport
 * and shows that application's page through the proxy in a WebView. Pressing the access button
 * closes any proxy still recorded in proxyUrl and creates a new one from the address and port
 * fields. It then builds the page URL from the proxy address and the path of the selected
 * application's URL, loads it, and posts message 2 to the shared handler. proxyUrl is the state
 * the methods share: it is non-empty while a proxy is believed open, and onDestroy closes it.
 */
package cn.com.talvevo.pnxclient.demo;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.auth.AuthAskSupport;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;
import cn.com.talvevo.pnxclient.pojo.AppInfo;
import cn.com.talvevo.pnxclient.util.CommonUtil;

import com.almerix.next.R;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 受保护的应用的访问操作类
 * 
 */
public class AcessAppActivity extends BaseActivity {

	private EditText etAppAddress;
	private EditText etAppPort;
	private EditText etProxyUrl;
	private Button btAccessApp;
	private Button btCreateProxySer;
	private Button btCloseProxySer;
	private String httpUrl;
	private String proxyUrl;
	private WebView wvWebApp;
	private AuthAskSupport authAskSupport = null;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Every proxy operation in this class, from creating and closing a proxy to reading the
		// selected application, goes through this single support object.
		authAskSupport = PNXClientContext.getInstance( this, "" )
				.createAuthAskSupport();
	}

	@Override
	public void initView() {
		setContentView( R.layout.duih_almerix );
		etAppAddress = (EditText) findViewById( R.id.etAppAddress );
		etAppPort = (EditText) findViewById( R.id.etAppPort );
		etProxyUrl = (EditText) findViewById( R.id.etProxyUrl );
		initWebView();
		btAccessApp = (Button) findViewById( R.id.btAccessApp );
		btAccessApp.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Closing first keeps repeated clicks from leaving an earlier proxy running. The
				// close may fail, and then proxyUrl keeps its old value.
				if ( !CommonUtil.isEmpty( proxyUrl ) ) {
					closeProxyServer();
				}
				if ( createProxyServer() ) {
					// A successful return that still yields an empty proxy address skips both the
					// page load and the message.
					if ( !CommonUtil.isEmpty( proxyUrl ) ) {
						httpUrl = joinHttpUrl();
						// joinHttpUrl returns "" when no application is selected or its URL cannot
						// be parsed, so nothing is loaded in those cases.
						if ( !CommonUtil.isEmpty( httpUrl ) ) {
							loadurl( httpUrl );
						}
						handler.sendEmptyMessage( 2 );
					}
				}
			}
		} );
	}

	@Override
	protected void onDestroy() {
		if ( !CommonUtil.isEmpty( proxyUrl ) ) {
			closeProxyServer();
		}
		super.onDestroy();
	}

	@Override
	public void handlerRenderView() {

	}

	@Override
	public void handlerShowMsg() {
		etProxyUrl.setText( httpUrl );
	}

	private boolean createProxyServer() {
		// Resetting msg here means the check below sees only errors from this call. Resetting
		// proxyUrl means a failed creation leaves no stale address behind.
		msg = "";
		proxyUrl = "";
		String appServerAddress = etAppAddress.getText().toString().trim();
		String appPortStr = etAppPort.getText().toString().trim();
		// An empty port field leaves the port at 0; non-numeric text is reported through msg.
		int appServerPort = 0;
		if ( !CommonUtil.isEmpty( appPortStr ) ) {
			try {
				appServerPort = Integer.parseInt( appPortStr );
			} catch ( NumberFormatException e ) {
				msg = "端口格式错误：" + appPortStr;
				MessageBox msgbox = new MessageBox();
				msgbox.ShowDialog( this, "提示", msg );
				return false;
			}
		}

		try {
			proxyUrl = authAskSupport.createProxyServer( appServerAddress,
					appServerPort );
		} catch ( PNXClientException e ) {
			e.printStackTrace();
			msg = e.getErrorDesc();
		}

		// msg is non-empty only when the port parse failed above or createProxyServer threw. In
		// that case the error is shown in a dialog and the caller gets false.
		if ( msg.length() > 0 ) {
			MessageBox msgbox = new MessageBox();
			msgbox.ShowDialog( this, "提示", msg );
			return false;
		}
		return true;

	}

	private void closeProxyServer() {
		try {
			// Only a return code of 0 counts as closed. proxyUrl is cleared only then, so after a
			// failed close the next click or onDestroy tries the same address again.
			int rc = authAskSupport.closeProxyServer( proxyUrl );
			if ( rc == 0 )
			{
				msg = "关闭服务[" + proxyUrl + "]成功！";
				proxyUrl = "";
			} else {
				msg = "关闭服务[" + proxyUrl + "]失败！";
			}
		} catch ( PNXClientException e ) {

			e.printStackTrace();
			msg = e.getErrorDesc();
		}

		// Close results and errors are only written to the log. Nothing is shown to the user.
		if ( msg.length() > 0 ) {
			Log.d( "closeProxyServer msg:", msg );
			return;
		}

	}

	/**
	 * 获取访问代理服务的url
	 * 
	 * @return
	 */
	private String joinHttpUrl() {
		AppInfo app = authAskSupport.getSelectedAppInfo();
		String url = "";
		if ( app != null ) {
			try {
				URL u = new URL( app.getUrl() );
				url = "http://" + proxyUrl + u.getPath();
			} catch ( MalformedURLException e ) {
				e.printStackTrace();
			}
		}
		return url;
	}

	// ------------------------------------------webview操作开始---------------------------
	/**
	 * 初始化webview的控件
	 */
	private void initWebView() {
		wvWebApp = (WebView) findViewById( R.id.wvWebApp );
		wvWebApp.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );
		WebSettings bs = wvWebApp.getSettings();
		bs.setBuiltInZoomControls( true ); // 设置显示缩放按钮
		bs.setJavaScriptEnabled( true ); // 支持js
		bs.setAllowFileAccess( true ); // 设置可以访问文件
		bs.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NARROW_COLUMNS ); // 支持内容重新排版
		bs.setDefaultTextEncodingName( "UTF-8" );// 设置默认字符为utf8格式
		// 缓存支持
		bs.setAppCacheEnabled( true );
		// Returning true from shouldOverrideUrlLoading stops the WebView from navigating on its
		// own. Every link is sent back through loadurl, and about:blank is ignored.
		wvWebApp.setWebViewClient( new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) {
				Log.d( "fdwwebview", url );
				if ( !url.equalsIgnoreCase( "about:blank" ) ) {
					loadurl( url );
				}
				return true;
			}

			@Override
			public void onReceivedSslError( WebView view,
					SslErrorHandler handler, SslError error ) {
				// 证书校验失败时取消加载
				super.onReceivedSslError( view, handler, error );
			}

			@Override
			public void onLoadResource( WebView view, String url ) {
				super.onLoadResource( view, url );
			}

		} );
		wvWebApp.setWebChromeClient( new WebChromeClient() {
			@Override
			public void onProgressChanged( WebView view, int progress ) {
				// The proxy service stays open while pages load; it is closed when the
				// activity is destroyed or a new proxy is created.
				super.onProgressChanged( view, progress );
			}
		} );
	}

	public void loadurl( String url ) {
		Log.d( "fdwwebview", "loadur:" + url );
		wvWebApp.loadUrl( url );
	}

	// -----------------------------webview操作结束----------------------------

}
