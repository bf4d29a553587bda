/*
 * Cordova plugin that turns the "hbpay" action from web content into a payment screen and answers
 * the web side with the payment outcome.
 */
package com.eldero.android.base.jssdk.pay;

import android.content.Intent;

import com.fenghj.android.utilslibrary.StringUtils;
import com.fenghj.android.utilslibrary.ToastUtils;
import com.almerix.next.JiaofeiActivity;
import com.eldero.android.jssdklib.BaseCordovaPlugin;

import org.json.JSONArray;
import org.json.JSONException;

public class HBPayPlugin extends BaseCordovaPlugin{

    @Override
    protected boolean execute(String action, JSONArray args) throws JSONException {
        boolean isok = true;
        if ("hbpay".equals(action)) {
            // Expects at least four string arguments: payment URL, pre-trade number, payment
            // method and terminal type; fewer makes getString throw JSONException.
            payToBeecloud(args.getString(0), args.getString(1), args.getString(2), args.getString(3));
        } else {
            isok = false;
        }
        return isok;
    }

    /**
     * 支付方法
     */
    private void payToBeecloud(String PTurl, String PreTradeNo, String PayMethod, String terminalType) { // 支付请求
        // With an empty URL or trade number only a toast is shown and no screen opens.
        if (StringUtils.isEmpty(PTurl) || StringUtils.isEmpty(PreTradeNo)) {
            ToastUtils.showShort("订单或地址无效！");
        } else {
            JiaofeiActivity.intentActivity(cordova.getActivity(), PTurl, PreTradeNo, PayMethod, terminalType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 100 with result code 200 counts as success; every other result,
        // including a cancelled screen, is reported as an error.
        if (requestCode == 100 && resultCode == 200) {
            mCallbackContext.success("支付成功!");
        } else {
            mCallbackContext.error("支付失败!");
        }
    }
}
