/*
 * Screen for applying to try a product: it shows the product passed in the intent extras, loads
 * the user's default delivery address, lets the user pick another one, and posts the application.
 * getAddress and submitdata each start a progress dialog and a background POST, then hand the
 * response to resultHandler by message code: 22 for the address, 11 for the submission, 0 for a
 * failure. resultHandler closes the dialog and either updates the address views or shows the
 * server's answer. The four address fields are filled by the default-address reply or by
 * onActivityResult, and submission waits until all of them are non-empty.
 */
package com.zaldavia.ejiale.shop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ac.heipa.mime.AddressMainActivity;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请试用
 * 
 */
public class ApplicationTrialActivity extends BaseActivity implements Action,
		View.OnClickListener {
	private ImageView iv_community_left;
	private ImageView iv_pic;
	private TextView tv_title;
	private TextView tv_nums;
	private TextView tv_shouhuo_name;
	private TextView tv_tel;
	private TextView tv_address;
	private TextView tv_on_dizhi;
	private RelativeLayout rl_address;
	private TextView tv_community_right;
	private EditText et_context;
	/**
	 * Product data from the launching intent; p_heibi is shown in tv_nums and also sent with the
	 * application as o_heibi.
	 */
	private String p_heibi;
	private String p_name;
	private String p_images;
	private String p_id;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Delivery details start empty, so the submit check fails until an address has been loaded or
	 * picked.
	 */
	private String a_username = "";
	private String a_usertel = "";
	private String a_address = "";
	private String a_city = "";
	private String o_info = "";
	/**
	 * User id from the "userinfo" preferences, "0" when none is stored.
	 */
	private String u_id;
	private Wating wating = new Wating();
	/**
	 * Request code for the address picker; onActivityResult switches on the result code, not on
	 * this value.
	 */
	private static final int requestCode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_application_trial);
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo",
				0);
		u_id = sharedPreferences.getString("u_id", "0");
		// Reads p_heibi, p_name, p_images and p_id from the launching intent's extras.
		Bundle bundle = getIntent().getExtras();
		p_heibi = bundle.getString("p_heibi");
		p_name = bundle.getString("p_name");
		p_images = bundle.getString("p_images");
		p_id = bundle.getString("p_id");
		findView();
		initData();
		setListen();
		// The default address is requested last, after the views it fills are bound.
		getAddress();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_nums = (TextView) findViewById(R.id.tv_nums);
		tv_shouhuo_name = (TextView) findViewById(R.id.tv_shouhuo_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_on_dizhi = (TextView) findViewById(R.id.tv_on_dizhi);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		tv_community_right = (TextView) findViewById(R.id.tv_community_right);
		et_context = (EditText) findViewById(R.id.et_context);
	}

	@Override
	public void initData() {
		imageLoader.displayImage(p_images, iv_pic);
		tv_title.setText(p_name);
		tv_nums.setText(p_heibi);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		tv_community_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		Bundle bundle = null;
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.tv_community_right:
			// All four address parts must be non-empty before submitting; otherwise the user is
			// asked to choose an address.
			if (!a_username.equals("") && !a_usertel.equals("")
					&& !a_address.equals("") && !a_city.equals(""))
				submitdata();
			else
				Toast.makeText(this, "请选择地址", 300).show();
			break;
		case R.id.rl_address:
			intent.setClass(ApplicationTrialActivity.this,
					AddressMainActivity.class);
			bundle = new Bundle();
			// Passes where = "1" to the address screen, whose reply comes back through
			// onActivityResult.
			bundle.putString("where", "1");
			intent.putExtras(bundle);
			startActivityForResult(intent, requestCode);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case 2:// AddressMainActivity answers a picked address with resultCode 2
			Bundle bundle = data.getExtras();
			a_username = bundle.getString("a_username");
			a_usertel = bundle.getString("a_usertel");
			a_address = bundle.getString("a_address");
			a_city = bundle.getString("a_city");
			tv_shouhuo_name.setText("收货人:" + a_username);
			tv_tel.setText(a_usertel);
			tv_address.setText("收货地址:" + a_city + " " + a_address);
			// The first pick after a no-address reply swaps the placeholder for the three address
			// views.
			if (tv_on_dizhi.getVisibility() == View.VISIBLE) {
				tv_on_dizhi.setVisibility(View.GONE);
				tv_shouhuo_name.setVisibility(View.VISIBLE);
				tv_tel.setVisibility(View.VISIBLE);
				tv_address.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	private Handler resultHandler = new Handler() {//网络请求处理
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message closes the dialog, whichever request started it.
			wating.stopProgressDialog();
			String res;
			switch (msg.what) {
			case 11:
				try {
					// After a state of true, the server's res code decides the toast: 2000
					// submitted, 3001 not enough points, 3002 already applied, anything else
					// failed; an unparsable reply shows nothing.
					res = new JSONObject("" + msg.obj).getString("res");
					if (res.equals("2000")) {
						Toast.makeText(ApplicationTrialActivity.this,
								"申请提交成功", 200).show();
					} else if (res.equals("3001")) {
						Toast.makeText(ApplicationTrialActivity.this, "您的积分不足",
								200).show();
					} else if (res.equals("3002")) {
						Toast.makeText(ApplicationTrialActivity.this, "您已申请过",
								200).show();
					} else {
						Toast.makeText(ApplicationTrialActivity.this,
								"申请提交失败", 200).show();
					}
				} catch (Exception e) {

				}

				break;
			case 0:
				Toast.makeText(ApplicationTrialActivity.this, "网络有延时，请移步到网络好的地方",
						200).show();
				break;
			case 22:
				JSONObject jo;
				try {
					jo = new JSONObject("" + msg.obj);
					// A res of "null" means no default address, so only the placeholder shows;
					// otherwise its fields fill the views and the a_ fields, so the user can
					// submit without picking.
					if (jo.getString("res").equals("null")) {
						tv_on_dizhi.setVisibility(View.VISIBLE);
						tv_shouhuo_name.setVisibility(View.GONE);
						tv_tel.setVisibility(View.GONE);
						tv_address.setVisibility(View.GONE);
					} else {
						JSONObject jo1 = jo.getJSONObject("res");
						tv_on_dizhi.setVisibility(View.GONE);
						tv_shouhuo_name.setVisibility(View.VISIBLE);
						tv_tel.setVisibility(View.VISIBLE);
						tv_address.setVisibility(View.VISIBLE);
						a_username = jo1.getString("a_username") + "";
						a_usertel = jo1.getString("a_usertel") + "";
						tv_shouhuo_name.setText("收货人:" + a_username);
						tv_tel.setText(a_usertel);
						a_city = jo1.getString("a_citys");
						a_address = jo1.getString("a_address");
						tv_address.setText("收货地址:" + a_city + " " + a_address);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	private void getAddress() {//获取地址
		wating.startProgressDialog(ApplicationTrialActivity.this);
		new Thread(new Runnable() {
			String res = "";
			String url = "http://app.example/api/address/getMyDefAddress";

			@Override
			public void run() {
				res = ConnectWeb.sendPost(url, new String[] { "u_id" },
						new String[] { u_id });
				if (res != null && !"".equals(res)) {
					try {
						// Only state "true" routes the reply to code 22; a false state, a parse
						// error or an empty reply all become code 0 and the delay toast.
						String state = new JSONObject(res).getString("state");
						if ("true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							resultHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							resultHandler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						resultHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					resultHandler.sendMessage(message);
				}
			}
		}).start();

	}

	private void submitdata() {//提交申请
		wating.startProgressDialog(ApplicationTrialActivity.this);
		// The note text is read on the UI thread before the worker starts.
		o_info = et_context.getText().toString();
		new Thread(new Runnable() {
			String res = "";
			String url = "http://app.example/api/products/applyFreeProducts";

			@Override
			public void run() {
				// The name array and value array pair by index, so the eight entries must stay in
				// the same order.
				res = ConnectWeb.sendPost(url, new String[] { "u_id", "p_id",
						"o_info", "o_get_uname", "o_get_tel", "o_citys",
						"o_address", "o_heibi" }, new String[] { u_id, p_id,
						o_info, a_username, a_usertel, a_city, a_address,
						p_heibi });
				if (res != null && !"".equals(res)) {
					try {
						String state = new JSONObject(res).getString("state");
						if ("true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 11;
							resultHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							resultHandler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						resultHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					resultHandler.sendMessage(message);
				}
			}
		}).start();
	}
}
