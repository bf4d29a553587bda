package cn.com.talvevo.fido.util;

/**
 * Error codes of the client's replies ("errorCode" of the result intent, FidoRetInfo). The first
 * three are the FIDO UAF client error codes; the others are this client's own and lie outside
 * the spec's range (0..7, 255).
 */
public enum ErrorCode {

	NO_ERROR(UAFErrorCode.NO_ERROR, "成功"),
	PROTOCOL_ERROR(UAFErrorCode.PROTOCOL_ERROR, "协议错误"),
	UNTRUSTED_FACET_ID(UAFErrorCode.UNTRUSTED_FACET_ID, "不可信的应用(facet id)"),
	KEY_ERROR((short) 101, "证书存储区初始化失败"),
	CERT_ERROR((short) 102, "没有可用的证书"),
	CERT_EXPIRE((short) 103, "证书已过期"),
	PWD_ERROR((short) 104, "证书密码错误"),
	PIN_EMPTY_ERROR((short) 105, "证书密码为空"),
	PIN_CANL_ERROR((short) 106, "用户取消输入密码"),
	FINGER_ERROR((short) 107, "指纹认证失败"),
	FINGER_INIT_ERROR((short) 108, "指纹初始化失败"),
	FINGER_CONVERT_EXPIRE((short) 109, "未能从指纹取得证书密码"),
	FIDO_ERROR((short) 110, "FIDO操作失败"),
	FIDO_OP_ERROR((short) 111, "UAF操作类型错误"),
	FIDO_GETCERT_ERROR((short) 112, "获取证书失败"),
	FIDO_UAFIntentType_ERROR((short) 113, "UAFIntentType错误"),
	FIDO_UAFMSG_ERROR((short) 114, "UAF消息为空或格式错误"),
	FIDO_APPID_ERROR((short) 115, "appID不受支持");

	private final short id;

	private final String description;

	ErrorCode(short id, String description) {
		this.id = id;
		this.description = description;
	}

	public short getID() {
		return id;
	}

	public String getDESCRIPTION() {
		return description;
	}
}
