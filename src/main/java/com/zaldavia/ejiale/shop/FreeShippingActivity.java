/*
 * Fetches products in pages on a worker thread and shows them either one per row or two per row.
 * getShangPing posts the page request, turns the JSON into row maps and, on load-more, merges them
 * with the previous list. It hands the result to the handler ha, which replaces arrlist_collect
 * and rebuilds the adapter chosen by biaoji. The right icon switches the layout, and the XListView
 * refresh and load-more callbacks reset or advance pageCurrent before calling getShangPing. The
 * flags isReash and isAddMore stop overlapping requests and are cleared once a response is
 * handled.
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

public class FreeShippingActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {
	private ImageView iv_community_left;
	private XListView lv_community_list;
	private boolean isdown;
	private int p;
	private TextView tv_title;
 	private ImageView iv_community_right;

	FreeShippingAdapter adapter;
	FreeShippingAdapter2 adapter2;
	/**
	 * Flips together with biaoji on each right-icon click, so it is true exactly while biaoji is
	 * odd, which is while the two-per-row adapter is shown.
	 */
	boolean dou = true;
	/**
	 * Odd values show FreeShippingAdapter2 with two products per row; even values show
	 * FreeShippingAdapter. It starts at 1, so the first load appears two per row.
	 */
	private int biaoji = 1;
 	private int pageCurrent = 1;
	private int pageSize = 20;
	private int ismark = 1;
	private boolean isReash;
	private boolean isAddMore;

	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();

	private Handler mHandler;
	private int postion;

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
 		tv_title.setText("休闲零食");

		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
 
  	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
        // biaoji is 1 when onCreate calls this, so the listener is registered once and stays
        // attached whichever adapter is set later.
        if (biaoji % 2 == 1) {
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent it = new Intent(getApplicationContext(),
						GoodsDetailsActivity.class);
				Bundle b = new Bundle();
				b.putString("p_id",
						arrlist_collect.get(arg2 - 1).get("p_id").toString());
				it.putExtras(b);
				startActivity(it);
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
			biaoji = biaoji + 1;// 判断类型
			if (dou) {
				dou = false;
			} else {
				dou = true;
			}
			// After the increment, an odd count switches to the paired layout and its icon, and an
			// even count switches to the single layout; a new adapter is built over the current
			// list each time.
			if (biaoji % 2 != 0) {
				iv_community_right.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.shop_fenlei2));

				adapter2 = new FreeShippingAdapter2(this, arrlist_collect);
				lv_community_list.setAdapter(adapter2);
				// After a load-more, isdown asks for one scroll back to where the old list ended.
				// The postion items of the old list are postion / 2 paired rows, or end at index
				// postion - 1 in the single layout. Example: 20 items before loading give row 10
				// or index 19. Clearing the flag keeps later switches from jumping again.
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
				adapter = new FreeShippingAdapter(this, arrlist_collect);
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
		final ArrayList<HashMap<String, Object>> page = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread and sends the page size, the current page and a fixed
				// t_id of 5, all as strings.
				String res = ConnectWeb
						.sendPost("http://api.example/shop/products/getProductsByTop",
								new String[] { "pageSize", "pageCurrent",
										"t_id" },
								new String[] { pageSize + "",
										pageCurrent + "", 5 + "" });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject json = new JSONObject(res);
						String hotclick = json.getString("res");
						String hotclicks1 = new JSONObject(hotclick)
								.getString("Listdates");
						if (hotclicks1 != null && !"null".equals(hotclicks1)) {
							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclicks1, 11);

							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("p_price1", hotclickmap.get(i).get(
										"p_price1"));
								map.put("p_imgs", hotclickmap.get(i).get(
										"p_imgs"));
								map.put("p_title", hotclickmap.get(i).get(
										"p_title"));
								map.put("p_sold",
										hotclickmap.get(i).get("p_sold"));
								map.put("p_id", hotclickmap.get(i).get("p_id"));
								
								map.put("p_price2", hotclickmap.get(i).get("p_price2"));
								page.add(map);
							}
						}

							ArrayList<HashMap<String, Object>> shown = page;
							// For a load-more, a non-empty page is appended to a copy of the
							// previous list, and an empty page keeps the previous list. On the
							// first load or a refresh, the new page alone replaces what was shown.
							if (isAddMore) {
								if (page.size() > 0) {
									ArrayList<HashMap<String, Object>> merged = new ArrayList<HashMap<String, Object>>(
											arrlist_collect_all);
									merged
											.addAll(merged.size() - 1 < 0 ? 0
													: merged.size(),
													page);
									shown = merged;
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													FreeShippingActivity.this,
													"加载成功", 300).show();
										}
									});
								} else {
									shown = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													FreeShippingActivity.this,
													"无更多加载内容", 300).show();
										}
									});
								}
							}
							isAddMore = false;
							isReash = false;

							// Results go back through ha, so the list and the adapters are changed
							// only on the main thread.
							Message message = Message.obtain();
							message.what = 11;
							message.obj = shown;
							ha.sendMessage(message);

					} catch (Exception e) {
						// When a load-more fails, pageCurrent is stepped back so the next
						// load-more asks for the same page again.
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
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
				}
			}
		}).start();

	}

	/**
	 * Created on the main thread while the activity is constructed, so handleMessage runs there
	 * and always closes the dialog opened by getShangPing. Message 0 shows a network toast;
	 * message 11 makes msg.obj the current list and rebuilds the adapter that matches biaoji's
	 * parity.
	 */
	private Handler ha = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(FreeShippingActivity.this,
						"网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:
				arrlist_collect = (ArrayList<HashMap<String, Object>>) msg.obj;
				if (biaoji % 2 == 0) {
					adapter = new FreeShippingAdapter(FreeShippingActivity.this,
							arrlist_collect);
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
				} else {
					adapter2 = new FreeShippingAdapter2(FreeShippingActivity.this,
							arrlist_collect);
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
				}

				break;
			}
		};
	};private Wating wating = new Wating();

	/**
	 * Closes both XListView indicators and shows the current time as HH:mm:ss. It runs right after
	 * getShangPing starts, not when the data arrives.
	 */
	private void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		String time = formatter.format(System.currentTimeMillis());
		lv_community_list.setRefreshTime(time);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// A zero delay queues the work on mHandler's thread after the current callback returns.
		// isReash blocks a second refresh until the first response clears it, and resetting
		// pageCurrent to 1 makes the result replace the list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isReash) {
					isReash = true;
					pageCurrent = 1;
					getShangPing();
				}
				onLoad();
			}
		}, 0);
	}

	/**
	 * 上拉分页加载
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// isAddMore keeps overlapping load-mores from advancing the page twice. The
				// current list is saved as the base for merging, and its size is kept in postion
				// for restoring the scroll position.
				if (!isAddMore) {
					pageCurrent++;
					isdown = true;
					isAddMore = true;
					arrlist_collect_all = arrlist_collect;
					postion = arrlist_collect_all.size();
					getShangPing();
				}
				onLoad();
			}
		}, 0);
	}

}
