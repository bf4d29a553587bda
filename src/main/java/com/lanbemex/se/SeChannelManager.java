package com.lanbemex.se;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import com.lanbemex.model.SimDataUtil;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.SEService;
import org.simalliance.openmobileapi.Session;

/**
 * 对UICC卡通道、数据进行管理和处理
 * 
 */
public final class SeChannelManager implements SEService.CallBack {
	
	private Handler handler; // UICC卡通道管理的Handler
	private SEService seService;
	
	/**
	 * SeChannelManager的回调接口
	 */
	ChannelCallback listener;
	
	/**
	 * Static, so every instance shares one channel; it is written by ChannelHandler on success and
	 * by reopenChannel.
	 */
	static Channel channel;
	Session session;
	byte[] aid;
	
	private Context context; // 上下文句柄
	
	private int retryCount; // 重试计数
	
	private StringBuilder log; // 日志
	
	/**
	 * 实例化方法
	 * 
	 * @param contextNew
	 *            上下文句柄
	 * @param aidNew
	 *            字节数组
	 * @param listenerNew
	 *            SeChannelManager的回调接口
	 */
	public SeChannelManager(Context contextNew, byte[] aidNew,
			ChannelCallback listenerNew) {
		aid = null;
		session = null;
		listener = null;
		seService = null;
		log = new StringBuilder();
		// Created before the SEService so the failure paths below can post to it. The no-argument
		// Handler binds to the calling thread's Looper, so this object must be constructed on a
		// thread that has one.
		handler = new ChannelHandler(this);
		retryCount = 0;
		this.context = contextNew;
		this.listener = listenerNew;
		this.aid = aidNew;
		try {
			seService = new SEService(this.context, this);
		} catch (SecurityException e1) {
			// Failure is reported asynchronously as message 0, which reaches the listener as
			// onChannelChanged(null).
			Message.obtain(handler, 0).sendToTarget();
		} catch (Exception e1) {
			Message.obtain(handler, 0).sendToTarget();
		}
	}
	
	/**
	 * transmit指定一个数据
	 * 
	 * @param target
	 *            UICC卡通道
	 * @param command
	 *            字节数组
	 * @return 查询到的byte类型字节数组
	 */
	private byte[] transmitOn(Channel target, byte[] command) {
		byte[] response = null;
		// Returns null when there is no channel or when transmit throws IOException.
		if (target != null) {
			try {
				response = target.transmit(command);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// On IllegalArgumentException the channel is reopened and the command is sent once
				// more on the new static channel; retryCount bounds this recursion.
				if (reopenChannel()) {
					response = transmit(command);
				}
			}
		}
		return response;
	}
	
	/**
	 * transmit指定一个数据
	 * 
	 * @param command
	 *            字节数组类型
	 * @return 指定数据
	 */
	private byte[] transmit(byte[] command) {
		return transmitOn(SeChannelManager.channel, command);
	}
	
	/**
	 * 日志信息记录的方法
	 * 
	 * @param message
	 *            日志内容
	 */
	final void log(String message) {
		// The buffer is never cleared, so each Log.d prints every earlier entry as well.
		this.log.append((new StringBuilder(String.valueOf(message))).append(
				"\n==============================\n").toString());
		Log.d("SC", "AppToStk :" + this.log);
	}
	
	/**
	 * 重新打开Channel
	 * 
	 * @return boolean类型的执行结果
	 */
	private boolean reopenChannel() {
		boolean reopened = false;
		// retryCount only grows and is never reset, so this check lets at most two reopens through
		// over the object's lifetime.
		if (retryCount <= 1) {
			int j;
			retryCount = 1 + retryCount;
			Reader[] readers = this.seService.getReaders();
			if (readers.length == 0) {
				return reopened;
			}
			j = 0;
			channel = null;
			// 依次尝试各读卡器，直到成功打开逻辑通道
			while (j < readers.length) {
				try {
					// The first reader whose session and channel both open wins. A session opened
					// on a reader whose channel then fails is closed.
					this.session = null;
					this.session = readers[j].openSession();
					channel = this.session.openLogicalChannel(this.aid);
				} catch (Exception e) {
					e.printStackTrace();
					if (this.session != null) {
						this.session.close();
					}
					++j;
					continue;
				}
				break;
			}
			if (channel != null) {
				reopened = true;
			}
		}
		return reopened;
	}
	
	/** 关闭本类中申明的对象 */
	public final void close() {
		if (this.seService != null) {
			// Only the service is shut down here; the session and channel fields keep their
			// values.
			this.seService.shutdown();
		}
	}
	
	/**
	 * 发送16进制的帮助方法
	 * 
	 * @param hexCommand
	 *            String类型的16进制信息
	 * @return 根据输入的指令查找到的byte类型的对应数据
	 */
	public final byte[] sendHexCommand(String hexCommand) {
		// Input must be even-length hex. Returns null if no channel is open or the transmit fails.
		return transmit(SimDataUtil.hexToBytesFast(hexCommand));
	}
	
	/**
	 * 设置服务链接
	 * 
	 * @param seService
	 *            SEService的对象
	 */
	@Override
	public final void serviceConnected(SEService seService) {
		this.seService = seService;
		if (seService != null) {
			log("SEService connected");
			// Channels are opened on a separate thread, and the result comes back through handler.
			new ChannelOpener(this, handler, seService).start();
			return;
		}
		Message.obtain(handler, 0).sendToTarget();
	}
}
