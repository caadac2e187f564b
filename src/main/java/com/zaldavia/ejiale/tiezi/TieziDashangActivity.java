/*
 * Shows the ranking of users who rewarded one post and lets the signed-in user give points to that
 * post. The post id comes from the launching intent, and the user id and picture come from the
 * "userinfo" preferences. Each network call runs on its own thread and posts a message to handler,
 * which closes the progress dialog and then refreshes the list or opens a dialog. Rewarding takes
 * two steps: tapping tv_dashang fetches the balance, that reply opens the amount dialog, and its
 * confirm button sends the reward. Pull-to-refresh and load-more share the isReash and isAddMore
 * flags, so neither starts while the other's request is still marked as running.
 */
package com.zaldavia.ejiale.tiezi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ac.heipa.mime.MyHeibiActivity;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.AppUtil;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.zaldavia.ejiale.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TieziDashangActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Set in onCreate from index 0 of AppUtil.getScreenDisplay and used to size the dialogs; being
	 * static, it is shared by every instance of this activity.
	 */
	public static int screenWidth;// 屏幕宽度
	private XListView lv_community_list;
	private ImageView iv_community_left;
	TieziDashangAdapter adapter;
	private TextView tv_dashang,tv_dashang_num;
	private View view;
	private EditText et_num;
	AlertDialog alertDialog,alertDialog2;
	private int[] screenDisplay;
	private TextView tv_right;
	private Handler mHandler;
	/**
	 * Both flags are set on the main thread when a list request starts and cleared by the worker
	 * thread once it ends, whether it succeeds or fails.
	 */
	private boolean isReash;
	private boolean isAddMore;
	private String u_id = "";
	/**
	 * The amount typed in the reward dialog, sent as entered and later subtracted from nums.
	 */
	private String d_nums = "";
	/**
	 * Balance string read from the getMyHeiBi reply; the success dialog needs it to show what is
	 * left.
	 */
	private String nums = "";
	private String u_pic = "";
	private String t_id = "";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Wating wating = new Wating();
	/**
	 * Refresh resets this to 1 and load-more adds one; a failed load-more subtracts one again.
	 */
	private int pageCurrent = 1;// 开始加载的是第一页
	private int pageSize = 20;// 每页显示20个数据
	private int p;
	/**
	 * Number of rows shown before a load-more, used to scroll back to the last old row.
	 */
	private int postion;
	private boolean isdown;
	private TextView tv_dashang_change;
	@SuppressWarnings("unused")
	private int ismark = 1;
	/**
	 * Rows built by the current request; after a load-more it is replaced by the merged list.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Copy of the shown rows taken before a load-more, with the new page appended to it.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list the adapter displays and the item click reads from.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	/**
	 * Message codes for handler: OK reloads the list, ERROR shows a toast, and the other two carry
	 * the raw JSON reply.
	 */
	private final int OK = 1;
	private final int ERROR = 2;
	private final int OK_heibi = 3;
	private final int OK_dashang = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tiezi_dashang);
		screenDisplay = AppUtil.getScreenDisplay(this);
		screenWidth = screenDisplay[0];
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		u_id = sp.getString("u_id", "");
		u_pic = sp.getString("u_pic", "");
		Bundle extras = this.getIntent().getExtras();
		// Requires the launching intent to carry extras holding t_id.
		t_id = extras.getString("t_id");
		findView();
		initData();
		setListen();
		// The first load runs with both flags false and pageCurrent at 1.
		getdashangpaihang();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		tv_dashang = (TextView) findViewById(R.id.tv_dashang);
		tv_dashang_num = (TextView) findViewById(R.id.tv_dashang_num);
		tv_right = (TextView) findViewById(R.id.tv_right);
	}

	@Override
	public void initData() {
		
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		tv_dashang.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int p,
					long id) {
				Intent intent = new Intent(TieziDashangActivity.this,
						TieziPersonalDetailActivity.class);
				// List positions are one ahead of arrlist_shown indexes, so this check skips
				// position 0 and anything past the last row before p - 1 is used.
				if (p < 1 || p > arrlist_shown.size()) {
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("u_id", arrlist_shown.get(p - 1)
						.get("u_id").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
			//我的金币
		case R.id.tv_right:
			Intent intent = new Intent(TieziDashangActivity.this,
					MyHeibiActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_dashang:
			// Opens no dialog yet; the dialog appears only when the balance reply reaches handler
			// as OK_heibi.
			getHeibi();
			break;
		default:
			break;
		}
	}

	/**
	 * 加载网络数据,带加载滚动栏
	 */
	private void getdashangpaihang() {
		wating.startProgressDialog(this);
		// A fresh list keeps the worker from adding rows to the list the adapter currently shows,
		// because arrlist_shown points at the previous arrlist_collect.
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			public void run() {
				// 获取网络数据
				String res = ConnectWeb.sendPost(
						"http://api.example/ejiale/quanzi/getDaShangByTieZi", new String[] { "t_id",
								"pageCurrent", "pageSize" }, new String[] {
								t_id, pageCurrent + "", pageSize + "" });
				// A null or empty reply takes the same path as a parse failure.
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						JSONObject json = new JSONObject(jo.getString("res"));
						JSONArray ja = json.getJSONArray("Listdates");
						for (int i = 0; i < ja.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();

							// Each entry must have all four keys; a missing one throws, sends the
							// request to the ERROR path, and drops the whole page.
							map.put("u_pic",
									ja.getJSONObject(i).getString("u_pic"));
							map.put("u_id",
									ja.getJSONObject(i).getString("u_id"));
							map.put("u_name",
									ja.getJSONObject(i).getString("u_name"));
							map.put("d_nums",
									ja.getJSONObject(i).getString("d_nums"));
							arrlist_collect.add(map);
						}
						// 判断是否添加元素
						if (isAddMore) {
							// 如果容量大于0，则添加
							if (arrlist_collect.size() > 0) {
								// The index works out to the end of the list in both cases: 0 when
								// the list is empty, and 20 when it holds 20 rows, so the new page
								// is always appended.
								arrlist_collect_all
										.addAll(
												arrlist_collect_all.size() - 1 < 0 ? 0
														: arrlist_collect_all
																.size(),
												arrlist_collect);
								// Points arrlist_collect at the merged list so the OK case
								// displays old and new rows together.
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(
												TieziDashangActivity.this,
												"加载成功", Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								// 否则，恢复为已有的数据
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(
												TieziDashangActivity.this,
												"无更多加载内容", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
						// The flags are cleared before the message is posted, so a new refresh or
						// load-more may start as soon as handler runs.
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = OK;
						handler.sendMessage(message);
					} catch (Exception e) {
						if (isAddMore) {
							// Rolls back the page number so the next load-more asks for the same
							// page. For example, if page 2 fails, the value returns to 1 and the
							// next load-more requests 2 again.
							pageCurrent = pageCurrent - 1;
						}
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
				} else {
					if (isAddMore) {
						pageCurrent = pageCurrent - 1;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * 我的金币
	 */
	private void getHeibi() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				// 获取网络数据
				String res = ConnectWeb.sendPost(
						"http://api.example/ejiale/users/getMyHeiBi",
						new String[] { "u_id"},
						new String[] { u_id });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						// Success needs a non-empty "res" and a "state" equal to "true"; anything
						// else is reported as ERROR.
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state)) {
							if ("true".equals(state)) {
								Message message = Message.obtain();
								// The whole reply is forwarded, and handler parses "res" from it
								// again as the balance.
								message.obj = res;
								message.what = OK_heibi;
								handler.sendMessage(message);
							} else {
								handler.sendEmptyMessage(ERROR);
							}
						} else {
							handler.sendEmptyMessage(ERROR);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * 打赏
	 */
	private void Dashang() {
		// Sends u_id, t_id and the typed d_nums; the result code in "res" is read in the
		// OK_dashang case.
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				// 获取网络数据
				String res = ConnectWeb.sendPost(
						"http://api.example/ejiale/quanzi/tieZiDaShang",
						new String[] { "u_id", "t_id", "d_nums"},
						new String[] { u_id, t_id, d_nums});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state)) {
							if ("true".equals(state)) {
								Message message = Message.obtain();
								message.obj = res;
								message.what = OK_dashang;
								handler.sendMessage(message);
							} else {
								handler.sendEmptyMessage(ERROR);
							}
						} else {
							handler.sendEmptyMessage(ERROR);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Every message, error included, first closes the progress dialog opened by the
			// request.
			wating.stopProgressDialog();
			switch (msg.what) {
			case OK:
				// Counts arrlist_collect: the first page after a refresh, or the merged list after
				// a load-more, such as 20 + 5 giving "25人打赏".
				tv_dashang_num.setText(arrlist_collect.size()+"人打赏");
				arrlist_shown = arrlist_collect;
				// A new adapter is set each time, which resets the scroll position, so the
				// selection below must come after setAdapter.
				adapter = new TieziDashangAdapter(TieziDashangActivity.this, arrlist_shown);
				lv_community_list.setAdapter(adapter);
				if (isdown) {
					// With 20 rows shown before loading more, postion is 20 and the list selects
					// index 19, the last old row.
					lv_community_list.setSelection(postion - 1);
					isdown = false;
				}
				adapter.notifyDataSetChanged();
				break;
			case ERROR:
				Toast.makeText(TieziDashangActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				break;
			case OK_heibi:
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					nums = jo.getString("res");
					alertDialog = new AlertDialog.Builder(TieziDashangActivity.this).create();
					alertDialog.show();
					// Clearing this flag lets the soft keyboard open for the EditText that is
					// added later through setContentView.
					alertDialog.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					alertDialog.setCanceledOnTouchOutside(false);// 设置是否外部点击：
																	// 不可拖出
					Window window = alertDialog.getWindow();
					// 设置窗口里的内容
					window.setContentView(R.layout.dialog_dashang);
					// 设置窗口的大小及位置
					WindowManager.LayoutParams lp = window.getAttributes();
					// Integer division comes first: a width of 1080 gives 270 * 3 = 810.
					lp.width = (screenWidth / 4) * 3;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					window.setAttributes(lp);
					CircleImageView civ_pic = (CircleImageView) window
							.findViewById(R.id.civ_pic);
					imageLoader.displayImage(u_pic, civ_pic);
					et_num = (EditText) window.findViewById(R.id.et_num);
					TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
					tv_dashang_change = (TextView) window.findViewById(R.id.tv_dashang_change);
					TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
					tv_title.setText("您拥有"+nums+"积分");
					// 点击事件
					tv_sure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The field text is read only on confirm, and the dialog is dismissed
							// while the reward request is still running.
							d_nums = et_num.getText().toString();
							Dashang();
							alertDialog.dismiss();
						}
					});
					// The watcher works through the et_num and tv_dashang_change fields, which
					// this dialog has just assigned.
					et_num.addTextChangedListener(watcher);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case OK_dashang:
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					String res = jo.getString("res");
					// Only these four result codes produce feedback; any other value closes the
					// progress dialog and shows nothing.
					if (res.equals("1000")) {
						// 不能打赏
						final AlertDialog alertDialog3 = new AlertDialog.Builder(
								TieziDashangActivity.this).create();
						alertDialog3.show();
						alertDialog3.setCanceledOnTouchOutside(false);// 设置是否外部点击：
																		// 不可拖出
						Window window = alertDialog3.getWindow();
						// 设置窗口里的内容
						window.setContentView(R.layout.dialog_nocan_dashang);
						WindowManager.LayoutParams lp = window.getAttributes();
						window.setAttributes(lp);
						TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
						// 点击事件
						tv_sure.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog3.dismiss();
							}
						});
					} else if (res.equals("2000")) {
						// 打赏成功
						alertDialog2 = new AlertDialog.Builder(TieziDashangActivity.this).create();
						alertDialog2.show();
						alertDialog2.setCanceledOnTouchOutside(false);// 设置是否外部点击：
																// 不可拖出
						Window window = alertDialog2.getWindow();
						// 设置窗口里的内容
						window.setContentView(R.layout.dialog_dashang_success);
						// 设置窗口的大小及位置
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.width = (screenWidth / 4) * 3;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						window.setAttributes(lp);
						TextView dialog_tv_close = (TextView) window.findViewById(R.id.dialog_tv_close);
						TextView dialog_tv_listheibi = (TextView) window.findViewById(R.id.dialog_tv_listheibi);
						// Both strings are parsed as doubles, so a balance of "50" and an amount
						// of "10" give "您还剩有40.0积分".
						dialog_tv_listheibi.setText("您还剩有"+(Double.parseDouble(nums)-Double.parseDouble(d_nums))+"积分");
						// 点击事件
						dialog_tv_close.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog2.dismiss();
							}
						});
					} else if (res.equals("3000")) {
						// 打赏失败
						Toast.makeText(TieziDashangActivity.this, "打赏失败", Toast.LENGTH_SHORT).show();
					} else if (res.equals("4000")) {
						// 余额不足
						Toast.makeText(TieziDashangActivity.this, "您的余额不足", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	/**
	 * 停止刷新并更新刷新时间
	 */
	private void onLoad() {
		// Stops both the refresh and load-more indicators no matter which one triggered the call.
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		// 刷新时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_community_list.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {
		// A zero delay still posts the work to the main thread, so it runs after the current
		// callback returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 执行加载
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;
					getdashangpaihang();
				}
				// Runs even when the request was skipped or is still in progress, so the indicator
				// stops right away rather than when data arrives.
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
					// Copies the shown rows so that appending the new page does not change the
					// list on screen before the OK message.
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_shown);
					postion = arrlist_collect_all.size();// 得到末尾元素
					isAddMore = true;
					getdashangpaihang();
				}
				onLoad();
			}
		}, 0);
	}
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only switches the prompt between the empty and non-empty text; the amount itself is
			// not checked here.
			if (et_num.getText().toString().equals("")) {
				tv_dashang_change.setText("客官赏点积分吧");	
			}else {
				tv_dashang_change.setText("谢赏赐，我会继续努力的");
			}

		}

	};
}
