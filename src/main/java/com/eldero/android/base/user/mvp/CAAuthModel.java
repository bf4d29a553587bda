/*
 * Drives a certificate enrollment and a certificate-based login through the PNX client SDK and
 * three HTTP calls. Enrollment starts with requestCaAuthOne, whose response fills subject,
 * authCode, refCode and reqSN. createP10 then builds a certificate request, requestCaAuthTwo sends
 * it with those values, and saveSupport imports the returned p7b and reports applySuccess. Login
 * runs getSupportList to list local certificates, then authCode builds a credential for the chosen
 * one and requestCaAuthThree posts it, ending in authSuccess with the returned uuid. The pwd field
 * links the steps: requestCaAuthOne or authCode sets it, and createP10 and saveSupport read it.
 */
package com.eldero.android.base.user.mvp;

import android.content.Context;

import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.auth.AuthenticationSupport;
import cn.com.talvevo.pnxclient.cert.CertSupport;
import cn.com.talvevo.pnxclient.demo.SelectCertItem;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.pojo.CertEntry;

import com.fenghj.android.utilslibrary.ToastUtils;
import com.eldero.android.config.BaseRequestUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @description ca授权登录 ：1、去服务器申请访问权限 2、创建ca证书的p10文件 3、保存颁发的证书p7b文件 4、提取本地的证书信息 5、填入密码，生成authcode
 */
public class CAAuthModel {
    private Context mContext;
    private UserConstract.caAuthCallback callback;
    /**
     * SDK context obtained in initSDKey; certSupport and caAuthSupport are both created from this
     * one instance after the key store init attempt.
     */
    private PNXClientContext pnxclient;
    private CertSupport certSupport;
    private AuthenticationSupport caAuthSupport;
    /**
     * subject, authCode and refCode are filled from the step-one response and read later by
     * createP10 and requestCaAuthTwo; they stay empty strings until a successful response arrives.
     */
    private String subject = "";
    private String authCode = "";
    private String refCode = "";
    /**
     * Only requestCaAuthOne assigns reqSN, and requestCaAuthTwo reads it from this field.
     */
    private String reqSN = "";
    /**
     * Key password shared between steps; null until requestCaAuthOne, authCode or caAuthDemo
     * assigns it, and createP10 and saveSupport read whatever value it holds when they run.
     */
    private String pwd;
    /**
     * Application id passed to createAuthCredential in authCode.
     */
    private String appId = "testApp";

    /**
     * The SDK is set up in the constructor, so every public method can use certSupport and
     * caAuthSupport right after construction; callback receives all results.
     */
    public CAAuthModel(Context mContext, UserConstract.caAuthCallback callback) {
        this.mContext = mContext;
        this.callback = callback;
        initSDKey();
    }

    /**
     * Gets the SDK instance, then opens the key store; if that throws, only a toast is shown and
     * both support objects are still created from the same instance.
     */
    private void initSDKey() {
        pnxclient = PNXClientContext.getInstance(mContext, "0");
        try {
            String path = "STORAGEAREA";
            pnxclient.initKeyStore(path, "");
        } catch (PNXClientException e) {
            e.printStackTrace();
            ToastUtils.showShort("初始化证书管理器失败");
        }
        certSupport = pnxclient.createCertSupport();
        caAuthSupport = pnxclient.createAuthenticationSupport();
    }

    /**
     * 3、保存颁发的证书p7b文件
     */
    public void saveSupport(String p7b) {
        try {
            // Imports the issued p7b under the same pwd used when the P10 was built. A false
            // result and a PNXClientException both end in applyFail.
            boolean result = certSupport.importCertWithP7b(pwd, "RSA", p7b, "", "", "", "");
            if (result) {
                ToastUtils.showShort("保存证书成功");
                callback.applySuccess();
            } else {
                ToastUtils.showShort("保存证书失败");
                callback.applyFail();
            }
        } catch (PNXClientException e) {
            e.printStackTrace();
            ToastUtils.showShort("保存证书失败" + e.toString());
            callback.applyFail();
        }
    }

    /**
     * 4、提取本地的证书信息
     */
    public void getSupportList() {
        // The callback always receives a non-null list. A null list from the SDK becomes an empty
        // list. On PNXClientException applyFail is called instead.
        List<SelectCertItem> certItemList = new ArrayList<>();
        try {
            List<CertEntry> certEntryList = certSupport.getCertList();
            if (certEntryList != null) {
                for (int i = 0; i < certEntryList.size(); i++) {
                    // Each SDK entry is wrapped one to one, so the list keeps the SDK's order and
                    // size.
                    certItemList.add(new SelectCertItem(certEntryList.get(i)));
                }
            }
            callback.getCaAuthList(certItemList);
        } catch (PNXClientException e) {
            e.printStackTrace();
            callback.applyFail();
        }
    }

    /**
     * 5、填入密码，生成authcode
     */
    public void authCode(SelectCertItem certItem, String pwd) {
        // Overwrites the shared password, which createP10 and saveSupport also read.
        this.pwd = pwd;
        CertEntry certEntry = certItem.getCertEntry();
        try {
            // Builds a credential for the entry's alias with pwd and appId; the result is sent as
            // the xml parameter of step three. Any SDK exception here stops the flow before a
            // network call is made.
            String authcredential = caAuthSupport.createAuthCredential(certEntry.getAilas(), pwd, appId);
            requestCaAuthThree(authcredential);
        } catch (PNXClientException e) {
            e.printStackTrace();
            ToastUtils.showShort("校验失败!");
            callback.applyFail();
        }
    }

    /**
     * 2、创建ca证书的p10文件
     */
    public void createP10(String subject) {
        try {
            // Requests a 2048-bit RSA key protected by the pwd field. The result goes to step two.
            String p10 = certSupport.requestP10WitchCredential(subject, pwd, 2048, "RSA");
            // Step two starts only after the P10 is built; on an exception no request is sent.
            requestCaAuthTwo(p10);
        } catch (PNXClientException e) {
            e.printStackTrace();
            ToastUtils.showShort("证书申请失败!");
            callback.applyFail();
        }
    }

    /**
     * 测试
     */
    public void caAuthDemo() {
        // Replaces step one with a fixed response and a fixed password, then continues into
        // createP10 and the rest of enrollment. Unlike requestCaAuthOne, it does not read reqSN,
        // and on failure it shows a toast without calling applyFail.
        pwd = "qwe123";
        String result = "{\n    \"success\": true,\n    \"code\": null,\n    \"message\": null,\n    \"params\": {\n        \"reqSN\": \"LCUTD7C04L1UA0BH2QLU\",\n        \"authCode\": \"NX7AGLUP6K88A3HE\",\n        \"status\": \"success\",\n        \"subject\": \"CN=申请证书6,T=240006686205610001,L=河北省,L=石家庄,ST=长安区,OU=01,O=HE,C=CN\",\n        \"userInfoId\": \"NW3JBEOKGCHGJMXWBFSAZX5GGE2S6ETMASPXFJZE\",\n        \"refCode\": \"555706FDE2237C86\",\n        \"msg\": \"证书申请成功!\"\n    }\n}";
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.optBoolean("success", false)) {
                JSONObject jsonParam = jsonObject.optJSONObject("params");
                subject = jsonParam.optString("subject", "");
                authCode = jsonParam.optString("authCode", "");
                refCode = jsonParam.optString("refCode", "");
                createP10(subject);
            } else {
                ToastUtils.showShort("证书申请失败!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort("证书申请失败!");
        }
    }

    /**
     * 1、去服务器申请访问权限,申请证书需要实名认证
     */
    public void requestCaAuthOne(String userName, String identityNumber, String mobile, String pwd, String areaId, String areaName, String accountId) {
        // Saved before the request so that createP10 and saveSupport can use it when the
        // asynchronous response arrives.
        this.pwd = pwd;
        try {
            // Free-text values are URL-encoded as UTF-8 before going into the query URL. Java
            // always supports UTF-8, so the catch is not expected to run.
            userName = URLEncoder.encode(userName, "UTF-8");
            areaId = URLEncoder.encode(areaId, "UTF-8");
            areaName = URLEncoder.encode(areaName, "UTF-8");
            accountId = URLEncoder.encode(accountId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String hwsUrl = BaseRequestUrl.getInstance().getCaAuthOne(userName, identityNumber, mobile, areaId, areaName, accountId);
        RequestParams params = new RequestParams(hwsUrl);
        // 1000 * 60 = 60000 ms, a 60-second connect timeout, the same value every request here
        // uses.
        params.setConnectTimeout(1000 * 60);
        // Asynchronous GET: the method returns at once, and the callback continues the flow.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success", false)) {
                        JSONObject jsonParam = jsonObject.optJSONObject("params");
                        // These must be stored before createP10 runs, because requestCaAuthTwo
                        // reads them from the fields rather than taking them as arguments.
                        subject = jsonParam.optString("subject", "");
                        authCode = jsonParam.optString("authCode", "");
                        refCode = jsonParam.optString("refCode", "");
                        reqSN = jsonParam.optString("reqSN", "");
                        createP10(subject);
                    } else {
                        ToastUtils.showShort("证书申请失败，请检查输入信息!");
                        callback.applyFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort("证书申请失败，请检查输入信息!");
                    callback.applyFail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort("证书申请失败，请检查输入信息!");
                callback.applyFail();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void requestCaAuthTwo(String p10) {
        try {
            // The P10 goes in the query string of the step-two URL, hence the encoding.
            p10 = URLEncoder.encode(p10, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String hwsUrl = BaseRequestUrl.getInstance().getCaAuthTwo(reqSN, authCode, refCode, p10);
        RequestParams params = new RequestParams(hwsUrl);
        params.setConnectTimeout(1000 * 60);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success", false)) {
                        JSONObject jsonParam = jsonObject.optJSONObject("params");
                        // A missing p7b becomes an empty string and is still passed to
                        // saveSupport, where the SDK import decides the outcome.
                        String p7b = jsonParam.optString("p7b", "");
                        saveSupport(p7b);
                    } else {
                        ToastUtils.showShort("证书申请失败，请检查输入信息!");
                        callback.applyFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort("证书申请失败，请检查输入信息!");
                    callback.applyFail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort("证书申请失败，请检查输入信息!");
                callback.applyFail();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void requestCaAuthThree(String xml) {
        String hwsUrl = BaseRequestUrl.getInstance().getCaAuthThree(xml);
        RequestParams params = new RequestParams(hwsUrl);
        // The credential goes both into the URL built by getCaAuthThree and into the POST body
        // under the name xml.
        params.addBodyParameter("xml", xml);
        params.setConnectTimeout(1000 * 60);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optBoolean("success", false)) {
                        JSONObject jsonParam = jsonObject.optJSONObject("params");
                        // The uuid, empty if absent, is handed to authSuccess as the login result.
                        String useId = jsonParam.optString("uuid", "");
                        callback.authSuccess(useId);
                    } else {
                        ToastUtils.showShort("证书校验失败!");
                        callback.applyFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort("证书校验失败!");
                    callback.applyFail();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort("证书校验失败!");
                callback.applyFail();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
