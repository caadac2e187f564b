/*
 * Shows one circle's posts in a pull-to-refresh list, fetched from a forum endpoint in pages of 20
 * with the post type fixed at "2". onCreateView reads q_id and q_title from the arguments and
 * starts the first load. gettiezi fetches and parses a page on a worker thread, and messageHandler
 * then binds the result to a new QuanziThirdFragmentAdapter. Refresh and load-more share
 * pageCurrent and the isReash and isAddMore flags, and each starts a request only when neither
 * flag is set. Tapping a row opens that post, and the add button opens the posting screen for this
 * circle.
 */
package com.zaldavia.ejiale.community;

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

public class QuanziThirdFragment extends Fragment implements
		XListView.IXListViewListener, View.OnClickListener {
	private View v;
	private XListView lv_community_list3;
	private Handler mHandler;
	private ImageView iv_add_tiezi;
	/**
	 * Both values come from the fragment arguments and are passed on to the post and posting
	 * screens; q_id also selects the circle in every request.
	 */
	private String q_id = "", q_title = "";
	private String t_type = "2";
	private Wating wating = new Wating();
	/**
	 * 1-based page number sent to the server. Load-more raises it before its request and lowers it
	 * again when that request fails.
	 */
	private int pageCurrent = 1;
	private int pageSize = 20;
	/**
	 * isReash marks a running refresh and isAddMore a running load-more. The worker thread clears
	 * both when it finishes, whatever the outcome.
	 */
	private boolean isReash, isAddMore;
	private QuanziThirdFragmentAdapter adapter;
	private int ismark = 1, p;
	/**
	 * Holds the page the worker thread is building, then the list handed to the adapter. gettiezi
	 * swaps in a new list, so the list the adapter already holds is not changed during a load.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_third = new ArrayList<HashMap<String, Object>>();
	/**
	 * Copy of the shown rows, taken when load-more starts. The new page is appended to it. On a
	 * failure or an empty page it becomes the list to show, so the old rows stay.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_third_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list the current adapter was built on; row clicks index into it.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	/**
	 * isdown asks the next successful bind to scroll to postion - 1, where postion is the row
	 * count before the load-more.
	 */
	private boolean isdown;
	private int postion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.item_quanzi_firstfragment,
				container, false);
		lv_community_list3 = (XListView) rootView
				.findViewById(R.id.lv_community_list);
		mHandler = new Handler();
		lv_community_list3.setXListViewListener(this);
		// Turns on the footer whose pull calls onLoadMore.
		lv_community_list3.setPullLoadEnable(true);

		// The arguments must carry q_id and q_title; with no arguments bundle is null and the next
		// line throws.
		Bundle bundle = getArguments();
		q_id = bundle.getString("q_id");
		q_title = bundle.getString("q_title");
		// Starts loading page 1 right away; the rows are bound later through messageHandler.
		gettiezi();
		iv_add_tiezi = (ImageView) rootView.findViewById(R.id.iv_add_tiezi);
		iv_add_tiezi.setOnClickListener(this);
		lv_community_list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						TieziMainActivity.class);
				Bundle bundle = new Bundle();
				// the list's header row takes position 0
				bundle.putString("t_id",
						arrlist_shown.get(arg2 - 1).get("t_id")
								.toString());
				bundle.putString("q_title", q_title);

				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		return rootView;
	}

	/**
	 * Receives the worker thread's outcome: what 11 binds the new list and what 0 shows a
	 * network-delay toast. The progress dialog is stopped first, so it closes even when the
	 * fragment is detached and the rest is skipped.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 11:
				// Keeps arrlist_shown pointing at the bound list, so row clicks match what is on
				// screen.
				arrlist_shown = arrlist_collect_third;
				adapter = new QuanziThirdFragmentAdapter(getActivity(),
						arrlist_collect_third, q_title);
				lv_community_list3.setAdapter(adapter);
				// A new adapter starts the list at the top, so after a load-more it is scrolled
				// back. For example, with 20 rows shown before, postion is 20 and the list is set
				// to position 19.
				if (isdown) {
					lv_community_list3.setSelection(postion - 1);
					isdown = false;
				}

				adapter.notifyDataSetChanged();
				break;
			case 0:
				Toast.makeText(getActivity(), "网络有延时，请移步到网络好的地方",
						300).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Opens the posting screen with this circle's id and title.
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
	 * Shows the progress dialog, then posts pageCurrent, pageSize, q_id and t_type on a new
	 * thread. The reply must hold a "res" object whose "Listdates" is a JSON list or the text
	 * "null", and each entry is copied into a row map. Each path sends one message to
	 * messageHandler. A failed load-more restores the old rows and page first.
	 */
	private void gettiezi() {
		wating.startProgressDialog(getActivity());
		arrlist_collect_third = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {

			public void run() {
				String res = ConnectWeb.sendPost(
						"http://forum.example/app/quanzi/getTieZiByQuanZi",
						new String[] { "pageCurrent", "pageSize", "q_id",
								"t_type", },
						new String[] { pageCurrent + "", pageSize + "", q_id,
								t_type, });

				// A null or empty reply takes the else branch below, which handles it like a parse
				// error.
				if (res != null && !"".equals(res)) {
					try {
						JSONObject json = new JSONObject(res);
						String hotclick = json.getString("res");

						String hotclicks = new JSONObject(hotclick)
								.getString("Listdates");

						{
							// A "null" Listdates gives an empty page instead of a parse error, so
							// a refresh then shows an empty list.
							List<Map<String, String>> hotclickmap = (hotclicks != null && !"null".equals(hotclicks)) ? JsonTool
									.getListByJson(hotclicks, 11) : new ArrayList<Map<String, String>>();

							// Only these keys are copied into the row map; a key missing from an
							// entry is stored as null.
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("t_id", hotclickmap.get(i).get("t_id"));
								map.put("t_num_dashang",
										hotclickmap.get(i).get("t_num_dashang"));
								map.put("t_tuijian",
										hotclickmap.get(i).get("t_tuijian"));
								map.put("t_u_id",
										hotclickmap.get(i).get("t_u_id"));
								map.put("t_date_mill",
										hotclickmap.get(i).get("t_date_mill"));
								map.put("u_pic", hotclickmap.get(i).get("u_pic"));
								map.put("t_images",
										hotclickmap.get(i).get("t_images"));
								map.put("date", hotclickmap.get(i).get("date"));
								map.put("t_q_id",
										hotclickmap.get(i).get("t_q_id"));
								map.put("t_title",
										hotclickmap.get(i).get("t_title"));
								map.put("t_shenhe",
										hotclickmap.get(i).get("t_shenhe"));
								map.put("t_address",
										hotclickmap.get(i).get("t_address"));
								map.put("t_date",
										hotclickmap.get(i).get("t_date"));
								map.put("t_type",
										hotclickmap.get(i).get("t_type"));
								map.put("u_name",
										hotclickmap.get(i).get("u_name"));
								map.put("t_num_pinglun",
										hotclickmap.get(i).get("t_num_pinglun"));
								map.put("u_level",
										hotclickmap.get(i).get("u_level"));
								map.put("t_desc",
										hotclickmap.get(i).get("t_desc"));

								arrlist_collect_third.add(map);
							}

							// A refresh shows the new page alone; only a load-more merges it with
							// the earlier rows.
							if (isAddMore) {

								// The insert index below equals the copy's current size in both
								// branches, for example 0 for an empty copy and 20 after one full
								// page, so addAll always appends.
								if (arrlist_collect_third.size() > 0) {
									int num = arrlist_collect_third_all.size();

									// append the new page behind the items already loaded
									arrlist_collect_third_all
											.addAll((num - 1) < 0 ? 0
													: arrlist_collect_third_all
															.size(),
													arrlist_collect_third);

									arrlist_collect_third = arrlist_collect_third_all;
									// Toasts are posted through messageHandler so they run on its
									// thread, queued ahead of message 11.
									messageHandler.post(
											new Runnable() {
												public void run() {
													if (getActivity() != null) Toast
															.makeText(
																	getActivity(),
																	"加载成功",
																	300).show();
												}
											});
								} else {
									// An empty page keeps the earlier rows on screen unchanged.
									arrlist_collect_third = arrlist_collect_third_all;
									messageHandler.post(
											new Runnable() {
												public void run() {
													if (getActivity() != null) Toast.makeText(
															getActivity(),
															"无更多加载内容",
															300).show();
												}
											});
								}
							}
							// Clearing both flags here lets the next refresh or load-more start.
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						// On a parse failure, a load-more falls back to the copied rows and steps
						// the page back, for example from 3 to 2, so the next load-more asks for
						// page 3 again.
						if (isAddMore) {
							arrlist_collect_third = arrlist_collect_third_all;
							pageCurrent--;
						}
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						messageHandler.sendMessage(message);
					}
				} else {
					// Same fallback as a parse error, used when the server returned nothing.
					if (isAddMore) {
						arrlist_collect_third = arrlist_collect_third_all;
						pageCurrent--;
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
	 * Closes the header and footer indicators and stamps the refresh time as HH:mm:ss. It is
	 * called right after a load starts, not when the load finishes.
	 */
	private void onLoad() {
		lv_community_list3.stopRefresh();
		lv_community_list3.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_community_list3.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Does nothing while either load is running. Otherwise it restarts from page 1,
				// and the new page replaces the list.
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
				// Does nothing while either load is running. Copying arrlist_shown lets the worker
				// append to the copy while the adapter keeps its own list untouched.
				if (!isAddMore && !isReash) {
					pageCurrent++;
					isdown = true;
					arrlist_collect_third_all = new ArrayList<HashMap<String, Object>>(arrlist_shown);
					postion = arrlist_collect_third_all.size();
					isAddMore = true;
					gettiezi();

				}
				onLoad();
			}
		}, 0);
	}
}
