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
		Reader[] readers = seService.getReaders();
		// Defaults to failure (what 0), so having no readers or every reader failing yields
		// onChannelChanged(null).
		Message message = Message.obtain(handler, 0);
		ChannelHolder holder;
		if (readers.length > 0) {
			// One holder is reused across readers. A session opened before a failed
			// openLogicalChannel is closed and cleared before the next reader is tried.
			holder = new ChannelHolder(this.manager, (byte) 0);
			for (int i = 0; i < readers.length; i++) {
				try {
					manager.log(new StringBuilder(String.valueOf(readers[i]
							.getName())).append(" open session").toString());
					holder.session = readers[i]
							.openSession();
					manager.log(new StringBuilder(String.valueOf(readers[i]
							.getName())).append(" open logic channel: ")
							.append(SimDataUtil
									.bytesToHexChars(manager.aid)).toString());
					holder.channel = holder.session
							.openLogicalChannel(manager.aid);
					manager.log(new StringBuilder(String.valueOf(readers[i]
							.getName())).append(" open logic channel success").toString());
					// Replaced only after openLogicalChannel returns; the loop stops at the first
					// reader that succeeds.
					message = Message.obtain(handler, 1, holder);
					break;
				} catch (Exception e) {
					e.printStackTrace();
					if (holder.session != null) {
						holder.session.close();
						holder.session = null;
					}
				}
			}
		}
		message.sendToTarget();
	}
}
