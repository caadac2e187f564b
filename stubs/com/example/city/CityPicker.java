/*
 * Stand-in for com.example.city.CityPicker, a city-picker widget served by no registry.
 * This is a stand-in written from the app's callers, not the widget's code: a province and a
 * city Spinner (see CitySpinners and CityData).
 */
package com.example.city;

import android.content.Context;
import android.util.AttributeSet;

public class CityPicker extends CitySpinners {

	public interface OnSelectingListener {
		void selected(boolean selected);
	}

	private OnSelectingListener onSelectingListener;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs, 2);
	}

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	/** The chosen place as "province-city", e.g. "江苏-南京". */
	public String getCity_string() {
		return selectedText();
	}

	@Override
	void onSelecting() {
		if (onSelectingListener != null) {
			onSelectingListener.selected(true);
		}
	}
}
