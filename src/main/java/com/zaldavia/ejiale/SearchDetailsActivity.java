/*
 * Shows paged product search results for the "key" extra in an XListView and switches between two
 * list adapters with the right-hand button. getShangPing posts the page size, page number, keyword
 * and user id on a worker thread and builds product row maps; for load-more it puts the saved
 * earlier rows in front, then hands the list to ha as message 11. ha stops the wait dialog and
 * rebinds the list. isReash and isAddMore block overlapping requests and are cleared on every
 * outcome. The parity of biaoji chooses the adapter: odd binds SearchDetailsAdapter2 and even
 * binds SearchDetailsAdapter.
 */
package com.zaldavia.ejiale;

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

import com.zaldavia.ejiale.shop.GoodsDetailsActivity;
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

/**
 * onCreate calls findView, initData and setListen, then runs the first fetch; each later step uses
 * views bound by findView.
 */
public class SearchDetailsActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {

	private ImageView iv_community_left;
	private ImageView iv_community_right;
	private XListView lv_community_list;
	private TextView tv_title;
	/**
	 * Flips with each right-button click together with biaoji, so it is true exactly when biaoji
	 * is odd; it chooses which scroll offset is restored.
	 */
	boolean dou = true;
	private String u_id;
	/**
	 * Starts at 1 (odd), so the first results use SearchDetailsAdapter2.
	 */
	private int biaoji = 1;
	private Handler mHandler;
	private String key;
	/**
	 * Started in getShangPing and stopped at the top of ha for any message.
	 */
	private Wating wating = new Wating();

	/** 当前加载页码 */
	private int pageCurrent = 1;
	/** 控制每页加载数量 */
	private int pageSize = 30;
	/**
	 * Set by onLoadMore and cleared by the next rebind, so the saved scroll position is applied
	 * only once.
	 */
	private boolean isdown;
	/**
	 * Row count saved just before a load-more, used to scroll back near where the user was.
	 */
	private int postion;
	/** 判断是否刷新 */
	private boolean isReash;
	private boolean isAddMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_super_value_gift);
		Bundle b = getIntent().getExtras();
		// The keyword is used both as the search term and as the title.
		key = b.getString("key");
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		u_id = sp.getString("u_id", "0");
		findView();
		initData();
		setListen();
		getShangPing();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left); // 左边按钮
		lv_community_list = (XListView) findViewById(R.id.lv_community_list); // 列表
		iv_community_right = (ImageView) findViewById(R.id.iv_community_right); // 右边按钮
		tv_title = (TextView) findViewById(R.id.tv_title); // 标题
	}

	@Override
	public void initData() {
		tv_title.setText(key);
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);// 列表拖动监听
		// 是否可以拉动,true的话，拖到最底部会自动加载更多，false的话，拖到最底部可以手动加载更多
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		// setListen runs only from onCreate while biaoji is 1, so the item listener is installed;
		// it stays attached across later adapter swaps.
		if (biaoji % 2 == 1) {
			lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					Intent intent = new Intent(getApplicationContext(),
							GoodsDetailsActivity.class);
					Bundle bundle = new Bundle();
					// The position is reduced by one before indexing arrlist_collect, so list
					// position 1 opens the first product.
					bundle.putString("p_id", arrlist_collect.get(arg2 - 1)
							.get("p_id").toString());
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
			// Each click changes the parity and rebuilds the list with the other adapter over the
			// same rows.
			biaoji++;
			if (dou) {
				dou = false;
			} else {
				dou = true;
			}
			if (biaoji % 2 != 0) {
				iv_community_right.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.shop_fenlei2));
				adapter2 = new SearchDetailsAdapter2(this, arrlist_collect);
				lv_community_list.setAdapter(adapter2);
				// Example: after loading more from 30 rows, dou true scrolls to 15 and dou false
				// scrolls to 29.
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
				adapter = new SearchDetailsAdapter(this, arrlist_collect);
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
		}
	}

	/************************** [数据处理] ******************************/

	SearchDetailsAdapter adapter;
	/**
	 * Only the adapter that matches biaoji's parity is recreated and bound on each rebind.
	 */
	SearchDetailsAdapter2 adapter2;
	/** 商品显示内容 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/** 控制页面信息，把以前的存起来 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();

	/**
	 * 获取商品信息
	 */
	private void getShangPing() {
		// The dialog is shown before the thread starts, and ha always closes it.
		wating.startProgressDialog(SearchDetailsActivity.this);
		// A new list on each call, so a refresh replaces the shown rows instead of adding to them.
		final ArrayList<HashMap<String, Object>> list_new = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				String res = ConnectWeb.sendPost(
						"http://shop.example/app/products/getProductsBySearch",
						new String[] { "pageSize", "pageCurrent", "keys",
								"u_id" },
						new String[] { pageSize + "", pageCurrent + "", key,
								u_id });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jsres = new JSONObject(res);
						String hotclick = jsres.getString("res");
						JSONObject json = new JSONObject(hotclick);
						String hotclicks = json.getString("Listdates");
						// A literal "null" list gives zero new rows.
						if (hotclicks != null && !"null".equals(hotclicks)) {
							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("p_price1", hotclickmap.get(i).get(
										"p_price1")); // 实价
								map.put("p_imgs",
										hotclickmap.get(i).get("p_imgs")); // 图片地址
								map.put("p_title",
										hotclickmap.get(i).get("p_title")); // 标题
								map.put("p_sold", hotclickmap.get(i)
										.get("p_sold")); // 销售数量
								map.put("p_id", hotclickmap.get(i).get("p_id"));
								map.put("p_price2", hotclickmap.get(i).get(
										"p_price2"));
								list_new.add(map);
							}
						}
							
							
							// Example: 30 saved rows plus 30 new ones give 60 with the old rows
							// first; an empty page gives back just the 30 saved rows. On a refresh
							// only the new rows are sent.
							if (isAddMore) {
								if (list_new.size() > 0) {
									// 如果获取的数据有的话就是加载更多
									list_new.addAll(0, arrlist_collect_all);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													SearchDetailsActivity.this,
													"加载成功", 300).show();
										}
									});
								} else {
									list_new.addAll(arrlist_collect_all);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													SearchDetailsActivity.this,
													"无更多加载内容", 300).show();
										}
									});
								}

							}

							// The flags are cleared before the message is sent, so the next pull
							// gesture can start a fetch.
							isAddMore = false;
							isReash = false;

							Message message = Message.obtain();
							message.what = 11;
							message.obj = list_new;
							ha.sendMessage(message);
					} catch (Exception e) {
						// The failure paths clear the same flags, so a failed request does not
						// block later ones.
						isAddMore = false;
						isReash = false;

						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						ha.sendMessage(message);
					}
				} else {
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
	 * 总handler
	 * */
	private Handler ha = new Handler() {
		public void handleMessage(Message message) {
			super.handleMessage(message);
			wating.stopProgressDialog();
			switch (message.what) {
			case 0:
				Toast.makeText(SearchDetailsActivity.this,
						"网络有延时，请移步到网络好的地方", 200).show();
				break;

			case 11: // 搜索信息
				// Replaces the shown list; onLoadMore keeps the previous list object in
				// arrlist_collect_all.
				arrlist_collect = (ArrayList<HashMap<String, Object>>) message.obj;
				if (biaoji % 2 != 0) {
					adapter2 = new SearchDetailsAdapter2(
							SearchDetailsActivity.this, arrlist_collect);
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
					adapter = new SearchDetailsAdapter(
							SearchDetailsActivity.this, arrlist_collect);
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
			}
		};
	};

	/************************** [end] ******************************/

	private void onLoad() {
		// Stops both the refresh header and the load-more footer and stamps the time as HH:mm:ss.
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(Long.valueOf(System
				.currentTimeMillis()));
		lv_community_list.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// A zero delay queues the work on the main thread after the current event.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// While a refresh is running, a new pull only stops the indicator.
				if (!isReash) {
					isReash = true;
					// 刷新的时候就把页码归零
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
				// While a load-more is running, further pulls do not move the page number again.
				if (!isAddMore) {
					// 加载更多时候页码+1 每页有多少数量控制在pageSize
					pageCurrent++;
					isdown = true;
					isAddMore = true;
					// 保存之前的页面信息
					arrlist_collect_all = arrlist_collect;
					postion = arrlist_collect_all.size();
					getShangPing();
				}
				onLoad();
			}
		}, 0);
	}

}
