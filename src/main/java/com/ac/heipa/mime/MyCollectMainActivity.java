/*
 * Shows the signed-in user's collected posts and goods in one pull-to-refresh list, switching
 * between them with ismark (1 posts, 2 goods). getDangqianTicket and getLishiTicket fetch a page
 * on a worker thread, build row maps that carry an isclick flag, and hand control back to
 * resultHandler, which swaps in the loaded list and a fresh adapter. An edit mode, toggled by
 * parity counters, swaps in selectable adapters whose checked ids are joined into o_id;
 * removecollectpro sends those ids and, on a 2000 reply, resultHandler reloads the current tab.
 * The flags isReash and isAddMore keep refreshes and load-mores from overlapping, and each loader
 * clears them on every reply path.
 */
package com.ac.heipa.mime;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.Navigation_MainActivity;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.shop.GoodsDetailsActivity;
import com.zaldavia.ejiale.tiezi.TieziMainActivity;
import com.zaldavia.ejiale.title.BaseActivity;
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

/**
 * Implements Action's findView, initData and setListen, which onCreate calls in that order, plus
 * the list's refresh and load-more callbacks.
 */
public class MyCollectMainActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Shared progress dialog: each request starts it, and resultHandler stops it when any message
	 * arrives.
	 */
	private Wating wating = new Wating();

	private View view;

	// list adapters
	MyCollectTieziAdapter adapter; // posts
	MyCollectGoodsAdapter adapter2; // goods
	// adapters in edit mode
	MyCollectTieziAdapter2 adapter3; // posts
	MyCollectGoodsAdapter2 adapter4; // goods

	AlertDialog alertDialog;

	private RelativeLayout kong, rl_delete;
	private XListView lv_community_list;
	private ImageView back;
	private TextView tv_head_ctrl, tv_head_middle, tv_collect_tiezi,
			 tv_collect_shop,  tv_go_exchange,
			cb_cheak_all,
			tv_delete;
	private String u_id;
	/**
	 * isAddMore and isReash stay true while a load-more or refresh is in flight, and the loader
	 * threads clear them. isdown asks the next list-loaded message to scroll to postion - 1.
	 */
	private boolean isAddMore, isdown,
	isReash;

	private int p;

	/**
	 * pageCurrent is reset to 1 on a tab switch or refresh, and only onLoadMore increments it.
	 * pageSize is sent unchanged with every list request.
	 */
	private int pageCurrent = 1,
			pageSize = 30,
			ismark = 2; // 1: posts, 2: goods

	// odd/even counters toggling edit mode and select-all state
	private int biaoji_one = 1, biaoji_two = 1,
			biaoji_quanxian_one = 1,
			biaoji_quanxian_two = 1;

	/**
	 * Row count held before a load-more. Once the next page arrives, the list is scrolled to
	 * postion - 1, the last row that was already loaded.
	 */
	private int postion;

	String o_id = ""; // comma separated ids of selected items

	private Handler mHandler;

	/**
	 * arrlist_collect and arrlist_collect_h hold the current posts and goods, or all rows loaded
	 * so far after a load-more. The _all lists are snapshots taken by onLoadMore, and the next
	 * page is appended to them.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>(),
			arrlist_collect_all = new ArrayList<HashMap<String, Object>>(),
			arrlist_collect_h = new ArrayList<HashMap<String, Object>>(),
			arrlist_collect_h_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * Lists the adapters display. resultHandler points them at the same object as arrlist_collect
	 * or arrlist_collect_h, so an isclick flag set through either name is seen by both until a
	 * loader starts a new list.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>(),
			arrlist_shown_h = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect_main);
		// The user id comes from the userinfo preferences, defaults to "0" when absent, and is
		// sent with every request.
		SharedPreferences spf = getSharedPreferences("userinfo", MODE_PRIVATE);
		u_id = spf.getString("u_id", "0");
		findView();
		initData();
		setListen();
		
		// ismark starts at 2, so the goods list loads first.
		getLishiTicket();
		
	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);

		tv_collect_tiezi = (TextView) findViewById(R.id.tv_collect_tiezi);

		tv_collect_shop = (TextView) findViewById(R.id.tv_collect_shop);

		kong = (RelativeLayout) findViewById(R.id.kong);
		tv_go_exchange = (TextView) findViewById(R.id.tv_go_exchange);

		rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
		cb_cheak_all = (TextView) findViewById(R.id.cb_cheak_all);
		tv_delete = (TextView) findViewById(R.id.tv_delete);

		tv_head_ctrl = (TextView) findViewById(R.id.tv_head_ctrl);

	}

	@Override
	public void initData() {

		tv_head_middle.setText("\u6211\u7684\u6536\u85cf");

		tv_head_ctrl.setVisibility(View.VISIBLE);

		// Handler on the UI thread, used only to post the refresh and load-more work with zero
		// delay.
		mHandler = new Handler();

		lv_community_list.setXListViewListener(this);
		// Enables the pull-up gesture that triggers onLoadMore.
		lv_community_list.setPullLoadEnable(true);

	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		tv_go_exchange.setOnClickListener(this);

		tv_collect_tiezi.setOnClickListener(this);

		tv_collect_shop.setOnClickListener(this);

		tv_head_ctrl.setOnClickListener(this);

		cb_cheak_all.setOnClickListener(this);

		tv_delete.setOnClickListener(this);

		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A click means different things by mode. In edit mode (even counter) it flips the
				// row's isclick and rebuilds o_id; otherwise it opens the post or goods details.
				switch (ismark) {
				case 1:
					// The click position runs one ahead of the row index, hence arg2 - 1
					// throughout both listeners.
					if (biaoji_one % 2 == 0) {
						// toggle selection of the clicked item
						String isclick = arrlist_shown.get(arg2 - 1)
								.get("isclick").toString();

						if (isclick.equals("0")) {
							arrlist_shown.get(arg2 - 1).put("isclick", "1");
						} else if (isclick.equals("1")) {
							arrlist_shown.get(arg2 - 1).put("isclick", "0");
						}

						adapter3.notifyDataSetChanged();

						// o_id is rebuilt from all selected rows rather than patched, so its order
						// follows the list. For example, selected rows with t_id 5 and 9 give
						// "5,9".
						o_id = "";
						for (int i = 0; i < arrlist_shown.size(); i++) {
							if (arrlist_shown.get(i).get("isclick")
									.toString().equals("1")) {
								if (o_id.equals("")) {
									o_id += arrlist_shown.get(i).get("t_id");
								} else {
									o_id += ("," + arrlist_shown.get(i).get(
											"t_id"));
								}

							}
						}

					} else {

						// Outside edit mode, the post's t_id and q_title go to the post screen in
						// a Bundle.
						Intent intent = new Intent(getApplicationContext(),
								TieziMainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("t_id",
								arrlist_shown.get(arg2 - 1).get("t_id")
										.toString());
						bundle.putString("q_title",
								arrlist_shown.get(arg2 - 1).get("q_title")
										.toString());
						intent.putExtras(bundle);
						startActivity(intent);
					}

					break;

				case 2:

					if (biaoji_two % 2 == 0) {
						// toggle selection of the clicked item
						String isclick = arrlist_shown_h.get(arg2 - 1)
								.get("isclick").toString();

						if (isclick.equals("0")) {
							arrlist_shown_h.get(arg2 - 1)
									.put("isclick", "1");
						} else if (isclick.equals("1")) {
							arrlist_shown_h.get(arg2 - 1)
									.put("isclick", "0");
						}

						adapter4.notifyDataSetChanged();

						// Same rebuild for goods, joining p_id values instead of t_id.
						o_id = "";
						for (int i = 0; i < arrlist_shown_h.size(); i++) {
							if (arrlist_shown_h.get(i).get("isclick")
									.toString().equals("1")) {
								if (o_id.equals("")) {
									o_id += arrlist_shown_h.get(i).get("p_id");
								} else {
									o_id += ("," + arrlist_shown_h.get(i)
											.get("p_id"));
								}

							}
						}
					} else {

						Intent intent = new Intent(getApplicationContext(),
								GoodsDetailsActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("p_id",
								arrlist_shown_h.get(arg2 - 1).get("p_id")
										.toString());
						intent.putExtras(bundle);
						startActivity(intent);
					}

					break;

				default:
					break;
				}

			}
		});
		lv_community_list
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// A long press asks for confirmation and, on confirm, starts removal of
						// that one row's id. It then drops the row locally at once, without
						// waiting for the reply; a 2000 reply later reloads the tab.
						switch (ismark) {
						case 1:

							AlertDialog.Builder builder = new AlertDialog.Builder(
									MyCollectMainActivity.this, 3);

							builder.setTitle("\u53d6\u6d88\u6536\u85cf");
							builder.setMessage("\u786e\u5b9a\u53d6\u6d88\u6536\u85cf'"
									+ arrlist_shown.get(position - 1)
											.get("q_title").toString() + "'");
							builder.setNegativeButton("\u53d6\u6d88", null);
							builder.setPositiveButton("\u786e\u5b9a",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											removecollectpro(
													1,
													arrlist_shown
															.get(position - 1)
															.get("t_id")
															.toString());
											// Removes the row from the displayed list, which after
											// a load is the same object as arrlist_collect.
											arrlist_shown.remove(position - 1);
											adapter.notifyDataSetChanged();

										}
									});
							builder.show();

							break;
						case 2:

							AlertDialog.Builder builder2 = new AlertDialog.Builder(
									MyCollectMainActivity.this, 3);

							builder2.setTitle("\u5220\u9664\u6536\u85cf");
							builder2.setMessage("\u786e\u5b9a\u5220\u9664\u6536\u85cf'"
									+ arrlist_shown_h.get(position - 1)
											.get("p_title").toString() + "'");
							builder2.setNegativeButton("\u53d6\u6d88", null);
							builder2.setPositiveButton("\u786e\u5b9a",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											removecollectpro(
													2,
													arrlist_shown_h
															.get(position - 1)
															.get("p_id")
															.toString());
											arrlist_shown_h
													.remove(position - 1);
											adapter2.notifyDataSetChanged();

										}
									});
							builder2.show();
							break;

						default:
							break;
						}

						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});

	}

	/**
	 * Posts type, user id and the comma-separated ids on a worker thread. A non-empty reply's res
	 * field goes to resultHandler as message 1133; an empty reply or unparsable JSON clears both
	 * load flags and sends message 0. The o_id parameter shadows the field, so the value passed at
	 * call time is the one sent.
	 */
	private void removecollectpro(final int type, final String o_id) {
		wating.startProgressDialog(MyCollectMainActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb
						.sendPost("http://api.example/app/products/removeCollect",
								new String[] { "type", "u_id", "o_id" },
								new String[] { type + "", u_id + "", o_id });

				if (null != res && !"".equals(res)) {
					try {
						String hotclick = (new JSONObject(res)).getString("res");

						Message message = Message.obtain();
						message.what = 1133;
						message.obj = hotclick;
						resultHandler.sendMessage(message);
					} catch (Exception e) {
						isAddMore = false;
						isReash = false;
						Message messag = Message.obtain();
						messag.what = 0;
						messag.obj = res;
						resultHandler.sendMessage(messag);
						return;
					}
				} else {
					isAddMore = false;
					isReash = false;
					Message messag = Message.obtain();
					messag.what = 0;
					messag.obj = res;
					resultHandler.sendMessage(messag);
					return;
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.tv_head_ctrl: // toggle edit mode

			// o_id is cleared on every toggle, but the isclick flags are reset only when leaving
			// edit mode.
			o_id = "";

			if (ismark == 1) {
				// Parity drives the mode. Starting at 1, the first tap makes 2 (even, enter edit)
				// and the next makes 3 (odd, leave). The counter is bumped even when the list is
				// empty and edit mode is not entered, so the following tap takes the leave branch.
				biaoji_one++;
				if (biaoji_one % 2 == 0) {

					if (arrlist_collect.size() > 0) {
						tv_head_ctrl.setText("\u53d6\u6d88");

						adapter3 = new MyCollectTieziAdapter2(
								MyCollectMainActivity.this, arrlist_shown);
						lv_community_list.setAdapter(adapter3);

						rl_delete.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(MyCollectMainActivity.this, "\u8bf7\u5148\u6536\u85cf",
								200).show();
					}

				} else {
					// Clearing the flags on arrlist_collect also clears them on arrlist_shown,
					// because after a load both names refer to the same list.
					for (int i = 0; i < arrlist_collect.size(); i++) {
						arrlist_collect.get(i).put("isclick", "0");
					}
					tv_head_ctrl.setText("\u7f16\u8f91");

					// A fresh browse adapter replaces the edit adapter over the same rows.
					adapter = new MyCollectTieziAdapter(
							MyCollectMainActivity.this, arrlist_shown);
					lv_community_list.setAdapter(adapter);

					rl_delete.setVisibility(View.GONE);
				}
			} else {
				biaoji_two++;
				if (biaoji_two % 2 == 0) {
					if (arrlist_collect_h.size() > 0) {
						tv_head_ctrl.setText("\u53d6\u6d88");
						adapter4 = new MyCollectGoodsAdapter2(
								MyCollectMainActivity.this, arrlist_shown_h);
						lv_community_list.setAdapter(adapter4);

						rl_delete.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(MyCollectMainActivity.this, "\u8bf7\u5148\u6536\u85cf",
								200).show();
					}

				} else {
					for (int i = 0; i < arrlist_collect_h.size(); i++) {
						arrlist_collect_h.get(i).put("isclick", "0");
					}
					tv_head_ctrl.setText("\u7f16\u8f91");

					adapter2 = new MyCollectGoodsAdapter(
							MyCollectMainActivity.this, arrlist_shown_h);
					lv_community_list.setAdapter(adapter2);
					rl_delete.setVisibility(View.GONE);
				}
			}

			break;
		case R.id.tv_collect_tiezi:

			// A tab switch resets paging, both edit counters, the header text and the delete bar
			// before loading. The select-all counters keep their values.
			tv_collect_tiezi.setTextColor(getResources()
					.getColor(R.color.orange));

			tv_collect_shop.setTextColor(getResources().getColor(
					R.color.real_black));

			ismark = 1;
			pageCurrent = 1;
			rl_delete.setVisibility(View.GONE);
			tv_head_ctrl.setText("\u7f16\u8f91");
			biaoji_one = 1;
			biaoji_two = 1;

			// The loader sends ismark as the request type, so ismark must be set before this call.
			getDangqianTicket();

			break;
		case R.id.tv_collect_shop:

			tv_collect_tiezi.setTextColor(getResources().getColor(
					R.color.real_black));

			tv_collect_shop.setTextColor(getResources()
					.getColor(R.color.orange));

			ismark = 2;
			pageCurrent = 1;
			rl_delete.setVisibility(View.GONE);
			tv_head_ctrl.setText("\u7f16\u8f91");
			biaoji_one = 1;
			biaoji_two = 1;

			getLishiTicket();

			break;

		case R.id.cb_cheak_all: // select or deselect all

			o_id = "";

			// Select-all keeps its own parity counter per tab. An even count ticks every row and
			// builds o_id with a trailing comma that is then trimmed; for example, t_id 5 and 9
			// give "5,9," and then "5,9". The odd branch unticks the rows and leaves o_id empty.
			if (ismark == 1) {
				biaoji_quanxian_one++;
				if (biaoji_quanxian_one % 2 == 0) {

					// setCompoundDrawables uses the drawable's existing bounds, so they are set
					// first to its minimum width and height.
					Drawable gouDraw = getResources().getDrawable(
							R.drawable.checkbox_true);
					gouDraw.setBounds(0, 0, gouDraw.getMinimumWidth(),
							gouDraw.getMinimumHeight());
					cb_cheak_all.setCompoundDrawables(gouDraw, null, null, null);

					for (int i = 0; i < arrlist_collect.size(); i++) {
						arrlist_collect.get(i).put("isclick", "1");
						o_id += (arrlist_collect.get(i).get("t_id") + ",");

					}

					// Guard keeps substring off an empty string when the tab has no rows.
					if (!o_id.equals("")) {
						o_id = o_id.substring(0, o_id.length() - 1);
					}

				} else {

					Drawable gouDraw = getResources().getDrawable(
							R.drawable.checkbox);
					gouDraw.setBounds(0, 0, gouDraw.getMinimumWidth(),
							gouDraw.getMinimumHeight());
					cb_cheak_all.setCompoundDrawables(gouDraw, null, null, null);

					for (int i = 0; i < arrlist_collect.size(); i++) {
						arrlist_collect.get(i).put("isclick", "0");

					}
				}

				// adapter3 is created only when edit mode is entered, so this needs edit mode to
				// have been entered on the posts tab before.
				adapter3.notifyDataSetChanged();
			} else {
				biaoji_quanxian_two++;
				if (biaoji_quanxian_two % 2 == 0) {

					Drawable gouDraw = getResources().getDrawable(
							R.drawable.checkbox_true);
					gouDraw.setBounds(0, 0, gouDraw.getMinimumWidth(),
							gouDraw.getMinimumHeight());
					cb_cheak_all.setCompoundDrawables(gouDraw, null, null, null);

					for (int i = 0; i < arrlist_collect_h.size(); i++) {
						arrlist_collect_h.get(i).put("isclick", "1");
						o_id += (arrlist_collect_h.get(i).get("p_id") + ",");

					}

					if (!o_id.equals("")) {
						o_id = o_id.substring(0, o_id.length() - 1);
					}

				} else {

					Drawable gouDraw = getResources().getDrawable(
							R.drawable.checkbox);
					gouDraw.setBounds(0, 0, gouDraw.getMinimumWidth(),
							gouDraw.getMinimumHeight());
					cb_cheak_all.setCompoundDrawables(gouDraw, null, null, null);

					for (int i = 0; i < arrlist_collect_h.size(); i++) {
						arrlist_collect_h.get(i).put("isclick", "0");

					}
				}

				// Likewise, adapter4 exists only after edit mode has been entered on the goods
				// tab.
				adapter4.notifyDataSetChanged();
			}

			break;
		case R.id.tv_delete:

			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			Window window = alertDialog.getWindow();
			// The custom layout is set after show(), because the dialog builds its own content
			// when it is shown and would otherwise replace this one.
			window.setContentView(R.layout.dialog_white);
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setAttributes(lp);
			TextView tv_context = (TextView) window
					.findViewById(R.id.tv_context);
			tv_context.setText("\u786e\u5b9a\u5220\u9664\uff1f");
			TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
			tv_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Uses ismark and o_id as they stand when the confirm button is tapped, so the
					// current tab's selection is what gets sent.
					removecollectpro(ismark, o_id);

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

		case R.id.tv_go_exchange:

			// Leaves this screen for the navigation activity. Before starting it, the code selects
			// tab 0 for posts or tab 2 for goods on its static mTabHost; the "which" extra is "0"
			// in both cases.
			switch (ismark) {
			case 1:

				finish();

				Intent intent = new Intent(MyCollectMainActivity.this,
						Navigation_MainActivity.class);
				intent.putExtra("which", "0");
				Navigation_MainActivity.mTabHost.setCurrentTab(0);
				startActivity(intent);

				break;
			case 2:

				finish();

				Intent intent2 = new Intent(MyCollectMainActivity.this,
						Navigation_MainActivity.class);
				intent2.putExtra("which", "0");
				Navigation_MainActivity.mTabHost.setCurrentTab(2);
				startActivity(intent2);

				break;

			default:
				break;
			}

			break;

		default:
			break;
		}
	}

	// 0: request failed, 11: list loaded, 1133: delete result
	private Handler resultHandler = new Handler() {
		// Every message first stops the progress dialog, then is handled by its what code.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {

			case 1133:

				// Only a res of "2000" counts as success. Any other value ends quietly with the
				// dialog closed.
				if ("2000".equals(msg.obj.toString())) {
					if (ismark == 1) {
						rl_delete.setVisibility(View.GONE);
						tv_head_ctrl.setText("\u7f16\u8f91");

						getDangqianTicket();

						// Reset to 1 (odd) so the next edit tap enters edit mode over the reloaded
						// list.
						biaoji_one = 1;
						o_id="";
						
					} else {

						rl_delete.setVisibility(View.GONE);
						tv_head_ctrl.setText("\u7f16\u8f91");

						getLishiTicket();

						biaoji_two = 1;
						o_id="";
					}

					Toast.makeText(MyCollectMainActivity.this, "\u5220\u9664\u6210\u529f", 1).show();
				}
				break;

			case 0:
				Toast.makeText(MyCollectMainActivity.this, "\u7f51\u7edc\u6709\u5ef6\u65f6\uff0c\u8bf7\u79fb\u6b65\u5230\u7f51\u7edc\u597d\u7684\u5730\u65b9",
						200).show();
				break;

			case 11:

				// The shown list is pointed at the freshly loaded one and a new browse adapter is
				// set, which also drops any edit adapter. An empty result shows the kong
				// placeholder instead.
				if (ismark == 1) {
					arrlist_shown = arrlist_collect;

					if (arrlist_collect.size() == 0) {
						kong.setVisibility(View.VISIBLE);
						lv_community_list.setVisibility(View.GONE);
					} else {

						kong.setVisibility(View.GONE);
						lv_community_list.setVisibility(View.VISIBLE);

						adapter = new MyCollectTieziAdapter(
								MyCollectMainActivity.this, arrlist_shown);
						lv_community_list.setAdapter(adapter);

						// After a load-more, scrolls to postion - 1: 30 rows before the load give
						// selection 29, the last old row, instead of jumping back to the top.
						if (isdown) {
							lv_community_list.setSelection(postion - 1);
							isdown = false;
						}

						adapter.notifyDataSetChanged();
					}

				} else {
					arrlist_shown_h = arrlist_collect_h;
					if (arrlist_collect_h.size() == 0) {
						kong.setVisibility(View.VISIBLE);
						lv_community_list.setVisibility(View.GONE);
					} else {

						kong.setVisibility(View.GONE);
						lv_community_list.setVisibility(View.VISIBLE);

						adapter2 = new MyCollectGoodsAdapter(
								MyCollectMainActivity.this, arrlist_shown_h);
						lv_community_list.setAdapter(adapter2);

						if (isdown) {
							lv_community_list.setSelection(postion - 1);
							isdown = false;
						}

						adapter2.notifyDataSetChanged();
					}
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Loads the collected posts (message 11 on success).
	 */
	private void getDangqianTicket() {

		wating.startProgressDialog(MyCollectMainActivity.this);

		// A new list is started here on the UI thread before the worker runs, so arrlist_collect
		// stays empty until the reply is parsed.
		arrlist_collect = new ArrayList<HashMap<String, Object>>();

		new Thread(new Runnable() {
			public void run() {
				// The request takes pageCurrent and ismark as they are when it is built, so the
				// tab that is current at that moment decides what is fetched.
				String res = ConnectWeb
						.sendPost(
								"http://api.example/app/users/getMyCollects",
								new String[] { "pageCurrent", "pageSize",
										"u_id", "type" },
								new String[] { pageCurrent + "", pageSize + "",
										u_id, ismark + "" });

				if (null != res && !"".equals(res)) {
					try {
						// The reply's res field is itself JSON text holding Listdates. A literal
						// "null" there means there are no rows.
						String hotclick = (new JSONObject(res))
								.getString("res");

						String hotclicks = (new JSONObject(hotclick))
								.getString("Listdates");
						if (null != hotclicks && !"null".equals(hotclicks)) {

							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclicks, 11);

							for (int i = 0; i < hotclickmap.size(); i++) {

								HashMap<String, Object> map = new HashMap<String, Object>();

								map.put("t_id",
										hotclickmap.get(i).get("t_id"));
								map.put("q_title",
										hotclickmap.get(i).get("q_title"));
								map.put("t_images",
										hotclickmap.get(i).get("t_images"));
								map.put("t_q_id",
										hotclickmap.get(i).get("t_q_id"));
								map.put("t_title",
										hotclickmap.get(i).get("t_title"));

								map.put("isclick", "0"); // 0: not selected

								arrlist_collect.add(map);
							}

							// For a load-more, the new page goes after the snapshot. With an empty
							// page, the snapshot alone is restored, so earlier rows are kept.
							if (isAddMore) {
								if (arrlist_collect.size() > 0) {

									// append the new page to the loaded items
									arrlist_collect_all
											.addAll(arrlist_collect_all
													.size() - 1 < 0 ? 0
													: arrlist_collect_all
															.size(),
													arrlist_collect);
									// The index expression always works out to the snapshot's
									// size, so new rows go at the end. For example, 30 old rows
									// plus 30 new rows give 60, with the new ones at 30 to 59.
									arrlist_collect = arrlist_collect_all;

									// Toasts need the UI thread, so this worker posts them with
									// runOnUiThread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													MyCollectMainActivity.this,
													"\u52a0\u8f7d\u6210\u529f",
													300).show();
										}
									});
								} else {
									arrlist_collect = arrlist_collect_all;

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													MyCollectMainActivity.this,
													"\u65e0\u66f4\u591a\u52a0\u8f7d\u5185\u5bb9",
													300).show();
										}
									});
								}

							}

							// Both flags are cleared before message 11 is sent, which allows the
							// next refresh or load-more.
							isAddMore = false;
							isReash = false;

							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							resultHandler.sendMessage(message);
							return;
						} else {
							// No rows came back. A load-more falls back to the snapshot, while a
							// plain load keeps the new empty list, so the placeholder shows.
							if (isAddMore) {
								arrlist_collect = arrlist_collect_all;
							}
							isAddMore = false;
							isReash = false;

							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							resultHandler.sendMessage(message);
						}
					} catch (Exception e) {
						// Parse errors and empty replies both clear the flags and send message 0.
						isAddMore = false;
						isReash = false;

						Message messag = Message.obtain();
						messag.what = 0;
						messag.obj = res;
						resultHandler.sendMessage(messag);
						return;
					}
				} else {

					isAddMore = false;
					isReash = false;

					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					resultHandler.sendMessage(message);
					return;
				}

			}
		}).start();

	}

	/**
	 * Loads the collected goods (message 11 on success).
	 */
	private void getLishiTicket() {

		// Goods counterpart of getDangqianTicket. It fills arrlist_collect_h with price, image,
		// title, id and sold fields and follows the same message flow.
		wating.startProgressDialog(MyCollectMainActivity.this);

		arrlist_collect_h = new ArrayList<HashMap<String, Object>>();

		new Thread(new Runnable() {
			public void run() {
				String res = ConnectWeb
						.sendPost(
								"http://api.example/app/users/getMyCollects",
								new String[] { "pageCurrent", "pageSize",
										"u_id", "type" },
								new String[] { pageCurrent + "", pageSize + "",
										u_id, ismark + "" });

				if (null != res && !"".equals(res)) {
					try {
						String hotclick = (new JSONObject(res))
								.getString("res");

						String hotclicks = (new JSONObject(hotclick))
								.getString("Listdates");
						if (null != hotclicks && !"null".equals(hotclicks)) {

							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclicks, 11);

							for (int i = 0; i < hotclickmap.size(); i++) {

								HashMap<String, Object> map = new HashMap<String, Object>();

								map.put("p_price1",
										hotclickmap.get(i)
												.get("p_price1"));

								map.put("p_imgs",
										hotclickmap.get(i).get("p_imgs"));
								map.put("p_title",
										hotclickmap.get(i).get("p_title"));
								map.put("p_id",
										hotclickmap.get(i).get("p_id"));
								map.put("p_price2",
										hotclickmap.get(i).get("p_price2"));
								map.put("p_sold",
										hotclickmap.get(i).get("p_sold"));

								map.put("isclick", "0"); // 0: not selected

								arrlist_collect_h.add(map);

							}

							// Same append-or-restore step as for posts, using the goods snapshot.
							if (isAddMore) {
								if (arrlist_collect_h.size() > 0) {

									// append the new page to the loaded items
									arrlist_collect_h_all
											.addAll(arrlist_collect_h_all
													.size() - 1 < 0 ? 0
													: arrlist_collect_h_all
															.size(),
													arrlist_collect_h);
									arrlist_collect_h = arrlist_collect_h_all;

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													MyCollectMainActivity.this,
													"\u52a0\u8f7d\u6210\u529f",
													300).show();
										}
									});
								} else {
									arrlist_collect_h = arrlist_collect_h_all;

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													MyCollectMainActivity.this,
													"\u65e0\u66f4\u591a\u52a0\u8f7d\u5185\u5bb9",
													300).show();
										}
									});
								}

							}

							isAddMore = false;
							isReash = false;

							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							resultHandler.sendMessage(message);
							return;
						} else {
							// With no goods rows, a load-more restores the goods snapshot.
							if (isAddMore) {
								arrlist_collect_h = arrlist_collect_h_all;
							}
							isAddMore = false;
							isReash = false;

							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							resultHandler.sendMessage(message);
						}
					} catch (Exception e) {
						isAddMore = false;
						isReash = false;

						Message messag = Message.obtain();
						messag.what = 0;
						messag.obj = res;
						resultHandler.sendMessage(messag);
						return;
					}
				} else {

					isAddMore = false;
					isReash = false;

					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					resultHandler.sendMessage(message);
					return;
				}

			}
		}).start();
	}

	/**
	 * Ends both list spinners and stamps the header with the local HH:mm:ss time. It runs right
	 * after a request is started, not when its reply arrives.
	 */
	private void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_community_list.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// isReash blocks a second refresh until a loader clears it. onLoad still runs
				// either way, so the pull spinner stops.
				if (!isReash) {

					isReash = true;

					// A refresh always starts again from the first page.
					pageCurrent = 1;

					switch (ismark) {
					case 1:
						getDangqianTicket();
						break;
					case 2:
						getLishiTicket();
						break;

					default:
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

				// isAddMore blocks overlapping load-mores. The next page number is set, and the
				// current list is snapshotted before the loader starts.
				if (!isAddMore) {
					pageCurrent++;

					isdown = true;

					isAddMore = true;

					switch (ismark) {
					case 1:

						// A copy is taken because the loader starts a new arrlist_collect but
						// appends the page into this snapshot. Its size becomes postion for the
						// scroll after loading.
						arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);

						postion = arrlist_collect_all.size();

						getDangqianTicket();

						break;

					case 2:

						// Goods snapshot, taken the same way for the goods loader.
						arrlist_collect_h_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_h);

						postion = arrlist_collect_h_all.size();

						getLishiTicket();
						break;

					default:
						break;
					}

				}
				onLoad();
			}
		}, 0);

	}
}
