/*
 * Shows a paged list for the type given by the "t_id" argument, loaded on a background thread from
 * the cached response or by POST. The worker fills the field arrlist_collect directly, and the
 * handler `ha` binds whatever that field holds when message 11 arrives. Each call to
 * getAllFindByType swaps in a new empty arrlist_collect and keeps the old one as `shown`; the
 * failure paths restore it. isReash and isAddMore keep refresh and load-more apart. The load-more
 * snapshot arrlist_collect_all is merged in front of each new page.
 */
package com.zaldavia.ejiale.find;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class SecondFragment extends Fragment implements XListView.IXListViewListener {

	private XListView lv_find_list_two;
	private Wating wating = new Wating();

	private SecondFragmentAdapter adapter;
	private String f_t_id;

	/**
	 * One-based page sent to the server; load-more increments it and failed load-more requests
	 * decrement it back.
	 */
	private int pageCurrent = 1;
	private int pageSize = 20;
	private int ismark = 1;
	private Handler mHandler;
	/**
	 * List the adapter shows. The worker thread adds rows to it and reassigns it, and the handler
	 * reads it when message 11 arrives.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows shown before a load-more; a non-empty new page is appended after them.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();// 总的数据
	private boolean isdown;
	private int p;
	private int postion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_find_two, container,
				false);
		lv_find_list_two = (XListView) rootView.findViewById(R.id.lv_find_list_two);
		f_t_id = getArguments().getString("t_id");
		// First load starts before the listener is attached; results reach the view only through
		// `ha`.
		getAllFindByType();
		mHandler = new Handler();
		lv_find_list_two.setXListViewListener(this);
		lv_find_list_two.setPullLoadEnable(true);
		
		return rootView;

	}

	/**
	 * Stops both indicators and shows the current time as HH:mm:ss; it runs without waiting for
	 * the data.
	 */
	private void onLoad() {
		lv_find_list_two.stopRefresh();
		lv_find_list_two.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());

		lv_find_list_two.setRefreshTime(time);
	}
	private boolean isReash;//是否正在刷新

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Skips the request while another load runs, but onLoad below still stops the
				// indicator.
				if(!isReash && !isAddMore){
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
				if(!isAddMore && !isReash){
					pageCurrent = pageCurrent + 1;
					
					isdown = true;
					// The snapshot shares the shown list object. getAllFindByType then points
					// arrlist_collect at a new list, so the snapshot keeps the earlier rows. With
					// 20 rows, postion becomes 20, the first new row.
					arrlist_collect_all = arrlist_collect; 
					postion = arrlist_collect_all.size();
					isAddMore = true;
					getAllFindByType();
				}
				onLoad();
			}
		}, 0);

	}

	/**
	 * msg.obj is not read here; case 11 binds the current arrlist_collect.
	 */
	private Handler ha = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "网络有延时，请移步到网络好的地方", 200)
						.show();
				break;
			case 11:
				adapter = new SecondFragmentAdapter(getActivity(), arrlist_collect);
				lv_find_list_two.setAdapter(adapter);
				
				if(isdown){
					lv_find_list_two.setSelection(postion);
					isdown = false;
				}else{
				//缓存
				SharedPreferences sp = getActivity().getSharedPreferences("Intent",
						0);
				SharedPreferences.Editor editor = sp.edit();
				// Saved only for loads that were not a load-more, so the cached response is the
				// latest first page.
				editor.putString("Find_second_res", res);
				editor.commit();
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	private String res;

	private void getAllFindByType() {
		// `shown` holds the rows bound now so the failure paths can put them back. The new empty
		// list receives the incoming page.
		final ArrayList<HashMap<String, Object>> shown = arrlist_collect;
		arrlist_collect = new ArrayList();// 清空当前列表
		final Activity activity = getActivity();
		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences sp = activity.getSharedPreferences("Intent",
						0);
				res = sp.getString("Find_second_res", "");
				String hotclick;
				// The cache is used only for the initial load, when neither flag is set. On a
				// parse error the list stays empty and no message is sent.
				if (!res.equals("") && !isAddMore && !isReash) {
					try {
						hotclick = new JSONObject(res)
								.getString("res");
						List<Map<String, String>> hotclickmap = JsonTool
								.getListByJson(new JSONObject(hotclick)
										.getString("Listdates"), 11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("f_title", hotclickmap.get(i).get("f_title"));
							map.put("f_info", hotclickmap.get(i).get("f_info"));
							map.put("f_num_pinglun", hotclickmap.get(i).get("f_num_pinglun"));
							map.put("m_pic", hotclickmap.get(i).get("m_pic"));
							map.put("f_id", hotclickmap.get(i).get("f_id"));
							map.put("f_pic", hotclickmap.get(i).get("f_pic"));
							map.put("m_hp_name", hotclickmap.get(i).get("m_hp_name"));
							map.put("f_m_id", hotclickmap.get(i).get("f_m_id"));
							arrlist_collect.add(map);
						}
						Message message = Message.obtain();
						message.what = 11;
						// The handler ignores obj; only what 11 matters.
						message.obj = res;
						ha.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					res = ConnectWeb.sendPost(
							"http://service.example/app/finds/getAllFindByType",
							new String[] { "f_t_id", "pageCurrent", "pageSize" },
							new String[] { f_t_id,pageCurrent + "", pageSize + "" });
					// Prints the raw response to standard output.
					System.out.println("//////   "+res);
					if (res != null && !"".equals(res)) {
						try {
							// 获取res
							hotclick = new JSONObject(res)
									.getString("res");
// 数据出来 进行json形式
				String hotclicks = new JSONObject(hotclick).getString("Listdates");
							// A Listdates of "null" takes the no-data branch, which sends no
							// message.
							if (hotclicks != null&&!"null".equals(hotclicks)) {
								List<Map<String, String>> hotclickmap = JsonTool
										.getListByJson(hotclicks, 11);
								for (int i = 0; i < hotclickmap.size(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("f_title", hotclickmap.get(i).get("f_title"));
									map.put("f_info", hotclickmap.get(i).get("f_info"));
									map.put("f_num_pinglun", hotclickmap.get(i).get("f_num_pinglun"));
									map.put("m_pic", hotclickmap.get(i).get("m_pic"));
									map.put("f_id", hotclickmap.get(i).get("f_id"));
									map.put("f_pic", hotclickmap.get(i).get("f_pic"));
									map.put("m_hp_name", hotclickmap.get(i).get("m_hp_name"));
									map.put("f_m_id", hotclickmap.get(i).get("f_m_id"));
									arrlist_collect.add(map);
								}
								
								if(isAddMore){
									if(arrlist_collect.size()>0){
										// The index expression equals merged.size() for every
										// size, including 0, so the page always goes at the end.
										// For example, 20 snapshot rows plus 20 new ones give 40.
										ArrayList<HashMap<String, Object>> merged = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
										merged.addAll((merged.size()-1)<0 ? 0 :merged.size(),arrlist_collect);
										arrlist_collect = merged;
										activity.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(activity, "加载成功", 300).show();
												
											}
										});
									}else{
										// An empty page restores the earlier rows so the view
										// keeps them.
										arrlist_collect = arrlist_collect_all;
										activity.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													Toast.makeText(activity, "无更多加载内容", 300).show();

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
								return;
							} else {
								// 无数据时恢复列表并复位状态
								if(isAddMore){
									// No message is sent here, so the adapter stays bound to the
									// list it had.
									arrlist_collect = arrlist_collect_all;
									isdown = false;
								}
								isAddMore = false;
								isReash = false;
							}
						} catch (Exception e) {
							// Undoes the page increment and restores the rows shown before this
							// call, then message 0 shows the network toast.
							if(isAddMore){
								pageCurrent = pageCurrent - 1;
								isdown = false;
							}
							arrlist_collect = shown;
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 0;
							message.obj = res;
							ha.sendMessage(message);
						} 
					} else {
						// Same recovery for a null or empty response.
						if(isAddMore){
							pageCurrent = pageCurrent - 1;
							isdown = false;
						}
						arrlist_collect = shown;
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
