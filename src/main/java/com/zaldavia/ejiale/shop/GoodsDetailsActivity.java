/*
 * Shows one product's detail page and lets the user buy it, add it to the cart, mark it as a
 * favourite or share it. onCreate runs findView, then initData, then setListen. onResume reloads
 * the login state, calls getInfo and, when the user is logged in, calls getMycar. Each network
 * call runs a POST on a new worker thread and posts a Message to the main-thread handler. The
 * handler's what-code picks the update: 0 failure, 11 details, 22 add favourite, 222 remove
 * favourite, 33 add to cart, 44 cart count. The spec dialog depends on arrlist_guige, which the
 * case-11 response fills, and on biaoji, set by the button that opened it.
 */
package com.zaldavia.ejiale.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.ac.heipa.mime.LoginActivity;
import com.ac.heipa.shoppingcart.ConfirmOrderActivity;
import com.ac.heipa.shoppingcart.ShopCart_MainActivity;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.looppic.ImageCycleView;
import com.zaldavia.ejiale.shopmessage.ChatActivity;
import com.zaldavia.ejiale.utils.AppUtil;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.BadgeView;
import com.zaldavia.ejiale.view.GridViewInListView;
import com.zaldavia.ejiale.view.HorizontalListView;
import com.zaldavia.ejiale.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Action interface supplies findView, initData and setListen. One OnClickListener, this class,
 * serves every button, and onClick tells them apart by view id.
 */
public class GoodsDetailsActivity extends Activity implements Action,OnClickListener {
	/**
	 * Read from the launching intent's "p_id" extra. It is sent with every product request and
	 * built into the share URLs.
	 */
	private String p_id = "";
	/**
	 * Fields down to p_price2 are filled in handler case 11 through optString, so a missing key
	 * leaves an empty string rather than throwing.
	 */
	private String p_baoyouzhuanqu;
	private String p_desc = "";
	private String p_postage = "";
	private String p_avg_comment = "";
	private String p_title_info = "";
	private String p_sold = "";
	private String p_price1 = "";
	private String p_num_comment = "";
	private String p_imgs = "";
	private String p_title = "";
	private String p_gift = "";
	private String p_price2 = "";
	/**
	 * Quantity chosen in the dialog. showDialog resets it to 1, and the minus and plus buttons
	 * keep it between 1 and the chosen spec's p_stock.
	 */
	private int guige_nums = 1;
	/**
	 * Index into arrlist_guige of the selected spec. It is reset to 0 per dialog and also decides
	 * which cell MyPicAdapter highlights.
	 */
	private int choose_item = 0;
	/**
	 * Id of the selected spec. joinincar sends it, and buy-now passes it to ConfirmOrderActivity.
	 */
	private String s_id;
	/**
	 * External storage root plus a trailing separator. Every share callback deletes this path when
	 * File.isFile reports a regular file.
	 */
	String shareimgurl = Environment.getExternalStorageDirectory().getPath()+File.separator;
	/*轮播图*/
	private ImageCycleView iv_loop_view;
	private ImageView iv_community_left, iv_community_right, iv_join_animation, iv_gotop;
	private TextView tv_goods_title, tv_goods_title_details, tv_count, tv_old_count,
			tv_man_buy, tv_huodong_one, tv_huodong_two, tv_yhpj_num, tv_zhpf, tv_all_comment,
			tv_kefu, tv_shoucang, tv_fenxiang, tv_gobuy, tv_goshopcar, tv_fuli_one, tv_fuli_two,
			tv_fuli_three, tv_fuli_four;
	private RatingBar rtb_details;
	private WebView web_advert;
	private MyListView lv_pinlun;
	private ScrollView scrollView;
	private RelativeLayout user_comments;
	private View contentView;
	/**
	 * Stays empty until the detail response arrives. Until then the favourite button matches
	 * neither branch and does nothing.
	 */
	private String isCollected = "";// 0：未收藏 1：已收藏
	private HorizontalListView lv_heng;
	private String guige_pic = "";
	private String picurl;
	private String animition_pic;
	private RelativeLayout rl_join_animation;
	/**
	 * Stays "0" until onResume reads the "userinfo" preferences. It is sent with product,
	 * favourite, cart and share requests.
	 */
	private String u_id = "0";
	/**
	 * The value "1" means logged in. onClick rereads it from preferences before the buy, cart and
	 * favourite actions.
	 */
	private String u_login = "0";
	/**
	 * Cart item total shown on the badge. Case 44 recomputes it, and the end of the add-to-cart
	 * animation increases it.
	 */
	private int goodsNum = 0;
	BadgeView badgeview1;
	AlertDialog alertDialog;
	/**
	 * Quantity as text, copied from the dialog on submit. joinincar sends it, and the animation
	 * end adds it to goodsNum.
	 */
	private String nums = "0";
	/**
	 * Set to 1 by buy-now and 2 by add-to-cart before showDialog; the dialog's submit button
	 * branches on it.
	 */
	private int biaoji = 0;
	private Animation mAnimation;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Scroll offset last recorded when a fling settles in handleStop.
	 */
	private int scrollY = 0;
	private final String TAG = "test";
	private Wating wating = new Wating();
	/**
	 * Recommended products shown in lv_heng. Its item-click handler indexes this list by position.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_goods = new ArrayList<HashMap<String, Object>>();
	/**
	 * Comments for lv_pinlun, filled in case 11.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_pinlun = new ArrayList<HashMap<String, Object>>();
	/**
	 * Purchasable specs, each holding price, name, stock and s_id. The dialog reads them by index.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_guige = new ArrayList<HashMap<String, Object>>();
	/**
	 * Cart rows holding only "nums". Case 44 replaces this list with the one built on the worker
	 * thread.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_cart = new ArrayList<HashMap<String, Object>>();
	// 屏幕像素
	private int[] screenDisplay;
	/**
	 * Set in onCreate. The width makes the carousel square, and the height is halved for the
	 * dialog.
	 */
	public static int screenWidth;
	public static int screenheight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_goods_details);
		// 1.获取上一个页面传进来的商品id;
		p_id = getIntent().getExtras().getString("p_id");
		// 2.将屏幕分辨率进行分析放在全局变量方便取值;
		screenDisplay = AppUtil.getScreenDisplay(this);
		screenWidth = screenDisplay[0];
		screenheight = screenDisplay[1];
		// 3.加载布局并在此页初始化控件
		findView();
		initData();
		setListen();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rereading the login state on every resume means u_id is current after returning from
		// LoginActivity.
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		u_id = sp.getString("u_id", "0");
		u_login = sp.getString("userlogin", "0");
		// Runs on every resume, so details, comments and specs are fetched again each time the
		// page returns to the foreground. getInfo clears the lists first, so entries are not
		// duplicated.
		getInfo();
		// 如果登录了则进行购车数量统计
		if(u_login.equals("1")){
			getMycar();
		}else{
			badgeview1.hide();
		}
		// WebView timers are process-wide, so they are resumed here and paused in onPause along
		// with the activity.
		web_advert.resumeTimers();
	}
	@Override
	protected void onPause() {
		super.onPause();
		web_advert.pauseTimers();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		// 轮播图
		iv_loop_view = (ImageCycleView) findViewById(R.id.iv_loop_view);
		iv_community_right = (ImageView) findViewById(R.id.iv_community_right);
		tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
		tv_goods_title_details = (TextView) findViewById(R.id.tv_goods_title_details);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_old_count = (TextView) findViewById(R.id.tv_old_count);
		tv_man_buy = (TextView) findViewById(R.id.tv_man_buy);
		tv_huodong_one = (TextView) findViewById(R.id.tv_huodong_one);
		tv_huodong_two = (TextView) findViewById(R.id.tv_huodong_two);
		tv_yhpj_num = (TextView) findViewById(R.id.tv_yhpj_num);
		tv_zhpf = (TextView) findViewById(R.id.tv_zhpf);
		tv_all_comment = (TextView) findViewById(R.id.tv_all_comment);
		tv_kefu = (TextView) findViewById(R.id.tv_kefu);
		tv_shoucang = (TextView) findViewById(R.id.tv_shoucang);
		tv_fenxiang = (TextView) findViewById(R.id.tv_fenxiang);
		tv_gobuy = (TextView) findViewById(R.id.tv_gobuy);
		tv_goshopcar = (TextView) findViewById(R.id.tv_goshopcar);
		tv_fuli_two = (TextView) findViewById(R.id.tv_fuli_two);
		tv_fuli_one = (TextView) findViewById(R.id.tv_fuli_one);
		tv_fuli_three = (TextView) findViewById(R.id.tv_fuli_three);
		tv_fuli_four = (TextView) findViewById(R.id.tv_fuli_four);
		rtb_details = (RatingBar) findViewById(R.id.rtb_details);
		web_advert = (WebView) findViewById(R.id.web_advert);
		lv_pinlun = (MyListView) findViewById(R.id.lv_pinlun);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.smoothScrollTo(0, 20);
		lv_heng = (HorizontalListView) findViewById(R.id.lv_heng);
		iv_gotop = (ImageView) findViewById(R.id.iv_gotop);
		iv_join_animation = (ImageView) findViewById(R.id.iv_join_animation);
		rl_join_animation = (RelativeLayout) findViewById(R.id.rl_join_animation);
		user_comments = (RelativeLayout) findViewById(R.id.user_comments);
		user_comments.setOnClickListener(this);
		// The badge is attached to the cart icon here so onResume and the handler can show or hide
		// it.
		badgeview1 = new BadgeView(this, iv_community_right);
	}

	@Override
	public void initData() {
		// The carousel is sized square at the screen width, for example 1080 by 1080 on a
		// 1080-pixel-wide screen.
		ViewGroup.LayoutParams params = iv_loop_view.getLayoutParams();
		params.width = screenWidth;
		params.height = screenWidth;
		iv_loop_view.setLayoutParams(params);
		// TextView加中线
		tv_old_count.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_old_count.getPaint().setAntiAlias(true); // 抗锯齿
		// Detects when scrolling has settled. On finger-up the handler reads the scroll position
		// every 5 ms. When two reads in a row match, handleStop runs.
		scrollView.setOnTouchListener(new OnTouchListener() {
			private int lastY = 0;
			// What-code for the polling messages. handleMessage acts only on messages carrying it.
			private int touchEventId = -9983761;
			Handler handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					View scroller = (View) msg.obj;
					if (msg.what == touchEventId) {
						// Trace: lastY is 0 and the offset reads 300, so the poll is reposted and
						// lastY becomes 300. The next read of 300 matches, so handleStop runs.
						if (lastY == scroller.getScrollY()) {
							handleStop(scroller);
						} else {
							handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
							lastY = scroller.getScrollY();
						}
					}
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
				}
				// Returning false leaves the event unconsumed, so the ScrollView still scrolls
				// normally.
				return false;
			}

			private void handleStop(Object view) {
				Log.i(TAG, "handleStop");
				ScrollView scroller = (ScrollView) view;
				scrollY = scroller.getScrollY();
				doOnBorderListener();
			}
		});
		// Add-to-cart animation on the overlay. The badge is updated only when the animation ends,
		// after the overlay has moved.
		mAnimation = AnimationUtils.loadAnimation(this, R.anim.cart_anim);
		mAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// nums holds the quantity just added. For example, goodsNum 3 plus nums "2" shows
				// 5 on the badge.
				goodsNum = goodsNum + Integer.parseInt(nums);
				badgeview1.setText(goodsNum + "");
				badgeview1.setTextSize(8);
				badgeview1.setBadgePosition(2);
				badgeview1.show();
				rl_join_animation.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		tv_all_comment.setOnClickListener(this);
		tv_goshopcar.setOnClickListener(this);
		tv_gobuy.setOnClickListener(this);
		tv_fenxiang.setOnClickListener(this);
		tv_shoucang.setOnClickListener(this);
		tv_kefu.setOnClickListener(this);
		iv_gotop.setOnClickListener(this);
		// Opens a new instance of this activity for the tapped recommendation. The position
		// indexes arrlist_goods, the same list given to the adapter in case 11.
		lv_heng.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("p_id", arrlist_goods.get(arg2).get("p_id").toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left: // 返回按键
			finish();
			break;
		case R.id.tv_gobuy: // 立即购买
			// Login is checked from preferences at tap time. A logged-out user goes to
			// LoginActivity and no dialog opens.
			SharedPreferences sp1 = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			u_login = sp1.getString("userlogin", "0");
			if (u_login.equals("0")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// biaoji must be set before showDialog, because the dialog's submit button
				// branches on it.
				biaoji = 1;
				showDialog();
			}
			break;
		case R.id.tv_all_comment: // 全部评论
			Intent intent = new Intent(getApplicationContext(), GoodsPinlunActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("p_id", p_id);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.iv_community_right:
			Intent intent1 = new Intent(getApplicationContext(), ShopCart_MainActivity.class);
			Bundle bundle1 = new Bundle();
			// The cart screen gets where="1", while buy-now sends where="0" to the order screen.
			bundle1.putString("where", "1");
			intent1.putExtras(bundle1);
			startActivity(intent1);
			break;
		case R.id.tv_fenxiang:
			showShare();
			break;
		case R.id.tv_kefu: // 店家客服
			Intent intent2 = new Intent(getApplicationContext(), ChatActivity.class);
			Bundle bundle2 = new Bundle();
			bundle2.putString("userId", "shopservice10000");
			intent2.putExtras(bundle2);
			startActivity(intent2);
			break;
		case R.id.tv_shoucang: // 收藏
			SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			u_login = sp.getString("userlogin", "0");
			if (u_login.equals("0")) {
				Intent intent3 = new Intent(this, LoginActivity.class);
				startActivity(intent3);
			} else {
				System.out.println("[][][]   " + isCollected);
				// Before details load, isCollected is empty, matches neither branch, and the tap
				// does nothing.
				if (isCollected.equals("0")) { // 当前未是关注状态则提交关注请求
					getShoucang();
				} else if (isCollected.equals("1")) {// 已经是关注状态则可以进行取消关注请求
					deleteShoucang();
				}
			}
			break;
		case R.id.tv_goshopcar: // 加入购物车
			SharedPreferences sp2 = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			u_login = sp2.getString("userlogin", "0");
			if (u_login.equals("0")) {
				Intent intent3 = new Intent(this, LoginActivity.class);
				startActivity(intent3);
			} else {
				biaoji = 2;
				showDialog();
			}
			break;
		case R.id.user_comments:
			Intent in=new Intent(this, ProductsCommentsMore.class);
			Bundle b=new Bundle();
			b.putString("p_id", p_id);
			in.putExtras(b);
			startActivity(in);
		break;
		case R.id.iv_gotop:
			// The scroll is posted so it runs after any pending layout. The go-top button is
			// hidden right away.
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});
			iv_gotop.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * Every carousel image is loaded through the shared ImageLoader. Image clicks are ignored.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);// 使用ImageLoader对图片进行加装！
		}
		@Override
		public void onImageClick(int position, View imageView) {
		}
	};
	/**
	 * The three product lists are cleared on the main thread before the worker starts, so case 11
	 * appends to empty lists. A success posts what 11 with the raw response. An empty reply, a
	 * failed state or a parse error all post 0.
	 */
	private void getInfo(){
		wating.startProgressDialog(this);
		arrlist_goods.clear();
		arrlist_pinlun.clear();
		arrlist_guige.clear();
	new Thread(new Runnable() {
		@Override
		public void run() {
			String res = ConnectWeb.sendPost("http://shop.example/mall/products/getProductsDesc",
					new String[] { "p_id","u_id" }, new String[] { p_id,u_id });
			if (res != null && !"".equals(res)) {
				try {
					JSONObject jo = new JSONObject(res);
					String join_state = jo.getString("res");
					String state = jo.getString("state");
					// Success needs a non-empty "res" and state "true". A missing key makes
					// getString throw, which the catch turns into what 0.
					if (!"".equals(join_state)&& "true".equals(state)) {
						Message message = Message.obtain();
						message.obj = res;
						message.what = 11;
						handler.sendMessage(message);
					} else {
						Message message = Message.obtain();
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
	 * Removes the favourite, sending type "2" and the product id as o_id. A success posts what
	 * 222.
	 */
	private void deleteShoucang(){
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/mall/products/removeCollect",
						new String[] { "type","u_id","o_id" }, new String[] { "2",u_id,p_id });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state)&& "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 222;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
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
	 * Adds the product as a favourite. A success posts what 22, and the handler then switches the
	 * icon.
	 */
	private void getShoucang(){
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/mall/products/addProductsCollect",
						new String[] { "p_id","u_id" }, new String[] { p_id,u_id });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state)&& "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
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
	// 加入购物车请求
	private void joinincar(){
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/mall/orders/addToCart",
						new String[] { "p_id","u_id","nums","s_id" }, new String[] { p_id,u_id,nums,s_id });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state)&& "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 33;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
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
	 * Fetches the cart for the badge. The rows are reduced to their "nums" values off the UI
	 * thread. A missing "Listdates" key throws and posts 0, while a "null" value returns without
	 * posting anything.
	 */
	private void getMycar(){
		wating.startProgressDialog(this);
		arrlist_cart.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String res = ConnectWeb.sendPost("http://shop.example/mall/orders/getMyCart",
						new String[] { "u_id" }, new String[] { u_id });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String hotclick = "";
						String hotclicks = "";
						hotclick = jo.getString("res");
						hotclicks = new JSONObject(hotclick).getString("Listdates");
						if (hotclicks == null || "null".equals(hotclicks)) {
							return;
						}
						List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
						// A fresh list is built here instead of filling arrlist_cart from the
						// worker thread. The handler swaps it in on the main thread.
						ArrayList<HashMap<String, Object>> cart = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("nums", hotclickmap.get(i).get("nums"));
							cart.add(map);
						}
						Message message = Message.obtain();
						message.what = 44;
						message.obj = cart;
						handler.sendMessage(message);
						} catch (Exception e) {
							Message message = Message.obtain();
							message.what = 0;
							message.obj = res;
							handler.sendMessage(message);
						}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	// 7.handler机制
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0: 
				Toast.makeText(GoodsDetailsActivity.this, "网络异常！", 300).show();
				break;
			case 11:
					try {
						JSONObject jo = new JSONObject(msg.obj + "");
						JSONObject jo1 = new JSONObject(jo.getString("res"));
						// Sets the favourite state and the matching icon. Any value other than "0"
						// or "1" leaves the icon unchanged.
						isCollected = jo1.getString("isCollected");
						if(isCollected.equals("0")){
							Drawable topDrawable = getResources().getDrawable( R.drawable.goods_shoucang);
							topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),topDrawable.getMinimumHeight());
							tv_shoucang.setCompoundDrawables( null, topDrawable, null, null);
						}else if(isCollected.equals("1")){
							Drawable topDrawable = getResources().getDrawable( R.drawable.goods_shouchang_yes);
							topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),topDrawable.getMinimumHeight());
							tv_shoucang.setCompoundDrawables( null, topDrawable, null, null);
						}
						p_baoyouzhuanqu = jo1.optString("p_baoyouzhuanqu");
						p_desc = jo1.optString("p_desc");
						p_postage = jo1.optString("p_postage");
						p_avg_comment = jo1.optString("p_avg_comment");
						p_title_info = jo1.optString("p_title_info");
						p_sold = jo1.optString("p_sold");
						p_price1 = jo1.optString("p_price1");
						p_num_comment = jo1.optString("p_num_comment");
						p_imgs = jo1.optString("p_imgs");
						p_title = jo1.optString("p_title");
						p_gift = jo1.optString("p_gift");
						p_price2 = jo1.optString("p_price2");
						// The default "null" makes an absent key and a JSON null both skip the
						// loop.
						String listProducts = jo1.optString("listProducts", "null");
						if (listProducts != null && !"null".equals(listProducts)) {
							List<Map<String, String>> hotclickmap = JsonTool.getListByJson(listProducts, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("p_price1", hotclickmap.get(i).get("p_price1"));
								map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
								map.put("p_title", hotclickmap.get(i).get("p_title"));
								map.put("p_sold", hotclickmap.get(i).get("p_sold"));
								map.put("p_id", hotclickmap.get(i).get("p_id"));
								map.put("p_price2", hotclickmap.get(i).get("p_price2"));
								arrlist_goods.add(map);
							}
						}
						String listComments = jo1.optString("listComments", "null");
						if (listComments != null && !"null".equals(listComments)) {
							List<Map<String, String>> hotclickmap = JsonTool.getListByJson(listComments, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("c_desc", hotclickmap.get(i).get("c_desc"));
								map.put("c_star", hotclickmap.get(i).get("c_star"));
								map.put("c_u_id", hotclickmap.get(i).get("c_u_id"));
								map.put("c_p_id", hotclickmap.get(i).get("c_p_id"));
								map.put("c_id", hotclickmap.get(i).get("c_id"));
								map.put("c_date", hotclickmap.get(i).get("c_date"));
								map.put("u_name", hotclickmap.get(i).get("u_name"));
								map.put("c_img", hotclickmap.get(i).get("c_img"));
								arrlist_pinlun.add(map);
							}
						}
						// p_imgs的数据处理
						String[] pics = p_imgs.split(";");
						picurl = pics[0];
						ArrayList<String> img = new ArrayList<String>();
						for (int i = 0; i < pics.length; i++) {
							if (i == 0) {
								animition_pic = pics[i];
							}
							img.add(pics[i]);
						}
						guige_pic = pics[0].toString();
						iv_loop_view.setImageResources(img, mAdCycleViewListener);
						tv_goods_title.setText(p_title);
						tv_goods_title_details.setText(p_title_info);
						tv_count.setText("￥" + p_price1);
						tv_old_count.setText("市场价：￥" + p_price2);
						tv_man_buy.setText(p_sold + "人已购买");
						tv_man_buy.setVisibility(View.VISIBLE);
						tv_fuli_one.setText("货到付款");
						tv_fuli_four.setText("正品保证");
						tv_fuli_two.setText("7天无理由退货");
						tv_fuli_three.setText("隐私包装");
						// Each promotion row is hidden when its text is blank and shown with the
						// text otherwise.
						if (p_postage.equals("")) {
							tv_huodong_one.setVisibility(View.GONE);
						} else {
							tv_huodong_one.setVisibility(View.VISIBLE);
							tv_huodong_one.setText(p_postage);
						}
						if (p_gift.equals("")) {
							tv_huodong_two.setVisibility(View.GONE);
						} else {
							tv_huodong_two.setVisibility(View.VISIBLE);
							tv_huodong_two.setText(p_gift);
						}
						// 初始化服务评论
						tv_yhpj_num.setText("（" + p_num_comment + "人）");
						tv_zhpf.setText("综合评分：" + p_avg_comment);
						// A non-numeric average falls back to 0 stars; for example, "" throws
						// NumberFormatException.
						try {
							rtb_details.setRating(Float.parseFloat(p_avg_comment));
						} catch (NumberFormatException e) {
							rtb_details.setRating(0);
						}
						if (arrlist_pinlun.size() != 0) {
							GoodsDetailsPinlunAdapter pladaptet = new GoodsDetailsPinlunAdapter(GoodsDetailsActivity.this, arrlist_pinlun);
							lv_pinlun.setAdapter(pladaptet);
							lv_pinlun.setEnabled(true);
						}
						// "View all comments" is shown only when at least one comment came back.
						if (arrlist_pinlun.size() >= 1) {
							tv_all_comment.setVisibility(View.VISIBLE);
						} else {
							tv_all_comment.setVisibility(View.GONE);
						}
						if (arrlist_goods.size() != 0) {
							GoodsDetailsTuijianAdapter tuijianadapter = new GoodsDetailsTuijianAdapter(
									GoodsDetailsActivity.this, arrlist_goods);
							lv_heng.setAdapter(tuijianadapter);
						}
						// The description HTML is wrapped in a minimal page with a UTF-8 meta tag
						// and loaded with an empty base URL. Wide viewport, overview mode and the
						// single-column layout fit the page to the width, and zoom is off.
						if(p_desc != null){
							web_advert.setScrollContainer(false);
							web_advert.setScrollbarFadingEnabled(false);
							web_advert.setVerticalScrollBarEnabled(false);
							web_advert.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
							WebSettings settings = web_advert.getSettings();
							settings.setDefaultTextEncodingName("UTF-8");
							settings.setUseWideViewPort(true);
							settings.setLoadWithOverviewMode(true);
							settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
							settings.setBuiltInZoomControls(false);
							settings.setSupportZoom(false);
							StringBuffer str = new StringBuffer();
							str.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body>");
							str.append(p_desc);
							str.append("</body></html>");
							web_advert.loadDataWithBaseURL("", str.toString(), "text/html", "UTF-8", "");
						}else{
							web_advert.loadUrl("");
						}
						// Fills the spec list the dialog reads. When it is absent, showDialog
						// finds the list empty and attaches no listeners.
						String proStand = jo1.optString("proStand", "null");
						if (proStand != null && !"null".equals(proStand)) {
							List<Map<String, String>> hotclickmap = JsonTool.getListByJson(proStand, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("p_price1", hotclickmap.get(i).get("p_price1"));
								map.put("p_name", hotclickmap.get(i).get("p_name"));
								map.put("p_stock", hotclickmap.get(i).get("p_stock"));
								map.put("p_sold", hotclickmap.get(i).get("p_sold"));
								map.put("p_price2", hotclickmap.get(i).get("p_price2"));
								map.put("s_id", hotclickmap.get(i).get("s_id"));
								arrlist_guige.add(map);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
			case 22:
				try {
					String res = new JSONObject(msg.obj + "").getString("res");
					// On "2000" the state becomes "1" and the icon switches. On "3001" only the
					// state is set to "1". On "3002" only a toast is shown.
					if(res.equals("2000")){
						isCollected = "1";
						Toast.makeText(getApplicationContext(), "收藏成功", 300).show();
						Drawable topDrawable = getResources().getDrawable( R.drawable.goods_shouchang_yes);
						topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),topDrawable.getMinimumHeight());
						tv_shoucang.setCompoundDrawables( null, topDrawable, null, null);
					}else if(res.equals("3002")){
						Toast.makeText(getApplicationContext(), "收藏失败", 300).show();
					}else if(res.equals("3001")){
						isCollected = "1";
						Toast.makeText(getApplicationContext(), "已收藏", 300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 222:
				try {
					String res = new JSONObject(msg.obj + "").getString("res");
					// On "2000" the state returns to "0" and the outline icon is restored. Other
					// codes only show a toast and leave the state unchanged.
					if(res.equals("2000")){
						isCollected = "0";
						Toast.makeText(getApplicationContext(), "取消收藏", 300).show();
						Drawable topDrawable = getResources().getDrawable( R.drawable.goods_shoucang);
						topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),topDrawable.getMinimumHeight());
						tv_shoucang.setCompoundDrawables( null, topDrawable, null, null);
					}else if(res.equals("3002")){
						Toast.makeText(getApplicationContext(), "收藏失败", 300).show();
					}else if(res.equals("3001")){
						Toast.makeText(getApplicationContext(), "已收藏", 300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 33:
				try {
					String res = new JSONObject(msg.obj + "").getString("res");
					// On success the overlay shows the first product image, the animation starts
					// and the dialog closes. Failure codes only toast, so the dialog stays open
					// for another try.
					if(res.equals("2000")){
						rl_join_animation.setVisibility(View.VISIBLE);
						imageLoader.displayImage(animition_pic,iv_join_animation);
						rl_join_animation.startAnimation(mAnimation);
						alertDialog.dismiss();
					}else if(res.equals("3000")){
						Toast.makeText(getApplicationContext(), "加入失败", 300).show();
					}else if(res.equals("3001")){
						Toast.makeText(getApplicationContext(), "库存不足", 300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 44:
				// Trace: rows with nums "2" and "3" give goodsNum 5 on the badge. A total of 0
				// hides the badge.
				arrlist_cart = (ArrayList<HashMap<String, Object>>) msg.obj;
				goodsNum = 0;
				for(int i=0;i<arrlist_cart.size();i++){
					goodsNum=goodsNum+Integer.parseInt(""+arrlist_cart.get(i).get("nums"));
				}
				if(goodsNum==0){
					badgeview1.hide();
				}else{
					badgeview1.setText(""+goodsNum+"");
					badgeview1.setTextSize(8);
					badgeview1.setBadgePosition(2);
					badgeview1.show();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Decides whether the go-top button shows. The bottom check runs first, then offset 0 hides
	 * it. Above 1000 shows it and below 1000 hides it. An offset of exactly 1000 leaves it as it
	 * was.
	 */
	private void doOnBorderListener() {
		Log.i(TAG, ScreenUtil.getScreenViewBottomHeight(scrollView) + "  "
				+ scrollView.getScrollY() + " " + ScreenUtil.getScreenHeight(this));
		if (contentView != null && contentView.getMeasuredHeight() <= scrollView.getScrollY() + scrollView.getHeight()) {
			// 底部
			iv_gotop.setVisibility(View.VISIBLE);
			Log.i(TAG, "bottom");
		} else if (scrollView.getScrollY() == 0) {
			iv_gotop.setVisibility(View.GONE);
			Log.i(TAG, "top");
		} else if (scrollView.getScrollY() > 1000) {
			iv_gotop.setVisibility(View.VISIBLE);
			Log.i(TAG, "test");
		} else if (scrollView.getScrollY() < 1000) {
			iv_gotop.setVisibility(View.GONE);
			Log.i(TAG, "test");
		}
	}
	// 弹出选择框
	private void showDialog() {
		choose_item=0;
		guige_nums=1;
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		// The flag is cleared after show(), so the custom content's views can bring up the soft
		// keyboard.
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		// The window content is replaced after show(), and the views below are looked up in that
		// layout.
		window.setContentView(R.layout.dialog_goods_type_select);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = screenheight / 2;
		window.setAttributes(lp);
		ImageView iv_pic=(ImageView) window.findViewById(R.id.iv_pic);
		ImageView iv_chahao=(ImageView) window.findViewById(R.id.iv_chahao);
		final TextView tv_price=(TextView) window.findViewById(R.id.tv_price);
		final TextView tv_choose=(TextView) window.findViewById(R.id.tv_choose);
		TextView tv_jian=(TextView) window.findViewById(R.id.tv_jian);
		final TextView tv_nums=(TextView) window.findViewById(R.id.tv_nums);
		TextView tv_jia=(TextView) window.findViewById(R.id.tv_jia);
		TextView tv_submit=(TextView) window.findViewById(R.id.tv_submit);
		final GridViewInListView gv_pic=(GridViewInListView) window.findViewById(R.id.gv_pic);
		final MyPicAdapter myPicAdapter=new MyPicAdapter(getApplicationContext(),arrlist_guige);
		gv_pic.setAdapter(myPicAdapter);
		// Defaults and listeners are set only when specs exist. The first spec's price, name and
		// s_id are preselected.
		if(arrlist_guige.size()>0){
			tv_price.setText("￥"+arrlist_guige.get(0).get("p_price1").toString());
			tv_choose.setText("已选择："+arrlist_guige.get(0).get("p_name").toString());
			tv_nums.setText("1");
			imageLoader.displayImage(guige_pic,iv_pic);
			s_id=arrlist_guige.get(0).get("s_id").toString();
			tv_jian.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(guige_nums>1){
						guige_nums--;
						tv_nums.setText(guige_nums+"");
					}
				}
			});
			tv_jia.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The upper bound is the chosen spec's p_stock. With stock 3, taps go 1, 2, 3,
					// and the next tap shows the over-stock toast.
					if(guige_nums<Integer.parseInt(arrlist_guige.get(choose_item).get("p_stock").toString())){
						guige_nums++;
						tv_nums.setText(guige_nums+"");
					}else{
						Toast.makeText(getApplicationContext(), "已超过库存", 300).show();
					}
				}
			});
			tv_submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(biaoji==1){
						Intent intent=new Intent(getApplicationContext(),ConfirmOrderActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("where", "0");
						bundle.putString("nums", tv_nums.getText().toString());
						bundle.putString("p_img", guige_pic);
						bundle.putString("p_name", p_title);
						// Drops the leading "￥". For example, "￥12.5" becomes "12.5".
						bundle.putString("p_price1", tv_price.getText().toString().substring(1, tv_price.getText().toString().length()));
						bundle.putString("p_id", p_id);
						bundle.putString("s_id", s_id);
						// Drops the 4-character "已选择" prefix and its colon, leaving the spec name;
						// both colon forms used are one character.
						bundle.putString("s_name", tv_choose.getText().toString().substring(4, tv_choose.getText().toString().length()));
						bundle.putString("p_baoyouzhuanqu", p_baoyouzhuanqu);
						intent.putExtras(bundle);
						startActivity(intent);
						alertDialog.dismiss();
					}else if(biaoji==2){
						// The quantity is taken from the displayed text. The dialog stays open
						// until case 33 reports success.
						nums=tv_nums.getText().toString();
						joinincar();
					}
				}
			});
			iv_chahao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			gv_pic.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
					// Updates s_id, the highlight index, the price and the label to the tapped
					// spec.
					s_id=arrlist_guige.get(arg2).get("s_id").toString();
					choose_item=arg2;
					tv_price.setText("￥"+arrlist_guige.get(arg2).get("p_price1").toString());
					tv_choose.setText("已选择:"+arrlist_guige.get(arg2).get("p_name").toString());
					// Setting the same adapter again redraws every cell, so the highlight moves to
					// choose_item.
					gv_pic.setAdapter(myPicAdapter);
				}
			});
		}
	}
	/**
	 * Inner class, so getView reads the enclosing choose_item to pick yellow for the selected cell
	 * and gray for the rest. Each call inflates a new row.
	 */
	class MyPicAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> datalist;
		private Context context;

		public MyPicAdapter(Context context, ArrayList<HashMap<String, Object>> datalist) {
			this.context=context;
			this.datalist=datalist;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return datalist.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_goods_guige, null);
			TextView tv_guige = (TextView)view.findViewById(R.id.tv_guige);
			tv_guige.setText(datalist.get(position).get("p_name").toString());
			if(choose_item==position){
				tv_guige.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_button_yellow_wupad));
			}else{
				tv_guige.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_button_gray_wupad));
			}
			return view;
		}
	}
	/**
	 * Builds and opens the share sheet. Titles over 30 characters become the first 29 plus "...".
	 * Descriptions over 40 become the first 35 plus "...", so a 45-character text shares as 38.
	 * All links carry p_id and u_id.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize(); // 关闭sso授权
		String title = tv_goods_title.getText()+"";
		if(title.length()>30){
			title=title.substring(0,29)+"...";
		}
		oks.setTitle(title);
		oks.setTitleUrl("http://shop.example/mall/shared/sharedproducts.jsp?p_id="+p_id+"&u_id="+u_id);
		String info = tv_goods_title_details.getText()+"";
		if(info.length()>40){
			info=info.substring(0,35)+"...";
		}
		oks.setText(info);
		oks.setImageUrl(picurl);
		oks.setUrl("http://shop.example/mall/shared/sharedproducts.jsp?p_id="+p_id+"&u_id="+u_id);
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://shop.example/mall/shared/sharedproducts.jsp?p_id="+p_id+"&u_id="+u_id);
		// For two named platforms the share text is replaced with the app label followed by the
		// product link.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, ShareParams paramsToShare) {
				// 改写二级分享界面
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setText("E家乐超市分享 "+"http://shop.example/mall/shared/sharedproducts.jsp?p_id="+p_id+"&u_id="+u_id);
				}
				if ("TencentWeibo".equals(platform.getName())) {
					paramsToShare.setText("E家乐超市分享 "+"http://shop.example/mall/shared/sharedproducts.jsp?p_id="+p_id+"&u_id="+u_id);
				}
			}
		});
		// Each outcome (error, success or cancel) deletes shareimgurl when it is a regular file,
		// then shows its own toast.
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
				File f = new File(shareimgurl);
				if(f.isFile()){
					f.delete();
				}
				Toast.makeText(GoodsDetailsActivity.this, "分享失败", 100).show();
			}
			
			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
				File f = new File(shareimgurl);
				if(f.isFile()){
					f.delete();
				}
				Toast.makeText(GoodsDetailsActivity.this, "分享成功", 100).show();
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				File f = new File(shareimgurl);
				if(f.isFile()){
					f.delete();
				}
				Toast.makeText(GoodsDetailsActivity.this, "取消分享", 100).show();
			}
		});
		// 启动分享GUI
		oks.show(this);
	}
}
