/*
 * Derives identifiers from key material and app signatures, and hands results back to the calling
 * Activity. The getAlias overloads take a SHA-1 digest of public key bytes through a JCrypto
 * session named "JSOFT_LIB" and Base64-encode it; they differ only in their input and in how they
 * handle failure. getFacetId builds a comma-separated list of "android:apk-key-hash:" entries from
 * a package's signing certificates. uafError and uafSuc put the UAF result keys into the
 * Activity's intent, set RESULT_OK and finish the Activity.
 */
package cn.com.talvevo.fido.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.log.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @Title:计算证书的公钥alias
 */
public class PkiTool {

    /**
     * 生成公钥指纹alias
     *
     * @param key
     * @return 公钥SHA1摘要的Base64编码
     * @throws Exception
     */
    public static String getAlias(JKey key) throws Exception {

        try {
            // Each call initializes the library and then opens its session under the same name.
            JCrypto.getInstance().initialize("JSOFT_LIB", null);
            Session session = JCrypto.getInstance()
                    .openSession("JSOFT_LIB");
            Mechanism mech = new Mechanism("SHA1");
            byte[] dig = session.digest(mech, key.getKey());

            // Bouncy Castle encodes without line breaks, so the 20-byte SHA-1 digest becomes a
            // 28-character string ending in one "=".
            return new String(org.bouncycastle.util.encoders.Base64.encode(dig));
        } catch (PKIException e) {

            Log.e("PKIException",
                    "generate Cert pubkey digest error", e);
            // A PKI failure surfaces as a PNXClientException carrying this error code rather than
            // as a fallback value.
            throw new PNXClientException("C0000109", e);
        }
    }
    /**
     * Unlike the JKey overload, a PKI failure here is logged and an empty string is returned, so
     * callers must check for "".
     */
    public static String getAlias(byte[] publicKey){

        String alias = "";
        try {
            JCrypto.getInstance().initialize("JSOFT_LIB", null);
            Session session = JCrypto.getInstance()
                    .openSession("JSOFT_LIB");
            Mechanism mech = new Mechanism("SHA1");
            byte[] dig = session.digest(mech, publicKey);

            alias = new String(org.bouncycastle.util.encoders.Base64.encode(dig));
        } catch (PKIException e) {
            Log.e("PKIException",
                    "generate Cert pubkey digest error", e);
        }
        return alias;
    }


    @SuppressWarnings("unused")
    public static String getAlias(X509Cert cert) {

        // This preset value is what the method returns if the digest throws PKIException.
        String alias = "11111111111";
        try {
            JCrypto.getInstance().initialize("JSOFT_LIB", null);
            Session session = JCrypto.getInstance()
                    .openSession("JSOFT_LIB");
            Mechanism mech = new Mechanism("SHA1");
            byte[] dig = session.digest(mech, cert.getPublicKey().getKey());
            alias = new String(org.bouncycastle.util.encoders.Base64.encode(dig));
            return alias;
        } catch (PKIException e) {
            Log.e("PKIException",
                    "generate Cert pubkey digest error", e);
            return alias;
        }

    }

    /**
     * 获取客户端的安全签名
     *
     * @param context
     * @param callingPackageName
     * @return facetId，出错时返回null
     */
    public static String getFacetId(Context context, String callingPackageName) {
        StringBuffer ret = new StringBuffer();
        String comma = "";
        try {
            // A null package name throws here and ends in the generic catch, returning null; an
            // empty name returns "" without any lookup.
            if (!callingPackageName.isEmpty()) {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        callingPackageName, PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                // Adds one entry per signing certificate, joined by commas, with no comma before
                // the first entry.
                for (Signature sign : signatures) {
                    MessageDigest messageDigest = null;
                    messageDigest = MessageDigest.getInstance("SHA1");
                    messageDigest.update(sign.toByteArray());

                    // Flag 0 is Base64.DEFAULT, which ends the output with a newline. A 20-byte
                    // SHA-1 gives 28 characters ending in one "=", plus that newline. The
                    // substring below drops both, leaving 27 characters.
                    String currentSignature = Base64.encodeToString(messageDigest.digest(), 0);
                    ret.append(comma);
                    ret.append("android:apk-key-hash:");
                    ret.append(currentSignature.substring(0, currentSignature.length() - 2));
                    comma = ",";
                }
            }
            LogUtil.d("getFacetId: " + ret.toString());
            return ret.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getFacetId", "getFacetId is NameNotFoundException ===> " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("getFacetId", "getFacetId is NoSuchAlgorithmException ===> " + e.toString());
        } catch (Exception e) {
            Log.e("getFacetId", "getFacetId is Exception ===> " + e.toString());
        }
        // Any lookup or digest failure ends here. null signals failure, as distinct from the ""
        // returned for an empty package name.
        return null;
    }

    /**
     * 错误回调
     *
     * @param errorCode
     * @param uafintentType
     * @param ctx
     * @param errMsg
     */
    public static void uafError(short errorCode, String uafintentType, Context ctx, String errMsg) {
        // ctx must be an Activity; any other Context makes this cast throw ClassCastException.
        Activity act = (Activity) ctx;
        String response = errMsg;


        Bundle bundle = new Bundle();
        // UAFIntentType is left out when null, so receivers must treat that key as optional.
        if (uafintentType != null) {
            bundle.putString("UAFIntentType", uafintentType);
        }
        bundle.putString("componentName", act.getPackageName());
        bundle.putShort("errorCode", errorCode);
        bundle.putString("message", response);

        // Put results into Intent
        act.getIntent().putExtras(bundle);
        LogUtil.i("FIDO_UAF_LOG", "client back via Resp => " + UafIntentResultType.showBundleData(bundle));
        // The result code is always RESULT_OK, with the error carried in errorCode and message.
        // The bundle is added to the Activity's own launch intent, which finish then returns to
        // the caller.
        act.setResult(Activity.RESULT_OK, act.getIntent());
        act.finish();
    }

    public static void uafSuc(short errorCode, String uafintentType, android.app.Activity ctx, String response) {

        // Reuses the launch intent and the same bundle keys as uafError, with errorCode taken from
        // ErrorCode.NO_ERROR.
        Intent intent = ctx.getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("UAFIntentType", uafintentType);
        bundle.putString("componentName", ctx.getPackageName());
        bundle.putShort("errorCode", ErrorCode.NO_ERROR.getID());
        bundle.putString("message", response);
        intent.putExtras(bundle);
        ctx.setResult(Activity.RESULT_OK, intent);
        ctx.finish();
    }
}
