/*
 * Stand-in for com.example.city.CityPickerTwo, a city-picker widget served by no registry.
 * This is a stand-in written from the app's callers, not the widget's code: a province, a city
 * and a district Spinner (see CitySpinners and CityData).
 */
package com.example.city;

import android.content.Context;
import android.util.AttributeSet;

public class CityPickerTwo extends CitySpinners {

	public interface OnSelectingListener {
		void selected(boolean selected);
	}

	private OnSelectingListener onSelectingListener;

	public CityPickerTwo(Context context, AttributeSet attrs) {
		super(context, attrs, 3);
	}

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	/** The chosen place as "province-city-district", e.g. "江苏-南京-鼓楼区". */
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
