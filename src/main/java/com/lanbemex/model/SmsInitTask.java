package com.lanbemex.model;

final class SmsInitTask implements Runnable {
	
	@Override
	public final void run() {
		// Relies on SmsHelper.instance, which getInstance sets before starting this thread.
		SmsHelper.instance.loadSmsMethods();
	}
	
}
