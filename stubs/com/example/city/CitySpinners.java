/*
 * Shared part of the stand-ins for com.example.city.CityPicker and CityPickerTwo (a city-picker
 * widget served by no registry). This is a stand-in written from the app's callers, not the
 * widget's code: one Spinner per level (province, city, district), side by side, over CityData.
 */
package com.example.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

abstract class CitySpinners extends LinearLayout {

	private final Spinner[] spinners;
	// The chosen position at each level.
	private final int[] selected;

	CitySpinners(Context context, AttributeSet attrs, int levels) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		spinners = new Spinner[levels];
		selected = new int[levels];
		for (int i = 0; i < levels; i++) {
			final int level = i;
			spinners[i] = new Spinner(context) {
				@Override
				public void setSelection(int position) {
					super.setSelection(position);
					// Choosing the entry already shown (a first entry, before any change) reports it too.
					if (position == selected[level]) {
						onSelecting();
					}
				}
			};
			addView(spinners[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			fill(i);
			spinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// A Spinner also reports the position it shows after a (re)fill; only a change counts.
					if (position == selected[level]) {
						return;
					}
					selected[level] = position;
					// The levels below start again at their first entry.
					for (int j = level + 1; j < spinners.length; j++) {
						selected[j] = 0;
						fill(j);
					}
					onSelecting();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	/** The entries of one level under the current choice of the levels above it. */
	private String[] entries(int level) {
		if (level == 0) {
			return CityData.PROVINCES;
		} else if (level == 1) {
			return CityData.CITIES[selected[0]];
		}
		return CityData.DISTRICTS[selected[0]][selected[1]];
	}

	private void fill(int level) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, entries(level));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinners[level].setAdapter(adapter);
	}

	/** The chosen names joined with '-', e.g. "江苏-南京-鼓楼区". */
	String selectedText() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < spinners.length; i++) {
			if (i > 0) {
				text.append('-');
			}
			text.append(entries(i)[selected[i]]);
		}
		return text.toString();
	}

	/** Called after the user changed the choice at any level. */
	abstract void onSelecting();
}
