/*
 * Shows a paged product list for the i_id passed in the intent, fetching each page from a web
 * endpoint on a background thread and passing the result to the UI thread through messageHandler.
 * getShangPing turns the JSON into row maps. A first load or a pull-to-refresh replaces the rows,
 * while a load-more appends them to a copy of the current rows. messageHandler then publishes
 * arrlist_collect into arrlist_shown and rebuilds the adapter. The right button switches biaoji
 * between two adapter layouts over the same rows, and tapping a row opens product details with
 * that row's p_id.
 */
package com.zaldavia.ejiale;

import android.content.Context;
import android.content.Intent;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClickDetailsActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {
	// odd: ClickDetailsAdapter2 layout, even: ClickDetailsAdapter layout
	private int biaoji = 1;
	private ImageView iv_community_left;
	private XListView lv_community_list;
	private ImageView iv_community_right;
	private Wating wating = new Wating();
	private String u_id;
	/**
	 * 1-based page number sent to the server: refresh resets it to 1, load-more increments it, and
	 * a failed load-more rolls it back.
	 */
	private int pageCurrent = 1;
	private int pageSize = 30;
	private int ismark = 1;
	private String i_id;
	private String title;
	/**
	 * Rows from the last successful fetch; a load-more sets this to arrlist_collect_all, while a
	 * first load or refresh sets it to that fetch's new list.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Copy of arrlist_collect made when a load-more starts; the worker thread appends the new page
	 * here.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list that the adapters and the item click listener read; it is reassigned only on the UI
	 * thread, in messageHandler.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	private TextView tv_title;
	/**
	 * isReash and isAddMore block a second refresh or load-more while one is pending; isAddMore
	 * also tells getShangPing to append instead of replace.
	 */
	private boolean isReash;
	private boolean isAddMore;
	/**
	 * Set by load-more so that the next adapter rebuild scrolls back to where the old rows ended.
	 */
	private boolean isdown;
	private int p;
	ClickDetailsAdapter adapter;
	ClickDetailsAdapter2 adapter2;
	private Handler mHandler;
	/**
	 * Row count before a load-more; with 30 rows shown, postion is 30 and the rebuilt list scrolls
	 * to position 29.
	 */
	private int postion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_super_value_gift);
		Bundle bundle = this.getIntent().getExtras();
		i_id = bundle.getString("i_id");
		System.out.println("i_id=" + i_id);
		title = bundle.getString("title");
		// Falls back to "0" when no user id is stored.
		u_id = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE)
				.getString("u_id", "0");
		findView();
		initData();
		setListen();
		// Runs with isAddMore false, so the result replaces the empty list.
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
		tv_title.setText(title);
		// onRefresh and onLoadMore post their work to this handler.
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		// biaoji starts at 1, so this listener is always set in onCreate; it stays on the list
		// when the layout switches and reads arrlist_shown at click time.
		if (biaoji % 2 == 1) {
			lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(getApplicationContext(),
							GoodsDetailsActivity.class);
					Bundle bundle = new Bundle();
					// List positions are one higher than arrlist_shown indexes, so position 1 is
					// row 0.
					bundle.putString("p_id", arrlist_shown.get(arg2 - 1)
							.get("p_id").toString());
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
			this.finish();
			break;
		case R.id.iv_community_right:
			// Odd values use ClickDetailsAdapter2 and the shop_fenlei2 icon; even values use
			// ClickDetailsAdapter.
			biaoji++;
			if (biaoji % 2 != 0) {
				iv_community_right.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.shop_fenlei2));
				adapter2 = new ClickDetailsAdapter2(this, arrlist_shown);
				lv_community_list.setAdapter(adapter2);
				if (isdown) {
					lv_community_list.setSelection(postion - 1);
					isdown = false;
				}
				adapter2.notifyDataSetChanged();
			} else {
				iv_community_right.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.shop_fenlei));
				adapter = new ClickDetailsAdapter(this, arrlist_shown);
				lv_community_list.setAdapter(adapter);
				if (isdown) {
					lv_community_list.setSelection(postion - 1);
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
		// The dialog is closed by messageHandler on both success and failure.
		wating.startProgressDialog(this);
		final ArrayList<HashMap<String, Object>> arrlist_new = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = ConnectWeb
						.sendPost(
								"http://shop.example/app/index/getMoreProIndex",
								new String[] { "pageSize", "pageCurrent",
										"i_id" }, new String[] {
										pageSize + "", pageCurrent + "", i_id });
				System.out.println("resa" + res);

				if (res != null && !"".equals(res)) {
					try {
						JSONObject hotclicka = new JSONObject(res);
						// "res" holds a JSON string whose "Listdates" field holds the item array
						// text; a missing key throws and ends up in the catch, which sends message
						// 0.
						String hotclick = hotclicka.getString("res");
						JSONObject hotclickb = new JSONObject(hotclick);
						String hotclicks = hotclickb.getString("Listdates");

						// For "null", arrlist_new stays empty: a refresh then shows no rows, and a
						// load-more shows the no-more-content toast.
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
								map.put("p_id", hotclickmap.get(i).get("p_id"));

								map.put("p_price2",
										hotclickmap.get(i).get("p_price2"));
								arrlist_new.add(map);
							}
						}
							// 表示非下拉列表
							if (isAddMore == true) {
								if (arrlist_new.size() >0) {
									// Both branches insert at the end: for an empty list last is
									// -1 and the index is 0; for 30 rows last is 29 and the index
									// is 30.
									int last = arrlist_collect_all.size()-1;
									arrlist_collect_all.addAll(last < 0 ? 0
											: arrlist_collect_all.size(),
											arrlist_new);
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													ClickDetailsActivity.this,
													"加载成功", 300).show();
										}
									});
								} else {
									// pageCurrent is not rolled back here, and the rows stay as
									// copied.
									arrlist_collect = arrlist_collect_all;

									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													ClickDetailsActivity.this,
													"无更多加载内容", 300).show();
										}
									});
								}
							} else {
								arrlist_collect = arrlist_new;
							}
							// Both flags are cleared on the worker thread before the UI shows this
							// result, so a new refresh or load-more can start immediately.
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							messageHandler.sendMessage(message);
					} catch (Exception e) {
						// Only a load-more advanced the page, so a failure on page 3 resets it to
						// 2 and the next load-more asks for page 3 again.
						if (isAddMore) {
							pageCurrent--;
							isdown = false;
						}
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						messageHandler.sendMessage(message);
					}
				} else {
					if (isAddMore) {
						pageCurrent--;
						isdown = false;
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

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(ClickDetailsActivity.this, "网络有延时，请移步到网络好的地方",
						200).show();
				break;

			case 11:
				// The adapter is rebuilt in whichever layout biaoji currently selects.
				arrlist_shown = arrlist_collect;
				if (biaoji % 2 == 0) {
					adapter = new ClickDetailsAdapter(ClickDetailsActivity.this,
							arrlist_shown);
					lv_community_list.setAdapter(adapter);
					// isdown is still true only when a load-more succeeded; the catch clears it on
					// failure.
					if (isdown) {
						lv_community_list.setSelection(postion - 1);
						isdown = false;
					}
					adapter.notifyDataSetChanged();
				} else {
					adapter2 = new ClickDetailsAdapter2(
							ClickDetailsActivity.this, arrlist_shown);
					lv_community_list.setAdapter(adapter2);
					if (isdown) {
						lv_community_list.setSelection(postion - 1);
						isdown = false;
					}
					adapter2.notifyDataSetChanged();
				}

				break;
			}
		}
	};

	private void onLoad() {
		// Both indicators stop right after the fetch starts, not when it completes.
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		// Shows the wall-clock time of this pull as HH:mm:ss.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Date(System.currentTimeMillis()));
		lv_community_list.setRefreshTime(time);

	}

	@Override
	public void onRefresh() {
		// A zero delay still defers the work to a later pass of the UI message loop.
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

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Ignores load-more requests while one is pending, so pageCurrent advances once
				// per load.
				if (isAddMore == false) {
					pageCurrent++;
					isdown = true;
					isAddMore = true;
					// Copies the rows so that appending on the worker thread never changes the
					// list the current adapter is reading.
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
					postion = arrlist_collect_all.size();
					getShangPing();
				}
				onLoad();
			}
		}, 0);
	}

}
