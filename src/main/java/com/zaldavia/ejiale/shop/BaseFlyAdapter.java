/*
 * Plays an animation on rows built while the bound ListView is moving. Subclasses build rows in
 * buildView. getView wraps that call: if the scroll listener has seen the list move up or down and
 * an AnimationSet has been given, it clears animations on the visible children and starts the set
 * on the new row. bindView must be called before such a getView, because cancelAnimation reads
 * mListView.
 */
package com.zaldavia.ejiale.shop;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

public abstract class BaseFlyAdapter extends BaseAdapter {
	private ListView mListView;

	private AnimationSet mAnimationSet;

	/**
	 * listView滚动事件，用来做判断
	 */
	public void bindView(ListView listView) {
		// Replaces any scroll listener already on the list, so direction tracking depends on this
		// adapter's listener staying installed.
		mListView = listView;
		mListView.setOnScrollListener(mScrollListener);
	}

	/**
	 * set listView item show Animation
	 */
	public void setAnimation(AnimationSet animation) {
		mAnimationSet = animation;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = buildView(position, convertView, parent);
		if ((isScrollDown || isScrollUp) && mAnimationSet != null) {
			cancelAnimation();
			view.startAnimation(mAnimationSet);
		}
		return view;
	}

	public abstract View buildView(int position, View convertView,
			ViewGroup parent);

	private void cancelAnimation() {
		int count = mListView.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = mListView.getChildAt(i);
			view.clearAnimation();
		}
	}

	// listView 滚动是不是向下滚动
	private boolean isScrollDown;
	// listView 滚动是不是向上滚动
	private boolean isScrollUp;
	// 当前的可见项目
	private int mFirstPosition;
	// listView当前项的top值
	private int mFirstTop;

	private OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A scroll state change always clears the upward flag, but the downward flag is
			// cleared only when the list becomes idle.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				isScrollDown = false;
			}
			isScrollUp = false;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Direction comes from the first visible child. The list moved down if a later item is
			// now first, or if the same item's top went up. Example: before, position 3 with top
			// -20; now, position 3 with top -50, so down is true and up is false.
			View firstView = view.getChildAt(0);
			if (firstView != null) {
				int top = firstView.getTop();
				isScrollDown = firstVisibleItem > mFirstPosition
						|| mFirstTop > top;
				isScrollUp = firstVisibleItem < mFirstPosition
						|| mFirstTop < top;
				mFirstTop = top;
				mFirstPosition = firstVisibleItem;
			}
		}
	};
}
