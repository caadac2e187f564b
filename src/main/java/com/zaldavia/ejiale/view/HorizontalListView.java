/*
 * Keeps one child per adapter item at all times and places them by a single scroll offset.
 * setAdapter and the data observer rebuild every child; onMeasure sizes them, and onLayout clamps
 * the offset to 0..mMaxX and lines the cells up shifted left by it. Touches go through the
 * GestureDetector, whose drag and fling callbacks change the offset or start the Scroller and ask
 * for a new layout. While a fling runs, each layout posts another one for the next frame.
 */
package com.zaldavia.ejiale.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Horizontally scrolling list. Cells come from the adapter, are laid out left to right and moved
 * by dragging or flinging; a tap reports the cell's adapter index through the OnItemClickListener.
 * The view is as high as its tallest cell unless the layout gives it an exact height.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/** Horizontal scroll of the content, from 0 to mMaxX. */
	private int mCurrentX;
	/**
	 * Largest offset: summed cell widths plus horizontal padding minus the view width, never below
	 * 0. For example, three 100 px cells with no padding in a 250 px view give 50. It is
	 * recomputed in every onLayout and bounds flings.
	 */
	private int mMaxX;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	/**
	 * Any change or invalidation of the adapter's data drops and rebuilds every child, so cell
	 * views are never reused.
	 */
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildChildren();
		}

		@Override
		public void onInvalidated() {
			rebuildChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old adapter first stops its later data changes from rebuilding this
		// view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// New content starts at its left edge, and any fling still running is stopped.
		mCurrentX = 0;
		mScroller.forceFinished(true);
		rebuildChildren();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the cell at position is the first one shown. */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			mScroller.forceFinished(true);
			// A child's left edge already includes the current offset, so the new offset is the
			// summed width of the cells before position. With 100 px cells, position 3 gives 300
			// whatever the offset was. onLayout then clamps it to mMaxX.
			mCurrentX += getChildAt(position).getLeft() - getPaddingLeft();
			requestLayout();
		}
	}

	/** 每次数据变化重新取出全部格子 */
	private void rebuildChildren() {
		// The in-layout variants do not request a layout per child; one requestLayout follows at
		// the end.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// convertView is always null, so the adapter builds a new view for every index.
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				// A cell without params gets WRAP_CONTENT, which onMeasure treats as unspecified
				// on both axes.
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A fixed size in the cell's params wins; otherwise the cell fills an exact height or
			// takes what it needs.
			int childWidthSpec = lp.width > 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			if (lp.height > 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.EXACTLY) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(
						MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(),
						MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Width always takes the spec size. Height keeps an exact spec; otherwise it is the
		// tallest cell plus vertical padding, limited by an AT_MOST size.
		int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// A running fling supplies this frame's offset before clamping.
		if (mScroller.computeScrollOffset()) {
			mCurrentX = mScroller.getCurrX();
		}
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getMeasuredWidth();
		}
		mMaxX = Math.max(0, contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
		if (mCurrentX < 0) {
			mCurrentX = 0;
			mScroller.forceFinished(true);
		} else if (mCurrentX > mMaxX) {
			mCurrentX = mMaxX;
			mScroller.forceFinished(true);
		}
		// The first cell starts at the left padding minus the offset, and each next one starts
		// where the previous one ends.
		int x = getPaddingLeft() - mCurrentX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
			x += w;
		}
		if (!mScroller.isFinished()) {
			// 惯性滑动未结束，下一帧继续
			postOnAnimation(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, and the detector always sees it as well; the event counts
		// as handled if either takes it.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Touching a moving list stops the fling, and returning true lets the later scroll and
			// fling callbacks arrive.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
				// 横向滑动时不让外层列表或ScrollView抢走手势
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is positive when the finger moves left, which raises the offset and moves
			// the content left; onLayout clamps it.
			mCurrentX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// velocityX is negated because a leftward fling has a negative velocity but must raise
			// the offset; the bounds are 0..mMaxX.
			mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					// Child i is adapter item i because rebuildChildren adds the items in order.
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};
}
