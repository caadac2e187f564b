/*
 * Shows a paged ranking of users fetched from a web endpoint, with a header row for the signed-in
 * user's own rank. Requests run on plain threads and report back to the handler ha by message
 * code: 0 for failure, 11 for a list ready to show, and 22 for the user's own rank. ha then
 * updates the views on the main thread. The two list fields, the flags isReash and isAddMore, and
 * pageCurrent are shared between those threads and the pull callbacks. The pull callbacks set or
 * reset pageCurrent before calling getFuhao.
 */
package com.zaldavia.ejiale.community;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.zaldavia.ejiale.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityRichBangActivity extends BaseActivity implements
		Action, View.OnClickListener, XListView.IXListViewListener {

	private XListView lv_community_list;
	private ImageView iv_community_left;
	private ImageView iv_community_right;
	private CircleImageView clv_top_pic;
	private TextView tv_top_name;
	private TextView tv_top_address;
	private TextView tv_top_paihang;
	private RelativeLayout top;
	CommunityRichBangAdapter adapter;

	private String u_id = "";
	private String u_login = "";
	private View view;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	// 下拉刷新
	private Handler mHandler;
	/**
	 * One-based page number sent to the server. Load-more adds one, refresh and the right icon
	 * reset it to 1, and a failed load-more subtracts the one back.
	 */
	private int pageCurrent = 1;
	private int pageSize = 30;
	private int ismark = 1;
	/**
	 * Holds the rows just parsed, or the merged list after a load-more. Case 11 then makes
	 * arrlist_collect_all point at the same list.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	// 加载
	private Wating wating = new Wating();
	/**
	 * Set when a refresh or load-more starts, and cleared by getFuhao on every outcome, so a pull
	 * cannot start a second request while one is running.
	 */
	private boolean isReash = false;
	private boolean isAddMore = false;
	/**
	 * Row count before a load-more. isdown tells case 11 to scroll back near it once.
	 */
	private int postion;
	private boolean isdown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_community_fuhaobang);
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Falls back to "0" when no user id is stored.
		u_id = sp.getString("u_id", "0");
		findView();
		initData();
		setListen();
		getFuhao();
		
		// Only a "1" login flag fills and shows the own-rank header. Otherwise the header view is
		// still added to the list but hidden.
		u_login = sp.getString("userlogin", "0");
		if (u_login.equals("1")) {
			getMyFuhao();
			top.setVisibility(View.VISIBLE);
		} else {
			top.setVisibility(View.GONE);
		}
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		iv_community_right = (ImageView) findViewById(R.id.iv_community_right);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so initData can pass it to addHeaderView, which means findView
		// must run before initData.
		view = mInflater.inflate(R.layout.item_community_fuhaobang_top, null);
		clv_top_pic = (CircleImageView) view.findViewById(R.id.clv_top_pic);
		tv_top_name = (TextView) view.findViewById(R.id.tv_top_name);
		tv_top_address = (TextView) view.findViewById(R.id.tv_top_address);
		tv_top_paihang = (TextView) view.findViewById(R.id.tv_top_paihang);
		top = (RelativeLayout) view.findViewById(R.id.top);
	}

	@Override
	public void initData() {
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		// The header takes list position 0, so ranking rows start at position 1.
		lv_community_list.addHeaderView(view);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.iv_community_right:
			// Reloads the first page without checking or setting the in-flight flags.
			pageCurrent = 1;
			getFuhao();
			break;
		}
	}

	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply stops the dialog. When onCreate starts both requests, the first reply to
			// arrive closes it.
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				// Code 0 covers an empty reply, a parse error, or an own-rank reply whose state is
				// not "true".
				Toast.makeText(CommunityRichBangActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:
				adapter = new CommunityRichBangAdapter(
						CommunityRichBangActivity.this, arrlist_collect);
				// From here both fields name the adapter's list, which is why onLoadMore copies it
				// before the next load.
				arrlist_collect_all = arrlist_collect;
				lv_community_list.setAdapter(adapter);
				if (isdown) {
					// Example: with 30 rows before the load, postion is 30 and the selection moves
					// to 29.
					lv_community_list.setSelection(postion - 1);
					isdown = false;
				}
				adapter.notifyDataSetChanged();
				break;
			case 22:
				try {
					JSONObject jo1 = new JSONObject("" + msg.obj).getJSONObject("res");
					String imgurl = "http://api.example/app/" + jo1.getString("u_pic");
					imageLoader.displayImage(imgurl, clv_top_pic);
					tv_top_name.setText(jo1.getString("u_name"));
					tv_top_address.setText(jo1.getString("u_heibi") + "积分");
					tv_top_paihang.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhaobang_paihang2));
					// rownum is parsed as a float and rounded, so "7.0" shows as 7. Non-numeric
					// text lands in the catch, leaving the picture, name and points already set.
					tv_top_paihang.setText(Math.round(Float.parseFloat(jo1.getString("rownum")))+"");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				break;
			}

		}
	};

	private void getFuhao() {
		wating.startProgressDialog(this);
		// A fresh list for every request keeps the incoming page apart from the list the adapter
		// is showing.
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://api.example/app/"
						+ "users/getFuHaoBang", new String[] { "pageCurrent",
						"pageSize" }, new String[] { pageCurrent + "", pageSize + "" });
				if (res == null || "".equals(res)) {
					// Undoing the increment makes the next load-more ask for the same page again.
					if (isAddMore) {
						pageCurrent -= 1;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
				} else {
					try {
						String hotclick = new JSONObject(res).getString("res");
						String hotclicks = new JSONObject(hotclick).getString("Listdates");
						// The server may send the text "null" for no rows. The list then stays
						// empty, and a refresh shows an empty ranking.
						if (hotclicks != null && !"null".equals(hotclicks)) {
							List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("u_pic", hotclickmap.get(i).get("u_pic"));
								map.put("u_heibi", hotclickmap.get(i).get("u_heibi"));
								map.put("u_id", hotclickmap.get(i).get("u_id"));
								map.put("u_name", hotclickmap.get(i).get("u_name"));
								arrlist_collect.add(map);
							}
						}
							if (isAddMore) {
								if (arrlist_collect.size() > 0) {
									// The index always works out to the current size (0 when the
									// list is empty), so new rows go at the end.
									arrlist_collect_all.addAll(arrlist_collect_all.size() - 1 < 0 ? 0 : arrlist_collect_all.size(), arrlist_collect);
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													CommunityRichBangActivity.this,
													"加载成功",
													300).show();
										}
									});
								} else {
									arrlist_collect = arrlist_collect_all;

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													CommunityRichBangActivity.this,
																	"无更多加载内容",
													300).show();
										}
									});
								}
							}
							// Flags are cleared before message 11 is sent, so the pull callbacks
							// are free again once the list is shown.
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							ha.sendMessage(message);

					} catch (Exception e) {
						if (isAddMore) {
							pageCurrent -= 1;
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
		}).start();
	}
	
	private void getMyFuhao() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://api.example/app/" + "users/getMyFuHaoBang",
						new String[] {"u_id"}, new String[] { u_id });
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Code 22 is sent only for a non-empty res with state "true". The whole
						// reply goes in obj, and case 22 parses it again.
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							ha.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							ha.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				}
			}
		}).start();
	}

	private void onLoad() {
		// Called right after a request is started, not when it returns, so the pull indicator
		// stops before the data arrives.
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_community_list.setRefreshTime(time);
	}
	@Override
	public void onRefresh() {
		// A zero delay runs the body on the main thread after the current callback returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Does nothing while a refresh or load-more is still waiting for its reply.
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;
					getFuhao();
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
				// isAddMore blocks another load-more until the reply clears it. The current list
				// is copied into arrlist_collect_all before getFuhao replaces arrlist_collect.
				if (!isAddMore && !isReash) {
					pageCurrent = pageCurrent + 1;
					isdown = true;
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
					postion = arrlist_collect_all.size();
					isAddMore = true;
					getFuhao();
				}
				onLoad();
			}
		}, 0);

	}

}
