/*
 * Shows a paged product catalogue that can be viewed two products per row or one per row. A worker
 * thread posts the page number to a web endpoint, parses the JSON into one map per product, and
 * sends a message to the UI-thread handler. The handler then binds the result to a freshly built
 * adapter. Pull-to-refresh restarts at page 1. Load-more snapshots the current list so the next
 * page can be appended, and remembers the old item count so the list can scroll back near the new
 * items. The flags isReash and isAddMore stop overlapping requests.
 */
package com.zaldavia.ejiale.shop;

import android.content.Intent;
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

public class OverseaImportActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Starts true with biaoji at 1 and flips on every toggle, so it is true exactly when biaoji is
	 * odd (two products per row); the selection code uses it to turn an item count into a row
	 * index.
	 */
	boolean dou = true;
	private TextView tv_title;
	private ImageView iv_community_left, iv_community_right;
	// odd: two-column grid adapter, even: single-column list adapter
	private int biaoji = 1;
	private XListView lv_community_list;
	private Handler mHandler;
	private Wating wating = new Wating();
	/**
	 * One-based page index: onLoadMore advances it, onRefresh resets it to 1, and restorePrevious
	 * steps it back when a load-more fails.
	 */
	private int pageCurrent = 1;
	private int pageSize = 20;
	private int ismark = 1;
	/**
	 * The list the current request is building; on success it becomes arrlist_shown, the list the
	 * adapters are given.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();

	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	/**
	 * Both flags mark a request in flight, and the worker thread clears them on every outcome
	 * before it messages the handler.
	 */
	private boolean isReash = false;
	private boolean isAddMore = false;
	OverseaImportAdapter adapter;
	OverseaImportAdapter2 adapter2;
	/**
	 * Set by onLoadMore together with postion, the item count before the new page; the handler
	 * uses them once to scroll, then clears isdown.
	 */
	private boolean isdown = false;
	private int postion;

	/**
	 * Built when the activity is constructed, so it runs on the UI thread; every message first
	 * dismisses the progress dialog that getShangPing opened.
	 */
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {

			case 0:
				Toast.makeText(OverseaImportActivity.this, "网络有延时，请移步到网络好的地方", 200)
						.show();
				break;

			case 11:
				// The adapter shares this list object, so a later layout toggle rebinds the same
				// data without fetching again.
				arrlist_shown = arrlist_collect;
				if (biaoji % 2 != 0) {
					adapter2 = new OverseaImportAdapter2(
							OverseaImportActivity.this, arrlist_shown);
					lv_community_list.setAdapter(adapter2);
					if (isdown) {
						if (dou) {
							// Example: with 20 items before the load-more, the grid scrolls to row
							// 10 and the single-column list to item 19.
							lv_community_list.setSelection(postion / 2);

						} else {
							lv_community_list.setSelection(postion - 1);

						}
						isdown = false;
					}

					adapter2.notifyDataSetChanged();

				} else {
					adapter = new OverseaImportAdapter(
							OverseaImportActivity.this, arrlist_shown);
					lv_community_list.setAdapter(adapter);
					if (isdown) {
						if (dou) {
							lv_community_list.setSelection(postion / 2);

						} else {
							lv_community_list.setSelection(postion - 1);

						}
						isdown = false;
					}
					adapter.notifyDataSetChanged();

				}

				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_super_value_gift);
		findView();
		initData();
		setListen();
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
		tv_title.setText("海外进口");
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);

		lv_community_list.setPullLoadEnable(true);

	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		// biaoji is still 1 when onCreate calls this, so the listener is always registered, once;
		// later toggles do not add or remove it.
		if (biaoji % 2 == 1) {
			lv_community_list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							Intent intent = new Intent(
									getApplicationContext(),
									GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("p_id",
									arrlist_shown.get(arg2-1).get("p_id")
											.toString());
							intent.putExtras(bundle);
							startActivity(intent);

						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.iv_community_right:
			// The parity of the counter picks the layout, so each tap alternates between the two
			// adapters.
			biaoji++;

			if (dou) {
				dou = false;
			} else {
				dou = true;
			}
			if (biaoji % 2 != 0) {
				iv_community_right.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.shop_fenlei2));
				// A new adapter is built instead of notifying the old one, because the two
				// adapters map rows to products differently.
				adapter2 = new OverseaImportAdapter2(
						OverseaImportActivity.this, arrlist_shown);
				lv_community_list.setAdapter(adapter2);

				if (isdown) {
					if (dou) {
						lv_community_list.setSelection(postion / 2);

					} else {
						lv_community_list.setSelection(postion - 1);

					}
					isdown = false;
				}
				adapter2.notifyDataSetChanged();

			} else {
				iv_community_right.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.shop_fenlei));
				adapter = new OverseaImportAdapter(OverseaImportActivity.this,
						arrlist_shown);
				lv_community_list.setAdapter(adapter);
				if (isdown) {
					if (dou) {
						lv_community_list.setSelection(postion / 2);

					} else {
						lv_community_list.setSelection(postion - 1);

					}
					isdown = false;
				}

				adapter.notifyDataSetChanged();

			}
			break;

		default:
			break;
		}

	}

	/**
	 * Must be called after pageCurrent and the flags are set for the kind of request. Network work
	 * and parsing run on a new thread, and only the handler touches views.
	 */
	private void getShangPing() {
		wating.startProgressDialog(OverseaImportActivity.this);
		// Each request starts a fresh list. A load-more keeps earlier items through
		// arrlist_collect_all, which onLoadMore sets to a copy of the old list.
		final ArrayList<HashMap<String, Object>> previous = arrlist_collect;
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The page size is 20 and t_id is always "2"; the response is read as res →
				// Listdates.
				String res = ConnectWeb
						.sendPost(
								"http://api.example/shop/products/getProductsByTop",
								new String[] { "pageSize", "pageCurrent",
										"t_id" },
								new String[] { pageSize + "", pageCurrent + "",
										"2" });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject obj = new JSONObject(res);
						String hotclick = obj.getString("res");
						String hotclicks = new JSONObject(hotclick)
								.getString("Listdates");
						// The server may send the literal text "null" for an empty page, in which
						// case arrlist_collect stays empty.
						if (hotclicks != null && !"null".equals(hotclicks)) {
							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclicks, 11);

							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("p_price1",
										hotclickmap.get(i).get("p_price1"));
								map.put("p_imgs",
										hotclickmap.get(i).get("p_imgs"));
								map.put("p_title",
										hotclickmap.get(i).get("p_title"));
								map.put("p_sold",
										hotclickmap.get(i).get("p_sold"));
								map.put("p_id",
										hotclickmap.get(i).get("p_id"));
								map.put("p_price2",
										hotclickmap.get(i).get("p_price2"));
								arrlist_collect.add(map);
							}
						}

							// append the new page to the items already shown
							if (isAddMore) {
								if (arrlist_collect.size() > 0) {
									// Both branches of the index expression equal the current
									// size, so the new page is always appended: 20 old plus 20 new
									// gives 40 items.
									arrlist_collect_all
											.addAll(arrlist_collect_all.size() - 1 < 0 ? 0
													: arrlist_collect_all.size(),
													arrlist_collect);
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													OverseaImportActivity.this,
													"加载成功", 300).show();
										}

									});
								} else {
									// An empty page keeps the earlier items visible; pageCurrent
									// is not stepped back on this path.
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													OverseaImportActivity.this,
													"无更多加载内容", 300).show();
										}

									});
								}
							}

							// The flags are cleared before the message is sent, so a new pull can
							// start as soon as the handler rebinds.
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							ha.sendMessage(message);
							return;

					} catch (Exception e) {
						// restorePrevious must run before isAddMore is cleared, because it reads
						// that flag to decide whether to undo the page increment.
						restorePrevious(previous);
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						ha.sendMessage(message);
					}
				} else {
					restorePrevious(previous);
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
				}

			}
		}).start();

	}

	/**
	 * Puts back the list that was current before the failed request, and undoes onLoadMore's page
	 * step so a retry fetches the same page.
	 */
	private void restorePrevious(ArrayList<HashMap<String, Object>> previous) {
		if (isAddMore) {
			pageCurrent--;
		}
		arrlist_collect = previous;
	}

	/**
	 * This is called right after a fetch starts, not when it ends, so the pull header and footer
	 * stop at once while the progress dialog covers the wait.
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
		// Zero delay still queues the work on the UI thread; a refresh is ignored while either
		// kind of request is running.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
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
				// Only a pending load-more blocks this, so it is not held back by a refresh in
				// flight.
				if (!isAddMore) {
					pageCurrent++;
					isdown = true;
					isAddMore = true;
					// A copy is taken because getShangPing replaces arrlist_collect; the new page
					// is appended to this copy, and its size becomes the scroll anchor.
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(
							arrlist_collect);
					postion = arrlist_collect_all.size();
					getShangPing();
				}

				onLoad();
			}
		}, 0);

	}
}
