/*
 * Draws one text tab per ViewPager page inside a LinearLayout held by this horizontal scroll view,
 * with a colored underline painted in onDraw. A page-change listener feeds currentPosition and
 * currentPositionOffset, which decide both where the strip scrolls and where the underline sits.
 * Tab text colors change only when a page is selected, not while dragging. Tabs are built only in
 * setViewPager, which needs the adapter already set.
 */
package com.zaldavia.ejiale.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable row of category tabs over a ViewPager: one tab per page, titled with the adapter's
 * getPageTitle. Tapping a tab opens its page, and an underline follows the pages as they scroll.
 */
public class CategoryTabStrip extends HorizontalScrollView {
	private static final int COLOR_NORMAL = Color.parseColor("#666666");
	private static final int COLOR_SELECTED = Color.parseColor("#ff5a5f");

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private final int indicatorHeight;
	private ViewPager pager;
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// 标签较少时平分宽度
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and without this call the underline would never be
		// painted.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 2 dp in pixels, rounded: at density 3, 2 × 3 + 0.5 = 6.5 becomes 6 px.
		indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
		indicatorPaint.setColor(COLOR_SELECTED);
		indicatorPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Builds the tabs from the pager's adapter, which must already be set. The strip listens with
	 * addOnPageChangeListener, so a listener the activity set stays in place.
	 */
	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(padding, 0, padding, 0);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Weight 1 with a wrap_content width gives each tab its text width plus an equal share
			// of any leftover space; with many tabs there is no leftover and the row scrolls.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// During a drag, position is the left page of the visible pair and positionOffset
				// runs from 0 to 1 toward the next page.
				currentPosition = position;
				currentPositionOffset = positionOffset;
				scrollToChild(position, positionOffset);
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				currentPositionOffset = 0f;
				updateTabColors();
				scrollToChild(position, 0f);
				invalidate();
			}
		});
		// Matches the page already showing, so the first draw colors and underlines the right tab
		// before any page event arrives.
		currentPosition = pager.getCurrentItem();
		updateTabColors();
		invalidate();
	}

	private void updateTabColors() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(
					i == currentPosition ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	/** Keeps the current tab near the middle of the strip. */
	private void scrollToChild(int position, float offset) {
		View tab = tabsContainer.getChildAt(position);
		if (tab == null) {
			return;
		}
		// Example: a tab at left 300, width 100, offset 0, in a 500 px strip scrolls to 300 − (500
		// − 100) / 2 = 100, which places the tab at 200–300, the middle.
		int x = tab.getLeft() + (int) (offset * tab.getWidth());
		scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View current = tabsContainer.getChildAt(currentPosition);
		if (current == null) {
			return;
		}
		// 下划线在当前标签和下一个标签之间按滑动比例移动
		float left = current.getLeft();
		float right = current.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// Example: current spans 0–100, next spans 100–250, and offset 0.5 gives an underline from
		// 50 to 175; on the last tab there is no next, so the bar stays put.
		if (currentPositionOffset > 0f && next != null) {
			left += (next.getLeft() - left) * currentPositionOffset;
			right += (next.getRight() - right) * currentPositionOffset;
		}
		// Child positions and this canvas share the scrolled content space, so the bar moves along
		// with the tabs.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}
}
