package com.lanbemex.se;

import android.os.Handler;
import android.os.Message;

/**
 * 处理UICC卡通道的类
 *
 */
final class ChannelHandler extends Handler {
	
	private SeChannelManager manager;
	
	/**
	 * 实例化方法
	 * 
	 * @param manager
	 *            SeChannelManager类
	 */
	ChannelHandler(SeChannelManager manager) {
		this.manager = manager;
	}
	
	/**
	 * 处理UICC卡通道
	 * 
	 * @param msg
	 *            Message类的对象
	 */
	@Override
	public final void handleMessage(Message msg) {
		// Runs on the Looper thread that created this handler. what 0 reports failure with a null
		// channel, what 1 carries a ChannelHolder, and other values are ignored.
		switch (msg.what) {
		case 0:
			this.manager.listener.onChannelChanged(null);
			break;
		case 1:
			ChannelHolder holder = (ChannelHolder) msg.obj;
			// The session and the static channel are stored before the callback, so the listener
			// can transmit at once.
			this.manager.session = holder.session;
			SeChannelManager.channel = holder.channel;
			this.manager.listener.onChannelChanged(SeChannelManager.channel);
			break;
		}
	}
}
