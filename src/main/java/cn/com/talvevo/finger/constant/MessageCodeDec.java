/*
 * Maps message codes to display texts: each constant's name is the code itself, and getDec finds a
 * code's text by that name.
 */
package cn.com.talvevo.finger.constant;

public enum MessageCodeDec {
	D0000000("操作成功！"),		
	D0000001("指纹器验证失败！"),
	D0000002("当前设备不支持指纹！"),
	D0000003("请到设置中设置指纹！"),
	D0000004("指纹功能异常！"),
	D0000005("创建指纹管理器失败！"),
	D0000006("无法获取加密密码！"),
	D0000007("解密码失败！"),
	D0000008("解密码失败！"),
	D0000009("指纹认证失败！"),
	D0000010("指纹转换异常！"),
	D0000011("没有开启指纹锁！"),
	D0000012("回调函数为空！"),
	D0000013("当前设备未处于安全保护中！"),
	D0000014("指纹识别失败！"),
	D0000015("指纹扫描成功！"),
	;

	private String DEC;

	MessageCodeDec(String s){
		DEC=s;
	}

	/**
	 * valueOf throws IllegalArgumentException for a string naming no constant and
	 * NullPointerException for null, so callers must pass an exact code such as "D0000002".
	 */
	public static String getDec(String s){
		return valueOf(s).DEC;
	}
}
