/*
 * Shows the signed-in user's orders as a paged pull-to-refresh list, or lets the user pick one
 * when the activity was started with extras. Each request runs on a background thread that posts
 * to the orders endpoint, turns the JSON rows into maps and stores them in arrlist_collect. It
 * then sends message 11 to the main-thread handler `ha`, which swaps in a new MyOrderAdapter. The
 * flags isReash and isAddMore, set in onRefresh/onLoadMore and cleared by every outcome of
 * getMyorder, keep a second request from starting while one is running. On failure the page
 * counter is rolled back and message 0 shows a toast.
 */
package com.ac.heipa.mime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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

public class MyOrderActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {

	private ImageView back;

	private XListView lv_community_list;

	private Handler mHandler;

	/**
	 * One-based page number sent with each request: refresh resets it to 1, load-more increments
	 * it, and a failed load-more decrements it again.
	 */
	private int pageCurrent = 1;
	private int pageSize = 30;
	private String u_id;

	/**
	 * Set while a refresh request is in flight; together with isAddMore it blocks new refresh or
	 * load-more requests until getMyorder clears both.
	 */
	private boolean isReash;
	private boolean isAddMore;// 是否是加载更多
	/**
	 * When set, the next successful result scrolls the list to the row recorded in postion, so a
	 * load-more keeps the user near the old end of the list.
	 */
	private boolean isdown;
	private int postion;

	private int ismark = 1;

	/**
	 * arrlist_collect holds the latest result; arrlist_collect_all is a copy of the shown rows
	 * that new pages are appended to during load-more; arrlist_shown is what the adapter and click
	 * handler index into.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	MyOrderAdapter adapter;
	private Wating wating = new Wating();
	private int p;
	private String where = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_my_order);

		// Falls back to "0" when no user id has been stored.
		u_id = getSharedPreferences("userinfo", MODE_PRIVATE).getString("u_id", "0");

		findView();
		initData();
		setListen();

		getMyorder();

	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);

		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
	}

	@Override
	public void initData() {

		// Without extras, a tap opens the order's detail screen ("0"); with any extras, the
		// activity acts as a picker and returns the tapped order to its caller ("1").
		if (getIntent().getExtras() == null) {
			where = "0";
		} else {
			where = "1";
		}

		mHandler = new Handler();

		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {

		back.setOnClickListener(this);

		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if ("0".equals(where)) {
					Intent intent_sh1 = new Intent();

					Bundle bundle_sh = new Bundle();

					intent_sh1 = new Intent(MyOrderActivity.this,
							MyOrderDetailsActivity.class);

					// Subtracts one from the list position before indexing arrlist_shown, so list
					// position 1 reads the first stored order.
					bundle_sh.putString("orderno",
							""
									+ arrlist_shown.get(position - 1).get(
											"orderno"));

					intent_sh1.putExtras(bundle_sh);

					startActivity(intent_sh1);
				} else {
					Intent intent = new Intent();

					intent.putExtra("orderno",
							""
									+ arrlist_shown.get(position - 1).get(
											"orderno"));

					intent.putExtra(
							"amount",
							""
									+ arrlist_shown.get(position - 1).get(
											"amount"));
					intent.putExtra(
							"indexpic",
							""
									+ arrlist_shown.get(position - 1).get(
											"indexpic"));
					intent.putExtra(
							"paytime",
							""
									+ arrlist_shown.get(position - 1).get(
											"paytime"));

					// Hands back the order number, amount, picture and pay time as string extras
					// and closes, so the caller receives them in its activity result.
					setResult(RESULT_OK, intent);

					finish();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private void getMyorder() {

		wating.startProgressDialog(this);
		final ArrayList<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = ConnectWeb
						.sendPost(
								"http://shop.example/store/orders/getMyOrders",
								new String[] { "pageCurrent", "pageSize",
										"u_id" }, new String[] {
										pageCurrent + "", pageSize + "", u_id });
				// A null or empty response skips parsing and takes the failure path at the bottom,
				// with the same rollback as a parse error.
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo2 = new JSONObject(res);

						String hotclick = jo2.getString("res");

						String hotclicks = new JSONObject(hotclick)
								.getString("Listdates");

						// A missing page ("null" Listdates) on a fresh load replaces the list with
						// the empty newList; during load-more arrlist_collect is left as it was.
						if (hotclicks == null || "null".equals(hotclicks)) {
							if (!isAddMore) {
								arrlist_collect = newList;
							}
							isAddMore = false;
							isReash = false;
							ha.sendEmptyMessage(11);
							return;
						}

						List<Map<String, String>> hotclickmap = JsonTool
								.getListByJson(hotclicks, 11);
						// Copies only the eight fields the adapter and click handler read into a
						// new map per row; fields the server sends beyond these are dropped.
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();

							map.put("amount", hotclickmap.get(i).get("amount"));
							map.put("indexpic", hotclickmap.get(i).get(
									"indexpic"));
							map.put("num", hotclickmap.get(i).get("num"));
							map.put("paymethod", hotclickmap.get(i).get(
									"paymethod"));
							map.put("orderno", hotclickmap.get(i).get("orderno"));
							map.put("order_sta", hotclickmap.get(i).get(
									"order_sta"));
							map.put("paytime", hotclickmap.get(i).get("paytime"));
							map.put("commentid", hotclickmap.get(i).get(
									"commentid"));

							newList.add(map);
						}

						// 加载更多,刷新
						if (isAddMore) {
							if (newList.size() > 0) {
								// Appends at the current end: with 0 rows the index is 0, with 30
								// rows it is 30, so the new page follows the existing rows.
								arrlist_collect_all.addAll(
										arrlist_collect_all.size() - 1 < 0 ? 0
												: arrlist_collect_all.size(),
										newList);
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												MyOrderActivity.this, "加载成功",
												300).show();
									}
								});
							} else {
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												MyOrderActivity.this,
												"无更多加载内容", 300).show();
									}
								});
							}
						}

						// A fresh load or refresh replaces the list outright with the page just
						// parsed.
						if (!isAddMore) {
							arrlist_collect = newList;
						}

						isAddMore = false;
						isReash = false;

						Message message = Message.obtain();
						message.what = 11;
						message.obj = res;
						ha.sendMessage(message);

					} catch (Exception e) {
						// A failed load-more gives back the page it claimed, so the next attempt
						// requests the same page again.
						if (isAddMore) {
							pageCurrent--;
						}
						isAddMore = false;
						isReash = false;

						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						ha.sendMessage(message);

					}
				} else {
					if (isAddMore) {
						pageCurrent--;
					}
					isAddMore = false;
					isReash = false;

					// 网络标记，连接不上
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
					return;
				}
			}
		}).start();

	}

	/**
	 * Runs on the main thread; both outcomes close the progress dialog opened by getMyorder first.
	 */
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			wating.stopProgressDialog();
			switch (msg.what) {
			case 11:
				// Builds a fresh adapter on the new list each time rather than updating the old
				// one in place.
				arrlist_shown = arrlist_collect;
				adapter = new MyOrderAdapter(MyOrderActivity.this,
						arrlist_shown);
				lv_community_list.setAdapter(adapter);

				if (isdown) {
					// Example: with 30 rows before load-more, postion is 30 and the list is set to
					// row 29, the last old row.
					lv_community_list.setSelection(postion - 1);
					isdown = false;
				}
				adapter.notifyDataSetChanged();
				break;

			case 0:
				Toast.makeText(MyOrderActivity.this, "网络有延时，请移步到网络好的地方", 200)
						.show();
				break;
			}
		}

	};

	/**
	 * Stops both the refresh and load-more animations and stamps the header with the current
	 * HH:mm:ss time; it runs even when the request was skipped.
	 */
	private void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_community_list.setRefreshTime(time);
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs only when no refresh or load-more is in progress; otherwise the pull is
				// ignored apart from onLoad.
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;
					getMyorder();
				}
				onLoad();
			}
		}, 0);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isAddMore && !isReash) {
					pageCurrent++;
					isdown = true;
					// Copies the rows on screen so the next page is appended to them; postion
					// records the old row count for the scroll after loading.
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
					postion = arrlist_collect_all.size();
					isAddMore = true;
					getMyorder();
				}
				onLoad();
			}
		}, 0);
	}

}
