/*
 * Shows a paged list of posts for one circle, whose q_id and q_title arrive in the fragment
 * arguments. gettiezi fetches a page on a background thread and reports to uiHandler with message
 * 11 (rows ready) or 0 (failure). Pull-to-refresh asks for page 1 again. Load-more snapshots the
 * rows on screen, asks for the next page and appends it to a copy of those rows. The flags isReash
 * and isAddMore let the pull gestures start only one request at a time, and gettiezi clears both
 * before it sends its result.
 */
package com.zaldavia.ejiale.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.tiezi.TieziMainActivity;
import com.zaldavia.ejiale.tiezi.TieziPostActivity;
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

public class QuanziSecondFragment extends Fragment implements XListView.IXListViewListener,View.OnClickListener {

	private View v;
	private XListView lv_community_list2;
	private Handler mHandler;
	private QuanziSecondFragmentAdapter adapter;
	private int p;
	private ImageView iv_add_tiezi;
	private String q_id = "";
	private String q_title = "";
	/**
	 * Sent with every request as the t_type filter; nothing in this class changes it.
	 */
	private String t_type = "1";
	private Wating wating = new Wating();
	/**
	 * The page asked for next. It starts at 1, goes up on load-more and is set back on failure.
	 */
	private int pageCurrent = 1;
	private int pageSize = 20;
	private int ismark = 1;
	/**
	 * Holds the rows of the latest response; after a successful load-more it holds the merged
	 * list.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_second = new ArrayList<HashMap<String, Object>>();
	/**
	 * Base list for load-more: the rows that were on screen when load-more began.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_second_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list the current adapter shows, and what row clicks index into.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
private boolean isAddMore;
private  boolean isReash;
private boolean isdown;
/**
 * Row count before a load-more, used to scroll to where the new rows begin.
 */
private int postion;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.item_quanzi_firstfragment, container, false);

		lv_community_list2 = (XListView) rootView.findViewById(R.id.lv_community_list);
		mHandler = new Handler();
		lv_community_list2.setXListViewListener(this);
		lv_community_list2.setPullLoadEnable(true);
		// The fragment must be created with arguments holding q_id and q_title; a null bundle
		// throws here.
		Bundle bundle = getArguments();
		q_id = bundle.getString("q_id");
		q_title = bundle.getString("q_title");
		gettiezi();
		iv_add_tiezi = (ImageView) rootView.findViewById(R.id.iv_add_tiezi);
		iv_add_tiezi.setOnClickListener(this);
		
		lv_community_list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Intent intent = new Intent(getActivity(),TieziMainActivity.class);
				Bundle bundle = new Bundle();
				// position - 1 maps the clicked list position onto arrlist_shown, so a click at
				// position 1 opens the first post.
				bundle.putString("t_id", arrlist_shown.get(position-1).get("t_id").toString());
				bundle.putString("q_title", q_title);
				intent.putExtras(bundle);
				startActivity(intent);
				 
			}
			
			
		});
		
		return rootView;
	}

	// 展示从网络获取的数据
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		// The dialog is closed before the activity check, so it also closes after the fragment has
		// detached.
		wating.stopProgressDialog();
		if (getActivity() == null) {
			return;
		}
		switch (msg.what) {
		case 11:
			// Each result builds a new adapter over the new list rather than changing the old one.
			arrlist_shown = arrlist_collect_second;
			adapter = new QuanziSecondFragmentAdapter(getActivity(), arrlist_shown, q_title);
			lv_community_list2.setAdapter(adapter);
			if (isdown) {
				// After a load-more with 20 earlier rows, postion is 20 and this selects index 19.
				lv_community_list2.setSelection(postion -1);
				isdown = false;
			}
			adapter.notifyDataSetChanged();
			break;
			
		case 0:
		 Toast.makeText(getActivity(), "网络有延时，请移步到网络好的地方", 300).show();
		  break;
			}
	}; 
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_add_tiezi:
			Intent intent = new Intent(getActivity(), TieziPostActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("q_id", q_id);
			bundle.putString("q_title", q_title);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * The progress dialog starts here and is stopped by uiHandler. The result list is replaced
	 * before the thread starts, and the thread reads pageCurrent, pageSize, q_id and t_type only
	 * when it runs.
	 */
	private  void gettiezi(){
		final Activity activity = getActivity();
		wating.startProgressDialog(getActivity());
		arrlist_collect_second = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.example/ejiale/quanzi/getTieZiByQuanZi";
				String[] keysString = new String[] { "pageCurrent", "pageSize",
						"q_id","t_type"};
				String[] valuesString = new String[] { pageCurrent + ""
						, pageSize + "",q_id, t_type};

				String res = ConnectWeb.sendPost(url, keysString, valuesString);
				// A null or empty reply counts as a failure. A failed load-more undoes its page
				// step, so if page 3 fails pageCurrent goes back to 2 and the next load-more asks
				// for page 3 again.
				if (res == null || "".equals(res)) {
					if (isAddMore) {
						pageCurrent = pageCurrent - 1;
					}
					isAddMore = false;
					isReash = false;
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = res;
					uiHandler.sendMessage(msg);
				} else {
					try {
						String rlt = new JSONObject(res).getString("res");
						String Listdates = new JSONObject(rlt).getString("Listdates");
						List<Map<String, String>> list;
						// A missing array and the literal text null both give an empty page.
						if (Listdates == null || "null".equals(Listdates)) {
							list = new ArrayList<Map<String, String>>();
						} else {
							list = JsonTool.getListByJson(Listdates, 11);
						}
						// Only these keys are copied into each row; a key absent from the response
						// is stored as null.
						for (int i = 0; i < list.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("t_id",list.get(i).get("t_id"));
							map.put("t_num_dashang", list.get(i).get("t_num_dashang"));
							map.put("t_tuijian",list.get(i).get("t_tuijian"));
							map.put("t_u_id", list.get(i).get("t_u_id"));
							map.put("t_date_mill",list.get(i).get("t_date_mill"));
							map.put("u_pic",list.get(i).get("u_pic"));
							
							map.put("t_images",list.get(i).get("t_images"));
							map.put("date",list.get(i).get("date"));
							map.put("t_q_id",list.get(i).get("t_q_id"));
							map.put("t_title", list.get(i).get("t_title"));
							map.put("t_shenhe", list.get(i).get("t_shenhe"));
							map.put("t_address",list.get(i).get("t_address"));
							map.put("t_date",list.get(i).get("t_date"));
							map.put("t_type",list.get(i).get("t_type"));
							map.put("u_name",list.get(i).get("u_name"));
							map.put("t_num_pinglun",list.get(i).get("t_num_pinglun"));
							map.put("u_level",list.get(i).get("u_level"));
							map.put("t_desc",list.get(i).get("t_desc"));
							
							arrlist_collect_second.add(map);
						}
						// On refresh this branch is skipped, so the new page replaces the list on
						// screen.
						if (isAddMore) {
							if (arrlist_collect_second.size() > 0) {
								
								// The new page is appended to a copy of the earlier rows, so the
								// list on screen is not touched here: with 20 old rows it starts at 20.
								ArrayList<HashMap<String, Object>> merged = new ArrayList<HashMap<String, Object>>(arrlist_collect_second_all);
								merged.addAll(arrlist_collect_second);
								arrlist_collect_second_all = merged;
								arrlist_collect_second = arrlist_collect_second_all;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(activity, "加载成功", 300).show();
									}
								});
							} else {
								// An empty extra page leaves the earlier rows on screen.
								arrlist_collect_second = arrlist_collect_second_all;
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(activity, "无更多加载内容", 300).show();
									}
								});
							}
						} 
						// The flags are cleared before the message is sent, so a gesture made once
						// the UI has updated can start a new request.
						isAddMore = false;
						isReash = false;
						Message msg = Message.obtain();

						msg.what = 11;
						msg.obj = res;
						uiHandler.sendMessage(msg);
						return;
					} catch (Exception e) {
						// A reply that fails to parse is handled like an empty reply.
						if (isAddMore) {
							pageCurrent = pageCurrent - 1;
						}
						isAddMore = false;
						isReash = false;
						Message msg = Message.obtain();

						msg.what = 0;
						msg.obj = res;
						uiHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
	/**
	 * Stops both the refresh and load-more indicators and stamps the time as hours, minutes and
	 * seconds, for example 14:05:09.
	 */
	private void onLoad() {
		lv_community_list2.stopRefresh();
		lv_community_list2.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(Long.valueOf(System.currentTimeMillis()));
		lv_community_list2.setRefreshTime(time);
	}
	@Override
	public void onRefresh() {
		
		// onLoad runs right after the request is started or skipped, so the indicator stops
		// without waiting for the reply.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// A refresh is ignored while any request is still running.
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;
					gettiezi();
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
					pageCurrent = pageCurrent + 1;
					isdown = true;
					// Must run before gettiezi; the base is the list on screen, not
					// arrlist_collect_second, which gettiezi replaces with an empty list.
					arrlist_collect_second_all = arrlist_shown;
					postion = arrlist_collect_second_all.size();
					isAddMore = true;
					gettiezi();
				}
				onLoad();
			}
		}, 0);
	}

}
