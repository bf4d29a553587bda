/*
 * Static publish/subscribe registry: Register stamps an id on a listener and appends it, Post
 * calls doThings synchronously, in registration order, on each listener whose id matches, and
 * unRegister drops a listener by identity. engine posts all its events here under id 100.
 */
package com.LanvoRa.cn;

import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * 管理消息的收发
 */
public class MyAPP extends Application {

	private static ArrayList<BroadCastListener> mBroadCastListeners = new ArrayList<BroadCastListener>();

	
	/**
	 * 消息的发送
	 * @param id （用于接收方的分辨）
	 * @param b
	 */
	public static void Post(int id, Bundle b) {
		// 搜索列表，在符合条件的地方接收并处理消息
		for (int i = 0; i < mBroadCastListeners.size(); i++) {
			if (mBroadCastListeners.get(i).id == id) {
				if(mBroadCastListeners.get(i) != null){
					mBroadCastListeners.get(i).doThings(b);
				}
			}
		}
	}

	/**
	 * 消息接收者的注册
	 * @param mBroadCastListener
	 * @param id
	 */
	public static void Register(BroadCastListener mBroadCastListener,
			int id) {
		// 在被遍历列表的尾部添加该接收者
		mBroadCastListener.id = id;
		mBroadCastListeners.add(mBroadCastListener);
	}

	/**
	 * 移除接收者
	 * @param mBroadCastListener
	 */
	public static void unRegister(BroadCastListener mBroadCastListener) {
		// 搜索列表，检查是否已经存在该结构
		for (int i = 0; i < mBroadCastListeners.size(); i++) {
			if (mBroadCastListeners.get(i) == mBroadCastListener) {
				// 删除相关项
				mBroadCastListeners.remove(i);
				// Steps back after a removal so the element shifted into slot i is still checked,
				// which removes every copy of a listener registered more than once.
				i--;
			}
		}
	}
}
