package com.zaldavia.ejiale.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Image banner with a caption: like looppic.ImageCycleView (one ViewPager page per URL, dots,
 * advancing by itself, taps reported with the page index), plus a bar along the bottom that shows
 * the title of the current page. setImageResources takes the titles first.
 */
public class ImageCycleViewGai extends FrameLayout {

	/** 轮播图的加载和点击回调 */
	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}

	private static final long CYCLE_DELAY = 3000;

	private final ViewPager mAdvPager;
	private final LinearLayout mGroup;
	private final TextView mTitleView;
	private final Handler mHandler = new Handler();
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private ArrayList<String> mTitles = new ArrayList<String>();
	private ImageCycleViewListener mListener;

	private final Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			if (mImageUrls.size() > 1) {
				mAdvPager.setCurrentItem((mAdvPager.getCurrentItem() + 1) % mImageUrls.size());
				mHandler.postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public ImageCycleViewGai(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdvPager = new ViewPager(context);
		mAdvPager.setId(View.generateViewId());
		addView(mAdvPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 底部半透明条：左边标题，右边圆点
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.parseColor("#66000000"));
		int pad = dp(8);
		bar.setPadding(pad, dp(4), pad, dp(4));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		mTitleView = new TextView(context);
		mTitleView.setTextColor(Color.WHITE);
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTitleView.setSingleLine();
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		bar.addView(mTitleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		mGroup = new LinearLayout(context);
		mGroup.setGravity(Gravity.CENTER_VERTICAL);
		bar.addView(mGroup);
		mAdvPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPage(position);
			}
		});
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Shows one page per URL, captioned with the title at the same index. A repeated call
	 * replaces the pages and restarts the one timer.
	 */
	public void setImageResources(ArrayList<String> titleList, ArrayList<String> imageUrlList,
			ImageCycleViewListener imageCycleViewListener) {
		mTitles = new ArrayList<String>(titleList);
		mImageUrls = new ArrayList<String>(imageUrlList);
		mListener = imageCycleViewListener;
		mGroup.removeAllViews();
		for (int i = 0; i < mImageUrls.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
			lp.leftMargin = dp(3);
			lp.rightMargin = dp(3);
			mGroup.addView(dot, lp);
		}
		mGroup.setVisibility(mImageUrls.size() > 1 ? View.VISIBLE : View.GONE);
		mAdvPager.setAdapter(new ImageCycleAdapter());
		selectPage(0);
		startImageCycle();
	}

	private void selectPage(int position) {
		mTitleView.setText(position < mTitles.size() ? mTitles.get(position) : "");
		for (int i = 0; i < mGroup.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : Color.parseColor("#80ffffff"));
			mGroup.getChildAt(i).setBackground(dot);
		}
	}

	private void startImageCycle() {
		mHandler.removeCallbacks(mCycleTask);
		if (mImageUrls.size() > 1) {
			mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
		}
	}

	private void stopImageCycle() {
		mHandler.removeCallbacks(mCycleTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按下时暂停轮播，抬起后继续
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			stopImageCycle();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startImageCycle();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startImageCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopImageCycle();
		super.onDetachedFromWindow();
	}

	private class ImageCycleAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onImageClick(position, v);
					}
				}
			});
			container.addView(imageView);
			if (mListener != null) {
				mListener.displayImage(mImageUrls.get(position), imageView);
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
