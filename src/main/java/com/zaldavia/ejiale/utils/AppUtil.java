package com.zaldavia.ejiale.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class AppUtil {

	/**
	 * 获取手机分辨率
	 * @param context Activity 或 Adapter 的 context
	 * @return [0] 屏幕宽度(px)，[1] 屏幕高度(px)
	 */
	public static int[] getScreenDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int[] result = new int[2];
		result[0] = dm.widthPixels;// 宽
		result[1] = dm.heightPixels;// 高
		return result;
	}
}
