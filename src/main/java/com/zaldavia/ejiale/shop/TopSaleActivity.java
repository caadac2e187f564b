/*
 * Shows a paged product list fetched by HTTP POST on a worker thread, in either a two-per-row
 * layout (TopSaleAdapter2) or a one-per-row layout (TopSaleAdapter), and the right-hand icon
 * switches between them. getShangPing builds the new item list in arrlist_collect off the UI
 * thread, then sends message 11 (success) or 0 (failure) to handler ha. ha closes the waiting
 * dialog and, on success, hands the list to a fresh adapter as arrlist_shown. Pull-to-refresh
 * reloads page 1. Load-more first copies the current items into arrlist_collect_all and stores
 * their count in postion, then asks for the next page, which is appended to that copy.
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

public class TopSaleActivity extends BaseActivity implements Action,View.OnClickListener, XListView.IXListViewListener{
	private ImageView iv_community_left, iv_community_right;
	private XListView lv_community_list;
	private TextView tv_title;
	/**
	 * Flips on every right-icon press together with biaoji, so it is true exactly when biaoji is
	 * odd (two-column mode); it picks the scroll target after a load-more.
	 */
	boolean dou = true;
	// 奇数时用双列的 TopSaleAdapter2，偶数时用 TopSaleAdapter，点右上角切换
	private int biaoji = 1;
	/**
	 * Number of items held before the latest load-more; set in onLoadMore and used to scroll back
	 * near where the new page begins.
	 */
	private int postion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_super_value_gift);
		findView();
		initData();
		setListen();
		// The fetch runs last because its result handler uses lv_community_list, which findView
		// and initData set up.
		getShangPing();
	}
	/** 等待动画 */
	private Wating wating = new Wating();
	
	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		iv_community_right = (ImageView) findViewById(R.id.iv_community_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	public void initData() {
		tv_title.setText("生活用品");
		// onRefresh and onLoadMore post through this handler, so it must exist before the first
		// pull.
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		// When called from onCreate, biaoji is 1, so the item listener is registered; the clicked
		// position minus one indexes arrlist_shown.
		if (biaoji % 2 == 1) {
			lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent(TopSaleActivity.this.getApplicationContext(), GoodsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("p_id", arrlist_shown.get(arg2 - 1).get("p_id").toString());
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
			// Odd biaoji selects TopSaleAdapter2 and the shop_fenlei2 icon, and even biaoji
			// selects TopSaleAdapter; each press builds a new adapter over the same arrlist_shown.
			biaoji = biaoji + 1;
			if (dou) {
				dou = false;
			} else {
				dou = true;
			}
			if (biaoji % 2 != 0) {
				iv_community_right.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shop_fenlei2));
				adapter2 = new TopSaleAdapter2(this, arrlist_shown);
				lv_community_list.setAdapter(adapter2);
				// A pending load-more scroll is applied once here or in ha, and is then cleared.
				if (isdown) {
					if (dou) {
						// With 20 items before a load-more, two-column mode scrolls to row 20/2 =
						// 10, and single-column mode scrolls to row 19.
						lv_community_list.setSelection(postion/2);
					} else {
						lv_community_list.setSelection(postion-1);
					}
					isdown = false;
				}
				adapter2.notifyDataSetChanged();
			} else {
				iv_community_right.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shop_fenlei));
				adapter = new TopSaleAdapter(this, arrlist_shown);
				lv_community_list.setAdapter(adapter);
				if (isdown) {
					if (dou) {
						lv_community_list.setSelection(postion/2);
					} else {
						lv_community_list.setSelection(postion-1);
					}
					isdown = false;
				}
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	/**
	 * 1-based page number sent to the server; a failed load-more decrements it back.
	 */
	private int pageCurrent = 1;
	private int pageSize = 20;
	private int ismark = 1;
	/**
	 * arrlist_collect holds the list being built or last fetched, while arrlist_shown is the list
	 * the adapters read and is replaced only in ha on success.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	private void getShangPing() {
		wating.startProgressDialog(this);
		// A fresh list receives this page. For load-more, onLoadMore has already copied the
		// previous list into arrlist_collect_all, so that step must come before this call.
		final ArrayList<HashMap<String, Object>> shown = arrlist_collect;
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String namekey[] = { "pageSize", "pageCurrent", "t_id" };
				// t_id is always sent as 4.
				String namevalue[] = { pageSize+"", pageCurrent+"", 4+"" };

				final String res = ConnectWeb.sendPost("http://shop.example/app/products/getProductsByTop",
						namekey, namevalue);
				// A null or empty response takes the failure path and sends message 0.
				if (res != null && !"".equals(res)) {
					try {
						JSONObject json = new JSONObject(res);
						String temp = json.getString("res");
						JSONObject j = new JSONObject(temp);
						String temp1 = j.getString("Listdates");
						// A missing or literal "null" list is handled as an empty page. The
						// previous items are kept for load-more, the flags are cleared and ha
						// closes the waiting dialog.
						if (temp1==null||"null".equals(temp1)) {
							if (isAddMore) {
								arrlist_collect = arrlist_collect_all;
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							ha.sendMessage(message);
							return;
						}
						// Each item is copied into a map holding the six keys the adapters read.
						List<Map<String, String>> hotclickmap = JsonTool.getListByJson(temp1,11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("p_price1",hotclickmap.get(i).get("p_price1"));
							map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
							map.put("p_title", hotclickmap.get(i).get("p_title"));
							map.put("p_sold", hotclickmap.get(i).get("p_sold"));
							map.put("p_id",hotclickmap.get(i).get("p_id"));
							map.put("p_price2",hotclickmap.get(i).get("p_price2"));
							arrlist_collect.add(map);
						}

						if (isAddMore) {
							if (arrlist_collect.size() > 0) {
								// The index works out to the current size in every case (0 when
								// empty), so the new page goes at the end: 20 old plus 20 new
								// gives 40.
								arrlist_collect_all.addAll(arrlist_collect_all.size() - 1 < 0 ? 0: arrlist_collect_all.size(),
										arrlist_collect);
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(TopSaleActivity.this, "加载成功", 300).show();

									}
								});
							} else {
								// An empty page during load-more keeps the previous items and
								// shows a "no more" toast, and pageCurrent keeps its new value.
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(TopSaleActivity.this, "无更多加载内容", 300).show();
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

					} catch (Exception e) {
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
				} else {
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
	 * Created on the main thread while the activity is constructed, so handleMessage runs on the
	 * UI thread.
	 */
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 11:
				// Publishes the fetched list and rebuilds the adapter for the current mode, as
				// onClick does.
				arrlist_shown = arrlist_collect;
				if (biaoji % 2 != 0) {
					adapter2 = new TopSaleAdapter2(TopSaleActivity.this, arrlist_shown);
					lv_community_list.setAdapter(adapter2);
					if(isdown)
					{
						if (dou) {
							lv_community_list.setSelection(postion/2);
						} else {
							lv_community_list.setSelection(postion-1);
						}
						isdown=false;
					}
					adapter2.notifyDataSetChanged();
				} else {
					adapter = new TopSaleAdapter(TopSaleActivity.this,
							arrlist_shown);
					lv_community_list.setAdapter(adapter);
					if(isdown)
					{
						if (dou) {
							lv_community_list.setSelection(postion/2);
						} else {
							lv_community_list.setSelection(postion-1);
						}
						isdown=false;
					}
					adapter.notifyDataSetChanged();
				}
				break;
			// Failure only shows a toast and leaves the shown list unchanged.
			case 0:
				Toast.makeText(
						TopSaleActivity.this,
						"网络有延时，请移步到网络好的地方",
						200).show();
				break;
			}
		}
	};

	private Handler mHandler;
	TopSaleAdapter adapter;
	TopSaleAdapter2 adapter2;
	private boolean isReash, isAddMore,isdown;
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();

	/**
	 * Closes both the refresh and load-more indicators and stamps the header with the current
	 * HH:mm:ss time.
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
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh is ignored while any request is pending, but onLoad still runs so the
				// pull indicator closes.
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
				if (!isAddMore) {
					pageCurrent++;
					isdown=true;
					isAddMore = true;
					// The copy is taken before getShangPing replaces arrlist_collect; with 20
					// items loaded, postion becomes 20.
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
					postion=arrlist_collect_all.size();
					getShangPing();
				}
				onLoad();
			}
		}, 0);
	}
}
