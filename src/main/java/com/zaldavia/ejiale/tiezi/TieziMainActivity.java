/*
 * Shows one forum post with its author header, images, tipper avatars and a paged comment list,
 * and lets the signed-in user comment, follow the author, tip, report, favourite and share the
 * post. onCreate reads t_id and q_title from the intent and the user id from the "userinfo"
 * preferences, then runs findView, initData and setListen in that order before getTiezi and
 * getTieziPinlun start their requests. Each request runs on a new Thread through
 * ConnectWeb.sendPost and posts a Message whose what code picks a branch in handler, which updates
 * the views on the main thread. Comment paging lives in shared fields (pageCurrent, sort, isHost
 * and the flags isAddMore, isReash, isdown, isFatie, first) that the XListView callbacks, worker
 * threads and handler all read and write.
 */
package com.zaldavia.ejiale.tiezi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.ac.heipa.mime.LoginActivity;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.shopmessage.ExpandGridView;
import com.zaldavia.ejiale.shopmessage.ExpressionAdapter;
import com.zaldavia.ejiale.shopmessage.ExpressionPagerAdapter;
import com.zaldavia.ejiale.upload.UpLoadPhotoActivity;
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

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single post; it implements Action for the findView/initData/setListen setup
 * sequence and IXListViewListener for pull-to-refresh and load-more on the comment list.
 */
public class TieziMainActivity extends Activity implements Action,
		OnClickListener, IXListViewListener {
	public static final String COPY_IMAGE = "EASEMOBIMG";
	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	/**
	 * Static width in pixels, taken from index 0 of AppUtil.getScreenDisplay in onCreate; the tip
	 * dialogs size themselves from it.
	 */
	public static int screenWidth;
	private int screenDisplay[];
	private XListView lv_community_list;
	/**
	 * Rebuilt on every OK_pinlun message rather than updated in place, so it always wraps the list
	 * currently held in arrlist_shown.
	 */
	TieziMainAdapter adapter;
	private ImageView iv_community_left, iv_community_right,
			iv_tiezi_louzhu, iv_tiezi_tupian, iv_tiezi_xiaolian, iv_user_next;
	/**
	 * view is the header layout inflated in findView and added above the comments; selectview is
	 * the first visible row captured before sending a comment.
	 */
	private View view, selectview;
	private TextView tv_top_name, tv_top_time, tv_top_address,
			tv_dashang_num, tv_tiezi_title, tv_tiezi_context, tv_dashang,
			tv_all_tiezi, tv_tiezi_fasong, u_nums_guanzhu, tv_quanzi_title;
	private CircleImageView clv_top_pic;
	private GridViewInListView gv_tiezi_pic, gallery_user_pic;
	/**
	 * Defaults to "1" until the post response overwrites it; it is also passed unchanged to the
	 * comment detail screen.
	 */
	String u_sex = "1";
	private EditText et_num;
	private PasteEditText et_tiezi_pinlun;
	private TextView tv_dashang_change;
	private ImageView iv_tiezimain_sex;
	AlertDialog alertDialog, alertDialog4;
	private ViewPager vPager;
	private List<String> reslist;
	private LinearLayout ll_face_container;
	/**
	 * isFatie asks OK_pinlun to restore the saved scroll position; isAddMore and isReash mark a
	 * load-more or refresh in flight and block a second one.
	 */
	private boolean isFatie, isAddMore, isReash;
	private Wating wating = new Wating();
	private RelativeLayout rl_biaoti;
	/**
	 * First visible row and its pixel offset, saved just before a comment is sent so the reloaded
	 * list can reopen at the same place.
	 */
	private int index = 0, top = 0;
	/**
	 * Local comment count; it starts from t_num_pinglun and is incremented after a successful post
	 * instead of refetching the post.
	 */
	private int pl_num = 0;
	private Context mContext = null;
	private String Res = "";
	/**
	 * Parity counters for three toggles: each starts at 1 and each tap adds one, so an even value
	 * means on; the first tap gives 2 and turns the toggle on.
	 */
	private int biaoji_louzhu = 1, biaoji_daoxu = 1, biaoji_xiaolian = 1;
	/**
	 * louzhu holds the author id (t_u_id); sort and isHost are sent with each comment request;
	 * c_img collects picked image URLs, each followed by ";"; r_type is the report category 1 to
	 * 5.
	 */
	private String u_id = "", t_id = "", t_images = "", u_pic = "", d_nums = "", nums = "",sort="desc",
			isHost = "0",u_login="",c_desc="",c_img="", louzhu = "", r_type = "0";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * What codes for handler; the follow request uses the literal 1021 instead of one of these.
	 */
	private final int OK = 1, ERROR = 2, OK_heibi = 3, OK_dashang = 4,OK_pinlun=5,OK_fatie=6,OK_jubao=7,OK_shoucang=8;
	/**
	 * pageCurrent is 1-based and is reset to 1 whenever the list must be replaced rather than
	 * extended; each page asks for 30 comments.
	 */
	private int pageCurrent = 1, pageSize = 30, ismark = 1;
	/**
	 * While first equals 1, OK_pinlun leaves the list untouched; onResume and the empty load-more
	 * path reset it to 0.
	 */
	int first = 0;
	private Handler mHandler;
	/**
	 * Result of the latest comment request; after a load-more it points at the merged list
	 * instead.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Copy of the shown comments made in onLoadMore, to which the next page is appended.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list backing the adapter; comment row i is read from here at list position i + 2.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	/**
	 * Tippers parsed from the post response; getTiezi clears it before each fetch so a refetch
	 * does not add them twice.
	 */
	private ArrayList<HashMap<String, Object>> arr_dashang = new ArrayList<HashMap<String, Object>>();
	/**
	 * isdown asks OK_pinlun to jump to the first newly loaded row; updown turns false when a
	 * load-more page comes back empty and is reset right after.
	 */
	private boolean isdown, updown = true;
	/**
	 * Size of the shown list before a load-more, so it is the index of the first appended comment.
	 */
	private int postion;
	private int p;
	/**
	 * Root of external storage plus a separator; each share callback deletes this path only when
	 * it is a regular file.
	 */
	String shareimgurl= Environment.getExternalStorageDirectory().getPath() + File.separator;
	/**
	 * First post image URL, used as the share image; it stays null when the post has no images.
	 */
	private String picurl;
	/**
	 * Circle title from the intent; "-1" hides the title bar in initData.
	 */
	private String q_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findView looks up the activity's views.
		setContentView(R.layout.layout_tiezi_main);
		// 获取帖子ID
		Bundle bundle = getIntent().getExtras();
		// The intent must carry both extras; initData calls equals on q_title, so a missing
		// q_title stops the screen from starting.
		t_id = bundle.getString("t_id");
		q_title = bundle.getString("q_title");

		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		// "0" is the signed-out default; fabiaotiezi sends the user to LoginActivity when u_id is
		// "0".
		u_id = sp.getString("u_id", "0");
		u_pic = sp.getString("u_pic", "0");
		// 获取手机分辨率
		screenDisplay = AppUtil.getScreenDisplay(this);
		screenWidth = screenDisplay[0];
		// Views must be found before initData wires them and before the requests, whose results
		// are written into them by handler.
		findView();
		initData();
		setListen();
		getTiezi(u_id);
		getTieziPinlun();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		iv_community_right = (ImageView) findViewById(R.id.iv_community_right);
		iv_tiezi_louzhu = (ImageView) findViewById(R.id.iv_tiezi_louzhu);
		iv_tiezi_tupian = (ImageView) findViewById(R.id.iv_tiezi_tupian);
		iv_tiezi_xiaolian = (ImageView) findViewById(R.id.iv_tiezi_xiaolian);
		et_tiezi_pinlun = (PasteEditText) findViewById(R.id.et_tiezi_pinlun);
		tv_tiezi_fasong = (TextView) findViewById(R.id.tv_tiezi_fasong);
		ll_face_container = (LinearLayout) findViewById(R.id.ll_face_container);// 表情容器
		vPager = (ViewPager) findViewById(R.id.vPager);
		// 头布局
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated without a parent, so its children are found through
		// view.findViewById while the title bar and input row come from the activity layout.
		view = inflater.inflate(R.layout.layout_tiezi_main_top, null);
		gv_tiezi_pic = (GridViewInListView) view
				.findViewById(R.id.gv_tiezi_pic1);
		clv_top_pic = (CircleImageView) view.findViewById(R.id.clv_top_pic);
		tv_top_name = (TextView) view.findViewById(R.id.tv_top_name);
		u_nums_guanzhu = (TextView) view.findViewById(R.id.u_nums_guanzhu);
		tv_top_time = (TextView) view.findViewById(R.id.tv_top_time);
		tv_top_address = (TextView) view.findViewById(R.id.tv_top_address);
		tv_tiezi_title = (TextView) view.findViewById(R.id.tv_tiezi_title);

		tv_tiezi_context = (TextView) view.findViewById(R.id.tv_tiezi_context);
		tv_dashang = (TextView) view.findViewById(R.id.tv_dashang);
		tv_all_tiezi = (TextView) view.findViewById(R.id.tv_all_tiezi);
		gallery_user_pic = (GridViewInListView) view
				.findViewById(R.id.gallery_user_pic);

		tv_dashang_num = (TextView) view.findViewById(R.id.tv_dashang_num);
		// These two belong to the activity layout, not the header, which is why they use
		// this.findViewById.
		tv_quanzi_title = (TextView) this.findViewById(R.id.tv_quanzi_title);
		rl_biaoti = (RelativeLayout) this.findViewById(R.id.rl_biaoti);
		iv_tiezimain_sex = (ImageView) view.findViewById(R.id.iv_tiezimain_sex);
	}

	@Override
	public void initData() {
		// Only used to post the refresh and load-more runnables; network results go through the
		// separate handler field.
		mHandler = new Handler();
		// Load-more stays enabled; the empty-page path in getTieziPinlun just reports that nothing
		// more is available.
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);

		// 添加头布局
		lv_community_list.addHeaderView(view);
		// q_title "-1" means no circle title is shown; any other value is shown in the title bar.
		if (q_title.equals("-1")) {
			rl_biaoti.setVisibility(View.GONE);
		} else {
			rl_biaoti.setVisibility(View.VISIBLE);
			tv_quanzi_title.setText(q_title);
		}
		// 获取表情content
		reslist = getExpressionRes(35);

		List<View> views = new ArrayList<View>();
		// Page 1 shows names 0 to 19 and page 2 the other 15, each followed by a delete key.
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		vPager.setAdapter(new ExpressionPagerAdapter(views));
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		tv_dashang.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		iv_tiezi_louzhu.setOnClickListener(this);
		iv_tiezi_tupian.setOnClickListener(this);
		iv_tiezi_xiaolian.setOnClickListener(this);
		tv_tiezi_fasong.setOnClickListener(this);

		u_nums_guanzhu.setOnClickListener(this);
		// Reads the login flag on each tap because the user may sign in after this screen opened.
		u_nums_guanzhu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("userinfo",
						MODE_PRIVATE);
				u_login = sp.getString("userlogin", "0");
				if (u_login.equals("1")) {
					// A blank author id counts as 0, and only a positive id can be followed; for
					// example louzhu "0" shows the not-followable toast.
					int ui=TextUtils.isEmpty(louzhu.trim())?0:Integer.parseInt(louzhu.trim());
					if(ui>0){
					guanzhu(sp.getString("u_id", ""),louzhu);
					}else{
						Toast.makeText(TieziMainActivity.this, "该用户暂不支持被关注", 300).show();
					}
				} else {
					Intent intent = new Intent(TieziMainActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// 点击图片进入大图显示
		gv_tiezi_pic.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TieziMainActivity.this,
						TieziPicActivity.class);
				intent.putExtra("t_images", t_images);
				intent.putExtra("t_position", position + "");
				startActivity(intent);

			}
		});

		clv_top_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The author profile opens unless the displayed author name equals the literal 馆主,
				// which has no profile and only gets a toast.
				if (!"馆主".equals(tv_top_name.getText() + "")) {
					Intent intent = new Intent(TieziMainActivity.this,
							TieziPersonalDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("u_id", louzhu);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(TieziMainActivity.this, "抱歉,馆主没有个人信息", 100)
							.show();
				}
			}
		});
		gallery_user_pic.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tipper grid has one cell more than arr_dashang, and that trailing cell opens
				// the full tipper list; with 3 tippers, positions 0 to 2 open profiles and
				// position 3 opens TieziDashangActivity.
				if (arr_dashang.size() == position) {
					Intent intent = new Intent(TieziMainActivity.this,
							TieziDashangActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("t_id", t_id);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent(TieziMainActivity.this,
							TieziPersonalDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("u_id", arr_dashang.get(position)
							.get("u_id").toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		lv_community_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Comment rows start at list position 2, so taps on the two leading positions are
				// ignored; tapping position 2 opens comment 0 and sends c_float "1".
				if((position-2)>=0){//判断头布局
					Intent intent = new Intent(TieziMainActivity.this,
							TieziPinLunActivity.class);
					Bundle bundle = new Bundle();
					// Each value is turned into a string with +"", so a missing key arrives as the
					// text "null" rather than a null extra.
					bundle.putString("c_id", arrlist_shown.get(position-2).get("c_id")+"");
					bundle.putString("u_name", arrlist_shown.get(position-2).get("u_name")+"");
					bundle.putString("u_pic", arrlist_shown.get(position-2).get("u_pic")+"");
					bundle.putString("c_date", arrlist_shown.get(position-2).get("c_date")+"");
					bundle.putString("c_zans", arrlist_shown.get(position-2).get("c_zans")+"");
					bundle.putString("c_desc", arrlist_shown.get(position-2).get("c_desc")+"");
					bundle.putString("isClicked", arrlist_shown.get(position-2).get("isClicked")+"");
					bundle.putString("c_img", arrlist_shown.get(position-2).get("c_img")+"");
					bundle.putString("u_id", arrlist_shown.get(position-2).get("u_id")+"");
					bundle.putString("u_sex", u_sex);
					bundle.putString("c_float",(position-1)+"");
					intent.putExtras(bundle);
					startActivity(intent);
				
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_community_left:// 返回
			finish();
			break;
		case R.id.iv_community_right:// 更多
			LayoutInflater li = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewGroup menuView = (ViewGroup) li.inflate(
					R.layout.pop_window, null, true);
			// -1 for width and height is MATCH_PARENT; the transparent ColorDrawable background
			// lets outside touches dismiss the focusable popup.
			final PopupWindow mPop = new PopupWindow(menuView, -1, -1, true);
			mPop.setOutsideTouchable(true);
			mPop.setBackgroundDrawable(new ColorDrawable(0));
			// A new popup and new listeners are built on each tap of the more button, so nothing
			// from an earlier popup is reused.
			mPop.showAsDropDown(v, 0, 30);
			TextView tv_1 = (TextView) menuView.findViewById(R.id.tv_1);
			tv_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// biaoji_daoxu starts at 1, so the first tap makes it 2 and reloads in "desc"
					// order and the second tap switches to "asc"; pageCurrent goes back to 1 so
					// the list is replaced.
					biaoji_daoxu = biaoji_daoxu + 1;
					if (biaoji_daoxu % 2 == 0) {
						// 倒序
						pageCurrent = 1;
						sort = "desc";
						getTieziPinlun();
					} else {
						// 正序
						iv_tiezi_louzhu.setBackgroundDrawable(getResources()
								.getDrawable("1".equals(isHost) ? R.drawable.louzhu_checked : R.drawable.louzhun_nochecked));
						pageCurrent = 1;
						sort = "asc";
						getTieziPinlun();
					}
					mPop.dismiss();
				}
			});
			TextView tv_2 = (TextView) menuView.findViewById(R.id.tv_2);
			tv_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mPop.dismiss();
					// The report dialog is docked at the bottom at full width; each option sets
					// r_type before goJubao, whose worker thread reads that field.
					alertDialog4 = new AlertDialog.Builder(
							TieziMainActivity.this).create();
					alertDialog4.show();
					alertDialog4.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					alertDialog4.setCanceledOnTouchOutside(false);
					Window window4 = alertDialog4.getWindow();
					window4.setContentView(R.layout.dialog_jubao_type);
					window4.setGravity(Gravity.BOTTOM);
					window4.setWindowAnimations(R.style.AnimBottom);
					WindowManager.LayoutParams lp = window4.getAttributes();
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					window4.setAttributes(lp);
					TextView tv_guanggao = (TextView) window4
							.findViewById(R.id.tv_guanggao);
					TextView tv_seqing = (TextView) window4
							.findViewById(R.id.tv_seqing);
					TextView tv_saorao = (TextView) window4
							.findViewById(R.id.tv_saorao);
					TextView tv_yinsi = (TextView) window4
							.findViewById(R.id.tv_yinsi);
					TextView tv_qita = (TextView) window4
							.findViewById(R.id.tv_qita);
					TextView tv_no_jubao = (TextView) window4
							.findViewById(R.id.tv_no_jubao);
					tv_guanggao.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// r_type must be assigned before goJubao starts, because the request
							// reads the field rather than taking a parameter.
							r_type = "1";
							goJubao();
							alertDialog4.dismiss();
						}
					});
					tv_seqing.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							r_type = "2";
							goJubao();
							alertDialog4.dismiss();
							
						}
					});
					tv_saorao.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							r_type = "3";
							goJubao();
							alertDialog4.dismiss();
							
						}
					});
					tv_yinsi.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							r_type = "4";
							goJubao();
							alertDialog4.dismiss();
							
						}
					});
					tv_qita.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							r_type = "5";
							goJubao();
							alertDialog4.dismiss();
							
						}
					});
					tv_no_jubao.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog4.dismiss();
						}
					});

				}
			});
			TextView tv_3 = (TextView) menuView.findViewById(R.id.tv_3);
			tv_3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                  // Dismissed first so the share sheet opens over the post rather than over the
                  // popup.
                  mPop.dismiss();
                  showShare();
				}
			});
			TextView tv_4 = (TextView) menuView.findViewById(R.id.tv_4);
			tv_4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The favourite request needs no input beyond t_id and u_id, so it starts
					// straight from the tap.
					Shoucang();
					mPop.dismiss();
				}
			});
			break;
		case R.id.iv_tiezi_louzhu:// 楼主
			// Parity toggle; on, isHost "1" asks the server for the author's comments only, and
			// either way pageCurrent 1 replaces the list.
			biaoji_louzhu++;
			if (biaoji_louzhu % 2 == 0) {
				// 选中
				iv_tiezi_louzhu.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.louzhu_checked));
				pageCurrent = 1;
				isHost = "1";
				getTieziPinlun();
			} else {
				// 没选中
				iv_tiezi_louzhu.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.louzhun_nochecked));
				pageCurrent = 1;
				isHost = "0";
				getTieziPinlun();
			}
			break;
		case R.id.iv_tiezi_tupian:// 图片

			// The chosen picture comes back through the static UpLoadPhotoActivity.pic_url, which
			// onResume reads.
			Intent intent = new Intent(TieziMainActivity.this,
					UpLoadPhotoActivity.class);
			intent.putExtra("activity_uppic", 1);
			startActivity(intent);
			break;

		case R.id.iv_tiezi_xiaolian:// 小脸
			// Even count shows the emoji panel and odd hides it, starting hidden at 1.
			biaoji_xiaolian++;
			if (biaoji_xiaolian % 2 == 0) {
				ll_face_container.setVisibility(View.VISIBLE);

			} else {
				ll_face_container.setVisibility(View.GONE);
			}

			break;

		case R.id.tv_tiezi_fasong:// 发送
			SharedPreferences sp = getSharedPreferences("userinfo",
					MODE_PRIVATE);
			// The login flag is read from preferences at send time; signed-out users go to
			// LoginActivity instead.
			u_login = sp.getString("userlogin", "0");
			if (u_login.equals("1")) {
				c_desc = et_tiezi_pinlun.getEditableText().toString();
				// Only an exactly empty text is rejected; text with only spaces is sent.
				if(c_desc.equals("")){
					Toast.makeText(getApplicationContext(), "请输入内容",300).show();
				}else{
				// 上传数据到服务器
				fabiaotiezi();
                 // The scroll position is saved after the request starts but before its reply,
                 // because handler runs on this same main thread only after onClick returns.
                 isFatie = true;  
                 index = lv_community_list.getFirstVisiblePosition();  
                 selectview = lv_community_list.getChildAt(0);  
                 // With no visible child the offset falls back to 0, so the restore then goes to
                 // the top of row index.
                 top = (selectview == null) ? 0 : selectview.getTop();  
                 }

			} else {
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
			}

			break;
		case R.id.tv_dashang:// 打赏
			SharedPreferences sp2 = getSharedPreferences("userinfo",
					MODE_PRIVATE);
			u_login = sp2.getString("userlogin", "0");
			if (u_login.equals("1")) {
				// 获取积分
				getHeibi();
			} else {
				Intent intent3 = new Intent(this, LoginActivity.class);
				startActivity(intent3);
			}

			break;
		}
	}

	/**
	 * 一键分享
	 */
	private void showShare() {
		// The share SDK is set up on each share before OnekeyShare is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 标题
		 String title=tv_tiezi_title.getText()+"";
		 // Titles over 30 characters are cut to their first 29 plus "..."; a 40-character title
		 // becomes 29 characters and "...".
		 if(title.length()>30){
			 title=title.substring(0, 29)+"...";
		 }
		 oks.setTitle(title);

		// 标题的网络链接
		oks.setTitleUrl("http://api.example/app/shared/sharedcommunity.jsp?t_id="+t_id+"&u_id="+u_id);
		// 分享文本
		String info=tv_tiezi_context.getText()+"";
		// Text over 40 characters is cut to its first 35 plus "..."; a 50-character body becomes
		// 35 characters and "...".
		if(info.length()>40){
			info=info.substring(0, 35)+"...";
		}
		 oks.setText(info);
		oks.setImageUrl(picurl);
		// 分享链接
		oks.setUrl("http://api.example/app/shared/sharedcommunity.jsp?t_id="+t_id+"&u_id="+u_id);
		// 分享评论
		oks.setComment("示例超市分享");
		// 网站名称
		oks.setSite(getString(R.string.app_name));
		// 网站地址
		oks.setSiteUrl("http://api.example/app/shared/sharedcommunity.jsp?t_id="+t_id+"&u_id="+u_id);

		// 微博平台单独定制分享文本
		ShareContentCustomizeCallback callback1 = new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform,
					Platform.ShareParams paramsToShare) {

				// For the two named Weibo platforms the share text is replaced by a fixed prefix
				// and the post link, so the post body is not sent there.
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare
							.setText("示例超市分享 "
									+ "http://api.example/app/shared/sharedcommunity.jsp?t_id="+t_id+"&u_id="+u_id);
				}
				if ("TencentWeibo".equals(platform.getName())) {
					paramsToShare
					.setText("示例超市分享 "
							+ "http://api.example/app/shared/sharedcommunity.jsp?t_id="+t_id+"&u_id="+u_id);
				}

			}

		};
		oks.setShareContentCustomizeCallback(callback1);
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
				// 删除存储到SD卡中的图片
				File file = new File(shareimgurl);
				if (file.isFile()) {
					file.delete();
				}
				Toast.makeText(TieziMainActivity.this, "分享失败", 100).show();
			}

			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
				// 删除存储到SD卡中的图片
				File file = new File(shareimgurl);
				if (file.isFile()) {
					file.delete();
				}
				Toast.makeText(TieziMainActivity.this, "分享成功",
						100).show();
			}

			@Override
			public void onCancel(Platform platform, int arg1) {
				// 删除存储到SD卡中的图片
				File file = new File(shareimgurl);
				if (file.isFile()) {
					file.delete();
				}
				Toast.makeText(TieziMainActivity.this, "取消分享", 100).show();
			}
		});
		oks.show(TieziMainActivity.this);
	}

	@Override
	protected void onResume() {
		// Clears the suppress counter so the next OK_pinlun rebuilds the list after returning from
		// another screen.
		first=0;
        String s=UpLoadPhotoActivity.pic_url;
			if(s!=""){
				
				// Each picked URL is appended with a trailing ";", so picks a then b give "a;b;";
				// c_img is cleared only after a comment posts successfully.
				c_img=c_img+""+s+";";
				Toast.makeText(this, "图片已选择，您可继续添加！", 300).show();
			}
			// The static is cleared so the same pick is not appended again on the next resume.
			UpLoadPhotoActivity.pic_url="";
		super.onResume();
	}
	/**** 获取帖子数据********/
	private void getTiezi(final String u_id) {
		wating.startProgressDialog(this);
		// Cleared on the main thread before the request, because the OK branch only appends, and
		// getTiezi runs again after each successful tip.
		arr_dashang.clear();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.example/app/quanzi/getTieZiDesc";
				String res = ConnectWeb.sendPost(url, new String[] { "t_id",
						"u_id" }, new String[] { t_id, u_id });

				// A null or empty reply and any parse failure both end as ERROR, which only shows
				// the network toast.
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				} else {

					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Success needs a non-empty "res" and state "true"; the raw reply goes to
						// handler in msg.obj and is parsed again there.
						if (!"".equals(join_state) && "true".equals(state)) // 正确返回
						{
							
							Message message = Message.obtain();
							message.obj = res;
							message.what = OK;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = ERROR;
							handler.sendMessage(message);
						}
					} catch (Exception e) // 出现异常
					{
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
				}
			}
		});
		t.start();
	}


	/*****
	 * 关注
	 ********/
	private void guanzhu(final String uid, final String u_other) {
		// uid is the signed-in user and u_other the author being followed; the reply goes to the
		// 1021 branch of handler.
		wating.startProgressDialog(this);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.example/app/users/guanzhusb";
				String res = ConnectWeb.sendPost(url, new String[] { "u_id",
						"u_other" }, new String[] { uid, u_other });

				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				} else {

					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) // 正确返回
						{

							Message message = Message.obtain();
							message.obj = res;
							// 1021 is the what code the follow branch of handler listens for.
							message.what = 1021;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = ERROR;
							handler.sendMessage(message);
						}
					} catch (Exception e) // 出现异常
					{
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
				}
			}
		});
		t.start();
	}
	/**
	 * 获取帖子评论
	 */
	private void getTieziPinlun() {
		wating.startProgressDialog(this);
		
		// A new list each time keeps the one handler last assigned to arrlist_shown untouched
		// while this request fills the next one.
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "http://api.example/app/quanzi/getTieZiComment";
				// sort, isHost and pageCurrent are read from the fields when the thread runs, so
				// they must be set before getTieziPinlun is called.
				String res = ConnectWeb.sendPost(url, new String[] { "t_id","sort","isHost", "pageSize", "pageCurrent","u_id"},
						new String[] {t_id,sort,isHost, pageSize + "", pageCurrent + "",u_id });
				if (res == null || "".equals(res)) {
					// On a failed load-more the page number goes back, so the next attempt asks
					// for the same page again; both busy flags are cleared so new requests are
					// allowed.
					if (isAddMore) {
						pageCurrent = pageCurrent - 1;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				}else{
					try {
						JSONObject jo = new JSONObject(res);
						// "res" holds a JSON object as text, which is parsed again to reach the
						// Listdates array.
						JSONObject j1o = new JSONObject(
								jo.getString("res"));
						JSONArray ja1 = j1o.getJSONArray("Listdates");
						// Every item must carry all twelve keys; a missing one throws and the
						// whole page takes the ERROR path.
						for (int i = 0; i < ja1.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							// 评论内容
							map.put("c_desc", ja1.getJSONObject(i).getString("c_desc"));
							map.put("isClicked", ja1.getJSONObject(i).getString("isClicked"));
							map.put("c_date_mill", ja1.getJSONObject(i).getString("c_date_mill"));
							map.put("reply", ja1.getJSONObject(i).getString("reply"));
							map.put("u_pic", ja1.getJSONObject(i).getString("u_pic"));
							map.put("c_id", ja1.getJSONObject(i).getString("c_id"));
							map.put("u_id", ja1.getJSONObject(i).getString("u_id"));
							map.put("c_date", ja1.getJSONObject(i).getString("c_date"));
							map.put("u_sex", ja1.getJSONObject(i).getString("u_sex"));
							map.put("u_name", ja1.getJSONObject(i).getString("u_name"));
							map.put("c_img", ja1.getJSONObject(i).getString("c_img"));
							map.put("c_zans", ja1.getJSONObject(i).getString("c_zans"));
							arrlist_collect.add(map);
						}
						if (isAddMore) {
							if (arrlist_collect.size() > 0) {
								// Both arms of the ternary give the current size, so the new page
								// is always appended at the end; 30 shown plus 30 new gives 60
								// rows.
								arrlist_collect_all
										.addAll(arrlist_collect_all
												.size() - 1 < 0 ? 0
												: arrlist_collect_all.size(),
												arrlist_collect);
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												TieziMainActivity.this,
												"加载成功", 300).show();
									}
								});
							} else {
								// An empty page keeps the earlier rows, marks updown false so no
								// OK_pinlun is sent, and tells the user nothing more can be
								// loaded.
								arrlist_collect = arrlist_collect_all;
								updown = false;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										first++;
										Toast.makeText(
												TieziMainActivity.this,
												"无更多加载内容", 300).show();
									}
								});
							}
						}
					// A normal page, or any refresh or sort reload even with no rows, goes to
					// OK_pinlun and clears both busy flags.
					if(updown){
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = OK_pinlun;
					handler.sendMessage(message);
					}else{
						// The empty load-more path stops here: updown is reset for the next
						// request, and first = 0 is queued after the earlier first++, so first
						// ends back at 0 and the list keeps its rows.
						updown = true;
						isAddMore = false;
						isReash = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								first = 0;
							}
						});
						wating.stopProgressDialog();
						return;
					}
					} catch (Exception e) {
					// Same recovery as the empty-reply case: roll back the page for a load-more,
					// clear the busy flags, report ERROR.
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
			}
		});
		t.start();
	}

	/*
	 * 发表帖子评论
	 */
	private void fabiaotiezi() {
		// A missing, empty or "0" user id means signed out, so LoginActivity opens instead of the
		// request.
		if(u_id!=null&&!"".equals(u_id)&&!"0".equals(u_id)){
		wating.startProgressDialog(this);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "http://api.example/app/quanzi/addTieZiComment";
				// c_desc and c_img were set on the main thread before this thread starts; the
				// reply goes to OK_fatie.
				String res = ConnectWeb.sendPost(url,
						new String[] { "t_id", "c_desc", "c_img", "u_id" },
						new String[] { t_id, c_desc, c_img, u_id });
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				} else {

					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) // 正确返回
						{

							Message message = Message.obtain();
							message.obj = res;
							message.what = OK_fatie;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = ERROR;
							handler.sendMessage(message);
						}
					} catch (Exception e) // 出现异常
					{
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
				}
			}
		});
		t.start();
		}else{
			Intent intent2 = new Intent(this, LoginActivity.class);
			startActivity(intent2);
		}
	}

	/**
	 * 获取黑币
	 */
	private void getHeibi() {
		// Fetches the user's points; the OK_heibi branch stores them in nums and opens the tip
		// dialog.
		wating.startProgressDialog(this);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.example/app/users/getMyHeiBi";
				String res = ConnectWeb.sendPost(url, new String[] { "u_id" },
						new String[] { u_id });
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) // 正确返回
						{
							Message message = Message.obtain();
							message.obj = res;
							message.what = OK_heibi;
							handler.sendMessage(message);
						} else {
							// sendEmptyMessage carries the same ERROR code as the obtained
							// messages above, with no payload.
							handler.sendEmptyMessage(ERROR);
						}
					} catch (Exception e) // 出现异常
					{
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
				}
			}
		});
		t.start();
	}
	/*
	 * 打赏
	 */
	private void Dashang() {
		// d_nums is set by the tip dialog's confirm button before this runs; the reply goes to
		// OK_dashang.
		wating.startProgressDialog(this);

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.example/app/quanzi/tieZiDaShang";
				String res = ConnectWeb.sendPost(url, new String[] { "u_id",
						"t_id", "d_nums", }, new String[] { u_id , t_id, d_nums });
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) // 正确返回
						{
							Message message = Message.obtain();
							message.obj = res;
							message.what = OK_dashang;
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(ERROR);
						}
					} catch (Exception e) // 出现异常
					{
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
				}
			}
		});
		t.start();
	}
	/**
	 * 举报
	 */
	private void goJubao() {
		// The server gets t_id, the r_type chosen in the report dialog and the user id; the reply
		// goes to OK_jubao.
		wating.startProgressDialog(this);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.example/app/quanzi/tieziReport";
				String res = ConnectWeb.sendPost(url, new String[] { "t_id",
						"r_type", "u_id", }, new String[] {t_id,r_type, u_id});
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) // 正确返回
						{
							Message message = Message.obtain();
							message.obj = res;
							message.what = OK_jubao;
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(ERROR);
						}
					} catch (Exception e) // 出现异常
					{
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
				}
			}
		});
		t.start();
	}
	/**
	 * 收藏
	 */
	private void Shoucang() {
		// Adds the post to the user's favourites; the reply goes to OK_shoucang, which handles the
		// already-favourited case.
		wating.startProgressDialog(this);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://api.example/app/quanzi/addQuanZiCollect";
				String res = ConnectWeb.sendPost(url, new String[] { "t_id",
						"u_id", }, new String[] {t_id, u_id});
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) // 正确返回
						{
							Message message = Message.obtain();
							message.obj = res;
							message.what = OK_shoucang;
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(ERROR);
						}
					} catch (Exception e) // 出现异常
					{
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
				}
			}
		});
		t.start();
	}
	/**
	 * Created during activity construction on the main thread, so every branch runs on the UI
	 * thread and can touch views.
	 */
	@SuppressLint("NewApi")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is stopped first for every message, success or error.
			wating.stopProgressDialog();
			switch (msg.what) {
			case ERROR:
				Toast.makeText(TieziMainActivity.this, "网络异常！", 300).show();
				break;
			case 1021:// 关注
				try {
					JSONObject j1o = new JSONObject(msg.obj + "");
					// The "2000" branch switches the follow button to R.drawable.yiguanzhu, "2001"
					// reports that the user is already followed, and any other value or a parse
					// error reports failure.
					if ("2000".equals(j1o.getString("res"))) {
						u_nums_guanzhu.setBackground(getResources().getDrawable(R.drawable.yiguanzhu));
						Toast.makeText(TieziMainActivity.this, "关注成功", 300).show();
					} else if ("2001".equals(j1o.getString("res"))) {
						Toast.makeText(TieziMainActivity.this, "该用户已关注",
								300).show();
					} else {
						Toast.makeText(TieziMainActivity.this, "关注失败，请重新操作", 300).show();
					}
				} catch (Exception e) {
					Toast.makeText(TieziMainActivity.this, "关注失败，请重新操作", 300).show();
				}
				break;
			case OK:
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					JSONObject j1o = jo.getJSONObject("res");
					// louzhu is set here and later read by the follow button, the avatar tap and
					// each comment adapter.
					louzhu = j1o.getString("t_u_id");
					String imgurl=j1o.getString("u_pic");
					imageLoader.displayImage(imgurl, clv_top_pic);
					tv_top_name.setText(j1o.getString("u_name"));
					tv_top_time.setText(j1o.getString("t_date"));
					tv_top_address.setText(j1o.getString("t_address"));
					tv_tiezi_title.setText(j1o.getString("t_title"));
					tv_tiezi_context.setText(j1o.getString("t_desc"));
					tv_all_tiezi.setText("全部评论（" + j1o.getString("t_num_pinglun")
							+ "）");
					// A non-numeric count throws into the catch below, which skips the rest of the
					// header setup.
					pl_num = Integer.parseInt(j1o.getString("t_num_pinglun"));
					tv_dashang_num.setText(j1o.getString("t_num_dashang")
							+ "人打赏");
					t_images = j1o.getString("t_images");
					u_sex = j1o.getString("u_sex");
					// isguanzhu "1" shows the followed state and makes the button unclickable; any
					// other value leaves it clickable.
					if ("1".equals(j1o.getString("isguanzhu"))) {// 已经关注
						u_nums_guanzhu.setBackground(getResources().getDrawable(R.drawable.yiguanzhu));
						u_nums_guanzhu.setClickable(false);
					}else{
						u_nums_guanzhu.setClickable(true);
					}

					// u_sex "1" selects R.drawable.nan and any other value R.drawable.nv.
					if(u_sex.equals("1")){
						iv_tiezimain_sex.setBackground(getResources().getDrawable(R.drawable.nan));
					}else{
						iv_tiezimain_sex.setBackground(getResources().getDrawable(R.drawable.nv));
					}
					/**
					 * 图片显示
					 */
					// 创建图片适配器
					if (t_images.length() > 0) {
						// Images are separated by ";" and split drops trailing empty strings, so
						// "a.jpg;b.jpg;" gives two cells and picurl "a.jpg".
						String[] sbs = t_images.split(";");
						picurl=sbs[0];
						MyPicAdapter pic = new MyPicAdapter(
								getApplicationContext(), sbs);
						gv_tiezi_pic.setAdapter(pic);
					} else {
						gv_tiezi_pic.setVisibility(View.GONE);
					}
					
					/**
					 * 打赏列表
					 */
					String dashangs = j1o.getString("dashangs");
					// The server may send the literal text "null" when nobody has tipped, so that
					// value is skipped along with a real null.
					if (dashangs != null && !"null".equals(dashangs)) {
						List<Map<String, String>> hotclickmap = JsonTool
								.getListByJson(dashangs, 11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("u_pic", hotclickmap.get(i).get("u_pic"));
							map.put("u_id", hotclickmap.get(i).get("u_id"));
							map.put("u_name", hotclickmap.get(i).get("u_name"));
							arr_dashang.add(map);
						}
					}

					// The tipper grid gets an adapter only when someone has tipped, so an empty
					// grid shows no "more" cell.
					if (arr_dashang.size() > 0) {
						// 加载打赏头像
						MyTouxiangAdapter pic = new MyTouxiangAdapter(
								getApplicationContext(), arr_dashang);
						gallery_user_pic.setAdapter(pic);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case OK_pinlun:
				// While first equals 1 the reply is dropped; otherwise a new adapter replaces the
				// old one over the newly loaded list.
				if (first!= 1) {
					arrlist_shown = arrlist_collect;
					adapter = new TieziMainAdapter(TieziMainActivity.this,
							arrlist_shown,louzhu);
					lv_community_list.setAdapter(adapter);
					// After a load-more the list jumps to postion, the first appended comment;
					// after sending a comment it returns to the saved row and offset; each flag is
					// cleared once used.
					if (isdown) {
						lv_community_list.setSelection(postion);
						isdown = false;
					}else if (isFatie){
		                   lv_community_list.setSelectionFromTop(index,top);  
		                   isFatie=false;
		               }
					adapter.notifyDataSetChanged();
				}
				break;
			case OK_heibi: // 黑币
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					// The balance is kept in nums so the success dialog can show what is left
					// after the tip.
					nums = jo.getString("res");
					alertDialog = new AlertDialog.Builder(
							TieziMainActivity.this).create();
					alertDialog.show();
					alertDialog.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					alertDialog.setCanceledOnTouchOutside(false);
					Window window = alertDialog.getWindow();
					window.setContentView(R.layout.dialog_dashang);
					WindowManager.LayoutParams lp = window.getAttributes();
					// Three quarters of the screen, divided first: a 1080-pixel screen gives 1080
					// / 4 * 3 = 810.
					lp.width = screenWidth / 4 * 3;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					window.setAttributes(lp);

					CircleImageView civ_pic = (CircleImageView) window
							.findViewById(R.id.civ_pic);
					// u_pic is the signed-in user's picture read from preferences in onCreate.
					imageLoader.displayImage(u_pic, civ_pic);
					
					et_num = (EditText) window.findViewById(R.id.et_num);
					TextView tv_sure = (TextView) window
							.findViewById(R.id.tv_sure);
					tv_dashang_change = (TextView) window
							.findViewById(R.id.tv_dashang_change);
					TextView tv_title = (TextView) window
							.findViewById(R.id.tv_title);

					tv_title.setText("您拥有" + nums + "积分");

					tv_sure.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							d_nums = et_num.getText().toString();
							int amount;
							// Non-numeric input parses to 0, so "abc" and "0" both get the
							// enter-a-correct-amount toast; any text that parses to a non-zero int
							// goes on to Dashang.
							try {
								amount = Integer.parseInt(d_nums);
							} catch (NumberFormatException e) {
								amount = 0;
							}
							if (d_nums.equals("")) {
								Toast.makeText(TieziMainActivity.this,
										"请输入打赏数量", 200).show();
							} else if (amount == 0) {
								Toast.makeText(TieziMainActivity.this,
										"请输入正确的打赏数量", 200).show();
							} else {
								// 请求打赏接口
								Dashang();
								alertDialog.dismiss();
							}

						}
					});
					// The watcher reads the et_num field, which always points at the field of the
					// latest tip dialog.
					et_num.addTextChangedListener(watcher);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case OK_dashang: // 打赏
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					String res = jo.getString("res");

					// "1000" opens the cannot-tip dialog, "2000" the success dialog, "3000" and
					// "4000" show toasts, and any other value does nothing.
					if (res.equals("1000")) {
						final AlertDialog alertDialog3 = new AlertDialog.Builder(
								TieziMainActivity.this).create();
						alertDialog3.show();
						alertDialog3.setCanceledOnTouchOutside(false);
						Window window = alertDialog3.getWindow();
						window.setContentView(R.layout.dialog_nocan_dashang);
						WindowManager.LayoutParams lp = window.getAttributes();
						window.setAttributes(lp);

						TextView tv_sure = (TextView) window
								.findViewById(R.id.tv_sure);
						tv_sure.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog3.dismiss();
							}
						});
					} else if (res.equals("2000")) { // 打赏成功
						final AlertDialog alertDialog2 = new AlertDialog.Builder(
								TieziMainActivity.this).create();
						alertDialog2.show();
						alertDialog2.setCanceledOnTouchOutside(false);
						Window window = alertDialog2.getWindow();
						window.setContentView(R.layout.dialog_dashang_success);
						WindowManager.LayoutParams lp2 = window
								.getAttributes();
						lp2.width = screenWidth / 4 * 3;
						lp2.height = WindowManager.LayoutParams.WRAP_CONTENT;
						window.setAttributes(lp2);
						TextView dialog_tv_close = (TextView) window
								.findViewById(R.id.dialog_tv_close);
						TextView dialog_tv_listheibi = (TextView) window
								.findViewById(R.id.dialog_tv_listheibi);
						
						// Both values are parsed as doubles, so 100 points minus a 30-point tip
						// shows "70.0".
						dialog_tv_listheibi.setText("您还剩"
								+ (Double.parseDouble(nums) - Double
										.parseDouble(d_nums)) + "积分");
						dialog_tv_close.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								alertDialog2.dismiss();
							}
						});
						// Refetches the post so the tip count and tipper avatars include this tip.
						getTiezi(u_id);
					} else if (res.equals("3000")) { // 打赏失败
						Toast.makeText(TieziMainActivity.this, "打赏失败", 300)
								.show();
					} else if (res.equals("4000")) { // 余额不足
						Toast.makeText(TieziMainActivity.this, "您的余额不足", 300)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case OK_fatie:
				try {
					JSONObject jo = new JSONObject(msg.obj+"");
					String res = jo.getString("res");
					if (res.equals("2000")) {
						Toast.makeText(TieziMainActivity.this, "评论成功",
								300).show();
						// The count is bumped locally rather than refetched; the input and picked
						// images are cleared and page 1 reloads, and the isFatie set in onClick
						// restores the scroll.
						pl_num=pl_num+1;
						tv_all_tiezi.setText("全部评论（" +pl_num+"）");
						et_tiezi_pinlun.setText("");
						c_img="";
						pageCurrent = 1;
						getTieziPinlun();
					} else { 
						Toast.makeText(TieziMainActivity.this, "评论失败！",
								300).show();
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			  case OK_jubao:
				try {
					JSONObject jo = new JSONObject(msg.obj+"");
					String res = jo.getString("res");
					// Only "2000" counts as a successful report; every other value shows the
					// failure toast.
					if (res.equals("2000")) {
						Toast.makeText(TieziMainActivity.this, "举报成功",
								300).show();
					} else { 
						Toast.makeText(TieziMainActivity.this, "举报失败",
								300).show();
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case OK_shoucang:
				try {
					JSONObject jo = new JSONObject(msg.obj+"");
					String res = jo.getString("res");
					// "2000" means added, "3001" already favourited, anything else failure.
					if (res.equals("2000")) {
						Toast.makeText(TieziMainActivity.this, "收藏成功",
								300).show();
					}else if(res.equals("3001")){
						Toast.makeText(TieziMainActivity.this, "您已收藏",
								300).show();
					}else { 
						Toast.makeText(TieziMainActivity.this, "收藏失败",
								300).show();
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

		};
	};

	/********* 图片适配器 **********/
	class MyPicAdapter extends BaseAdapter {
		// 定义Context
		private Context context;
		// 定义LayoutInflater
		private LayoutInflater inflater;
		/**
		 * Per-adapter ImageLoader handle used to draw each cell's picture.
		 */
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Taken from the window's default display in the constructor, separately from the static
		 * field of the same name.
		 */
		private int screenWidth;
		// 声明数据类型
		private String[] url;

		// 构造函数
		public MyPicAdapter(Context context, String[] url) {
			// Grid adapter for the post images; it holds the split URL array, shows one cell per
			// URL and has no item objects or ids.
			this.context = context;
			this.url = url;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		}

		// 获取数据数量
		@Override
		public int getCount() {
			return url.length;
		}

		// 获取对应位置的mData数据
		@Override
		public Object getItem(int position) {
			return null;
		}

		// 获取一个视图对应的Id
		@Override
		public long getItemId(int position) {
			return 0;
		}

		// 创建View
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is not reused.
			View view = inflater.inflate(R.layout.item_gridview, null);

			// Each cell is a square as wide as the screen, so the images stack one per row at full
			// width.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					screenWidth, screenWidth);

			view.setLayoutParams(param);
			// 帖子图片
			ImageView iv_alpineclub_small_pic = (ImageView) view
					.findViewById(R.id.iv_alpineclub_small_pic1);

			imageLoader.init(ImageLoaderConfiguration.createDefault(context));

			String imageUrl1 = url[position];
			imageLoader.displayImage(imageUrl1, iv_alpineclub_small_pic);

			return view;
		}
	}

	/** **** 头像适配器 ********* */
	// 定义适配器
	class MyTouxiangAdapter extends BaseAdapter {
		/**
		 * Set by getCount to the cell count (tippers plus one), or left at 0 when there are none;
		 * getView uses it to find the last cell.
		 */
		private int biaoji = 0;
		private Context context;
		private ArrayList<HashMap<String, Object>> arrlist_;
		// 定义LayoutInflater
		private LayoutInflater inflater;
		protected ImageLoader imageLoader = ImageLoader.getInstance();

		// 构造函数
		public MyTouxiangAdapter(Context context,
				ArrayList<HashMap<String, Object>> arrlist_collect) {
			// Keeps a reference to the activity's tipper list, not a copy.
			this.context = context;
			this.arrlist_ = arrlist_collect;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// 获取数据数量
		@Override
		public int getCount() {
			// No tippers means no cells at all; otherwise one trailing cell is added for the more
			// icon.
			if (arrlist_.size() == 0) {
				return arrlist_.size();
			} else {
				biaoji = arrlist_.size() + 1;
				return arrlist_.size() + 1;
			}

		}

		// 获取对应位置的mData数据
		@Override
		public Object getItem(int position) {
			return null;
		}

		// 获取一个视图对应的Id
		@Override
		public long getItemId(int position) {
			return 0;
		}

		// 创建View
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_user_pic, null);
			// 用户头像
			CircleImageView iv_alpineclub_small_pic = (CircleImageView) view
					.findViewById(R.id.iv_user_pic);
			if (biaoji != 0) {
				// The last position gets the more icon; with 3 tippers biaoji is 4, so position 3
				// is that cell.
				if ((position + 1) == biaoji) { // 最后一项
					iv_alpineclub_small_pic
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.dashang_more));
				} else {
					String imageUrl1 = arrlist_.get(position).get("u_pic").toString();
					imageLoader.displayImage(imageUrl1, iv_alpineclub_small_pic);
				}
			}
			return view;
		}
	}

	/**
	 * 加载完毕
	 */
	private void onLoad() {
		// Stops both the refresh and load-more indicators and stamps the header with the current
		// HH:mm:ss.
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(new Date(System.currentTimeMillis()));
		lv_community_list.setRefreshTime(time);
	}

	/*****
	 * 下拉刷新
	 ********/
	@Override
	public void onRefresh() {
		// A zero delay still runs the block later on the main thread, after the pull gesture's
		// callback has returned.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Refuses to start while a refresh or load-more is in flight; the worker clears
				// the flags when it finishes.
				if (!isReash && !isAddMore) // 是否在加载中(不能同时进行两次刷新)
				{
					isReash = true;
					pageCurrent = 1;
					getTieziPinlun();
				}
				// Called as soon as the request is started, so the indicator stops before the new
				// data arrives.
				onLoad();
			}
		}, 0);
	}

	/*****
	 * 加载更多
	 ********/
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isAddMore && !isReash) // 是否在加载中(不能同时进行两次刷新)
				{
					// The page number goes up before the request and back down if it fails.
					pageCurrent=pageCurrent+1;
					isdown = true;
					// Copies the shown list so appending the next page does not change the list
					// the current adapter is drawing; postion keeps the old size to jump to
					// afterwards.
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_shown);
					postion = arrlist_collect_all.size();
					isAddMore= true; // 是否在加载中
					getTieziPinlun();
				}
				onLoad();
			}
		}, 0);
	}
	/**
	 * 加载gridView各表情
	 * **/
		private View getGridChildView(int i) {
			View view = View.inflate(this, R.layout.expression_gridview, null);
			ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
			List<String> list = new ArrayList<String>();
			if(i == 1){
				// Page 1 takes names 0 to 19, page 2 the rest (15 of 35), and any other i gets
				// only the delete key.
				List<String> list1 = reslist.subList(0, 20);
				list.addAll(list1);
			}else if(i == 2){
				list.addAll(reslist.subList(20, reslist.size()));
			}				
			// The delete key is always the last cell of each page.
			list.add("delete_expression");
			final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
			gv.setAdapter(expressionAdapter);
			gv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String filename = expressionAdapter.getItem(position);
					try {
						if (filename != "delete_expression") { // 不是删除键，显示表情
							// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
							Class clz = Class.forName("com.zaldavia.ejiale.utils.SmileUtils");
							Field field = clz.getField(filename);
							et_tiezi_pinlun.append(SmileUtils.getSmiledText(TieziMainActivity.this, (String) field.get(null)));
						} else { // 删除文字或者表情
							// Deletion works on the text before the cursor: if the text from its
							// last "[" to the cursor is a known SmileUtils key, that whole token
							// goes, otherwise one character goes, so "ab" with the cursor at 2
							// loses "b".
							if (!TextUtils.isEmpty(et_tiezi_pinlun.getText())) {
								
								int selectionStart = et_tiezi_pinlun.getSelectionStart();// 获取光标的位置
								// With the cursor at 0 there is nothing before it, so nothing is
								// deleted.
								if (selectionStart > 0) {
									String body = et_tiezi_pinlun.getText().toString();
									String tempStr = body.substring(0, selectionStart);
									int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
									if (i != -1) {
										CharSequence cs = tempStr.substring(i, selectionStart);
										if (SmileUtils.containsKey(cs.toString()))
										et_tiezi_pinlun.getEditableText().delete(i, selectionStart);
										else
										et_tiezi_pinlun.getEditableText().delete(selectionStart - 1, selectionStart);
									} else {
										et_tiezi_pinlun.getEditableText().delete(selectionStart - 1, selectionStart);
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
		 * Returns the names "ee_1" up to "ee_" + getSum in order; 35 gives 35 names.
		 */
		public List<String> getExpressionRes(int getSum) {
			List<String> reslist = new ArrayList<String>();
			for (int x = 1; x <= getSum; x++) {
				String filename = "ee_" + x;
				reslist.add(filename);

			}
			return reslist;

		}
		/**
		 * Swaps the tip dialog's message between the asking text when the amount is empty and the
		 * thanking text once anything is typed.
		 */
		private TextWatcher  watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {		
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {	
				String c=et_num.getText().toString();
				if(c.equals("")){
					tv_dashang_change.setText("客官赏点积分吧");
				}else{
					tv_dashang_change.setText("谢赏赐，我会继续努力的");
				}			
			}
		};
}
