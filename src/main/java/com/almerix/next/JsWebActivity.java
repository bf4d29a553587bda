/*
 * Runs a payment step in a WebView. A bundled local HTML page is loaded first, and when it
 * finishes, its JavaScript function dd is called with a target URL and a JSON bundle built from
 * Intent extras. Two flags set the order: flag limits the dd call to the first finished load, and
 * flagb lets the activity spot a later return to the local page. On that return it stores state 2
 * in shared preferences and closes. The title bar and the hardware back key step through WebView
 * history before closing.
 */
package com.almerix.next;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.almerix.next.bean.BeanJs;

public class JsWebActivity extends AppCompatActivity {
    WebView webView;
    ProgressBar progressBar;
    private Title title;
    private WebSettings settings;

    /**
     * Each field is copied from the Intent extra with the matching key in onCreate. A missing key
     * leaves its field null, and Gson leaves null fields out of the JSON by default.
     */
    private String aurl, interfaceName, interfaceVersion, tranData, clientType, merSignMsg, merCert;
    private Button succe;
    /**
     * True until dd has been called once, so later page finishes do not inject the data again.
     */
    private Boolean flag = true;
    /**
     * Stays false through the first onPageStarted, so the first load of the local page is not
     * taken as a return to it.
     */
    private Boolean flagb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forth_web);
        title = findViewById(R.id.webtitle);
        title.settitleClose("关闭", "#7b7b7b");
        succe = findViewById(R.id.successbutton);
        title.onclose(new Title.onclose() {
            @Override
            public void close(View view) {
                finish();
            }
        });
        setback();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        aurl = extras.getString("URL");
        interfaceName = extras.getString("interfaceName");
        interfaceVersion = extras.getString("interfaceVersion");
        tranData = extras.getString("tranData");
        merSignMsg = extras.getString("merSignMsg");
        merCert = extras.getString("merCert");
        clientType = extras.getString("clientType");
        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(100);

        webView = findViewById(R.id.webview);
        settings = webView.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);//显示放大缩小
        settings.setDisplayZoomControls(false);//不显示缩放按钮

        // Exposes an InJavaScriptLocalObj instance to page scripts under the global name java_obj.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");


        // Uses cached resources when they exist, even stale ones, and goes to the network only
        // otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl("file:///android_asset/js/new_file.html");//加载本地h5页面
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                Log.e("正在运行的url", url);
                // Trace: the first start of the asset page sees flagb false and passes. After dd
                // navigates away, a later start of the same asset URL sees flagb true, records
                // state 2 and finishes.
                if ("file:///android_asset/js/new_file.html".equals(url) && flagb) {//当发现这个url在执行说明本次操作执行完成
                    Shareprefrence_almerix.getintence(JsWebActivity.this).putint("state", 2);
                    finish();
                }
                // Set after the check so that only the very first page start skips the completion
                // test.
                flagb = true;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {//当访问完成走这里
                BeanJs bean = new BeanJs();
                bean.setInterfaceName(interfaceName);
                bean.setInterfaceVersion(interfaceVersion);
                bean.setTranData(tranData);
                bean.setMerSignMsg(merSignMsg);
                bean.setMerCert(merCert);
                bean.setClientType(clientType);
                Gson gson = new Gson();
                String s = gson.toJson(bean);
                // onPageFinished fires for every page, including the one dd leads to, so the flag
                // limits the injection to a single call.
                if (flag) {
                    // gson.toJson on a String yields a quoted, escaped JavaScript string literal.
                    // Since s is already JSON, it is encoded a second time, so dd receives a
                    // string to parse, e.g. dd("u" , "{\"k\":\"v\"}").
                    String url1 = "javascript:dd(" + gson.toJson(aurl) + " , " + gson.toJson(s) + ")";//访问html的方法
                    webView.loadUrl(url1);
                    flag = false;
                }
            }


        });
        webView.setWebChromeClient(new WebChromeClient() {

            //获得网页的加载进度并显示
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                JsWebActivity.this.progressBar.setProgress(newProgress);
                // The bar is shown again by the next onPageStarted, so it reappears for each new
                // load.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

        });
    }

    private void setback() {
        title.onback(new Title.onchenck() {
            @Override
            public void back(View view) {
                // Steps back through WebView history first and closes the screen only when no
                // earlier page remains.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while WebView history exists; otherwise the key falls through to
        // the default activity handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Blanks the content, clears history, detaches the WebView from its layout parent and
            // destroys it. The field is then nulled because a destroyed WebView must not be used
            // again.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getSource(String html) {
        }
    }

}
