package com.lanbemex.se;

import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Session;

/**
 * UicccardChannel的处理类
 *
 */
final class ChannelHolder {
	
	Session session;
	Channel channel;
	
	/**
	 * 实例化ChannelHolder类的方法
	 */
	private ChannelHolder(SeChannelManager manager) {
		// Both fields start null and are filled by ChannelOpener; the manager and byte arguments
		// are not used.
		this.session = null;
		this.channel = null;
	}
	
	/**
	 * 实例化ChannelHolder类的方法
	 */
	ChannelHolder(SeChannelManager manager, byte s) {
		this(manager);
	}
}
