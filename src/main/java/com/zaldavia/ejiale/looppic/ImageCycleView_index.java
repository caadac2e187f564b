/*
 * Builds a black, full-frame ViewPager with a white "n/total" label at the bottom centre.
 * setImageResources copies the URL list, installs a new pager adapter and sets the label to page
 * 1; after that, the page-change listener updates the label. Each page is a fit-centre ImageView
 * that the listener's displayImage fills, and a tap passes the page index to onImageClick. There
 * is no timer, so pages change only when the user swipes or a caller sets the page.
 */
package com.zaldavia.ejiale.looppic;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Full-screen image pager: swipe through the images, with "n/total" shown for the current one.
 * It does not cycle by itself. Images are loaded through the listener's displayImage, and a tap
 * reports the page index to onImageClick.
 */
public class ImageCycleView_index extends FrameLayout {

	/** 图片的加载和点击回调 */
	public interface ImageCycleView_indexListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}

	/** The pager itself; callers move to a start page with setCurrentItem after setImageResources. */
	public ViewPager mAdvPager;
	private final TextView mIndexView;
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private ImageCycleView_indexListener mListener;

	public ImageCycleView_index(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		mAdvPager = new ViewPager(context);
		mAdvPager.setId(View.generateViewId());
		addView(mAdvPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndexView = new TextView(context);
		mIndexView.setTextColor(Color.WHITE);
		mIndexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Truncates rather than rounds: 16 dp at density 1.5 is 24 px.
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		mIndexView.setPadding(pad, pad, pad, pad);
		// Added after the pager, so the label is drawn on top of the images.
		addView(mIndexView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mAdvPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
	}

	public void setImageResources(ArrayList<String> imageUrlList, ImageCycleView_indexListener imageCycleViewListener) {
		// Copied, so the adapter's count changes only through another call to this method.
		mImageUrls = new ArrayList<String>(imageUrlList);
		mListener = imageCycleViewListener;
		mAdvPager.setAdapter(new ImagePagerAdapter());
		// The new adapter starts on page 0. A caller that then moves with setCurrentItem triggers
		// onPageSelected, which updates the label.
		showIndex(0);
	}

	// 显示 "当前页/总页数"
	private void showIndex(int position) {
		// One-based for display: on the third of five images, position 2 gives "3/5".
		mIndexView.setText((position + 1) + "/" + mImageUrls.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {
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
			// FIT_CENTER shows each whole image inside the frame, where the banner crops its
			// images.
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// position is the index fixed when this page was built.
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
			// Dropped pages are rebuilt by instantiateItem, which asks the listener to load the
			// image again.
			container.removeView((View) object);
		}
	}
}
