package com.zaldavia.ejiale.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more.
 * <p>
 * The refresh header is the list's first header, added here in the constructor, so data row N of
 * the adapter is at list position N+1 (the callers' tap handlers subtract 1). The load-more footer
 * is a footer, not a header. Pulling the top of the list down past the header height and letting
 * go calls onRefresh(); pulling the end of the list up, or tapping the footer, calls onLoadMore().
 * The caller ends both with stopRefresh()/stopLoadMore().
 */
public class XListView extends ListView {

	/** 下拉刷新、上拉加载的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** Finger travel is divided by this, so the header and footer follow at a slower pace. */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private float mLastY = -1;

	// 头部：mHeaderContent 固定高度，贴在 mHeaderContainer 底部；容器高度即露出的高度
	private LinearLayout mHeaderContainer;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	// 底部：上拉时增加 mFooterContent 的底边距
	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHintView;
	private int mPullLoadDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderViewHeight = dp(60);
		mPullLoadDelta = dp(50);

		// 刷新头部
		LinearLayout headerView = new LinearLayout(context);
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER);
		mHeaderContainer.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderViewHeight));
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(View.GONE);
		headerContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(dp(30), dp(30)));
		LinearLayout headerTexts = new LinearLayout(context);
		headerTexts.setOrientation(LinearLayout.VERTICAL);
		headerTexts.setGravity(Gravity.CENTER_HORIZONTAL);
		headerTexts.setPadding(dp(10), 0, 0, 0);
		headerContent.addView(headerTexts);
		mHeaderHintView = newText(context, 14);
		headerTexts.addView(mHeaderHintView);
		mHeaderTimeView = newText(context, 12);
		mHeaderTimeView.setVisibility(View.GONE);
		headerTexts.addView(mHeaderTimeView);
		setHeaderState(STATE_NORMAL);
		// Not selectable, so a tap on the header never reaches the item click listener.
		addHeaderView(headerView, null, false);

		// 加载更多底部
		LinearLayout footerView = new LinearLayout(context);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		footerView.addView(mFooterContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));
		mFooterProgress = new ProgressBar(context);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(26), dp(26)));
		mFooterHintView = newText(context, 14);
		mFooterHintView.setPadding(dp(8), 0, 0, 0);
		mFooterContent.addView(mFooterHintView);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footerView, null, false);
		setFooterState(STATE_NORMAL);
	}

	private TextView newText(Context context, int sp) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(Color.GRAY);
		return tv;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** Shows the load-more footer (and allows pull-up loading) or hides it. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			setFooterBottomMargin(0);
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/** Ends a refresh: the header hides again. */
	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderState(STATE_NORMAL);
		setHeaderVisibleHeight(0);
	}

	/** Ends a load-more: the footer shows its normal text again. */
	public void stopLoadMore() {
		mPullLoading = false;
		setFooterState(STATE_NORMAL);
	}

	/** Text of the last refresh time shown under the header hint, e.g. "12:30:05". */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText("最后更新：" + time);
		mHeaderTimeView.setVisibility(View.VISIBLE);
	}

	private void setHeaderState(int state) {
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mHeaderHintView.setText("松开刷新数据");
		} else if (state == STATE_LOADING) {
			mHeaderHintView.setText("正在加载...");
		} else {
			mHeaderHintView.setText("下拉刷新");
		}
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mFooterHintView.setText("松开载入更多");
		} else if (state == STATE_LOADING) {
			mFooterHintView.setText("正在加载...");
		} else {
			mFooterHintView.setText("查看更多");
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// 保持列表停在顶部
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		if (!mPullLoading) {
			setFooterState(margin > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(margin);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A drag that started on a clickable row reaches here without ACTION_DOWN, so the first
		// MOVE also sets the start point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 顶部下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 底部上拉
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// While refreshing the whole header stays visible; otherwise it hides again.
				setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			}
			if (getFooterBottomMargin() > 0) {
				if (getFooterBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				setFooterBottomMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
