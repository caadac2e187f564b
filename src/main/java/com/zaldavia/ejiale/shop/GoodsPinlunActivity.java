/*
 * Shows one product's reviews: a summary header with the average score and per-filter counts, and
 * a paged review list that can be filtered by five tabs. Both requests run on background threads
 * and report back to messageHandler on the main thread. Code 1122 fills the header, 11 rebuilds
 * the list, and 0 shows a network toast. Paging state (pageCurrent, isAddMore, isReash, isdown,
 * postion, arrlist_collect_all) is shared by the worker thread, the pull-to-refresh callbacks and
 * the handler. A load-more therefore appends to a snapshot of the current rows, while a refresh or
 * tab change replaces them.
 */
package com.zaldavia.ejiale.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsPinlunActivity extends BaseActivity implements Action, View.OnClickListener, XListView.IXListViewListener {

	private TextView tv_zhpf;
	private RatingBar rtb_details;

	/**
	 * Count labels for the five filter tabs, with their paired second labels. The selected tab's
	 * pair is drawn in real_black and the others in deep_deep_gray.
	 */
	private TextView tv_s_one, tv_s_two, tv_s_three, tv_s_four, tv_s_five, tv_s_one2, tv_s_two2, tv_s_three2, tv_s_four2, tv_s_five2;

	/**
	 * Tab containers for the five comment filters; each one is clicked through onClick.
	 */
	private LinearLayout ll_one, ll_two, ll_three, ll_four, ll_five;

	private ImageView iv_community_left;
	private XListView lv_community_list;

	private Wating wating = new Wating(); // 等待对话框

	/**
	 * One-based page index sent with every comment request; tab changes and refresh reset it to 1,
	 * and load-more advances it.
	 */
	private int pageCurrent = 1;
	private int pageSize = 20;
	private int ismark = 1;
	/**
	 * isAddMore marks a load-more request in flight and isReash a refresh; each guards its
	 * callback against starting a second request, and the worker clears both once it finishes.
	 */
	private boolean isAddMore, isReash;

	/**
	 * Rows the adapter is built from. The worker thread replaces this reference before it posts
	 * code 11.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();

	/**
	 * Filter value sent as the "type" parameter; it starts at 1 and the tabs set it to 1 through
	 * 5.
	 */
	int commentType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_goods_pinlun);

		// p_id must be read before findView, because findView starts both network requests and
		// they send p_id.
		p_id = getIntent().getExtras().getString("p_id");

		// findView also fires the first requests, so they can start before initData registers the
		// list listener.
		findView();
		initData();
		setListen();
	}

	String p_id;

	@Override
	public void findView() {

		tv_zhpf = (TextView) findViewById(R.id.tv_zhpf);
		tv_s_one = (TextView) findViewById(R.id.tv_s_one);
		tv_s_two = (TextView) findViewById(R.id.tv_s_two);
		tv_s_three = (TextView) findViewById(R.id.tv_s_three);
		tv_s_four = (TextView) findViewById(R.id.tv_s_four);
		tv_s_five = (TextView) findViewById(R.id.tv_s_five);

		tv_s_one2 = (TextView) findViewById(R.id.tv_s_one2);
		tv_s_two2 = (TextView) findViewById(R.id.tv_s_two2);
		tv_s_three2 = (TextView) findViewById(R.id.tv_s_three2);
		tv_s_four2 = (TextView) findViewById(R.id.tv_s_four2);
		tv_s_five2 = (TextView) findViewById(R.id.tv_s_five2);

		rtb_details = (RatingBar) findViewById(R.id.rtb_details);

		ll_one = (LinearLayout) findViewById(R.id.ll_one);
		ll_two = (LinearLayout) findViewById(R.id.ll_two);
		ll_three = (LinearLayout) findViewById(R.id.ll_three);
		ll_four = (LinearLayout) findViewById(R.id.ll_four);
		ll_five = (LinearLayout) findViewById(R.id.ll_five);

		ll_one.setOnClickListener(this);
		ll_two.setOnClickListener(this);
		ll_three.setOnClickListener(this);
		ll_four.setOnClickListener(this);
		ll_five.setOnClickListener(this);

		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);

		// Header counts and first page of the default filter are fetched in parallel; each posts
		// its own message code, so they may finish in either order.
		getGoodsNums();
		getGoodsComments(commentType);
	}

	String res;

	private void getGoodsNums() {

		// Posts 1122 with the raw response when the body is non-empty, and 0 for a null or empty
		// body; the header is parsed later on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				String res = ConnectWeb.sendPost("http://api.example/ejiale/ping/getGoodsNums", new String[] { "p_id" }, new String[] { p_id });

				if (res != null && !"".equals(res)) {
					try {
						Message message = Message.obtain();
						message.what = 1122;
						message.obj = res;
						messageHandler.sendMessage(message);
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					messageHandler.sendMessage(message);
				}

			}
		}).start();

	}

	/**
	 * Shows the wating dialog, then fetches one page on a worker thread and turns each review into
	 * a map holding eight fields. For a load-more the page is appended to a copy of
	 * arrlist_collect_all; otherwise it replaces the list. Every path that posts a message clears
	 * isAddMore and isReash, so the next refresh or load-more can start.
	 */
	private void getGoodsComments(int commentType) {

		wating.startProgressDialog(GoodsPinlunActivity.this);
		// Rows for this call only; they are collected off the main thread and published by
		// reassigning arrlist_collect.
		final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				getSharedPreferences("Intent", Context.MODE_PRIVATE);
				// With res reset here, the condition below is true on every call, so every call
				// sends a network request.
				res = "";

				if (res.equals("") || isAddMore || isReash) {
					res = ConnectWeb.sendPost("http://api.example/ejiale/products/getCommentsByPid", new String[] {
							"p_id", "pageCurrent",
							"pageSize", "type"
							}, new String[] {
							p_id, pageCurrent + "",
							pageSize + "", commentType + ""
							});

					if (res != null && !"".equals(res)) {
						try {
							// The response nests its payload: "res" holds a JSON string, and that
							// string holds "Listdates". A literal "null" there is treated as an
							// empty page.
							String hotclick = (new JSONObject(res)).getString("res");
							String hotclicks = (new JSONObject(hotclick)).getString("Listdates");

							if (hotclicks != null) {

								final List<Map<String, String>> hotclickmap = "null".equals(hotclicks) ? new ArrayList<Map<String, String>>() : JsonTool.getListByJson(hotclicks, 11);

								for (int i = 0; i < hotclickmap.size(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();

									map.put("c_desc", hotclickmap.get(i).get("c_desc"));
									map.put("c_star", hotclickmap.get(i).get("c_star"));
									map.put("c_u_id", hotclickmap.get(i).get("c_u_id"));
									map.put("u_pic", hotclickmap.get(i).get("u_pic"));
									map.put("c_id", hotclickmap.get(i).get("c_id"));
									map.put("c_date", hotclickmap.get(i).get("c_date"));
									map.put("u_name", hotclickmap.get(i).get("u_name"));
									map.put("c_img", hotclickmap.get(i).get("c_img"));

									rows.add(map);
								}
								// 上拉加载更多
								if (isAddMore) {

									if (rows.size() > 0) {
										// The rows are added to a new list, so the list the
										// current adapter holds is not changed from this worker
										// thread.
										arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
										// The insert index works out to the current size; for
										// example, with 20 rows the new page goes in at index 20,
										// and with 0 rows at index 0.
										arrlist_collect_all.addAll(
												(arrlist_collect_all.size() - 1 < 0 ? 0 : arrlist_collect_all.size()),
												rows);
										arrlist_collect = arrlist_collect_all;
										runOnUiThread(new Runnable() {

											@Override
											public void run() {

												Toast.makeText(GoodsPinlunActivity.this, "加载成功", 300)
														.show();

											}
										});

									} else {

										// An empty page leaves the shown rows as they were and
										// only shows a toast; pageCurrent keeps its increased
										// value.
										arrlist_collect = arrlist_collect_all;
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Toast.makeText(GoodsPinlunActivity.this, "无更多加载内容", 300)
														.show();

											}
										});
									}
								} else {
									arrlist_collect = rows;
								}

								isAddMore = false;
								isReash = false;
								Message message = Message.obtain();
								message.what = 11;
								message.obj = res;
								messageHandler.sendMessage(message);

							}

						} catch (Exception e) {
							if (isAddMore) {
								// Rolls back the increment made in onLoadMore, so the next pull
								// requests the same page again. Clearing isdown keeps the handler
								// from jumping to a position that was never filled.
								pageCurrent -= 1;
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
							pageCurrent -= 1;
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

				else {
					try {
						String hotclick = (new JSONObject(res)).getString("res");
						List<Map<String, String>> hotclickmap = JsonTool.getListByJson((new JSONObject(hotclick)).getString("Listdates"), 11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("c_desc", hotclickmap.get(i).get("c_desc"));
							map.put("c_star", hotclickmap.get(i).get("c_star"));
							map.put("c_u_id", hotclickmap.get(i).get("c_u_id"));
							map.put("u_pic", hotclickmap.get(i).get("u_pic"));
							map.put("c_id", hotclickmap.get(i).get("c_id"));
							map.put("c_date", hotclickmap.get(i).get("c_date"));
							map.put("u_name", hotclickmap.get(i).get("u_name"));
							map.put("c_img", hotclickmap.get(i).get("c_img"));
							rows.add(map);
						}
						arrlist_collect = rows;
						Message message = Message.obtain();
						message.what = 11;
						message.obj = res;
						messageHandler.sendMessage(message);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public void initData() {
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);

	}

	GoodsPinlunAdapter adapter;

	/**
	 * Runs on the main thread. Every message first stops the wating dialog, so a reply from either
	 * request closes it.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();

			switch (msg.what) {
			case 0:
				Toast.makeText(GoodsPinlunActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;

			case 11:
				// A new adapter is built for each result, and setting it resets the list's scroll;
				// for this reason load-more restores the scroll through postion.
				adapter = new GoodsPinlunAdapter(GoodsPinlunActivity.this, arrlist_collect);
				lv_community_list.setAdapter(adapter);

				if (isdown) {
					// postion is the row count before the load. For example, 20 old rows put row
					// 20, the first new one, at the top.
					lv_community_list.setSelection(postion);
					isdown = false;
				} else {
					// Only a result that is not a load-more is saved. It stores the field res,
					// which the worker last wrote, under "Find_second_res" in the "Intent"
					// preferences.
					SharedPreferences sp = getSharedPreferences("Intent", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("Find_second_res", res);
					editor.commit();
				}

				adapter.notifyDataSetChanged();
				break;

			case 1122:

				try {
					// Here "res" is read as a JSON object holding the header fields. A missing
					// field or a score that is not numeric throws, so the labels and rating after
					// that point are skipped.
					JSONObject jo = (new JSONObject(msg.obj.toString())).getJSONObject("res");
					tv_zhpf.setText("综合评分：" + jo.getString("p_avg_comment"));
					
					tv_s_one.setText(jo.getString("allcomments"));
					tv_s_two.setText(jo.getString("has_pic"));
					tv_s_three.setText(jo.getString("c_satisfy1"));
					tv_s_four.setText(jo.getString("c_satisfy2"));
					tv_s_five.setText(jo.getString("c_satisfy3"));
					// The same p_avg_comment string shown as text is parsed into the rating bar's
					// value.
					rtb_details.setRating(Float.parseFloat(jo.getString("p_avg_comment")));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}

		}

	};

	@Override
	public void setListen() {

		iv_community_left.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;

		// Each tab does nothing if it is already selected. Otherwise it resets paging to page 1,
		// fetches that filter and highlights only its own label pair. The fetch starts before the
		// colours change, but the rows still arrive later through code 11.
		case R.id.ll_one:
			if (commentType != 1) {
				pageCurrent = 1;
				commentType = 1;

				getGoodsComments(commentType);

				tv_s_one2.setTextColor(getResources().getColor(R.color.real_black));
				tv_s_one.setTextColor(getResources().getColor(R.color.real_black));

				tv_s_two2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_two.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_three2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_three.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_four2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_four.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_five2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_five.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			}
			break;
		case R.id.ll_two:
			if (commentType != 2) {
				pageCurrent = 1;
				commentType = 2;

				getGoodsComments(commentType);

				tv_s_one2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_one.setTextColor(getResources().getColor(R.color.deep_deep_gray));

				tv_s_two2.setTextColor(getResources().getColor(R.color.real_black));
				tv_s_two.setTextColor(getResources().getColor(R.color.real_black));
				tv_s_three2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_three.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_four2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_four.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_five2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_five.setTextColor(getResources().getColor(R.color.deep_deep_gray));

			}
			break;
		case R.id.ll_three:
			if (commentType != 3) {
				pageCurrent = 1;
				commentType = 3;
				
				getGoodsComments(commentType);

				tv_s_one2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_one.setTextColor(getResources().getColor(R.color.deep_deep_gray));

				tv_s_two2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_two.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_three2.setTextColor(getResources().getColor(R.color.real_black));
				tv_s_three.setTextColor(getResources().getColor(R.color.real_black));
				tv_s_four2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_four.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_five2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_five.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			}
			break;
		case R.id.ll_four:
			if (commentType != 4) {
				pageCurrent = 1;
				commentType = 4;
				getGoodsComments(commentType);

				tv_s_one2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_one.setTextColor(getResources().getColor(R.color.deep_deep_gray));

				tv_s_two2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_two.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_three2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_three.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_four2.setTextColor(getResources().getColor(R.color.real_black));
				tv_s_four.setTextColor(getResources().getColor(R.color.real_black));
				tv_s_five2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_five.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			}
			break;
		case R.id.ll_five:
			if (commentType != 5) {
				pageCurrent = 1;
				commentType = 5;
				getGoodsComments(commentType);

				tv_s_one2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_one.setTextColor(getResources().getColor(R.color.deep_deep_gray));

				tv_s_two2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_two.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_three2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_three.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_four2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_four.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_s_five2.setTextColor(getResources().getColor(R.color.real_black));
				tv_s_five.setTextColor(getResources().getColor(R.color.real_black));
			}
			break;
		default:
			break;
		}
	}

	private Handler mHandler;

	/**
	 * Stops both the refresh and the load-more indicators and stamps the header with the current
	 * time as HH:mm:ss.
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
		// Runs on mHandler with no delay. onLoad is called right after the request starts, so the
		// indicator stops before the data arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A refresh that is still running makes this pull a no-op; otherwise it resets the
				// list to page 1 of the current filter.
				if (!isReash) {
					isReash = true;
					pageCurrent = 1;
					getGoodsComments(commentType);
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
				// Ignored while a load-more is running. Otherwise it advances the page and takes a
				// snapshot of the shown rows to append to. It also records the scroll position as
				// the old row count, e.g. page 2 after 20 rows gives postion 20.
				if (!isAddMore) {
					pageCurrent += 1;
					isdown = true;
					arrlist_collect_all = arrlist_collect;
					postion = arrlist_collect_all.size();
					isAddMore = true;
					getGoodsComments(commentType);

				}
				onLoad();
			}
		}, 0);
	}

	/**
	 * Row index to scroll to after a load-more; it is only used while isdown is true.
	 */
	private int postion;
	/**
	 * Set by onLoadMore and cleared by the handler after it scrolls, or by the worker when the
	 * request fails.
	 */
	private boolean isdown;
	/**
	 * Snapshot of the shown rows taken by onLoadMore; the worker builds the appended list from it.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
}
