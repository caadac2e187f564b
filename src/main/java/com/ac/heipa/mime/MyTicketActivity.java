/*
 * Shows how many coupons the signed-in user holds and links to the coupon list and red-packet
 * screens. onCreate reads the user id from the "userinfo" preferences and binds the views, and
 * only then calls getMyticket. getMyticket posts the id on a worker thread and reduces every
 * outcome to a message code: 22 carries the raw JSON, and 0 covers any failure. The handler `ha`
 * runs on the main thread, where it stops the progress dialog and then fills in tv_nums or shows a
 * toast.
 */
package com.ac.heipa.mime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 我的代金券
 * 
 */
public class MyTicketActivity extends BaseActivity implements Action,
		View.OnClickListener {

	private ImageView back;

	private LinearLayout li_ticket_first, li_ticket_second;
	private String u_id = "";
	private String nums;
	private TextView tv_nums;
	// 这过程一般都要显示正在加载中提示的，因此当网络请求之时，就要显示正在加载中......
	private Wating wating = new Wating();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_ticket);
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo",
				MODE_PRIVATE);
		// Falls back to "0" when no user id is stored, and that value is still posted to the
		// server.
		u_id = sharedPreferences.getString("u_id", "0");
		findView();
		initData();
		setListen();
		// Runs after findView because the handler writes into tv_nums once the reply arrives.
		getMyticket();
	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		li_ticket_first = (LinearLayout) findViewById(R.id.li_ticket_first);
		li_ticket_second = (LinearLayout) findViewById(R.id.li_ticket_second);
		tv_nums = (TextView) findViewById(R.id.tv_nums);

	}

	@Override
	public void initData() {

	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		li_ticket_first.setOnClickListener(this);
		li_ticket_second.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.li_ticket_first:
			// 获取我的代金券
			Intent intent = new Intent(MyTicketActivity.this,
					TicketMainActivity.class);
			// Passed as the string "0" under the key "where"; the red-packet branch below sends no
			// extras.
			bundle.putString("where", "0");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.li_ticket_second:
			// 我的红包
			Intent myTicket = new Intent(MyTicketActivity.this,
					LuckyMoneyActivity.class);
			startActivity(myTicket);
			break;
		default:
			break;
		}

	}

	/**
	 * 获取我的代金券
	 */
	private void getMyticket() {
		wating.startProgressDialog(MyTicketActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = ConnectWeb.sendPost("http://server.example/app/coupon/getMyCouponNums",
						new String[] { "u_id" }, new String[] { u_id });
				// A null or empty reply skips JSON parsing and is reported as code 0.
				if (result != null && !"".equals(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Example: {"res":"3","state":"true"} gives code 22, while "state":"false"
						// or an empty "res" gives code 0. A missing key throws, and the catch
						// below also turns that into code 0.
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							// The whole reply string is handed on, and the handler parses it again
							// to read "res".
							message.obj = result;
							message.what = 22;
							ha.sendMessage(message);

						} else {
							Message message = Message.obtain();
							message.obj = result;
							message.what = 0;
							ha.sendMessage(message);
						}

					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}

				} else {
					Message message = Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				}

			}

		}).start();
	}

	/**
	 * Created as the activity is constructed on the main thread, so handleMessage can update
	 * views; the worker thread only sends messages to it.
	 */
	private Handler ha = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog(); // 不管网络异常无异常首先停止加载状态......
			String mesJson;
			switch (msg.what) {
			case 22:
				mesJson = "" + msg.obj;
				try {
					JSONObject jo = new JSONObject(mesJson);
					// Example: "res" of "3" shows as "3张".
					nums = jo.getString("res");
					tv_nums.setText(nums + "张");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0:
				Toast.makeText(MyTicketActivity.this, "网络有延时，请移步到网络好的地方",
						200).show();
				break;
			default:
				break;
			}
		};
	};
}
