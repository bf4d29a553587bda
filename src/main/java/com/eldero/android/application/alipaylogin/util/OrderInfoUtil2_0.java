package com.eldero.android.application.alipaylogin.util;

import android.util.Base64;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the signed request of an Alipay authorisation: its parameters, the URL-encoded text of
 * them (keys sorted) and the RSA-SHA256 signature of the plain text.
 */
public class OrderInfoUtil2_0 {

    public static Map<String, String> buildAuthInfoMap(String pid, String appId, String targetId) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("app_id", appId);
        map.put("pid", pid);
        map.put("target_id", targetId);
        map.put("method", "alipay.open.auth.sdk.code.get");
        map.put("scope", "kuaijie");
        map.put("auth_type", "AUTHACCOUNT");
        map.put("sign_type", "RSA2");
        return map;
    }

    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /** "sign=" and the URL-encoded signature; just "sign=" when the key does not sign. */
    public static String getSign(Map<String, String> map, String rsaKey) {
        String signature = "";
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(key);
            signer.update(join(map, false).getBytes(StandardCharsets.UTF_8));
            signature = URLEncoder.encode(Base64.encodeToString(signer.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "sign=" + signature;
    }

    private static String join(Map<String, String> map, boolean encode) {
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = map.get(key);
            try {
                sb.append(key).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            } catch (java.io.UnsupportedEncodingException e) {
                sb.append(key).append('=').append(value);
            }
        }
        return sb.toString();
    }
}
