/*
 * Stand-in for com.niceapp.lib.tagview.widget.TagListView, a tag-list widget served by no registry.
 * This is a stand-in written from the app's callers, not the widget's code: one TextView per tag,
 * laid out left to right and wrapped onto new lines when a line is full.
 */
package com.niceapp.lib.tagview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TagListView extends ViewGroup {

	private final int spacing;

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	/** Shows these tags, replacing the ones shown before. */
	public void setTags(List<Tag> tags) {
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		int padH = (int) (12 * density);
		int padV = (int) (5 * density);
		for (Tag tag : tags) {
			GradientDrawable frame = new GradientDrawable();
			frame.setCornerRadius(14 * density);
			frame.setStroke(Math.max(1, (int) density), tag.isChecked() ? Color.rgb(0xFF, 0x88, 0x00) : Color.GRAY);
			frame.setColor(Color.WHITE);
			TextView view = new TextView(getContext());
			view.setId(tag.getId());
			view.setText(tag.getTitle());
			view.setTextSize(14);
			view.setTextColor(tag.isChecked() ? Color.rgb(0xFF, 0x88, 0x00) : Color.DKGRAY);
			view.setPadding(padH, padV, padH, padV);
			view.setBackgroundDrawable(frame);
			view.setSingleLine(true);
			addView(view);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			x += w + spacing;
			usedWidth = Math.max(usedWidth, x - spacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
				: resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
