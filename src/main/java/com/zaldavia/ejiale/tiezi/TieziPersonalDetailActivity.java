/*
 * Shows another user's profile: a list header with their details and counts, and a pull-to-refresh
 * list of their posts under a second tab. onCreate looks the user up by phone or by id. A worker
 * thread posts to the server, and each result reaches the main thread through the handler ha by a
 * what code: 11 post list, 22 profile, 33 block result, 0 failure. The profile reply fills u_tel
 * and u_other, which the post query, chat and block actions send; until then they hold "" and "0".
 * Paging state (pageCurrent, isReash, isAddMore) is shared between the list callbacks and the
 * worker thread.
 */
package com.zaldavia.ejiale.tiezi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.shopmessage.ChatActivity;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.AppUtil;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.zaldavia.ejiale.xlistview.XListView;
import com.zaldavia.ejiale.xlistview.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人详细信息界面
 * 
 */
public class TieziPersonalDetailActivity extends BaseActivity implements
		Action, OnClickListener, IXListViewListener {
	private TextView tv_meg, tv_tiezi, tv_meg2, tv_tiezi2, tv_address, tv_age,
			tv_name, tv_sex, tv_xingzuo, tv_hobby, tv_marry, tv_heibi,
			tv_grade, tv_right, tv_tiezinums, tv_tiezi_guanzhu_nums,
			tv_tiezi_fensi_nums, tv_tiezi_nums;
	private RelativeLayout ll_jing;
	private LinearLayout ll_ziliao, ll_dong;
	private ImageView iv_community_left, iv_sixin;
	private CircleImageView civ_pic;
	private View view;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * u_id is the extra passed in, either an id or a phone number. u_ids is the signed-in user's
	 * own id from preferences. u_tel and u_other are filled from the profile reply.
	 */
	private String u_tel = "", u_id, uuid, u_ids, u_other = "0";
	private XListView lv_community_list;
	private int[] screenDisplay;
	/**
	 * Public and static, so it holds screenDisplay[0] from whichever instance ran onCreate last.
	 */
	public static int screenWidth;
	int[] location = new int[2];
	int[] location2 = new int[2];

	AlertDialog alertDialog;
	private int p;
	String u_tel2 = "";

	/**
	 * These flags mark a refresh or a load-more in flight. The list callbacks start no new request
	 * while either is set, and each exit path of getTiezi clears both.
	 */
	private boolean isReash, isAddMore;
	private Wating wating = new Wating();
	/**
	 * pageCurrent is the 1-based page requested. postion is the row count before a load-more.
	 * ismark is the open tab: 1 for the profile, 2 for posts.
	 */
	private int pageCurrent = 1, pageSize = 20, postion, ismark = 1;
	TieziPersonalDetailAdapter adapter;
	// 进行加载更多时的位置
	private boolean isdown;

	/**
	 * The page being built by getTiezi; each call replaces it with a new list.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	// 加载时进行数据保存
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list the adapter currently shows; onLoadMore copies it so a new page can be appended to
	 * it.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();

	/**
	 * Runs on the main thread and stops the progress dialog for every message before dispatching
	 * on what.
	 */
	private Handler ha = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 11:
				// A new adapter is set instead of notifying the old one, because getTiezi replaced
				// arrlist_collect with a different list object.
				arrlist_shown = arrlist_collect;
				adapter = new TieziPersonalDetailAdapter(
						TieziPersonalDetailActivity.this, arrlist_shown);
				lv_community_list.setAdapter(adapter);
				// 加载时进行数据跳转
				if (isdown) {
					// After a load-more, scrolls back to where the old rows ended, so swapping the
					// adapter does not jump to the top. For example, 20 rows shown gives postion
					// 20 and selection 19.
					lv_community_list.setSelection(postion - 1);
					isdown = false;
				}
				adapter.notifyDataSetChanged();
				break;
			case 22:
				try {
					// The raw reply is parsed again here, and the profile object sits under res.
					JSONObject jo_login = new JSONObject(msg.obj + "");
					JSONObject jo1 = jo_login.getJSONObject("res");
					// Both are kept for the chat, blocking and post queries, which send them
					// later.
					u_tel = jo1.getString("u_tel");
					u_other = jo1.getString("u_id");
					tv_heibi.setText(jo1.getString("u_heibi"));
					String imgurl = jo1.getString("u_pic");
					imageLoader.displayImage(imgurl, civ_pic);
					if (jo1.getString("u_sex").equals("1")) {
						tv_sex.setText("男");
					} else if (jo1.getString("u_sex").equals("2")) {
						tv_sex.setText("女");
					}
					// 3000 and 3001 are sentinel values shown as private or not set. Location and
					// the two switches below use the same values.
					if (jo1.getString("u_age").equals("3000")) {
						tv_age.setText("保密");
					} else if (jo1.getString("u_age").equals("3001")) {
						tv_age.setText("未设置");
					} else {
						tv_age.setText(jo1.getString("u_age"));
					}
					tv_xingzuo.setText(jo1.getString("u_constellation"));
					// Values outside these cases leave the label as the layout set it.
					switch (Integer.parseInt(jo1.getString("u_sexual"))) {
					case 1:
						tv_hobby.setText("爱好男");
						break;
					case 2:
						tv_hobby.setText("爱好女");
						break;
					case 3:
						tv_hobby.setText("双性恋");
						break;
					case 4:
						tv_hobby.setText("无性恋");
						break;
					case 3000:
						tv_hobby.setText("保密");
						break;
					case 3001:
						tv_hobby.setText("未设置");
						break;
					}
					switch (Integer.parseInt(jo1.getString("u_marriage"))) {
					case 1:
						tv_marry.setText("单身");
						break;
					case 2:
						tv_marry.setText("热恋中");
						break;
					case 3:
						tv_marry.setText("已婚");
						break;
					case 4:
						tv_marry.setText("离异/丧偶");
						break;
					case 3000:
						tv_marry.setText("保密");
						break;
					case 3001:
						tv_marry.setText("未设置");
						break;
					}
					if (jo1.getString("u_location").equals("3000")) {
						tv_address.setText("保密");
					} else if (jo1.getString("u_location").equals("3001")) {
						tv_address.setText("未设置");
					} else {
						tv_address.setText(jo1.getString("u_location"));
					}
					tv_grade.setText(jo1.getString("u_level"));
					tv_name.setText(jo1.getString("u_name"));
					tv_tiezi_guanzhu_nums
							.setText(jo1.get("u_nums_guanzhu") + "");
					tv_tiezi_fensi_nums.setText(jo1.get("u_nums_fensi") + "");
					tv_tiezi_nums.setText(jo1.get("u_nums_tiezi") + "");
					// Saves the other user's name and picture as to_uname and to_upic in the
					// userinfo preferences. commit writes synchronously on the main thread.
					SharedPreferences myshared = getSharedPreferences(
							"userinfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = myshared.edit();
					editor.putString("to_uname",
							jo1.getString("u_name"));
					editor.putString("to_upic",
							jo1.getString("u_pic"));
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 33:
				try {
					JSONObject jo_login = new JSONObject(msg.obj + "");
					String res = jo_login.getString("res");
					// Success is only the string 2000 in res; any other value shows the failure
					// toast, even though the worker already checked state.
					if (res.equals("2000")) {
						Toast.makeText(TieziPersonalDetailActivity.this,
								"拉黑成功", 200).show();
					} else {
						Toast.makeText(TieziPersonalDetailActivity.this,
								"拉黑失败", 200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Shared failure code for network, parse and state errors from every request.
			case 0:
				Toast.makeText(TieziPersonalDetailActivity.this,
						"网络有延时，请移步到网络好的地方", 200).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tiezi_people_detail);
		screenDisplay = AppUtil.getScreenDisplay(this);
		screenWidth = screenDisplay[0];
		// getExtras must not be null, so the starting Intent has to carry extras that include
		// u_id.
		u_id = getIntent().getExtras().getString("u_id");
		SharedPreferences uuidshared = getSharedPreferences("userinfo"
				, Context.MODE_PRIVATE);
		// The signed-in user's own id, defaulting to "0". Jubao sends it as the user doing the
		// blocking.
		u_ids = uuidshared.getString("u_id", "0");
		// Order matters: findView inflates the header, initData attaches it and creates mHandler,
		// and setListen needs the views to exist.
		findView();
		initData();
		setListen();
		// A value longer than 7 characters is sent as a phone number to the tel lookup; a shorter
		// one is sent as a user id.
		if (u_id.length() > 7) {
			getPersonalDataBytel();
		} else {
			getPersonalData();
		}
	}

	@Override
	public void findView() {
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);

		ll_jing = (RelativeLayout) findViewById(R.id.ll_jing);
		// 标题
		tv_meg2 = (TextView) findViewById(R.id.tv_meg2);
		tv_tiezi2 = (TextView) findViewById(R.id.tv_tiezi2);

		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent. Most profile views live in this header, which scrolls with
		// the list.
		view = inflate.inflate(R.layout.layout_tiezi_person_detail_top, null);
		// 关注的数目及粉丝的数目
		tv_tiezi_guanzhu_nums = (TextView) view
				.findViewById(R.id.tv_tiezi_guanzhu_nums);
		tv_tiezi_fensi_nums = (TextView) view
				.findViewById(R.id.tv_tiezi_fensi_nums);
		tv_tiezi_nums = (TextView) view.findViewById(R.id.tv_tiezi_nums);

		ll_ziliao = (LinearLayout) view.findViewById(R.id.ll_ziliao);
		ll_dong = (LinearLayout) view.findViewById(R.id.ll_dong);

		iv_community_left = (ImageView) view
				.findViewById(R.id.iv_community_left);
		tv_right = (TextView) view.findViewById(R.id.tv_right);
		civ_pic = (CircleImageView) view.findViewById(R.id.civ_pic);
		iv_sixin = (ImageView) view.findViewById(R.id.iv_sixin);
		// 名字
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_grade = (TextView) view.findViewById(R.id.tv_grade);
		tv_meg = (TextView) view.findViewById(R.id.tv_meg);
		tv_tiezi = (TextView) view.findViewById(R.id.tv_tiezi);
		tv_tiezinums = (TextView) view.findViewById(R.id.tv_tiezinums);
		tv_heibi = (TextView) view.findViewById(R.id.tv_heibi);
		tv_sex = (TextView) view.findViewById(R.id.tv_sex);
		tv_age = (TextView) view.findViewById(R.id.tv_age);
		tv_xingzuo = (TextView) view.findViewById(R.id.tv_xingzuo);
		tv_hobby = (TextView) view.findViewById(R.id.tv_hobby);
		tv_marry = (TextView) view.findViewById(R.id.tv_marry);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
	}

	@Override
	public void initData() {
		// mHandler must exist before the list can call onRefresh or onLoadMore.
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		lv_community_list.addHeaderView(view);
		// Starts with an empty list, so the header shows before any posts load.
		adapter = new TieziPersonalDetailAdapter(
				TieziPersonalDetailActivity.this, arrlist_collect);
		lv_community_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		tv_meg.setOnClickListener(this);
		tv_tiezi.setOnClickListener(this);
		tv_meg2.setOnClickListener(this);
		tv_tiezi2.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		iv_sixin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.tv_meg:
			// Clearing arrlist_collect empties the rows, because after each loaded page the
			// adapter holds that same list. pageCurrent and the flags are left unchanged.
			ismark = 1;
			tv_meg.setTextColor(getResources().getColor(R.color.orange));
			tv_tiezi.setTextColor(getResources().getColor(
					R.color.deep_deep_gray));
			ll_ziliao.setVisibility(View.VISIBLE);
			arrlist_collect.clear();
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_tiezi:
			// The posts tab always reloads from page 1.
			ismark = 2;
			pageCurrent = 1;
			getTiezi();
			tv_meg.setTextColor(getResources()
					.getColor(R.color.deep_deep_gray));
			tv_tiezi.setTextColor(getResources().getColor(R.color.orange));
			ll_ziliao.setVisibility(View.GONE);
			break;
		case R.id.tv_right:
			// Opens a report dialog pinned to the bottom at full width; touching outside it does
			// not close it.
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			alertDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alertDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.dialog_if_jubao);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.AnimBottom);
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			TextView view = (TextView) window.findViewById(R.id.tv_if_jubao);
			TextView tv_jubao = (TextView) window.findViewById(R.id.tv_jubao);
			TextView tv_no_jubao = (TextView) window
					.findViewById(R.id.tv_no_jubao);
			// Confirming closes the dialog and blocks the user through Jubao; the other button
			// only closes it.
			tv_jubao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					Jubao();
				}
			});
			tv_no_jubao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			break;
		case R.id.iv_sixin:
			try {
				Bundle bundle = new Bundle();
				// Sends a contact request through the Hyphenate contact manager before opening the
				// chat. If that throws, the chat is not opened. Both steps use u_tel, which is
				// empty until the profile loads.
				EMClient.getInstance()
						.contactManager()
						.addContact(u_tel, u_tel + "申请添加您为好友");
				Intent intent = new Intent(TieziPersonalDetailActivity.this,
						ChatActivity.class);
				bundle.putString("userId", u_tel);
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (HyphenateException e) {
				Toast.makeText(TieziPersonalDetailActivity.this, "添加好友失败",
						100).show();
				e.printStackTrace();
			}
			break;
		}
	}

	// 获取该用户发的帖子
	private void getTiezi() {
		wating.startProgressDialog(TieziPersonalDetailActivity.this);
		// A new list for each call, so the adapter keeps showing the old rows until message 11
		// swaps them in.
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			public void run() {
				String url = "quanzi/getTieZiByOther";
				String URL = "http://server.example/app/" + url;
				String par[] = { "pageCurrent", "pageSize", "u_id" };
				// Sends u_other, the id from the profile reply, not the extra the screen was
				// opened with.
				String val[] = { pageCurrent + "", pageSize + "", u_other };
				String res = ConnectWeb.sendPost(URL, par, val);
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String hotclick = jo.getString("res");
						String hotclicks = new JSONObject(hotclick)
								.getString("Listdates");
						// A literal "null" for Listdates counts as a failure, and on a load-more
						// it rolls pageCurrent back.
						if (hotclicks != null && !"null".equals(hotclicks)) {
							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								// Copies the listed fields of each post into its own map for the
								// adapter.
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("t_id", hotclickmap.get(i).get("t_id"));
								map.put("t_num_dashang", hotclickmap.get(i)
										.get("t_num_dashang"));
								map.put("t_tuijian", hotclickmap.get(i).get(
										"t_tuijian"));
								map.put("t_u_id", hotclickmap.get(i).get(
										"t_u_id"));
								map.put("t_date_mill", hotclickmap.get(i).get(
										"t_date_mill"));
								map.put("u_pic", hotclickmap.get(i).get("u_pic"));
								map.put("t_images", hotclickmap.get(i).get(
										"t_images"));
								map.put("date", hotclickmap.get(i).get("date"));
								map.put("t_q_id", hotclickmap.get(i).get(
										"t_q_id"));
								map.put("t_title", hotclickmap.get(i).get(
										"t_title"));
								map.put("t_shenhe", hotclickmap.get(i).get(
										"t_shenhe"));
								map.put("t_address", hotclickmap.get(i).get(
										"t_address"));
								map.put("t_date", hotclickmap.get(i).get(
										"t_date"));
								map.put("t_type", hotclickmap.get(i).get(
										"t_type"));
								map.put("u_name", hotclickmap.get(i).get(
										"u_name"));
								map.put("t_num_pinglun", hotclickmap.get(i)
										.get("t_num_pinglun"));
								map.put("u_level", hotclickmap.get(i).get(
										"u_level"));
								map.put("t_desc", hotclickmap.get(i).get(
										"t_desc"));
								arrlist_collect.add(map);
							}
							// On a load-more, the new page is appended after the copied rows and
							// arrlist_collect then points at the combined list. For example, 20
							// shown plus 20 fetched gives 40 rows. An empty page keeps the old
							// rows and reports that there is nothing more.
							if (isAddMore) {
								if (arrlist_collect.size() > 0) {
									// Both branches append at the end; the first one only covers
									// an empty list.
									if (arrlist_collect_all.size() - 1 < 0) {
										arrlist_collect_all.addAll(0,
												arrlist_collect);
									} else {
										arrlist_collect_all
												.addAll(
														arrlist_collect_all
																.size(),
														arrlist_collect);
									}
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													TieziPersonalDetailActivity.this,
													"加载成功", 300).show();
										}
									});
								} else {
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													TieziPersonalDetailActivity.this,
													"无更多加载内容", 300).show();
										}
									});
								}
							}
							// The flags are cleared here on the worker thread, before message 11
							// is handled on the main thread.
							isAddMore = false;
							isReash = false;
							android.os.Message message = android.os.Message
									.obtain();
							message.what = 11;
							message.obj = res;
							ha.sendMessage(message);
						} else {
							// A failed load-more undoes the increment from onLoadMore, so the same
							// page is requested next time.
							if (isAddMore) {
								pageCurrent = pageCurrent - 1;
							}
							isAddMore = false;
							isReash = false;
							android.os.Message message = android.os.Message
									.obtain();
							message.what = 0;
							message.obj = res;
							ha.sendMessage(message);
						}
					} catch (Exception e) {
						if (isAddMore) {
							pageCurrent = pageCurrent - 1;
						}
						isAddMore = false;
						isReash = false;
						android.os.Message message = android.os.Message
								.obtain();
						message.what = 0;
						message.obj = res;
						ha.sendMessage(message);
					}
				} else {
					if (isAddMore) {
						pageCurrent = pageCurrent - 1;
					}
					isAddMore = false;
					isReash = false;
					android.os.Message message = android.os.Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);
				}

			}
		}).start();
	}

	/**
	 * Looks the profile up by user id. A reply counts only when state is "true" and res is not
	 * empty; then the raw text goes to case 22.
	 */
	private void getPersonalData() {
		wating.startProgressDialog(TieziPersonalDetailActivity.this);
		new Thread(new Runnable() {
			public void run() {
				String url = "users/getPersonInfo";
				String URL = "http://server.example/app/" + url;
				String par[] = { "u_id" };
				String val[] = { u_id };
				String res = ConnectWeb.sendPost(URL, par, val);
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							android.os.Message message = android.os.Message
									.obtain();
							message.obj = res;
							message.what = 22;
							ha.sendMessage(message);
						} else {
							android.os.Message message = android.os.Message
									.obtain();
							message.obj = res;
							message.what = 0;
							ha.sendMessage(message);
						}
					} catch (Exception e) {
						android.os.Message message = android.os.Message
								.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				} else {
					android.os.Message message = android.os.Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Same flow as getPersonalData, but the extra is sent as u_tel to the tel endpoint.
	 */
	private void getPersonalDataBytel() {
		wating.startProgressDialog(TieziPersonalDetailActivity.this);
		new Thread(new Runnable() {
			public void run() {
				String url = "users/getPersonInfotel";
				String URL = "http://server.example/app/" + url;
				String par[] = { "u_tel" };
				String val[] = { u_id };
				String res = ConnectWeb.sendPost(URL, par, val);
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							android.os.Message message = android.os.Message
									.obtain();
							message.obj = res;
							message.what = 22;
							ha.sendMessage(message);
						} else {
							android.os.Message message = android.os.Message
									.obtain();
							message.obj = res;
							message.what = 0;
							ha.sendMessage(message);
						}
					} catch (Exception e) {
						android.os.Message message = android.os.Message
								.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				} else {
					android.os.Message message = android.os.Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * Blocks the user on two threads at once: in Hyphenate chat by phone and on the server by id.
	 * Only the server call reports success, through message 33. The chat call toasts only when it
	 * fails, so both toasts can appear.
	 */
	private void Jubao() {
		wating.startProgressDialog(TieziPersonalDetailActivity.this);
		new Thread(new Runnable() {
			public void run() {
				try {
					EMClient.getInstance().contactManager()
							.addUserToBlackList(u_tel, true);
				} catch (HyphenateException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(TieziPersonalDetailActivity.this,
									"拉黑失败", 200).show();
						}
					});
				}
			}
		}).start();
		new Thread(new Runnable() {
			public void run() {
				String url = "users/addBlackList";
				String URL = "http://server.example/app/" + url;
				String par[] = { "u_id", "ub_id" };
				// The signed-in user u_ids blocks the viewed user u_other.
				String val[] = { u_ids, u_other };
				String res = ConnectWeb.sendPost(URL, par, val);
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							android.os.Message message = android.os.Message
									.obtain();
							message.obj = res;
							message.what = 33;
							ha.sendMessage(message);
						} else {
							android.os.Message message = android.os.Message
									.obtain();
							message.obj = res;
							message.what = 0;
							ha.sendMessage(message);
						}
					} catch (Exception e) {
						android.os.Message message = android.os.Message
								.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				} else {
					android.os.Message message = android.os.Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				}
			}
		}).start();

	}

	/**
	 * Stops the refresh and load-more animations at once and shows the current time. The callbacks
	 * call this right after starting a request, not after it finishes.
	 */
	private void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_community_list.setRefreshTime(time);
	}

	private Handler mHandler;

	@Override
	public void onRefresh() {
		// Posted with no delay. It is skipped while a refresh or load-more is running, and only
		// the posts tab fetches again.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;
					if (ismark == 2) {
						getTiezi();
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
				// Copies the shown rows as the base for the new page and records their count for
				// the scroll restore in case 11.
				if (!isAddMore && !isReash) {
					pageCurrent++;
					isdown = true;
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_shown);
					postion = arrlist_collect_all.size();
					isAddMore = true;
					if (ismark == 2) {
						getTiezi();
					}
				}
				onLoad();
			}

		}, 0);
	}
}
