package cn.com.talvevo.fido;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a relying party hands the UAF client (its package, signed with a key, and requests as a
 * FIDO server issues them) and the reading of the client's answers (UAFV1TLV assertions).
 */
public final class UafFixture {

    public static final String RP = "com.example.relyingparty";

    public static final String CHALLENGE = "Y2hhbGxlbmdlLTEyMzQ1Ng";

    /** Installs the relying party's package with the given signing certificates. */
    public static void installRelyingParty(Context ctx, byte[]... signingCerts) {
        PackageInfo info = new PackageInfo();
        info.packageName = RP;
        info.signatures = new Signature[signingCerts.length];
        for (int i = 0; i < signingCerts.length; i++) {
            info.signatures[i] = new Signature(signingCerts[i]);
        }
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }

    /** The facet id of an app signed with this certificate, as the UAF spec builds it. */
    public static String facetId(byte[] signingCert) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA1").digest(signingCert);
        return "android:apk-key-hash:" + Base64.encodeToString(hash, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** A request array with one request of this op ("Reg" or "Auth"); "appID" is left empty. */
    public static String request(String op, String challenge) {
        return "[{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"" + op
                + "\",\"appID\":\"\",\"serverData\":\"c2VydmVyLWRhdGE\"},\"challenge\":\"" + challenge + "\","
                + ("Reg".equals(op) ? "\"username\":\"alice\"," : "")
                + "\"policy\":{\"accepted\":[[{\"aaid\":[\"jits#0000\"]}]]}}]";
    }

    /** The UAF message that carries the request array. */
    public static String message(String requests) throws Exception {
        return new JSONObject().put("uafProtocolMessage", requests).toString();
    }

    /**
     * The first response of a client's UAF message, checked to answer this op of a request from
     * the app with this facet id.
     */
    public static JSONObject response(String message, String op, String facetId) throws Exception {
        JSONObject response = new JSONArray(new JSONObject(message).getString("uafProtocolMessage"))
                .getJSONObject(0);
        assertEquals(op, response.getJSONObject("header").getString("op"));
        assertEquals("c2VydmVyLWRhdGE", response.getJSONObject("header").getString("serverData"));
        JSONObject fc = new JSONObject(new String(Base64.decode(response.getString("fcParams"), Base64.URL_SAFE)));
        assertEquals(CHALLENGE, fc.getString("challenge"));
        assertEquals(facetId, fc.getString("facetID"));
        assertEquals(facetId, fc.getString("appID"));
        assertEquals("UAFV1TLV", response.getJSONArray("assertions").getJSONObject(0).getString("assertionScheme"));
        return response;
    }

    /** The decoded assertion of a response. */
    public static byte[] assertion(JSONObject response) throws Exception {
        return Base64.decode(response.getJSONArray("assertions").getJSONObject(0).getString("assertion"),
                Base64.URL_SAFE);
    }

    /** The elements of a TLV sequence by tag, each with its tag and length. */
    public static Map<Integer, byte[]> tlv(byte[] data) {
        Map<Integer, byte[]> tags = new LinkedHashMap<>();
        for (int i = 0; i < data.length;) {
            int tag = (data[i] & 0xFF) | (data[i + 1] & 0xFF) << 8;
            int length = (data[i + 2] & 0xFF) | (data[i + 3] & 0xFF) << 8;
            byte[] element = new byte[4 + length];
            System.arraycopy(data, i, element, 0, element.length);
            tags.put(tag, element);
            i += element.length;
        }
        return tags;
    }

    /** The value of a TLV element. */
    public static byte[] value(byte[] element) {
        byte[] v = new byte[element.length - 4];
        System.arraycopy(element, 4, v, 0, v.length);
        return v;
    }

    private UafFixture() {
    }
}
