/*
 * Shows a paged product list for the b_id passed in the starting intent. getShangPing fetches one
 * page on a worker thread, turns the rows into six-field maps and posts message 11 (show) or 0
 * (network toast) to messageHandler, which rebinds the list on the UI thread. Pull-to-refresh
 * resets to page 1 and replaces the list. Load-more snapshots the current list into
 * arrlist_collect_all and the worker appends the next page onto a copy of it. On failure the
 * worker restores the previous list and rolls back the page. The isReash and isAddMore flags stop
 * a new fetch from starting while one is marked in flight.
 */
package com.zaldavia.ejiale.shop;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class Three_TopMoreActivity extends BaseActivity implements Action, View.OnClickListener, XListView.IXListViewListener {

	private ImageView iv_community_left;
	private XListView lv_community_list;

	/**
	 * Replaced by a new adapter on every successful message, never updated in place.
	 */
	Three_TopMoreAdapter adapter;
	private ImageView iv_community_right;
	private TextView tv_title;

	boolean dou = true;
	private Wating wating = new Wating();

	/**
	 * One-based page number sent to the server; load-more raises it, refresh resets it, and a
	 * failed load-more lowers it again.
	 */
	private int pageCurrent = 1;

	/**
	 * Rows requested per page, sent as the pageSize parameter.
	 */
	private int pageSize = 30;
	private int ismark = 1;

	/**
	 * List the worker fills; after a successful fetch it holds every row to show, old and new.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Snapshot taken by onLoadMore before the next page is fetched; the worker appends onto a copy
	 * of it, or falls back to it when the page is empty.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * List bound to the adapter; item clicks read p_id from it, so it always matches the rows on
	 * screen.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	private Handler mHandler;
	/**
	 * True while a refresh fetch is running; onRefresh ignores new requests until the worker
	 * clears it.
	 */
	private boolean isReash;
	private boolean isAddMore;
	/**
	 * Row count before a load-more, used to scroll back to where the new rows begin.
	 */
	private int postion;
	/**
	 * Set by load-more so the next shown result scrolls once, then cleared.
	 */
	private boolean isdown;

	private int p;
	private String b_id;
	private String u_id;

	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_super_value_gift);
		// The starting intent must carry extras: getExtras returns null otherwise and the next
		// line would throw.
		Bundle bundle = getIntent().getExtras();
		b_id = bundle.getString("b_id");
		title = bundle.getString("title");
		SharedPreferences sp = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
		u_id = sp.getString("u_id", "0");

		findView();
		initData();
		setListen();
		// The first fetch runs with page 1 and isAddMore false, so its rows simply replace the
		// empty list.
		getShangPing();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		iv_community_right = (ImageView) findViewById(R.id.iv_community_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	public void initData() {
		
		iv_community_right.setVisibility(View.GONE);
		tv_title.setText(title);
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		// Enables the footer that triggers onLoadMore.
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);

		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has a header row, so positions are shifted by one
				Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("p_id", arrlist_shown.get(position - 1).get("p_id").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left:
			this.finish();
			break;

		default:
			break;
		}

	}

	private void getShangPing() {
		wating.startProgressDialog(this);
		// Keeps the current list so a failure can restore it. The worker fills a fresh list, so
		// the list the adapter holds is never changed off the UI thread.
		final ArrayList<HashMap<String, Object>> shown = arrlist_collect;
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A null or empty reply takes the failure branch below.
				String res = ConnectWeb.sendPost("http://shop.example/app/index/getMoreChuSumProIndex", new String[] { "pageSize", "pageCurrent", "b_id" },
						new String[] { pageSize + "", pageCurrent + "", b_id });
				if (res != null && !"".equals(res)) {
					try {
						// The reply nests the rows as JSON text under res.Listdates; a missing key
						// throws and ends in the catch branch.
						JSONObject object = new JSONObject(res);
						String hotclick = object.getString("res");
						String hotclicks = new JSONObject(hotclick).getString("Listdates");
						// A JSON null for Listdates comes back from getString as the text "null".
						// The page is then shown as empty, or the old rows stay after a load-more.
						if (hotclicks == null || "null".equals(hotclicks)) {
							if (isAddMore) {
								arrlist_collect = arrlist_collect_all;
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							messageHandler.sendMessage(message);
						} else {
							List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								// Copies the six fields the adapter and click handler use; keys
								// missing from a row become null values.
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("p_price1", hotclickmap.get(i).get("p_price1"));
								map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
								map.put("p_title", hotclickmap.get(i).get("p_title"));
								map.put("p_sold", hotclickmap.get(i).get("p_sold"));
								map.put("p_id", hotclickmap.get(i).get("p_id"));
								map.put("p_price2", hotclickmap.get(i).get("p_price2"));

								arrlist_collect.add(map);
							}

							// Load-more only: a refresh or first load shows the new page alone.
							if (isAddMore) {
								if (arrlist_collect.size() > 0) {
									ArrayList<HashMap<String, Object>> merged = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
									// The index always equals merged.size(), so the page goes at
									// the end. Example: a 30-row snapshot plus a 30-row page gives
									// 60 rows.
									merged.addAll(merged.size() - 1 < 0 ? 0 : merged.size(), arrlist_collect);
									arrlist_collect = merged;
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(Three_TopMoreActivity.this, "加载成功", 300).show();
										}
									});

								} else {
									// An empty page keeps the rows already shown instead of
									// blanking the list.
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(Three_TopMoreActivity.this, "无更多加载内容", 300).show();
										}
									});
								}
							}
							// Clearing the flags before posting lets the next refresh or load-more
							// start.
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						// A parse failure restores the earlier list and undoes the page increment,
						// so the next load-more asks for the same page again.
						arrlist_collect = shown;
						if (isAddMore) {
							pageCurrent--;
						}
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						messageHandler.sendMessage(message);
					}
				} else {
					// Same recovery as a parse failure when the server gave no reply.
					arrlist_collect = shown;
					if (isAddMore) {
						pageCurrent--;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					messageHandler.sendMessage(message);
				}
			}
		}).start();

	}

	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The progress dialog closes on both outcomes.
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(Three_TopMoreActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:

				arrlist_shown = arrlist_collect;
				// setAdapter scrolls the list back to the top, which is why a load-more then needs
				// setSelection.
				adapter = new Three_TopMoreAdapter(Three_TopMoreActivity.this, arrlist_shown);
				lv_community_list.setAdapter(adapter);
				if (isdown) {
					// Example: with 30 rows before a load-more, this selects list position 29,
					// near the boundary between old and new rows.
					lv_community_list.setSelection(postion - 1);
					isdown = false;
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}

	};

	/**
	 * Stops both pull indicators and shows the current time as HH:mm:ss. It runs right after a
	 * fetch starts, so the indicators stop before the data arrives.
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
		// A zero delay runs the body on a later pass of the main looper; mHandler was created on
		// the UI thread in initData.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh is skipped while either kind of fetch is marked running.
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;
					getShangPing();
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
				// Only a running load-more blocks another one; a running refresh does not.
				if (!isAddMore) {
					pageCurrent = pageCurrent + 1;
					isdown = true;
					isAddMore = true;
					// Snapshots the list and its size before fetching; the worker appends onto
					// this snapshot.
					arrlist_collect_all = arrlist_collect;
					postion = arrlist_collect_all.size();
					getShangPing();
				}
				onLoad();
			}
		}, 0);
	}

}
