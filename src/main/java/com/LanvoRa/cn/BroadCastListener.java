package com.LanvoRa.cn;

import android.os.Bundle;

/** BroadCastReceiver的简易实现
 * 使用时请从本类扩展，并调用Register进行注册
 */
public class BroadCastListener {

	/**
	 * Set by MyAPP.Register; MyAPP.Post compares it to pick which listeners get an event.
	 */
	protected int id;		//记录当前的事件ID
	protected int param;	

	/**
	 * 在子类中进行override，以此响应事件
	 */
	 public void doThings(Bundle b) {};
	 /**
	  *  从父类将id传给子类
	  * @param id
	  */
	 public void setId(int id){
		 this.id = id;
	 }
}
