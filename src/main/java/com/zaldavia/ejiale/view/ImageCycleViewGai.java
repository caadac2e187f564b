package com.zaldavia.ejiale.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldavia.ejiale.looppic.ImageCycleView;

import java.util.ArrayList;

/**
 * Image banner with a caption: looppic.ImageCycleView (one ViewPager page per URL, dots,
 * advancing by itself, taps reported with the page index), plus a bar along the bottom that shows
 * the title of the current page beside the dots. setImageResources takes the titles first.
 */
public class ImageCycleViewGai extends ImageCycleView {

	/** 轮播图的加载和点击回调 */
	public interface ImageCycleViewListener extends ImageCycleView.ImageCycleViewListener {
	}

	private final TextView mTitleView;
	private ArrayList<String> mTitles = new ArrayList<String>();

	public ImageCycleViewGai(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 底部半透明条：左边标题，右边圆点
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.parseColor("#66000000"));
		int pad = dp(8);
		bar.setPadding(pad, dp(4), pad, dp(4));
		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTitleView.setSingleLine();
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		bar.addView(mTitleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		removeView(mGroup);
		mGroup.setPadding(0, 0, 0, 0);
		mGroup.setGravity(Gravity.CENTER_VERTICAL);
		bar.addView(mGroup);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	/**
	 * Shows one page per URL, captioned with the title at the same index. A repeated call
	 * replaces the pages and restarts the one timer.
	 */
	public void setImageResources(ArrayList<String> titleList, ArrayList<String> imageUrlList,
			ImageCycleViewListener imageCycleViewListener) {
		mTitles = new ArrayList<String>(titleList);
		setImageResources(imageUrlList, imageCycleViewListener);
	}

	@Override
	protected void selectDot(int position) {
		super.selectDot(position);
		mTitleView.setText(position < mTitles.size() ? mTitles.get(position) : "");
	}
}
