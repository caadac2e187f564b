/*
 * Shows one free-trial product: it renders the values passed in the intent extras, then fetches
 * fuller details from the server on a background thread and renders them again. The worker thread
 * posts the raw reply to `handler` on the main thread as code 111, or as 0 when the reply is empty
 * or null. Case 111 overwrites the product fields from the "res" JSON object, calls initData again
 * and loads the HTML description into the WebView. initData also starts a one-second countdown
 * driven by mHandler message 1, which decrements timeusedinsec and redraws the day, hour, minute
 * and second views until it reaches zero.
 */
package com.zaldavia.ejiale.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ac.heipa.mime.LoginActivity;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.looppic.ImageCycleView;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeTrialDetailsActivity extends BaseActivity implements Action, View.OnClickListener{

	private TextView tv_goods_title,tv_count,tv_nums,tv_state,tv_submit,tv_people,tv_day,tv_hour,tv_minute,tv_second;
	private LinearLayout ll_time;
	private ImageView  iv_community_left;
	private ImageCycleView iv_loop_view;
	private WebView web_advert;
	/**
	 * Product fields start from the launching intent's extras; the server reply replaces most of
	 * them, but p_date_end and type come only from the extras.
	 */
	private String p_images,p_name,p_price1,p_stock,p_apply,p_buy,p_free_type,type,p_heibi,p_date_end,p_id,p_free_types,p_applys
					,p_desc,p_price2;
    private Wating wating = new Wating();

    /**
     * Paging values are sent with the detail request as strings; nothing in this class changes
     * them.
     */
    private int pageCurrent =1;
	private int pageSize =20;
	
	/**
	 * Runs on the main thread; every message first closes the progress dialog opened by
	 * getFreeGoods, whatever its code.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            wating.stopProgressDialog();
            switch (msg.what) {
                case 0:
                    Toast.makeText(FreeTrialDetailsActivity.this, "网络异常", 100).show();
                    break;
                case 111:
                		String res=""+msg.obj;
                		// Any missing key throws JSONException, so the fields read before it stay
                		// updated while initData and the WebView load are skipped.
                		try {
                			JSONObject jo = new JSONObject(res).getJSONObject("res");
							// Concatenation turns a JSON null into the text "null", so
							// TextUtils.isEmpty below is true only for an empty string.
							p_desc = ""+jo.get("p_desc");
							p_price1 = ""+jo.get("p_price1");
							p_images = ""+jo.get("p_imgs");
							p_apply = ""+jo.get("p_apply");
							p_name = ""+jo.get("p_title");
							p_buy=""+jo.get("p_buy");
							p_free_type = ""+jo.get("p_free_type");
							p_stock=""+jo.get("p_stock");
							p_heibi = ""+jo.get("p_heibi");
							p_id = ""+jo.get("p_id");
							p_price2 = ""+jo.get("p_price2");
							// Redraws the header views with the server values, which also restarts
							// the countdown from p_date_end.
							initData();
							if(!TextUtils.isEmpty(p_desc)){
								web_advert.setScrollContainer(false);
								web_advert.setScrollbarFadingEnabled(false);
								web_advert.setVerticalScrollBarEnabled(false);
								web_advert.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
								WebSettings settings = web_advert.getSettings();
								
								settings.setDefaultTextEncodingName("UTF-8");
								settings.setUseWideViewPort(true);  
								settings.setLoadWithOverviewMode(true); 
								settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
								settings.setBuiltInZoomControls(false);
								settings.setTextSize(WebSettings.TextSize.LARGEST);
								settings.setSupportZoom(true);
								// The description is wrapped in a minimal UTF-8 page, and
								// word-break:break-all makes long unbroken text wrap inside the
								// 12px padding instead of widening the page.
								StringBuffer str = new StringBuffer();
								str.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
								   		+"<body><p style=\"word-break:break-all; padding:12px;\">")
								   		.append((p_desc)).append("</p></body></html>");
								web_advert.loadDataWithBaseURL(null, str.toString(), "text/html", "UTF-8", null);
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
	 * "0" means no logged-in user, matching the default read from the userinfo preferences in
	 * onClick.
	 */
	String u_id="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_free_trial_details);
		// Extras are read as strings; initData parses p_free_type and p_date_end as integers, and
		// initView splits p_images.
		Bundle bundle = getIntent().getExtras();
		p_images = bundle.getString("p_images");
		p_price1 = bundle.getString("p_price1");
		p_stock = bundle.getString("p_stock");
		p_apply = bundle.getString("p_apply");
		p_date_end = bundle.getString("p_date_end");
		p_heibi = bundle.getString("p_heibi");
		type = bundle.getString("type");
		p_name = bundle.getString("p_name");
		p_free_type = bundle.getString("p_free_type");
		System.out.println("         得到"+"        "+p_free_type);
		p_id = bundle.getString("p_id");
		// Views are bound before initData writes to them and before listeners attach; the fetch
		// comes last so its reply redraws over the intent values.
		findView();
		initData();
		setListen();
		getFreeGoods();
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown ticks so the one-second loop stops once the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	
	private void getFreeGoods() {
		wating.startProgressDialog(FreeTrialDetailsActivity.this);
		new Thread(new Runnable() {
			public void run() {
				// Runs on the worker thread; the name and value arrays are paired by index.
				String res = ConnectWeb.sendPost(
						"http://ejiale.example/ejiale/products/getFreeProductsDesc",
						new String[] { "p_id","pageCurrent","pageSize" },
						new String[] {p_id,pageCurrent+"",pageSize+"" });
				// Only a non-empty reply is passed on as code 111; JSON parsing happens later in
				// handler, so this catch only covers building and sending the message.
				if (res != null && !"".equals(res)) {
					try {
						Message message = Message.obtain();
						message.what = 111;
						message.obj = res;
						handler.sendMessage(message);
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						handler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					handler.sendMessage(message);
				}
			}
		}).start();
	}


	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		iv_loop_view = (ImageCycleView) findViewById(R.id.iv_loop_view);
		tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_nums = (TextView) findViewById(R.id.tv_nums);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_people= (TextView) findViewById(R.id.tv_people);
		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_hour = (TextView) findViewById(R.id.tv_hour);
		tv_minute = (TextView) findViewById(R.id.tv_minute);
		tv_second = (TextView) findViewById(R.id.tv_second);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		web_advert = (WebView) findViewById(R.id.web_advert);
		
	}

	/**
	 * Copies the current product fields into the views, once from onCreate and again after the
	 * server reply. A p_free_type of 0 to 3 picks a status label; other values keep the previous
	 * label. p_date_end is the number of seconds left: a positive value starts the countdown,
	 * while zero or less hides the timer and disables submit.
	 */
	@Override
	public void initData() {
		ArrayList<String> img = initView();
		iv_loop_view.setImageResources(img,mAdCycleViewListener);
		tv_goods_title.setText(p_name);
		tv_count.setText(p_price1);
		tv_nums.setText(p_stock);
		tv_people.setText(p_apply);
       switch(Integer.parseInt(p_free_type)){
       case 0:
    	   tv_state.setText("申请中");
    	   break;
       case 1:
    	   tv_state.setText("等待名单");
    	   break;
       case 2:
    	   tv_state.setText("体验中");
    	   break;
       case 3:
    	   tv_state.setText("已结束");
    	   break;
       }
       
       // For example "90061" is 1 day, 1 hour, 1 minute and 1 second; updateView decrements first,
       // so the display shows 01 01 01 00 at once.
       timeusedinsec=Integer.parseInt(p_date_end);
       if (timeusedinsec>0) {
    	   initViews();
       }else{
    	   ll_time.setVisibility(View.GONE);
    	   tv_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_button_gray_wupad));
    	   tv_submit.setText("已结束");
    	   tv_submit.setClickable(false);
       }
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	/**
	 * u_id is read from the preferences on each tap, so a login finished in LoginActivity takes
	 * effect on the next tap.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			this.finish();
			break;
		case R.id.tv_submit:
			u_id = getSharedPreferences("userinfo", MODE_PRIVATE).getString("u_id", "0");
			if ("0".equals(u_id)) {
				Intent intent = new Intent(FreeTrialDetailsActivity.this,LoginActivity.class);
				startActivity(intent);
			} else {
				// Only the first image of the semicolon-separated list is passed on; a string
				// without ';' yields itself as ps[0].
				String[] ps = p_images.split(";");
				Intent intent = new Intent(FreeTrialDetailsActivity.this,ApplicationTrialActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("p_heibi", p_heibi);
				bundle.putString("p_name", p_name);
				bundle.putString("p_images", ps[0]);
				bundle.putString("p_id", p_id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}
	}
	/**
	 * Loads each carousel image through ImageLoader; taps on images do nothing.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {

		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}
	};
	/**
	 * Splits p_images on ';' into carousel URLs, e.g. "a.jpg;b.jpg" gives two entries; split drops
	 * trailing empty strings, so a final ';' adds none.
	 */
	private ArrayList<String> initView() {
		ArrayList<String> mImageUrls = new ArrayList<String>();
		String[] ps = p_images.split(";");
		for (int i = 0; i < ps.length; i++) {
			mImageUrls.add(ps[i]);
		}
		return mImageUrls;
	}
	
	/**
	 * Draws the first tick at once, then schedules the next one a second later.
	 */
	private void initViews() {
		updateView();
		// initData runs again after loading; keep a single countdown running
		mHandler.removeMessages(1);
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	/**
	 * Seconds left in the trial; initData sets it from p_date_end and only updateView decrements
	 * it.
	 */
	private long timeusedinsec;

	/**
	 * Each message 1 decrements, redraws and reschedules itself a second later. When the counter
	 * is 1 the tick shows all zeros, and the next tick greys the submit button, sets it to 已结束 and
	 * stops it taking clicks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:
				if (timeusedinsec > 0) {
					updateView();
					mHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					tv_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_button_gray_wupad));
					tv_submit.setText("已结束");
					tv_submit.setClickable(false);
				}
				break;
			}
		}
	};

	// Counts down one second and shows the rest as days, hours, minutes and seconds
	private void updateView() {
		timeusedinsec--;

		// Integer division splits the seconds: 3725 gives 0 days, 1 hour, 2 minutes and 5 seconds.
		int day = (int) (timeusedinsec / 60 / 60 / 24);
		int hours = (int) ((timeusedinsec) / 60 / 60) % 24;
		int minute = (int) ((timeusedinsec) / 60) % 60;
		int second = (int) (timeusedinsec % 60);

		// Values under 10 get a leading zero so each field shows two digits; days of 100 or more
		// show three.
		if (day < 10) {
			tv_day.setText("0" + day);
		} else {
			tv_day.setText("" + day);
		}

		if (hours < 10) {
			tv_hour.setText("0" + hours);
		} else {
			tv_hour.setText("" + hours);
		}

		if (minute < 10) {
			tv_minute.setText("0" + minute);
		} else {
			tv_minute.setText("" + minute);
		}

		if (second < 10) {
			tv_second.setText("0" + second);
		} else {
			tv_second.setText("" + second);
		}

	}
}
