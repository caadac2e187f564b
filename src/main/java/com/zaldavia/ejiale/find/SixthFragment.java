/*
 * Loads a paged list of entries for one type, given by the "t_id" argument, on a background thread
 * and shows it in an XListView with pull-to-refresh and load-more. A first load uses the response
 * cached in SharedPreferences "Intent" under "Find_sixth_res" if there is one; otherwise it posts
 * the type, page number and page size to the web endpoint. The worker thread writes
 * arrlist_collect and the busy flags, then sends message 11 to ha, which builds a new adapter on
 * the handler's thread, or message 0, which shows a network toast. isReash and isAddMore keep a
 * refresh and a load-more from running at once.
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

public class SixthFragment extends Fragment implements XListView.IXListViewListener {

	private Wating wating = new Wating();
	private String f_t_id;
	/**
	 * Page number sent to the server, starting at 1: a refresh resets it to 1, a load-more adds
	 * one, and a failed load-more takes that one back.
	 */
	private int pageCurrent = 1;
	private int pageSize = 20;
	private XListView lv_find_list_three;
	private Handler mHandler;
	/**
	 * Last raw JSON response; the worker thread writes it, and ha caches it after a first load or
	 * a refresh.
	 */
	private String res;
	private SixthFragmentAdapter adapter;
	
	/**
	 * List built by the worker thread; ha takes it as the shown list.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private boolean isAddMore;
	private boolean isReash;
	/**
	 * Snapshot taken before a load-more, used as the base for the merge or restored when the page
	 * comes back empty.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	/**
	 * When set, ha scrolls to postion, the item count before the append, so the view stays near
	 * the start of the new page.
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
		
		
		// The fragment must be created with an arguments bundle holding "t_id".
		f_t_id = getArguments().getString("t_id");
		
		getAllFindByType();

		mHandler = new Handler();
		lv_find_list_three.setXListViewListener(this);
		lv_find_list_three.setPullLoadEnable(true);
		lv_find_list_three.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			
				Intent intent = new Intent(getActivity(),FindDetailsActivity.class);
				Bundle bundle = new Bundle();
				// 列表带有下拉头，位置需减一
				bundle.putString("f_id", arrlist_shown.get(arg2-1).get("f_id").toString());
				intent.putExtras(bundle);
				
				startActivity(intent);
				
			}
		});
		
		return rootView;
	}
	
	/**
	 * Called right after a load starts, so both indicators stop at once rather than when the data
	 * arrives.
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
				// A refresh is ignored while any load is in progress; otherwise it restarts from
				// page 1 and skips the cache.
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
					// This takes a reference, not a copy; the merge below builds a new list, so
					// the snapshot is never changed by it.
					arrlist_collect_all = arrlist_collect;
					// With 20 entries shown, postion becomes 20.
					postion = arrlist_collect_all.size();
					isAddMore = true;
					getAllFindByType();

				}
				
				onLoad();// 结束加载。
			}
		}, 0);

	}
	

	/**
	 * Fields are set when the fragment is constructed, so this handler runs messages on that
	 * thread's looper; it returns early once the fragment is detached.
	 */
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 11:
				// A new adapter is built on every load, and the shown list becomes the same object
				// that the worker thread produced.
				arrlist_shown = arrlist_collect;
				adapter = new SixthFragmentAdapter(
						getActivity(), arrlist_shown);
				lv_find_list_three.setAdapter(adapter);
				// After a load-more only the scroll position is restored; a first load or a
				// refresh stores the raw response as the cache for the next start.
				if(isdown){
					lv_find_list_three.setSelection(postion);
					isdown = false;
				}else {
					SharedPreferences sp = getActivity().getSharedPreferences("Intent", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("Find_sixth_res", res);
					editor.commit();
				}
				
				adapter.notifyDataSetChanged();
				break;
			case 0:
				Toast.makeText(getActivity(), "网络有延时，请移步到网络好的地方", 200).show();
			}

		}
	};
	private int ismark = 1;
	private int p;

	private void getAllFindByType() {
		
		// A new list per call, so a page built by one load never shares a list with one already
		// shown.
		final ArrayList<HashMap<String, Object>> pageList = new ArrayList<HashMap<String, Object>>();
		final SharedPreferences sp = getActivity().getSharedPreferences("Intent", Activity.MODE_PRIVATE);
		final Activity activity = getActivity();
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// 首次进入时优先使用缓存的结果
				res = sp.getString("Find_sixth_res", "");
				// The cache is used only on a plain first load; a refresh or a load-more always
				// goes to the network.
				if(!res.equals("")&&!isAddMore&&!isReash){
					try {
						// The response is an object whose "res" string holds a JSON object, and
						// the entry list sits in its "Listdates" field.
						String hotclick = new JSONObject(res).getString("res");
						List<Map<String, String>> hotclickmap = JsonTool
								.getListByJson(new JSONObject(hotclick).getString("Listdates"),
										11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							/* 填充集合的内容 */
							HashMap<String, Object> map = new HashMap<String, Object>();

							map.put("f_title", hotclickmap.get(i).get("f_title"));
							map.put("f_info", hotclickmap.get(i).get("f_info"));
							map.put("f_num_pinglun", hotclickmap.get(i).get("f_num_pinglun"));
							map.put("m_pic", hotclickmap.get(i).get("m_pic"));
							map.put("f_id", hotclickmap.get(i).get("f_id"));
							map.put("f_pic", hotclickmap.get(i).get("f_pic"));
							map.put("m_hp_name", hotclickmap.get(i).get("m_hp_name"));
							map.put("f_m_id", hotclickmap.get(i).get("f_m_id"));

							pageList.add(map);
						}
						arrlist_collect = pageList;
						/* 通知更新列表 */
						Message message = Message.obtain();
						message.what = 11;
						message.obj = res;
						ha.sendMessage(message);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					
					res = ConnectWeb
							.sendPost(
									"http://shop.example/ejiale/finds/getAllFindByType",
									new String[] { "f_t_id", "pageCurrent",
											"pageSize" },
									new String[] { f_t_id,
											pageCurrent + "",
											pageSize + "" });
					
					if (res != null && !"".equals(res)) {
						try {
							String hotclick = new JSONObject(res).getString("res");
							String hotclicks = new JSONObject(hotclick).getString("Listdates");
							// When Listdates is null, no message is sent and the flags are cleared.
							if(hotclicks==null||"null".equals(hotclicks)){
								isdown = false;
								isAddMore = false;
								isReash = false;
								
							}else {
								List<Map<String, String>> hotclickmap = JsonTool
										.getListByJson(hotclicks,
												11);
								for (int i = 0; i < hotclickmap.size(); i++) {
									/* 填充集合的内容 */
									HashMap<String, Object> map = new HashMap<String, Object>();

									map.put("f_title", hotclickmap.get(i).get("f_title"));
									map.put("f_info", hotclickmap.get(i).get("f_info"));
									map.put("f_num_pinglun", hotclickmap.get(i).get("f_num_pinglun"));
									map.put("m_pic", hotclickmap.get(i).get("m_pic"));
									map.put("f_id", hotclickmap.get(i).get("f_id"));
									map.put("f_pic", hotclickmap.get(i).get("f_pic"));
									map.put("m_hp_name", hotclickmap.get(i).get("m_hp_name"));
									map.put("f_m_id", hotclickmap.get(i).get("f_m_id"));

									pageList.add(map);
								}
								// A non-empty page is appended and the result is published as a
								// new list.
								if (isAddMore) {
									if (pageList.size() > 0) {
										// The page is appended at the end of a copy of the shown
										// list. For example, with 20 items
										// shown, the new page starts at index 20.
										ArrayList<HashMap<String, Object>> merged = new ArrayList<HashMap<String, Object>>(
												arrlist_collect_all);
										merged.addAll(pageList);
										arrlist_collect = merged;
										activity
												.runOnUiThread(
														new Runnable() {

															@Override
															public void run() {
																Toast.makeText(
																		activity,
																		"加载成功",
																		300)
																		.show();

															}
														});

									} else {
										// An empty page leaves the previous entries in place.
										arrlist_collect = arrlist_collect_all;
										
										activity
												.runOnUiThread(
														new Runnable() {

															@Override
															public void run() {
																Toast.makeText(
																		activity,
																		"无更多加载内容",
																		300)
																		.show();

															}
														});

									}

								}

								// A first load or a refresh replaces the list with just this page.
								if (!isAddMore) {
									arrlist_collect = pageList;
								}

								// Flags are cleared before the message is sent so the next refresh
								// or load-more can start.
								isAddMore = false;
								isReash = false;
								/* 通知更新列表 */
								Message message = Message.obtain();
								message.what = 11;
								message.obj = res;
								ha.sendMessage(message);
								}
						} catch (Exception e) {
							// A failed load-more gives back its page number: if page 3 fails,
							// pageCurrent returns to 2, and the next load-more asks for page 3
							// again.
							if (isAddMore) {
								pageCurrent--;
								isdown = false;
							}
							isAddMore = false;
							isReash = false;
							/* 通知网络异常 */
							Message message = Message.obtain();
							message.what = 0;
							message.obj = res;
							ha.sendMessage(message);
						}
					} else {
						// A null or empty response is handled the same way as a parse failure.
						if (isAddMore) {
							pageCurrent--;
							isdown = false;
						}
						isAddMore = false;
						isReash = false;
						/* 通知网络异常 */
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						ha.sendMessage(message);

					}
				}

			}
		}).start();

	}

}
