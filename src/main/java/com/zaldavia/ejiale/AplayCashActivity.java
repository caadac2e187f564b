/*
 * Builds a cash-withdrawal request screen. On creation it fetches the user's index data to learn
 * the maximum amount, caps the typed amount at that value, lets the user pick a payout platform
 * from a popup menu, then submits amount, platform, name and account. Both requests run on worker
 * threads and post to one Handler, which tells replies apart by what: 22 for the index fetch, 222
 * for the submission and 0 for network or parse failure. cash_type stays "0" until a platform is
 * picked, and submission is refused while it is "0".
 */
package com.zaldavia.ejiale;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;

import org.json.JSONException;
import org.json.JSONObject;

public class AplayCashActivity extends Activity implements View.OnClickListener {

	/**
	 * Replaced in onCreate by the intent extra "u_id".
	 */
	String u_id = "0";
	/**
	 * Stays empty until the index reply arrives. Empty means no cap is applied to the typed
	 * amount.
	 */
	String money = "";
	private EditText cash_card_text, cash_name_text, cash_max;
	private ImageView back_aplay_cash, cashfalse, cashtrue;
	private Wating wating = new Wating();
	private RelativeLayout payTypeLayout;
	private TextView payTypeLabel;
	private PopupMenu popup = null;
	/**
	 * "0" means no platform chosen, "1" is set by the Alipay item and "2" by the WeChat item.
	 */
	private String cash_type="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aplay_cash);
		u_id = getIntent().getStringExtra("u_id");
		cash_max = (EditText) findViewById(R.id.cash_max);
		cash_name_text = (EditText) findViewById(R.id.cash_name_text);
		cash_card_text = (EditText) findViewById(R.id.cash_card_text);
		back_aplay_cash = (ImageView) findViewById(R.id.back_aplay_cash);
		cashfalse = (ImageView) findViewById(R.id.cashfalse);
		cashtrue = (ImageView) findViewById(R.id.cashtrue);
		payTypeLabel=(TextView) findViewById(R.id.sddfdsfsd);
		payTypeLayout=(RelativeLayout) findViewById(R.id.kjojjjp);
		cashtrue.setOnClickListener(this);
		back_aplay_cash.setOnClickListener(this);
		payTypeLayout.setOnClickListener(this);
		cash_max.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty amount hides the confirm button and shows the inactive one instead.
				if (s == null || "".equals(s.toString())) {
					cashtrue.setVisibility(View.GONE);
					cashfalse.setVisibility(View.VISIBLE);
				} else {
					// Text that is not a number, such as a lone ".", makes parseDouble throw
					// NumberFormatException.
					double num1 = Double.parseDouble(s.toString());
					// Example: with money "50", typing 60 shows the Toast and resets the text to
					// "50". Before money arrives, the cap is infinity, so no value is refused.
					double num2 = "".equals(money) ? Double.POSITIVE_INFINITY : Double.parseDouble(money);
					if(num1>num2){
						Toast.makeText(AplayCashActivity.this, "输入提现金额已超出最大限额",
								300).show();
						// setText calls onTextChanged again, but the new value equals the cap, so
						// num1 > num2 is false and the reset does not repeat.
						cash_max.setText(money);
						cash_max.setSelected(false);
					}
					cashtrue.setVisibility(View.VISIBLE);
					cashfalse.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		getMyindex();
	}

	private void getMyindex() {
		wating.startProgressDialog(AplayCashActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://shop.example/ejiale/users/getMyIndex";
				String reg[] = { "u_id" };
				String values[] = { u_id };
				String res = ConnectWeb.sendPost(url, reg, values);
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// A state of "true" sends what 22. "false" sends what 0 only when res is
						// empty, and any other combination sends no message.
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							handler.sendMessage(message);
						} else if ("".equals(join_state)
								&& "false".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	private void applyCash() {
		wating.startProgressDialog(AplayCashActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://shop.example/ejiale/users/applyCash";
				String reg[] = { "u_id", "c_money", "c_cash_type",
						"c_cash_name", "c_cash_card" };
				// Keys and values are paired by index, so the two arrays must keep the same order.
				String values[] = { u_id, cash_max.getText().toString(), cash_type,
						cash_name_text.getText().toString(),
						cash_card_text.getText().toString() };
				String res = ConnectWeb.sendPost(url, reg, values);
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							// The submission uses 222 to keep its reply apart from the index
							// reply, which uses 22.
							message.what = 222;
							handler.sendMessage(message);
						} else if ("".equals(join_state)
								&& "false".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 22:
				try {
					JSONObject jo = new JSONObject("" + msg.obj);
					// Here res is an object; e.g. {"res":{"money":"120.00"},"state":"true"} sets
					// the cap to "120.00" and the hint to "本次最多提现120.00元".
					JSONObject jo1=jo.getJSONObject("res");
					money=jo1.getString("money");
					cash_max.setHint("本次最多提现"+money+"元");
					cash_max.setHintTextColor(getResources().getColor(R.color.text_black));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 222:
				try {
					JSONObject dataObj = new JSONObject("" + msg.obj);
					String res = dataObj.getString("res");
					// "2000" closes the screen after the success Toast, "2001" reports a balance
					// problem, and any other code gives the generic failure message.
					if ("2000".equals(res)) {
						Toast.makeText(AplayCashActivity.this, "提现申请发送成功，请等待管理员审核",
								0).show();
						finish();
					} else if ("2001".equals(res)) {
						Toast.makeText(
								AplayCashActivity.this,
								"提现申请发送失败，可能由账户余额不足导致",
								0).show();
					} else {
						Toast.makeText(AplayCashActivity.this, "提现申请发送失败",
								0).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AplayCashActivity.this, "提现申请发送失败",
							0).show();
				}
				break;
			case 0:
				Toast.makeText(AplayCashActivity.this, "网络有延时，请移步到网络好的地方",
						200).show();
				break;

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_aplay_cash:
			finish();
			break;
		case R.id.kjojjjp://选择收款账户
			onPopupButtonClick(payTypeLayout);
			break;
		case R.id.cashtrue://提现申请
			// Checks run in this order: platform, then name, then account, and only the first
			// missing one is reported.
			if ("0".equals(cash_type)) {
				Toast.makeText(AplayCashActivity.this, "请先选择提现平台",
						0).show();
			} else if (cash_name_text == null
					|| "".equals(cash_name_text.toString())
					|| cash_name_text.length() == 0) {
				Toast.makeText(AplayCashActivity.this, "请先输入姓名",
						0).show();
			} else if (cash_card_text == null
					|| "".equals(cash_card_text.toString())
					|| cash_card_text.length() == 0) {
				Toast.makeText(AplayCashActivity.this, "请先输入提现账户",
						0).show();
			} else {
				applyCash();
			}

			break;
		}

	}
	/**
	 * A new popup is inflated on each click. The Alipay and WeChat items set cash_type and the
	 * label, while the exit item only dismisses.
	 */
	public void onPopupButtonClick(View button) {
		popup = new PopupMenu(AplayCashActivity.this, button);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.cash_type, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.cash_alipay:
					cash_type = "1";
					payTypeLabel.setText("支付宝");
					break;
				case R.id.cash_weixin:
					cash_type = "2";
					payTypeLabel.setText("微信");
					break;
				case R.id.cash_exit:
					popup.dismiss();
					break;
				}
				return false;
			}
		});
		popup.show();
	}
}
