/*
 * Shows partnership details fetched from the server in a WebView and lets the user pay the
 * partnership price through Ping++. getWeb posts on a background thread; handler renders
 * partnership_info as HTML and stores partnership_price as amount. Tapping join opens a bottom
 * dialog with two payment options that send paymethod "2" or "4". PaymentTask posts a
 * PaymentRequest as JSON, keeps the returned orderNo and passes the whole reply to
 * Pingpp.createPayment. When the payment result is success, CoachSuccess reports the order and
 * user, and payResultHandler finishes the activity if the server answers res "2000".
 */
package com.ac.heipa.mime;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.pingplusplus.android.Pingpp;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招募合作伙伴
 */
public class GoBuyActivity extends BaseActivity implements Action,View.OnClickListener {

	private ImageView back;
	private WebView web_advert;
	private TextView tv_join;
	private Wating wating = new Wating();
	private String partnership_price,partnership_info;
	private String u_id;
	String o_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_go_buy);
		// Falls back to "0" when no user id has been stored.
		u_id = getSharedPreferences("userinfo", MODE_PRIVATE)
				.getString("u_id", "0");
		findView();
		initData();
		setListen();
		getWeb();
	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		web_advert = (WebView) findViewById(R.id.web_advert);
		tv_join = (TextView) findViewById(R.id.tv_join);
	}

	@Override
	public void initData() {

	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		web_advert.setOnClickListener(this);
		tv_join.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_join:
			showdialog();
			break;
		default:
			break;
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			// Code 0 covers every failure from getWeb; 11 carries the raw reply.
			switch (msg.what) {
			case 0:
				Toast.makeText(GoBuyActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
				
			case 11:
				try {
					JSONObject jo = new JSONObject(msg.obj+"");
					String res = jo.getString("res");
					// "res" holds a JSON object encoded as a string, so it is parsed a second
					// time.
					JSONObject activityJson = new JSONObject(res);
					partnership_info = activityJson.getString("partnership_info");
					
					partnership_price = activityJson.getString("partnership_price");
					// If the price is empty, amount keeps its previous value, initially 0.00.
					if(!TextUtils.isEmpty(partnership_price)){
						amount = Double.parseDouble(partnership_price);
					}
					
					if (partnership_info != null) {
						web_advert.setScrollContainer(false);
						web_advert.setScrollbarFadingEnabled(false);
						web_advert.setVerticalScrollBarEnabled(false);
						web_advert.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
						WebSettings settings = web_advert
								.getSettings();
						settings.setDefaultTextEncodingName("UTF-8");
						settings.setUseWideViewPort(true);
						settings.setLoadWithOverviewMode(true);
						settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						settings.setBuiltInZoomControls(false);
						settings.setSupportZoom(false);

						// Wraps the returned HTML fragment in a page declaring UTF-8 so Chinese
						// text renders correctly.
						StringBuffer str = new StringBuffer();
						str.append("<html>")
								.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />")
								.append("<body>").append(partnership_info)
								.append("</body>").append("</html>");
						web_advert.loadDataWithBaseURL("", str.toString(),
								"text/html", "UTF-8", "");
					}else{
						web_advert.loadUrl("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			
			}
		}
	};
	/**
	 * Posts with no parameters. Success requires a non-empty "res" and a "state" of "true";
	 * everything else, including parse errors and null or empty replies, sends code 0.
	 */
	private void getWeb() {
		wating.startProgressDialog(GoBuyActivity.this);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://api.example/app/partnership/getPartnershipInfo", 
						new String[] { },
						new String[] { });
				if (res != null && !"".equals(res)) {
					Message message;
					JSONObject jo;
					try {
						jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if ("".equals(join_state) || !("true".equals(state))) {
//							有错误。。。
							message = Message.obtain();
							message.what = 0;
							handler.sendMessage(message);
						} else {

							message = Message.obtain();
							message.obj = res;
							message.what = 11;
							handler.sendMessage(message);
						}

					} catch (Exception e) {
						message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}
				}else{
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	AlertDialog alertDialog;
	/**
	 * Builds a new dialog on each call, reusing the photo-picker layout with its two rows
	 * relabelled as payment options.
	 */
	private void showdialog() {
		alertDialog = new AlertDialog.Builder(this).create();  
		alertDialog.show();
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_paizhao);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		TextView tv_tuku = (TextView) window.findViewById(R.id.tv_tuku);
		tv_tuku.setText("支付宝");
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_paizhao);
		
		tv_paizhao.setText("微信");
		TextView tv_cancle = (TextView) window.findViewById(R.id.tv_cancle);
		
		// 添加监听事件
		tv_tuku.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				paymethod = "2";
				// The price is sent in cents: 99.9 gives 9990, and rounding turns 0.1*100, which
				// is 10.000000000000002, into 10.
				new PaymentTask().execute(new PaymentRequest((int)Math.round(amount*100), u_id, orderfrom, paymethod));
			}
		});
		
		tv_paizhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				paymethod = "4";
				new PaymentTask().execute(new PaymentRequest((int)Math.round(amount*100), u_id, orderfrom, paymethod));
			}
		});
		
		tv_cancle.setOnClickListener(new View.OnClickListener() {// 取消

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	/**
	 * Set by PaymentTask on its background thread and read later by CoachSuccess.
	 */
	private String orderno;
	private String orderfrom = "2";
	private double amount = 0.00;
	
	private String paymethod;
	/**
	 * Gson serializes these field names as the JSON keys amount, u_id, paymethod and orderfrom.
	 */
	class PaymentRequest {
		int amount;
		String u_id;
		String paymethod;
		String orderfrom;

		public PaymentRequest(int amount,String u_id,String orderfrom,String paymethod) {
			this.amount = amount;
			this.u_id = u_id;
			this.paymethod = paymethod;
			this.orderfrom = orderfrom;
		}
	}

	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
		@Override
		protected void onPreExecute() {
			wating.startProgressDialog(GoBuyActivity.this);
		}
		@Override
		protected String doInBackground(PaymentRequest... pr) {
			// Only the first request is used.
			PaymentRequest data = pr[0];
			String json = new Gson().toJson(data);
			String rspData = null;
			try {
				rspData = postJson(URL, json);
				JSONObject dataJson = new JSONObject(rspData);
				// A reply without orderNo, or a failed post, throws and makes rspData null, which
				// leads to the error dialog.
				orderno = dataJson.getString("orderNo");
			} catch (Exception e) {
				e.printStackTrace();
				rspData = null;
			}
			return rspData;
		}

		@Override
		protected void onPostExecute(String charge) {
			wating.stopProgressDialog();
			if (charge == null) {
				showMsg("请求出错", "请检查URL", "URL无法获取charge");
			} else {
				Log.d("charge", charge);
				// The whole reply body is handed to Ping++ as the charge.
				Pingpp.createPayment(GoBuyActivity.this, charge);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK payment results are handled; success starts the server confirmation,
		// cancel shows a toast, and other results show nothing.
		if ((requestCode == Pingpp.REQUEST_CODE_PAYMENT) && (resultCode == RESULT_OK)) {
			String result = data.getExtras().getString("pay_result");
			String errorMsg = data.getExtras().getString("error_msg");
			String extraMsg = data.getExtras().getString("extra_msg");
			if ("success".equals(result)) {
				Toast.makeText(this, "支付成功！", 300).show();
				CoachSuccess();
			} else if ("cancel".equals(result)) {
				Toast.makeText(this, "取消支付！", 300).show();
			}
		}
	}
	/**
	 * Appends each non-empty extra message on its own line under the title.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(GoBuyActivity.this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}
	public static final String URL = "http://api.example/app/ping/createPartnershipCharge";
	/**
	 * Blocking call, so it must run off the main thread, as it does inside doInBackground. A new
	 * client is built each time, and the body is returned whatever the HTTP status.
	 */
	private static String postJson(String url, String json) throws IOException {
		MediaType type = MediaType.parse("application/json; charset=utf-8");
		RequestBody body = RequestBody.create(type, json);
		Request request = new Request.Builder().url(url).post(body).build();
		OkHttpClient client = new OkHttpClient();
		Response response = client.newCall(request).execute();
		return response.body().string();
	}
	/**
	 * Finishes the activity only when the confirmation's "res" is "2000"; parse errors are
	 * ignored.
	 */
	private Handler payResultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:// 请求失败
				wating.stopProgressDialog();
				break;
			
			case 1111:
				JSONObject job2;
				try {
					job2 = new JSONObject(msg.obj.toString());
					String str1 = job2.getString("res");
					if("2000".equals(str1)){
						finish();
					}
				} catch (Exception e) {
				}
				
				break;
			}
		}
	};
	/**
	 * Uses the orderno saved by the last PaymentTask. A literal "null" reply, an empty reply or a
	 * null reply is reported as code 0.
	 */
	private void CoachSuccess() {

		wating.startProgressDialog(GoBuyActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://api.example/app/ping/paySuccessPartnership", 
						new String[] { "o_orderno","u_id" },
						new String[] { orderno,u_id });

				if (res != null && !"".equals(res)) {
					try {
						if (res != null && !"null".equals(res)) {
							Message message = Message.obtain();
							message.what = 1111;
							message.obj = res;
							payResultHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = 0;
							payResultHandler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						payResultHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					payResultHandler.sendMessage(message);
				}
			}
		}).start();
	}
}
