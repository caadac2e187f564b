/*
 * Builds an auto-advancing banner in code: a ViewPager fills the frame, and a row of dots lies
 * over its bottom edge. setImageResources copies the URL list, makes one dot per URL, installs a
 * fresh pager adapter and starts the timer. The adapter asks the listener to load each page's
 * image and to report taps. mCycleTask moves one page forward every CYCLE_DELAY milliseconds,
 * wrapping at the end, and reposts itself. Touch, attach and detach stop or restart that one
 * callback on mHandler, which keeps at most one post pending.
 */
package com.zaldavia.ejiale.looppic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Image banner: one ViewPager page per URL, dots along the bottom, advancing by itself every few
 * seconds (paused while touched). Images are loaded only through the listener's displayImage, and
 * a tap reports the page index to onImageClick.
 */
public class ImageCycleView extends FrameLayout {

	/** 轮播图的加载和点击回调 */
	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}

	/**
	 * Milliseconds between automatic page changes, used for both the first post and each repost.
	 */
	private static final long CYCLE_DELAY = 3000;

	private final ViewPager mAdvPager;
	/** The dots, one per page. */
	protected final LinearLayout mGroup;
	private final Handler mHandler = new Handler();
	/**
	 * setImageResources replaces this list instead of changing it, so the adapter and the timer
	 * read the list from the latest call.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private ImageCycleViewListener mListener;

	private final Runnable mCycleTask = new Runnable() {
		@Override
		public void run() {
			// With one page or none there is nothing to cycle, so the task ends without reposting.
			if (mImageUrls.size() > 1) {
				// The page wraps at the end: with 3 URLs the pages go 0, 1, 2, 0, since (2 + 1) %
				// 3 = 0.
				mAdvPager.setCurrentItem((mAdvPager.getCurrentItem() + 1) % mImageUrls.size());
				mHandler.postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAdvPager = new ViewPager(context);
		// Gives the pager, which is built in code, an id so the view system can save and restore
		// its state.
		mAdvPager.setId(View.generateViewId());
		addView(mAdvPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mGroup = new LinearLayout(context);
		mGroup.setGravity(Gravity.CENTER);
		int pad = dp(8);
		mGroup.setPadding(pad, pad, pad, pad);
		// Added after the pager, so the dots are drawn on top of it, pinned to the bottom.
		addView(mGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		mAdvPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	protected int dp(int value) {
		// Rounds to the nearest pixel: at density 2.75, dp(7) is (int)(19.25 + 0.5) = 19.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Shows one page per URL. A repeated call replaces the pages and restarts the one timer.
	 */
	public void setImageResources(ArrayList<String> imageUrlList, ImageCycleViewListener imageCycleViewListener) {
		// A copy, so later changes to the caller's list cannot change the page count under the
		// adapter.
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
		// The dot row shows only for two or more pages, the same rule that starts the timer.
		mGroup.setVisibility(mImageUrls.size() > 1 ? View.VISIBLE : View.GONE);
		// A new adapter makes the pager drop its pages and rebuild them from the new list.
		mAdvPager.setAdapter(new ImageCycleAdapter());
		// The new adapter starts at page 0, so dot 0 is marked at once, without waiting for a page
		// change.
		selectDot(0);
		// This restarts the timer rather than adding a second one, because startImageCycle first
		// removes any pending task.
		startImageCycle();
	}

	/** Marks the dot of the page shown. */
	protected void selectDot(int position) {
		for (int i = 0; i < mGroup.getChildCount(); i++) {
			// Each dot gets a new oval drawable: solid white for the current page,
			// half-transparent white for the others.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : Color.parseColor("#80ffffff"));
			mGroup.getChildAt(i).setBackground(dot);
		}
	}

	private void startImageCycle() {
		// Removing first keeps at most one post pending, whether setImageResources, a touch-up or
		// attach called this.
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
		// Pauses the timer for the whole gesture; dispatchTouchEvent sees the events even when the
		// pager child consumes them.
		if (action == MotionEvent.ACTION_DOWN) {
			stopImageCycle();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			startImageCycle();
		}
		// The event is still passed on, so swipes and taps reach the pager.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startImageCycle();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopped on detach so the handler does not keep changing pages of a view that is off the
		// window.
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
						// position is the index captured when this page was built.
						mListener.onImageClick(position, v);
					}
				}
			});
			container.addView(imageView);
			// Without a listener the page stays an empty ImageView, because this view does no
			// image loading of its own.
			if (mListener != null) {
				mListener.displayImage(mImageUrls.get(position), imageView);
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages the pager drops are removed here and built anew by instantiateItem when they
			// are needed again.
			container.removeView((View) object);
		}
	}
}
