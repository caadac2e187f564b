/*
 * Shows the comment thread for the item whose t_id arrives in the launching intent, and lets a
 * logged-in user post a comment with emoji and attached pictures. onCreate reads the user from the
 * "userinfo" preferences, wires the views, and then calls getTieziPinlun. That method fetches one
 * page on a background thread, fills arrlist_collect and posts OK_pinlun or ERROR to handler,
 * which rebuilds the adapter on the main thread. Pull-to-refresh reloads page 1, and load-more
 * appends the next page. A successful post goes back to page 1. The fields pageCurrent,
 * arrlist_collect, isAddMore and isReash are shared between the main thread and the fetch thread.
 */
package com.zaldavia.ejiale.find;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ac.heipa.mime.LoginActivity;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.shopmessage.ExpandGridView;
import com.zaldavia.ejiale.shopmessage.ExpressionAdapter;
import com.zaldavia.ejiale.shopmessage.ExpressionPagerAdapter;
import com.zaldavia.ejiale.tiezi.PasteEditText;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.upload.UpLoadPhotoActivity;
import com.zaldavia.ejiale.utils.AppUtil;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.SmileUtils;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.GridViewInListView;
import com.zaldavia.ejiale.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPingLunActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Only posts the refresh and load-more runnables with zero delay; network results go to the
	 * separate handler field instead.
	 */
	private Handler mHandler;
	private ViewPager vPager;
	private View view;
	private LinearLayout ll_face_container;
	private ImageView iv_community_left;
	private XListView lv_community_list;
	private GridViewInListView gv_tiezi_pic;
	private TextView tv_tiezi_fasong, tv_title;
	/**
	 * The emoji panel follows this counter's parity: starting at 1, the first tap makes it 2
	 * (shown) and the second makes it 3 (hidden).
	 */
	private int biaoji_xiaolian = 1;
	private PasteEditText et_tiezi_pinlun;
	private ImageView iv_tiezi_tupian, iv_tiezi_xiaolian;
	private List<String> reslist;
	private int[] screenDisplay;
	public static int screenWidth;
	/**
	 * index and top save the list's scroll position when a comment is sent; OK_pinlun restores it
	 * after the reload.
	 */
	private int index = 0;
	private View selectview;
	private int top = 0;
	// 接收信息
	private int pl_num = 0;
	private String Res = "";
	private String u_id = "";
	private String t_id = "";
	private String t_images = "";
	private String u_pic = "";
	private String d_nums = "";
	private String nums = "";
	private String sort = "asc"; // 正序asc 倒序desc
	private String isHost = "0";
	private String u_login = "";
	private String c_desc = "";
	/**
	 * Picture URLs are appended here on each resume, each followed by ';', and the field is
	 * cleared after a successful post.
	 */
	private String c_img = "";
	private String louzhu = "";
	private String r_type = "0";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Boolean isFatie = false;
	private Wating wating = new Wating();
	/**
	 * Stops a second refresh from starting while one fetch is running; the fetch thread clears it
	 * on every outcome.
	 */
	private boolean isReash;
	private int pageCurrent = 1;
	private int pageSize = 30;
	private int ismark = 1;
	private int p;
	// 适配器
	FindPingLunAdapter adapter;
	/**
	 * This list is the one handed to the adapter; arrlist_collect_all holds the rows already shown
	 * while a next page is merged in.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	
	private final int ERROR = 2;
	private final int OK_pinlun = 5;
	private final int OK_fatie = 6;
	/**
	 * isAddMore marks a running next-page fetch; isdown makes OK_pinlun jump to postion, the first
	 * newly added row.
	 */
	private boolean isAddMore, isdown;
	private int postion;
	AlertDialog alertDialog;
	AlertDialog alertDialog4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_find_pinlun);
		// Expects the launching intent to carry a t_id extra, which is sent with every request.
		t_id = this.getIntent().getExtras().getString("t_id");
		// 获得最新用户信息
		SharedPreferences sp = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// Both values default to "0" when nothing has been stored.
		u_id = sp.getString("u_id", "0");
		u_pic = sp.getString("u_pic", "0");
		// 获得屏幕宽度
		screenDisplay = AppUtil.getScreenDisplay(this);
		screenWidth = screenDisplay[0];

		// Views must be found before initData wires the list and emoji pager, and before the first
		// load result sets an adapter on lv_community_list.
		findView();
		initData();
		setListen();
		// 请求评论列表
		getTieziPinlun();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		iv_tiezi_tupian = (ImageView) findViewById(R.id.iv_tiezi_tupian);
		iv_tiezi_xiaolian = (ImageView) findViewById(R.id.iv_tiezi_xiaolian);
		et_tiezi_pinlun = (PasteEditText) findViewById(R.id.et_tiezi_pinlun);
		tv_tiezi_fasong = (TextView) findViewById(R.id.tv_tiezi_fasong);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_face_container = (LinearLayout) findViewById(R.id.ll_face_container);
		vPager = (ViewPager) findViewById(R.id.vPager);
	}

	@Override
	public void initData() {
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		// Gives names ee_1 to ee_35; the first pager page takes 20 of them and the second takes
		// the other 15, and each page also gets a delete key.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		vPager.setAdapter(new ExpressionPagerAdapter(views));
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_tiezi_tupian.setOnClickListener(this);
		iv_tiezi_xiaolian.setOnClickListener(this);
		tv_tiezi_fasong.setOnClickListener(this);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int i, long l) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left:
			FindPingLunActivity.this.finish();
			break;
		case R.id.iv_tiezi_tupian:
			Intent intent1 = new Intent(FindPingLunActivity.this,
					UpLoadPhotoActivity.class);
			intent1.putExtra("activity_uppic", 1);
			startActivity(intent1);
			break;
		case R.id.iv_tiezi_xiaolian:
			biaoji_xiaolian++;
			if (biaoji_xiaolian % 2 == 0) {
				ll_face_container.setVisibility(View.VISIBLE);
			} else {
				ll_face_container.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_tiezi_fasong:
			// The login flag is re-read on every send, so a login finished in LoginActivity counts
			// when the user returns.
			u_login = getSharedPreferences("userinfo", MODE_PRIVATE).getString("userlogin", "0");
			if(u_login.equals("1")){
				c_desc = et_tiezi_pinlun.getText().toString();
				if (c_desc.equals("")) {
					Toast.makeText(getApplicationContext(), "请输入内容",
							Toast.LENGTH_SHORT).show();
				} else {
					// The post result is handled on the main thread, and only after this click
					// handler returns, so isFatie and the saved scroll position are always set
					// before OK_pinlun reads them.
					fabiaotiezi();
					isFatie = true;
					index = lv_community_list.getFirstVisiblePosition();
					selectview = lv_community_list.getChildAt(0);
					// top is the pixel offset of the first visible child, or 0 when the list has
					// no children yet.
					top = (selectview == null) ? 0 : selectview.getTop();
				}
			}else{
				Intent intent = new Intent(FindPingLunActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onResume() {
		// UpLoadPhotoActivity leaves the picked URL in a static field; it is appended here and
		// then cleared, so the same picture is not added again on the next resume.
		String url = UpLoadPhotoActivity.pic_url;
		if (url != "") {
			c_img += url + ";";
			Toast.makeText(this, "图片已选择，您可继续添加！", Toast.LENGTH_SHORT).show();
		}
		UpLoadPhotoActivity.pic_url = "";
		super.onResume();
	}

	/**
	 * 获取帖子评论
	 */
	private void getTieziPinlun() {

		wating.startProgressDialog(FindPingLunActivity.this);
		// Keeps the current rows so a failed fetch can put them back, while the thread fills a
		// fresh list.
		final ArrayList<HashMap<String, Object>> shown = arrlist_collect;
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			public void run() {
				String res = ConnectWeb
						.sendPost(
								"http://app.example/api/finds/getFindComment",
								new String[] { "t_id",  "pageSize", "pageCurrent", "u_id" },
								new String[] { t_id ,  pageSize + "", pageCurrent + "" , u_id});
				if (res != null && !("").equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String res2 = jo.getString("res");
						JSONObject jo2 = new JSONObject(res2);
						// The body's "res" field is itself a JSON string; its Listdates array
						// gives one map per comment.
						JSONArray ja = jo2.getJSONArray("Listdates");
						for (int j = 0; j < ja.length(); j++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("c_desc", ja.getJSONObject(j).getString("c_desc"));
							map.put("isClicked", ja.getJSONObject(j).getString("isClicked"));
							map.put("c_date_mill", ja.getJSONObject(j).getString("c_date_mill"));
							map.put("u_pic", ja.getJSONObject(j)
									.getString("u_pic"));
							map.put("c_id", ja.getJSONObject(j).getString("c_id"));
							// The commenter's id is read from "c_u_id" but stored under the key
							// "u_id".
							map.put("u_id", ja.getJSONObject(j).getString("c_u_id"));
							map.put("date", ja.getJSONObject(j).getString("date"));
							map.put("u_sex", ja.getJSONObject(j).getString("u_sex"));
							map.put("u_name", ja.getJSONObject(j).getString("u_name"));
							map.put("c_img", ja.getJSONObject(j).getString("c_img"));
							map.put("c_zans", ja.getJSONObject(j).getString("c_zans"));
							arrlist_collect.add(map);
						}

						// In load-more mode the new page goes after the saved rows; for example,
						// 30 rows plus a 12-row page 2 gives 42 rows. The index expression always
						// works out to the list size, so the rows are appended.
						if (isAddMore) {
							if (arrlist_collect.size() > 0) {
								// 加载成功
								arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
								arrlist_collect_all
										.addAll((arrlist_collect_all.size() - 1) < 0 ? 0
												: arrlist_collect_all.size(),
																			 arrlist_collect);
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// 进行UI操作
										Toast.makeText(
												FindPingLunActivity.this, "加载成功",
												Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								// An empty page puts the accumulated rows back, so the list does
								// not empty out.
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// 进行UI操作
										Toast.makeText(
												FindPingLunActivity.this,
												"无更多加载内容",
												Toast.LENGTH_SHORT).show();
									}
								});

							}
						}
						// Both flags are cleared before the message is sent, so the user can start
						// another refresh or load-more at once.
						isAddMore = false;
						isReash = false;

						Message message = Message.obtain();
						message.what = OK_pinlun;
						handler.sendMessage(message);

					} catch (Exception e) {
						// A failed load-more rolls pageCurrent back, so the next attempt asks for
						// the same page, and the previous rows are restored.
						if (isAddMore) {
							pageCurrent--;
						}
						arrlist_collect = shown;
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
				} else {
					// A null or empty response is handled the same way as a parse failure.
					if (isAddMore) {
						pageCurrent--;
					}
					arrlist_collect = shown;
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
	 * 发表评论
	 */
	private void fabiaotiezi() {
		wating.startProgressDialog(FindPingLunActivity.this);
		new Thread(new Runnable() {
			public void run() {
				String res = ConnectWeb
						.sendPost(
								"http://app.example/api/finds/addFindComment",
								new String[] { "t_id", "c_desc", "c_img", "u_id" },
								new String[] { t_id, c_desc, c_img , u_id});
				if (res != null && !("").equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String res2 = jo.getString("res");
						String state = jo.getString("state");
						// Success needs a non-empty "res" and a "state" of "true"; the whole body
						// goes in msg.obj so the handler can check the result code.
						if (!(("").equals(res2)) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = OK_fatie;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = ERROR;
							handler.sendMessage(message);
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
	 * Created while the activity is constructed, so it runs on the main thread; every message
	 * first closes the progress dialog.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			switch (msg.what) {
			case ERROR:
				Toast.makeText(FindPingLunActivity.this, "网络异常！",
						Toast.LENGTH_SHORT).show();
				break;
			case OK_pinlun:
				// A new adapter is built on every load. A load-more jump takes priority over
				// restoring the position saved when a comment was sent.
				adapter = new FindPingLunAdapter(FindPingLunActivity.this, arrlist_collect);
				lv_community_list.setAdapter(adapter);
				if(isdown == true){
					lv_community_list.setSelection(postion);
					isdown = false;
				}else if(isFatie == true){
					lv_community_list.setSelectionFromTop(index, top);
					isFatie = false;
				}
				adapter.notifyDataSetChanged();
				break;
			case OK_fatie:
				try {
					String s = msg.obj + "";
					JSONObject jo = new JSONObject(s);
					String state = jo.getString("res");
					// Only the result code "2000" counts as a posted comment.
					if (state.equals("2000")) {
						Toast.makeText(FindPingLunActivity.this, "评论成功",
								Toast.LENGTH_SHORT).show();
						pl_num++;
						tv_title.setText("讨论（" + pl_num + "）");
						et_tiezi_pinlun.setText("");
						// Clearing the pictures and resetting to page 1 before the reload means
						// the next post starts empty and the new comment can be fetched.
						c_img = "";
						pageCurrent = 1;
						getTieziPinlun();
					} else {
						Toast.makeText(FindPingLunActivity.this, "评论失败！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stops both the header and footer indicators and stamps the refresh label with the current
	 * time as HH:mm:ss.
	 */
	private void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_community_list.setRefreshTime(time);
	}

	@Override
	public void onRefresh() {

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A refresh already running is not restarted, but onLoad still stops the indicator
				// straight away.
				if (!isReash) {
					isReash = true;
					// 加载第一页
					pageCurrent = 1;
					getTieziPinlun();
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
				if (!isAddMore) {
					// 加载下一页
					pageCurrent++;
					isdown = true;
					// Only shares the current list; the fetch thread copies it before appending.
					arrlist_collect_all = arrlist_collect;
					postion = arrlist_collect_all.size();
					isAddMore = true;
					getTieziPinlun();
				}
				onLoad();
			}
		}, 0);

	}

	/**
	 * 产生表情页
	 * 
	 * @param i
	 * @return
	 */
	private View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		// Any index other than 1 or 2 yields a page holding only the delete key.
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// An emoji tap looks up SmileUtils' public static field named like ee_1 by
					// reflection, and turns that field's String value into smiley text with
					// getSmiledText.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						@SuppressWarnings("rawtypes")
						Class clz = Class
								.forName("com.zaldavia.ejiale.utils.SmileUtils");
						Field field = clz.getField(filename);
						et_tiezi_pinlun.append(SmileUtils.getSmiledText(
								FindPingLunActivity.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(et_tiezi_pinlun.getText())) {

							int selectionStart = et_tiezi_pinlun
									.getSelectionStart();// 获取光标的位置
							// Deleting at the cursor: if the text from the last '[' up to the
							// cursor is a SmileUtils key, the whole emoticon is removed, otherwise
							// one character. For example, with the cursor at 7 and '[' at 4, a
							// matching key deletes 4 to 7.
							if (selectionStart > 0) {
								String body = et_tiezi_pinlun.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										et_tiezi_pinlun.getEditableText()
												.delete(i, selectionStart);
									else
										et_tiezi_pinlun.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									et_tiezi_pinlun.getEditableText().delete(
											selectionStart - 1, selectionStart);
								}
							}
						}

					}
				} catch (Exception e) {
				}

			}
		});
		return view;
	}

	/**
	 * 表情
	 */
	public List<String> getExpressionRes(int getSum) {
		// Builds the names ee_1 to ee_getSum in order; a getSum of 0 gives an empty list.
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;
			reslist.add(filename);
		}
		return reslist;
	}

	/**
	 * 适配器
	 */
	class MyPicAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private String[] url;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private int[] screenWidth;

		public MyPicAdapter(Context context, String[] url) {
			super();
			this.context = context;
			this.url = url;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			screenWidth = AppUtil.getScreenDisplay(context);
		}

		@Override
		public int getCount() {
			return url.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// Inflates a new item view on each call and loads url[position] into it through the
			// shared ImageLoader.
			View view = inflater.inflate(R.layout.item_gridview, null);
			ImageView iv_alpineclub_small_pic = (ImageView) view
					.findViewById(R.id.iv_alpineclub_small_pic);
			// Gives the loader a default configuration from this context before it displays the
			// image.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			String imageUrl = url[position];
			imageLoader.displayImage(imageUrl, iv_alpineclub_small_pic);
			return view;
		}
	}
}
