/*
 * Hosts a Cordova web view that loads a URL passed in intent extras, under a top bar with title,
 * back, close and a refresh-or-share button. The static intentActivity methods pack the extras,
 * and onCreate sets a user-agent preference, the layout and the base init before initView reads
 * the extras and starts loading. MyWebViewClient sends some URLs to other activities, dialogs or
 * downloads instead of loading them. It also records failures in isError and reloadUrl so that
 * onPageFinished can show the error overlay. File-chooser requests from the page park a callback
 * in one of two fields until onActivityResult delivers the picked URIs and clears it.
 */
package com.eldero.android.base.webView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenghj.android.utilslibrary.BitmapUtils;
import com.fenghj.android.utilslibrary.FileUtils;
import com.fenghj.android.utilslibrary.SDCardUtils;
import com.fenghj.android.utilslibrary.StringUtils;
import com.fenghj.android.utilslibrary.ToastUtils;
import com.almerix.next.JiaofeiActivity;
import com.eldero.android.R;
import com.eldero.android.base.user.mvp.UserModel;
import com.eldero.android.jssdklib.intent.MyDownLoadListener;
import com.eldero.android.util.alert.OpenUrlAlert;
import com.eldero.android.util.baseactivity.BaseCordovaSwipeBackActivity;
import com.eldero.android.util.other.OtherUtils;
import com.eldero.android.util.other.ShareUtils;
import com.eldero.android.util.other.WaitDialog;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class HBWebViewActivity extends BaseCordovaSwipeBackActivity {

    /**
     * Page to load; also the link handed to ShareUtils by the top-right button in "infolist" mode.
     * Empty when the extra is missing.
     */
    private String url = "";

    private String title = "";

    /**
     * Mode string from the caller: "infolist" turns the refresh button into a share button, and
     * "sc" reloads the page on every resume.
     */
    private String from = "";

    /**
     * When "1", the back button finishes the activity instead of walking the web history.
     */
    private String isgoback = "";

    /**
     * When "1", the whole top bar is hidden.
     */
    private String topType = "";

    private TextView title_txt;

    private RelativeLayout close_r1;

    private ImageView img_refresh;

    private RelativeLayout errorRl;

    /**
     * Last failing URL from onReceivedError. Retries load it directly instead of calling reload,
     * and it is never cleared afterwards.
     */
    private String reloadUrl;

    /**
     * Set by onReceivedError and read by onPageFinished to show or hide the error overlay. Cleared
     * before each retry so a successful reload hides it.
     */
    private boolean isError = false;
    /**
     * Directory path ending in "/share/", filled by saveDefaultImage; file names are appended to
     * it directly.
     */
    private String shareImgPath;//收藏后分享的图片

    /**
     * Assigned in makeWebView. The listeners and the client in initView and createViews all work
     * on this instance.
     */
    private SystemWebView webView;

    /**
     * Only created when the window has focus. Otherwise it stays null and onPageFinished skips the
     * dismiss.
     */
    private WaitDialog mProgressDialog;

    /**
     * The extra keys here, including "TOP_TYOE", must match the ones read back in initView.
     */
    public static void intentActivity(Activity activity, String url, String title, String isgoback, String topType) {
        Intent intent = new Intent();
        intent.setClass(activity, HBWebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        intent.putExtra("ISGOBACK", isgoback);
        intent.putExtra("TOP_TYOE", topType);
        activity.startActivity(intent);
    }

    /**
     * Same as the overload above, plus the "from" extra that picks the share or reload behaviour.
     */
    public static void intentActivity(Activity activity, String url, String title, String isgoback, String topType, String from) {
        Intent intent = new Intent();
        intent.setClass(activity, HBWebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        intent.putExtra("ISGOBACK", isgoback);
        intent.putExtra("TOP_TYOE", topType);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置webview的UA
        preferences.set("AppendUserAgent", "eldero_1.4.2");
        // The layout must exist before init, because makeWebView looks up cordova_webview in it.
        setContentView(R.layout.hb_jssdk_webview);
        super.init();

        initView();
    }

    /**
     * Runs after init, so webView and the installed clients already exist when loading starts.
     */
    public void initView() {
        ShareUtils utils = new ShareUtils(this);
        saveDefaultImage();

        Intent intent = getIntent();
        if (intent != null) {
            // Each missing extra becomes "" so that the later equals checks and setText never
            // receive null.
            url = intent.getStringExtra("URL") == null ? "" : intent.getStringExtra("URL");
            title = intent.getStringExtra("TITLE") == null ? "" : intent.getStringExtra("TITLE");
            isgoback = intent.getStringExtra("ISGOBACK") == null ? "" : intent.getStringExtra("ISGOBACK");
            topType = intent.getStringExtra("TOP_TYOE") == null ? "" : intent.getStringExtra("TOP_TYOE");
            from = intent.getStringExtra("from") == null ? "" : intent.getStringExtra("from");
        }

        if (hasWindowFocus()) {
            mProgressDialog = new WaitDialog(this);
            mProgressDialog.setContent("加载中...");
            mProgressDialog.show();
        }
        loadUrl(url);

        errorRl = (RelativeLayout) findViewById(R.id.error_rl);
        View errorView = LayoutInflater.from(this).inflate(
                R.layout.hb_webview_errorview, errorRl, false);
        errorRl.addView(errorView);
        // Tapping the error overlay hides it and retries, preferring the recorded failing URL over
        // a plain reload.
        errorRl.setOnClickListener(v -> {
            if (hasWindowFocus()) {
                mProgressDialog = new WaitDialog(this);
                mProgressDialog.setContent("加载中...");
                mProgressDialog.show();
            }
            errorRl.setVisibility(View.GONE);
            isError = false;
            if (reloadUrl != null && !"".equals(reloadUrl)) {
                webView.loadUrl(reloadUrl);
            } else {
                webView.reload();
            }
        });

        RelativeLayout topRl = (RelativeLayout) findViewById(R.id.top_rl);
        // The bar stays visible for any topType other than "1", including the empty default.
        topRl.setVisibility("1".equals(topType) ? View.GONE : View.VISIBLE);
        close_r1 = (RelativeLayout) findViewById(R.id.top_close_r1);
        title_txt = (TextView) findViewById(R.id.webview_title);
        img_refresh = (ImageView) findViewById(R.id.img_refresh);

        title_txt.setText(title);
        close_r1.setOnClickListener(v -> HBWebViewActivity.this.finish());

        if (!StringUtils.isEmpty(from) && from.equals("infolist")) {
            img_refresh.setImageDrawable(getResources().getDrawable(R.mipmap.hb_user_set));
        } else {
            img_refresh.setImageDrawable(getResources().getDrawable(R.drawable.jssdk_refresh));
        }

        // In "infolist" mode this shares the page, and the refreshListener passed along reloads
        // the web view when ShareUtils calls onRefresh. In any other mode it retries the same way
        // the error overlay does.
        findViewById(R.id.top_refresh_r1).setOnClickListener(v -> {
            if (!StringUtils.isEmpty(from) && from.equals("infolist")) {
                utils.show(title, url, shareImgPath + "default.png", refreshListener);
            } else {
                isError = false;
                if (reloadUrl != null && !"".equals(reloadUrl)) {
                    webView.loadUrl(reloadUrl);
                } else {
                    webView.reload();
                }
            }
        });
        findViewById(R.id.top_back_rl).setOnClickListener(view -> {
            // With isgoback not "1", back first consumes web history and only finishes once
            // canGoBack is false.
            if ("1".equals(isgoback)) {
                //不可返回上级
                HBWebViewActivity.this.finish();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    HBWebViewActivity.this.finish();
                }
            }
        });
    }

    /**
     * 生成默认一个图片到sd卡
     */
    private void saveDefaultImage() {
        // Writes the app icon as default.png once, so the share action always has an image path.
        // An existing file is kept, and any exception is only printed.
        try {
            shareImgPath = SDCardUtils.getCachePath(Environment.DIRECTORY_PICTURES) + "/share/";
            boolean existDefault = FileUtils.isFileExists(shareImgPath + "default.png");
            if (!existDefault) {
                Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
                BitmapUtils.save(defaultBitmap, shareImgPath + "default.png", Bitmap.CompressFormat.PNG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected CordovaWebView makeWebView() {
        // Settings fit wide pages to the screen and allow pinch zoom without the on-screen zoom
        // buttons.
        webView = (SystemWebView) findViewById(R.id.cordova_webview);
        webView.getSettings().setUseWideViewPort(true);//设置使用 wideViewport
        webView.getSettings().setLoadWithOverviewMode(true);//设置页面适应屏幕大小
        webView.getSettings().setSavePassword(false);//不保存密码
        webView.getSettings().setSupportZoom(true);//支持缩放
        webView.getSettings().setBuiltInZoomControls(true);//展现缩放工具
        webView.getSettings().setDisplayZoomControls(false);//不显示默认工具
        // Wraps the layout's own SystemWebView so Cordova drives the same view that this class
        // configures.
        return new CordovaWebViewImpl(new SystemWebViewEngine(webView));
    }

    /**
     * Callback from onShowFileChooser that takes an array of URIs.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Single-URI callback used by the openFileChooser overloads.
     */
    private ValueCallback<Uri> uploadMessage;

    /**
     * Request code that routes the chooser result back to the upload callbacks in
     * onActivityResult.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    /**
     * Accepts any MIME type through a system chooser. The result arrives in onActivityResult under
     * FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "选择文件"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void createViews() {

        // Replaces the clients Cordova installed with ones that add URL interception, downloads
        // and file choosing.
        appView.getView().requestFocusFromTouch();
        webView.setWebViewClient(new MyWebViewClient((SystemWebViewEngine) appView.getEngine()));
        webView.setDownloadListener(new MyDownLoadListener(HBWebViewActivity.this));
        webView.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) appView.getEngine()) {
            // All the openFileChooser overloads store the callback in uploadMessage and open the
            // same chooser.
            public void openFileChooser(ValueCallback<Uri> valueCallback,
                                        String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            @Override
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Returning true commits the activity to calling filePathCallback later, which
                // onActivityResultAboveL does even on cancel, passing null.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();

                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In "sc" mode the page reloads every time the activity comes back to the foreground.
        if (!StringUtils.isEmpty(from) && from.equals("sc")) {
            webView.reload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 with result code 200 shows a toast and reloads; other result codes do
        // nothing.
        if (requestCode == 100) {
            //支付完成
            if (resultCode == 200) {
                ToastUtils.showShort("支付成功");
                webView.reload();
            }
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Returns early when no page is waiting on a chooser result.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // Null when the user cancelled or no intent came back. Only the single-URI path uses
            // this value.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The array callback takes priority when both callbacks are set.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        // Stays null on cancel, which tells the page that nothing was chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple selection comes back through ClipData, one URI per item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A single data URI replaces whatever array the ClipData branch built.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Clearing the callback lets the next chooser request start from a clean state.
        uploadMessageAboveL = null;
    }

    /**
     * Inner client, so it can use the activity's fields and start activities directly.
     */
    class MyWebViewClient extends SystemWebViewClient {

        MyWebViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 处理支付宝等跳转
            if ("alipays".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                try {
                    // The URL is parsed as an intent URI. Component and selector are cleared so
                    // that only the action and data choose the target, and the browsable category
                    // limits it to activities that accept browsable intents.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.contains("www.pconline.com")) {
                // Keeps everything after "goto=". For example "...?goto=abc" gives "abc", which
                // OpenUrlAlert shows to the user.
                String openUrl = url.substring(url.indexOf("goto=") + 5);
                OpenUrlAlert urlAlert = new OpenUrlAlert(HBWebViewActivity.this, openUrl);
                urlAlert.show();
            } else if (url.contains("www.paybyapp.com")) {
                // Query parameters are read by name and forwarded to JiaofeiActivity.
                String PTurl = OtherUtils.getURLValue(url, "PTurl");
                String PreTradeNo = OtherUtils.getURLValue(url, "PreTradeNo");
                String PayMethod = OtherUtils.getURLValue(url, "PayMethod");
                String terminalType = OtherUtils.getURLValue(url, "terminalType");
                JiaofeiActivity.intentActivity(HBWebViewActivity.this, PTurl, PreTradeNo, PayMethod, terminalType);
            } else if (url.endsWith(".xls") || url.endsWith(".doc") || url.endsWith(".ppt") || url.endsWith(".pdf") || url.endsWith(".xlsx") || url.endsWith(".docx") || url.endsWith(".pptx")
                    || url.endsWith(".rar") || url.endsWith(".zip")) {
                // Asks before handing the file URL to an ACTION_VIEW intent. The method then
                // returns the super result, so the web view's default handling also applies to
                // this URL.
                new AlertDialog.Builder(HBWebViewActivity.this)
                        .setTitle("是否下载此附件？")
                        .setPositiveButton("确定",
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                                })
                        .setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).show();
                return super.shouldOverrideUrlLoading(view, url);
            } else if (url.endsWith("jpg") || url.endsWith("png")) {
                return true;
            } else if (url.endsWith("/back")) {// 退出
                HBWebViewActivity.this.finish();
            } else if (url.contains("success") || url.contains("rkurz")) {// 统一认证登录成功 则获取信息
                UserModel userModel = new UserModel();
                userModel.requestTicket(HBWebViewActivity.this, "", null);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The loading dialog is dismissed at the end of every page load, including failed
            // ones.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // onReceivedError runs before this callback, so isError already describes the current
            // load.
            if (isError) {
                errorRl.setVisibility(View.VISIBLE);
            } else {
                errorRl.setVisibility(View.GONE);
            }
            if (view != null) {
                // The close button appears only when there is web history, because back alone
                // would then only step back through pages.
                if (view.canGoBack()) {  //当有可返回的页面的时候 显示  关闭按钮
                    close_r1.setVisibility(View.VISIBLE);
                } else {
                    close_r1.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(title)) {
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            reloadUrl = failingUrl;
            isError = true;
        }
    }

    /**
     * Handed to ShareUtils.show; its onRefresh simply reloads the current page.
     */
    private ShareUtils.OnWebViewRefreshListener refreshListener = new ShareUtils.OnWebViewRefreshListener() {

        @Override
        public void onRefresh() {
            webView.reload();
        }
    };
}
