/*
 * Settings screen for message notifications: five on/off switches, a do-not-disturb time window
 * and a link to the blacklist. On open, getSetState fetches the current settings and the handler
 * sets the switches and the window from them. Each switch tap first flips its CheckedTextView and
 * writes the fields type and state. It then calls msgSet, which posts u_id, type, state, begin and
 * end from a worker thread. These fields are shared between the click handler, onActivityResult,
 * the handler and the worker threads, and the worker reads them when it runs, not at the moment of
 * the tap. Replies come back as code 11 for a save, 12 for the loaded settings, and 0 for an empty
 * or null reply.
 */
package com.ac.heipa.mime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息设置新版本
 * */
public class NewSetActivity extends BaseActivity implements Action,
		View.OnClickListener {
	private ImageView back;
	private RelativeLayout rl_six, rl_seven;
	private TextView tv_head_middle,from_time,to_time;
	private CheckedTextView tv_tiezi_swich, tv_huitie_swich, tv_pinglun_swich,
			tv_dazhaohu_swich, tv_miandarao_swich;
	private Wating wating = new Wating();
	
	private String u_id = "";
	/**
	 * 消息设置类型1帖子2回帖3评论4打招呼5免打扰
	 * */
	private String type = "1";
	/**
	 * 消息设置状态1开启0关闭
	 */
	private String state = "1";
	/**
	 * 开始时间
	 */
	private String begin = "00";
	/**
	 * 结束时间
	 */
	private String end = "00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_news_set);
		findView();
		initData();
		setListen();
		// 获取状态
		getSetState();
	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);
		rl_six = (RelativeLayout) findViewById(R.id.rl_six);
		rl_seven = (RelativeLayout) findViewById(R.id.rl_seven);
		tv_tiezi_swich = (CheckedTextView) findViewById(R.id.tv_tiezi_swich);
		tv_huitie_swich = (CheckedTextView) findViewById(R.id.tv_huitie_swich);
		tv_pinglun_swich = (CheckedTextView) findViewById(R.id.tv_pinglun_swich);
		tv_dazhaohu_swich = (CheckedTextView) findViewById(R.id.tv_dazhaohu_swich);
		tv_miandarao_swich = (CheckedTextView) findViewById(R.id.tv_miandarao_swich);
		from_time = (TextView) findViewById(R.id.from_time);
		to_time = (TextView) findViewById(R.id.to_time);
	}

	@Override
	public void initData() {
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		// Read in initData, which runs before getSetState in onCreate, so the first request
		// already has the id.
		u_id = sharedPreferences.getString("u_id", "0");
		tv_head_middle.setText("消息设置");
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		rl_six.setOnClickListener(this);
		rl_seven.setOnClickListener(this);
		tv_tiezi_swich.setOnClickListener(this);
		tv_huitie_swich.setOnClickListener(this);
		tv_pinglun_swich.setOnClickListener(this);
		tv_dazhaohu_swich.setOnClickListener(this);
		tv_miandarao_swich.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.tv_tiezi_swich:
			type = "1";// 帖子
			// The switch flips before the server answers, and state takes the new value: a checked
			// switch becomes unchecked and sends "0", otherwise "1". A failure toast does not
			// change the switch back.
			if (tv_tiezi_swich.isChecked()) {
				tv_tiezi_swich.setChecked(false);
				state = "0";
			} else {
				tv_tiezi_swich.setChecked(true);
				state = "1";
			}
			msgSet();
			break;
		case R.id.tv_huitie_swich:
			type = "2";// 回帖
			if (tv_huitie_swich.isChecked()) {
				tv_huitie_swich.setChecked(false);
				state = "0";
			} else {
				tv_huitie_swich.setChecked(true);
				state = "1";
			}
			msgSet();
			break;
		case R.id.tv_pinglun_swich:
			type = "3";// 评论
			if (tv_pinglun_swich.isChecked()) {
				tv_pinglun_swich.setChecked(false);
				state = "0";
			} else {
				tv_pinglun_swich.setChecked(true);
				state = "1";
			}
			msgSet();
			break;
		case R.id.tv_dazhaohu_swich:
			type = "4";// 打招呼
			if (tv_dazhaohu_swich.isChecked()) {
				tv_dazhaohu_swich.setChecked(false);
				state = "0";
			} else {
				tv_dazhaohu_swich.setChecked(true);
				state = "1";
			}
			msgSet();
			break;
		case R.id.tv_miandarao_swich:
			type = "5";// 免打扰
			if (tv_miandarao_swich.isChecked()) {
				tv_miandarao_swich.setChecked(false);
				// The time-window row's enabled flag follows the do-not-disturb switch on each
				// tap.
				rl_six.setEnabled(false);
				state = "0";
			} else {
				tv_miandarao_swich.setChecked(true);
				rl_six.setEnabled(true);
				state = "1";
			}
			msgSet();
			break;
		case R.id.rl_six:
			// 免打扰时间段
			Intent intent = new Intent(this, SetDisturbTimeActivity.class);
			// Request code 1 matches case 1 in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.rl_seven:
			// 黑名单列表
			Intent intentBleak = new Intent(this, MyBleakListActivity.class);
			startActivity(intentBleak);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// from_time and to_time are the display text, while start and end become begin and
				// end. Nothing is sent here; the new window reaches the server with the next
				// switch tap.
				from_time.setText(data.getStringExtra("from_time"));
				to_time.setText(data.getStringExtra("to_time"));
				begin = data.getStringExtra("start");
				end = data.getStringExtra("end");
			}
			break;
		default:
			break;
		}
	}

	// 接口请求
	private void msgSet() {
		wating.startProgressDialog(NewSetActivity.this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = ConnectWeb.sendPost("http://server.example/app/users/setmessagetype",
						new String[] { "u_id", "type", "state", "begin", "end" },
						new String[] { u_id, type, state, begin, end });
				// Only null or empty is checked here; parsing the JSON is left to handler case 11.
				if (result != null && !"".equals(result)) {
					Message message = Message.obtain();
					message.what = 11;
					message.obj = result;
					ha.sendMessage(message);
				} else {
					Message message = Message.obtain();
					message.what = 0;
					message.obj = result;
					ha.sendMessage(message);
				}

			}
		}).start();

	}

	// 接口请求获取状态
	private void getSetState() {
		// Loads the five switch states and the window; the reply is handled as code 12.
		wating.startProgressDialog(NewSetActivity.this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = ConnectWeb.sendPost("http://server.example/app/users/getmseeagetype",
						new String[] { "u_id" }, new String[] { u_id });
				if (result != null && !"".equals(result)) {
					Message message = Message.obtain();
					message.what = 12;
					message.obj = result;
					ha.sendMessage(message);
				} else {
					Message message = Message.obtain();
					message.what = 0;
					message.obj = result;
					ha.sendMessage(message);
				}

			}
		}).start();

	}

	private Handler ha = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Stops the dialog first for every code, including unknown ones, since both requests
			// start it.
			wating.stopProgressDialog();
			String mesJson;
			switch (msg.what) {
			case 11:
				mesJson = "" + msg.obj;
				try {
					JSONObject jo = new JSONObject(mesJson);
					// get plus concatenation compares "res" as text, whether the server sends a
					// number or a string. This local state hides the field of the same name.
					String state = "" + jo.get("res");
					if ("2000".equals(state)) {
						Toast.makeText(NewSetActivity.this, "设置成功", 50).show();
					} else {
						Toast.makeText(NewSetActivity.this, "设置失败", 50).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case 0:
				Toast.makeText(NewSetActivity.this, "网络异常", 100).show();
				break;
			case 12:
				mesJson = "" + msg.obj;
				try {
					// Expects "res" to be an object holding all seven keys. If any key is missing
					// a JSONException is thrown, and the switches keep their layout defaults.
					JSONObject jo = new JSONObject(mesJson).getJSONObject("res");
					String u_dazhaohu = "" + jo.get("u_dazhaohu");
					String u_recomtiezi = "" + jo.get("u_recomtiezi");
					String u_pinglun = "" + jo.get("u_pinglun");
					String u_tiezi = "" + jo.get("u_tiezi");
					String u_miandarao = "" + jo.get("u_miandarao");
					String u_miaodarao_begin = "" + jo.get("u_miaodarao_begin");
					String u_miaodarao_end = "" + jo.get("u_miaodarao_end");

					if ("1".equals(u_dazhaohu)) {
						tv_dazhaohu_swich.setChecked(true);
					} else {
						tv_dazhaohu_swich.setChecked(false);
					}
					// u_recomtiezi drives the 回帖 switch, which sends type "2".
					if ("1".equals(u_recomtiezi)) {
						tv_huitie_swich.setChecked(true);
					} else {
						tv_huitie_swich.setChecked(false);
					}
					if ("1".equals(u_pinglun)) {
						tv_pinglun_swich.setChecked(true);
					} else {
						tv_pinglun_swich.setChecked(false);
					}
					if ("1".equals(u_tiezi)) {
						tv_tiezi_swich.setChecked(true);
					} else {
						tv_tiezi_swich.setChecked(false);
					}
					if ("1".equals(u_miandarao)) {
						tv_miandarao_swich.setChecked(true);
					} else {
						tv_miandarao_swich.setChecked(false);
					}
					
					// Example: a begin of "22" shows "22:00" and sets begin to "22". An empty
					// begin shows "00:00" and keeps the previous begin.
					from_time.setText(TextUtils.isEmpty(u_miaodarao_begin) ? "00:00"
							: u_miaodarao_begin + ":00");
					to_time.setText(TextUtils.isEmpty(u_miaodarao_end) ? "00:00"
							: u_miaodarao_end + ":00");
					if (!TextUtils.isEmpty(u_miaodarao_begin)) {
						begin = u_miaodarao_begin;
					}
					if (!TextUtils.isEmpty(u_miaodarao_end)) {
						end = u_miaodarao_end;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};
}
