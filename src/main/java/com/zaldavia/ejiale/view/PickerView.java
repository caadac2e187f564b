package com.zaldavia.ejiale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker of strings. The selected item is drawn large in the middle, its neighbours
 * smaller and fainter above and below. Dragging moves through the list; on release the wheel
 * settles on the nearest item and, if that item changed, onSelect reports its text.
 */
public class PickerView extends View {

	/** 选中项改变的回调 */
	public interface onSelectListener {
		void onSelect(String text);
	}

	/** Items drawn on each side of the selected one. */
	private static final int SIDE_ITEMS = 2;

	private final List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mMaxTextSize;
	private final float mMinTextSize;
	private final float mItemHeight;
	/** How far the wheel is dragged from the selected item, in pixels (down is positive). */
	private float mMoveLen = 0;
	private float mLastDownY;
	/** Selected index when the finger went down, to report only real changes. */
	private int mDownSelected;
	private onSelectListener mSelectListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				getResources().getDisplayMetrics());
		mMinTextSize = mMaxTextSize * 0.6f;
		mItemHeight = mMaxTextSize * 2f;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.parseColor("#333333"));
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/** Replaces the items; the list is copied, so the caller may reuse its own. */
	public void setData(List<String> datas) {
		mDataList.clear();
		mDataList.addAll(datas);
		mCurrentSelected = Math.max(0, Math.min(mCurrentSelected, mDataList.size() - 1));
		mMoveLen = 0;
		invalidate();
	}

	/** Centres the item at index (kept inside the list). It does not call onSelect. */
	public void setSelected(int selected) {
		mCurrentSelected = Math.max(0, Math.min(selected, mDataList.size() - 1));
		mMoveLen = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wantedHeight = (int) (mItemHeight * (SIDE_ITEMS * 2 + 1)) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		for (int i = -SIDE_ITEMS - 1; i <= SIDE_ITEMS + 1; i++) {
			int index = mCurrentSelected + i;
			if (index < 0 || index >= mDataList.size()) {
				continue;
			}
			float y = centerY + i * mItemHeight + mMoveLen;
			// 离中心越远字越小越淡
			float scale = Math.max(0f, 1f - Math.abs(y - centerY) / (mItemHeight * (SIDE_ITEMS + 1)));
			mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float baseline = y - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(mDataList.get(index), getWidth() / 2f, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastDownY = event.getY();
			mDownSelected = mCurrentSelected;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// Past half an item the next item becomes the selected one; the ends stop the wheel.
			while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= mItemHeight;
			}
			while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += mItemHeight;
			}
			if (mCurrentSelected == 0 && mMoveLen > 0) {
				mMoveLen = 0;
			}
			if (mCurrentSelected == mDataList.size() - 1 && mMoveLen < 0) {
				mMoveLen = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 停在最近的一项上
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null && mCurrentSelected != mDownSelected) {
				mSelectListener.onSelect(mDataList.get(mCurrentSelected));
			}
			break;
		}
		return true;
	}
}
