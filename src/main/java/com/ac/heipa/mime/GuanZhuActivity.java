/*
 * Lists the users the current user follows in a pull-to-refresh XListView, fetched 20 at a time.
 * getFenSi fetches a page on a worker thread and turns each JSON entry into a map in
 * `arrlist_collect`. It then messages `ha`, which builds a new adapter on the main thread. Refresh
 * and load-more share the flags `isReash` and `isAddMore`, so a new request starts only when
 * neither is set. Load-more first snapshots the visible rows into `arrlist_collect_all`, and the
 * worker appends the new page to that snapshot. rollBackLoadMore restores the page number and the
 * list when a load-more fails.
 */
package com.ac.heipa.mime;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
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

public class GuanZhuActivity extends Activity implements Action,
		View.OnClickListener, XListView.IXListViewListener {
	private XListView lv_community_fensi_list;
	private TextView fensiguanzhu_title;
	private ImageView iv_community_fensi_left;
	private Handler mHandler;
	/**
	 * Selects which fetch onRefresh and onLoadMore run; only the value 1 is handled.
	 */
	private int ismark = 1;
	private String u_id;
	/**
	 * isAddMore is set during a load-more and isReash during a refresh; the worker clears both on
	 * every outcome. isdown tells `ha` to scroll to the old last row after a load-more.
	 */
	private boolean isAddMore,isReash,isdown;

	private Wating wating = new Wating();
	private GuanZhuMainAdapter adapter;
	/**
	 * The list the current adapter shows. getFenSi swaps in a new list object at the start of each
	 * request.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Snapshot of the rows present before a load-more; the next page is appended to it.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * Row count before a load-more, used by `ha` to keep the scroll position.
	 */
	private int postion;
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(GuanZhuActivity.this, "网络有延时，请移步到网络好的地方",
						200).show();
				// Clears isdown here too, so a later successful refresh does not jump to a stale
				// position.
				isdown = false;
				break;
			// A new adapter is built each time because getFenSi replaces `arrlist_collect` with a
			// new object, and an old adapter would still point at the previous list.
			case 11:
				adapter = new GuanZhuMainAdapter(GuanZhuActivity.this,
						arrlist_collect);
				lv_community_fensi_list.setAdapter(adapter);
				if (isdown) {
					// Selects the old last row. For example, with 20 rows before a load-more,
					// postion is 20 and row index 19 is selected, so the new rows appear below it.
					lv_community_fensi_list.setSelection(postion - 1);
					isdown = false;
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Pages are 1-based; each request asks for pageSize rows of page pageCurrent.
	 */
	private int pageCurrent = 1, pageSize = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_community_fensi_all);
		SharedPreferences sp = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// When no user is stored, "0" is sent as the user id.
		u_id = sp.getString("u_id", "0");
		// Finds the views; it must precede setListener and initData, which use them.
		fillDate();
		setListener();
		initData();
		getFenSi();
	}


	@Override
	public void findView() {

	}

	private void setListener() {
		iv_community_fensi_left.setOnClickListener(this);
	}

	private void fillDate() {
		fensiguanzhu_title = (TextView) findViewById(R.id.fensiguanzhu_title);
		fensiguanzhu_title.setText("关注");
		iv_community_fensi_left = (ImageView) findViewById(R.id.iv_community_fensi_left);
		lv_community_fensi_list = (XListView) findViewById(R.id.lv_community_fensi_list);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_fensi_left:// 离开当前页面
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initData() {
		// Created on the main thread, so the refresh and load-more runnables posted to it run
		// there.
		mHandler = new Handler();
		lv_community_fensi_list.setXListViewListener(this);
		lv_community_fensi_list.setPullLoadEnable(true);
	}

	private void getFenSi() {
		wating.startProgressDialog(this);
		// A fresh list per request. The adapter keeps the previous list until `ha` replaces the
		// adapter.
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/app/users/getMyGuanZhu",
						new String[] { "pageSize", "pageCurrent", "u_id" },
						new String[] { pageSize + "", pageCurrent + "", u_id });
				// A null or empty reply is a failure. An interrupted load-more is undone and both
				// flags are cleared so the next pull can start.
				if (res == null || "".equals(res)) {
					rollBackLoadMore();
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
				} else {
					JSONObject jo;
					try {
						jo = new JSONObject(res);
						// The reply nests JSON inside a string: "res" holds an object whose
						// "Listdates" holds the entry array.
						String hotclick = jo.getString("res");
						JSONObject ja = new JSONObject(hotclick);
						String hotclicks = ja.getString("Listdates");
						// A JSON null in "Listdates" arrives as the text "null" and is treated
						// like a network failure.
						if (hotclicks == null || "null".equals(hotclicks)) {
							rollBackLoadMore();
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 0;
							message.obj = res;
							ha.sendMessage(message);
						} else {
							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclicks, 14);
							// Copies only five fields of each entry into the row map the adapter
							// reads.
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("u_name", hotclickmap.get(i).get(
										"u_name"));
								map.put("u_login_date", hotclickmap.get(i).get(
										"u_login_date"));
								map.put("u_id",
										hotclickmap.get(i).get("u_id"));
								map.put("u_pic",
										hotclickmap.get(i).get("u_pic"));
								map.put("t_title", hotclickmap.get(i)
										.get("t_title"));
								arrlist_collect.add(map);
							}
							// Only a load-more merges rows. The index expression gives 0 when the
							// snapshot is empty and size() otherwise, which is always the end, so
							// this is a plain append. For example, 20 old rows plus a 20-row page
							// give 40 rows. If the page is empty, the snapshot alone is shown.
							if (isAddMore) {
								if (arrlist_collect.size() > 0) {

									arrlist_collect_all
											.addAll(arrlist_collect_all.size() - 1 < 0 ? 0
													: arrlist_collect_all.size(),
													arrlist_collect);

									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast toast = Toast.makeText(
													GuanZhuActivity.this,
													"加载成功",
													300);
											toast.show();
										}
									});
								} else {
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast toast = Toast.makeText(
													GuanZhuActivity.this,
													"加载成功",
													300);
											toast.show();
										}
									});
								}
							}
		    				// Flags are cleared before the message is sent, so the guards in
		    				// onRefresh and onLoadMore accept a new request once this one ends.
		    				isAddMore = false;
		    				isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							ha.sendMessage(message);
							return;

						}
					} catch (Exception e) {
						// Any exception, such as a missing key or malformed JSON, takes the same
						// rollback-and-report path as an empty reply.
						rollBackLoadMore();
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

	@Override
	public void onRefresh() {
		// Posting with delay 0 runs the body on the main thread after the current event. onLoad
		// runs whether or not a request starts, so the list's spinners always stop.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isReash && !isAddMore) {
    				isReash = true;
					// A refresh goes back to page 1, and getFenSi replaces the list with that page
					// alone.
					pageCurrent = 1;
					switch (ismark) {
					case 1:
						getFenSi();
						break;
					}
				}
				onLoad();
			}
		}, 0);
	}

	private void onLoad() {
		lv_community_fensi_list.stopRefresh();
		lv_community_fensi_list.stopLoadMore();
		// The refresh label shows the time of the last pull as hours:minutes:seconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		final String time = dateFormat.format(Long.valueOf(System
				.currentTimeMillis()));
		lv_community_fensi_list.setRefreshTime(time);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isAddMore && !isReash) {
					pageCurrent += 1;
					// The page is advanced before the request; rollBackLoadMore undoes this on
					// failure.
					isdown = true;
    				isAddMore = true;
					switch (ismark) {
					case 1:
						// Copies the visible rows, so the new page is appended to a separate list
						// from the one the adapter currently holds.
						arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
						postion = arrlist_collect_all.size();
						getFenSi();
						break;
					}
				}
				onLoad();
			}
		}, 0);
	}

	/**
	 * Undoes only a load-more: the page steps back, for example from 3 to 2, and the snapshot
	 * becomes the visible list again. A failed refresh leaves the page at 1.
	 */
	private void rollBackLoadMore() {
		if (isAddMore) {
			pageCurrent -= 1;
			arrlist_collect = arrlist_collect_all;
		}
	}

	@Override
	public void setListen() {

	}
}
