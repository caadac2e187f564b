/*
 * Shows the signed-in user's system messages in a paged list with pull-to-refresh, where a tap
 * opens a message and a long press deletes it. getMymessage posts pageCurrent, pageSize and the
 * stored user id from a worker thread and turns the returned rows into maps. It then hands the
 * outcome to the ha handler, which switches between the list and the no-record views on the main
 * thread. Refresh and resume load page 1 again, while load more advances pageCurrent, keeps the
 * rows already shown in arrlist_collect_all and appends the new page to a copy of them. The
 * isReash and isAddMore flags stop a second refresh, or a second load more, from starting while
 * one of the same kind is still running.
 */
package com.zaldavia.ejiale.shopmessage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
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
 * 系统消息
 * 
 */
public class Shop_SystemInfoActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {
	// 用户id
	private String u_id;
	// 第几页
	private int pageCurrent = 1;
	// 每页显示数
	private int pageSize = 30;
	// 暂无记录
	private TextView tv_no_record,tv_fankui_buttom_left, tv_fankui_buttom_right;
	private ImageView iv_no_record, iv_community_left;
	// 页面显示消息集合
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows of the list as they stood when load more began; a non-empty next page is appended to a
	 * copy of this list, and that copy becomes arrlist_collect.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list the adapter and both click listeners read; when results arrive it is set to the
	 * same object as arrlist_collect, and stays so until the next load replaces arrlist_collect.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	// 等待动画
	private Wating wating = new Wating();
	// 消息列表
	private XListView lv_community_list;
	Shop_SystemInfoAdapter adapter;
	// 刷新handler
	private Handler mHandler;
	/**
	 * Set by onLoadMore and cleared when its request ends, whatever the outcome; while set,
	 * getMymessage appends rather than replaces, and a failed request undoes the page increment.
	 */
	private boolean isAddMore;// 加载更多
	/**
	 * Set by onRefresh and cleared when the request ends, so overlapping pulls start only one
	 * request.
	 */
	private boolean isReash;// 加载刷新
	private int p;
	/**
	 * Row count before a load more; once the next page arrives, case 11 selects index postion - 1,
	 * so with 30 old rows the selection is 29.
	 */
	private int postion;
	/**
	 * Asks the next non-empty result to restore the load-more scroll position, then is cleared.
	 */
	private boolean isdown;
	private int ismark = 1;
	private View view;
	/**
	 * Created while the activity is built on the main thread, so it runs there; worker threads
	 * reach the views only through messages to it.
	 */
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message ends a request, so the progress dialog opened by the request is closed
			// before the message type is checked.
			wating.stopProgressDialog();
			switch (msg.what) {
			// Sent when the reply is empty or cannot be parsed.
			case 0:// 联网错误
				Toast.makeText(Shop_SystemInfoActivity.this, "网络有延时，请移步到网络好的地方",
						200).show();
				break;
			case 11: // 获取消息成功
				// An empty result, from a null Listdates or a page with no rows, switches to the
				// no-record image and text.
				if (arrlist_collect.size() > 0) {
					tv_no_record.setVisibility(View.GONE);
					iv_no_record.setVisibility(View.GONE);
					lv_community_list.setVisibility(View.VISIBLE);
					// Sharing one object means the long-press removal through arrlist_shown also
					// changes arrlist_collect, which onLoadMore later snapshots.
					arrlist_shown = arrlist_collect;
					adapter = new Shop_SystemInfoAdapter(
							Shop_SystemInfoActivity.this, arrlist_shown);
					lv_community_list.setAdapter(adapter);
					// After load more, postion holds the old row count, so the view lands on the
					// last row that was already loaded.
					if (isdown) {
						lv_community_list.setSelection(postion - 1);
						isdown = false;
					}
					adapter.notifyDataSetChanged();
				} else {
					tv_no_record.setVisibility(View.VISIBLE);
					iv_no_record.setVisibility(View.VISIBLE);
					lv_community_list.setVisibility(View.GONE);

				}
				break;
			case 1133: // 删除消息结果
				// The list is reloaded from page 1 whatever the server answered, so the page count
				// starts over; only a reply of "2000" also shows the success toast.
				pageCurrent = 1;
				getMymessage();
				if ("2000".equals(msg.obj.toString())) {
					Toast.makeText(Shop_SystemInfoActivity.this, "删除成功", 1)
							.show();
				}
				break;
			case 1122: // 删除完成
				// arg1 is the pos passed to delMymessage, an index into arrlist_collect.
				arrlist_collect.remove(msg.arg1);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shop_system_info);
		// u_id falls back to "0" when none is stored, and it is sent with every request.
		SharedPreferences s = getSharedPreferences("userinfo", MODE_PRIVATE);
		u_id = s.getString("u_id", "0");
		// Views must be found before initData and setListen attach listeners to them; the first
		// load comes from onResume, which runs after onCreate.
		findView();
		initData();
		setListen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, starting again from page 1.
		pageCurrent = 1;
		getMymessage();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		tv_fankui_buttom_left=(TextView) findViewById(R.id.tv_fankui_buttom_left);
		tv_fankui_buttom_right=(TextView) findViewById(R.id.tv_fankui_buttom_right);
		// 消息列表
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		// 无记录
		iv_no_record = (ImageView) findViewById(R.id.iv_no_record);
		tv_no_record = (TextView) findViewById(R.id.tv_no_record);
	}

	@Override
	public void initData() {
		// 刷新
		mHandler = new Handler();
		// The activity itself receives the pull-down refresh and pull-up load-more callbacks.
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		tv_fankui_buttom_left.setOnClickListener(this);
		tv_fankui_buttom_right.setOnClickListener(this);
		// 点击某条消息，进入消息详情
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// Only the message text is passed to the detail screen.
				Intent intent=new Intent(Shop_SystemInfoActivity.this,Shop_message_detailActivity.class);
				Bundle bundle = new Bundle();
				// List positions are one ahead of arrlist_shown indexes, so subtract one before
				// reading the row.
				bundle.putString("m_msg", arrlist_shown.get(position - 1).get("m_msg").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// 长按某条消息 删除
		lv_community_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Deletion needs confirmation; the cancel button just closes the dialog.
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						Shop_SystemInfoActivity.this, 3);
				builder.setTitle("删除通知");
				builder.setMessage("确定删除通知？");
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// m_id is read before the row is removed locally, and the server's answer
						// later triggers a full reload from page 1 through case 1133.
						removecollectpro(arrlist_shown.get(position - 1)
								.get("m_id").toString());
						arrlist_shown.remove(position - 1);
						adapter.notifyDataSetChanged();
						
					}
				});
				builder.show();
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});
	}

	// 删除消息
	private void removecollectpro(final String o_id) {
		// Posts the user id and message id on a worker thread; an empty or unparsable reply sends
		// 0, otherwise the res field goes to case 1133.
		wating.startProgressDialog(Shop_SystemInfoActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb
						.sendPost("http://ejiale.example/ejiale/message/delMyMessages", new String[] {
								"u_id", "m_id" },
								new String[] { u_id+
										"",o_id });
				if (res == null || "".endsWith(res) || res.isEmpty()) {
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
				} else {
					try {
						JSONObject human = new JSONObject(res);
						String hotclick = human.getString("res");
						Message message = Message.obtain();
						message.what = 1133;
						message.obj = hotclick;
						ha.sendMessage(message);
					} catch (Exception e) {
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

	@Override
	public void onClick(View v) {
		// Back closes the screen; the two bottom labels open the help center and feedback screens.
		switch (v.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.tv_fankui_buttom_left:
			Intent intent1=new Intent(getApplicationContext(), Shop_HelpCenterActivity.class);
			startActivity(intent1);
			break;
		case R.id.tv_fankui_buttom_right:
			Intent intent2=new Intent(getApplicationContext(), Shop_FeedbackActivity.class);
			startActivity(intent2);
			break;
		}
	}

	/*
	 * 删除
	 */
	private void delMymessage(final String m_id, final int pos) {
		// On a parsed reply it sends 1122 with pos in arg1, so the handler drops that row from
		// arrlist_collect.
		wating.startProgressDialog(Shop_SystemInfoActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb
						.sendPost("http://ejiale.example/ejiale/message/delMyMessages", new String[] {"m_id",
								"u_id" }, new String[] { m_id,
								u_id });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject human = new JSONObject(res);
						String hotclick = human.getString("res");
						Message message = Message.obtain();
						message.what = 1122;
						message.obj = hotclick;
						message.arg1 = pos;
						ha.sendMessage(message);
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 11222;
						message.obj = "";
						ha.sendMessage(message);
					}
				}
			}
		}).start();
	}

	/*
	 * 获取我的消息
	 */
	private void getMymessage() {
		wating.startProgressDialog(Shop_SystemInfoActivity.this);
		// Each request fills a fresh list, so earlier rows are not kept here. Load
		// more restores them through arrlist_collect_all.
		final ArrayList<HashMap<String, Object>> arrlist_page = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// pageCurrent is read when the worker runs, after onRefresh, onResume or
				// onLoadMore has already set it.
				String res = ConnectWeb
						.sendPost("http://ejiale.example/ejiale/message/getMyMessages", new String[] { "pageCurrent",
								"pageSize", "u_id" }, new String[] {
								pageCurrent + "", pageSize + "", u_id });
				// An empty reply counts as a network error; a load more rolls pageCurrent back, so
				// the same page is asked for again next time.
				if (res == null || "".endsWith(res) || res.isEmpty()) {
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
						JSONObject human = new JSONObject(res);
						String hotclick = human.getString("res");
						// The res field holds a second JSON document as text, and its Listdates
						// field carries the rows.
						JSONObject hot = new JSONObject(hotclick);
						String hotclicks = hot.getString("Listdates");
						// A list given as null or the text "null" means no rows: a refresh or
						// first load shows an empty list, while a load more keeps the current
						// rows.
						if (hotclicks == null || "null".equals(hotclicks)) {
							if (!isAddMore) {
								arrlist_collect = arrlist_page;
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							ha.sendMessage(message);
							return;
						}
						// JsonTool turns the array into string maps; each row keeps only these
						// seven keys, and the adapter and click handlers read from them.
						List<Map<String, String>> hotclickmap = JsonTool
								.getListByJson(hotclicks, 11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("m_uid", hotclickmap.get(i).get("m_uid"));
							map.put("m_isread", hotclickmap.get(i).get("m_isread"));
							map.put("m_msg", hotclickmap.get(i).get("m_msg"));
							map.put("m_date", hotclickmap.get(i).get("m_date"));
							map.put("m_id", hotclickmap.get(i).get("m_id"));
							map.put("m_code", hotclickmap.get(i).get("m_code"));
							map.put("m_type", hotclickmap.get(i).get("m_type"));
							arrlist_page.add(map);

						}
						// 加载更多
						if (isAddMore) {
							if (arrlist_page.size() > 0) {
								// Appending to a copy leaves the list object still bound to the
								// adapter unchanged until case 11 binds the new one.
								arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
								// The index expression always yields the current size, so the page
								// goes at the end: with 30 old rows and 12 new, indexes 30 to 41
								// hold the new page.
								arrlist_collect_all
										.addAll(arrlist_collect_all.size() - 1 < 0 ? 0
												: arrlist_collect_all.size(),
												arrlist_page);
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												Shop_SystemInfoActivity.this,
												"加载成功", 300).show();
									}
								});
							} else {
								// An empty next page keeps the old rows as they were.
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												Shop_SystemInfoActivity.this,
												"无更多加载内容", 300).show();
									}
								});
							}
						} else {
							// A refresh or first load replaces the rows with this page alone.
							arrlist_collect = arrlist_page;
						}
						// Clearing the flags here, on the worker thread, lets a new refresh or
						// load more start as soon as this request ends.
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 11;
						message.obj = res;
						ha.sendMessage(message);
					} catch (Exception e) {
						// A parse failure rolls back a load-more page increment, just as an empty
						// reply does.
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

	/**
	 * Stops both pull indicators and stamps the header with the current time as HH:mm:ss.
	 */
	private void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Date(System.currentTimeMillis()));
		lv_community_list.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// Runs at once on the main thread; onLoad is called as soon as the request has started, so
		// the indicators close before its result comes back.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isReash) {
					isReash = true;
					pageCurrent = 1;
					getMymessage();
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
				// Snapshots the shown rows and their count before asking for the next page: with
				// 30 rows, pageCurrent goes from 1 to 2 and postion becomes 30.
				if (!isAddMore) {
					pageCurrent += 1;
					isdown = true;
					arrlist_collect_all = arrlist_collect;
					postion = arrlist_collect_all.size();
					isAddMore = true;// 加载更多
					getMymessage();

				}
				onLoad();
			}
		}, 0);
	}
}
