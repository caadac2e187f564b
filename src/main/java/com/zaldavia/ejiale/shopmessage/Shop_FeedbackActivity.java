/*
 * Runs a feedback screen with two tabs: one composes a feedback entry from text and uploaded
 * pictures and posts it, the other lists the user's earlier entries with paging, multi-select and
 * deletion. Every request runs on a worker thread and reports to `handler` with a code in `what`:
 * 0 for any failure, 11 after a submit, 111 after a delete, and 22 when a list page has loaded.
 * Picture uploads report separately through `ha`. A picture moves from a chooser dialog, through
 * the gallery or the camera, into a crop activity, a saved file and an upload, and ends as a new
 * path in `mImageUrls` that the grid shows.
 */
package com.zaldavia.ejiale.shopmessage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.BitmapUtils;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.OSUtils;
import com.zaldavia.ejiale.utils.UploadUtil;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.xlistview.XListView;
import com.zaldavia.ejiale.xlistview.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop_FeedbackActivity extends BaseActivity implements Action,
		OnClickListener,IXListViewListener {
	private TextView tv_community_right,tv_title_one,tv_title_two,tv_no_record,tv_fankui_buttom_left,tv_fankui_buttom_right;
	private LinearLayout ll_yjfk;
	private RelativeLayout rl_fkjl,rl_quanxuan;
	private XListView lv_community_list;
	/**
	 * `s_img` holds the uploaded picture paths joined by ";", and `s_id` holds the checked entry
	 * ids joined by "," that `delete` sends.
	 */
	private String s_qu,s_img="",s_id ="";
	/**
	 * "1" makes the right title button submit the form; "2" makes it toggle select mode on the
	 * list.
	 */
	private String biaoji="1";
	/**
	 * Odd means browse mode and even means select mode; each toggle adds one, so only the parity
	 * matters.
	 */
	private int biaoji_bianji = 1;
	/**
	 * Parity of the select-all button: even after an odd number of presses, which is when every
	 * row is checked.
	 */
	private int biaoji_quanxian_one = 1;
	private ImageView iv_community_left,iv_no_record;
	private GridView release_activity;
	GridItemsAdapt gridItemsAdapt;
	/**
	 * Server-relative paths of uploaded pictures, shared by reference with `gridItemsAdapt`, which
	 * draws one cell per path after its add cell.
	 */
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	private EditText et_pinglun;
	/**
	 * Page requested by `getMyCallback`: refresh resets it to 1, load more adds one, and a failed
	 * load more takes it back.
	 */
	private int pageCurrent = 1;
	private int pageSize = 30;
	private Handler mHandler;
	/**
	 * `isReash` stops a second refresh while one is running; `isdown` tells message 22 to scroll
	 * back to where the earlier rows ended.
	 */
	private boolean isReash,isdown;
	/**
	 * Row count before a load more starts, used by message 22 to pick the row to scroll to.
	 */
	private int postion;
	/**
	 * True while a load-more request runs, which makes `getMyCallback` append the new page instead
	 * of replacing the list.
	 */
	private boolean isAddMore;
	private String u_id;
	private int ismark=1;
	private View view;
	/**
	 * Rows from the latest load. `getMyCallback` swaps in a new list at its start and puts the old
	 * one back if the request fails.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect  = new ArrayList<HashMap<String,Object>>();
	/**
	 * Rows from every page so far, which a load more extends.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all  = new ArrayList<HashMap<String,Object>>();
	/**
	 * List bound to the list adapters. Message 22 points it at `arrlist_collect`, and item clicks
	 * and selection read from it.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown  = new ArrayList<HashMap<String,Object>>();
	Shop_FeedbackAdapter adapter;
	Shop_FeedbackTwoAdapter adapters;
	private Wating wating = new Wating();
	/**
	 * Created on the main thread, so every branch may touch views. Each message first stops the
	 * progress dialog that the request opened.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				// Code 0 is the failure path shared by empty responses, JSON errors and a "state"
				// other than "true".
				Toast.makeText(Shop_FeedbackActivity.this,"网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					String state = jo.getString("res");
					// The screen closes only when "res" is "2000"; any other value, or a parse
					// error, leaves it open with no message.
					if (state.equals("2000")) {
						Toast.makeText(getApplicationContext(), "反馈提交成功", 300).show();
						finish();
					}

				} catch (Exception e) {
					
				}
				break;
			case 111:
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					String state = jo.getString("res");
					if (state.equals("2000")) {
						Toast.makeText(getApplicationContext(), "删除成功", 300).show();
						// Starts a reload of the list and then puts the list tab back into browse
						// layout. The rows come later, through message 22.
						getMyCallback();
						biaoji = "2";
						tv_title_one.setTextColor(getResources().getColor(R.color.deep_deep_gray));
						tv_title_two.setTextColor(getResources().getColor(R.color.real_black));
						tv_community_right.setText("编辑");
						ll_yjfk.setVisibility(View.GONE);
						rl_quanxuan.setVisibility(View.GONE);
						 
					}

				} catch (Exception e) {

				}
				break;
			case 22:
				// The list is rebound below to the plain adapter, so the edit state is reset to
				// odd (browse) to match.
				biaoji_bianji = 1;
				rl_quanxuan.setVisibility(View.GONE);
				if (biaoji.equals("2")) {
					tv_community_right.setText("编辑");
				}
				
				// This assignment links the two names, so any later change to `arrlist_collect` in
				// place also changes what the list shows.
				arrlist_shown = arrlist_collect;
				if (arrlist_collect.size() > 0) {
					ll_yjfk.setVisibility(View.GONE);
					tv_no_record.setVisibility(View.GONE);
					iv_no_record.setVisibility(View.GONE);
					rl_fkjl.setVisibility(View.VISIBLE);
					lv_community_list.setVisibility(View.VISIBLE);
					
					adapters = new Shop_FeedbackTwoAdapter(Shop_FeedbackActivity.this, arrlist_shown);
					lv_community_list.setAdapter(adapters);
					
					if (isdown) {
						// With 30 rows before the load more, `postion` is 30, so row 29 is
						// selected.
						lv_community_list.setSelection(postion - 1);
						isdown = false;
					}
					
					adapters.notifyDataSetChanged();
				
				} else {
					ll_yjfk.setVisibility(View.GONE);
					tv_no_record.setVisibility(View.VISIBLE);
					iv_no_record.setVisibility(View.VISIBLE);
					rl_fkjl.setVisibility(View.VISIBLE);
					lv_community_list.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	private int p;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shop_feedback);
		// Falls back to "0" when no user id is stored.
		u_id = getSharedPreferences("userinfo", MODE_PRIVATE).getString("u_id",
				"0");
		// Views must be found first, because `initData` and `setListen` bind adapters and
		// listeners to them.
		findView();
		initData();
		setListen();
	}

	private Activity mActivity = null;

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		tv_title_one = (TextView) findViewById(R.id.tv_title_one);
		tv_title_two = (TextView) findViewById(R.id.tv_title_two);
		tv_community_right = (TextView) findViewById(R.id.tv_community_right);
		ll_yjfk = (LinearLayout) findViewById(R.id.ll_yjfk);
		rl_fkjl = (RelativeLayout) findViewById(R.id.rl_fkjl);
		rl_quanxuan = (RelativeLayout) findViewById(R.id.rl_quanxuan);
		release_activity = (GridView) findViewById(R.id.release_activity);
		et_pinglun = (EditText) findViewById(R.id.et_pinglun);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		tv_no_record = (TextView) findViewById(R.id.tv_no_record);
		iv_no_record = (ImageView) findViewById(R.id.iv_no_record);
		tv_fankui_buttom_left = (TextView) findViewById(R.id.tv_fankui_buttom_left);
		tv_fankui_buttom_right = (TextView) findViewById(R.id.tv_fankui_buttom_right);
		
	}

	@Override
	public void initData() {
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		// Turns on pull-up loading, which calls `onLoadMore` on this activity.
		lv_community_list.setPullLoadEnable(true);
		// The adapter keeps the same list object as `mImageUrls`, so paths that `ha` adds show up
		// after `notifyDataSetChanged`.
		gridItemsAdapt = new GridItemsAdapt(this, mImageUrls);
		release_activity.setAdapter(gridItemsAdapt);

	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		tv_title_one.setOnClickListener(this);
		tv_title_two.setOnClickListener(this);
		tv_community_right.setOnClickListener(this);
		tv_fankui_buttom_left.setOnClickListener(this);
		tv_fankui_buttom_right.setOnClickListener(this);
		
		release_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 // Only the first cell reacts to taps; it is the add-picture cell and opens the
				 // picture source dialog.
				 if (arg2 == 0) {
					 showdialog();
				}
			}
		});
		
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Even parity means select mode. List positions run one ahead of `arrlist_shown`
				// indexes, so `arg2 - 1` maps a tap back to its row.
				if (biaoji_bianji%2==0) {
					String isclick = arrlist_shown.get(arg2-1).get("isclick").toString();
					if (isclick.equals("0")) {
					arrlist_shown.get(arg2-1).put("isclick", "1");
				} else if (isclick.equals("1")) {
					arrlist_shown.get(arg2-1).put("isclick", "0");
				}
				// `adapter` is the checkbox adapter, set when select mode was entered from the
				// right title button.
				adapter.notifyDataSetChanged();
				
				// Rebuild the comma-separated list of selected ids
				s_id = "";
				// Rebuilt from every row on each tap. For example, checked rows with ids 5 and 8
				// give "5,8".
				for (int i = 0; i < arrlist_shown.size(); i++) {
					String isclick_right = arrlist_shown.get(i).get("isclick").toString();
					if (isclick_right.equals("1")) {
						if (s_id.equals("")) {
							s_id += arrlist_shown.get(i).get("s_id");
						} else {
							s_id += ","+arrlist_shown.get(i).get("s_id");
						}
					} 
				}
				} else {
					// In browse mode a tap opens the detail screen, passing the row's id and
					// comment count as strings.
					Intent intent = new Intent(Shop_FeedbackActivity.this, Shop_FeedbackContextActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("s_id", arrlist_shown.get(arg2-1).get("s_id")+"");
					bundle.putString("commnums", arrlist_shown.get(arg2-1).get("commnums")+"");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.tv_community_right:
			if (biaoji.equals("1")) {
				// Submitting needs non-empty text; pictures are optional.
				s_qu = et_pinglun.getText().toString();
				if (s_qu.equals("")) {
					Toast.makeText(getApplicationContext(), "请完善信息", 300).show();
					return;
				}
				
				s_img = "";
				// For example, two uploaded paths a and b become "a;b", and no pictures leave "".
				for (int i = 0; i < mImageUrls.size(); i++) {
					if (i == 0) {
						s_img += mImageUrls.get(i).toString();
					} else {
						s_img += ";" + mImageUrls.get(i).toString();
					}
				}
				SubmitData();
			} else if (biaoji.equals("2")) {
				// On the list tab each press flips between the checkbox adapter and the plain
				// adapter. Both wrap the same rows, so `isclick` flags carry over.
				biaoji_bianji +=1;
				if (biaoji_bianji%2==0) {
					tv_community_right.setText("取消");
					rl_quanxuan.setVisibility(View.VISIBLE);
					adapter = new Shop_FeedbackAdapter(Shop_FeedbackActivity.this, arrlist_shown);
					lv_community_list.setAdapter(adapter);
				} else {
					tv_community_right.setText("编辑");
					rl_quanxuan.setVisibility(View.GONE);
					adapters = new Shop_FeedbackTwoAdapter(Shop_FeedbackActivity.this, arrlist_shown);
					lv_community_list.setAdapter(adapters);
				}
			}
			break;
		case R.id.tv_title_one:
			// Shows the compose form and hides the list panel.
			biaoji = "1";
			tv_title_one.setTextColor(getResources().getColor(R.color.real_black));
			tv_title_two.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			tv_community_right.setText("提交");
			ll_yjfk.setVisibility(View.VISIBLE);
			rl_fkjl.setVisibility(View.GONE);
			break;
		case R.id.tv_title_two:
			// Starts the load. Message 22 decides whether the list or the empty-state views show.
			getMyCallback();
			biaoji = "2";
			tv_title_one.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			tv_title_two.setTextColor(getResources().getColor(R.color.real_black));
			tv_community_right.setText("编辑");
			ll_yjfk.setVisibility(View.GONE);
			break;
		case R.id.tv_fankui_buttom_left:
			
			biaoji_quanxian_one += 1;
			// An even count checks every row; an odd count clears every check and empties `s_id`.
			if (biaoji_quanxian_one%2 == 0) {
				Drawable leftRightDrawable= getResources().getDrawable(R.drawable.checkbox_true);
				leftRightDrawable.setBounds(0, 0, leftRightDrawable.getMinimumWidth(), leftRightDrawable.getMinimumHeight());
				tv_fankui_buttom_left.setCompoundDrawables(leftRightDrawable, null, null, null);
				s_id = "";
				for (int i = 0; i < arrlist_collect.size(); i++) {
					arrlist_collect.get(i).put("isclick", "1");
					// Ids are joined with a trailing comma that is cut off below, so ids 5 and 8
					// give "5,8," and then "5,8". An empty list leaves "".
					s_id += arrlist_collect.get(i).get("s_id")+",";
				}
				if (!s_id.equals("")) {
					s_id = s_id.substring(0, s_id.length() - 1);
				}
			} else {
				Drawable leftRightDrawable= getResources().getDrawable(R.drawable.checkbox);
				leftRightDrawable.setBounds(0, 0, leftRightDrawable.getMinimumWidth(), leftRightDrawable.getMinimumHeight());
				tv_fankui_buttom_left.setCompoundDrawables(leftRightDrawable, null, null, null);
				s_id = "";
				for (int i = 0; i < arrlist_collect.size(); i++) {
					arrlist_collect.get(i).put("isclick", "0");
				}
			}
			
			// Uses the checkbox adapter made when select mode was entered.
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_fankui_buttom_right:
			// Shows a confirm dialog. Only the confirm button calls `delete`, which sends whatever
			// `s_id` holds at that moment.
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.dialog_white);
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setAttributes(lp);
			TextView tv_context  = (TextView)window.findViewById(R.id.tv_context);
			tv_context.setText("确定删除？");
			TextView tv_sure  = (TextView)window.findViewById(R.id.tv_sure);
			tv_sure.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					delete();//删除
					alertDialog.dismiss();
				}
			});
			TextView tv_notsure  = (TextView)window.findViewById(R.id.tv_notsure);
			tv_notsure.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					alertDialog.dismiss();
				}
			});
			break;
			
		}
	}
	
	/**
	 * Posts the text, user id and joined picture paths set by `onClick`. The response passes on as
	 * message 11 only when its "res" is non-empty and "state" is "true". Message 11 still checks
	 * for "2000" before closing the screen.
	 */
	private void SubmitData() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {

				String res = ConnectWeb
						.sendPost(
								"http://shop.example/ejiale/suggest/addSuggests",
								new String[] {
										"s_qu",
										"u_id",
										"s_img"
										}, new String[] {
										s_qu,
										u_id,
										s_img});
				// A null or empty response goes straight to code 0 without parsing.
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");

						if (!"".equals(join_state)
								&& "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 11;
							handler.sendMessage(message);

						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}

				} else {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}
				
			}
		}).start();
	}
	
	/**
	 * Fetches page `pageCurrent` on a worker thread. The response's "res" is itself a JSON string
	 * whose "Listdates" field holds the rows. Each row is copied into a map with `isclick` set to
	 * "0". On success it posts message 22. On any failure it puts back the old list from `shown`,
	 * rewinds the page for a load more, and posts code 0.
	 */
	private void getMyCallback() {
		wating.startProgressDialog(this);
		// Keeps the rows the list shows now, so a failed request can put them back.
		final ArrayList<HashMap<String,Object>> shown = arrlist_collect;
		arrlist_collect = new ArrayList<HashMap<String,Object>>();
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						
						String res = ConnectWeb.sendPost("http://shop.example/ejiale/suggest/getAllMySuggest",
								new String[]{"pageCurrent","pageSize","u_id" },
								new String[]{pageCurrent+"",pageSize+"",u_id}
								);
						if (res != null && !"".equals(res)) {
							try {
								JSONObject jo = new JSONObject(res);
								String hotclick = jo.getString("res");
								JSONObject josss= new JSONObject(hotclick);
								
								String hotclicks = josss.getString("Listdates");
								// A literal "null" means there are no rows, so `arrlist_collect`
								// stays empty and message 22 shows the empty state.
								if (hotclicks != null
										&& !"null".equals(hotclicks)) {

									List<Map<String, String>> hotclickmap = JsonTool
											.getListByJson(hotclicks,
													11);
									for (int i = 0; i < hotclickmap.size(); i++) {
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("s_an_date", hotclickmap.get(i)
												.get("s_an_date"));
										map.put("s_qu_date", hotclickmap.get(i)
												.get("s_qu_date"));
										map.put("s_id", hotclickmap.get(i)
												.get("s_id"));
										map.put("s_an", hotclickmap.get(i).get(
												"s_an"));
										map.put("s_qu",
												hotclickmap.get(i).get("s_qu"));
										map.put("s_u_id", hotclickmap.get(i)
												.get("s_u_id"));
										map.put("s_qu_curr", hotclickmap.get(i)
												.get("s_qu_curr"));
										map.put("commnums", hotclickmap.get(i)
												.get("commnums"));
										map.put("s_img",
												hotclickmap.get(i).get("s_img"));
										map.put("date", hotclickmap.get(i).get(
												"date"));
										// Every loaded row starts unchecked; select mode flips
										// this between "0" and "1".
										map.put("isclick", "0");
										arrlist_collect.add(map);
									}
								}
									if (isAddMore) {
										if (arrlist_collect.size() > 0) {
											// The rows are copied before appending. At this point
											// `arrlist_collect_all` is the same object as
											// `arrlist_shown`, and the copy keeps that bound list
											// from being changed on this worker thread.
											arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
											// Both arms of the index give the current size (0 when
											// empty), so the page goes at the end. With 30 rows,
											// for example, it is inserted at index 30.
											arrlist_collect_all
													.addAll(
															arrlist_collect_all
																	.size() - 1 < 0 ? 0
																	: arrlist_collect_all
																			.size(),
															arrlist_collect);
											arrlist_collect = arrlist_collect_all;
											runOnUiThread(
													new Runnable() {

														@Override
														public void run() {
															Toast.makeText(
																	Shop_FeedbackActivity.this,
																	"加载成功",
																	300).show();
														}
													});

										} else {
											// An empty page keeps the rows already loaded.
											arrlist_collect = arrlist_collect_all;
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(
															Shop_FeedbackActivity.this,
															"无更多加载内容",
															300).show();
												}
											});
										}
									}
									// The flags are cleared before message 22 is posted, so the
									// next pull can start as soon as the list redraws.
									isAddMore = false;
									isReash = false;
								
									Message message = Message.obtain();
									message.what = 22; 
									message.obj = res;
									handler.sendMessage(message);
							} catch (Exception e) {
								if (isAddMore) {
									// The page that failed is undone, so the next load more asks
									// for it again.
									pageCurrent -= 1;
								}
								arrlist_collect = shown;
								isAddMore = false;
								isReash = false;
								Message message = Message.obtain();
								message.what = 0;
								message.obj = res;
								handler.sendMessage(message);
								
								}
							} else {
								if (isAddMore) {
									pageCurrent -= 1;
								}
								arrlist_collect = shown;
								isAddMore = false;
								isReash = false;
								Message message = Message.obtain();
								message.what = 0;
								message.obj = res;
								handler.sendMessage(message);
							}
					}

				}).start();

	}
	
	/**
	 * Stops both the refresh and the load-more indicators and shows the time as HH:mm:ss, for
	 * example "14:05:09". It is called right after a request starts, not when it finishes.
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
		// A zero delay still posts the work to the main thread's queue instead of running it
		// inside the list's callback.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh that comes while another is running is ignored, but the indicator
				// still stops.
				if (!isReash) {
					isReash = true;
					pageCurrent = 1;
					
					getMyCallback();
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
				// Saves the current rows and their count before the request replaces
				// `arrlist_collect`.
				if (!isAddMore) {
					pageCurrent += 1;
					isdown = true;
					arrlist_collect_all = arrlist_collect;
					postion = arrlist_collect_all.size();
					isAddMore = true;
					getMyCallback();
				}
				onLoad();
			}
		}, 0);
	}

	/**
	 * Cell 0 is a fixed add-picture button. Cells 1 to n show the uploaded pictures at
	 * `mImageUrls` indexes 0 to n-1.
	 */
	public class GridItemsAdapt extends BaseAdapter {

		/**
		 * 布局去文件管理器
		 */
		private LayoutInflater mInflater;
		/**
		 * 适配器列表
		 */
		private ArrayList<String> datalist;
		private Context context;
		/**
		 * 图片加载工具
		 */
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		int width;
		/**
		 * 临时的holder
		 */
		ViewHolder holder = null;
		private int[] screenWidth;

		public GridItemsAdapt(Context context, ArrayList<String> datalist) {
			this.datalist = datalist;
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			// One extra cell for the add button, so an empty list still shows one cell.
			return datalist.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Views that are reused keep their holder in the tag, so `findViewById` runs only once
			// per inflated cell.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_alpineclub_pic,
						null);
				holder = new ViewHolder();
				holder.iv_alpineclub_small_pic = (ImageView) convertView
						.findViewById(R.id.iv_alpineclub_small_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
				if (position == 0) {
					holder.iv_alpineclub_small_pic
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.gouwu_paizhao));
				} else {
					// The offset of one undoes the add cell, and each stored path is prefixed with
					// the server base before loading.
					String imageUrl = "http://shop.example/ejiale/" + datalist.get(position - 1).toString();
					imageLoader.displayImage(imageUrl,holder.iv_alpineclub_small_pic);
				}
			

			return convertView;
		}

		public class ViewHolder {
			ImageView iv_alpineclub_small_pic;
		}
	}
	
	private static String[] PERMISSIONS_STORAGE = { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Asks for both storage permissions, but only when write access is not already granted. The
	 * answer comes back asynchronously with request code 1.
	 */
	public static void verifyStoragePermissions(Activity activity) {

        int permission = ActivityCompat.checkSelfPermission(activity,"android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }
	
	/**
	 * These codes come back in `onActivityResult`, apart from the permission codes that share the
	 * value 1, which come back through the permission callback.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	AlertDialog alertDialog;
	private File tempFile;
	private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 1;
	/**
	 * Opens a full-width dialog at the bottom of the screen offering gallery, camera or cancel;
	 * each choice dismisses it first.
	 */
	private void showdialog() {
		
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		alertDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		alertDialog.setCanceledOnTouchOutside(false);

		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_paizhao);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		TextView tv_tuku = (TextView) window.findViewById(R.id.tv_tuku);
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_paizhao);
		TextView tv_cancle = (TextView) window.findViewById(R.id.tv_cancle);

		tv_tuku.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				alertDialog.dismiss();
				verifyStoragePermissions(Shop_FeedbackActivity.this);
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
				intentFromGallery.setType("image/*"); // 设置文件类型
				startActivityForResult(intentFromGallery,PHOTO_REQUEST_GALLERY);
			}
		});
		tv_paizhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();

				// Without camera permission the tap only asks for it and starts nothing, so the
				// user must tap again once it is granted.
				if (ContextCompat.checkSelfPermission(Shop_FeedbackActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
					ActivityCompat.requestPermissions(Shop_FeedbackActivity.this,new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CALL_CAMERA);
					verifyStoragePermissions(Shop_FeedbackActivity.this);
				} else {
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// When storage is mounted, the camera writes the full image to the fixed file
					// that the `PHOTO_REQUEST_CAMERA` branch reads back.
					if (hasSdcard()) {
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME)));
					}
					startActivityForResult(intentFromCapture,PHOTO_REQUEST_CAMERA);
				}
			}
		});
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, and `super` is only reached on
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_REQUEST_GALLERY) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri == null) {
						return;
					}
					// Looks up the file path through the MediaStore data column. The crop still
					// takes the original uri.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = this.managedQuery(uri, proj,
							null, null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					if (img_path != null) {
						tempFile = new File(img_path);
					}

					crop(uri);

				}

			} else if (requestCode == PHOTO_REQUEST_CAMERA) {
				// Reads the same fixed file the camera was told to write, then crops it.
				if (hasSdcard()) {
					tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
					crop(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", 0).show();
				}
			} else if (requestCode == PHOTO_REQUEST_CUT) {
				try {
					if (data != null) {
						// The crop was started with return-data set, so the cropped bitmap comes
						// back in the "data" extra.
						bitmap = (Bitmap) data.getParcelableExtra("data");
					}

					// The bitmap is saved to one fixed file, overwritten on each pick, and that
					// file is uploaded. If the save fails, no upload starts.
					if (!savePhoto(data, OSUtils.getSdCardDirectory() + "/head.png")) {
						return;
					}
					
					wating.startProgressDialog(this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							String URL_ACTION_PICS = "http://shop.example/ejiale/suggest/upPic";
							String str = UploadUtil.uploadFile(
									new File(OSUtils.getSdCardDirectory()
											+ "/head.png"), URL_ACTION_PICS);
							Message ms = new Message();
							ms.obj = str;
							ha.sendMessage(ms);
						}
					}).start();

				} catch (Exception e) {

					e.printStackTrace();
				}

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Takes the upload response on the main thread. Its "res" field is the server path that is
	 * added to `mImageUrls`; a null body or bad JSON shows a failure toast.
	 */
	Handler ha = new Handler() {
		private JSONObject result_jo;

		@Override
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			try {				
				if (msg.obj != null) {
					result_jo = new JSONObject(msg.obj.toString());
					pic_url = result_jo.getString("res");
					mImageUrls.add(pic_url);
					pic_url = "";
					// Always true after an add; it makes the grid visible and redraws it.
					if (mImageUrls.size() > 0) {
						release_activity.setVisibility(View.VISIBLE);
						gridItemsAdapt.notifyDataSetChanged();
					}
					
				} else {
					Toast.makeText(Shop_FeedbackActivity.this, "图片上传失败！", 300)
							.show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				Toast.makeText(Shop_FeedbackActivity.this, "图片上传失败！", 300)
						.show();
			}
			super.handleMessage(msg);
		}

	};
	private String pic_url = "";
	/**
	 * Returns true only when `data` is non-null and `BitmapUtils.saveFile` reports success. A null
	 * `data` also shows a toast.
	 */
	public boolean savePhoto(Intent data, String string) {
		if (data != null) {
			if (BitmapUtils.saveFile(getBitmap(data), string)) {
				return true;
			} else {
				return false;
			}
		} else {
			showToast("无效图片");
			return false;
		}
	}
	
	public Bitmap getBitmap(Intent data) {
		if (data == null) {
			return null;
		} else {
			return (Bitmap) data.getParcelableExtra("data");
		}
	}

	public static final String HEAD_IMAGE_INVALID = "无效图片";

	public void showToast(String msg) {
		Toast.makeText(Shop_FeedbackActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
	private Bitmap bitmap;

	/**
	 * Asks the system crop activity for a square 250 by 250 JPEG, with the bitmap returned in the
	 * result instead of written to a file.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例outputX outputY 是裁剪图片宽高
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Treats the card as usable only when its state is exactly mounted; read-only and every other
	 * state count as missing.
	 */
	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Posts the user id and the comma-separated `s_id`. The same "res" and "state" checks as a
	 * submit lead to message 111 on success and code 0 otherwise.
	 */
	private void delete() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {

				String res = ConnectWeb
						.sendPost(
								"http://shop.example/ejiale/suggest/delMySuggest",
								new String[] {
										"u_id",
										"s_id"
										}, new String[] {
										u_id,
										s_id});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");

						if (!"".equals(join_state)
								&& "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 111;
							handler.sendMessage(message);

						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}

				} else {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}
				
			}
		}).start();
	}
}
