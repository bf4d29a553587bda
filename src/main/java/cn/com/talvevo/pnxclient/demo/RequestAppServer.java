/*
 * Shows a page from an application server and passes the caller's credential along with the
 * request. onCreate reads authCredential from the Bundle stored under Intent.EXTRA_INTENT and
 * Base64-encodes it into param. The Send button builds an http URL from the typed address, port
 * and server path, with param as the xml query value. Every page load goes through loadurl, and a
 * Handler shared with the WebView callbacks shows a wait dialog while a page loads and hides it
 * when the load is done.
 */
package cn.com.talvevo.pnxclient.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import org.bouncycastle.util.encoders.Base64;
import cn.com.talvevo.pnxclient.log.Log;

import com.eldero.android.R;

import java.net.URLEncoder;

public class RequestAppServer extends Activity 

{
	private WebView wvWebApp;

    private ProgressDialog pdWait = null;
    private Handler handler;
    
	private EditText app_address;
    private EditText app_port;
    private EditText app_server;
    /**
     * Default server path; init shows it in the name field, and Send replaces it whenever that
     * field is not empty.
     */
    private String server_name = "/serverDemo/demoServer";
    private String address;
    private String port;
    /**
     * Base64 form of the intent's credential, sent URL-encoded as the xml query parameter.
     */
    private String param;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); 
		setContentView(R.layout.hb_home_page_scan);
        MessageBox msgBox = new MessageBox();

	    Intent it = this.getIntent(); // 获取已有的intent对象
	    if (it != null) {
	    	Bundle ibundle = it.getBundleExtra(Intent.EXTRA_INTENT); // 获取意图对象中包含的数据，并返回bundle对象
		    if (ibundle == null) {
		      msgBox.ShowDialog(this, "提示", "没有取得应用数据！");
		      // finish() does not return from onCreate, so init() and the handler below still run
		      // after it.
		      finish();
		    } else {
		    	String authCredential = ibundle.getString("authCredential");
		    	param = new String(Base64.encode(authCredential.getBytes()));
		    }
	    }
		 
		// init runs before handler is assigned, so its listeners and the dialog's cancel listener
		// check handler for null.
		init();
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if (Thread.currentThread().isInterrupted())
				      return;
				// Message 0 shows the wait dialog, creating it first if an earlier message 1
				// dropped it. Message 1 dismisses the dialog and clears pdWait.
				switch (msg.what)
				{
				case  0:
					CreateProgressDialog();
					pdWait.show();   
					break;
				case 1:
					if (pdWait != null) {
						pdWait.dismiss();
						pdWait = null;
					}
					break;
				}
			}
		};
	}
	 public void init()
	    {
	    	Button btnBack = (Button)findViewById(R.id.button_appserver_back);
	    	app_address = (EditText)findViewById(R.id.editText_appserver_address);
	    	app_port = (EditText)findViewById(R.id.editText_appserver_port);
	    	
	    	app_server = (EditText)findViewById(R.id.editText_appserver_name);
	    	app_server.setText(server_name);
	    	
	    	Button btnSend = (Button)findViewById(R.id.button_appserver_send);
	    	wvWebApp = (WebView)findViewById(R.id.wv_webapp);
	    	wvWebApp.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings bs = wvWebApp.getSettings();
	        bs.setBuiltInZoomControls(true);
	        bs.setJavaScriptEnabled(true);
	        bs.setAllowFileAccess(true);
	        bs.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); 
	        bs.setDefaultTextEncodingName("UTF-8");
	        bs.setAppCacheEnabled(true);
		      
			wvWebApp.setWebViewClient(new WebViewClient() {   
	           // Each link is reloaded through loadurl instead of letting the WebView navigate by
	           // itself, so every navigation brings up the wait dialog. Returning true also
	           // swallows about:blank, which is never loaded.
	           public boolean shouldOverrideUrlLoading(WebView view, String url) {   
	            	Log.d("fdwwebview", url);
	            	if (!url.equalsIgnoreCase("about:blank")) {
						loadurl(url);
					}
					return true;
				}
	            
		        @Override
		        public void onReceivedSslError(WebView view,final SslErrorHandler handler, 
                        SslError error){
		        	// Any SSL error aborts that load, so nothing is shown over the failing
		        	// connection.
		        	handler.cancel();
		        }
		        @Override
		        public void onLoadResource(WebView view, String url) {
		        	super.onLoadResource(view, url);
		        }
	        });   
			 wvWebApp.setWebChromeClient(new WebChromeClient(){  
		            public void onProgressChanged(WebView view, int progress) {  
		            	// Progress below 100 posts message 0 again on each update, so the dialog
		            	// stays up until the page reports 100.
		            	if (progress ==100) {
		            		 if (handler != null)  
				    	        {
				    	          handler.sendEmptyMessage(1);
				    	          Log.d("fdwwebview", "url加载完成");
				    	        }
						}else {
							  if (handler != null)  
					    	        {
					    	          handler.sendEmptyMessage(0);
					    	        }
						}
		                
		                super.onProgressChanged(view, progress);  
		            }
		            
		      });  
			CreateProgressDialog();
	    	btnBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					
				}
			});
	    	
	    	btnSend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					address = app_address.getText().toString().trim();
					port = app_port.getText().toString().trim();
					String app_server_str =  app_server.getText().toString().trim();
					// An empty name field keeps the previous server_name rather than sending an
					// empty path.
					if (app_server_str.length() > 0) {
						server_name = app_server_str;
					}
					// Nothing is loaded unless both address and port are filled in.
					if (address.length() > 0&&port.length() > 0) {
						// A slash is added only when the path lacks one. Address host, port 8080
						// and name app give host:8080/app after the scheme, while
						// /serverDemo/demoServer is kept as it is.
						String url = "http://"+address+":"+port+(server_name.startsWith("/") ? "" : "/")+server_name+"?xml="+URLEncoder.encode(param);
						loadurl(url);
					}
				}
			});
	    }

	/**
	 * Used by Send and by link navigation alike. Message 0 is posted before loadUrl so the wait
	 * dialog comes up for the new page.
	 */
	public void loadurl(String url) {
		if (handler != null)  
        {
          handler.sendEmptyMessage(0);
        }
		Log.d("fdwwebview", "loadur:"+url);
		wvWebApp.loadUrl(url);
	}
	private void CreateProgressDialog()
	   {
	    // Builds a dialog only when pdWait is null, so repeated calls reuse the one that exists.
	    if (pdWait == null)
	    {
	      pdWait = new ProgressDialog(this);
	      pdWait.setProgressStyle(0);
	      pdWait.setMessage("数据载入中，请稍候！");
	      pdWait.setCancelable(true);
	      // Cancelling stops the page load and posts message 1, so pdWait is cleared and rebuilt
	      // on the next load.
	      pdWait.setOnCancelListener(new DialogInterface.OnCancelListener()
	      {
	        public void onCancel(DialogInterface dialog) {
	        	wvWebApp.stopLoading();
		          if (handler != null)
		          {
		            handler.sendEmptyMessage(1);
		          }
	        }
		      });
	    }
	  }


}
