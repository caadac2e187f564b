/*
 * Shows a paged product list fetched by POST, in a two-column or a single-column layout that the
 * right title icon toggles. getShangPing runs the request on a worker thread, builds rows into
 * arrlist_collect (merging them into arrlist_collect_all when loading more), and posts a message
 * to ha. On the main thread, ha points arrlist_shown at that result and rebuilds the adapter for
 * the current layout. onRefresh and onLoadMore set the page number and the in-flight flags isReash
 * and isAddMore before calling getShangPing, and the worker clears both flags on every outcome.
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

public class WeekNewActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {

	private ImageView iv_community_left, iv_community_right;
	private TextView tv_title;

	private XListView lv_community_list;
	WeekNewAdapter adapter;
	WeekNewAdapter2 adapter2;
	private Handler mHandler;
	/**
	 * True from onLoadMore until the worker finishes; while it is set, further load-more and
	 * refresh requests are ignored.
	 */
	private boolean isAddMore;
	/**
	 * True while a refresh request is pending; onRefresh skips while either this or isAddMore is
	 * set.
	 */
	private boolean isReash;
	/**
	 * Set when a load-more starts, so that the next adapter rebuild scrolls near the new items; it
	 * is cleared once the scroll is applied.
	 */
	private boolean isdown;
	/**
	 * Item count shown before the last load-more, used to compute the scroll target.
	 */
	private int postion;

	/**
	 * Starts true with biaoji at 1 and flips on every toggle, so it stays true exactly while
	 * biaoji is odd (two-column).
	 */
	boolean dou = true;

	private int p;

	// odd: two-column list, even: single-column list
	private int biaoji = 1;
	private Wating wating = new Wating();
	/**
	 * 1-based page number; load-more increments it, refresh resets it to 1, and a failed load-more
	 * rolls the increment back.
	 */
	private int pageCurrent = 1;
	private int pageSize = 20;
	private int ismark = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_super_value_gift);
		// findView must run first because initData and setListen use the views it looks up; the
		// first page is fetched last.
		findView();
		initData();
		setListen();

		getShangPing();
	}

	/**
	 * Rows built by the latest request; after a load-more it points at the merged list.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Copy of the rows shown before a load-more, to which the new page is appended.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * List handed to the adapters; it is reassigned only in ha and in no other method.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);

		iv_community_right = (ImageView) findViewById(R.id.iv_community_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	public void initData() {
		tv_title.setText("面纸湿巾");

		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		// Enables the footer whose pull calls onLoadMore.
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		// biaoji is still 1 when onCreate calls this, so the listener is attached; the clicked
		// position is reduced by one before indexing arrlist_shown, so position 1 opens row 0's
		// product.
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
									arrlist_shown.get(arg2 - 1).get("p_id")
											.toString());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.iv_community_right:
			// Each tap flips the layout parity and dou together, then rebuilds the adapter over
			// the same arrlist_shown.
			biaoji++;
			if (dou) {
				dou = false;
			} else {
				dou = true;
			}
			if (biaoji % 2 != 0) {
				iv_community_right.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.shop_fenlei2));
				adapter2 = new WeekNewAdapter2(this, arrlist_shown);
				lv_community_list.setAdapter(adapter2);
				// Applies a scroll target still pending from a load-more, then clears it so later
				// toggles keep their position.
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
				adapter = new WeekNewAdapter(this, arrlist_shown);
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

	private void getShangPing() {
		wating.startProgressDialog(this);
		// Keeps the current rows so a failed request can restore them; the worker fills a fresh
		// list instead.
		final ArrayList<HashMap<String, Object>> shown = arrlist_collect;
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			public void run() {
				// Blocking call on the worker thread; it sends the page size, the current page and
				// a fixed t_id of 3.
				String res = ConnectWeb
						.sendPost(
								"http://api.example/shop/products/getProductsByTop",
								new String[] { "pageSize", "pageCurrent",
										"t_id" },
								new String[] { "" + pageSize,
										"" + pageCurrent, "3" });
				// Empty or null reply: the previous rows are restored, and the page increment from
				// onLoadMore is undone so a retry asks for the same page.
				if (res == null || "".equals(res)) {
					arrlist_collect = shown;
					if (isAddMore) {
						pageCurrent--;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
				} else {
					try {
						JSONObject jsonObject = new JSONObject(res);
						// The reply is nested: its res field holds a JSON string whose Listdates
						// field holds the product array, which JsonTool parses.
						String hotclick = jsonObject.getString("res");

						jsonObject = new JSONObject(hotclick);
						String hotclicks = jsonObject.getString("Listdates");

						if (hotclicks != null && !"null".equals(hotclicks)) {
							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								// Copies only these six keys from each parsed product into a new
								// row.
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("p_price1", hotclickmap.get(i).get(
										"p_price1"));
								map.put("p_imgs",
										hotclickmap.get(i).get("p_imgs"));
								map.put("p_title",
										hotclickmap.get(i).get("p_title"));
								map.put("p_sold",
										hotclickmap.get(i).get("p_sold"));
								map.put("p_id", hotclickmap.get(i).get("p_id"));
								map.put("p_price2", hotclickmap.get(i)
										.get("p_price2"));
								arrlist_collect.add(map);
							}

							if (isAddMore) {
								isdown = true;
								if (arrlist_collect.size() > 0) {
									// The index expression always equals the current size, so the
									// new page goes after the old rows; e.g. 20 old rows plus 20
									// new rows give 40, and arrlist_collect then points at that
									// merged list.
									arrlist_collect_all.addAll(
											arrlist_collect_all.size() - 1 < 0 ? 0
													: arrlist_collect_all.size(),
											arrlist_collect);
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													WeekNewActivity.this,
													"加载成功", 300).show();
										}
									});
								} else {
									// The page came back empty, so the old rows are shown again.
									arrlist_collect = arrlist_collect_all;

									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													WeekNewActivity.this,
													"无更多加载内容", 300).show();
										}
									});
								}
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							ha.sendMessage(message);
						} else {
							// Listdates is the string null: a load-more keeps the old rows, while
							// a refresh leaves arrlist_collect empty; pageCurrent is not rolled
							// back in this branch.
							if (isAddMore) {
								arrlist_collect = arrlist_collect_all;
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							ha.sendMessage(message);
						}
					} catch (Exception e) {
						// A parse failure is handled the same way as an empty reply.
						arrlist_collect = shown;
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
				}

			}
		}).start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; what 0 reports
	 * a failure and what 11 shows arrlist_collect.
	 */
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the dialog opened in getShangPing for either outcome.
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(WeekNewActivity.this, "网络有延时，请移步到网络好的地方",
						200).show();
				break;
			case 11:

				// Adopts the worker's list reference without copying it.
				arrlist_shown = arrlist_collect;
				if (biaoji % 2 != 0) {
					adapter2 = new WeekNewAdapter2(WeekNewActivity.this,
							arrlist_shown);
					lv_community_list.setAdapter(adapter2);
					// In two-column mode, postion/2 is the row of the first new item, e.g. 20 old
					// items give row 10; in single-column mode, postion-1 gives 19, the last old
					// item.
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

					adapter = new WeekNewAdapter(WeekNewActivity.this,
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
	};

	private void onLoad() {
		// Runs right after getShangPing starts, so the pull indicators stop before the reply
		// arrives while the progress dialog covers the wait; the header shows the current time as
		// HH:mm:ss.
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_community_list.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// Posted with zero delay to the main-thread handler, so the work runs after the current
		// list callback returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// When no request is pending, this reloads from page 1 and replaces the rows
				// instead of appending.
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
				// Snapshots the shown rows and records their count before the request, e.g. on
				// page 1 with 20 rows, postion becomes 20 and page 2 is requested.
				if (!isAddMore) {
					pageCurrent++;
					isdown = true;
					isAddMore = true;
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
					postion = arrlist_collect_all.size();
					getShangPing();
				}
				onLoad();
			}
		}, 0);
	}
}
