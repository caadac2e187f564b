/*
 * Shows one category of find entries in a paged pull-to-refresh list, with the category id taken
 * from the fragment's "t_id" argument. getAllFindByType reads a cached response or posts to the
 * server on a background thread, builds rows into arrlist_collect, and sends a message to
 * resultHandler. On the UI thread, resultHandler makes that list arrlist_shown behind a new
 * adapter. onRefresh and onLoadMore set the isReash or isAddMore flag and the page number before
 * calling it, and each checks both flags before starting a request. A response from a
 * non-load-more fetch is written to preferences and parsed instead of fetched when the fragment is
 * next created.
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

public class ThirdFragment extends Fragment implements XListView.IXListViewListener {
	private XListView lv_find_list_three;
	/**
	 * Set while a pull-to-refresh request runs; it forces a network fetch and blocks load-more
	 * until the background thread clears it.
	 */
	private boolean isReash;
	private Handler mHandler;
	private Wating wating = new Wating();
	/**
	 * One-based page sent to the server; load-more raises it, and a failed load-more lowers it
	 * again.
	 */
	private int pageCurrent = 1;
	private int pageSize = 20;
	private String f_t_id;
	private ThirdFragmentAdapter adapter;
	/**
	 * Set while a load-more request runs; it forces a network fetch, makes the result be appended,
	 * and blocks refresh.
	 */
	private boolean isAddMore;
	/**
	 * Rows being built by the current fetch; getAllFindByType gives it a new list before each
	 * fetch, and after a successful load-more it holds the old and new rows together.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows present before a load-more began, so new rows can be appended to a copy of them or kept
	 * when the page comes back empty.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * List the adapter shows and item clicks index into.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	/**
	 * Last response text, from cache or network; resultHandler writes it to preferences after a
	 * fetch that was not a load-more.
	 */
	private String res;
	/**
	 * isdown and postion tell resultHandler to scroll to the first new row after a load-more;
	 * postion is the row count before the load, e.g. 20 when one page of 20 was shown.
	 */
	private boolean isdown;
	private int postion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_find_three,
				container, false);
		lv_find_list_three = (XListView) rootView
				.findViewById(R.id.lv_find_list_three);
		f_t_id = getArguments().getString("t_id");
		// The first load runs before mHandler is created; the fetch posts only to resultHandler.
		getAllFindByType();
		mHandler = new Handler();
		lv_find_list_three.setXListViewListener(this);
		lv_find_list_three.setPullLoadEnable(true);
		lv_find_list_three.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						FindDetailsActivity.class);
				Bundle bundle = new Bundle();
				// List position minus one indexes arrlist_shown, so position 1 opens entry 0; that
				// row's f_id goes to the detail screen.
				bundle.putString("f_id",
						arrlist_shown.get(arg2 - 1).get("f_id").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		return rootView;
	}

	/**
	 * Ends both list animations and stamps the time as hours:minutes:seconds; callers run it right
	 * after starting the fetch, not when the fetch completes.
	 */
	private void onLoad() {
		lv_find_list_three.stopRefresh();
		lv_find_list_three.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_find_list_three.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Skipped while either fetch runs; page 1 with isReash set makes the fetch go to
				// the network instead of the cache.
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;
					getAllFindByType();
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
				if (!isAddMore && !isReash) {
					pageCurrent++;
					isdown = true;
					// Keeps a reference to the rows now shown; the merge appends to a copy of it.
					arrlist_collect_all = arrlist_collect;
					postion = arrlist_collect_all.size();
					isAddMore = true;
					getAllFindByType();
				}
				onLoad();
			}
		}, 0);
	}

	private Handler resultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Messages can arrive after the fragment has left its activity, and the adapter and
			// preferences calls below need that activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 11:
				// Setting a new adapter starts the list from the top, which is why a load-more
				// then scrolls to postion.
				arrlist_shown = arrlist_collect;
				adapter = new ThirdFragmentAdapter(getActivity(),
						arrlist_shown);
				lv_find_list_three.setAdapter(adapter);
				if (isdown) {
					lv_find_list_three.setSelection(postion);
					isdown = false;
				} else {
					// Only non-load-more results are stored, so Find_third_res holds a first-page
					// response for the next initial load.
					SharedPreferences sp = getActivity()
							.getSharedPreferences("Intent", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("Find_third_res", res);
					editor.commit();
				}
				adapter.notifyDataSetChanged();
				break;
			case 0:
				Toast.makeText(getActivity(), "网络有延时，请移步到网络好的地方",
						200).show();
				break;
			default:
				break;
			}
		}
	};

	private void getAllFindByType() {
		// Keeps the current rows so a failed request can restore them; the fresh list receives
		// only rows parsed from this response.
		final ArrayList<HashMap<String, Object>> shown = arrlist_collect;
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		final Activity activity = getActivity();
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences sp = activity.getSharedPreferences(
						"Intent", 0);
				res = sp.getString("Find_third_res", "");
				// The network is used when nothing is cached or when a refresh or load-more asked
				// for new data; otherwise the cached text is parsed.
				if (res.equals("") || isAddMore || isReash) {
					res = ConnectWeb.sendPost("http://app.example/api/finds/getAllFindByType", new String[] {
							"f_t_id", "pageCurrent", "pageSize" },
							new String[] { f_t_id, pageCurrent + "", pageSize + "" });
					if (res != null && !"".equals(res)) {
						try {
							String hotclick = new JSONObject(res)
									.getString("res");
							String hotclicks = new JSONObject(hotclick)
									.getString("Listdates");
							// A "null" Listdates yields no rows but still counts as success, so
							// the merge and the message below still run.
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
									map.put("m_pic", hotclickmap.get(i).get(
											"m_pic"));
									map.put("f_id",
											hotclickmap.get(i).get("f_id"));
									map.put("f_pic",
											hotclickmap.get(i).get("f_pic"));
									map.put("m_hp_name",
											hotclickmap.get(i).get("m_hp_name"));
									map.put("f_m_id",
											hotclickmap.get(i).get("f_m_id"));
									arrlist_collect.add(map);
								}
							}
								if (isAddMore) {
									if (arrlist_collect.size() > 0) {
										arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
										// With 20 old rows and 20 new ones, the new rows go in at
										// index 20, giving 40; the ternary yields size() in every
										// case, 0 for an empty list.
										arrlist_collect_all
												.addAll(arrlist_collect_all.size() - 1 < 0 ? 0
														: arrlist_collect_all
																.size(),
														arrlist_collect);
										arrlist_collect = arrlist_collect_all;
										activity.runOnUiThread(
												new Runnable() {

													@Override
													public void run() {
														Toast.makeText(
																activity,
																"加载成功",
																300).show();
													}
												});

									} else {
										// An empty page leaves the earlier rows as the result.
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
								// Flags are cleared before the message is sent, so a refresh or
								// load-more can start as soon as the list updates.
								isAddMore = false;
								isReash = false;
								Message message = Message.obtain();
								message.what = 11;
								message.obj = res;
								resultHandler.sendMessage(message);
						} catch (Exception e) {
							// On a parse failure, a load-more gives back its page increment and
							// cancels the scroll, and the rows from before the call are restored
							// before the error toast.
							if (isAddMore) {
								pageCurrent--;
								isdown = false;
							}
							arrlist_collect = shown;
							isAddMore = false;
							isReash = false;

							Message message = Message.obtain();
							message.what = 0;
							message.obj = res;
							resultHandler.sendMessage(message);
						}
					} else {
						// A null or empty response is handled the same way as a parse failure.
						if (isAddMore) {
							pageCurrent--;
							isdown = false;
						}
						arrlist_collect = shown;
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						resultHandler.sendMessage(message);
					}
				} else {
					// Cached path: it parses the stored response without network access, and a
					// failure here is only printed, with no message sent.
					try {
						String hotclick = new JSONObject(res)
								.getString("res");
						List<Map<String, String>> hotclickmap = JsonTool
								.getListByJson(new JSONObject(hotclick).getString("Listdates"),
										11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("f_title",
									hotclickmap.get(i).get("f_title"));
							map.put("f_info", hotclickmap.get(i).get("f_info"));
							map.put("f_num_pinglun",
									hotclickmap.get(i).get("f_num_pinglun"));
							map.put("m_pic", hotclickmap.get(i).get("m_pic"));
							map.put("f_id", hotclickmap.get(i).get("f_id"));
							map.put("f_pic", hotclickmap.get(i).get("f_pic"));
							map.put("m_hp_name", hotclickmap.get(i)
									.get("m_hp_name"));
							map.put("f_m_id", hotclickmap.get(i).get("f_m_id"));
							arrlist_collect.add(map);
						}
						Message message = Message.obtain();
						message.what = 11;
						message.obj = res;
						resultHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
}
