package com.zaldavia.ejiale;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zaldavia.ejiale.xlistview.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 热门专题: the paged product list of one hot-topic entry, opened from the home page carousel with
 * the extras "i_id" and "title". The right title button switches between two products per row
 * (ClickDetailsAdapter2) and one per row (ClickDetailsAdapter).
 */
public class ClickRmztListActivity extends BaseActivity implements Action,
		OnClickListener, IXListViewListener {

	private ImageView iv_community_left;
	private TextView tv_title;
	private ImageView iv_community_right;
	private String i_id;
	private XListView lv_community_list;
	ClickDetailsAdapter adapter;
	ClickDetailsAdapter2 adapter2;
	private Handler mHandler;
	boolean dou = true;// 判断左右
	private String title;
	// odd: ClickDetailsAdapter2 (two per row), even: ClickDetailsAdapter (one per row)
	private int biaoji = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_super_value_gift);
		Bundle bundle = this.getIntent().getExtras();
		// The starting Intent must carry extras; i_id is sent as a request parameter.
		i_id = bundle.getString("i_id");
		title = bundle.getString("title");
		findView();
		initData();
		setListen();
		getShangPing();
	}

	private Wating wating = new Wating();

	// 该方法负责找到响应的控件
	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		iv_community_right = (ImageView) findViewById(R.id.iv_community_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
	}

	// 该方法负责填充控件的数据
	@Override
	public void initData() {
		tv_title.setText(title);
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
	}

	// 该方法负责绑定监听器
	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		lv_community_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// 商品详情, one product per row only: with two per row each cell opens its
						// own product. The list has a header row, so position 1 is element 0; taps
						// on the header or the footer open nothing.
						if (biaoji % 2 != 0 || arg2 < 1 || arg2 > arrlist_shown.size()) {
							return;
						}
						Intent intent = new Intent(getApplicationContext(),
								GoodsDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("p_id",
								"" + arrlist_shown.get(arg2 - 1).get("p_id"));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.iv_community_right:
			// biaoji and dou flip together, so dou is true exactly when biaoji is odd.
			biaoji++;
			dou = !dou;
			showList();
			break;
		}
	}

	/**
	 * Sets a new adapter of the current mode over arrlist_shown. After a load-more (isdown) it
	 * scrolls back near the first new product: row postion/2 with two per row, postion-1 with one.
	 */
	private void showList() {
		if (biaoji % 2 != 0) {
			iv_community_right.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.shop_fenlei2));
			adapter2 = new ClickDetailsAdapter2(ClickRmztListActivity.this,
					arrlist_shown);
			lv_community_list.setAdapter(adapter2);
		} else {
			iv_community_right.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.shop_fenlei));
			adapter = new ClickDetailsAdapter(ClickRmztListActivity.this,
					arrlist_shown);
			lv_community_list.setAdapter(adapter);
		}
		if (isdown) {
			if (dou) {
				lv_community_list.setSelection(postion / 2);
			} else {
				lv_community_list.setSelection(postion - 1);
			}
			isdown = false;
		}
	}

	private int pageCurrent = 1;
	private int pageSize = 30;

	private void getShangPing() {
		wating.startProgressDialog(this);
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = ConnectWeb
						.sendPost("http://shop.example/app/index/getMoreHotSubject",
								new String[] { "pageSize", "pageCurrent",
										"i_id" }, new String[] {
										pageSize + "", pageCurrent + "", i_id });

				if (res != null && !("").equals(res)) {
					try {
						String hotclick = new JSONObject(res).getString("res");
						String hotclicks = new JSONObject(hotclick)
								.getString("Listdates");
						// A JSON null read with getString comes back as the text "null": that page
						// simply has no products.
						if (hotclicks != null && !"null".equals(hotclicks)) {
							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("p_price1", hotclickmap.get(i).get("p_price1"));
								map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
								map.put("p_title", hotclickmap.get(i).get("p_title"));
								map.put("p_sold", hotclickmap.get(i).get("p_sold"));
								map.put("p_id", hotclickmap.get(i).get("p_id"));
								map.put("p_price2", hotclickmap.get(i).get("p_price2"));
								arrlist_collect.add(map);
							}
						}

						if (isAddMore) {
							if (arrlist_collect.size() > 0) {
								// The new page goes after the rows already loaded.
								ArrayList<HashMap<String, Object>> merged = new ArrayList<HashMap<String, Object>>(
										arrlist_collect_all);
								merged.addAll(arrlist_collect);
								arrlist_collect = merged;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ClickRmztListActivity.this,
												"加载成功", 300).show();
									}
								});
							} else {
								// An empty page keeps the rows already shown.
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ClickRmztListActivity.this,
												"无更多加载内容", 300).show();
									}
								});
							}
						}

						// Clearing the flags lets the next pull-to-refresh or load-more start a
						// fetch. The failure paths below clear them too.
						isAddMore = false;
						isReash = false;

						Message message = Message.obtain();
						message.what = 11;
						message.obj = res;
						ha.sendMessage(message);
					} catch (Exception e) {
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

	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();

	/**
	 * Created on the UI thread, so the list is rebuilt there. A what of 11 means data is ready and
	 * 0 means the request or parsing failed.
	 */
	private Handler ha = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				// A failed fetch brought no rows: keep the ones shown. A failed load-more also
				// goes back to the last page loaded.
				arrlist_collect = arrlist_collect_all;
				if (isdown) {
					pageCurrent--;
					isdown = false;
				}
				Toast.makeText(ClickRmztListActivity.this, "网络有延时，请移步到网络好的地方",
						200).show();
				break;
			case 11:
				arrlist_shown = arrlist_collect;
				showList();
				break;
			}
		}
	};
	private boolean isAddMore;
	private boolean isReash;
	private boolean isdown;
	private int postion;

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
				// pageCurrent returns to 1 and isAddMore is false, so the list is rebuilt from the
				// first page only.
				if (!isReash) {
					isReash = true;
					pageCurrent = 1;
					arrlist_collect_all = arrlist_collect;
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
					isdown = true;
					isAddMore = true;
					// Keeps the rows shown so far, because getShangPing replaces arrlist_collect
					// with an empty list for the new page. postion records that old row count for
					// scrolling back once the page arrives.
					arrlist_collect_all = arrlist_collect;
					postion = arrlist_collect_all.size();
					getShangPing();
				}
				onLoad();
			}
		}, 0);
	}
}
