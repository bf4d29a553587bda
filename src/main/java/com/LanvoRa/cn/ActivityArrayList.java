/*
 * Two public static fields shared process-wide; nothing in this class fills, clears or updates
 * them.
 */
package com.LanvoRa.cn;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 本类为用来记录当前的Activity的链表
 */
public class ActivityArrayList {
	public static  ArrayList<Activity> EXIT = new ArrayList<Activity>();

	public static Activity NowAcitvity;		//记录当前的Acitivity对象

}
