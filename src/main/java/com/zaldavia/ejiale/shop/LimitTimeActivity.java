/*
 * Shows a flash-sale screen: a background thread posts to the sale endpoint, copies each entry of
 * the JSON "res" array into arrlist_all, and hands control to the main thread through ha with what
 * 11 on success or 0 on failure. ha keeps the entries whose end time is still ahead, gathers their
 * products into arrlist_products for LimitAdapter, and sets the header to a "starts in" or "ends
 * in" countdown. updateView and mhandler then form a one-second loop that redraws hours, minutes
 * and seconds and moves the phase in biaoji from not started (1) to running (2) to ended (0).
 */
package com.zaldavia.ejiale.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 限时抢购
 */
public class LimitTimeActivity extends BaseActivity implements Action,
		OnClickListener {
	private ImageView iv_community_left;
	private ListView listview;
	private TextView tv_changci, tv_end, tv_content_1_xsqg_text2;
	private LinearLayout ll_xianshi;
	private LimitAdapter adapter;
	private TextView tv_hour, tv_minute, tv_second;
	/**
	 * Seconds left in the current countdown; updateView decrements it before each redraw, and
	 * mhandler reloads it from endtime - starttime when a sale starts.
	 */
	private long timeusedinsec;
	private String time_biaoji;
	private String s_title;
	private long startPaintLogoTime;
	/**
	 * Epoch milliseconds of the entry shown in the header. mhandler reuses them when an
	 * upcoming sale starts.
	 */
	private long starttime;
	private long endtime;
	/**
	 * Sale phase shared by the header, the click listener and LimitAdapter: 1 not started, 2
	 * running, 0 ended (also the value before any data arrives).
	 */
	private int biaoji = 0;
	ImageLoader imageLoader = ImageLoader.getInstance();

	private ArrayList<HashMap<String, Object>> arrlist_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * Products of every entry that has not ended, appended in entry order; ListView positions
	 * index straight into this list.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_products = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_limit_time);
		findView();
		initData();
		setListen();
		getXianshi();
	}

	@Override
	protected void onDestroy() {
		// Drops queued ticks so the one-second loop stops redrawing once the activity is gone.
		mhandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private Wating wating = new Wating();

	/**
	 * Built on the main thread without a Looper argument, so its messages run on the UI thread;
	 * each one first closes the progress dialog opened by getXianshi.
	 */
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				// 没有连接网络的时候进行提示
				Toast.makeText(LimitTimeActivity.this, "网络有延时，请移步到网络好的地方",
						200).show();
				break;
			case 11:
				// 在数据获得后进行展示
				startPaintLogoTime = System.currentTimeMillis();
				for (int i = 0; i < arrlist_all.size(); i++) { // 遍历不同的限时活动获得相应的活动信息
					// A missing or non-numeric s_begin or s_end makes Long.parseLong throw
					// NumberFormatException here.
					long begin = Long.parseLong("" + arrlist_all.get(i).get("s_begin")); // 活动开始时间，距离1970时间
					long end = Long.parseLong("" + arrlist_all.get(i).get("s_end")); // 活动结束时间，距离1970时间

					// Every entry that has not ended runs this block, so with several such entries
					// the header, starttime, endtime and countdown describe the last one while
					// arrlist_products holds the products of all of them.
					if (startPaintLogoTime < end) { // 正在开始的或没开始的活动
						starttime = begin;
						endtime = end;
						String products = "" + arrlist_all.get(i).get("products");
						// Concatenating with "" turns a null value into the text "null", so the
						// comparison with "null" is what skips an entry without products.
						if (products != null && !("null").equals(products)) {
							try {
								List<Map<String, String>> listmap_all = JsonTool
										.getListByJson(products, 11);
								for (int j = 0; j < listmap_all.size(); j++) { // 对活动下的不同商品进行处理
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("p_price1",
											listmap_all.get(j).get("p_price1"));
									map.put("p_imgs",
											listmap_all.get(j).get("p_imgs"));
									map.put("p_stock",
											listmap_all.get(j).get("p_stock"));
									map.put("p_title",
											listmap_all.get(j).get("p_title"));
									map.put("p_sold",
											listmap_all.get(j).get("p_sold"));
									map.put("p_id", listmap_all.get(j).get("p_id"));
									map.put("p_price2",
											listmap_all.get(j).get("p_price2"));
									arrlist_products.add(map);
								}
							} catch (Exception e) {
								// A malformed products string drops only that entry's remaining
								// products; the header and countdown below are still set.
								e.printStackTrace();
							}
						}
						// Now equal to the start falls to the running branch. Example: now
						// 1,000,000 ms and begin 1,300,000 ms give 300 s, first shown as 00:04:59.
						if (startPaintLogoTime < starttime) { // 说明此时还没进行限时抢购
							Drawable drawable = getResources().getDrawable(
									R.drawable.limit_time_green_zhong);
							drawable.setBounds(0, 0, drawable
									.getMinimumWidth(), drawable.getMinimumHeight());
							tv_changci
									.setCompoundDrawables(drawable, null, null, null);
							tv_changci.setTextColor(getResources().getColor(
									R.color.green));
							tv_changci.setText("" + arrlist_all.get(i).get("s_title"));
							tv_end.setVisibility(View.GONE);
							tv_content_1_xsqg_text2.setVisibility(View.VISIBLE);
							tv_content_1_xsqg_text2.setText("距离本场开始");
							ll_xianshi.setVisibility(View.VISIBLE);
							// Integer division drops the partial second: 90,500 ms left gives 90.
							timeusedinsec = (starttime - startPaintLogoTime) / 1000;
							biaoji = 1;
							// Clears any tick queued for an earlier entry so only one countdown
							// loop runs.
							mhandler.removeCallbacksAndMessages(null);
							updateView();
						} else { // 说明已经开始了限时抢购
							Drawable drawable = getResources().getDrawable(
									R.drawable.limit_time_red_zhong);
							drawable.setBounds(0, 0, drawable
									.getMinimumWidth(), drawable.getMinimumHeight());
							tv_changci
									.setCompoundDrawables(drawable, null, null, null);
							tv_changci.setTextColor(getResources().getColor(
									R.color.red));
							tv_changci.setText("" + arrlist_all.get(i).get("s_title"));
							// 当前时段
							tv_end.setVisibility(View.GONE);
							tv_content_1_xsqg_text2.setText("距离本场结束");
							tv_content_1_xsqg_text2.setVisibility(View.VISIBLE);
							ll_xianshi.setVisibility(View.VISIBLE);
							timeusedinsec = (endtime - startPaintLogoTime) / 1000;
							biaoji = 2;
							mhandler.removeCallbacksAndMessages(null);
							updateView();
						}
						// 设置adapter
						adapter = new LimitAdapter(LimitTimeActivity.this,
								arrlist_products);
						listview.setAdapter(adapter);
						is_huo = true;
					}
				}
				// Reached only when every entry has already ended or the array is empty; the timer
				// panel is then hidden.
				if (!is_huo) { // 此时没有要显示的活动
					Toast.makeText(getApplicationContext(), "活动已结束，敬请期待",
							300).show();
					rl_jishi.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		};
	};
	private boolean is_huo = false;

	@Override
	public void findView() {
		// 返回
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		// 商品列表
		listview = (ListView) findViewById(R.id.listView);
		// 场次
		tv_changci = (TextView) findViewById(R.id.tv_changci);
		tv_end = (TextView) findViewById(R.id.tv_end);
		// 按钮填充
		tv_content_1_xsqg_text2 = (TextView) findViewById(R.id.tv_content_1_xsqg_text2);
		ll_xianshi = (LinearLayout) findViewById(R.id.ll_xianshi);
		tv_hour = (TextView) findViewById(R.id.tv_hour);
		tv_minute = (TextView) findViewById(R.id.tv_minute);
		tv_second = (TextView) findViewById(R.id.tv_second);
		rl_jishi = (RelativeLayout) findViewById(R.id.rl_jishi);
	}

	@Override
	public void initData() {

	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Before the sale and after it ends (biaoji 0) taps do nothing; while it runs, a
				// row opens GoodsDetailsActivity with its p_id unless its stock text is exactly
				// "0".
				if (biaoji == 1) { // 活动时间还未开始
				} else if (biaoji == 2) {
					// 活动已开始
					if (!arrlist_products.get(arg2).get("p_stock").toString().equals("0")) { // 该商品还有库存
						Intent intent = new Intent(getApplicationContext(),
								GoodsDetailsActivity.class);
						Bundle extras = new Bundle();
						extras.putString("p_id", ""
								+ arrlist_products.get(arg2).get("p_id"));
						intent.putExtras(extras);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Lists arrlist_products by position; the badge on each row follows the activity-wide biaoji,
	 * so a phase change needs notifyDataSetChanged to show.
	 */
	@SuppressLint("ViewHolder")
	public class LimitAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> datalist;
		private Context context;

		public LimitAdapter(Context context,
				ArrayList<HashMap<String, Object>> msglist) {
			this.datalist = msglist;
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int arg0) {
			// The click listener reads rows by position from arrlist_products, not through
			// getItem.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = null;
			// A recycled row is reused as is; all its children are looked up and rewritten below,
			// so nothing from its previous position remains.
			if (arg1 == null) {
				view = mInflater.inflate(R.layout.item_limit_time, null);
			} else {
				view = arg1;
			}
			ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
			TextView tv_old_money = (TextView) view
					.findViewById(R.id.tv_old_money);
			// setFlags replaces every paint flag with strike-through, which is why anti-aliasing
			// is switched back on next.
			tv_old_money.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			tv_old_money.getPaint().setAntiAlias(true);
			TextView tv_zhe = (TextView) view.findViewById(R.id.tv_zhe);
			ImageView iv_ways = (ImageView) view.findViewById(R.id.iv_ways);
			imageLoader.displayImage("" + datalist.get(arg0).get("p_imgs"),
					iv_pic);
			tv_title.setText("" + datalist.get(arg0).get("p_title"));
			tv_money.setText("￥" + datalist.get(arg0).get("p_price1"));
			tv_old_money.setText("￥" + datalist.get(arg0).get("p_price2"));
			// Discount in tenths, the 折 form: price1 8 over price2 10 gives 8.0, printed "8.0折". A
			// non-numeric price makes parseDouble throw; a price2 of 0 gives Infinity or NaN.
			double zhe = (Double.parseDouble("" + datalist.get(arg0).get(
					"p_price1"))
					/ Double.parseDouble("" + datalist.get(arg0).get("p_price2")) * 10);
			DecimalFormat df = new DecimalFormat("######0.0");
			tv_zhe.setText(df.format(zhe) + "折");
			// 0 shows the ended badge, 1 the not-yet-open badge, and 2 a badge chosen by stock,
			// matching the click listener's test.
			switch (biaoji) {
			case 0:
				iv_ways.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.yijieshu));
				break;
			case 1:
				iv_ways.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.limit_time_txw));
				break;
			case 2:
				if (!datalist.get(arg0).get("p_stock").toString().equals("0")) { // 该商品还有库存
					iv_ways.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.limit_time_qqg));
				} else {
					iv_ways.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.limit_time_yqg));
				}
				break;
			default:
				break;
			}

			return view;
		}

	}

	private RelativeLayout rl_jishi;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Runs on the main thread because it opens the dialog that ha closes; arrlist_all is cleared
	 * before the worker starts, and the main thread reads it only after the worker's message.
	 */
	private void getXianshi() {
		wating.startProgressDialog(this);

		arrlist_all.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 线程获取数据
				String results = ConnectWeb.sendPost(
						"http://api.example/app/products/getProductsBySale",
						new String[] {}, new String[] {});
				// A null or empty reply and any parse error are both reported as what 0; getString
				// throws on a missing key, which stops the loop but leaves earlier entries in
				// arrlist_all.
				if (results != null && !"".equals(results)) {
					try {
						JSONObject js_results = new JSONObject(results);
						JSONArray res_json = js_results.getJSONArray("res");
						for (int i = 0; i < res_json.length(); i++) {
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							map1.put("s_id", res_json.getJSONObject(i).getString("s_id"));
							map1.put("s_begin_date",
									res_json.getJSONObject(i).getString("s_begin_date"));
							map1.put("s_end", res_json.getJSONObject(i).getString("s_end"));
							map1.put("s_end_date",
									res_json.getJSONObject(i).getString("s_end_date"));
							map1.put("s_begin",
									res_json.getJSONObject(i).getString("s_begin"));
							map1.put("s_p_ids",
									res_json.getJSONObject(i).getString("s_p_ids"));
							map1.put("s_title",
									res_json.getJSONObject(i).getString("s_title"));
							map1.put("products",
									res_json.getJSONObject(i).getString("products"));
							// 添加数据
							arrlist_all.add(map1);
						}
						Message msg = Message.obtain();
						msg.what = 11;
						msg.obj = results;
						ha.sendMessage(msg);
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = results;
						ha.sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = results;
					ha.sendMessage(msg);
				}

			}
		}).start();
	}

	/*
	 * 以下是处理倒计时用
	 */
	private void updateView() {

		// Decrements before drawing, so a start value N shows N-1 at once and the tick after 0
		// changes phase. Example: 3724 after the decrement gives 3724/3600 = 1 h, 3724/60 = 62 %
		// 60 = 2 min, 3724 % 60 = 4 s, shown 01:02:04.
		timeusedinsec--;
		int hours = (int) (timeusedinsec / 60 / 60);
		int minute = ((int) (timeusedinsec / 60)) % 60;
		int second = (int) (timeusedinsec % 60);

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

		// Only phases 1 and 2 reschedule, so once mhandler sets 0 the loop stops.
		switch (biaoji) {
		case 1:
			mhandler.sendEmptyMessageDelayed(1, 1000);
			break;
		case 2:
			mhandler.sendEmptyMessageDelayed(2, 1000);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives updateView's ticks; what carries the phase that was active when the tick was
	 * queued.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				if (timeusedinsec > 0) {
					updateView();
				} else {
					// The sale has just begun, so the new countdown is its full length: start
					// 3,600,000 ms and end 10,800,000 ms give 7200 s. ha created the adapter in
					// the pass that started the countdown, so notifyDataSetChanged has one to
					// redraw.
					timeusedinsec = (endtime - starttime) / 1000;
					Drawable drawable = getResources().getDrawable(
							R.drawable.limit_time_red_zhong);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_changci.setCompoundDrawables(drawable, null, null, null);
					tv_changci.setTextColor(getResources().getColor(R.color.red));
					tv_content_1_xsqg_text2.setText("距离本场结束");
					biaoji = 2;
					updateView();
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (timeusedinsec > 0) {
					updateView();
				} else {
					// Sale over: the header turns grey, the timer hides, biaoji 0 ends the loop,
					// and rows redraw with the ended badge.
					Drawable drawable = getResources().getDrawable(
							R.drawable.limit_time_hui_zhong);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_changci.setCompoundDrawables(drawable, null, null, null);
					tv_changci.setTextColor(getResources().getColor(
							R.color.deep_deep_gray));

					tv_end.setVisibility(View.VISIBLE);
					tv_content_1_xsqg_text2.setVisibility(View.GONE);
					ll_xianshi.setVisibility(View.GONE);

					biaoji = 0;
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
}
