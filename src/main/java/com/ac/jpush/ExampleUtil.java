/*
 * Two static helpers: one tells whether a string is null or only whitespace, and one tells whether
 * the device has a connected active network.
 */
package com.ac.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ExampleUtil {

	/**
	 * 字符串是否为空（null 或只有空白）
	 */
	public static boolean isEmpty(String s) {
		if (s == null) {
			return true;
		}
		// For example, "   " gives true and " a " gives false.
		return s.trim().length() == 0;
	}

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			return false;
		}
		NetworkInfo info = conn.getActiveNetworkInfo();
		// No active network gives false, and so does one that exists but is not yet connected.
		return info != null && info.isConnected();
	}
}
