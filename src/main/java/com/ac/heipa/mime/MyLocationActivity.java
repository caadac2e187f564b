/*
 * Lets the user pick a city and a secrecy flag for their location, then save both. onCreate takes
 * the current location and flag from the intent extras and u_id from "userinfo", and initData
 * mirrors them into the address text and the switch image. Choosing in CityPicker overwrites the
 * address text. Tapping tv_head_ctrl posts u_id, the location and the flag from a worker thread,
 * and the main-thread handler reports the result, closing the screen on "2000".
 */
package com.ac.heipa.mime;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.city.CityPicker;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的居住地
 *
 */
public class MyLocationActivity extends BaseActivity implements Action,
		View.OnClickListener {

	private CityPicker cityPicker;
	private TextView tv_address;
	private ImageView back,iv_baomi;
	private TextView tv_head_ctrl;
	/**
	 * Tap counter whose parity gives the switch state: even means on ("1") and odd means off
	 * ("0"). It starts at 1 (off) unless initData sets it to 2.
	 */
	private int biaoji = 1;
	/**
	 * u_location_secrecy holds "0" for off and anything else for on. Its default is overwritten by
	 * the intent extra in onCreate.
	 */
	private String u_id,u_location_secrecy="0",u_location;
	private Wating wating = new Wating();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_location);
		// The caller must supply both "location" and "u_location_secrecy", because initData calls
		// equals on each value.
		Bundle bundle = getIntent().getExtras();
		u_location = bundle.getString("location");
		u_location_secrecy = bundle.getString("u_location_secrecy");
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		u_id = sp.getString("u_id", "0");

		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		cityPicker = (CityPicker) findViewById(R.id.citypicker);
		tv_address = (TextView) findViewById(R.id.tv_address);
		back = (ImageView) findViewById(R.id.back);
		iv_baomi = (ImageView) findViewById(R.id.iv_baomi);
		tv_head_ctrl = (TextView) findViewById(R.id.tv_head_ctrl);
	}

	@Override
	public void initData() {
		// The placeholder "待完善" is shown as empty text, so saving without a real choice triggers
		// the select-city toast.
		if (u_location.equals("待完善")) {
			tv_address.setText("");
		} else {
			tv_address.setText(u_location);
		}
		// Any value other than "0" shows the switch as on.
		if (u_location_secrecy.equals("0")) {
			iv_baomi.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.on_off));
		} else {
			iv_baomi.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.on_on));
			// keep the toggle counter in step with the switch already being on
			biaoji = 2;
		}
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		iv_baomi.setOnClickListener(this);
		tv_head_ctrl.setOnClickListener(this);
		
		cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {

			@Override
			public void selected(boolean selected) {
				// The address text follows the picker's current city on each selection change.
				// This text, not the picker, is what gets saved.
				tv_address.setText(cityPicker.getCity_string());
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_baomi:
			// Example: starting at 1, the first tap makes 2 (on, "1") and the second makes 3 (off,
			// "0").
			biaoji++;
			if (biaoji % 2 == 0) {
				u_location_secrecy = "1";
				iv_baomi.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.on_on));
			} else {
				u_location_secrecy = "0";
				iv_baomi.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.on_off));
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.tv_head_ctrl:
			// An empty address blocks the save and shows a toast instead.
			u_location = tv_address.getText().toString();
			if(u_location.equals("")){
				Toast.makeText(this, "请选择你的城市", 300).show();
			}else
			saveData();
			break;
		default:
			break;
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Closed before the switch, so every reply, or an unknown code, removes the dialog.
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(MyLocationActivity.this, "网络有延时，请移步到网络好的地方", 200)
						.show();
				break;
			case 11:
				JSONObject jo;
				try {
					jo = new JSONObject(msg.obj + "");
					// "2000" means success and closes the screen. "3000" shows a failure toast and
					// keeps the screen so the user can retry. Other codes give no feedback.
					if (jo.getString("res").equals("2000")) {
						Toast.makeText(getApplicationContext(), "保存成功", 300)
								.show();
						finish();
					} else if (jo.getString("res").equals("3000")) {
						Toast.makeText(getApplicationContext(), "保存失败", 300)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The worker reads u_location and u_location_secrecy as they stand when it runs. The names and
	 * values arrays must stay in matching order.
	 */
	private void saveData() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://api.example/service"
						+ "/users/saveUserLocation", new String[] { "u_id",
						"u_location", "u_location_secrecy"}, new String[] {
						u_id, u_location,
						u_location_secrecy });
				if (null != res && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Only a reply with a non-empty "res" and "state" "true" reaches code 11.
						// The handler's "3000" branch therefore needs state "true" alongside that
						// code.
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 11;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = 0;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}
				} else {// http连接异常
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
}
