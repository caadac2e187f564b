/*
 * Measures and empties the app's internal cache directory and, while external storage is mounted,
 * its external cache directory. Sizes are summed recursively in bytes and turned into a short
 * string with a binary unit. Clearing walks the same trees depth first and leaves both top
 * directories in place.
 */
package com.zaldavia.ejiale.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存管理：计算和清除本应用的缓存目录
 * （内部缓存 /data/data/包名/cache 和外部缓存 SD卡/Android/data/包名/cache）
 */
public class DataCleanManager {

	/**
	 * 获取缓存总大小，例如 "2.5MB"
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		// getExternalCacheDir can still return null, which getFolderSize treats as zero bytes.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	/**
	 * 清除全部缓存（保留缓存目录本身，只删除里面的文件）
	 */
	public static void clearAllCache(Context context) {
		deleteDirContent(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDirContent(context.getExternalCacheDir());
		}
	}

	private static void deleteDirContent(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteDirContent(child);
			}
			// A child directory was emptied just above, because a directory that still has entries
			// cannot be deleted; a failed delete is ignored.
			child.delete();
		}
	}

	// 计算文件夹大小（字节）
	private static long getFolderSize(File file) {
		long size = 0;
		if (file == null || !file.exists()) {
			return 0;
		}
		File[] fileList = file.listFiles();
		// listFiles returns null for a plain file or an unreadable directory, so a plain file
		// passed in counts as its own length.
		if (fileList == null) {
			return file.length();
		}
		for (File f : fileList) {
			if (f.isDirectory()) {
				size += getFolderSize(f);
			} else {
				size += f.length();
			}
		}
		return size;
	}

	// 格式化大小：B、KB、MB、GB
	private static String getFormatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		// Example: 1536 bytes gives 1.5 and shows as "1.5KB"; 3221225472 bytes reach the last
		// branch and show as "3GB".
		double kiloByte = size / 1024d;
		if (kiloByte < 1024) {
			return format(kiloByte) + "KB";
		}
		double megaByte = kiloByte / 1024d;
		if (megaByte < 1024) {
			return format(megaByte) + "MB";
		}
		double gigaByte = megaByte / 1024d;
		return format(gigaByte) + "GB";
	}

	// 保留两位小数，去掉末尾的0（2.50 -> 2.5）
	private static String format(double value) {
		// Going through Double.toString rounds the printed decimal, so 1.005 becomes 1.01;
		// stripTrailingZeros plus toPlainString turns 20.00 into "20" rather than "2E+1".
		BigDecimal result = new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP);
		return result.stripTrailingZeros().toPlainString();
	}
}
