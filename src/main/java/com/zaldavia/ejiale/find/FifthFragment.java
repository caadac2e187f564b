/*
 * Shows one type's posts in a pull-to-refresh XListView and pages them from a server 20 at a time.
 * Every fetch runs getAllFindByType on a worker thread, which fills arrlist_collect and then posts
 * a message to the handler ha. Only that handler swaps the list into the adapter, on the UI
 * thread. The flags isReash and isAddMore mark a fetch in progress, so refresh and load-more
 * ignore further pulls until the worker clears them. The first page is cached in SharedPreferences
 * and reused on a plain load, while refresh and load-more always go to the server.
 */
package com.zaldavia.ejiale.find;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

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

public class FifthFragment extends Fragment implements XListView.IXListViewListener {

	private XListView lv_find_list_three;
	private FifthFragmentAdapter adapter;
	private String f_t_id;
	// 等待动画
	private Wating w = new Wating();
	private Handler mHandler;
	private String res;
	/**
	 * pageCurrent is the 1-based page sent to the server. onRefresh resets it to 1, onLoadMore
	 * increments it, and a failed load-more rolls it back.
	 */
	private int pageCurrent = 1, pageSize = 20, ismark = 1;
	/**
	 * Rows being built by the current fetch. When the fetch ends, it holds the full list the
	 * handler should show.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Snapshot of the rows shown before a load-more, so the new page can be appended to them, or
	 * they can be kept when the page is empty.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows backing the adapter. Item clicks read f_id from here.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	/**
	 * True from a load-more until the handler has scrolled to the new rows. While it is true the
	 * handler skips writing the cache, so load-more pages are never cached.
	 */
	private boolean isdown;
	/**
	 * Row count before a load-more, used as the scroll target. With 20 rows shown, the handler
	 * selects position 20 once the next page arrives.
	 */
	private int postion;
	private boolean isAddMore;
	private boolean isReash;
	private int p;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_find_three,
				container, false);
		lv_find_list_three = (XListView) rootView
				.findViewById(R.id.lv_find_list_three);
		// 获取传过来的f_t_id
		f_t_id = this.getArguments().getString("t_id");
		// 开始加载列表项
		getAllFindByType();
		mHandler = new Handler();
		// 这里监听XListView
		lv_find_list_three.setXListViewListener(this);
		// 设置上拉加载
		lv_find_list_three.setPullLoadEnable(true);
		// 设置项目监听事件
		lv_find_list_three.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 项目点击事件
				Intent intent = new Intent(getActivity(),
						FindDetailsActivity.class);
				Bundle bundle = new Bundle();
				// Click positions are one higher than indexes in arrlist_shown, so position 1
				// opens the first row.
				bundle.putString("f_id", arrlist_shown.get(arg2 - 1)
						.get("f_id").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		return rootView;
	}

	// 停止刷新
	private void onLoad() {
		lv_find_list_three.stopRefresh();
		lv_find_list_three.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format((Long) System.currentTimeMillis());
		lv_find_list_three.setRefreshTime(time);
	}

	// 讲让下拉刷新和上拉加载重写
	// 下拉刷新
	@Override
	public void onRefresh() {
		// Posting with zero delay runs the busy check on the UI thread, after the pull callback
		// has returned.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// While a refresh or load-more is still running, further pulls only stop the indicator.
				if (isReash == false && isAddMore == false) {
					// Set before the worker starts, so the worker skips the cache branch and a
					// second pull cannot start another fetch.
					isReash = true;
					pageCurrent = 1;
					getAllFindByType();
				}
				// The indicator stops at once rather than when the data arrives.
				onLoad();
			}
		}, 0);
	}

	// 上拉加载
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 这里是去加载当前的list条目
				if (isAddMore == false && isReash == false) {
					pageCurrent++;
					isdown = true;
					// The rows now shown become the base the next page is appended to.
					arrlist_collect_all = arrlist_collect;
					postion = (arrlist_collect_all.size());
					isAddMore = true;
					getAllFindByType();
				}
				onLoad();
			}
		}, 0);
	}

	// 得到所有的发现（闲言碎语）列表
	private void getAllFindByType() {
		// Keeps the rows now on screen so any failure can put them back. arrlist_collect is
		// replaced at once, so the worker fills a fresh list.
		final ArrayList<HashMap<String, Object>> shown = arrlist_collect;
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		final Activity activity = getActivity();

		// 开一个子线程去取数据
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 先去内存里面看有没有数据
				SharedPreferences sp = activity.getSharedPreferences(
						"Intent", Activity.MODE_PRIVATE);
				// Cached JSON of the last first-page response. An empty string means nothing is
				// cached.
				res = sp.getString("Find_fifth_res", "");
				// The cache serves only a plain load. Refresh and load-more must reach the server.
				if (!res.equals("") && !isAddMore && !isReash) {
					// 说明有数据，那么直接将数据赋值
					try {
						// The payload is nested: the top-level "res" field holds a JSON string,
						// and that string's "Listdates" field holds the rows JsonTool parses.
						JSONObject jo = new JSONObject(res);
						String hotclick = jo.getString("res");
						List<Map<String, String>> hotclickmap = JsonTool
								.getListByJson(
										new JSONObject(hotclick)
												.getString("Listdates"), 11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("f_title", hotclickmap.get(i).get(
									"f_title"));
							hashMap.put("f_info", hotclickmap.get(i).get(
									"f_info"));
							hashMap.put("f_num_pinglun", hotclickmap.get(i)
									.get("f_num_pinglun"));
							hashMap.put("m_pic", hotclickmap.get(i)
									.get("m_pic"));
							hashMap.put("f_id", hotclickmap.get(i).get("f_id"));
							hashMap.put("f_pic", hotclickmap.get(i)
									.get("f_pic"));
							hashMap.put("m_hp_name", hotclickmap.get(i).get(
									"m_hp_name"));
							hashMap.put("f_m_id", hotclickmap.get(i).get(
									"f_m_id"));
							arrlist_collect.add(hashMap);

						}
						Message msg = Message.obtain();
						msg.what = 11;
						msg.obj = res;
						ha.sendMessage(msg);
					} catch (Exception e) {
						// 转Json失败
						e.printStackTrace();
					}
				} else {
					// 说明没有相同地内存，那么重新去服务器取
					res = ConnectWeb
							.sendPost(
									"http://backend.example/ejiale/finds/getAllFindByType",
									new String[] { "f_t_id", "pageCurrent",
											"pageSize" }, new String[] { f_t_id,
											pageCurrent + "", pageSize + "" });
					if (res != null && !"".equals(res)) {
						try {
							JSONObject jo = new JSONObject(res);
							String hotclick = jo.getString("res");
							String hotclicks = new JSONObject(hotclick)
									.getString("Listdates");
							// A "Listdates" of "null" means no rows. The flow continues with an
							// empty list, which for a load-more reports that nothing more exists.
							if (hotclicks != null && !"null".equals(hotclicks)) {
								List<Map<String, String>> hotclickmap = JsonTool
										.getListByJson(hotclicks, 11);
								// 加入相应的listmap去展示
								for (int i = 0; i < hotclickmap.size(); i++) {
									HashMap<String, Object> hashMap = new HashMap<String, Object>();
									hashMap.put("f_title", hotclickmap.get(i)
											.get("f_title"));
									hashMap.put("f_info", hotclickmap.get(i)
											.get("f_info"));
									hashMap.put("f_num_pinglun", hotclickmap
											.get(i).get("f_num_pinglun"));
									hashMap.put("m_pic", hotclickmap.get(i).get(
											"m_pic"));
									hashMap.put("f_id", hotclickmap.get(i).get(
											"f_id"));
									hashMap.put("f_pic", hotclickmap.get(i).get(
											"f_pic"));
									hashMap.put("m_hp_name", hotclickmap.get(i)
											.get("m_hp_name"));
									hashMap.put("f_m_id", hotclickmap.get(i)
											.get("f_m_id"));
									arrlist_collect.add(hashMap);
								}
							}

								// 判断是否加载更多
								if (isAddMore) {
									if (arrlist_collect.size() > 0) {
										// Copies before appending, so the list still held by the
										// adapter stays unchanged until the handler swaps in the
										// result.
										arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
										// The index expression gives the current size in both
										// cases (0 when the list is empty), so new rows always go
										// at the end.
										arrlist_collect_all
												.addAll((arrlist_collect_all
														.size() - 1 < 0 ? 0
														: arrlist_collect_all
																.size()),
														arrlist_collect);
										arrlist_collect = arrlist_collect_all;
										activity.runOnUiThread(
												new Runnable() {
													@Override
													public void run() {
														Toast.makeText(
																activity,
																"加载成功", 300)
																.show();
													}
												});
									} else {
										// An empty page leaves the previously shown rows in place.
										arrlist_collect = arrlist_collect_all;
										activity.runOnUiThread(
												new Runnable() {
													@Override
													public void run() {
														Toast.makeText(
																activity,
																"无更多加载内容",
																300).show();
													}
												});
									}
								}
								// Flags are cleared before the message is sent, so a pull that
								// arrives while the handler runs can start a new fetch.
								isAddMore = false;
								isReash = false;
								// 做一次缓存
								Message msg = Message.obtain();
								msg.what = 11;
								msg.obj = res;
								ha.sendMessage(msg);
						} catch (Exception e) {

							// Parsing failed. A failed load-more gives back its page number and
							// scroll request, so the next pull asks for the same page again.
							if (isAddMore) {
								pageCurrent--;
								isdown = false;
							}
							// The rows shown before the fetch are restored, discarding any partly
							// filled list.
							arrlist_collect = shown;
							isAddMore = false;
							isReash = false;
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = res;
							ha.sendMessage(msg);
						}
					} else {
						// A null or empty reply is handled the same way as a parse failure.
						if (isAddMore) {
							pageCurrent--;
							isdown = false;
						}
						arrlist_collect = shown;
						isAddMore = false;
						isReash = false;
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = res;
						ha.sendMessage(msg);
					}
				}

			}
		}).start();
	}

	/**
	 * Built with the default constructor, it runs on the looper of the thread that creates the
	 * fragment. Message 0 reports a failure, and 11 delivers rows.
	 */
	private Handler ha = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The worker may finish after the fragment has left its activity; in that case the
			// result is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "网络有延时，请移步到网络好的地方", 200)
						.show();
				break;
			case 11:
				// Makes the worker's result the adapter's data, so later clicks index into the
				// same rows the user sees.
				arrlist_shown = arrlist_collect;
				adapter = new FifthFragmentAdapter(getActivity(),
						arrlist_shown);
				lv_find_list_three.setAdapter(adapter);

				// After a load-more the list jumps to the first new row instead of the top, and
				// the cache is left untouched.
				if (isdown) {
					lv_find_list_three.setSelection(postion);
					isdown = false;
				} else {
					SharedPreferences sp = getActivity().getSharedPreferences(
							"Intent", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// res holds whatever the worker last wrote, which on this path is a first-page
					// response from a plain load or a refresh.
					editor.putString("Find_fifth_res", res);
					editor.commit();
				}
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	};

}
