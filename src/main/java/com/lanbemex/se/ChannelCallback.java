package com.lanbemex.se;

import org.simalliance.openmobileapi.Channel;

/**
 * SeChannelManager的回调接口: the opened logical channel, or null when none could be opened.
 */
public interface ChannelCallback {
	void onChannelChanged(Channel channel);
}
