/*
 * Shows a month grid of per-day cycle records and lets the user mark a chosen day as period yes or
 * no, pick one of three intimacy options, or open a diary for that day. onCreate reads the stored
 * user id and today's date, wires listeners, then getMenstrue fetches the user's cycle settings on
 * a background thread. Every network method posts a Message to the Handler ha, which stops the
 * wait dialog, updates the shared fields and redraws the grid with a new CalendarMyAdapter.
 * Tapping a cell sets p and d_date and calls getMydata, and only its what 33 reply copies p into
 * selected and fills the d_ fields. The month arrows do nothing until the what 22 reply has set
 * m_mensdays, m_cycledays and m_lastdate.
 */
package com.cydelia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.AppUtil;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.GridViewInListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日历界面
 */

public class CalendarMyActivity extends BaseActivity implements Action, View.OnClickListener {

	/**
	 * Filled from AppUtil.getScreenDisplay; only index 0 is read, as the width.
	 */
	private int[] screenDisplay;// ，手机屏幕分辨率
	/**
	 * Static width, read by showDialog to size the dialog to three quarters of the screen.
	 */
	public static int screenWidth;// 记录手机屏幕宽度
	private ImageView iv_community_left;

	private TextView main_year_month;
	private ImageView iv_zuojiantou;
	private ImageView iv_youjiantou;
	private GridViewInListView gridview;
	/**
	 * Grid position whose day record is loaded, or -1 for none. The four day actions show a toast
	 * and stop on -1; it is set from p only in the what 33 branch and reset to -1 on each month
	 * change.
	 */
	private int selected = -1;// 记录当前选中的记录
	/**
	 * One Menstrue per day of the shown month, from MenstrueUtils; grid position equals list index
	 * plus dayofweek.
	 */
	private List<Menstrue> list;// 记录着当月的信息
	CalendarMyAdapter adapter;
	private int year;
	/**
	 * Zero-based like Calendar.MONTH, so March is 2; smonth holds the one-based two-digit text
	 * such as "03" used in titles and dates.
	 */
	private int month;
	private String smonth;
	private int day;
	AlertDialog alertDialog;
	private TextView tv_yima_shi;
	private TextView tv_yima_fou;
	/**
	 * Read from the "userinfo" preferences with default "0" and sent with every request.
	 */
	private String u_id;
	private RelativeLayout rl_aiai;
	private RelativeLayout rl_riji;

	/**
	 * Grid position of the last tapped day; it becomes selected only after that day's data has
	 * arrived.
	 */
	private int p = -1;
	/**
	 * Loaded day record; "" and "0" mean no record. d_come "1" highlights the yes button, and d_oo
	 * "1" to "3" is the dialog choice.
	 */
	private String d_id = "";
	private String d_come = "0";
	private String d_imgs = "";
	private String d_oo = "0";
	private String d_u_id = "";
	private String d_diary = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_main);
		SharedPreferences pre = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		u_id = pre.getString("u_id", "0");
		screenDisplay = AppUtil.getScreenDisplay(this);
		// 从手机屏幕分辨率数组中取出宽度
		screenWidth = screenDisplay[0];
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(calendar.YEAR);
		month = calendar.get(calendar.MONTH);
		day = calendar.get(calendar.DAY_OF_MONTH);
		// Views must be found before setListen attaches listeners to them; the settings request
		// goes last.
		findView();
		initData();
		setListen();
		// smonth stays null until the what 22 reply computes it.
		getMenstrue();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		iv_zuojiantou = (ImageView) findViewById(R.id.iv_zuojiantou);
		iv_youjiantou = (ImageView) findViewById(R.id.iv_youjiantou);
		main_year_month = (TextView) findViewById(R.id.main_year_month);
		gridview = (GridViewInListView) findViewById(R.id.gridview);
		tv_yima_shi = (TextView) findViewById(R.id.tv_yima_shi);
		tv_yima_fou = (TextView) findViewById(R.id.tv_yima_fou);
		rl_aiai = (RelativeLayout) findViewById(R.id.rl_aiai);
		rl_riji = (RelativeLayout) findViewById(R.id.rl_riji);

	}

	@Override
	public void initData() {

	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_zuojiantou.setOnClickListener(this);
		iv_youjiantou.setOnClickListener(this);
		tv_yima_shi.setOnClickListener(this);
		tv_yima_fou.setOnClickListener(this);
		rl_aiai.setOnClickListener(this);
		rl_riji.setOnClickListener(this);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The first record's day of week is the count of blank cells before day 1. With
				// dayofweek 3 and 30 days, positions 3 to 32 are days and any other tap is
				// ignored.
				dayofweek = list.get(0).getDayOfWeek();
				if (arg2 < dayofweek || arg2 >= dayofweek + list.size()) {
					return;
				}
				p = arg2;
				String s_my_day = "";
				// Zero-pads the day, so with smonth "03" and day index 7 d_date ends in "-03-07".
				if (list.get(arg2 - dayofweek).getDayIndex() <= 9) {
					s_my_day = "0" + list.get(arg2 - dayofweek).getDayIndex();
				} else {
					s_my_day = "" + list.get(arg2 - dayofweek).getDayIndex();
				}
				// d_date must be set before getMydata, whose thread reads the field when it runs.
				d_date = year + "-" + smonth + "-" + s_my_day;
				getMydata();

			}

		});
	}

	/**
	 * Cycle settings from the what 22 reply, kept as strings and parsed with Integer.parseInt on
	 * each month change; null until that reply.
	 */
	private String m_mensdays;
	private String m_cycledays;
	private String m_lastdate;
	private String m_id;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.iv_zuojiantou:
			// Without settings the month cannot be computed, so the arrow does nothing.
			if (m_mensdays == null || m_cycledays == null || m_lastdate == null) {
				break;
			}
			// A new month drops the selection and the loaded day record, so the day actions stay
			// refused until a day is tapped again.
			selected = -1;
			d_id = "";
			d_come = "0";
			d_imgs = "";
			d_oo = "0";
			d_u_id = "";
			d_diary = "";
			// d_come was just set to "0", so this always takes the else branch and highlights the
			// no button.
			if (d_come.equals("1")) {
				tv_yima_shi.setBackgroundColor(getResources().getColor(R.color.yima_one));
				tv_yima_fou.setBackgroundColor(getResources().getColor(R.color.deep_gray));
			} else {
				tv_yima_shi.setBackgroundColor(getResources().getColor(R.color.deep_gray));
				tv_yima_fou.setBackgroundColor(getResources().getColor(R.color.yima_one));
			}
			// January (0) wraps to December of the previous year. Otherwise the month drops first
			// and is then padded: month 9 becomes 8 and gives "09", month 10 becomes 9 and gives
			// "10".
			if (month != 0) {
				month--;
				if (month < 9) {
					smonth = "0" + (month + 1);
				} else {
					smonth = "" + (month + 1);
				}
			} else {
				smonth = "12";
				month = 11;
				year--;
			}
			main_year_month.setText(year + "年" + smonth + "月");
			list = new ArrayList<Menstrue>();
			list.clear();
			// Days are rebuilt from the first of the new month; an empty result leaves the old
			// adapter on the grid.
			list = MenstrueUtils.getMenstrues(year + "-" + smonth + "-01", m_lastdate, Integer.parseInt(m_mensdays),
					Integer.parseInt(m_cycledays));
			if (list.size() > 0) {
				adapter = new CalendarMyAdapter(this, list, selected, year + "", smonth);
				gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.iv_youjiantou:
			if (m_mensdays == null || m_cycledays == null || m_lastdate == null) {
				break;
			}
			selected = -1;
			d_id = "";
			d_come = "0";
			d_imgs = "";
			d_oo = "0";
			d_u_id = "";
			d_diary = "";
			if (d_come.equals("1")) {
				tv_yima_shi.setBackgroundColor(getResources().getColor(R.color.yima_one));
				tv_yima_fou.setBackgroundColor(getResources().getColor(R.color.deep_gray));
			} else {
				tv_yima_shi.setBackgroundColor(getResources().getColor(R.color.deep_gray));
				tv_yima_fou.setBackgroundColor(getResources().getColor(R.color.yima_one));
			}
			// December (11) wraps to January of the next year. Otherwise month 7 becomes 8 and
			// gives "09", and month 8 becomes 9 and gives "10".
			if (month != 11) {
				month++;
				if (month < 9) {
					smonth = "0" + (month + 1);
				} else {
					smonth = "" + (month + 1);
				}
			} else {
				smonth = "01";
				month = 0;
				year++;
			}
			main_year_month.setText(year + "年" + smonth + "月");
			list = new ArrayList<Menstrue>();
			list.clear();
			list = MenstrueUtils.getMenstrues(year + "-" + smonth + "-01", m_lastdate, Integer.parseInt(m_mensdays),
					Integer.parseInt(m_cycledays));
			if (list.size() > 0) {
				adapter = new CalendarMyAdapter(this, list, selected, year + "", smonth);
				gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			break;
		// Sets d_come before addyimashi reads it on its thread; the reply arrives as what 55.
		case R.id.tv_yima_fou:
			if (selected == -1) {

				Toast.makeText(getApplicationContext(), "请选择日期", 300).show();
				return;
			}
			d_come = "0";
			addyimashi();
			break;
		case R.id.tv_yima_shi:
			if (selected == -1) {

				Toast.makeText(getApplicationContext(), "请选择日期", 300).show();
				return;
			}
			d_come = "1";
			addyimashi();
			break;
		// The dialog itself sends or deletes the choice; nothing is posted here.
		case R.id.rl_aiai:
			if (selected == -1) {

				Toast.makeText(getApplicationContext(), "请选择日期", 300).show();
				return;
			}
			showDialog();
			break;
		case R.id.rl_riji:
			if (selected == -1) {

				Toast.makeText(getApplicationContext(), "请选择日期", 300).show();
				return;
			}
			// Passes the loaded day's date, diary text and image string; onResume reloads the day
			// on return.
			Intent intent = new Intent(CalendarMyActivity.this, MoodDiaryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("d_date", d_date);
			bundle.putString("d_diary", d_diary);
			bundle.putString("d_imgs", d_imgs);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the selected day when the screen comes back, for example from the diary page. p
		// still holds the same position, so the reply restores the same selection.
		if (selected != -1) {
			getMydata();
		}

	}

	private Wating wating = new Wating();
	private String d_date;
	/**
	 * The no-argument Handler uses the looper of the thread that builds the activity, so replies
	 * are handled there and not on the worker threads. Codes: 0 failure or bad reply, 22 settings,
	 * 33 day record, 44 intimacy add or delete, 55 period flag, 66 delete not done.
	 */
	private Handler ha = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				// Only a toast; no field or view changes, so the previous grid stays.
				Toast.makeText(CalendarMyActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			// Reply from addaiai, or from deleteaiai when it succeeded. A "res" of "2000" gives
			// the success toast, and the grid is redrawn with the current d_ fields either way.
			case 44:
				try {
					JSONObject jo1 = new JSONObject(msg.obj + "");
					String strjo = jo1.getString("res");
					if (strjo.equals("2000")) {
						Toast.makeText(getApplicationContext(), "设置成功", 300).show();
					} else {
						Toast.makeText(getApplicationContext(), "设置失败", 300).show();
					}
					adapter = new CalendarMyAdapter(CalendarMyActivity.this, list, selected, year + "", smonth, d_oo,
							d_imgs, d_diary, d_come);
					gridview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Reply from addyimashi; it also recolours the yes and no buttons from the d_come just
			// sent.
			case 55:
				try {
					JSONObject jo1 = new JSONObject(msg.obj + "");
					String strjo = jo1.getString("res");
					if (strjo.equals("2000")) {
						Toast.makeText(getApplicationContext(), "设置成功", 300).show();
					} else {
						Toast.makeText(getApplicationContext(), "设置失败", 300).show();
					}
					if (d_come.equals("1")) {
						tv_yima_shi.setBackgroundColor(getResources().getColor(R.color.yima_one));
						tv_yima_fou.setBackgroundColor(getResources().getColor(R.color.deep_gray));
					} else {
						tv_yima_shi.setBackgroundColor(getResources().getColor(R.color.deep_gray));
						tv_yima_fou.setBackgroundColor(getResources().getColor(R.color.yima_one));
					}
					adapter = new CalendarMyAdapter(CalendarMyActivity.this, list, selected, year + "", smonth, d_oo,
							d_imgs, d_diary, d_come);
					gridview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Sent only by deleteaiai when the reply has an empty "res" or a state other than
			// "true".
			case 66:

				Toast.makeText(CalendarMyActivity.this, "您未设置过", 200).show();
				break;
			// When "res" holds an object its fields replace the day record, including d_date as
			// the server returns it. Otherwise the defaults are restored; in both cases selected
			// takes p here.
			case 33:
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					if (jo.getString("res") != "null") {
						JSONObject jo1 = jo.getJSONObject("res");
						d_id = jo1.getString("d_id");
						d_come = jo1.getString("d_come");
						d_date = jo1.getString("d_date");
						d_imgs = jo1.getString("d_imgs");
						System.out.println("????   " + d_imgs);
						d_oo = jo1.getString("d_oo");
						d_u_id = jo1.getString("d_u_id");
						d_diary = jo1.getString("d_diary");
					} else {
						d_id = "";
						d_come = "0";
						d_imgs = "";
						d_oo = "0";
						d_u_id = "";
						d_diary = "";
					}
					if (d_come.equals("1")) {
						tv_yima_shi.setBackgroundColor(getResources().getColor(R.color.yima_one));
						tv_yima_fou.setBackgroundColor(getResources().getColor(R.color.deep_gray));
					} else {
						tv_yima_shi.setBackgroundColor(getResources().getColor(R.color.deep_gray));
						tv_yima_fou.setBackgroundColor(getResources().getColor(R.color.yima_one));
					}
					selected = p;
					adapter = new CalendarMyAdapter(CalendarMyActivity.this, list, selected, year + "", smonth, d_oo,
							d_imgs, d_diary, d_come);
					gridview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Settings reply: stores the three settings and m_id, pads the current month (0 gives
			// "01", 11 gives "12") and builds the month from its first day.
			case 22:
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					JSONObject jo1 = jo.getJSONObject("res");
					m_mensdays = jo1.getString("m_mensdays");
					m_cycledays = jo1.getString("m_cycledays");
					m_lastdate = jo1.getString("m_lastdate");
					m_id = jo1.getString("m_id");
					if (month + 1 < 10) {
						smonth = "0" + (month + 1);
					} else {
						smonth = "" + (month + 1);
					}
					main_year_month.setText(year + "年" + smonth + "月");
					list = MenstrueUtils.getMenstrues(year + "-" + smonth + "-01", m_lastdate,
							Integer.parseInt(m_mensdays), Integer.parseInt(m_cycledays));
					adapter = new CalendarMyAdapter(CalendarMyActivity.this, list, selected, year + "", smonth);
					gridview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Posts u_id on a new thread. A null or empty reply, a parse error, a missing key, an empty
	 * "res" or a state other than "true" sends code 0; otherwise the raw reply goes out as code
	 * 22.
	 */
	private void getMenstrue() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				String res = ConnectWeb.sendPost("http://calendar.example/app/menstrue/getMenstrue",
						new String[] { "u_id" }, new String[] { u_id });
				if (res == null || "".equals(res)) {
					Message m = Message.obtain();
					m.what = 0;
					ha.sendMessage(m);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if ("".equals(join_state) || !"true".equals(state)) {
							Message m = Message.obtain();
							m.obj = res;
							m.what = 0;
							ha.sendMessage(m);
						} else {
							Message m = Message.obtain();
							m.obj = res;
							m.what = 22;
							ha.sendMessage(m);
						}
					} catch (Exception e) {
						Message m = Message.obtain();
						m.what = 0;
						ha.sendMessage(m);
					}
				}
			}
		}).start();
	}

	/**
	 * Same checks as getMenstrue for the day in d_date; a good reply goes out as code 33.
	 */
	private void getMydata() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				String res = ConnectWeb.sendPost("http://calendar.example/app/diary/getDiaryByDay",
						new String[] { "u_id", "d_date" }, new String[] { u_id, d_date });
				if (res == null || "".equals(res)) {
					Message m = Message.obtain();
					m.what = 0;
					ha.sendMessage(m);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if ("".equals(join_state) || !"true".equals(state)) {
							Message m = Message.obtain();
							m.obj = res;
							m.what = 0;
							ha.sendMessage(m);
						} else {
							Message m = Message.obtain();
							m.obj = res;
							m.what = 33;
							ha.sendMessage(m);
						}
					} catch (Exception e) {
						Message m = Message.obtain();
						m.what = 0;
						ha.sendMessage(m);
					}
				}
			}
		}).start();
	}

	/**
	 * Saves type "2" with the current d_oo for d_date; a good reply goes out as code 44.
	 */
	private void addaiai() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				String res = ConnectWeb.sendPost("http://calendar.example/app/diary/addDiary",
						new String[] { "u_id", "d_date", "type", "d_oo" }, new String[] { u_id, d_date, "2", d_oo });
				if (res == null || "".equals(res)) {
					Message m = Message.obtain();
					m.what = 0;
					ha.sendMessage(m);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if ("".equals(join_state) || !"true".equals(state)) {
							Message m = Message.obtain();
							m.obj = res;
							m.what = 0;
							ha.sendMessage(m);
						} else {
							Message m = Message.obtain();
							m.obj = res;
							m.what = 44;
							ha.sendMessage(m);
						}
					} catch (Exception e) {
						Message m = Message.obtain();
						m.what = 0;
						ha.sendMessage(m);
					}
				}
			}
		}).start();
	}

	/**
	 * Deletes the type "2" entry for d_date without sending d_oo. A rejected reply goes out as 66
	 * instead of 0, and a good one as 44.
	 */
	private void deleteaiai() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				String res = ConnectWeb.sendPost("http://calendar.example/app/diary/delDiary",
						new String[] { "u_id", "d_date", "type" }, new String[] { u_id, d_date, "2" });
				if (res == null || "".equals(res)) {
					Message m = Message.obtain();
					m.what = 0;
					ha.sendMessage(m);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if ("".equals(join_state) || !"true".equals(state)) {
							Message m = Message.obtain();
							m.obj = res;
							m.what = 66;
							ha.sendMessage(m);
						} else {
							Message m = Message.obtain();
							m.obj = res;
							m.what = 44;
							ha.sendMessage(m);
						}
					} catch (Exception e) {
						Message m = Message.obtain();
						m.what = 0;
						ha.sendMessage(m);
					}
				}
			}
		}).start();
	}

	/**
	 * Saves type "1" with d_come for d_date; a good reply goes out as code 55.
	 */
	private void addyimashi() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				String res = ConnectWeb.sendPost("http://calendar.example/app/diary/addDiary",
						new String[] { "u_id", "d_date", "type", "d_come" },
						new String[] { u_id, d_date, "1", d_come });
				if (res == null || "".equals(res)) {
					Message m = Message.obtain();
					m.what = 0;
					ha.sendMessage(m);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if ("".equals(join_state) || !"true".equals(state)) {
							Message m = Message.obtain();
							m.obj = res;
							m.what = 0;
							ha.sendMessage(m);
						} else {
							Message m = Message.obtain();
							m.obj = res;
							m.what = 55;
							ha.sendMessage(m);
						}
					} catch (Exception e) {
						Message m = Message.obtain();
						m.what = 0;
						ha.sendMessage(m);
					}
				}
			}
		}).start();
	}

	/**
	 * Leading blank cells in the grid, refreshed from list on every tap.
	 */
	private int dayofweek;

	/**
	 * Builds a new dialog on each call. The three options only change d_oo and the colours
	 * locally; confirm sends addaiai and cancel sends deleteaiai, each dismissing the dialog
	 * without waiting for the reply.
	 */
	private void showDialog() {

		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window take input-method focus.
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_aiai);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Divides before multiplying, so a width of 1080 gives 270 * 3 = 810 pixels.
		lp.width = screenWidth / 4 * 3;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		final TextView tv_aa_one = (TextView) window.findViewById(R.id.tv_aa_one);
		final TextView tv_aa_two = (TextView) window.findViewById(R.id.tv_aa_two);
		final TextView tv_aa_three = (TextView) window.findViewById(R.id.tv_aa_three);
		final TextView tv_aa_nosure = (TextView) window.findViewById(R.id.tv_aa_nosure);
		final TextView tv_aa_sure = (TextView) window.findViewById(R.id.tv_aa_sure);
		// A d_oo of "0" matches no branch, so the option colours stay as in the layout.
		if (d_oo.equals("1")) {
			tv_aa_one.setTextColor(getResources().getColor(R.color.yima_one));
			tv_aa_two.setTextColor(getResources().getColor(R.color.deep_gray));
			tv_aa_three.setTextColor(getResources().getColor(R.color.deep_gray));
		} else if (d_oo.equals("2")) {
			tv_aa_one.setTextColor(getResources().getColor(R.color.deep_gray));
			tv_aa_two.setTextColor(getResources().getColor(R.color.yima_one));
			tv_aa_three.setTextColor(getResources().getColor(R.color.deep_gray));
		} else if (d_oo.equals("3")) {
			tv_aa_one.setTextColor(getResources().getColor(R.color.deep_gray));
			tv_aa_two.setTextColor(getResources().getColor(R.color.deep_gray));
			tv_aa_three.setTextColor(getResources().getColor(R.color.yima_one));
		}
		tv_aa_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				d_oo = "1";
				tv_aa_one.setTextColor(getResources().getColor(R.color.yima_one));
				tv_aa_two.setTextColor(getResources().getColor(R.color.deep_gray));
				tv_aa_three.setTextColor(getResources().getColor(R.color.deep_gray));
			}
		});
		tv_aa_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				d_oo = "2";
				tv_aa_one.setTextColor(getResources().getColor(R.color.deep_gray));
				tv_aa_two.setTextColor(getResources().getColor(R.color.yima_one));
				tv_aa_three.setTextColor(getResources().getColor(R.color.deep_gray));
			}
		});
		tv_aa_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				d_oo = "3";
				tv_aa_one.setTextColor(getResources().getColor(R.color.deep_gray));
				tv_aa_two.setTextColor(getResources().getColor(R.color.deep_gray));
				tv_aa_three.setTextColor(getResources().getColor(R.color.yima_one));

			}
		});
		tv_aa_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// addaiai reads d_oo on its thread, so the choice made in this dialog is the one
				// sent.
				addaiai();
				alertDialog.dismiss();
			}
		});
		tv_aa_nosure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteaiai();
				alertDialog.dismiss();
			}
		});
	}
}
