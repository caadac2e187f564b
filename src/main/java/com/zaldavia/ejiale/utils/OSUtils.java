/*
 * Gives the external storage root path without trailing slashes.
 */
package com.zaldavia.ejiale.utils;

import android.os.Environment;

public class OSUtils {

	/**
	 * 获取SD卡（外部存储）根目录，末尾不带 "/"
	 */
	public static String getSdCardDirectory() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The length check keeps a bare "/" root; "/sdcard/" becomes "/sdcard".
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}
}
