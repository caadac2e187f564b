/*
 * Lets the user pick the start and end of a quiet period on a 24-hour time picker. Each time
 * change goes to whichever of the two radio buttons is checked: its label and its HH:mm string are
 * updated, and the hour alone is kept in start or end. After every change, all four values are
 * packed into a RESULT_OK intent, so the caller gets the latest choice whenever the screen is
 * closed.
 */
package com.ac.heipa.mime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Locale;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;

/**
 * 各自设置请勿打扰时间
 */
public class SetDisturbTimeActivity extends BaseActivity implements Action, View.OnClickListener{
	private ImageView back;
	private RadioButton tv_from_time, tv_to_time;  //起始时间
	private TimePicker timePicker ;    //时间选择器
	private TextView tv_head_middle;
	/**
	 * Both times start at midnight, so the result always holds an HH:mm pair even if only one end
	 * was picked.
	 */
	private String from_time="00:00",to_time="00:00";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		setContentView(R.layout.layout_set_disturb_time);
		findView();
		initData();
		setListen();
	}

	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		tv_head_middle =(TextView) findViewById(R.id.tv_head_middle);
		tv_from_time = (RadioButton) findViewById(R.id.tv_from_time);
		tv_to_time = (RadioButton) findViewById(R.id.tv_to_time);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
	}

	public void initData() {
		tv_head_middle.setText("设置时段");
		timePicker.setIs24HourView(true);
	}

	public void setListen() {
		back.setOnClickListener(this);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if(tv_from_time.isChecked()){
					// Locale.US with %02d pads each part to two ASCII digits, so hour 7 and minute
					// 5 become "07:05". start gets only "7", with no padding and no minutes.
					from_time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
					tv_from_time.setText("从  "+from_time);
					start = hourOfDay+"";
				}else if(tv_to_time.isChecked()){
					to_time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
					tv_to_time.setText("至  "+to_time);
					end = hourOfDay+"";
				} else{
					// With neither button checked, the toast is shown, but the result below is
					// still set with the previous values.
					Toast.makeText(SetDisturbTimeActivity.this, "请选中要设置的时间段", 100).show();
				}
				Intent in = new Intent();
				in.putExtra("from_time", from_time);
				in.putExtra("to_time", to_time);
				in.putExtra("start", start);
				in.putExtra("end", end);
				setResult(RESULT_OK, in);
			}
		});
		
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		
		}
	}
	/**
	 * Hour strings of the chosen times, read when building the result. Each stays null until its
	 * button has been set at least once.
	 */
	private String start,end;
}
