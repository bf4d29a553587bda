package com.lanbemex.model;

import android.os.Handler;
import android.os.Message;

/**
 * 处理UICC卡的处理类
 */
final class CardHandler extends Handler {
	
	/**
	 * 实例化该类的方法
	 */
	CardHandler(Card card) {
	}
	
	/**
	 * 处理消息
	 * 
	 * @param msg 消息
	 */
	@Override
	public final void handleMessage(Message msg) {
		// Adds nothing to Handler; messages get the default handling, and the card argument is not
		// kept.
		super.handleMessage(msg);
	}
	
}
