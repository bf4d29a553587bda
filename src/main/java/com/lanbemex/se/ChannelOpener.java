package com.lanbemex.se;

import android.os.Handler;
import android.os.Message;

import com.lanbemex.model.SimDataUtil;

import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;

/**
 * 为UiccCard初始化通道、打开通道 
 *
 */
final class ChannelOpener extends Thread {
	
	private SeChannelManager manager;
	private Handler handler;
	private SEService seService;
	
	/**
	 * 实例化ChannelOpener的方法
	 * 
	 * @param manager
	 *            通道管理对象
	 * @param handler
	 *            SeChannelManager的handler
	 * @param seService
	 *            SE服务
	 */
	public ChannelOpener(SeChannelManager manager, Handler handler, SEService seService) {
		this.handler = null;
		this.seService = null;
		this.manager = manager;
		this.handler = handler;
		this.seService = seService;
	}
	
	/**
	 * 依次在各读卡器上打开逻辑通道，并把结果发送给handler
	 */
	@Override
	public final void run() {
		Reader[] localReaders = seService.getReaders();
		// Defaults to failure (what 0), so having no readers or every reader failing yields
		// onChannelChanged(null).
		Message localMessage = Message.obtain(handler, 0);
		ChannelHolder localChannelHolder;
		if (localReaders.length > 0) {
			// One holder is reused across readers. A session opened before a failed
			// openLogicalChannel is closed and cleared before the next reader is tried.
			localChannelHolder = new ChannelHolder(this.manager, (byte) 0);
			for (int i = 0; i < localReaders.length; i++) {
				try {
					manager.log(new StringBuilder(String.valueOf(localReaders[i]
							.getName())).append(" open session").toString());
					localChannelHolder.session = localReaders[i]
							.openSession();
					manager.log(new StringBuilder(String.valueOf(localReaders[i]
							.getName())).append(" open logic channel: ")
							.append(SimDataUtil
									.bytesToHexChars(manager.aid)).toString());
					localChannelHolder.channel = localChannelHolder.session
							.openLogicalChannel(manager.aid);
					manager.log(new StringBuilder(String.valueOf(localReaders[i]
							.getName())).append(" open logic channel success").toString());
					// Replaced only after openLogicalChannel returns; the loop stops at the first
					// reader that succeeds.
					localMessage = Message.obtain(handler, 1, localChannelHolder);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					if (localChannelHolder.session != null) {
						localChannelHolder.session.close();
						localChannelHolder.session = null;
					}
				}
			}
		}
		localMessage.sendToTarget();
	}
}
