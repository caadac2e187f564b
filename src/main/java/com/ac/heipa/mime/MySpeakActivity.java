/*
 * Shows the signed-in user's own posts or own replies in one pull-to-refresh list. The user can
 * switch between the two tabs, open an item, or enter an edit mode to pick items and delete them.
 * getTiezi and getFayan run a POST on a worker thread, turn the JSON into row maps that carry an
 * "isclick" flag, and swap the row lists held in fields. They then send message 11 to the handler
 * ha, which picks one of four adapters from ismark and from the parity of that tab's edit counter.
 * delete posts comma-joined ids, and on success sends 22 so the handler reloads page 1 of the
 * current tab.
 */
package com.ac.heipa.mime;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.tiezi.TieziMainActivity;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的圈发言
 */
public class MySpeakActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {

	private ImageView back;// 返回

	private TextView tv_head_ctrl;// 编辑

	private XListView lv_community_list;// 列表显示内容

	private RelativeLayout rl_delete;// 删除父布局

	private TextView cb_cheak_all;// 全选

	private TextView tv_delete;// 删除

	private TextView tv_my_tiezi;// 我的贴子

	private TextView tv_my_reply;// 我的回复

	private LinearLayout kong;// 空白提示

	// 刷新页面
	private Handler mHandler;

	/**
	 * 编辑控制标记（帖子，回复）
	 */
	private int biaoji_one = 1;
	/**
	 * Edit counters, one per tab: an odd value means browse mode and an even value means edit
	 * mode. Each tap of the header button increments the counter of the current tab only, so the
	 * posts tab and the replies tab keep separate edit states.
	 */
	private int biaoji_two = 1;

	/**
	 * 全选标记（帖子，回复）
	 */
	private int biaoji_quanxian_one = 1;
	/**
	 * Select-all counters, one per tab. They start at 1, so the first tap of the select-all
	 * control makes the value even and selects every row.
	 */
	private int biaoji_quanxian_two = 1;

	/**
	 * adapter and adapter2 show posts in browse and edit mode; adapter3 and adapter4 show replies
	 * in the same two modes. Whichever fits the current tab and mode is rebuilt by the handler or
	 * by the header button.
	 */
	MySpeakAdapter adapter;
	MySpeakAdapter2 adapter2;
	MySpeakAdapter3 adapter3;
	MySpeakAdapter4 adapter4;

	/**
	 * 选择的帖子ID和回复ID
	 */
	private String t_id = "";
	/**
	 * Comma-joined ids of the selected rows, or an empty string when nothing is selected; they are
	 * sent unchanged to the delete endpoint. Rows with ids 5 and 9 flagged give "5,9".
	 */
	private String c_id = "";

	/**
	 * Read from the "userinfo" preferences in onCreate, with "0" when no value is stored; every
	 * request sends it.
	 */
	private String u_id;// 用户ID

	/**
	 * 提示
	 */
	private Wating wating = new Wating();

	/**
	 * 分页
	 */
	private int pageCurrent = 1;
	/**
	 * Each request asks for 30 rows. Load-more increments pageCurrent, a failed load-more rolls it
	 * back by one, and switching tabs, refreshing or deleting resets it to 1.
	 */
	private int pageSize = 30;

	/**
	 * 模块标记 1，我的帖子 2，我的回复
	 */
	private int ismark = 1;

	/**
	 * Rows for the posts tab from the latest fetch; getTiezi replaces this reference rather than
	 * editing the list in place.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();

	/**
	 * Copy of arrlist_collect taken when a load-more starts; the next page is appended to this
	 * copy.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();

	/**
	 * List handed to the posts adapters; the handler points it at arrlist_collect when message 11
	 * arrives.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();

	/**
	 * Replies-tab counterparts of the three post lists above, filled by getFayan and used in the
	 * same way.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_h = new ArrayList<HashMap<String, Object>>();

	private ArrayList<HashMap<String, Object>> arrlist_collect_h_all = new ArrayList<HashMap<String, Object>>();

	private ArrayList<HashMap<String, Object>> arrlist_shown_h = new ArrayList<HashMap<String, Object>>();

	/**
	 * Row count before a load-more. After the page arrives, the handler selects postion - 1, so
	 * with 30 rows kept the list jumps to index 29, the last old row.
	 */
	private int postion;

	/**
	 * Held in a field so the listeners of the dialog's buttons can dismiss it.
	 */
	AlertDialog alertDialog;

	/**
	 * Handles messages sent from the worker threads. Code 0 shows a network-delay toast, 11
	 * redraws the list, and 22 carries a delete response. Every message first stops the progress
	 * dialog started by the fetch or delete that sent it.
	 */
	private Handler ha = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(MySpeakActivity.this, "网络有延时，请移步到网络好的地方",
						200).show();
				break;
			case 11:
				if (ismark == 1) {
					// Re-pointing the shown list before building the adapter makes the adapter
					// show the rows of the latest fetch.
					arrlist_shown = arrlist_collect;

					if (biaoji_one % 2 == 1) {// 帖子，不编辑
						// An empty result hides the list and shows the placeholder instead.
						if (arrlist_collect.size() == 0) {
							kong.setVisibility(View.VISIBLE);
							lv_community_list.setVisibility(View.GONE);
						} else {
							kong.setVisibility(View.GONE);
							lv_community_list.setVisibility(View.VISIBLE);
							adapter = new MySpeakAdapter(MySpeakActivity.this,
									arrlist_shown);

							lv_community_list.setAdapter(adapter);

							// isdown is set only by onLoadMore, so the jump to the old last row
							// happens once per load-more and not on a refresh.
							if (isdown) {
								lv_community_list.setSelection(postion - 1);
								isdown = false;
							}
							adapter.notifyDataSetChanged();

						}

					} else {// 帖子，编辑

						// Same handling as browse mode, but with the edit adapter so rows can be
						// picked.
						if (arrlist_collect.size() == 0) {
							kong.setVisibility(View.VISIBLE);
							lv_community_list.setVisibility(View.GONE);
						} else {
							kong.setVisibility(View.GONE);
							lv_community_list.setVisibility(View.VISIBLE);
							adapter2 = new MySpeakAdapter2(MySpeakActivity.this,
									arrlist_shown);
							lv_community_list.setAdapter(adapter2);

							if (isdown) {
								lv_community_list.setSelection(postion - 1);
								isdown = false;
							}
							adapter2.notifyDataSetChanged();

						}

					}
				} else {
					// Replies tab: the same four cases, driven by biaoji_two and the reply lists.
					arrlist_shown_h = arrlist_collect_h;

					if (biaoji_two % 2 == 1) {// 回复，不编辑

						if (arrlist_collect_h.size() == 0) {
							kong.setVisibility(View.VISIBLE);
							lv_community_list.setVisibility(View.GONE);
						} else {
							kong.setVisibility(View.GONE);

							lv_community_list.setVisibility(View.VISIBLE);
							adapter3 = new MySpeakAdapter3(MySpeakActivity.this,
									arrlist_shown_h);
							lv_community_list.setAdapter(adapter3);

							if (isdown) {
								lv_community_list.setSelection(postion - 1);
								isdown = false;
							}
							adapter3.notifyDataSetChanged();
						}
					} else {// 回复，编辑

						if (arrlist_collect_h.size() == 0) {
							kong.setVisibility(View.VISIBLE);
							lv_community_list.setVisibility(View.GONE);
						} else {
							kong.setVisibility(View.GONE);

							lv_community_list.setVisibility(View.VISIBLE);
							adapter4 = new MySpeakAdapter4(MySpeakActivity.this,
									arrlist_shown_h);
							lv_community_list.setAdapter(adapter4);

							if (isdown) {
								lv_community_list.setSelection(postion - 1);
								isdown = false;
							}
							adapter4.notifyDataSetChanged();
						}
					}
				}

				break;
			case 22:
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					// msg.obj is the delete response text, and "2000" in its res field means the
					// items were deleted. The tab is reloaded from page 1, its edit counter is
					// forced to 2 to stay in edit mode, and the old ids are cleared. Parse errors
					// are dropped, leaving the list as it was.
					if (jo.getString("res").equals("2000")) {// 删除成功，调用接口刷新列表
						pageCurrent = 1;
						if (ismark == 1) {
							getTiezi();
							biaoji_one = 2;
							t_id = "";
						} else {
							getFayan();
							biaoji_two = 2;
							c_id = "";
						}
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: u_id is read before getTiezi uses it, and views are found before initData
		// and setListen touch them. The first page of posts is loaded last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_speak);

		SharedPreferences globalVariablesSharedPreferences = getSharedPreferences(
				"userinfo", MODE_PRIVATE);
		u_id = globalVariablesSharedPreferences.getString("u_id", "0");
		findView();
		initData();
		setListen();

		getTiezi();

	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		tv_head_ctrl = (TextView) findViewById(R.id.tv_head_ctrl);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
		cb_cheak_all = (TextView) findViewById(R.id.cb_cheak_all);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_my_tiezi = (TextView) findViewById(R.id.tv_my_tiezi);
		tv_my_reply = (TextView) findViewById(R.id.tv_my_reply);

		kong = (LinearLayout) findViewById(R.id.kong);
	}

	@Override
	public void initData() {
		// Posts the refresh and load-more work to the main queue.
		mHandler = new Handler();

		lv_community_list.setXListViewListener(this);
		// Turns on the list's load-more so onLoadMore can be called.
		lv_community_list.setPullLoadEnable(true);

	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		tv_head_ctrl.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		cb_cheak_all.setOnClickListener(this);
		tv_my_tiezi.setOnClickListener(this);
		tv_my_reply.setOnClickListener(this);
		lv_community_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The code subtracts one from the clicked position, so position 1 maps to
						// row 0 of the shown list.
						if (ismark == 1) {
							// In edit mode a click flips the row's isclick between "0" and "1".
							// t_id is then rebuilt from all flagged rows in list order, so rows 0
							// and 2 with ids 7 and 12 give "7,12".
							if (biaoji_one % 2 == 0) {
								String isclick = arrlist_shown.get(arg2 - 1)
										.get("isclick").toString();
								if (isclick.equals("0")) {
									arrlist_shown.get(arg2 - 1).put(
											"isclick", "1");
								} else if (isclick.equals("1")) {
									arrlist_shown.get(arg2 - 1).put(
											"isclick", "0");
								}
								adapter2.notifyDataSetChanged();

								// 选择的帖子编号
								t_id = "";
								for (int i = 0; i < arrlist_shown.size(); i++) {
									String isclick1 = arrlist_shown.get(i)
											.get("isclick").toString();
									if (isclick1.equals("1")) {

										if (t_id.equals("")) {
											t_id += arrlist_shown.get(i).get(
													"t_id");
										} else {
											t_id += "," + arrlist_shown.get(i)
													.get("t_id");
										}

									}
								}
							} else {
								// In browse mode a click opens the post screen for that row's
								// t_id, with q_title set to "0".
								Intent intent = new Intent(MySpeakActivity.this,
										TieziMainActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("t_id", arrlist_shown
										.get(arg2 - 1).get("t_id").toString());
								bundle.putString("q_title", "0");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						} else {// 回复
							// Replies tab: selection builds c_id in the same way. Opening a reply
							// starts the post screen with the reply's t_id.
							if (biaoji_two % 2 == 0) {
								String isclick = arrlist_shown_h.get(
										arg2 - 1).get("isclick").toString();
								if (isclick.equals("0")) {
									arrlist_shown_h.get(arg2 - 1).put(
											"isclick", "1");
								} else if (isclick.equals("1")) {
									arrlist_shown_h.get(arg2 - 1).put(
											"isclick", "0");
								}
								adapter4.notifyDataSetChanged();

								// 选择的回复编号
								c_id = "";
								for (int i = 0; i < arrlist_shown_h.size(); i++) {
									String isclick1 = arrlist_shown_h.get(i)
											.get("isclick").toString();
									if (isclick1.equals("1")) {

										if (c_id.equals("")) {
											c_id += arrlist_shown_h.get(i)
													.get("c_id");
										} else {
											c_id += ","
													+ arrlist_shown_h.get(i)
															.get("c_id");
										}

									}
								}
							} else {
								Intent intent = new Intent(MySpeakActivity.this,
										TieziMainActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("t_id", arrlist_shown_h
										.get(arg2 - 1).get("t_id").toString());
								bundle.putString("q_title", "0");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}

					}
				});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:// 返回

			finish();
			break;

		case R.id.tv_head_ctrl:// 编辑

			// Both id strings are cleared whenever the mode toggles, so a delete after toggling
			// sends only ids picked afterwards.
			t_id = "";
			c_id = "";

			if (ismark == 1) {// 帖子
				// The new counter value decides the mode. A fresh adapter is built on the shown
				// list, and the delete bar appears only in edit mode.
				biaoji_one++;
				if (biaoji_one % 2 == 0) {// 编辑

					tv_head_ctrl.setText("取消");
					adapter2 = new MySpeakAdapter2(this, arrlist_shown);
					lv_community_list.setAdapter(adapter2);
					rl_delete.setVisibility(View.VISIBLE);

				} else {// 不编辑
					tv_head_ctrl.setText("编辑");
					adapter = new MySpeakAdapter(this, arrlist_shown);
					lv_community_list.setAdapter(adapter);
					rl_delete.setVisibility(View.GONE);
				}
			} else {// 回复
				biaoji_two++;
				if (biaoji_two % 2 == 0) {// 编辑

					tv_head_ctrl.setText("取消");
					adapter4 = new MySpeakAdapter4(this, arrlist_shown_h);
					lv_community_list.setAdapter(adapter4);
					rl_delete.setVisibility(View.VISIBLE);

				} else {// 不编辑
					tv_head_ctrl.setText("编辑");
					adapter3 = new MySpeakAdapter3(this, arrlist_shown_h);
					lv_community_list.setAdapter(adapter3);
					rl_delete.setVisibility(View.GONE);
				}
			}

			break;

		case R.id.cb_cheak_all:// 全选/不全选

			// Select-all rebuilds the ids from scratch.
			t_id = "";
			c_id = "";

			if (ismark == 1) {// 帖子
				biaoji_quanxian_one++;
				if (biaoji_quanxian_one % 2 == 0) {
					// 全选
					Drawable drawable = getResources().getDrawable(
							R.drawable.checkbox_true);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					cb_cheak_all.setCompoundDrawables(drawable, null, null,
							null);

					// Every row is flagged and its id appended with a trailing comma, which the
					// substring then drops: ids 3 and 4 give "3,4," and then "3,4". With no rows
					// the string stays empty.
					for (int i = 0; i < arrlist_collect.size(); i++) {
						arrlist_collect.get(i).put("isclick", "1");
						t_id += arrlist_collect.get(i).get("t_id") + ",";
					}
					if (!t_id.equals("")) {
						t_id = t_id.substring(0, t_id.length() - 1);
					}

				} else {// 不全选
					// 取消全选
					Drawable drawable = getResources().getDrawable(
							R.drawable.checkbox);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					cb_cheak_all.setCompoundDrawables(drawable, null, null,
							null);

					for (int i = 0; i < arrlist_collect.size(); i++) {
						arrlist_collect.get(i).put("isclick", "0");
					}
				}
				// Only the edit adapter is refreshed here.
				adapter2.notifyDataSetChanged();
			} else {// 回复
				biaoji_quanxian_two++;
				if (biaoji_quanxian_two % 2 == 0) {
					// 全选
					Drawable drawable = getResources().getDrawable(
							R.drawable.checkbox_true);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					cb_cheak_all.setCompoundDrawables(drawable, null, null,
							null);

					for (int i = 0; i < arrlist_collect_h.size(); i++) {
						arrlist_collect_h.get(i).put("isclick", "1");
						c_id += arrlist_collect_h.get(i).get("c_id") + ",";
					}
					if (!c_id.equals("")) {
						c_id = c_id.substring(0, c_id.length() - 1);
					}

				} else {// 不全选
					// 取消全选
					Drawable drawable = getResources().getDrawable(
							R.drawable.checkbox);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					cb_cheak_all.setCompoundDrawables(drawable, null, null,
							null);

					for (int i = 0; i < arrlist_collect_h.size(); i++) {
						arrlist_collect_h.get(i).put("isclick", "0");
					}
				}
				adapter4.notifyDataSetChanged();
			}

			break;

		case R.id.tv_delete:// 删除

			// setContentView is called after show(), so the custom layout replaces the dialog's
			// default content.
			alertDialog = new AlertDialog.Builder(MySpeakActivity.this)
					.create();
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			Window window = alertDialog.getWindow();
			// 使用window.setContentView,替换整个对话框窗口的布局
			window.setContentView(R.layout.dialog_white);
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setAttributes(lp);

			TextView tv_context = (TextView) window
					.findViewById(R.id.tv_context);
			tv_context.setText("确定删除？");

			final TextView tv_sure = (TextView) window
					.findViewById(R.id.tv_sure);
			tv_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// delete only starts a worker thread, so the dialog closes at once while the
					// request runs.
					delete();
					alertDialog.dismiss();
				}
			});
			TextView tv_notsure = (TextView) window
					.findViewById(R.id.tv_notsure);
			tv_notsure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					alertDialog.dismiss();
				}
			});

			break;

		case R.id.tv_my_tiezi:// 我的帖子
			// Switching tabs resets the page and restores this tab's own edit state on the header
			// and delete bar before reloading its rows.
			ismark = 1;
			pageCurrent = 1;

			tv_my_tiezi.setTextColor(getResources().getColor(R.color.orange));
			tv_my_reply.setTextColor(getResources().getColor(
					R.color.real_black));

			if (biaoji_one % 2 == 0) {// 编辑
				tv_head_ctrl.setText("取消");
				rl_delete.setVisibility(View.VISIBLE);
			} else {// 不编辑
				tv_head_ctrl.setText("编辑");
				rl_delete.setVisibility(View.GONE);
			}

			getTiezi();
			break;
		case R.id.tv_my_reply:// 我的回复
			// Same as the posts tab, but for replies and biaoji_two.
			ismark = 2;
			pageCurrent = 1;

			tv_my_tiezi.setTextColor(getResources()
					.getColor(R.color.real_black));
			tv_my_reply.setTextColor(getResources().getColor(R.color.orange));

			if (biaoji_two % 2 == 0) {// 编辑
				tv_head_ctrl.setText("取消");
				rl_delete.setVisibility(View.VISIBLE);
			} else {// 不编辑
				tv_head_ctrl.setText("编辑");
				rl_delete.setVisibility(View.GONE);
			}
			getFayan();
			break;
		}
	}

	private int p;

	/**
	 * 是否刷新
	 */
	private boolean isReash;
	/**
	 * isAddMore is true while a load-more fetch runs, and isReash while a refresh runs; the fetch
	 * threads clear both on each exit path. isdown asks the handler to jump back to the old last
	 * row once.
	 */
	private boolean isAddMore;
	private boolean isdown;

	/**
	 * Starts the progress dialog on the calling thread, then posts page, size and user id on a new
	 * thread. The reply holds a JSON string under "res", and that string holds the row list under
	 * "Listdates". newList is local, so each call fills its own list.
	 */
	private void getTiezi() {
		wating.startProgressDialog(this);

		final ArrayList<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();

		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://app.example/app/quanzi/getTieZiByMe", new String[] {
						"pageCurrent", "pageSize", "u_id" }, new String[] {
						pageCurrent + "", pageSize + "", u_id });

				// An empty or null reply undoes a load-more's page increment, clears the flags and
				// reports message 0.
				if (res == null || "".equals(res)) {
					if (isAddMore) {
						pageCurrent = pageCurrent - 1;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
					return;
				}
				try {
					JSONObject jo = new JSONObject(res);
					String hotclick = jo.getString("res");
					JSONObject jobject = new JSONObject(hotclick);
					String hotclicks = jobject.getString("Listdates");

					// A "null" row list means no rows: a load-more keeps the earlier rows, while a
					// fresh load shows an empty list.
					if (hotclicks == null || "null".equals(hotclicks)) {
						if (isAddMore) {
							arrlist_collect = arrlist_collect_all;
						} else {
							arrlist_collect = newList;
						}
						isAddMore = false;
						isReash = false;
						ha.sendEmptyMessage(11);
						return;
					}
					// Each row keeps four fields, plus an "isclick" flag of "0" so every fetched
					// row starts unselected.
					List<Map<String, String>> hotclickmap = JsonTool
							.getListByJson(hotclicks, 11);
					for (int i = 0; i < hotclickmap.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("t_id", hotclickmap.get(i).get("t_id"));
						map.put("t_shenhe", hotclickmap.get(i).get("t_shenhe"));
						map.put("date", hotclickmap.get(i).get("date"));
						map.put("t_title", hotclickmap.get(i).get("t_title"));

						map.put("isclick", "0");
						newList.add(map);
					}
					if (isAddMore) {
						if (newList.size() > 0) {
							// The index works out to the current size in every case (0 for an
							// empty list, n otherwise), so new rows go after the kept ones. For
							// example, 30 kept and 30 new give 60.
							arrlist_collect_all
									.addAll(	arrlist_collect_all.size() -1 <0 ?0: arrlist_collect_all.size(), newList);

							arrlist_collect = arrlist_collect_all;
							// Toasts are posted with runOnUiThread because this code runs on the
							// worker thread.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(MySpeakActivity.this, "加载成功",
											300).show();

								}
							});

						} else {
							arrlist_collect = arrlist_collect_all;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(MySpeakActivity.this,
											"无更多加载内容", 300).show();

								}
							});
						}

					} else {
						// A refresh or first load replaces the rows outright.
						arrlist_collect = newList;
					}

					// Flags are cleared before the message is sent, so a refresh or load-more
					// started after the redraw is not blocked.
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 11;
					message.obj = res;
					ha.sendMessage(message);

				} catch (Exception e) {
					// Any parse failure is treated like a network failure, with the same rollback
					// and message 0.
					if (isAddMore) {
						pageCurrent = pageCurrent - 1;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
				}

			}
		}).start();
	}

	/**
	 * Same flow as getTiezi for the replies tab, with its own endpoint. Each row keeps more
	 * fields, including the c_id that delete sends and the t_id used to open the parent post.
	 */
	private void getFayan() {
		wating.startProgressDialog(this);

		final ArrayList<HashMap<String, Object>> newList_h = new ArrayList<HashMap<String, Object>>();

		new Thread(new Runnable() {
			@Override
			public void run() {

				String res = ConnectWeb.sendPost("http://app.example/app/quanzi/getMyComment", new String[] {
						"pageCurrent", "pageSize", "u_id" }, new String[] {
						pageCurrent + "", pageSize + "", u_id });
				if (res == null || "".equals(res)) {
					if (isAddMore) {
						pageCurrent = pageCurrent - 1;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
					return;
				}
				try {
					JSONObject jo = new JSONObject(res);
					String hotclick = jo.getString("res");
					JSONObject jobject = new JSONObject(hotclick);
					String hotclicks = jobject.getString("Listdates");

					// A "null" list keeps the earlier replies on load-more and shows an empty list
					// otherwise.
					if (hotclicks == null || "null".equals(hotclicks)) {
						if (isAddMore) {
							arrlist_collect_h = arrlist_collect_h_all;
						} else {
							arrlist_collect_h = newList_h;
						}
						isAddMore = false;
						isReash = false;
						ha.sendEmptyMessage(11);
						return;
					}
					List<Map<String, String>> hotclickmap = JsonTool
							.getListByJson(hotclicks, 11);
					for (int i = 0; i < hotclickmap.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("c_desc", hotclickmap.get(i).get("c_desc"));
						map.put("t_id", hotclickmap.get(i).get("t_id"));
						map.put("t_shenhe", hotclickmap.get(i).get("t_shenhe"));
						map.put("c_id", hotclickmap.get(i).get("c_id"));
						map.put("date", hotclickmap.get(i).get("date"));
						map.put("c_date", hotclickmap.get(i).get("c_date"));
						map.put("t_title", hotclickmap.get(i).get("t_title"));
						map.put("u_pic", hotclickmap.get(i).get("u_pic"));
						map.put("t_q_id", hotclickmap.get(i).get("t_q_id"));
						map.put("c_zans", hotclickmap.get(i).get("c_zans"));
						map.put("q_title", hotclickmap.get(i).get("q_title"));
						map.put("u_name", hotclickmap.get(i).get("u_name"));

						map.put("isclick", "0");
						newList_h.add(map);
					}
					if (isAddMore) {
						if (newList_h.size() > 0) {
							// As with posts, the index equals the current size, so the next page
							// is appended.
							arrlist_collect_h_all.addAll(
									
									arrlist_collect_h_all.size() -1 <0 ?0: arrlist_collect_h_all.size(),
											newList_h);
	
							arrlist_collect_h = arrlist_collect_h_all;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(MySpeakActivity.this, "加载成功",
											300).show();

								}
							});

						} else {
							arrlist_collect_h = arrlist_collect_h_all;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(MySpeakActivity.this,
											"无更多加载内容", 300).show();

								}
							});
						}

					} else {
						arrlist_collect_h = newList_h;
					}

					isAddMore = false;
					isReash = false;

					Message message = Message.obtain();
					message.what = 11;
					message.obj = res;
					ha.sendMessage(message);

				} catch (Exception e) {
					// The rollback keeps pageCurrent pointing at the last page that loaded.
					if (isAddMore) {
						pageCurrent = pageCurrent - 1;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
				}

			}
		}).start();
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// Stops both list spinners and stamps the time as HH:mm:ss. The callers run this right
		// after starting a fetch, not when it finishes.
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Date(System.currentTimeMillis()));
		lv_community_list.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A refresh is ignored while another fetch runs, but onLoad still stops the
				// spinner.
				if (!isReash && !isAddMore) {// 刷新
					isReash = true;
					pageCurrent = 1;
					switch (ismark) {
					case 1:
						getTiezi();
						break;
					case 2:
						getFayan();
						break;
					}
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
				// Load-more goes to the next page only when no fetch is running. It snapshots the
				// current rows into the _all list and records their count for the scroll position.
				if (!isAddMore && !isReash) {
					pageCurrent = pageCurrent + 1;
					isdown = true;
					isAddMore = true;

					switch (ismark) {
					case 1:
						// The copy gives the fetch a separate list to append to, while the adapter
						// keeps the list it was given.
						arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
						postion = arrlist_collect_all.size();

						getTiezi();
						break;
					case 2:
						arrlist_collect_h_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_h);
						postion = arrlist_collect_h_all.size();

						getFayan();
						break;
					}
				}
				onLoad();
			}
		}, 0);

	}

	/**
	 * Picks the endpoint from ismark and sends the user id with the comma-joined ids of the
	 * current tab.
	 */
	private void delete() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				if (ismark == 1) {
					 res = ConnectWeb.sendPost("http://app.example/app/quanzi/delMyTieZi",
							new String[] { "u_id", "t_id" }, new String[] {
									u_id, t_id });
				} else {
					res = ConnectWeb.sendPost("http://app.example/app/quanzi/delMyTieZiComment",
							new String[] { "u_id", "c_id" }, new String[] {
									u_id, c_id });
				}

				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Message 22 is sent only when the reply is non-empty, its res field is
						// non-empty and state is "true"; otherwise message 0 is sent. The handler
						// then checks res for "2000".
						if ("".equals(join_state) || !"true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							ha.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							ha.sendMessage(message);
						}

					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				} else {
					// A null or empty reply is reported as message 0 with no payload.
					Message message = Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				}
			}
		}).start();
	}
}
