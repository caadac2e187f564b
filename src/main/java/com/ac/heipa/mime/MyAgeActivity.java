/*
 * Lets the user set a birthday and saves the age worked out from it, the constellation and an
 * age-privacy switch. onCreate fills the three values from the extras and reads u_id from the
 * "userinfo" preferences. It then calls findView, initData and setListen in that order. Date
 * changes go through setBirthday, which recomputes the values and redraws the labels. Save is
 * refused while the age is "0" or empty. Otherwise saveData posts the values on a worker thread,
 * and the handler, on the thread that created it, closes the progress dialog and reacts to the
 * server's reply.
 */
package com.ac.heipa.mime;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的年龄
 * The user picks a birthday; the age and the constellation are worked out from it. They are posted
 * with the secrecy switch for the stored u_id. Extras: "age" ("0" = not set), "xingzuo" and
 * "u_age_secrecy".
 */
public class MyAgeActivity extends BaseActivity implements Action, View.OnClickListener {

	private ImageView back;
	/** 保密 */
	private ImageView iv_baomi;
	private TextView tv_head_ctrl;
	private TextView tv_age, tv_xingzuo;
	/** 出生日期 */
	private DatePicker datepicker;
	/**
	 * Counts taps on the privacy switch: an even value means secrecy is on. It starts at 1,
	 * meaning off, and initData sets it to 2 when the switch arrives already on.
	 */
	private int biaoji = 1;
	/**
	 * An age of "0" means not set, and "0" for u_age_secrecy means the age is public. u_id is
	 * replaced in onCreate.
	 */
	private String u_id = "", u_age = "0", u_constellation = "", u_age_secrecy = "0";
	/**
	 * The dialog is shown by saveData. The handler closes it for every message it receives.
	 */
	private Wating wating = new Wating();

	/** 每月中星座变换的日子，及从一月起的星座 */
	private static final int[] XINGZUO_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	/**
	 * The array has 13 entries so that month index 11 can step to index 12. Before a month's
	 * boundary day the sign at the month's own index is used; on or after that day, the next one
	 * is used. For example, January 15 gives 15 < 20, so XINGZUO[0] 摩羯座. December 25 gives 25 ≥
	 * 22, so XINGZUO[12], which is 摩羯座 again.
	 */
	private static final String[] XINGZUO = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_age);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The profile may not have loaded, so each value can be missing.
			if (bundle.getString("age") != null) {
				u_age = bundle.getString("age");
			}
			if (bundle.getString("xingzuo") != null) {
				u_constellation = bundle.getString("xingzuo");
			}
			if (bundle.getString("u_age_secrecy") != null) {
				u_age_secrecy = bundle.getString("u_age_secrecy");
			}
		}
		// If the user id has never been stored, "0" is posted as the id.
		u_id = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("u_id", "0");
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		iv_baomi = (ImageView) findViewById(R.id.iv_baomi);
		tv_head_ctrl = (TextView) findViewById(R.id.tv_head_ctrl);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_xingzuo = (TextView) findViewById(R.id.tv_xingzuo);
		datepicker = (DatePicker) findViewById(R.id.datepicker);
	}

	@Override
	public void initData() {
		showAge();
		if (u_age_secrecy.equals("0")) {
			iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_off));
		} else {
			iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_on));
			// keep the toggle counter in step with the switch already being on
			biaoji = 2;
		}
		// The picker starts "age" years back from today; only a change of date replaces the values.
		Calendar now = Calendar.getInstance();
		int years = 0;
		try {
			years = Integer.parseInt(u_age);
		} catch (NumberFormatException e) {
			years = 0;
		}
		// The maximum is set before init, so no date after today can be picked.
		datepicker.setMaxDate(now.getTimeInMillis());
		datepicker.init(now.get(Calendar.YEAR) - years, now.get(Calendar.MONTH),
				now.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						setBirthday(year, monthOfYear, dayOfMonth);
					}
				});
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		iv_baomi.setOnClickListener(this);
		tv_head_ctrl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_baomi:
			// For example, starting from 1, the first tap gives 2 (on) and the second gives 3
			// (off).
			biaoji++;
			if (biaoji % 2 == 0) { // 年龄保密
				u_age_secrecy = "1";
				iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_on));
			} else {
				u_age_secrecy = "0";
				iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_off));
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.tv_head_ctrl: // 保存
			// Picking a birthday less than a year back also gives "0", so that choice is refused
			// here the same way as no choice.
			if ("0".equals(u_age) || "".equals(u_age)) {
				Toast.makeText(this, "请选择你的出生日期", 300).show();
			} else {
				saveData();
			}
			break;
		}
	}

	/**
	 * 根据出生日期计算年龄和星座 (monthOfYear from 0)
	 */
	private void setBirthday(int year, int monthOfYear, int dayOfMonth) {
		Calendar now = Calendar.getInstance();
		// The age is the difference in years, minus one if this year's birthday has not come yet.
		// For example, a birth 30 calendar years back in a later month gives 29.
		int age = now.get(Calendar.YEAR) - year;
		if (now.get(Calendar.MONTH) < monthOfYear
				|| (now.get(Calendar.MONTH) == monthOfYear && now.get(Calendar.DAY_OF_MONTH) < dayOfMonth)) {
			age--;
		}
		// A negative result is stored as "0".
		u_age = (age < 0 ? 0 : age) + "";
		// monthOfYear starts at 0, so it indexes both arrays directly. For example, month 2 with
		// day 21 gives 21 < 21, which is false, so XINGZUO[3], 白羊座.
		u_constellation = dayOfMonth < XINGZUO_DAY[monthOfYear] ? XINGZUO[monthOfYear]
				: XINGZUO[monthOfYear + 1];
		showAge();
	}

	private void showAge() {
		if ("0".equals(u_age) || "".equals(u_age)) {
			tv_age.setText("待完善");
		} else {
			tv_age.setText(u_age + "岁");
		}
		tv_xingzuo.setText(u_constellation);
	}

	private void saveData() {
		wating.startProgressDialog(this);
		// The network call runs off the main thread. Its outcome reaches the UI only through
		// messages to the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker thread reads the four fields when it runs, so the values posted are
				// those set when save was tapped.
				String str = ConnectWeb.sendPost("http://server.example/app/users/saveUserAge",
						new String[] { "u_id", "u_age", "u_constellation", "u_age_secrecy" },
						new String[] { u_id, u_age, u_constellation, u_age_secrecy });
				if (str != null && !"".equals(str)) {
					try {
						JSONObject jo = new JSONObject(str);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// getString throws if "res" or "state" is missing. The catch below then
						// sends the same what 0 as a reply with an empty "res" or a state other
						// than "true".
						if ("".equals(join_state) || !"true".equals(state)) {
							Message message = Message.obtain();
							message.what = 0;
							handler.sendMessage(message);
						} else {
							// what 11 carries the whole reply text, so the handler can parse "res"
							// again.
							Message message = Message.obtain();
							message.obj = str;
							message.what = 11;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed before the switch, so it closes for failures, successes and any
			// unknown code.
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(MyAgeActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					// "2000" closes the screen after the toast. "3000" keeps it open. Any other
					// code only closes the dialog.
					if (jo.getString("res").equals("2000")) {
						Toast.makeText(getApplicationContext(), "保存成功", 300).show();
						finish();
					} else if (jo.getString("res").equals("3000")) {
						Toast.makeText(getApplicationContext(), "保存失败", 300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
