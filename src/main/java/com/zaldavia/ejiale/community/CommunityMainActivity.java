/*
 * Shows the community home screen: a list of circles under a header that holds a rotating banner
 * of pinned posts, two tab labels, shortcut tiles and a sign-in tile. Each request (recommended
 * circles, the user's circles, pinned posts, sign-in) runs ConnectWeb.sendPost on its own thread.
 * It reports back through messageHandler with a what code (0 failure, 11 and 22 list pages, 33
 * pinned posts, 44 sign-in), which runs on the main thread and closes the progress dialog first.
 * The ismark, pageCurrent, isReash and isAddMore fields are shared between the pull callbacks and
 * the worker threads, and decide which list is loaded and whether a page replaces or extends it.
 * u_id comes from the "userinfo" preferences, with "0" meaning no user.
 */
package com.zaldavia.ejiale.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ac.heipa.mime.LoginActivity;
import com.ac.heipa.mime.Mine_MainActivity;
import com.ac.heipa.shoppingcart.ShopCart_MainActivity;
import com.zaldavia.ejiale.MainActivity;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.find.FindMainActivity;
import com.zaldavia.ejiale.shopmessage.Shop_MessageMainActivity;
import com.zaldavia.ejiale.tiezi.TieziMainActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.ImageCycleViewGai;
import com.zaldavia.ejiale.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles its own view clicks and the XListView pull-to-refresh and pull-up callbacks.
 */
public class CommunityMainActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
	private ImageCycleViewGai icv_community_top_pic;
	private LinearLayout ll_community_main_one;
	private LinearLayout ll_community_main_two;
	private LinearLayout ll_community_main_three;
	private LinearLayout ll_community_main_four;
	private TextView tv_community_main_one;
	private TextView tv_community_main_two;
	private TextView tv_community_main_three;

	private XListView lv_community_list;
	private ImageView iv_community_left;

	private CheckedTextView ctv_one;
	private CheckedTextView ctv_two;
	private CheckedTextView ctv_three;
	private CheckedTextView ctv_four;
	private CheckedTextView ctv_five;
	/**
	 * Created in fillDate and used only to post refresh and load-more work back onto the main
	 * thread.
	 */
	private Handler mHandler;

	private View view;
	private Wating wating = new Wating();
	/**
	 * Set on the main thread when a pull starts and cleared by the worker thread once the reply is
	 * handled; while either flag is true, a further pull starts no request.
	 */
	private boolean isReash;
	private boolean isAddMore;
	/**
	 * 1-based page sent to the server; reset to 1 on refresh or tab switch, raised by one per
	 * load-more and lowered again when that load fails.
	 */
	private int pageCurrent = 1;
	private int pageSize = 20;
	/**
	 * Row count before a load-more; after the merged list is bound, the list selects postion - 1,
	 * the last old row, e.g. 20 rows gives selection 19.
	 */
	private int postion;
	CommunityMainAdapter adapter;
	CommunityMainAdapter2 adapter2;
	private int p;
	/**
	 * 1 means the recommended tab is active and 2 the user's own circles; onRefresh and onLoadMore
	 * branch on it.
	 */
	private int ismark = 1;
	private boolean isdown;
	/**
	 * arrlist_collect holds the newest recommended page, or the merged list after a load-more;
	 * arrlist_collect_all is the snapshot of shown rows that a new page is appended to. The lists
	 * ending in 2 play the same roles for the user's circles.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect2 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all2 = new ArrayList<HashMap<String, Object>>();
	/**
	 * Pinned posts for the banner; entries are added each time a what-33 message is handled and
	 * are never removed here.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_top_tiezi = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list behind the current adapter; item clicks and load-more snapshots read from it, so it
	 * is reassigned whenever an adapter is replaced.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	/**
	 * "0" means no logged-in user, matching the preference default.
	 */
	private String u_id = "0";
	AlertDialog alertDialog;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, success or failure, ends the dialog started by the request method.
			wating.stopProgressDialog();

			switch (msg.what) {
			case 0:
				Toast.makeText(CommunityMainActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;

			case 11:
				// Recommended page ready; after a load-more, arrlist_collect already holds the old
				// rows plus the new ones, so a fresh adapter over it shows everything.
				arrlist_shown = arrlist_collect;
				adapter = new CommunityMainAdapter(CommunityMainActivity.this, arrlist_collect);
				lv_community_list.setAdapter(adapter);
				// After a load-more, select the last old row so the list reopens near where the
				// user was; isdown is cleared so a later refresh stays at the top.
				if (isdown) {
					lv_community_list.setSelection(postion - 1);
					isdown = false;
				}
				adapter.notifyDataSetChanged();
				break;
			case 22:
				// Same handling as case 11, for the user's own circles.
				arrlist_shown = arrlist_collect2;
				adapter2 = new CommunityMainAdapter2(CommunityMainActivity.this, arrlist_collect2);
				lv_community_list.setAdapter(adapter2);
				if (isdown) {
					lv_community_list.setSelection(postion - 1);
					isdown = false;
				}
				adapter2.notifyDataSetChanged();
				break;
			case 33: // 获取置顶帖子
				try {
					// The reply's "res" field is itself JSON text holding "Listdates", the list
					// that JsonTool parses; any parse error is only printed, and the banner stays
					// as it was.
					JSONObject jo = new JSONObject(msg.obj + "");
					JSONObject jo1 = new JSONObject(jo.getString("res"));
					String hotclicks = jo1.getString("Listdates");
					// Listdates can arrive as the text "null" when there are no pinned posts; the
					// banner is then built from the entries already in arrlist_top_tiezi.
					if (hotclicks != null && !"null".equals(hotclicks)) {
						List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("t_id", hotclickmap.get(i).get("t_id"));
							map.put("t_num_dashang", hotclickmap.get(i).get("t_num_dashang"));
							map.put("t_tuijian", hotclickmap.get(i).get("t_tuijian"));
							map.put("t_u_id", hotclickmap.get(i).get("t_u_id"));
							map.put("t_date_mill", hotclickmap.get(i).get("t_date_mill"));
							map.put("t_images", hotclickmap.get(i).get("t_images"));
							map.put("t_istopwindow", hotclickmap.get(i).get("t_istopwindow"));
							map.put("date", hotclickmap.get(i).get("date"));
							map.put("t_title", hotclickmap.get(i).get("t_title"));
							map.put("t_q_id", hotclickmap.get(i).get("t_q_id"));
							map.put("t_shenhe", hotclickmap.get(i).get("t_shenhe"));
							map.put("t_address", hotclickmap.get(i).get("t_address"));
							map.put("t_date", hotclickmap.get(i).get("t_date"));
							map.put("t_type", hotclickmap.get(i).get("t_type"));
							map.put("u_name", hotclickmap.get(i).get("u_name"));
							map.put("t_num_pinglun", hotclickmap.get(i).get("t_num_pinglun"));
							map.put("u_level", hotclickmap.get(i).get("u_level"));
							map.put("t_desc", hotclickmap.get(i).get("t_desc"));
							arrlist_top_tiezi.add(map);
						}
					}
					// One image URL and one title per pinned post, in the same order, so banner
					// position i matches arrlist_top_tiezi index i in onImageClick.
					ArrayList<String> img = initData();
					ArrayList<String> alltext = intidate();
					icv_community_top_pic.setImageResources(alltext, img, mAdCycleViewListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 44: // 获取签到返回的数据
				try {

					// Here "res" is read as a nested object; "code" "2000" means the sign-in was
					// accepted, and "nums" holds the points added.
					JSONObject jo = new JSONObject(msg.obj + "");
					JSONObject jo1 = jo.getJSONObject("res");
					String code = jo1.getString("code");
					if (code.equals("2000")) {
						final String nums = jo1.getString("nums");

						// The dialog is shown before its window content is replaced, so the
						// dialog_qiandao layout goes in after the dialog has set up its own.
						alertDialog = new AlertDialog.Builder(CommunityMainActivity.this).create();
						alertDialog.show();
						alertDialog.setCanceledOnTouchOutside(false);
						Window window = alertDialog.getWindow();
						window.setContentView(R.layout.dialog_qiandao);
						WindowManager.LayoutParams lp = window.getAttributes();
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						window.setAttributes(lp);
						TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
						tv_title.setText("签到成功，积分+"+nums);
						ImageView iv_cancle = (ImageView) window.findViewById(R.id.iv_cancle);
						iv_cancle.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								alertDialog.dismiss();
							}
						});
						// Closes the dialog by itself 1200 ms after it appears, whether or not the
						// close icon was tapped.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								alertDialog.dismiss();
							}
						}, 1200);

						
					}else{
                         // Any code other than "2000" is treated as a repeat sign-in.
                         Toast.makeText(getApplicationContext(), "你已签到，不能重复签到", 100).show();
					}
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_community_main);
		 // The user id is read before any request starts, because getRecommendQuanzi sends it.
		 SharedPreferences sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE); // 获取账户信息
		u_id = sharedPreferences.getString("u_id", "0");
		// Order matters: findView finds the views and inflates the header, fillDate attaches the
		// header and item listener, setListener needs the header's views, and the first list page
		// is requested last.
		findView();
		fillDate();
		setListener();
		getRecommendQuanzi();
	}

	@Override
	protected void onResume() {
		// Read again on every return to this screen, so a login finished in LoginActivity applies
		// to the next request and to the "my circles" check.
		SharedPreferences sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE); // 获取账户信息
		u_id = sharedPreferences.getString("u_id", "0");
		super.onResume();
	}

	private void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		ctv_one = (CheckedTextView) findViewById(R.id.ctv_one);
		ctv_two = (CheckedTextView) findViewById(R.id.ctv_two);
		ctv_three = (CheckedTextView) findViewById(R.id.ctv_three);
		ctv_four = (CheckedTextView) findViewById(R.id.ctv_four);
		ctv_five = (CheckedTextView) findViewById(R.id.ctv_five);

		// Starts the pinned-post request before the header is inflated; its reply is handled by
		// messageHandler on the main thread, which cannot run until onCreate returns and the
		// banner view exists.
		getTopTiezi();

		// The header is inflated on its own and added to the list in fillDate, so its views are
		// found on view, not on the activity layout.
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_community_top, null);
		icv_community_top_pic = (ImageCycleViewGai) view.findViewById(R.id.icv_community_top_pic);
		ll_community_main_one = (LinearLayout) view.findViewById(R.id.ll_community_main_one);
		ll_community_main_two = (LinearLayout) view.findViewById(R.id.ll_community_main_two);
		ll_community_main_three = (LinearLayout) view.findViewById(R.id.ll_community_main_three);
		ll_community_main_four = (LinearLayout) view.findViewById(R.id.ll_community_main_four);
		tv_community_main_one = (TextView) view.findViewById(R.id.tv_community_main_one);
		tv_community_main_two = (TextView) view.findViewById(R.id.tv_community_main_two);
		tv_community_main_three = (TextView) view.findViewById(R.id.tv_community_main_three);

	}

	private void fillDate() {
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		// Pull-up loading enabled; XListView calls onRefresh and onLoadMore on this activity.
		lv_community_list.setPullLoadEnable(true);
		lv_community_list.addHeaderView(view);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions 0 and 1 are treated as non-data rows, so position 2 maps to
				// arrlist_shown index 0; for example, position 5 opens the circle at index 3.
				if (arg2 < 2) {
					return;
				}
				Intent intent = new Intent(CommunityMainActivity.this, CommunityQuanziDetailsActivity.class);
				Bundle bundle = new Bundle();
				// Values go on as strings; a key missing from the row map becomes "null" through
				// the concatenation.
				bundle.putString("q_id", "" + arrlist_shown.get(arg2 - 2).get("q_id"));
				bundle.putString("q_is_hot", "" + arrlist_shown.get(arg2 - 2).get("q_is_hot"));
				bundle.putString("q_pic", "" + arrlist_shown.get(arg2 - 2).get("q_pic"));
				bundle.putString("numsTieZi", "" + arrlist_shown.get(arg2 - 2).get("numsTieZi"));
				bundle.putString("iscollect", "" + arrlist_shown.get(arg2 - 2).get("iscollect"));
				bundle.putString("q_title", "" + arrlist_shown.get(arg2 - 2).get("q_title"));
				bundle.putString("q_desc", "" + arrlist_shown.get(arg2 - 2).get("q_desc"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	private void setListener() {
		tv_community_main_one.setOnClickListener(this);
		tv_community_main_two.setOnClickListener(this);
		tv_community_main_three.setOnClickListener(this);
		ll_community_main_one.setOnClickListener(this);
		ll_community_main_two.setOnClickListener(this);
		ll_community_main_three.setOnClickListener(this);
		ll_community_main_four.setOnClickListener(this);
		iv_community_left.setOnClickListener(this);
		ctv_one.setOnClickListener(this);
		ctv_two.setOnClickListener(this);
		ctv_three.setOnClickListener(this);
		ctv_four.setOnClickListener(this);
		ctv_five.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// The top-left icon, the bottom-bar entries, the header tiles and the tabs each open a
		// screen or reload the list; ctv_three has a listener but no case here, so tapping it does
		// nothing.
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			Intent intent = new Intent(this, Shop_MessageMainActivity.class);
			startActivity(intent);
			break;
		case R.id.ctv_one:
			Intent intent2 = new Intent(this, MainActivity.class);
			startActivity(intent2);
			break;
		case R.id.ctv_two:
			Intent intent4 = new Intent(this, FindMainActivity.class);
			startActivity(intent4);
			break;
		case R.id.ctv_four:
			Intent intent5 = new Intent(this, ShopCart_MainActivity.class);
			startActivity(intent5);
			break;
		case R.id.ctv_five:
			Intent intent6 = new Intent(this, Mine_MainActivity.class);
			startActivity(intent6);
			break;
		case R.id.ll_community_main_one: // 跳转到附近的圈子
			Intent intent7 = new Intent(this, CommunityNearbyActivity.class);
			startActivity(intent7);
			break;
		case R.id.ll_community_main_two:// 跳转到财富榜
			Intent intent8 = new Intent(this, CommunityRichBangActivity.class);
			startActivity(intent8);
			break;
		case R.id.ll_community_main_three:// 跳转到达人馆
			Intent intent9 = new Intent(this, CommunityDarenHallActivity.class);
			startActivity(intent9);
			break;
		case R.id.ll_community_main_four:// 签到功能
			// Sign-in checks the "userlogin" flag rather than u_id; "0" opens the login screen
			// instead of sending the request.
			SharedPreferences sa = getSharedPreferences("userinfo", MODE_PRIVATE); // 获取账户信息
			String userlogin = sa.getString("userlogin", "0");// 判断是否登录
			if (userlogin.equals("0")) {
				Intent intent10 = new Intent(this, LoginActivity.class);
				startActivity(intent10);
			}else{
				getqiandao();
			}
			break;
		case R.id.tv_community_main_one: // 圈圈推荐
			tv_community_main_one.setTextColor(getResources().getColor(R.color.orange));
			tv_community_main_two.setTextColor(getResources().getColor(R.color.real_black));
			// A tab switch restarts paging at page 1 and records the tab for later refresh and
			// load-more.
			pageCurrent = 1;
			ismark = 1;
			getRecommendQuanzi();
			break;
		case R.id.tv_community_main_two: // 我的圈圈
			// My circles need a user id, so without one the login screen opens and the tab and
			// colours stay unchanged.
			if ("0".equals(u_id)) {
				Intent intentlogin = new Intent(this, LoginActivity.class);
				startActivity(intentlogin);
			} else {
				tv_community_main_one.setTextColor(getResources().getColor(R.color.real_black));
				tv_community_main_two.setTextColor(getResources().getColor(R.color.orange));
				pageCurrent = 1;
				ismark = 2;
				getMyQuanzi();
			}
			break;
		case R.id.tv_community_main_three: // 全部圈圈
			Intent intent3 = new Intent(this, CommunityAllActivity.class);
			startActivity(intent3);
			break;

		default:
			break;
		}

	}

	// 获取推荐圈子的接口 获取热门圈子
	private void getRecommendQuanzi() {
		// Loads one page of recommended circles on a worker thread and posts what 11 on success or
		// 0 on failure. arrlist_collect is replaced on the main thread before the thread starts,
		// so each call gathers only the page it fetches.
		wating.startProgressDialog(CommunityMainActivity.this);
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The server takes the page size (20), the 1-based page and the user id ("0" when
				// logged out).
				String res = ConnectWeb.sendPost("http://api.example/app/quanzi/getAllQuanZiTuiJian", new String[] { "pageSize", "pageCurrent", "u_id" },
						new String[] { pageSize + "", pageCurrent + "", u_id });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String hotclick = jo.getString("res");
						JSONObject jo1 = new JSONObject(hotclick);
						String hotclicks = jo1.getString("Listdates");
						if (hotclicks != null && !"null".equals(hotclicks)) {
							// Each entry is copied key by key into a new map; keys the server
							// omits end up as null values.
							List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("q_id", hotclickmap.get(i).get("q_id"));
								map.put("q_title", hotclickmap.get(i).get("q_title"));
								map.put("qt_sort", hotclickmap.get(i).get("qt_sort"));
								map.put("qt_name", hotclickmap.get(i).get("qt_name"));

								map.put("q_is_hot", hotclickmap.get(i).get("q_is_hot"));
								map.put("q_pic", hotclickmap.get(i).get("q_pic"));
								map.put("qt_id", hotclickmap.get(i).get("qt_id"));
								map.put("q_qt_id", hotclickmap.get(i).get("q_qt_id"));
								map.put("q_desc", hotclickmap.get(i).get("q_desc"));
								map.put("q_is_tuijian", hotclickmap.get(i).get("q_is_tuijian"));
								map.put("g_id", hotclickmap.get(i).get("g_id"));
								map.put("iscollect", hotclickmap.get(i).get("iscollect"));
								map.put("numsTieZi", hotclickmap.get(i).get("numsTieZi"));
								arrlist_collect.add(map);
							}
						}
							// On a load-more, the new page is appended to the snapshot from
							// onLoadMore (the insert index always works out to its current size,
							// the end) and arrlist_collect then points at the merged list. For
							// example, 20 shown rows plus 20 fetched give 40. An empty page keeps
							// the snapshot unchanged and reports that nothing more is available.
							if (isAddMore) {
								if (arrlist_collect.size() > 0) {
									arrlist_collect_all.addAll(arrlist_collect_all.size() - 1 < 0 ? 0 : arrlist_collect_all.size(), arrlist_collect);
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(CommunityMainActivity.this, "加载成功", 300).show();
										}
									});
								} else {
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(CommunityMainActivity.this, "无更多加载内容", 300).show();
										}
									});
								}
							}
							// The flags are cleared before the message is sent, so the next pull
							// can start once this reply is handled.
							isAddMore = false;// flag置空
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							messageHandler.sendMessage(message);
							return;
					} catch (Exception e) {
						// A failed load-more undoes the page increment from onLoadMore, so the
						// next pull asks for the same page again.
						if (isAddMore) {
							pageCurrent--;
						}
						isAddMore = false;// flag置空
						isReash = false;

						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						messageHandler.sendMessage(message);

					}
				} else {

					// An empty or missing reply is handled the same way as a parse failure.
					if (isAddMore) {
						pageCurrent--;
					}
					isAddMore = false;// flag置空
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					messageHandler.sendMessage(message);
				}
			}
		}).start();
	}

	// 获取我的圈圈
	private void getMyQuanzi() {
		// Same flow as getRecommendQuanzi for the user's own circles, using arrlist_collect2 and
		// arrlist_collect_all2 and posting what 22 on success.
		wating.startProgressDialog(CommunityMainActivity.this);
		arrlist_collect2 = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://api.example/app/quanzi/getAllQuanZiMe", new String[] { "pageSize", "pageCurrent", "u_id" },
						new String[] { pageSize + "", pageCurrent + "", u_id });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String hotclick = jo.getString("res");
						JSONObject jo1 = new JSONObject(hotclick);
						String hotclicks = jo1.getString("Listdates");
						if (hotclicks != null && !"null".equals(hotclicks)) {
							List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("q_id", hotclickmap.get(i).get("q_id"));
								map.put("q_title", hotclickmap.get(i).get("q_title"));
								map.put("qt_sort", hotclickmap.get(i).get("qt_sort"));
								map.put("qt_name", hotclickmap.get(i).get("qt_name"));
								map.put("q_is_hot", hotclickmap.get(i).get("q_is_hot"));
								map.put("q_pic", hotclickmap.get(i).get("q_pic"));
								map.put("qt_id", hotclickmap.get(i).get("qt_id"));
								map.put("q_qt_id", hotclickmap.get(i).get("q_qt_id"));
								map.put("q_desc", hotclickmap.get(i).get("q_desc"));
								map.put("q_is_tuijian", hotclickmap.get(i).get("q_is_tuijian"));
								map.put("g_id", hotclickmap.get(i).get("g_id"));
								map.put("iscollect", hotclickmap.get(i).get("iscollect"));
								map.put("numsTieZi", hotclickmap.get(i).get("numsTieZi"));
								arrlist_collect2.add(map);
							}
						}
							// New rows go after the snapshot taken in onLoadMore, exactly as for
							// the recommended list.
							if (isAddMore) {
								if (arrlist_collect2.size() > 0) {
									arrlist_collect_all2.addAll(arrlist_collect_all2.size() - 1 < 0 ? 0 : arrlist_collect_all2.size(), arrlist_collect2);
									arrlist_collect2 = arrlist_collect_all2;
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(CommunityMainActivity.this, "加载成功", 300).show();
										}
									});
								} else {
									arrlist_collect2 = arrlist_collect_all2;
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(CommunityMainActivity.this, "无更多加载内容", 300).show();
										}
									});
								}
							}
							isAddMore = false;// flag置空
							isReash = false;
							Message message = Message.obtain();
							message.what = 22;
							message.obj = res;
							messageHandler.sendMessage(message);
							return;
					} catch (Exception e) {
						// Roll back the page so a repeated pull-up retries it.
						if (isAddMore) {
							pageCurrent--;
						}
						isAddMore = false; // flag置空
						isReash = false;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						messageHandler.sendMessage(message);
					}
				} else {
					if (isAddMore) {
						pageCurrent--;
					}
					isAddMore = false; // flag置空
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					messageHandler.sendMessage(message);
				}
			}
		}).start();
	}

	// 获取置顶帖子的接口
	private void getTopTiezi() {
		// Fetches the pinned posts with no parameters; it posts what 33 only when "state" is
		// "true" and "res" is non-empty, and what 0 otherwise.
		wating.startProgressDialog(CommunityMainActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://api.example/app/quanzi/getShowcaseTieZi", new String[] {}, new String[] {});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 33;
							messageHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = 0;
							messageHandler.sendMessage(message);
						}

					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						messageHandler.sendMessage(message);
					}

				} else {
					Message message = Message.obtain();
					message.what = 0;
					messageHandler.sendMessage(message);
				}
			}
		}).start();
	}
	
	
	// 获取签到的接口
	private void getqiandao() {
		// Sends the sign-in for the current u_id; what 44 carries the reply, and messageHandler's
		// code check then tells success from a repeat sign-in.
		wating.startProgressDialog(CommunityMainActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://api.example/app/users/userSignIn", 
						new String[] { "u_id"}, new String[] {u_id});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 44;
							messageHandler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							messageHandler.sendMessage(message);
						}

					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						messageHandler.sendMessage(message);
					}

				} else {
					Message message = Message.obtain();
					message.what = 0;
					messageHandler.sendMessage(message);
				}
			}
		}).start();
	}

	/**
	 * t_images can list several images separated by ';', and only the part before the first one is
	 * used, e.g. "a.jpg;b.jpg;" yields "a.jpg"; an empty value stays empty. A non-empty value
	 * without ';' makes substring throw, which the case-33 catch absorbs, leaving the banner
	 * unset.
	 */
	private ArrayList<String> initData() {
		ArrayList<String> mImageUrls = new ArrayList<String>();
		for (int i = 0; i < arrlist_top_tiezi.size(); i++) {
			String url = arrlist_top_tiezi.get(i).get("t_images").toString();
			if (url.equals("")) {
				mImageUrls.add(url);
			} else {
				url = url.substring(0, url.indexOf(";"));
				mImageUrls.add(url);
			}
		}
		return mImageUrls;
	}

	/**
	 * Banner captions: one t_title per pinned post, in the same order as initData.
	 */
	private ArrayList<String> intidate() {
		ArrayList<String> wenzi = new ArrayList<String>();
		for (int i = 0; i < arrlist_top_tiezi.size(); i++) {
			String u = arrlist_top_tiezi.get(i).get("t_title").toString();
			wenzi.add(u);
		}
		return wenzi;
	}

	/**
	 * position indexes arrlist_top_tiezi directly, which matches because the banner's images and
	 * captions were built from that list in order.
	 */
	private ImageCycleViewGai.ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewGai.ImageCycleViewListener() {
		@Override
		public void onImageClick(int position, View imageView) {
			if (arrlist_top_tiezi != null) {
				Intent intent = new Intent(CommunityMainActivity.this, TieziMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("t_id", arrlist_top_tiezi.get(position).get("t_id").toString());
				bundle.putString("q_title", "-1");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// 使用universal-image-loader第三方库加载
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}
	};

	/**
	 * Ends both pull indicators and stamps the time as HH:mm:ss. It is called right after a
	 * request starts, so the indicators close before data arrives and the progress dialog covers
	 * the wait.
	 */
	private void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"HH:mm:ss");
		String time = dateFormat.format(Long.valueOf((System
				.currentTimeMillis())));
		lv_community_list.setRefreshTime(time);

	}

	@Override
	public void onRefresh() {
		// A zero delay moves the work to the next pass of the main loop instead of running it
		// inside the XListView callback.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Starts no new request while one is running; a refresh always restarts at page 1
				// and replaces the list, because isAddMore stays false.
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;
					switch (ismark) {
					case 1:
						getRecommendQuanzi();
						break;

					case 2:
						getMyQuanzi();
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
				// Snapshot the shown rows so the next page can be appended to them; postion
				// records where the old rows end. For example, with 20 rows shown this requests
				// page 2 and sets postion to 20.
				if (!isAddMore && !isReash) {
					pageCurrent++;
					isdown = true;
					isAddMore = true;
					switch (ismark) {
					case 1:
						arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_shown);
						postion = arrlist_collect_all.size();
						getRecommendQuanzi();
						break;

					case 2:
						arrlist_collect_all2 = new ArrayList<HashMap<String, Object>>(arrlist_shown);
						postion = arrlist_collect_all2.size();
						getMyQuanzi();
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
