/*
 * Shows a paged list of items of one type, fetched by a background thread and handed to the UI
 * thread through the handler `ha`. onCreateView reads the "t_id" argument and starts the first
 * load. Pull-to-refresh resets pageCurrent to 1. Load-more advances it and snapshots the rows
 * already shown, so the worker can put them in front of the new page. The flags isReash and
 * isAddMore are set on the UI thread and cleared by the worker, and they keep a refresh and a
 * load-more from running together. A first load with nothing in progress reads the last saved
 * response from SharedPreferences instead of the network.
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

public class ForthFragment extends Fragment implements XListView.IXListViewListener {

	private XListView lv_find_list_four;
	private Wating wating = new Wating();

	private ForthFragmentAdapter adapter;
	private String f_t_id;

	/**
	 * One-based page number sent to the server. Refresh sets it to 1 and load-more increments it
	 * before the request. The worker decrements it again when a load-more request fails or returns
	 * unparsable text.
	 */
	private int pageCurrent = 1;
	private int pageSize = 20;
	private int ismark = 1;
	private Handler mHandler;
	/**
	 * Rows currently bound to the adapter; handler case 11 replaces this reference with the list
	 * the worker built.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();// 总的数据
	/**
	 * True while a load-more result is pending, so the handler scrolls to postion instead of
	 * caching the response.
	 */
	private boolean isdown;
	private int p;
	private int postion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_find_four,
				container, false);
		lv_find_list_four = (XListView) rootView
				.findViewById(R.id.lv_find_list_four);
		// The fragment must be created with a "t_id" argument; it is sent to the server as f_t_id.
		f_t_id = getArguments().getString("t_id");
		getAllFindByType();
		mHandler = new Handler();
		lv_find_list_four.setXListViewListener(this);
		lv_find_list_four.setPullLoadEnable(true);

		lv_find_list_four.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						FindDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The clicked position is one higher than the row index, so position 1 opens row 0
				// and its f_id goes to the details screen.
				bundle.putString(
						"f_id",
						arrlist_collect.get(arg2 - 1).get("f_id").toString()); // 取f_id
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		return rootView;

	}

	/**
	 * Stops both the refresh and the load-more indicators and stamps the current time as HH:mm:ss.
	 * It runs right after the load is started, so the indicator stops before the data arrives.
	 */
	private void onLoad() {
		lv_find_list_four.stopRefresh();
		lv_find_list_four.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());

		lv_find_list_four.setRefreshTime(time);
	}

	private boolean isReash;// 是否正在刷新

	@Override
	public void onRefresh() {
		// A zero delay runs the block on the looper after the current event. If a load is already
		// running, no request is made but onLoad still stops the indicator.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;// 执行加载数据
					getAllFindByType();
				}
				onLoad();
			}
		}, 0);

	}

	private boolean isAddMore;

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isAddMore && !isReash) {
					pageCurrent = pageCurrent + 1;

					isdown = true;
					// This must come before the load, which puts these rows in front of the new
					// page. With 20 rows, postion becomes 20, the index of the first new row.
					arrlist_collect_all = arrlist_collect;
					postion = arrlist_collect_all.size();
					// Set before the thread starts so the worker skips the cached response and
					// takes the network path.
					isAddMore = true;
					getAllFindByType();
				}
				onLoad();
			}
		}, 0);

	}

	private String res;
	/**
	 * The check on getActivity() drops results that arrive after the fragment has left its
	 * activity.
	 */
	private Handler ha = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			// 0 means the request or its parsing failed; 11 means msg.obj holds the list to show.
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "网络有延时，请移步到网络好的地方", 200)
						.show();
				break;
			case 11:
				// Each result gets a new adapter. After a load-more with 20 earlier rows,
				// setSelection(20) scrolls to the first row of the new page.
				arrlist_collect = (ArrayList<HashMap<String, Object>>) msg.obj;
				adapter = new ForthFragmentAdapter(getActivity(),
						arrlist_collect);
				lv_find_list_four.setAdapter(adapter);

				if (isdown) {
					lv_find_list_four.setSelection(postion);
					isdown = false;
				} else {
					// 缓存
					SharedPreferences sp = getActivity().getSharedPreferences(
							"Intent", 0);
					SharedPreferences.Editor editor = sp.edit();
					// res holds the string the worker read or received last, so the next first
					// load can show it without a request.
					editor.putString("Find_forth_res", res);
					editor.commit();
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	private void getAllFindByType() {
		// The worker fills its own list and hands it to the handler, which shows it.
		final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();// 本次加载的列表
		// Captured on the UI thread so the worker keeps a reference even if getActivity() later
		// returns null.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sp = activity.getSharedPreferences(
						"Intent", 0);
				// res is shared: the worker writes it here or with the network response, and the
				// handler stores it in the cache.
				res = sp.getString("Find_forth_res", "");
				String hotclick;
				// The cache is used only when neither a refresh nor a load-more is running, which
				// is the initial load. A parse failure is only printed, and no message is sent.
				if (!res.equals("") && !isAddMore && !isReash) {
					try {
						hotclick = new JSONObject(res).getString("res");
						List<Map<String, String>> hotclickmap = JsonTool
								.getListByJson(new JSONObject(hotclick)
										.getString("Listdates"), 11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("f_title", hotclickmap.get(i).get("f_title"));
							map.put("f_info", hotclickmap.get(i).get("f_info"));
							map.put("f_num_pinglun",
									hotclickmap.get(i).get("f_num_pinglun"));
							map.put("m_pic", hotclickmap.get(i).get("m_pic"));
							map.put("f_id", hotclickmap.get(i).get("f_id"));
							map.put("f_pic", hotclickmap.get(i).get("f_pic"));
							map.put("m_hp_name",
									hotclickmap.get(i).get("m_hp_name"));
							map.put("f_m_id", hotclickmap.get(i).get("f_m_id"));
							list.add(map);
						}
						Message message = Message.obtain();
						message.what = 11;
						message.obj = list;
						ha.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					// Posts the type, page and size as strings; the second load-more with pageSize
					// 20 asks for page "3".
					res = ConnectWeb.sendPost(
							"http://service.example/app/finds/getAllFindByType",
							new String[] { "f_t_id", "pageCurrent", "pageSize" },
							new String[] { f_t_id, pageCurrent + "", pageSize + "" });
				
					// A null or empty response takes the failure path at the end, which sends
					// message 0.
					if (res != null && !"".equals(res)) {
						try {
							// 获取res
							hotclick = new JSONObject(res).getString("res");
							// 数据出来 进行json形式
							String hotclicks = new JSONObject(hotclick)
									.getString("Listdates");
							// A Listdates value of "null" counts as no data and takes the branch
							// that sends no message.
							if (hotclicks != null && !"null".equals(hotclicks)) {
								List<Map<String, String>> hotclickmap = JsonTool
										.getListByJson(hotclicks, 11);
								for (int i = 0; i < hotclickmap.size(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("f_title",
											hotclickmap.get(i).get("f_title"));
									map.put("f_info",
											hotclickmap.get(i).get("f_info"));
									map.put("f_num_pinglun",
											hotclickmap.get(i).get(
													"f_num_pinglun"));
									map.put("m_pic",
											hotclickmap.get(i).get("m_pic"));
									map.put("f_id",
											hotclickmap.get(i).get("f_id"));
									map.put("f_pic",
											hotclickmap.get(i).get("f_pic"));
									map.put("m_hp_name",
											hotclickmap.get(i).get("m_hp_name"));
									map.put("f_m_id",
											hotclickmap.get(i).get("f_m_id"));
									list.add(map);
								}

								// Only a load-more merges rows. For example, 20 earlier rows and a
								// page of 20 give a list of 40.
								if (isAddMore) {
									if (list.size() > 0) {
										// The rows already shown go in front of the new page, so
										// the page is appended at the end.
										list.addAll(0, arrlist_collect_all);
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
										// An empty page leaves the list as just the earlier rows,
										// so the view keeps what it showed.
										list.addAll(arrlist_collect_all);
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
								// Flags are cleared before the message is sent, so another pull
								// can start once the list is shown.
								isAddMore = false;
								isReash = false;

								Message message = Message.obtain();
								message.what = 11;
								message.obj = list;
								ha.sendMessage(message);
								return;
							} else {
								// 无数据时恢复列表并复位状态
								if (isAddMore) {
									// No message is sent on this path, so the adapter keeps the
									// list it was last given.
									arrlist_collect = arrlist_collect_all;
									isdown = false;
								}
								isAddMore = false;
								isReash = false;
							}
						} catch (Exception e) {
							// A parse error during load-more undoes the page increment, so the
							// next load-more asks for the same page. Message 0 then shows the
							// network toast.
							if (isAddMore) {
								pageCurrent = pageCurrent - 1;
								isdown = false;
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 0;
							message.obj = res;
							ha.sendMessage(message);
						}
					} else {
						// Same recovery as for a parse error, but for a null or empty response.
						if (isAddMore) {
							pageCurrent = pageCurrent - 1;
							isdown = false;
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

		}).start();// 执行

	}

}
