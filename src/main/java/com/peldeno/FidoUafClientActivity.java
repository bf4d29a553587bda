/*
 * Receives a FIDO UAF request from another app through the launching intent, checks it, and hands
 * it to a registration or authentication operation, or replies with an error bundle and closes.
 * onCreate passes the intent to processUAFIntentType, which stores it in callingIntent. uafError
 * needs that field set first, because it writes its reply into that same intent. The message extra
 * is unwrapped by extract, checked for a Reg or Auth operation and its format, paired with a facet
 * id derived from the calling package, and packed into a FidoEntry for the proxy to run. Error
 * replies go back with RESULT_OK; the errorCode extra carries the outcome.
 */
package com.peldeno;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.talvevo.fido.client.op.Auth;
import cn.com.talvevo.fido.client.op.FidoOpProxy;
import cn.com.talvevo.fido.client.op.IFidoOp;
import cn.com.talvevo.fido.client.op.Reg;
import cn.com.talvevo.fido.msg.client.UAFIntentType;
import cn.com.talvevo.fido.util.Constant;
import cn.com.talvevo.fido.util.ErrorCode;
import cn.com.talvevo.fido.util.FidoEntry;
import cn.com.talvevo.fido.util.FidoUafUtils;
import cn.com.talvevo.fido.util.LogUtil;
import cn.com.talvevo.fido.util.MessageValidUtil;
import cn.com.talvevo.fido.util.PkiTool;
import cn.com.talvevo.fido.util.UafIntentResultType;
import cn.com.talvevo.finger.constant.PNXFingerConstant;

import com.almerix.next.R;

import org.json.JSONObject;

public class FidoUafClientActivity extends Activity {

    private String UAF_LOG = "UAF_LOG";
    public String fidoIntentType = "";
    private Intent callingIntent;
    private String appFacetId;
    private String channelBindings = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.duih_almerix);

        Intent intent = getIntent();
        processUAFIntentType(intent);
    }

    /**
     * Returns the value stored under "uafProtocolMessage" as text. A null or unparsable input, or
     * a missing key, yields "" instead of an exception, so callers test for an empty result.
     */
    private String extract(String inMsg) {
        String outMsg = "";
        try {
            JSONObject jobj = new JSONObject(inMsg);
            outMsg = jobj.getString("uafProtocolMessage");
        } catch (Exception e) {
            outMsg = "";
        }
        return outMsg;
    }

    public void processUAFIntentType(Intent idata) {

        LogUtil.i(UAF_LOG, "=====client op start =========");
        // These are shared static fields of the library, set before any operation is built. They
        // stay in effect for any later operation in the same process.
        PNXFingerConstant.FINGER_SCAN = com.eldero.android.R.mipmap.hb_app_logo;
        PNXFingerConstant.COLORlACCENT = com.eldero.android.R.layout.jc_layout_base;
        Constant.FIDOINPUTPASSWORD = com.eldero.android.R.layout.general_default_imagebg2_1;
        Constant.FIDOETINPUTPASSWORD_PW = R.id.config;
        callingIntent = idata; // 初始化， intent对象

        String callingPackage = getCallingPackage();// 返回了客户端的包名，如果客户端在接受时，callingActivity不为0，则返回Null。
        LogUtil.i(UAF_LOG, "client Received app packeage => " + callingPackage);

        Bundle extras = idata.getExtras();
        String requestType = "";

        LogUtil.d(UAF_LOG, "client Received request via intent => " + UafIntentResultType.showBundleData(extras));

        // With no extras, nothing is sent back and the activity stays open.
        if (extras != null) {

            requestType = (String) extras.get("UAFIntentType");
            LogUtil.i(UAF_LOG, "client UAFIntentType => " + requestType);
            if (requestType != null) {
                fidoIntentType = requestType;
            } else {
                LogUtil.e(UAF_LOG, " intent type is empty.");
                uafError(ErrorCode.PROTOCOL_ERROR.getID(), null);
                return;
            }

            // Only UAF_OPERATION is handled. Any other type gets an error reply with no
            // UAFIntentType in it.
            if (requestType.equals(UAFIntentType.UAF_OPERATION.name())) {

                String fido = (String) extras.get("message");
                LogUtil.i(UAF_LOG, "client Req[message] => " + fido);
                // Stored in a field and logged here; the FidoEntry built below does not receive
                // it.
                channelBindings = (String) extras.get("channelBindings");
                LogUtil.i(UAF_LOG, "channelBindings->" + channelBindings);
                // ////////////校验请求协议的合法性//////////////////
                String extractedFido = extract(fido);
                // An empty result means the message extra was missing, was not JSON, or lacked
                // uafProtocolMessage.
                if (extractedFido.isEmpty()) {
                    uafError(ErrorCode.PROTOCOL_ERROR.getID(), UafIntentResultType.getResultType(fidoIntentType));
                    return;
                }

                appFacetId = PkiTool.getFacetId(this, callingPackage);
                LogUtil.i(UAF_LOG, "client appFacetId => " + appFacetId);

                // This is a plain substring test on the quoted op name anywhere in the text, not
                // only in header.op.
                if (!extractedFido.contains("\"Reg\"") && !extractedFido.contains("\"Auth\"")) {
                    uafError(ErrorCode.PROTOCOL_ERROR.getID(), UafIntentResultType.getResultType(fidoIntentType));
                    return;
                }

                String errMsg = "";
                // If both names appear, Reg wins. The proxy choice below uses the same order, so
                // validation and execution agree.
                if (extractedFido.contains("\"Reg\"")) {
                    errMsg = MessageValidUtil.Regformat(extractedFido);
                } else if (extractedFido.contains("\"Auth\"")) {
                    errMsg = MessageValidUtil.authformat(extractedFido);
                }
                // The validators return "" when the message is valid; any other text is the reason
                // it failed.
                if (!"".equals(errMsg)) {
                    LogUtil.e(UAF_LOG, "errMsg : " + errMsg);
                    uafError(ErrorCode.PROTOCOL_ERROR.getID(), UafIntentResultType.getResultType(fidoIntentType));
                    return;
                }

                // Check appFacetId
                if (TextUtils.isEmpty(appFacetId)) {
                    LogUtil.e(UAF_LOG, "====>processOp failed. appFacetId is null or empty");
                    uafError(ErrorCode.UNTRUSTED_FACET_ID.getID(), UafIntentResultType.getResultType(fidoIntentType));
                    return;
                }
                // Check appId
                String appId = FidoUafUtils.extractAppId(extractedFido);
                // A message whose header carries a non-empty appID is rejected here. Only requests
                // with an empty appID, like the sample in MainActivity, reach execution.
                if (!appId.isEmpty()) {
                    uafError(ErrorCode.PROTOCOL_ERROR.getID(), UafIntentResultType.getResultType(fidoIntentType));
                    return;
                }

                IFidoOp fidoOp = new FidoOpProxy();
                if (extractedFido.contains("\"Reg\"")) {
                    fidoOp.setFido(new Reg());
                } else {
                    fidoOp.setFido(new Auth());
                }

                // Carries everything the operation needs: this activity as context, the facet id
                // and the unwrapped message. FIDO_FINGER selects fingerprint verification.
                FidoEntry fidoEntry = new FidoEntry();
                fidoEntry.setCtx(this);
                fidoEntry.setBind("0");
                // The software certificate store; the user is verified by fingerprint.
                fidoEntry.setIdentifyFlag("STORAGEAREA");
                fidoEntry.setHardType("");
                fidoEntry.setAppMode(Constant.FIDO_FINGER);
                fidoEntry.setFaceId(appFacetId);
                fidoEntry.setUafMsg(extractedFido);

                fidoOp.setFidoEntry(fidoEntry);
                try {
                    // Failures here are logged and answered with an error bundle.
                    fidoOp.excute();
                } catch (Exception e) {
                    LogUtil.e(e.toString());
                    uafError(ErrorCode.PROTOCOL_ERROR.getID(), UafIntentResultType.getResultType(fidoIntentType));
                }

            } else {
                LogUtil.e(UAF_LOG, "Unknown intent type.");
                uafError(ErrorCode.PROTOCOL_ERROR.getID(), null);
                return;
            }
        }
    }

    /**
     * Builds a reply holding errorCode, componentName and an empty message. UAFIntentType is added
     * only when non-null. The reply is merged into the caller's own intent, so the empty "message"
     * overwrites the request's message. When the type is null, the request's original
     * UAFIntentType stays in the reply. If callingIntent was never set, nothing is returned and
     * the activity is not finished.
     */
    private void uafError(short errorCode, String uafintentType) {
        if (callingIntent != null) {
            Bundle bundle = new Bundle();
            String response = "";
            if (uafintentType != null) {
                bundle.putString("UAFIntentType", uafintentType);
            }
            bundle.putString("componentName", getPackageName());
            bundle.putShort("errorCode", errorCode);
            bundle.putString("message", response);
            callingIntent.putExtras(bundle);
            LogUtil.i(UAF_LOG, "client back via Resp => " + UafIntentResultType.showBundleData(bundle));

            // Return the error response to the caller
            setResult(RESULT_OK, callingIntent);

            finish();
        }

    }
}
