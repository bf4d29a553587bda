// Stand-in for the Alipay SDK's authorisation (com.alipay.sdk.app.AuthTask), not served anywhere:
// a sign-in service that is not rebuilt. It always answers "not authorised" (resultStatus 4000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    /** Answers resultStatus "4000" (not authorised), an empty result and a memo. */
    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "未授权");
        return result;
    }
}
