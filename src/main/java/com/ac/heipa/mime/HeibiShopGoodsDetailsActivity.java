/*
 * Shows one product that can be redeemed for heibi and runs its order and payment flow. Product
 * data arrives as intent extras and fills the views, the carousel and a WebView of rule text.
 * Picking an address returns through onActivityResult and fills the address fields that the commit
 * button needs. PaymentTask then posts a JSON PaymentRequest; its reply either ends in a toast or
 * goes to Pingpp.createPayment. The payment result comes back through onActivityResult, which
 * posts order_no to a success or cancel endpoint, and handler shows the outcome on the main
 * thread.
 */
package com.ac.heipa.mime;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.looppic.ImageCycleView;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingplusplus.android.Pingpp;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HeibiShopGoodsDetailsActivity extends BaseActivity implements
		Action, View.OnClickListener {
	private ImageView iv_community_left;
	private RelativeLayout rl_address;
	private TextView tv_goods_title,tv_heibi,tv_rmb,tv_yunfei,tv_peisong_details;
	private ImageCycleView iv_loop_view; // 图片轮显
	private TextView btn_duihuan_commit;

	/**
	 * Filled from intent extras in initData; p_duihuan_delivery holds the delivery fee as text and
	 * is parsed into yunfei.
	 */
	private String isduihuan, p_duihuan_guize, p_duihuan_heibi, p_imgs, p_title,
			p_id, p_price1, p_duihuan_delivery;
	private WebView webview;

	/**
	 * These stay empty until FillinAddressActivity returns; the commit button refuses to order
	 * while uaddress, tel or name is still empty.
	 */
	private String uaddress = "";
	private String uqu = "";
	private String ushi = "";
	private String usheng = "";
	private String name = "";
	private String tel = "";
	private String u_id = "";
	private Wating wating = new Wating();
	/**
	 * Delivery fee in whole currency units; it is sent to the server multiplied by 100.
	 */
	private double yunfei = 0.00;

	private static final String URL = "http://shop.example/app/products/addduihuan";
	/**
	 * Set by PaymentTask from the reply's nested res object and read by paySccuess and payCancel;
	 * it stays empty if the reply never carried an orderNo.
	 */
	private String order_no = "";
	private static final String CHANNEL_ALIPAY = "alipay";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_heibi_shop_goods_details);

		// findView must run before initData, because initData writes into the views it looks up.
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		iv_loop_view = (ImageCycleView) findViewById(R.id.iv_loop_view);
		btn_duihuan_commit = (TextView) findViewById(R.id.btn_duihuan_commit);
		tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
		tv_heibi = (TextView) findViewById(R.id.tv_heibi);
		tv_rmb = (TextView) findViewById(R.id.tv_rmb);
		tv_yunfei = (TextView) findViewById(R.id.tv_yunfei);
		tv_peisong_details = (TextView) findViewById(R.id.tv_peisong_details);
		webview = (WebView) findViewById(R.id.webview);

	}

	@Override
	public void initData() {
		// getExtras returns null when the intent carries no extras, so this screen expects to be
		// started with a bundle.
		Bundle bundle = getIntent().getExtras();
		isduihuan = bundle.getString("isduihuan");
		p_duihuan_guize = bundle.getString("p_duihuan_guize");
		p_duihuan_heibi = bundle.getString("p_duihuan_heibi");
		p_imgs = bundle.getString("p_imgs");
		p_title = bundle.getString("p_title");
		p_id = bundle.getString("p_id");
		p_price1 = bundle.getString("p_price1");
		p_duihuan_delivery = bundle.getString("p_duihuan_delivery");
		tv_goods_title.setText(p_title);
		tv_heibi.setText(p_duihuan_heibi);
		tv_rmb.setText("￥" + p_price1);
		// An empty fee becomes "0.0" so that Double.parseDouble gets a number.
		if("".equals(p_duihuan_delivery)){
			p_duihuan_delivery="0.0";
		}
		yunfei = Double.parseDouble(p_duihuan_delivery);
		// A zero or negative fee shows the free-delivery label; for example "12.5" parses to 12.5
		// and shows as the fee.
		if(yunfei<=0.00){
			tv_yunfei.setText("运费：包邮");
		}else{
			tv_yunfei.setText("运费：" + yunfei);
		}
		// The carousel is given a one-element list holding the single p_imgs value.
		ArrayList<String> img = new ArrayList<String>();
		img.add(p_imgs);
		iv_loop_view.setImageResources(img, mAdCycleViewListener);
		// The rule text is wrapped in a padded, break-all paragraph and loaded with an empty base
		// URL; it goes in as-is, so any markup it holds is rendered.
		if (!TextUtils.isEmpty(p_duihuan_guize)) {
			webview.setScrollContainer(false);
			webview.setScrollbarFadingEnabled(false);
			webview.setVerticalScrollBarEnabled(false);
			webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
			WebSettings settings = webview.getSettings();
			settings.setDefaultTextEncodingName("UTF-8");
			settings.setTextSize(WebSettings.TextSize.LARGEST);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			settings.setBuiltInZoomControls(false);
			settings.setSupportZoom(true);
			StringBuffer html = new StringBuffer();
			html.append(
					"<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body><p style=\"word-break:break-all; padding:12px;\">")
					.append(p_duihuan_guize).append("</p></body></html>");
			webview.loadDataWithBaseURL("", html.toString(), "text/html",
					"UTF-8", "");
		} else {
			webview.loadUrl("");
		}
		SharedPreferences prefs= getSharedPreferences("userinfo", MODE_PRIVATE);
		// Falls back to "0" when no user id has been stored in the "userinfo" preferences.
		u_id = prefs.getString("u_id", "0");
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		btn_duihuan_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.rl_address:
			Intent intent=new Intent(HeibiShopGoodsDetailsActivity.this,FillinAddressActivity.class);
			intent.putExtra("p_title", p_title);
			intent.putExtra("p_duihuan_heibi", p_duihuan_heibi);
			// Request code 1 is matched by the address branch in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_duihuan_commit:
			if(!"".equals(uaddress)&&!"".equals(tel)&&!"".equals(name)){
				// The fee is sent in hundredths as a whole number, for example yunfei 12.5 gives
				// Math.round(1250.0), which is "1250".
				new PaymentTask().execute(new PaymentRequest(uaddress, uqu, ushi, usheng, tel, name, u_id, p_duihuan_heibi, p_id, Math.round(yunfei*100)+""));
			}else{
				Toast.makeText(HeibiShopGoodsDetailsActivity.this, "请添加收货地址", 100).show();
			}
			
			break;

		default:
			break;
		}
	}

	private void HBduihuan() {//黑币兑换
		wating.startProgressDialog(this);
		Runnable fetchRunnable = new Runnable() {
			public void run() {
				String str = ConnectWeb.sendPost(URL, new String[] { "uaddress",
						"uqu", "ushi", "usheng", "utel", "uname", "u_id",
						"d_heibi", "p_id", "d_p_duihuan_delivery" }, new String[] {
						uaddress,uqu,ushi,usheng,tel,name,u_id,p_duihuan_heibi,p_id,yunfei+"" });
				if (str != null && !"".equals(str)) {
					Message message = Message.obtain();
					message.what = 11;
					message.obj = str;
					handler.sendMessage(message);
				} else {
					Message message = Message.obtain();
					message.what = 0;
					message.obj = str;
					handler.sendMessage(message);
				}
			}
		};
		new Thread(fetchRunnable).start();

	}
	
	/**
	 * Posts order_no to the success endpoint on a new thread; a non-empty reply reaches handler as
	 * what 12, and an empty or null reply as what 0.
	 */
	private void paySccuess() {//支付成功后回调
		wating.startProgressDialog(this);
		Runnable fetchRunnable = new Runnable() {
			public void run() {
				String str = ConnectWeb.sendPost("http://shop.example/app/products/payduihuansuccess", new String[] { "order_no" }, new String[] { order_no });
				if (str != null && !"".equals(str)) {
					Message message = Message.obtain();
					message.what = 12;
					message.obj = str;
					handler.sendMessage(message);
				} else {
					Message message = Message.obtain();
					message.what = 0;
					message.obj = str;
					handler.sendMessage(message);
				}
			}
		};
		new Thread(fetchRunnable).start();

	}
	/**
	 * Same pattern as paySccuess, but the key is "orderno" and a non-empty reply is sent as what
	 * 13.
	 */
	private void payCancel() {//支付失败或取消后回调
		wating.startProgressDialog(this);
		Runnable fetchRunnable = new Runnable() {
			public void run() {
				String str = ConnectWeb.sendPost("http://shop.example/app/products/payCancel", new String[] { "orderno" }, new String[] { order_no });
				if (str != null && !"".equals(str)) {
					Message message = Message.obtain();
					message.what = 13;
					message.obj = str;
					handler.sendMessage(message);
				} else {
					Message message = Message.obtain();
					message.what = 0;
					message.obj = str;
					handler.sendMessage(message);
				}
			}
		};
		new Thread(fetchRunnable).start();
	}

	/**
	 * The handler is created with the activity on the main thread, so handleMessage runs there and
	 * may show toasts and call finish; every message first stops the progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			wating.stopProgressDialog();
			switch (msg.what) {
			// Sent by the worker threads when the POST returned null or an empty string.
			case 0:
				Toast.makeText(HeibiShopGoodsDetailsActivity.this, "网络异常",
						100).show();
				break;
			case 11:
				String recommendjobStrRecommendStr = msg.obj + "";

				try {
					JSONObject jo = new JSONObject(
							recommendjobStrRecommendStr);
					String state = jo.get("res") + "";
					if("2000".equals(state)){
						Toast.makeText(HeibiShopGoodsDetailsActivity.this, "兑换成功",
								100).show();
					}else if("3001".equals(state)){
						Toast.makeText(HeibiShopGoodsDetailsActivity.this, "无用户信息",
								100).show();
					}else if("3002".equals(state)){
						Toast.makeText(HeibiShopGoodsDetailsActivity.this, "积分不足",
								100).show();
					}else{
						new PaymentTask().execute(new PaymentRequest(uaddress, uqu, ushi, usheng, tel, name, u_id, p_duihuan_heibi, p_id, yunfei*100.0+""));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Only "2000" closes the screen; "3000" shows a failure toast, any other res shows
			// nothing, and unparseable JSON shows the failure toast.
			case 12:
				String paySccuessRecommendStr = msg.obj + "";
				try {
					JSONObject jo = new JSONObject(paySccuessRecommendStr);
					String state = jo.get("res") + "";
					if("2000".equals(state)){
						finish();
						Toast.makeText(HeibiShopGoodsDetailsActivity.this, "提交成功",
								100).show();
					}else if("3000".equals(state)){
						Toast.makeText(HeibiShopGoodsDetailsActivity.this, "提交失败",
								100).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HeibiShopGoodsDetailsActivity.this, "提交失败",
							100).show();
				}
				break;
			// Reply to payCancel, read the same way as case 12 but without closing the screen.
			case 13:
				String retunJFRes = msg.obj + "";
				try {
					JSONObject jo = new JSONObject(retunJFRes
							);
					String state = jo.get("res") + "";
					if("2000".equals(state)){
						Toast.makeText(HeibiShopGoodsDetailsActivity.this, "由于您未能支付返回积分成功",
								100).show();
					}else if("3000".equals(state)){
						Toast.makeText(HeibiShopGoodsDetailsActivity.this, "提交失败",
								100).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(HeibiShopGoodsDetailsActivity.this, "提交失败",
							100).show();
				}
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 支付页面返回处理
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				 * "success" - payment succeed
				 * "fail"    - payment failed
				 * "cancel"  - user canceled
				 */
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
				// "success" calls paySccuess, "cancel" and "fail" both call payCancel, and any
				// other value is ignored.
				if ("success".equals(result)) {
					paySccuess();
					Toast.makeText(HeibiShopGoodsDetailsActivity.this, "支付成功！", 100)
							.show();
				} else if ("cancel".equals(result)) {
					Toast.makeText(HeibiShopGoodsDetailsActivity.this, "取消支付！", 100)
							.show();
					payCancel();
				} else if ("fail".equals(result)) {
					Toast.makeText(HeibiShopGoodsDetailsActivity.this, "支付失败", 100)
							.show();
					payCancel();
				}
			}
		}
		
		if (requestCode == 1
                && resultCode == RESULT_OK) {
			uaddress=data.getStringExtra("address");
			// strAddress is split on "-", for example "A-B-C" gives usheng "A", ushi "B" and uqu
			// "C"; with fewer than three parts the earlier values are kept.
			String[] address=data.getStringExtra("strAddress").split("-");
			if(address.length>=3){
				uqu=address[2];
				ushi=address[1];
				usheng=address[0];
			}
			uaddress=data.getStringExtra("address");
			name=data.getStringExtra("name");
			tel=data.getStringExtra("tel");
			// Only the full address is shown; the split parts are kept for the request.
			tv_peisong_details.setText(uaddress);
        }
	}

	/**
	 * 图片轮播接口
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		// Clicks on carousel images are ignored.
		@Override
		public void onImageClick(int position, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// Each carousel URL is loaded through the shared ImageLoader instance.
			ImageLoader.getInstance().displayImage(imageURL, imageView);// 使用ImageLoader加载图片
		}
	};

	/**
	 * Joins the title with msg1 and msg2 on new lines, skipping either one when it is null or
	 * empty, and shows the result in an alert with a single OK button.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

	/**
	 * Posts the order as JSON off the main thread and decides on the UI thread whether the reply
	 * ends the flow or starts a Ping++ payment.
	 */
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background work has finished.
		 */
		String state = "";

		@Override
		protected void onPreExecute() {
			wating.startProgressDialog(HeibiShopGoodsDetailsActivity.this);
		}

		@Override
		protected String doInBackground(PaymentRequest... pr) {
			PaymentRequest paymentRequest = pr[0];
			// Gson uses the PaymentRequest field names as JSON keys, so renaming a field changes
			// what the server receives.
			String json = new Gson().toJson(paymentRequest);
            String data = null;
			try {
				data = postJson(URL,json);
				JSONObject datajo = new JSONObject(data);
				state = datajo.get("res") + "";
				// When res is not "2000", it is read as a nested object carrying orderNo; if res
				// is a plain value, getJSONObject throws, the catch keeps state, and state is
				// still returned.
				if(!"2000".equals(state)){
					datajo = datajo.getJSONObject("res");
					order_no = datajo.getString("orderNo");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// null is returned only when the failure came before state was set, such as a
				// network error or an unparseable body.
				if ("".equals(state)) {
					return null;
				}
			}
			return state;
		}

		@Override
		protected void onPostExecute(String data) {
			wating.stopProgressDialog();
			if (data == null) {
				showMsg("请求出错", "请检查URL", "URL无法获取charge");
				return;
			}
			
			// onPostExecute checks the field state, which equals data here; any value other than
			// the three known codes, such as the nested res object's text, is passed to Pingpp as
			// the charge.
			if("2000".equals(state)){
				Toast.makeText(HeibiShopGoodsDetailsActivity.this, "兑换成功",
						100).show();
			}else if("3001".equals(state)){
				Toast.makeText(HeibiShopGoodsDetailsActivity.this, "无用户信息",
						100).show();
			}else if("3002".equals(state)){
				Toast.makeText(HeibiShopGoodsDetailsActivity.this, "积分不足",
						100).show();
			}else{
				Pingpp.createPayment(HeibiShopGoodsDetailsActivity.this, data);
			}

		}
	}
	
	/**
	 * Makes a blocking OkHttp call, so it must run off the main thread. It builds a new client on
	 * each call and returns the body text whatever the HTTP status; an IOException goes to the
	 * caller.
	 */
	private static String postJson(String url, String json) throws IOException {
		  MediaType JSON
		      = MediaType.parse("application/json; charset=utf-8");
		    RequestBody body = RequestBody.create(JSON, json);
		    Request request = new Request.Builder()
		      .url(url)
		      .post(body)
		      .build();
		    OkHttpClient client = new OkHttpClient();
		    Response response = client.newCall(request).execute();
		    return response.body().string();
		}
	
	/**
	 * Plain holder that Gson turns into the request body; d_p_duihuan_delivery carries the fee
	 * multiplied by 100, as text.
	 */
	class PaymentRequest {
		String uaddress;
		String uqu;
		String ushi;
		String usheng;
		String utel;
		String uname;
		String u_id;
		String d_heibi;
		String p_id;
		String d_p_duihuan_delivery;

		
		/**
		 * The parameter order matches the argument order at both construction sites, so adding a
		 * field means updating both calls.
		 */
		public PaymentRequest(String uaddress, String uqu, String ushi,
				String usheng, String utel, String uname, String u_id,
				String d_heibi, String p_id, String d_p_duihuan_delivery) {
			this.uaddress = uaddress;
			this.uqu = uqu;
			this.ushi = ushi;
			this.usheng = usheng;
			this.utel = utel;
			this.uname = uname;
			this.u_id = u_id;
			this.d_heibi = d_heibi;
			this.p_id = p_id;
			this.d_p_duihuan_delivery = d_p_duihuan_delivery;
		}
		
	}

}
