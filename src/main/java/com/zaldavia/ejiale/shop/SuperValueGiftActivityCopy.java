/*
 * Shows a paged product list from a web endpoint in an XListView with pull-to-refresh and
 * load-more, and lets the right icon switch between two adapters over the same data. onCreate
 * wires the views and listeners, then starts the first fetch. getShangPing posts the request on a
 * worker thread, rebuilds arrlist_collect and sends a message to ha, which rebuilds the adapter on
 * the main thread. onRefresh and onLoadMore set the paging fields and the isReash/isAddMore flags
 * before calling getShangPing, which clears the flags when it ends.
 */
package com.zaldavia.ejiale.shop;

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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SuperValueGiftActivityCopy extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {

	private ImageView iv_community_left, iv_community_right;
	private XListView lv_community_list;
	SuperValueGiftAdapterCopy adapter;
	SuperValueGiftAdapterCopy2 adapter2;
	/**
	 * postion holds how many items were shown when a load-more began, and isdown marks that the
	 * next adapter rebuild should scroll back near that point; onLoadMore sets both, and the first
	 * rebuild that uses isdown clears it.
	 */
	private int p, postion;
	private boolean isdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_super_value_gift_copy);

		findView();
		initData();
		setListen();
		getShangPing();
	}

	/**
	 * onClick flips dou and biaoji together, so dou is true exactly when biaoji is odd; an odd
	 * biaoji selects SuperValueGiftAdapterCopy2 and an even one SuperValueGiftAdapterCopy.
	 */
	boolean dou = true;// true一行两个，false一行一个
	private int biaoji = 1;

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		iv_community_right = (ImageView) findViewById(R.id.iv_community_right);
	}

	@Override
	public void initData() {
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		// setListen runs once from onCreate while biaoji is still 1, so the listener is
		// registered; it reads arrlist_collect at click time and follows whatever list the last
		// fetch left.
		if (biaoji % 2 == 1) {
			lv_community_list
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(getApplicationContext(),
									GoodsDetailsActivity.class);
							Bundle bundle = new Bundle();
							// 列表第一项是下拉刷新头，故减一
							bundle.putString("p_id", arrlist_collect
									.get((position) - 1).get("p_id")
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
			biaoji++;
			if (dou) {
				dou = false;
			} else {
				dou = true;
			}
			if (biaoji % 2 != 0) {
				iv_community_right.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.shop_fenlei2));
				adapter2 = new SuperValueGiftAdapterCopy2(this, arrlist_collect);
				lv_community_list.setAdapter(adapter2);
				// A scroll left pending by load-more is applied here if the toggle comes first;
				// with 20 items shown before loading, the selection becomes 10 when dou is true
				// and 19 otherwise.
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
				adapter = new SuperValueGiftAdapterCopy(this, arrlist_collect);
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

	// 网络请求

	private Wating wating = new Wating();
	/**
	 * pageCurrent is 1-based: onRefresh resets it to 1, onLoadMore adds one, and a failed
	 * load-more steps it back.
	 */
	private int pageCurrent = 1;
	private int pageSize = 20;
	private int ismark = 1;
	/**
	 * arrlist_collect is the list given to the adapters, and arrlist_collect_all is the snapshot
	 * from onLoadMore that new pages are appended to.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();

	private void getShangPing() {
		wating.startProgressDialog(this);
		// The list now shown is kept so a failed request can put it back, and the field becomes an
		// empty list for the parsed page to fill.
		final ArrayList<HashMap<String, Object>> shown = arrlist_collect;
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = ConnectWeb
						.sendPost(
								"http://api.example/app/products/getProductsByTop",
								new String[] { "pageSize", "pageCurrent",
										"t_id" }, new String[] {
										pageSize + "", pageCurrent + "", "6" });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject obj = new JSONObject(res);
						String hotclick = obj.getString("res");
						String hotclicks = new JSONObject(hotclick)
								.getString("Listdates");
						// A literal "null" for Listdates leaves the page empty; each row is copied
						// into a new map that keeps just these six keys.
						if (hotclicks != null && !"null".equals(hotclicks)) {
							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("p_price1", hotclickmap.get(i).get(
										"p_price1"));
								map.put("p_imgs", hotclickmap.get(i).get(
										"p_imgs"));
								map.put("p_title", hotclickmap.get(i).get(
										"p_title"));
								map.put("p_sold", hotclickmap.get(i)
										.get("p_sold"));
								map.put("p_id", hotclickmap.get(i).get("p_id"));
								map.put("p_price2", hotclickmap.get(i).get(
										"p_price2"));
								arrlist_collect.add(map);
							}
						}
							// 加载更多，主数据替换，适配器更新
							if (isAddMore) {
								// 主数据更新
								if (arrlist_collect.size() > 0) {// 加载成功,数据替换
									// The index expression gives arrlist_collect_all.size() for
									// every size, 0 included, so the page goes after the snapshot:
									// 20 old plus 20 new gives 40, with the new ones at 20 to 39.
									arrlist_collect_all
											.addAll(arrlist_collect_all.size() - 1 < 0 ? 0
													: arrlist_collect_all.size(),
													arrlist_collect);
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													SuperValueGiftActivityCopy.this,
													"加载成功", 300).show();
										}
									});
								} else {// 没有更多数据
									// An empty page during load-more restores the snapshot so
									// earlier items stay; pageCurrent stays advanced here.
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													SuperValueGiftActivityCopy.this,
													"无更多加载内容", 300).show();
										}
									});
								}
							}
							// The flags are cleared on the worker thread before the message is
							// sent; after a first load or a refresh, arrlist_collect holds only
							// the new page.
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							ha.sendMessage(message);
					} catch (Exception e) {
						// A parse error is handled like a network error: the old list comes back,
						// a load-more's page step is undone, and what 0 makes ha show the toast.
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
				} else {// 网路连接错误，退回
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
		}).start();
	}

	/**
	 * The field is created on the main thread, so handleMessage runs there; it always closes the
	 * progress dialog first, then what 11 rebuilds the adapter from arrlist_collect.
	 */
	private Handler ha = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 11:
				if (biaoji % 2 != 0) {
					// 适配器
					adapter2 = new SuperValueGiftAdapterCopy2(
							SuperValueGiftActivityCopy.this, arrlist_collect);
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
					// 适配器
					adapter = new SuperValueGiftAdapterCopy(
							SuperValueGiftActivityCopy.this, arrlist_collect);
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

			case 0:
				Toast.makeText(SuperValueGiftActivityCopy.this,
						"网络有延时，请移步到网络好的地方", 200).show();
				break;
			}
		}

	};

	// xlistview相关
	private Handler mHandler;
	private boolean isReash, isAddMore;

	/**
	 * Runs after every refresh or load-more trigger, whether or not a fetch started, to close both
	 * XListView indicators and stamp the time as HH:mm:ss.
	 */
	private void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Date(System.currentTimeMillis()));
		lv_community_list.setRefreshTime(time);
	}

	// 刷新
	@Override
	public void onRefresh() {
		// Even with zero delay the Runnable runs on a later pass of the main looper; a refresh is
		// skipped while either fetch is in flight.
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
		}, 0 * 1000);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isAddMore) {
					pageCurrent = pageCurrent + 1;
					isdown = true;
					isAddMore = true;
					// The copy is taken before getShangPing swaps arrlist_collect for an empty
					// list, and postion records its size for the scroll restore.
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(
							arrlist_collect);
					postion = arrlist_collect_all.size();
					getShangPing();
				}
				onLoad();
			}
		}, 0 * 1000);
	}

}
