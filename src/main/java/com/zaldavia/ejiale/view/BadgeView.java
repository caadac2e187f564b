package com.zaldavia.ejiale.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * A small red count badge laid over a corner of another view (a title-bar icon or a bottom tab).
 * It starts hidden; show()/hide() toggle it. Positions: 1 top left, 2 top right, 3 bottom left,
 * 4 bottom right.
 */
public class BadgeView extends TextView {
	private int badgePosition = 2;
	/** Id of the target when the badge sits beside it in a RelativeLayout. */
	private int targetId = View.NO_ID;

	public BadgeView(Context context, View target) {
		super(context);
		init(target);
	}

	/** Badge over the tab at tabIndex of the TabWidget (index 2 is the cart tab). */
	public BadgeView(Context context, TabWidget tabs, int tabIndex) {
		super(context);
		init(tabs.getChildTabViewAt(tabIndex));
	}

	private void init(View target) {
		float density = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int padH = (int) (5 * density);
		int padV = (int) (1 * density);
		setPadding(padH, padV, padH, padV);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#ff3b30"));
		bg.setCornerRadius(8 * density);
		setBackground(bg);
		setVisibility(View.GONE);
		if (target != null && target.getParent() instanceof ViewGroup) {
			applyTo(target);
		}
	}

	/**
	 * In a RelativeLayout the badge is added beside the target and aligned to it by id, so the
	 * siblings' rules that name the target keep working. Elsewhere the target is wrapped in a
	 * FrameLayout that takes its place and layout params.
	 */
	private void applyTo(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		if (parent instanceof RelativeLayout && target.getId() != View.NO_ID) {
			int index = parent.indexOfChild(target);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			parent.addView(this, index + 1, lp);
			targetId = target.getId();
		} else {
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetLp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			parent.addView(container, index, targetLp);
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		applyPosition();
	}

	private void applyPosition() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp instanceof FrameLayout.LayoutParams) {
			int gravity;
			switch (badgePosition) {
			case 1:
				gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case 3:
				gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			case 4:
				gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			default:
				gravity = Gravity.RIGHT | Gravity.TOP;
				break;
			}
			((FrameLayout.LayoutParams) lp).gravity = gravity;
			setLayoutParams(lp);
		} else if (lp instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
			rlp.removeRule(RelativeLayout.ALIGN_TOP);
			rlp.removeRule(RelativeLayout.ALIGN_BOTTOM);
			rlp.removeRule(RelativeLayout.ALIGN_LEFT);
			rlp.removeRule(RelativeLayout.ALIGN_RIGHT);
			boolean top = badgePosition != 3 && badgePosition != 4;
			boolean left = badgePosition == 1 || badgePosition == 3;
			rlp.addRule(top ? RelativeLayout.ALIGN_TOP : RelativeLayout.ALIGN_BOTTOM, targetId);
			rlp.addRule(left ? RelativeLayout.ALIGN_LEFT : RelativeLayout.ALIGN_RIGHT, targetId);
			setLayoutParams(rlp);
		}
	}

	/** 1 top left, 2 top right, 3 bottom left, 4 bottom right. */
	public void setBadgePosition(int layoutPosition) {
		badgePosition = layoutPosition;
		applyPosition();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
