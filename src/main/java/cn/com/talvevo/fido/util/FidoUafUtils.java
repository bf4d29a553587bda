package cn.com.talvevo.fido.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads fields of a UAF request array (the text of "uafProtocolMessage").
 */
public class FidoUafUtils {

	/**
	 * The header's appID of the first request; "" when it is absent or the text is not a request
	 * array.
	 */
	public static String extractAppId(String uafMessage) {
		try {
			JSONObject header = new JSONArray(uafMessage).getJSONObject(0).getJSONObject("header");
			return header.optString("appID", "");
		} catch (Exception e) {
			LogUtil.e("extractAppId", e.toString());
			return "";
		}
	}
}
