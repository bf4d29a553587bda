/*
 * Maps a request intent name to its reply name, and renders a Bundle as readable text.
 */
package cn.com.talvevo.fido.util;

import android.os.Bundle;

public class UafIntentResultType {

	/**
	 * 根据请求类型获取对应的结果类型
	 * 
	 * @param intent
	 * @return 
	 */
	public static String getResultType(String intent) {
		String result;
		// intent must be non-null, since equals is called on it, and the names compare
		// case-sensitively.
		if (intent.equals(UAFIntentType.UAF_OPERATION.name())) {
			result = UAFIntentType.UAF_OPERATION_RESULT.name();
		} else if (intent.equals(UAFIntentType.CHECK_POLICY.name())) {
			result = UAFIntentType.CHECK_POLICY_RESULT.name();
		} else if (intent.equals(UAFIntentType.DISCOVER.name())) {
			result = UAFIntentType.DISCOVER_RESULT.name();
		} else {
			// Any other name, including RESULT or COMPLETION_STATUS names, falls back to
			// UAF_OPERATION_RESULT.
			result = UAFIntentType.UAF_OPERATION_RESULT.name();
		}
		return result;
	}

	/**
	 * 获得bundle中的数据
	 * 
	 * @param bundle
	 * @return
	 */
	public static String showBundleData(Bundle bundle) {
		if (bundle != null) {
			String result = "Bundle{";
			for (String key : bundle.keySet()) {
				// Each value is shown through string concatenation; for example, key op with value
				// Reg adds " op => Reg;".
				result += " " + key + " => " + bundle.get(key) + ";";
			}
			result += " }Bundle";
			return result;
		} else {
			// A null bundle yields null, not "Bundle{ }Bundle".
			return null;
		}
	}
}
