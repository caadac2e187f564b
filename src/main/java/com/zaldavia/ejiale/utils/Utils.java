/*
 * Reports clicks arriving within 500 ms of the last accepted click; only accepted clicks reset the
 * timer.
 */
package com.zaldavia.ejiale.utils;

public class Utils {

	private static long lastClickTime;
	
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;//是快速点击
		}
		
		lastClickTime = time;
		return false;//不是快速点击
	}
}
