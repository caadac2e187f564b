/*
 * Collects three settings through picker dialogs pinned to the bottom of the screen: the last
 * period's start date, the period length and the cycle length. It posts them to a server and opens
 * the details screen when the reply reports success. Each tv_ view opens its own dialog from
 * onClick. Picker listeners write the choice into the get* fields as the user scrolls, and each
 * confirm button copies those fields into its text view with a unit suffix. Submit reads the three
 * text views back into s1–s3 and hands the post to a worker thread, whose result returns to the UI
 * thread through handler. The get* fields live as long as the activity, so each dialog reopens on
 * the last value scrolled to.
 */
package com.ac.heipa.mime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.PickerView;
import com.zaldavia.ejiale.view.PickerView.onSelectListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuntCenterActivity extends BaseActivity implements Action, OnClickListener {
	/*
	 * 姨妈助手的设置
	 */
	private ImageView back;// 返回
	private TextView tv_date, tv_days, tv_week, tv_submit;// 末次经期的日期,经期长度，经期周期,提交
	private String u_id;
	AlertDialog alertDialog,alertDialog2,alertDialog3;
	/**
	 * One progress dialog helper, started in SubmitData and stopped in handler for every reply.
	 */
	private Wating wating = new Wating();
	/**
	 * Picker state shared by the dialogs and their listeners. Date parts keep their display suffix
	 * (年, 月, 日), and the code strips the last character with substring(0, length - 1) wherever it
	 * needs the number. The two lengths are bare numbers. s1–s3 hold the text-view values read at
	 * submit time.
	 */
	private String getyear = "2016年", getmonth = "06月", getday = "15日", getper_day = "01", getper_week = "30",
			s1 = "", s2 = "", s3 = "";
	/**
	 * Backing lists handed to the pickers. The dialogs clear and refill them on every opening, and
	 * the date dialog refills day in place whenever the year or month changes.
	 */
	List<String> year = new ArrayList<String>();
	List<String> month = new ArrayList<String>();
	List<String> day = new ArrayList<String>();
	List<String> per_day = new ArrayList<String>();
	List<String> per_week = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_aunt_center);
		// u_id falls back to "0" when no user id has been stored, and it is posted as-is.
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		u_id = sharedPreferences.getString("u_id", "0");// 查询用户id
		// findView must run before setListen, which dereferences the views it assigns.
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_days = (TextView) findViewById(R.id.tv_days);
		tv_week = (TextView) findViewById(R.id.tv_week);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}

	@Override
	public void initData() {
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		tv_days.setOnClickListener(this);
		tv_week.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_submit:
			// The fields are filled here on the UI thread before SubmitData starts its worker,
			// which then reads them from the fields.
			s1=tv_date.getText().toString();
			s2=tv_days.getText().toString();
			s3=tv_week.getText().toString();
			// Submission is refused if any of the three text views is empty, and a toast is shown
			// instead.
			if(s1.equals("")||s2.equals("")||s3.equals("")){
				Toast.makeText(AuntCenterActivity.this, "请完善信息", 300).show();
			}else{
				SubmitData();
			}
			break;
		case R.id.tv_date:
			setdialog_one();
			break;
		case R.id.tv_days:
			setdialog_two();
			break;
		case R.id.tv_week:
			setdialog_three();
			break;

		default:
			break;
		}
	}

	/******************* 姨妈助手数据提交 **************************/
	private void SubmitData() {
		wating.startProgressDialog(AuntCenterActivity.this);
		// The post runs off the UI thread and reports back only through handler: what 11 for state
		// "true" with a res value, 0 for any other reply, a parse error or an empty reply.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// s2 and s3 carry the 天 suffix added by the confirm buttons, so their last
				// character is dropped, turning "5天" into "5". s1 is sent as the hyphen-joined
				// text written by the date dialog.
				String res = ConnectWeb.sendPost("http://server.example/app/menstrue/setMenstrue", new String[] { "m_u_id",
						"m_mensdays", "m_cycledays", "m_lastdate" }, new String[] { u_id,
								s2.substring(0, s2.length() - 1), s3.substring(0, s3.length() - 1),
								s1 });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo=new JSONObject(res);
						String join_state=jo.getString("res");
						String state=jo.getString("state");
						// Both keys must be present: a missing res or state throws, and the catch
						// turns that into message 0.
						if(!"".equals(join_state)&&"true".equals(state)){
							Message message=Message.obtain();
							message.obj=res;
							message.what=11;
							handler.sendMessage(message);
						}else{
							Message message=Message.obtain();
							message.obj=res;
							message.what=0;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message=Message.obtain();
						message.what=0;
						handler.sendMessage(message);	
					}

				} else {
					Message message=Message.obtain();
					message.what=0;
					handler.sendMessage(message);
				}
			}
		}).start();

	}
	/**
	 * Created as a field initializer on the UI thread, so handleMessage runs there and may touch
	 * views and toasts. The progress dialog is stopped before the switch, whatever the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 11:// 姨妈助手数据提交
				try {
					// The reply is parsed a second time. Only a res of "2000" opens the details
					// screen, and any other res value ends with no feedback.
					JSONObject jo = new JSONObject(msg.obj + "");
					if (jo.getString("res").equals("2000")) {
						Intent intent=new Intent(AuntCenterActivity.this,AuntCenterDetailsActivity.class); 
						Bundle bundle = new Bundle();
						bundle.putString("where", "0");
						// day and week are passed with their 天 suffix still attached, unlike the
						// values posted to the server.
						bundle.putString("day",s2);
						bundle.putString("week", s3);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0:
				Toast.makeText(getApplicationContext(), "网络有延时，请移步到网络好的地方", 200).show();
				break;

			default:
				break;
			}
		};
	};


	/******************** 填充姨妈助手dialog 开始******************************/

	private void setdialog_one() {/////////////////////开始时间
		// The dialog is shown first and its window content replaced afterwards. It is then pinned
		// to the bottom at full width and cannot be dismissed by an outside touch, leaving cancel
		// or confirm as the ways out.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_auntcenter_data_selector);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		final ImageView iv_aunt_cancle = (ImageView) window.findViewById(R.id.iv_aunt_cancle);
		final ImageView iv_aunt_sure = (ImageView) window.findViewById(R.id.iv_aunt_sure);
		final PickerView pv_year = (PickerView) window.findViewById(R.id.pv_year);
		final PickerView pv_month = (PickerView) window.findViewById(R.id.pv_month);
		final PickerView pv_day = (PickerView) window.findViewById(R.id.pv_day);
		year.clear();
		month.clear();
		day.clear();
		// Years 2016 through 2049, 34 entries. A year's picker index is its number minus 2016, so
		// 2018年 selects index 2.
		for (int i = 2016; i < 2050; i++) {
			year.add(i + "年");
		}
		// Months are zero-padded, "01月" to "12月", matching the form of the default getmonth.
		for (int i = 1; i <= 12; i++) {
			if (i < 10) {
				month.add("0" + i + "月");
			} else {
				month.add(i + "月");
			}
		}
		// The first list has the selected month's real length; it is rebuilt after a year or
		// month change.
		int days = getday(getyear.substring(0, getyear.length() - 1), getmonth.substring(0, getmonth.length() - 1));
		for (int i = 1; i <= days; i++) {
			if (i < 10) {
				day.add("0" + i + "日");
			} else {
				day.add(i + "日");
			}
		}
		pv_year.setData(year);
		pv_year.setSelected(Integer.parseInt(getyear.substring(0, getyear.length() - 1)) - 2016);
		pv_year.setOnSelectListener(new onSelectListener() {// 监听年更换事件
					@Override
					public void onSelect(String text) {
						// A year change can alter February's length, so the day list is rebuilt
						// for the new year and the held month.
						getyear = text;
						int n = getday(getyear.substring(0, getyear.length() - 1),
								getmonth.substring(0, getmonth.length() - 1));
						day.clear();
						for (int i = 1; i <= n; i++) {
							if (i < 10) {
								day.add("0" + i + "日");
							} else {
								day.add(i + "日");
							}
						}
						// Clamps a held day past the new month's end to its last day: a held 31日
						// in a 30-day month becomes day.get(29), that is "30日".
						if (Integer.parseInt(getday.substring(0, getday.length() - 1)) > n) {
							getday = day.get(n - 1);
						}
						pv_day.setData(day);
						// The picker index is the day number minus one, with a leading zero cut
						// first, so "06日" gives 5.
						if (getday.indexOf("0") == 0) {
							pv_day.setSelected(Integer.parseInt(getday.substring(1, getday.length() - 1)) - 1);
						} else {
							pv_day.setSelected(Integer.parseInt(getday.substring(0, getday.length() - 1)) - 1);
						}

					}
				});

		pv_month.setData(month);
		if (getmonth.indexOf("0") == 0) {
			pv_month.setSelected(Integer.parseInt(getmonth.substring(1, getmonth.length() - 1)) - 1);
		} else {
			pv_month.setSelected(Integer.parseInt(getmonth.substring(0, getmonth.length() - 1)) - 1);
		}

		pv_month.setOnSelectListener(new onSelectListener() {// 监听月更换事件
					@Override
					public void onSelect(String text) {
						// Same rebuild and clamp as the year listener, using the new month with
						// the held year.
						getmonth = text;
						int n = getday(getyear.substring(0, getyear.length() - 1),
								getmonth.substring(0, getmonth.length() - 1));
						day.clear();
						for (int i = 1; i <= n; i++) {
							if (i < 10) {
								day.add("0" + i + "日");
							} else {
								day.add(i + "日");
							}
						}
						if (Integer.parseInt(getday.substring(0, getday.length() - 1)) > n) {
							getday = day.get(n - 1);
						}
						pv_day.setData(day);
						if (getday.indexOf("0") == 0) {
							pv_day.setSelected(Integer.parseInt(getday.substring(1, getday.length() - 1)) - 1);
						} else {
							pv_day.setSelected(Integer.parseInt(getday.substring(0, getday.length() - 1)) - 1);
						}

					}
				});

		pv_day.setData(day);
		if (getday.indexOf("0") == 0) {
			pv_day.setSelected(Integer.parseInt(getday.substring(1, getday.length() - 1)) - 1);
		} else {
			pv_day.setSelected(Integer.parseInt(getday.substring(0, getday.length() - 1)) - 1);
		}

		pv_day.setOnSelectListener(new onSelectListener() {// 监听日更换事件
					@Override
					public void onSelect(String text) {
						// Only the field changes here; tv_date is written by the confirm button
						// alone.
						getday = text;
					}
				});
		iv_aunt_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves tv_date unchanged, but the get* fields already hold whatever was
				// scrolled to, so the next opening starts there.
				alertDialog.dismiss();
			}
		});
		iv_aunt_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Orange text marks the field as chosen.
				tv_date.setTextColor(getResources().getColor(R.color.orange));
				// Strips each suffix and joins the parts with hyphens: four-digit year, then
				// two-digit month and two-digit day.
				tv_date.setText(getyear.substring(0, getyear.length() - 1) + "-" + getmonth.substring(0, getmonth.length() - 1) + "-"
						+ getday.substring(0, getday.length() - 1));
			}
		});
	}

	/**
	 * Returns the month's length via getActualMaximum, so a leap-year February gives 29. month is
	 * two-digit text such as "06". If parsing fails, the calendar keeps the current time and the
	 * current month's length is returned.
	 */
	private int getday(String year, String month) {// 获取月份中的天数
		Calendar rightNow = Calendar.getInstance();
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM");
		Date date1;
		try {
			date1 = simpleDate.parse(year + "/" + month);
			rightNow.setTime(date1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int n = rightNow.getActualMaximum(Calendar.DAY_OF_MONTH);// 最大天数
		return n;
	}

	private void setdialog_two() {///////////////////////经期长度
		alertDialog2 = new AlertDialog.Builder(this).create();
		alertDialog2.show();
		alertDialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog2.setCanceledOnTouchOutside(false);
		Window window = alertDialog2.getWindow();
		window.setContentView(R.layout.dialog_auntcenter_day_selector);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		final ImageView iv_aunt_cancle = (ImageView) window.findViewById(R.id.iv_aunt_cancle);
		final ImageView iv_aunt_sure = (ImageView) window.findViewById(R.id.iv_aunt_sure);
		final PickerView pv_per_day = (PickerView) window.findViewById(R.id.pv_per_day);
		per_day.clear();
		// Lengths 1 to 30 without padding, with index equal to value minus one. The default "01"
		// has a leading zero, which is cut before parsing, so it selects index 0.
		for (int i = 1; i <= 30; i++) {
			per_day.add(i + "");
		}
		pv_per_day.setData(per_day);
		if (getper_day.indexOf("0") == 0) {
			pv_per_day.setSelected(Integer.parseInt(getper_day.substring(1, getper_day.length())) - 1);
		} else {
			pv_per_day.setSelected(Integer.parseInt(getper_day.substring(0, getper_day.length())) - 1);
		}

		pv_per_day.setOnSelectListener(new onSelectListener() {// 监听经期长度更换事件
					@Override
					public void onSelect(String text) {
						getper_day = text;
					}
				});

		iv_aunt_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog2.dismiss();
			}
		});
		iv_aunt_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog2.dismiss();
				tv_days.setTextColor(getResources().getColor(R.color.orange));
				// Drops the default's leading zero so "01" shows as "1天". SubmitData later strips
				// the 天 suffix before posting.
				if (getper_day.indexOf("0") == 0) {
					getper_day = getper_day.substring(1, getper_day.length());
				}
				tv_days.setText(getper_day + "天");
			}
		});
	}

	private void setdialog_three() {///////////////////////经期周期
		alertDialog3 = new AlertDialog.Builder(this).create();
		alertDialog3.show();
		alertDialog3.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog3.setCanceledOnTouchOutside(false);
		Window window = alertDialog3.getWindow();
		window.setContentView(R.layout.dialog_auntcenter_week_selector);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		final ImageView iv_aunt_cancle = (ImageView) window.findViewById(R.id.iv_aunt_cancle);
		final ImageView iv_aunt_sure = (ImageView) window.findViewById(R.id.iv_aunt_sure);
		final PickerView pv_per_week = (PickerView) window.findViewById(R.id.pv_per_week);
		per_week.clear();
		// Cycle lengths 1 to 60, so the default "30" selects index 29.
		for (int i = 1; i <= 60; i++) {
			per_week.add(i + "");
		}
		pv_per_week.setData(per_week);
		if (getper_week.indexOf("0") == 0) {
			pv_per_week.setSelected(Integer.parseInt(getper_week.substring(1, getper_week.length())) - 1);
		} else {
			pv_per_week.setSelected(Integer.parseInt(getper_week.substring(0, getper_week.length())) - 1);
		}

		pv_per_week.setOnSelectListener(new onSelectListener() {// 监听经期周期更换事件
					@Override
					public void onSelect(String text) {
						getper_week = text;
					}
				});

		iv_aunt_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog3.dismiss();
			}
		});
		iv_aunt_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog3.dismiss();
				tv_week.setTextColor(getResources().getColor(R.color.orange));
				// Same leading-zero strip as the length dialog, followed by the 天 suffix that
				// SubmitData removes before posting.
				if (getper_week.indexOf("0") == 0) {
					getper_week = getper_week.substring(1, getper_week.length());
				}
				tv_week.setText(getper_week + "天");
			}
		});
	}
	/******************** 填充姨妈助手dialog 末尾******************************/

}
