/*
 * Collects process return messages in one static buffer, but only while switchFlag equals OPEN.
 * init reads the flag and creates the buffer, so it must run before add, print or reset have any
 * effect.
 */
package cn.com.talvevo.android.ida.util.pki.util;

import android.text.TextUtils;

import cn.com.talvevo.android.ida.util.ini.InIReader;

/**
 * 初始化过程返回值打桩处理
 * 
 */
public class InitProcessOut {

	public static String switchFlag = "CLOSE";
	public static StringBuffer sb = null;
	
	public static void init(InIReader inir) {
		sb = new StringBuffer();
		String switchBtn = inir.get("PRINT_FLAG", "SWITCH");
		// A null or empty setting keeps the current flag, which is CLOSE by default, so recording
		// stays off.
		if(!TextUtils.isEmpty(switchBtn)) {
			switchFlag =  switchBtn;
		}
	}
	
	/**
	 * 将过程返回值记录起来
	 */
	public static void add(String msg) {
		if("OPEN".equals(switchFlag)) {
			sb.append(msg).append("\n");
		}
	}
	
	/**
	 * 返回客户端调用方法
	 */
	public static String print() {
		if("OPEN".equals(switchFlag)) {
			return sb.toString();
		}else {
			return "";
		}
	}
	
	/**
	 * 让StringBuffer恢复到原始状态,默认是初始状态
	 */
	public static void reset() {
		if(sb != null) {
			int len = sb.length();
			sb.delete(0, len);
		}
	}
	
	
}
