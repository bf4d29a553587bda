package com.lanbemex.model;

import org.simalliance.openmobileapi.Channel;

import com.lanbemex.se.ChannelCallback;

/**
 * 通讯通道的接口
 */
final class CardChannelListener implements ChannelCallback {
	
	private Card card;
	
	CardChannelListener(Card card) {
		this.card = card;
	}
	
	/**
	 * 通道打开失败时关闭服务并通知Card
	 * 
	 * @param channel_service Channel类
	 */
	@Override
	public final void onChannelChanged(Channel channel_service) {
		// Only failure (a null channel) is acted on: the SE service is shut down and Card is
		// notified with null. A non-null channel is ignored here.
		if (channel_service == null) {
			this.card.seChannel.close();
			Card.notifyChannelResult(this.card, null);
		}
	}
}
