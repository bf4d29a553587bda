/*
 * Shows a pending bill fetched from a payment backend and lets the user pay it through one of the
 * channels that backend offers. onCreate puts the backend URL and pre-trade number into the static
 * houtai fields. xiadan then loads the bill, fills the labels and starts an expiry countdown. The
 * confirm button opens a popup listing the loaded channels, and the popup's ok button routes the
 * chosen channelCode to one pay_money_* method, which asks the backend for channel parameters,
 * stores tradeNo and hands off to a web screen, the WeChat entry activity or the Alipay SDK.
 * Success reaches the caller as result 200, either from the Alipay handler or from state(), which
 * onResume runs when the shared "state" preference holds 2; backing out returns 500.
 */
package com.almerix.next;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.almerix.next.bean.Bean5fasong;
import com.almerix.next.bean.Bean6jieshou;
import com.almerix.next.bean.BeanZfb;
import com.almerix.next.bean.Beangs;
import com.almerix.next.bean.Beanstate;
import com.almerix.next.jiazai.LoadingDialog;
import com.almerix.next.wxapi.WXPayEntryActivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Start it through intentActivity so that the result codes set here (200 after payment, 500 when
 * the user backs out) arrive under request code 100.
 */
public class JiaofeiActivity extends AppCompatActivity {
    boolean FLAG = false;
    private Button zmqueren;
    private popwin_almerix popwin;
    private View view1;
    /**
     * Payment channels from the last successful xiadan response. The field stays null until then,
     * which is why the confirm button ignores taps before the bill has loaded.
     */
    private List<BeanNewpay.ChannelsBean> channels;
    private TextView bianhao, zonge, shijian, yewu;
    private String xingming;
    private TextView dabiaoti;
    private TextView daojs;
    private ListView lxlv;
    /**
     * Set to false by xiadan when the bill request answers with any code other than 200.
     */
    public boolean next;
    //微信
    private String appid = "123456789";
    /**
     * The first six are filled from the callApp part of a 200 WeChat response and forwarded as
     * extras to WXPayEntryActivity, so appid's initial value is replaced by the server's. tradeNo
     * is written by the success branch of each pay_money_* method and read by state() to query
     * that order, so it holds the trade number of the most recent successful payment request.
     */
    private String partnerid, prepayid, noncestr, timestamp, sign, tradeNo;
    //支付宝
    private String orderInfo;
    /**
     * Message code that marks a Message as an Alipay result; handleMessage matches it.
     */
    private static final int SDK_PAY_FLAG = 1;

    // 处理支付宝SDK返回的支付结果
    private Handler mHandler = new Handler() {
        // Runs on the thread that created the Handler, which for an activity field is the main
        // thread. The toasts and the finish() in success() therefore run there, even though payV2
        // ran on a worker thread. msg.obj is the map returned by payV2, wrapped in PayResult to
        // read the status and memo. Any status other than 9000 only shows a toast and keeps the
        // activity open, so the user can pick a channel again.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        success();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        String memo = payResult.getMemo();
                        // An empty or null memo falls back to the generic failure text, so every
                        // non-success result produces a toast.
                        if (TextUtils.isEmpty(memo)) {
                            memo = "支付失败";
                            Toast.makeText(getApplicationContext(), memo, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), memo, Toast.LENGTH_SHORT).show();
                        }


                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Packs the four values as extras that setdate reads back; there, a null or empty extra leaves
     * the matching houtai value unchanged. Request code 100 lets the calling activity recognise
     * this screen's result in onActivityResult.
     */
    public static final void intentActivity(Activity activity, String PTurl, String PreTradeNo, String PayMethod, String terminalType) {
        Intent intent = new Intent(activity, JiaofeiActivity.class);
        intent.putExtra("PTurl", PTurl);
        intent.putExtra("PreTradeNo", PreTradeNo);
        intent.putExtra("PayMethod", PayMethod);
        intent.putExtra("terminalType", terminalType);

        activity.startActivityForResult(intent, 100);
    }

    /**
     * Result 200 tells the caller the order was paid. It is reached from the Alipay handler on
     * status 9000, and from state() when the backend reports trade state "03".
     */
    private void success() {
        setResult(200);
        finish();
    }

    // 错误体形如 {"errCode":2101,"errMsg":"..."}
    private static String errMsg(String errcode) {
        // Parses the body as a JSON object and returns its errMsg member as text. A body that is
        // not valid JSON makes Gson throw, and one without an errMsg member makes get return null.
        // Callers therefore first check that the raw text contains "errMsg".
        return new Gson().fromJson(errcode, JsonObject.class).get("errMsg").getAsString();
    }

    /**
     * Order matters here. shilihua creates and shows loadingDialog and binds the views before
     * xiadan dismisses the dialog and fills them. setdate must run before xiadan because xiadan
     * builds its URL from houtai.PTurl and houtai.PreTradeNo. Writing 1 to "state" first
     * overwrites any stored 2 before the first onResume reads it, so no status query runs on
     * entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhangmu);
        Shareprefrence_almerix.getintence(this).putint("state", 1);
        shilihua();
        setStyle();
        huidiao();
        setdate();
        xiadan();    //下单的时候，如果订单已经支付，判断是否支付
    }

    // 当前选中的支付渠道编码
    public static String channelCode;

    /**
     * Starts from the values already in the static houtai fields and replaces each one with the
     * matching intent extra only when that extra is non-empty, then writes all four back. For
     * example, if the screen is launched with a PTurl extra but no PreTradeNo, houtai.PTurl takes
     * the new URL and houtai.PreTradeNo keeps its earlier value. Every later request in this class
     * reads houtai, not the intent.
     */
    private void setdate() {
        String PTurl = houtai.PTurl, PreTradeNo = houtai.PreTradeNo, PayMethod = houtai.PayMethod, terminalType = houtai.terminalType;
        if (TextUtils.isEmpty(getIntent().getStringExtra("PTurl"))) {
        } else {
            PTurl = getIntent().getStringExtra("PTurl");
        }
        if (TextUtils.isEmpty(getIntent().getStringExtra("PreTradeNo"))) {
        } else {
            PreTradeNo = getIntent().getStringExtra("PreTradeNo");
        }
        if (TextUtils.isEmpty(getIntent().getStringExtra("PayMethod"))) {

        } else {
            PayMethod = getIntent().getStringExtra("PayMethod");
        }
        if (TextUtils.isEmpty(getIntent().getStringExtra("terminalType"))) {
        } else {
            terminalType = getIntent().getStringExtra("terminalType");
        }
        houtai.PTurl = PTurl;
        houtai.PreTradeNo = PreTradeNo;
        houtai.PayMethod = PayMethod;
        houtai.terminalType = terminalType;
    }

    /**
     * When the stored "errCode" is -1, shows the WeChat server error and then overwrites the value
     * with 100, so each stored -1 is reported only once. It runs in onCreate and again on every
     * onResume.
     */
    private void huidiao() {
        if (Shareprefrence_almerix.getintence(this).getint("errCode") == -1) {
            SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "微信服务器错误");
            Shareprefrence_almerix.getintence(this).putint("errCode", 100);
        }
    }

    /**
     * The popup's list and title are looked up through view1, the popup's own view, because those
     * ids belong to the popup layout rather than the activity layout.
     */
    private void shilihua() {
        loadingDialog = LoadingDialog.getInstance().getLoadingDialog(this);
        loadingDialog.show();
        popwin = new popwin_almerix(this, onClickListener);
        view1 = popwin.popview();
        lxlv = (ListView) view1.findViewById(R.id.lxlv);
        dabiaoti = (TextView) view1.findViewById(R.id.dabiaoti);
        zmqueren = (Button) findViewById(R.id.zmqueren);
        daojs = (TextView) findViewById(R.id.textView2);
        zonge = (TextView) findViewById(R.id.zmyingjiaojine);
        bianhao = (TextView) findViewById(R.id.bianhao);
        shijian = (TextView) findViewById(R.id.shijian);
        yewu = (TextView) findViewById(R.id.yewu);
        zmqueren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing before xiadan has loaded channels, or when the backend returned
                // none.
                if (channels == null || channels.isEmpty()) {
                    return;
                }
                dabiaoti.setText(biaoti);
                // Each time the popup opens, the static channelCode is reset to the first channel
                // and a fresh adapter is built, so a choice from an earlier opening is not kept.
                // Pressing ok without tapping a row pays with the first channel.
                channelCode = channels.get(0).getChannelCode();//默认的支付渠道为第一个
                final LxAdapter lxadapter = new LxAdapter(channels, getApplicationContext());
                lxlv.setAdapter(lxadapter);
                lxlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // setChecked followed by notifyDataSetChanged redraws the rows so only the
                        // tapped position shows as selected, and channelCode follows the tap.
                        lxadapter.setChecked(position);
                        channelCode = channels.get(position).getChannelCode();
                        Log.e("此时a的值", channelCode + "");
                        lxadapter.notifyDataSetChanged();
                    }
                });
                popwin.showAtLocation((View) findViewById(R.id.zhangmujiemian), Gravity.CENTER, 0, 0);
            }
        });
    }


    /**
     * Handles clicks from views inside the popup; only the view with id ok acts. The branch on
     * channelCode picks the request: 102 goes to pay_money_wx, 101 to pay_money_zfb, 104 and 107
     * to pay_money_gs, 103 to pay_money_yinl, and any other code, null included, to pay_money_sbk.
     * Every branch dismisses the popup before its request starts.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.ok) {
                if ("102".equals(channelCode)) {
                    popwin.dismiss();
                    try {
                        pay_money_wx(channelCode);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if ("101".equals(channelCode)) {
                    popwin.dismiss();
                    pay_money_zfb(channelCode);
                } else if ("104".equals(channelCode) || "107".equals(channelCode)) {
                    popwin.dismiss();
                    pay_money_gs(channelCode);
                } else if ("103".equals(channelCode)) {
                    popwin.dismiss();
                    pay_money_yinl(channelCode);
                } else {
                    popwin.dismiss();
                    pay_money_sbk(channelCode);
                    Log.e("此时a的值", channelCode + "");
                }
            }
        }
    };

    //获取下单的参数
    private String url, interfaceName, interfaceVersion, tranData, merSignMsg, merCert, clientType;

    /**
     * These fields, together with the group declared just above, hold channel parameters copied
     * out of the callForm of a 200 response. pay_money_gs fills interfaceName through clientType
     * and pay_money_yinl fills BizType through signature, and each is forwarded one-to-one as an
     * intent extra to the matching web screen. url is shared by the gs, yinl and sbk paths and
     * holds the latest payUrl.
     */
    private String BizType;
    private String TxnSubType;

    private String OrderId;
    private String BackUrl;


    private String TxnType;
    private String ChannelType;
    private String frontUrl;
    private String certId;

    private String encoding;


    private String accessType;
    private String txnTime;
    private String merId;
    private String payTimeout;
    private String currencyCode;
    private String signMethodf;
    private String txnAmt;
    private String signature;


    private String version;

    /**
     * Copied from houtai.PreTradeNo at the start of xiadan. Every pay request sends it as
     * PreTradeNo.
     */
    private String yujiaoliushuihao;

    /**
     * Like the other pay methods, it sends a request only when there is an active network and
     * background data is allowed; otherwise it shows the timeout message. Only this method adds a
     * fixed PayMethod "03" and TerminalType "104" to the body, and it does not use
     * houtai.PayMethod or houtai.terminalType.
     */
    private void pay_money_yinl(String canshua) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && connectivityManager.getBackgroundDataSetting()) {
            Bean5fasong bean5fasong = new Bean5fasong();
            bean5fasong.setPreTradeNo(yujiaoliushuihao);
            bean5fasong.setChannelCode(canshua);
            bean5fasong.setPayMethod("03");
            bean5fasong.setTerminalType("104");
            Gson gson = new Gson();
            String json = gson.toJson(bean5fasong);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            // Retrofit requires a base URL ending in "/". The interface's relative paths resolve
            // under PTurl/api/v1/pay/.
            Retrofit retrofit2 = new Retrofit.Builder()
                    .baseUrl(houtai.PTurl + "/api/v1/pay/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            //创建一个业务借口对象
            Retorfit retorfit2 = retrofit2.create(Retorfit.class);
            Call<Beanyinl> getwx = retorfit2.getyinl(requestBody);
            // On Android, Retrofit delivers these callbacks on the main thread, which is why the
            // code can touch views and start activities directly.
            getwx.enqueue(new Callback<Beanyinl>() {
                @Override
                public void onResponse(Call<Beanyinl> call, Response<Beanyinl> response) {
                    int code = response.code();
                    switch (code) {
                        case 200:
                            url = response.body().getPayUrl();
                            // Any exception while reading the callForm, such as a response without
                            // one, returns before the intent is built. No web screen opens, and
                            // only a log line records it.
                            try {
                                BizType = response.body().getCallForm().getBizType();
                                TxnSubType = response.body().getCallForm().getTxnSubType();
                                OrderId = response.body().getCallForm().getOrderId();
                                BackUrl = response.body().getCallForm().getBackUrl();
                                TxnType = response.body().getCallForm().getTxnType();
                                ChannelType = response.body().getCallForm().getChannelType();
                                frontUrl = response.body().getCallForm().getFrontUrl();
                                certId = response.body().getCallForm().getCertId();
                                encoding = response.body().getCallForm().getEncoding();
                                version = response.body().getCallForm().getVersion();
                                accessType = response.body().getCallForm().getAccessType();
                                txnTime = response.body().getCallForm().getTxnTime();
                                merId = response.body().getCallForm().getMerId();
                                payTimeout = response.body().getCallForm().getPayTimeout();
                                currencyCode = response.body().getCallForm().getCurrencyCode();
                                signMethodf = response.body().getCallForm().getSignMethod();
                                txnAmt = response.body().getCallForm().getTxnAmt();
                                signature = response.body().getCallForm().getSignature();
                                // tradeNo is saved so that state() can later ask for this order's
                                // status.
                                tradeNo = response.body().getTradeNo();
                            } catch (Exception e) {
                                Log.e("参数为空", "参数为空");
                                return;
                            }
                            Intent intent = new Intent(getApplicationContext(), JsWebActivityyinl.class);
                            intent.putExtra("URL", url);
                            intent.putExtra("BizType", BizType);
                            intent.putExtra("TxnSubType", TxnSubType);
                            intent.putExtra("OrderId", OrderId);
                            intent.putExtra("BackUrl", BackUrl);
                            intent.putExtra("TxnType", TxnType);
                            intent.putExtra("ChannelType", ChannelType);
                            intent.putExtra("frontUrl", frontUrl);
                            intent.putExtra("certId", certId);
                            intent.putExtra("encoding", encoding);
                            intent.putExtra("version", version);
                            intent.putExtra("txnTime", txnTime);
                            intent.putExtra("merId", merId);
                            intent.putExtra("payTimeout", payTimeout);
                            intent.putExtra("currencyCode", currencyCode);
                            intent.putExtra("signMethodf", signMethodf);
                            intent.putExtra("txnAmt", txnAmt);
                            intent.putExtra("accessType", accessType);
                            intent.putExtra("signature", signature);
                            Log.e("具体网址", url);
                            startActivity(intent);
                            popwin.dismiss();
                            FLAG = true;
                            break;
                        // For 406 the message is shown only when the body contains "errMsg"; any
                        // other 406 body produces no message.
                        case 406:
                            try {
                                String errcode = response.errorBody().string();
                                // 错误体形如 {"errCode":2101,"errMsg":"..."}
                                if (errcode.contains("errMsg")) {
                                    String message = errMsg(errcode);
                                    SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), message);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        // Every other status, including 500, gets the generic server-error
                        // snackbar.
                        default:
                            SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "服务器异常");
                            break;
                    }
                }

                @Override
                public void onFailure(Call<Beanyinl> call, Throwable t) {
                    SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "网络连接超时");
                }
            });

        } else {
            SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "网络连接超时");
        }
    }

    /**
     * Follows the pay_money_yinl flow but passes the Bean5fasong object straight to getgs, leaving
     * serialization to the Gson converter, and reports through toasts instead of snackbars. The
     * body carries only PreTradeNo and ChannelCode. The six callForm fields are forwarded to
     * JsWebActivity.
     */
    private void pay_money_gs(String canshua) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && connectivityManager.getBackgroundDataSetting()) {
            Bean5fasong bean5fasong = new Bean5fasong();
            bean5fasong.setPreTradeNo(yujiaoliushuihao);
            bean5fasong.setChannelCode(canshua);
            Retrofit retrofit2 = new Retrofit.Builder()
                    .baseUrl(houtai.PTurl + "/api/v1/pay/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            //创建一个业务借口对象
            Retorfit retorfit2 = retrofit2.create(Retorfit.class);
            Call<Beangs> getwx = retorfit2.getgs(bean5fasong);
            getwx.enqueue(new Callback<Beangs>() {
                @Override
                public void onResponse(Call<Beangs> call, Response<Beangs> response) {
                    int code = response.code();
                    switch (code) {
                        case 200:
                            url = response.body().getPayUrl();
                            try {
                                interfaceName = response.body().getCallForm().getInterfaceName();
                                interfaceVersion = response.body().getCallForm().getInterfaceVersion();
                                tranData = response.body().getCallForm().getTranData();
                                merSignMsg = response.body().getCallForm().getMerSignMsg();
                                merCert = response.body().getCallForm().getMerCert();
                                clientType = response.body().getCallForm().getClientType();
                                tradeNo = response.body().getTradeNo();
                            } catch (Exception e) {
                                Log.e("参数为空", "参数为空");
                                return;
                            }
                            Intent intent = new Intent(getApplicationContext(), JsWebActivity.class);
                            intent.putExtra("URL", url);
                            intent.putExtra("interfaceName", interfaceName);
                            intent.putExtra("interfaceVersion", interfaceVersion);
                            intent.putExtra("tranData", tranData);
                            intent.putExtra("merSignMsg", merSignMsg);
                            intent.putExtra("merCert", merCert);
                            intent.putExtra("clientType", clientType);
                            Log.e("具体网址", url);
                            startActivity(intent);
                            popwin.dismiss();
                            FLAG = true;
                            break;
                        case 406:
                            try {
                                String errcode = response.errorBody().string();
                                if (errcode.contains("errMsg")) {
                                    String message = errMsg(errcode);
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }

                @Override
                public void onFailure(Call<Beangs> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "网络连接超时", Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), "无法连接服务器，请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }


    //微信支付
    public void pay_money_wx(String canshua) throws InterruptedException {
        // The 200 branch copies the callApp parameters into fields and hands them to
        // WXPayEntryActivity, which launches the WeChat payment from there. The popup was already
        // dismissed by the click handler before this call.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && connectivityManager.getBackgroundDataSetting()) {
            Bean5fasong bean5fasong = new Bean5fasong();
            bean5fasong.setPreTradeNo(yujiaoliushuihao);
            bean5fasong.setChannelCode(canshua);
            Gson gson = new Gson();
            String json = gson.toJson(bean5fasong);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Retrofit retrofit2 = new Retrofit.Builder()
                    .baseUrl(houtai.PTurl + "/api/v1/pay/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            //创建一个业务借口对象
            Retorfit retorfit2 = retrofit2.create(Retorfit.class);
            Call<Bean6jieshou> getwx = retorfit2.getwx(requestBody);
            getwx.enqueue(new Callback<Bean6jieshou>() {
                @Override
                public void onResponse(Call<Bean6jieshou> call, Response<Bean6jieshou> response) {
                    int code = response.code();
                    Log.e("CODE", "" + code);
                    switch (code) {
                        case 200:
                            appid = response.body().getCallApp().getAppid();
                            partnerid = response.body().getCallApp().getPartnerid();
                            prepayid = response.body().getCallApp().getPrepayid();
                            noncestr = response.body().getCallApp().getNoncestr();
                            timestamp = response.body().getCallApp().getTimestamp();
                            sign = response.body().getCallApp().getSign();
                            tradeNo = response.body().getTradeNo();
                            Log.e("状态tradeNo", tradeNo);
                            Intent intent = new Intent(getApplicationContext(), WXPayEntryActivity.class);
                            intent.putExtra("appid", appid);
                            intent.putExtra("partnerid", partnerid);
                            intent.putExtra("prepayid", prepayid);
                            intent.putExtra("noncestr", noncestr);
                            intent.putExtra("timestamp", timestamp);
                            intent.putExtra("sign", sign);
                            startActivity(intent);

                            break;
                        // 500 gets a fixed snackbar. Every other non-200 code reads the error body
                        // and shows its errMsg, or the raw body text when there is no errMsg.
                        case 500:
                            SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "服务器异常");
                            break;
                        default:
                            try {
                                String errcode = response.errorBody().string();
                                if (errcode.contains("errMsg")) {
                                    String message = errMsg(errcode);
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), errcode, Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

                @Override
                public void onFailure(Call<Bean6jieshou> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "网络连接超时", Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), "无法连接服务器，请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Here callApp is a single order string rather than separate fields, and it is kept in
     * orderInfo for the worker thread to read.
     */
    private void pay_money_zfb(String canshua) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && connectivityManager.getBackgroundDataSetting()) {
            Bean5fasong bean5fasong = new Bean5fasong();
            bean5fasong.setPreTradeNo(yujiaoliushuihao);
            bean5fasong.setChannelCode(canshua);
            Gson gson = new Gson();
            String json = gson.toJson(bean5fasong);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Retrofit retrofit2 = new Retrofit.Builder()
                    .baseUrl(houtai.PTurl + "/api/v1/pay/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            //创建一个业务借口对象
            Retorfit retorfit2 = retrofit2.create(Retorfit.class);
            Call<BeanZfb> getwx = retorfit2.getzfb(requestBody);
            getwx.enqueue(new Callback<BeanZfb>() {
                @Override
                public void onResponse(Call<BeanZfb> call, Response<BeanZfb> getzfb) {
                    int code = getzfb.code();
                    switch (code) {
                        case 200:
                            orderInfo = getzfb.body().getCallApp();

                            Log.e("支付宝订单参数", orderInfo + "");
                            // 必须异步调用
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // payV2 blocks until the user finishes or leaves the Alipay
                                    // flow, which is why it runs on payThread. Its result map goes
                                    // back through mHandler so the outcome is handled on the main
                                    // thread.
                                    PayTask alipay = new PayTask(JiaofeiActivity.this);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    Log.i("msp", result.toString());
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                            popwin.dismiss();
                            FLAG = true;
                            break;
                        case 500:
                            SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "服务器异常");
                            break;
                        default:
                            try {
                                String errcode = getzfb.errorBody().string();
                                if (errcode.contains("errMsg")) {
                                    String message = errMsg(errcode);
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), errcode, Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

                @Override
                public void onFailure(Call<BeanZfb> call, Throwable t) {
                    SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "网络连接超时");
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), "无法连接服务器，请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Uses the same getwx endpoint and Bean6jieshou response as pay_money_wx, but reads only
     * payUrl and tradeNo and opens the URL in ForthWebActivity.
     */
    private void pay_money_sbk(String canshua) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null && connectivityManager.getBackgroundDataSetting()) {
            Bean5fasong bean5fasong = new Bean5fasong();
            bean5fasong.setPreTradeNo(yujiaoliushuihao);
            bean5fasong.setChannelCode(canshua);
            Gson gson = new Gson();
            String json = gson.toJson(bean5fasong);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
            Retrofit retrofit2 = new Retrofit.Builder()
                    .baseUrl(houtai.PTurl + "/api/v1/pay/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            //创建一个业务借口对象
            Retorfit retorfit2 = retrofit2.create(Retorfit.class);
            Call<Bean6jieshou> getwx = retorfit2.getwx(requestBody);
            getwx.enqueue(new Callback<Bean6jieshou>() {
                @Override
                public void onResponse(Call<Bean6jieshou> call, Response<Bean6jieshou> response) {
                    int code = response.code();
                    switch (code) {
                        case 200:
                            // No callForm is needed on this path; the pay URL alone is loaded by
                            // the web screen.
                            url = (String) response.body().getPayUrl();
                            tradeNo = response.body().getTradeNo();
                            Intent intent = new Intent(getApplicationContext(), ForthWebActivity.class);
                            intent.putExtra("URL", url);
                            Log.e("具体网址", url);
                            startActivity(intent);
                            popwin.dismiss();
                            FLAG = true;
                            break;
                        case 500:
                            SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "服务器异常");
                            break;
                        default:
                            try {
                                String errcode = response.errorBody().string();
                                if (errcode.contains("errMsg")) {
                                    String message = errMsg(errcode);
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), errcode, Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }

                @Override
                public void onFailure(Call<Bean6jieshou> call, Throwable t) {
                    SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "网络连接超时");
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "无法连接服务器，请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loading spinner shown in shilihua; xiadan dismisses it on every outcome.
     */
    private Dialog loadingDialog;
    /**
     * Expiry countdown started by xiadan. It is kept in a field so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Fetches the bill for houtai.PreTradeNo from PTurl/api/v1/trade/<number>/ and drives the
     * screen from it. On 200 it stores the channels and display values, formats timeStart, then
     * picks one of three outcomes. Trade state "03" shows as already paid, with the button
     * disabled and no timer. A non-positive expires_in shows the timeout dialog at once. Otherwise
     * a countdown starts. Any other code, or a failure, dismisses the spinner and shows a message,
     * leaving channels null so the confirm button does nothing.
     */
    public void xiadan() {
        //请求链接获取选择支付渠道数据
        yujiaoliushuihao = houtai.PreTradeNo;
        Retrofit retrofit2 = new Retrofit.Builder()
                .baseUrl(houtai.PTurl + "/api/v1/trade/" + yujiaoliushuihao + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        //创建一个业务借口对象
        Retorfit retorfit2 = retrofit2.create(Retorfit.class);
        Call<BeanNewpay> getxuanze = retorfit2.getxuanze();
        getxuanze.enqueue(new Callback<BeanNewpay>() {
            @Override
            public void onResponse(Call<BeanNewpay> call, Response<BeanNewpay> response) {
                int code1 = response.code();
                Log.e("CODE", code1 + "");
                switch (code1) {
                    case 200:
                        channels = response.body().getChannels();
                        biaoti = response.body().getSubject();
                        billAmount = response.body().getBillAmount();
                        bizNo = response.body().getBizNo();
                        timeStart = response.body().getTimeStart();
                        final int expires_in = response.body().getExpires_in();
                        // timeStart is cut by position, not parsed. Characters 0-3, 4-5, 6-7, 8-9
                        // and 10-11 are joined into the pattern yyyy-MM-dd HH:mm, so a value that
                        // starts yyyyMMddHHmm renders in that form. A string shorter than 12
                        // characters makes substring throw.
                        String year = timeStart.substring(0, 4);
                        String mouth = timeStart.substring(4, 6);
                        String day = timeStart.substring(6, 8);
                        String shi = timeStart.substring(8, 10);
                        String friend = timeStart.substring(10, 12);
                        String realT = year + "-" + mouth + "-" + day + " " + shi + ":" + friend;
                        zonge.setText(billAmount);
                        bianhao.setText(bizNo);
                        shijian.setText(realT);
                        yewu.setText(biaoti);
                        // The spinner is dismissed before the state checks, so it never covers the
                        // paid view or the timeout dialog.
                        loadingDialog.dismiss();
                        String ycj = response.body().getTradeState();
                        Log.e("tradeState", ycj);
                        if ("03".equals(ycj)) {
                            zmqueren.setBackgroundColor(Color.parseColor("#9d9d9d"));
                            zmqueren.setText("已 缴 费");
                            zmqueren.setEnabled(false);
                            daojs.setVisibility(View.INVISIBLE);
                            zonge.setText("0.00");
                        } else if (expires_in <= 0) {
                            dialog();
                        } else {
                            // expires_in is in seconds and is multiplied by 1000L so the
                            // millisecond total is computed as a long; the timer ticks once per
                            // second.
                            countDownTimer = new CountDownTimer(expires_in * 1000L, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Shows whole minutes and the remaining seconds: with 125000
                                    // ms left, 125 s becomes 2分5秒.
                                    daojs.setText((millisUntilFinished / 1000) / 60 + "分" + (millisUntilFinished / 1000) % 60 + "秒");
                                }

                                @Override
                                public void onFinish() {
                                    // When time runs out the label switches to the timeout text
                                    // and the non-cancelable dialog appears, leaving closing the
                                    // screen as the only way forward.
                                    daojs.setEnabled(true);
                                    daojs.setText("订单超时");
                                    dialog();
                                }
                            };
                            countDownTimer.start();
                        }
                        break;
                    default:
                        // Any non-200 bill response, including 500, ends here and shows either the
                        // errMsg text or the raw error body.
                        next = false;
                        loadingDialog.dismiss();
                        try {
                            String errcode = response.errorBody().string();
                            if (errcode.contains("errMsg")) {
                                String message = errMsg(errcode);
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), errcode, Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(Call<BeanNewpay> call, Throwable t) {
                // A network failure also dismisses the spinner, leaving the bill labels unfilled.
                loadingDialog.dismiss();
                SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "网络连接超时");
            }
        });
    }

    /**
     * Non-cancelable, so neither back nor an outside tap dismisses it. Its only button finishes
     * the activity without calling setResult, so the caller receives the default canceled result
     * rather than 200 or 500.
     */
    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示：");
        builder.setMessage("订单超时，请重新下单。");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private String biaoti;
    private String timeStart;
    private String bizNo;
    private String billAmount;

    private Titleguoyuan title;

    /**
     * The title bar's back action leaves with result 500, the same code the hardware back key sets
     * in onKeyDown.
     */
    private void setStyle() {
        title = (Titleguoyuan) findViewById(R.id.a);
        title.settitleName("支付");
        title.onback(new Titleguoyuan.onchenck() {
            @Override
            public void back(View v) {
                setResult(500);
                finish();
            }
        });
    }

    /**
     * Back always finishes with result 500, even while a payment screen has been launched, and
     * returns false; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(500);
            finish();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Cancelling the timer stops its onFinish from opening the timeout dialog after the activity
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Runs every time the user comes back to this screen, for example from a payment screen. It
     * repeats the errCode check, queries the order status when "state" holds 2, and then stores 1
     * so that value does not trigger another query on the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        huidiao();
        if (Shareprefrence_almerix.getintence(this).getint("state") == 2) {
            state();
        }
        Shareprefrence_almerix.getintence(this).putint("state", 1);
    }

    /**
     * Asks PTurl/api/v1/order/ for the status of tradeNo, the trade number saved by the last
     * successful pay request. Only state "03" closes the screen, with a toast and result 200; any
     * other state leaves it open so the user can try again.
     */
    public void state() {
        Retrofit retrofit3 = new Retrofit.Builder()
                .baseUrl(houtai.PTurl + "/api/v1/order/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        //创建一个业务借口对象
        Retorfit retorfit2 = retrofit3.create(Retorfit.class);
        Call<Beanstate> getstate = retorfit2.getstate(tradeNo);
        getstate.enqueue(new Callback<Beanstate>() {
            @Override
            public void onResponse(Call<Beanstate> call, Response<Beanstate> response) {
                int code = response.code();
                switch (code) {
                    case 200:
                        String ycj = response.body().getTradeState();
                        if ("03".equals(ycj)) {
                            Toast.makeText(JiaofeiActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                            success();
                        }
                        break;
                    case 500:
                        SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "服务器异常");
                        break;
                    // Error bodies without errMsg get the generic server message here, unlike the
                    // pay methods, which show the raw body.
                    default:
                        try {
                            String errcode = response.errorBody().string();
                            if (errcode.contains("errMsg")) {
                                String message = errMsg(errcode);
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "服务器异常", Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(Call<Beanstate> call, Throwable t) {
                SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "网络连接超时");
            }
        });

    }

}
