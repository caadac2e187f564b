/*
 * Shows a paged list of products that can be exchanged for heibi, fetched by a background thread
 * and rendered through HeibiShopMainAdapter. Pull-to-refresh resets to page 1 and replaces the
 * list, while load-more advances pageCurrent and the worker appends the new page to a copy of the
 * list already shown. The worker hands its result to the handler ha, which rebinds a new adapter
 * on the main thread. The worker also clears the isReash and isAddMore flags on every exit path,
 * so another request can start. Tapping a row opens a detail screen with that product's fields,
 * and tv_duihuan opens the exchange record screen.
 */
package com.ac.heipa.mime;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// 黑币商城首页展示商品
public class HeibiShopMainActivity extends BaseActivity implements
		Action, View.OnClickListener, XListView.IXListViewListener {

	private ImageView iv_community_left; // 返回键
	private XListView lv_community_list; // 展示商品列表
	private TextView tv_duihuan; // 兑换记录
	private TextView tv_nums; // 黑币数量

	/**
	 * Shared progress dialog, started by each getHBduihuan call and stopped by ha on every message
	 * it handles.
	 */
	private Wating wating = new Wating();
	// 分页参数
	private int pageCurrent = 1; // 第一页
	private int pageSize = 30; // 每页30条
	private Handler mHandler; // 刷新加载
	private int postion;
	private int ismark = 1;
	private HeibiShopMainAdapter adapter;
	/**
	 * List currently bound to the adapter; ha replaces it on each successful load, and the item
	 * click listener reads from it.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Snapshot of the shown list taken at load-more time; it is shown unchanged when the next page
	 * is empty or absent.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	private int p;
	/**
	 * Set while a load-more request is in flight; it blocks further load-more and tells the worker
	 * to append, or to step pageCurrent back on failure.
	 */
	private boolean isAddMore;
	/**
	 * Set while a refresh request is in flight, so repeated pulls do not start parallel fetches.
	 */
	private boolean isReash;
	private boolean isdown;

	private String u_id = "";
	private String heibi = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_heibi_shop_main);
		
		// findView must run first because initData writes tv_nums and registers the list listener;
		// initData must also set u_id before getHBduihuan sends it.
		findView();
		initData();
		setListen();
		getHBduihuan();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView)findViewById(R.id.iv_community_left);
		lv_community_list = (XListView)findViewById(R.id.lv_community_list);
		tv_duihuan = (TextView)findViewById(R.id.tv_duihuan);
		tv_nums = (TextView)findViewById(R.id.tv_nums);
	}

	@Override
	public void initData() {
		
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		SharedPreferences pre = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Falls back to "0" when no user id has been saved.
		u_id=pre.getString("u_id", "0");
		heibi = this.getIntent().getStringExtra("heibi");
		// A missing or empty extra shows as "0".
		tv_nums.setText(TextUtils.isEmpty(heibi)?"0":heibi);
		
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		tv_duihuan.setOnClickListener(this);
		
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				Intent intent = new Intent(HeibiShopMainActivity.this, HeibiShopGoodsDetailsActivity.class);
				
				// List positions are shifted by one, so position 1 reads arrlist_collect index 0.
				intent.putExtra("isduihuan", ""+arrlist_collect.get(arg2-1).get("isduihuan"));
				intent.putExtra("p_duihuan_guize", ""+arrlist_collect.get(arg2-1).get("p_duihuan_guize"));
				intent.putExtra("p_duihuan_heibi", ""+arrlist_collect.get(arg2-1).get("p_duihuan_heibi"));
				intent.putExtra("p_imgs", ""+arrlist_collect.get(arg2-1).get("p_imgs"));
				intent.putExtra("p_title", ""+arrlist_collect.get(arg2-1).get("p_title"));
				intent.putExtra("p_id", ""+arrlist_collect.get(arg2-1).get("p_id"));
				intent.putExtra("p_price1", ""+arrlist_collect.get(arg2-1).get("p_price1"));
				intent.putExtra("p_duihuan_delivery", ""+arrlist_collect.get(arg2-1).get("p_duihuan_delivery"));
				
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.tv_duihuan: // 兑换记录
			Intent intent = new Intent(HeibiShopMainActivity.this, HeibiShopExchangeRecordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Stops both pull indicators and stamps the current time; it is called right after a fetch
	 * starts, not when the fetch finishes.
	 */
	private void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_community_list.setRefreshTime(time);
	}


	@Override
	public void onRefresh() {
		// A zero delay still defers the work to a later turn of the main thread's message loop.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isReash) {
					isReash = true;
					// Page 1 with isAddMore false makes the worker show only the fetched rows,
					// replacing the previous list.
					pageCurrent = 1;
					getHBduihuan();
				}
				onLoad();
			}
		}, 0);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isAddMore) {
					// The page advances before the request; getHBduihuan steps it back if the
					// request or parsing fails.
					pageCurrent++;
					isdown = true;
					isAddMore = true;
					// Keep a reference to the list shown so far; a later page is appended to a
					// copy of it.
					arrlist_collect_all = arrlist_collect;
					getHBduihuan();
				}
				onLoad();
			}

		}, 0);
	}

	/**
	 * Runs on the main thread: what 0 reports a network error, and what 11 carries the list to
	 * show and binds a fresh adapter to it.
	 */
	private Handler ha = new Handler() {
		public void handleMessage(android.os.Message msg) {
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(HeibiShopMainActivity.this, "网络异常", 100).show();
				break;
			case 11: // 展示数据
				arrlist_collect = (ArrayList<HashMap<String, Object>>) msg.obj;
				adapter = new HeibiShopMainAdapter(HeibiShopMainActivity.this, arrlist_collect);
				lv_community_list.setAdapter(adapter);
				break;
			}
		}
	};
	
	
	
	// 获取兑换数据
	private void getHBduihuan() {
		wating.startProgressDialog(this);
		final ArrayList<HashMap<String, Object>> fetched = new ArrayList<HashMap<String, Object>>();

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread and reads pageCurrent and u_id at the moment the thread
				// executes.
				String res = ConnectWeb.sendPost("http://shop.example/app/products/getallduihuanpros",
						new String[] { "pageCurrent", "pageSize","u_id" },
						new String[] {pageCurrent + "", pageSize + "",u_id});

				// On a null or empty reply, this undoes a load-more's page advance, releases both
				// flags and reports a network error.
				if (res == null || "".equals(res)) {
					if (isAddMore) {
						pageCurrent--;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();message.what=0;message.obj=res;
					ha.sendMessage(message);
					return;
				}
				try {
					// The rows sit under res and then Listdates, each parsed as a nested JSON
					// string.
					String hotclick = new JSONObject(res).getString("res");
					String hotclicks = new JSONObject(hotclick).getString("Listdates");
					// With no Listdates, a load-more keeps the list already shown, while a first
					// load or a refresh shows an empty list.
					if (hotclicks == null || "null".equals(hotclicks)) {
						Message message = Message.obtain();message.what=11;
						message.obj = isAddMore ? arrlist_collect_all : fetched;
						isAddMore = false;
						isReash = false;
						ha.sendMessage(message);
						return;
					}
					List<Map<String, String>> hotclickmap = JsonTool
							.getListByJson(hotclicks, 11);
					// Copies eight product fields of each row into a map, under the same keys the
					// item click listener reads as extras.
					for (int i = 0; i < hotclickmap.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						
						map.put("isduihuan", hotclickmap.get(i).get("isduihuan"));
						map.put("p_duihuan_guize", hotclickmap.get(i).get("p_duihuan_guize"));
						map.put("p_duihuan_heibi", hotclickmap.get(i).get("p_duihuan_heibi"));
						map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
						map.put("p_title", hotclickmap.get(i).get("p_title"));
						map.put("p_id", hotclickmap.get(i).get("p_id"));
						map.put("p_price1", hotclickmap.get(i).get("p_price1"));
						map.put("p_duihuan_delivery", hotclickmap.get(i).get("p_duihuan_delivery"));
						
						fetched.add(map);
					}
					ArrayList<HashMap<String, Object>> shown = fetched;
					if (isAddMore) {
						if (fetched.size() > 0) {
							// Example: with 30 rows shown and 12 fetched, the copy holds 30, the
							// insert index is 30, and the result has 42 rows with the new page at
							// indices 30 to 41; on an empty snapshot both branches of the index
							// test give 0.
							shown = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
							shown
									.addAll(shown.size() - 1 < 0 ? 0
											: shown.size(),
											fetched);
							// The merged copy is shown next, and the next load-more builds on it.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(HeibiShopMainActivity.this,
											"加载成功", 300).show();
								}
							});
						} else {
							// An empty page keeps the previous list as it was.
							shown = arrlist_collect_all;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(HeibiShopMainActivity.this,
											"无更多加载内容", 300).show();
								}
							});
						}
					}
					// Flags are cleared before the message is sent, so a new pull can start once
					// the list is shown.
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();message.what=11;message.obj=shown;
					ha.sendMessage(message);

				} catch (Exception e) {
					// A parse error is handled like a failed request.
					if (isAddMore) {
						pageCurrent--;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();message.what=0;message.obj=res;
					ha.sendMessage(message);
				}

			}
		}).start();
	}

}
