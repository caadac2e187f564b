/*
 * Shows one comment of a post: its author, text, likes and pictures from the launching intent,
 * with the replies under it. Replies are fetched page by page on background threads and handed to
 * the UI through Handler messages. The user can append emoji from a two-page picker, post a reply,
 * and report the comment's author. The three reply lists, the page counter and the
 * isAddMore/isReash flags are shared between worker threads and the main thread. onCreate requires
 * findView to run before initData and setListen, since both use the views it looks up.
 */
package com.zaldavia.ejiale.tiezi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.ac.heipa.mime.LoginActivity;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.shopmessage.ExpandGridView;
import com.zaldavia.ejiale.shopmessage.ExpressionAdapter;
import com.zaldavia.ejiale.shopmessage.ExpressionPagerAdapter;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.AppUtil;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.SmileUtils;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.zaldavia.ejiale.view.GridViewInListView;
import com.zaldavia.ejiale.xlistview.XListView;
import com.zaldavia.ejiale.xlistview.XListView.IXListViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子评论
 *
 */
public class TieziPinLunActivity extends BaseActivity implements Action,
		OnClickListener, IXListViewListener {
	private ImageView iv_community_left, iv_tiezi_xiaolian, iv_tiezi_sex;
	private ViewPager vPager;
	/**
	 * Parity switch for the emoji panel: it starts odd (hidden), so the first tap makes it 2 and
	 * shows the panel, and the next makes it 3 and hides it.
	 */
	private int biaoji_xiaolian = 1;
	private GridViewInListView gv_tiezi_pic;
	private CircleImageView clv_tiezi_pic;
	private TextView tv_title, tv_tiezi_name, tv_tiezi_time, tv_tiezi_shi,
			tv_tiezi_context, tv_tiezi_fasong;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private XListView lv_community_list;
	/**
	 * These come from the intent extras, except con, the reply text as sent, and u_id/u_login,
	 * read from the "userinfo" preferences.
	 */
	private String c_desc = "", isClicked = "", u_pic = "", c_id = "",
			c_date = "", u_name = "", c_img = "", c_zans = "", con = "",
			u_login = "", u_id = "", u_names;
	private Wating wating = new Wating();
	private Handler mHandler;
	/**
	 * The page requested next; pageSize replies are asked for per page.
	 */
	private int pageCurrent = 1;
	private int pageSize = 30;
	private int ismark = 1;
	private PasteEditText et_tiezi_pinlun;
	/**
	 * arrlist_collect is the page being built, arrlist_collect_all holds earlier rows plus the new
	 * page during a load-more, and arrlist_shown is the list the adapter displays.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private boolean isAddMore, isReash;// 是否正在加载或刷新
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	/**
	 * Message codes for handler and handlers; OK_jubao is declared further down.
	 */
	private final int OK = 1;
	private final int ERROR = 2;
	private TextView tv_right;
	private final int OK_addpinlun = 3;

	private boolean isdown;
	private int postion;
	private LinearLayout ll_face_container;
	private List<String> reslist;
	/**
	 * type is the report category sent to the server: "1" to "5" from the dialog, "0" before any
	 * choice.
	 */
	private String c_float = "", type = "0", u_sex = "1";
	/**
	 * Id of the comment's author, the user who gets reported.
	 */
	private String t_u_id;

	TieziPinlunAdapter adapter;

	/**
	 * Every extra is read before findView and initData, because initData calls equals and length
	 * on several of them and so needs those keys present.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_tiezi_pinlun);

		Bundle bundle = getIntent().getExtras();
		c_id = bundle.getString("c_id");
		u_name = bundle.getString("u_name");
		u_pic = bundle.getString("u_pic");
		c_date = bundle.getString("c_date");
		c_zans = bundle.getString("c_zans");
		c_desc = bundle.getString("c_desc");
		isClicked = bundle.getString("isClicked");
		c_img = bundle.getString("c_img");
		t_u_id = bundle.getString("u_id");
		c_float = bundle.getString("c_float");
		u_sex = bundle.getString("u_sex");
		System.out.println("u_sex" + u_sex);
		System.out.println("///// " + c_float);
		// 获取用户ID
		SharedPreferences sph = this.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		// u_id falls back to "0" when no user id has been saved.
		u_id = sph.getString("u_id", "0");

		findView();
		initData();
		setListen();
		getpinlun();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) this
				.findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_right = (TextView) this.findViewById(R.id.tv_right);
		clv_tiezi_pic = (CircleImageView) this
				.findViewById(R.id.clv_tiezi_pic);
		tv_tiezi_name = (TextView) this.findViewById(R.id.tv_tiezi_name);
		tv_tiezi_time = (TextView) this.findViewById(R.id.tv_tiezi_time);
		tv_tiezi_shi = (TextView) this.findViewById(R.id.tv_tiezi_shi);
		tv_tiezi_context = (TextView) this.findViewById(R.id.tv_tiezi_context);
		gv_tiezi_pic = (GridViewInListView) this
				.findViewById(R.id.gv_tiezi_pic);
		tv_tiezi_fasong = (TextView) this.findViewById(R.id.tv_tiezi_fasong);
		et_tiezi_pinlun = (PasteEditText) this
				.findViewById(R.id.et_tiezi_pinlun);

		iv_tiezi_xiaolian = (ImageView) this
				.findViewById(R.id.iv_tiezi_xiaolian);
		ll_face_container = (LinearLayout) this
				.findViewById(R.id.ll_face_container);
		vPager = (ViewPager) this.findViewById(R.id.vPager);

		iv_tiezi_sex = (ImageView) this.findViewById(R.id.iv_tiezi_sex);
	}

	/**
	 * Builds the header from the extras, for example c_float "3" giving the title "3F". u_sex "1"
	 * picks one icon and any other value the other; isClicked "0" picks the unliked icon.
	 */
	@SuppressLint("NewApi")
	@Override
	public void initData() {
		tv_title.setText(c_float + "F");
		if (u_sex.equals("1")) {
			iv_tiezi_sex.setBackground(getResources()
					.getDrawable(R.drawable.nan));
		} else {
			iv_tiezi_sex.setBackground(getResources()
					.getDrawable(R.drawable.nv));
		}
		et_tiezi_pinlun.setHint("回复" + u_name);
		imageLoader.displayImage(u_pic, clv_tiezi_pic);
		tv_tiezi_name.setText(u_name);
		tv_tiezi_time.setText(c_date);
		if (isClicked.equals("0")) {
			Drawable img = getResources().getDrawable(R.drawable.tiezi_shi_no);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			tv_tiezi_shi.setCompoundDrawables(img, null, null, null);
		} else {
			Drawable img = getResources().getDrawable(R.drawable.tiezi_shi);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			tv_tiezi_shi.setCompoundDrawables(img, null, null, null);
		}

		tv_tiezi_shi.setText(c_zans);

		Spannable span = SmileUtils.getSmiledText(this, c_desc);
		tv_tiezi_context.setText(span, BufferType.SPANNABLE);

		// c_img is a ";"-separated list, so "a.jpg;b.jpg" gives a two-cell grid. An empty string
		// hides the grid.
		if (c_img.length() > 0) {
			String[] sbs = c_img.split(";");
			MyPicAdapter pic = new MyPicAdapter(this, sbs);
			gv_tiezi_pic.setAdapter(pic);
		} else {
			gv_tiezi_pic.setVisibility(View.GONE);
		}

		// Created on the main thread, so the refresh and load-more runnables posted to it run on
		// the UI thread.
		mHandler = new Handler();

		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);

		// 35 emoji names: page 1 gets the first 20, page 2 the remaining 15, and each page also
		// gets a delete key.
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
		tv_right.setOnClickListener(this);
		tv_tiezi_fasong.setOnClickListener(this);
		iv_tiezi_xiaolian.setOnClickListener(this);
		lv_community_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The click position is shifted down by one before indexing arrlist_shown, so
				// position 1 reads entry 0.
				u_names = arrlist_shown.get(position - 1).get("u_name")
						.toString();
				et_tiezi_pinlun.setHint("回复" + u_names);
				// Marks that the next reply is addressed to u_names. A successful post resets it
				// to 0.
				huifu = 1;

			}
		});

	}

	/**
	 * Dispatches header clicks: back, the emoji toggle, send, and the report dialog.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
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
			// con is built before the empty check. Replying to "Li" with "ok" gives "  回复  Li  :
			// ok", and without a chosen target it gives ": ok".
			if (huifu == 1) {
				con = "  回复  " + u_names + "  : "
						+ et_tiezi_pinlun.getText().toString();
			} else {
				con = ": " + et_tiezi_pinlun.getText().toString();
			}
			// Only the typed text is checked, so a prefix alone never passes as a comment.
			if (et_tiezi_pinlun.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入评论内容", 300).show();
				break;
			}
			u_login = this.getSharedPreferences("userinfo", MODE_PRIVATE)
					.getString("userlogin", "0");
			// Posts only when the saved login flag is "1"; otherwise it opens the login screen and
			// keeps the typed text.
			if (u_login.equals("1")) {
				addpinlun();
			} else {
				Intent intent = new Intent(TieziPinLunActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_right:

			// Bottom-sheet report dialog. Each category sets type before goJubao starts its
			// thread, so the request carries that category, and then the dialog is dismissed.
			alertDialog4 = new AlertDialog.Builder(this).create();
			alertDialog4.show();
			alertDialog4.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			alertDialog4.setCanceledOnTouchOutside(false);
			Window window = alertDialog4.getWindow();
			window.setContentView(R.layout.dialog_jubao_type);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.AnimBottom);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
			window.setAttributes(lp);

			TextView tv_guanggao = (TextView) window
					.findViewById(R.id.tv_guanggao);
			TextView tv_seqing = (TextView) window.findViewById(R.id.tv_seqing);
			TextView tv_saorao = (TextView) window.findViewById(R.id.tv_saorao);
			TextView tv_yinsi = (TextView) window.findViewById(R.id.tv_yinsi);
			TextView tv_qita = (TextView) window.findViewById(R.id.tv_qita);
			TextView tv_no_jubao = (TextView) window
					.findViewById(R.id.tv_no_jubao);

			tv_guanggao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					type = "1";
					goJubao();
					alertDialog4.dismiss();
				}
			});
			tv_seqing.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					type = "2";
					goJubao();
					alertDialog4.dismiss();
				}
			});
			tv_saorao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					type = "3";
					goJubao();
					alertDialog4.dismiss();
				}
			});
			tv_yinsi.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					type = "4";
					goJubao();
					alertDialog4.dismiss();
				}
			});
			tv_qita.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					type = "5";
					goJubao();
					alertDialog4.dismiss();
				}
			});
			tv_no_jubao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					alertDialog4.dismiss();
				}
			});

			break;

		default:
			break;
		}
	}

	/**
	 * Sends the reporter, the reported author and type to the server on a worker thread. The reply
	 * counts as delivered only if it parses, has a non-empty "res" and has state "true". An empty
	 * response, a parse error or any other reply posts ERROR.
	 */
	private void goJubao() {
		wating.startProgressDialog(TieziPinLunActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {

				String res = ConnectWeb.sendPost(
						"http://api.example/ejiale/users/userReport", new String[] {
								"u_id", "t_u_id", "r_type" }, new String[] { u_id,
								t_u_id, type });
				System.out.println(";;;;;;;;;;;" + res);
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = OK_jubao;
							handlers.sendMessage(message);
						} else {
							handlers.sendEmptyMessage(ERROR);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = ERROR;
						handlers.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = ERROR;
					handlers.sendMessage(message);
				}
			}
		}).start();
	}

	private final int OK_jubao = 7;
	/**
	 * The progress dialog is stopped for every message. For OK_jubao the toast depends on whether
	 * "res" equals "2000", and that case then falls into default, which does nothing more.
	 */
	Handler handlers = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();

			switch (msg.what) {
			case ERROR:
				Toast.makeText(TieziPinLunActivity.this, "网络异常！", 300).show();
				break;
			case OK_jubao:
				JSONObject jo;
				try {
					jo = new JSONObject(msg.obj + "");
					if (jo.getString("res").equals("2000")) {
						Toast.makeText(TieziPinLunActivity.this, "举报成功", 300)
								.show();
					} else {
						Toast.makeText(TieziPinLunActivity.this, "举报失败", 300)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			default:
				break;
			}
		}
	};
	/**
	 * 0 means a plain comment and 1 a reply to the user picked from the list.
	 */
	int huifu = 0;
	AlertDialog alertDialog4;

	/**
	 * Fetches page pageCurrent of replies for c_id and publishes it through handler as OK or
	 * ERROR. arrlist_collect is replaced before the thread starts, so each call builds a fresh
	 * list.
	 */
	private void getpinlun() {
		wating.startProgressDialog(TieziPinLunActivity.this);
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			@Override
			public void run() {

				String res = ConnectWeb
						.sendPost("http://api.example/ejiale/quanzi/getReplyByComment",
								new String[] { "c_id", "pageCurrent",
										"pageSize" }, new String[] { c_id,
										pageCurrent + "", pageSize + "" });// 读取数据库信息
				if (res != null && !"".equals(res)) {
					try {
						// A "Listdates" value of the text "null" leaves the page empty but still
						// reaches OK.
						res = new JSONObject(res).getJSONObject("res")
								.getString("Listdates");
						if (res != null && !"null".equals(res)) {
							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(res, 11);

							// Only c_desc, c_date and u_name are kept for each reply row.
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();

								map.put("c_desc", hotclickmap.get(i).get(
										"c_desc"));
								map.put("c_date", hotclickmap.get(i).get(
										"c_date"));
								map.put("u_name", hotclickmap.get(i).get(
										"u_name"));

								arrlist_collect.add(map);
							}
						}
						// For load-more, the new page is appended after the snapshot taken in
						// onLoadMore. The ternary always yields the list size (0 when it is
						// empty), so 30 shown plus 12 new gives 42 rows. An empty page leaves the
						// old rows and shows a "no more" toast.
						if (isAddMore) {
							if (arrlist_collect.size() > 0) {
								arrlist_collect_all
										.addAll(
												arrlist_collect_all.size() - 1 < 0 ? 0
														: arrlist_collect_all
																.size(),
												arrlist_collect);
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												TieziPinLunActivity.this,
												"加载成功", 300).show();
									}
								});
							} else {
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												TieziPinLunActivity.this,
												"无更多加载内容", 300).show();
									}
								});
							}
						}
						// Flags are cleared on the worker thread before OK is sent, so a new
						// refresh or load-more may start before the UI has shown this result.
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = OK;
						handler.sendMessage(message);
					} catch (Exception e) {
						// A failed load-more rolls pageCurrent back, so the next attempt asks for
						// the same page again.
						if (isAddMore) {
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
	 * Posts con, which includes the reply prefix, rather than the raw input. It reports through
	 * handler just as goJubao does.
	 */
	private void addpinlun() {
		wating.startProgressDialog(TieziPinLunActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {

				String res = ConnectWeb
						.sendPost(
								"http://api.example/ejiale/quanzi/addCommentReply",
								new String[] { "c_id", "c_desc", "u_id" },
								new String[] { c_id, con, u_id });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = OK_addpinlun;
							handler.sendMessage(message);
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
	 * Runs on the main thread for both reply fetches and posting, and stops the progress dialog
	 * first.
	 */
	Handler handler = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();

			switch (msg.what) {
			case ERROR:
				Toast.makeText(TieziPinLunActivity.this, "网络异常！", 300).show();
				break;
			case OK_addpinlun:

				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					if (jo.getString("res").equals("2000")) {
						Toast.makeText(TieziPinLunActivity.this, "评论成功", 300)
								.show();

						// After a successful post the input, reply target and hint are reset, and
						// the list reloads from page 1.
						et_tiezi_pinlun.setText("");
						huifu = 0;
						et_tiezi_pinlun.setHint("回复" + u_name);

						pageCurrent = 1;
						getpinlun();
					} else {
						Toast.makeText(TieziPinLunActivity.this, "评论失败", 300)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case OK:
				// arrlist_shown becomes the same list as arrlist_collect, so item clicks index
				// exactly the rows the new adapter shows.
				arrlist_shown = arrlist_collect;
				adapter = new TieziPinlunAdapter(
						TieziPinLunActivity.this, arrlist_shown);
				lv_community_list.setAdapter(adapter);
				break;

			}

		}
	};

	/**
	 * Ends both pull indicators and stamps the time as HH:mm:ss, e.g. "14:05:09".
	 */
	private void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(System.currentTimeMillis());
		lv_community_list.setRefreshTime(time);
	}

	/**
	 * The flag check blocks a refresh while any fetch is running. onLoad runs either way, so the
	 * indicator stops before the data arrives.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;
					getpinlun();
				}
				onLoad();
			}
		}, 0);
	}

	/**
	 * Skipped while a fetch is running. Otherwise it moves to the next page, snapshots the shown
	 * rows into arrlist_collect_all and fetches in append mode.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isAddMore && !isReash) {
					// Leaves pageCurrent one higher, e.g. 1 becomes 2.
					pageCurrent = pageCurrent += 1;
					isdown = true;
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_shown);// 保留旧的数据

					postion = arrlist_collect_all.size();

					isAddMore = true;
					getpinlun();
				}
				onLoad();
			}
		}, 0);
	}

	/**
	 * 获取表情的gridview的子view
	 */
	private View getGridChildView(int i) {
		// Builds one emoji page: i == 1 gives ee_1 to ee_20, i == 2 gives ee_21 to ee_35, and any
		// other i gives only the delete key. The delete key is always placed last.
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
				this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class clz = Class.forName("com.zaldavia.ejiale.utils.SmileUtils");
						Field field = clz.getField(filename);
						et_tiezi_pinlun.append(SmileUtils.getSmiledText(
								TieziPinLunActivity.this, (String) field.get(null)));
					} else {
						// Delete removes the text from the last "[" before the cursor up to the
						// cursor when that text is a SmileUtils key. Otherwise it removes the
						// single character before the cursor. Nothing happens at cursor 0 or when
						// the field is empty.
						if (!TextUtils.isEmpty(et_tiezi_pinlun.getText())) {

							int selectionStart = et_tiezi_pinlun
									.getSelectionStart();// 获取光标的位置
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
	 * 根据表情数量生成表情文件名列表
	 *
	 * @param getSum
	 * @return
	 */
	public List<String> getExpressionRes(int getSum) {
		// Returns "ee_1" to "ee_<getSum>" in order. A getSum below 1 gives an empty list.
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;
	}

	/**
	 * One grid cell for each picture URL. getItem and getItemId carry no data.
	 */
	class MyPicAdapter extends BaseAdapter {
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private Context context;
		private String[] url;
		private LayoutInflater inflater;
		private int[] screenWidth;

		public MyPicAdapter(Context context, String[] url) {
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
							ViewGroup parent) {
			// A new cell is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.item_gridview, null);
			ImageView iv_alpineclub_small_pic = (ImageView) view
					.findViewById(R.id.iv_alpineclub_small_pic);
			// The shared loader is initialised with a default configuration before each cell's
			// image is displayed.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			String imageUrl1 = url[position];

			imageLoader.displayImage(imageUrl1, iv_alpineclub_small_pic);

			return view;
		}
	}

}
