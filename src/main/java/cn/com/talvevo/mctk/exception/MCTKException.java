package cn.com.talvevo.mctk.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * Error of the mctk signers and envelopes: an "AF" code and its description; the message is
 * "[code] description".
 */
public class MCTKException extends Exception {

	private static final long serialVersionUID = 3203337215935853361L;

	private static final Map<String, String> DESC = new HashMap<String, String>();
	static {
		DESC.put("AF000004", "未获取到证书");
		DESC.put("AF000005", "获取密码设备会话失败");
		DESC.put("AF000006", "PKCS7签名失败");
		DESC.put("AF000007", "解析PKCS7签名数据失败");
		DESC.put("AF000009", "PKCS7验签失败");
		DESC.put("AF000010", "签名数据已含原文，不可再传入原文");
		DESC.put("AF000011", "缺少原文");
		DESC.put("AF000012", "签名失败");
		DESC.put("AF000013", "原文不可为空");
		DESC.put("AF000014", "算法标识不可为空");
		DESC.put("AF000015", "待验签数据不可为空");
		DESC.put("AF000016", "验签失败");
		DESC.put("AF000017", "不支持的算法");
		DESC.put("AF000019", "获取证书失败，可能因为密码错误");
		DESC.put("AF000020", "初始化软件证书库失败");
		DESC.put("AF000022", "验证PKCS7签名失败");
		DESC.put("AF000023", "验证证书链失败");
		DESC.put("AF000024", "解析证书失败");
		DESC.put("AF000025", "请先验证PKCS7签名");
	}

	private final String errorCode;

	public MCTKException(String errorCode) {
		super("[" + errorCode + "] " + DESC.get(errorCode));
		this.errorCode = errorCode;
	}

	public MCTKException(String errorCode, Throwable e) {
		super("[" + errorCode + "] " + DESC.get(errorCode), e);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDesc() {
		return DESC.get(errorCode);
	}
}
