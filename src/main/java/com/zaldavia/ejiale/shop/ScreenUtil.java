/*
 * Static helpers that give pixel sizes: the bottom edge of a ScrollView's content and the height
 * of the display.
 */
package com.zaldavia.ejiale.shop;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

public class ScreenUtil {

	/**
	 * ScrollView 内容的底边位置（px），没有内容时为 0
	 */
	public static int getScreenViewBottomHeight(ScrollView scrollView) {
		if (scrollView == null || scrollView.getChildCount() == 0) {
			return 0;
		}
		// A ScrollView holds at most one direct child, so child 0 is its whole content and that
		// child's bottom is the content height.
		View contentView = scrollView.getChildAt(0);
		return contentView.getBottom();
	}

	/**
	 * 屏幕高度（px）
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
