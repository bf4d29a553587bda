/*
 * Runs a WeChat app payment and receives its result in one activity, choosing by whether the
 * launch intent carries an "appid" extra. With the extra, pay_money_wx checks the network, copies
 * six signed order fields from the intent into a PayReq, sends it through the SDK, stores state 2
 * in shared preferences and finishes at once. Without it, the activity was opened by the WeChat
 * callback: it builds the SDK handle and lets handleIntent route the result to onResp, which shows
 * a message and finishes for the result codes it knows. The api field holds the shared SDK handle
 * for both paths and for onNewIntent.
 */
package com.almerix.next.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.almerix.next.JiaofeiActivity;
import com.almerix.next.Shareprefrence_almerix;
import com.almerix.next.SnackBar_almerix;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    /**
     * Starts as a fixed default and is overwritten from the intent before any payment request is
     * built.
     */
    private String appid = "123456789";
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;

    private PayReq request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("进来了", "进来了");
        // The callback intent from WeChat has no "appid" extra, while a payment launch must carry
        // one, so a missing extra selects result handling.
        if (getIntent().getStringExtra("appid") == null) {//微信回调：只处理支付结果，不再发起支付
            api = WXAPIFactory.createWXAPI(getApplicationContext(), null);
            api.handleIntent(getIntent(), this);
            return;
        }
        try {
            pay_money_wx();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Uses the handle created in onCreate; setIntent first makes later getIntent calls see
        // this new intent.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.e("返回值", "" + resp.errCode);
            // In the WeChat SDK, -2 is a user cancel: the activity just closes with no message.
            if(resp.errCode== -2){
                Log.e("回调-2","回调-2");
                finish();
            }
            if (resp.errCode == 0) {
                SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "支付成功");
                finish();

            }
            // In the WeChat SDK, -1 is a general error: errCode -1 is saved to preferences for
            // other screens, then the payment screen is reopened. Result codes other than 0, -1
            // and -2 leave the activity open.
            if (resp.errCode == -1) {
                Shareprefrence_almerix.getintence(WXPayEntryActivity.this).putint("errCode", -1);
                SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "参数错误");
                finish();
                Intent intent = new Intent(getApplicationContext(),JiaofeiActivity.class);
                startActivity(intent);
            }
        }
    }

    public void pay_money_wx() throws InterruptedException {
        ConnectivityManager
                cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        // Without an active network, only a snackbar is shown and the activity stays open with no
        // request sent.
        if (info == null || !cwjManager.getBackgroundDataSetting()) {
            SnackBar_almerix.getintence().tishi(getWindow().getDecorView(), "无法连接服务器，请检查网络连接");
        } else {
            appid = getIntent().getStringExtra("appid");
            partnerid = getIntent().getStringExtra("partnerid");
            prepayid = getIntent().getStringExtra("prepayid");
            noncestr = getIntent().getStringExtra("noncestr");
            timestamp = getIntent().getStringExtra("timestamp");
            sign = getIntent().getStringExtra("sign");
            Log.e("appid", appid);


            api = WXAPIFactory.createWXAPI(getApplicationContext(), null);
            api.registerApp(appid);
            api.handleIntent(getIntent(), this);

            request = new PayReq();
            request.appId = appid;
            request.partnerId = partnerid;

            // The WeChat SDK expects this fixed package value for app payments; the other fields
            // must match the server-side signed order or the payment is rejected.
            request.packageValue = "Sign=WXPay";
            request.timeStamp = timestamp;
            request.nonceStr = noncestr;
            request.prepayId = prepayid;
            request.sign = sign;
            // sendReq returns false when the request cannot be handed to WeChat.
            if (!api.sendReq(request)) {//未安装微信（或版本不支持），无法调起支付
                Toast.makeText(getApplicationContext(), "未安装微信，无法使用微信支付", Toast.LENGTH_SHORT).show();
            }
            // Saved and finished whether or not sendReq succeeded, so the result arrives later
            // through the callback path.
            Shareprefrence_almerix.getintence(WXPayEntryActivity.this).putint("state",2);
            finish();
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


}
