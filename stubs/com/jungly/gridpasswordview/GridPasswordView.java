/*
 * Stand-in for com.jungly.gridpasswordview.GridPasswordView, a digit-password widget served by no
 * registry. This is a stand-in written from the app's callers, not the widget's code: a row of six
 * boxes showing a dot per typed digit, over a transparent EditText that takes the digits.
 */
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GridPasswordView extends FrameLayout {

	public interface OnPasswordChangedListener {
		/** After every change of the typed digits. */
		void onChanged(String psw);

		/** When all the digits have been typed. */
		void onMaxLength(String psw);
	}

	private static final int PASSWORD_LENGTH = 6;

	private final TextView[] boxes = new TextView[PASSWORD_LENGTH];
	private final EditText inputView;
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			GradientDrawable frame = new GradientDrawable();
			frame.setColor(Color.WHITE);
			frame.setStroke(Math.max(1, (int) density), Color.GRAY);
			boxes[i] = new TextView(context);
			boxes[i].setGravity(Gravity.CENTER);
			boxes[i].setTextColor(Color.BLACK);
			boxes[i].setTextSize(20);
			boxes[i].setBackgroundDrawable(frame);
			row.addView(boxes[i], new LinearLayout.LayoutParams(0, (int) (48 * density), 1));
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The digits go into this EditText, laid over the boxes so that a tap on them types here.
		inputView = new EditText(context);
		inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
		inputView.setTextColor(Color.TRANSPARENT);
		inputView.setBackgroundColor(Color.TRANSPARENT);
		inputView.setCursorVisible(false);
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String psw = s.toString();
				for (int i = 0; i < PASSWORD_LENGTH; i++) {
					boxes[i].setText(i < psw.length() ? "●" : "");
				}
				if (listener != null) {
					listener.onChanged(psw);
					if (psw.length() == PASSWORD_LENGTH) {
						listener.onMaxLength(psw);
					}
				}
			}
		});
		addView(inputView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	/** The digits typed so far. */
	public String getPassWord() {
		return inputView.getText().toString();
	}

	public void clearPassword() {
		inputView.setText("");
	}

	/** Puts the focus on the input and opens the soft keyboard. */
	public void forceInputViewGetFocus() {
		inputView.setFocusable(true);
		inputView.setFocusableInTouchMode(true);
		inputView.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
	}
}
