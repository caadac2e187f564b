/*
 * Shows the signed-in user's profile page and routes taps on its entries to other screens. Login
 * state comes from the "userinfo" SharedPreferences: u_id decides whether the login/register panel
 * or the personal-info panel is visible, and userlogin decides whether a profile fetch runs. The
 * fetch sends u_id to a web endpoint on a background thread. It hands the outcome to
 * resultHandler, which copies the JSON into the shared String fields and fills the views on the
 * main thread. onClick reads those same fields, so the data it passes on (heibi, money, counts) is
 * whatever the last fetch or reset left there.
 */
package com.ac.heipa.mime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.AplayCashActivity;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.ClickOncetime;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Action, so it provides findView, initData and setListen, which onCreate calls in that
 * order. It also acts as the single click listener for every tappable view on the page.
 */
@SuppressLint({ "InflateParams", "ResourceAsColor" })
public class Mine_MainActivity extends Activity implements Action,OnClickListener {						
	private CircleImageView civ_u_pic;							//用户头像
	private ImageView iv_u_sex;									//用户性别
	private TextView tv_u_name,tv_u_heibi,tv_u_level,tv_u_nums_fensi,tv_u_nums_guanzhu;	//用户昵称、黑币、级别
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout ll_tuiguang,ll_personal_info,ll_heibi,ll_aunt_center, ll_myticket,ll_my_collect,ll_myorder;
	private LinearLayout  ll_my_fayan, ll_myaddress, ll_rule_and_help,ll_hehuoren;			               //个人信息，收货地址
	private LinearLayout ll_level,ic_login_regist,mymaininfoheibi,ll_my_hehuoren,ll_fazhan_hehuoren;	                   	     //  级别
	private TextView tv_gobuy;				//去购物
	private ImageView iv_community_left,iv_community_Right;		 	//left为账号设置，Right为进入黑币商店
	private RelativeLayout rl_partner;							//合伙人页面展示与发展合伙人页面展示的切换
	private RelativeLayout rl_no_partner;	
	private RelativeLayout myminimaininfo;
	private TextView tv_shouru;									//合伙人收入
	// "0" is the default read from preferences when no u_id is stored, and onResume treats "0" as
	// "no user", showing the login/register panel.
	private String u_id = "0";									//uid
	private TextView tv_says,tv_regist,tv_login,tv_u_yq_code,tv_tixian;						//发言
	
	//数据
	private String u_sex,u_heibi,u_pic,says,u_name,u_level,money,menstrue,yq_code,u_nums_fensi,u_nums_guanzhu,u_login,u_ispartnership; 	//是否是合伙人0-普通用户1合伙人
	// The progress dialog is started in getMyindex before the request and stopped in handleMessage
	// for every reply code. Each fetch therefore has exactly one matching stop.
	private Wating wating = new Wating();
	private LinearLayout u_nums_fensi_out,u_nums_guanzhu_out;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 //  初始化Activity显示
		 setContentView(R.layout.activity_mine__main);
		 
		// 获取个人信息
		SharedPreferences sp =getSharedPreferences("userinfo", MODE_PRIVATE);
		// u_id and the invite code are read before findView; onResume reads u_id again, so the
		// value used for the fetch is the one current at resume time.
		u_id = sp.getString("u_id", "0");
		yq_code = sp.getString("u_yaoqing_me", "");
		// findView must run first, because setListen and onResume dereference the view fields it
		// assigns and would throw NullPointerException on null fields.
		findView ();						//绑定id
		initData ();						//初始化数据
		setListen ();						//加载监听
	}
	
	// Runs after onCreate and on every return to this screen. Visibility and data therefore follow
	// whatever is stored in preferences at that moment.
	protected void onResume() {
		super.onResume();
		//判断登录状态
		SharedPreferences sp =getSharedPreferences("userinfo", MODE_PRIVATE);
		u_login = sp.getString("userlogin", "0");
		u_id = sp.getString("u_id", "0");
		// u_id picks the panel, while userlogin below picks fetch or reset. The two keys are read
		// separately, so the chosen panel and the chosen data path each follow their own key.
		if(u_id.equals("0")) {	//登录界面的显示
			 ic_login_regist.setVisibility(View.VISIBLE);
			 ll_personal_info.setVisibility(View.GONE);
		}
		else {					//没登录界面的显示
			 ic_login_regist.setVisibility(View.GONE);
			 ll_personal_info.setVisibility(View.VISIBLE);
		}
		
		// 如果是登录状态，拿用户最新数据
		if(u_login.equals("1")) {
			// Loads data asynchronously; the views below are only filled later by resultHandler
			// once the reply arrives.
			getMyindex ();
		}
		// 如果是未登录状态，显示默认数据
		else {
			// Clears every profile field so values from an earlier fetch are not displayed or
			// passed on by onClick. With u_ispartnership now "", the check at the next step takes
			// the non-partner branch.
			u_ispartnership = "";
			money = "";
			menstrue ="";
			says = "";
			u_pic = "";
			u_heibi = "";
			u_id = "";
			u_sex = "";
			u_name = "";
			u_level = "";
			u_nums_guanzhu = "";
			u_nums_fensi = "";
			// 合作人显示情况
			{
				if(u_ispartnership.equals("1")) {	//是合伙人
					rl_partner.setVisibility(View.VISIBLE);				
					rl_no_partner.setVisibility(View.GONE );
					ll_hehuoren.setVisibility(View.VISIBLE);
					tv_shouru.setText("￥"+money);
				}
				else {
					rl_partner.setVisibility(View.GONE);
					rl_no_partner.setVisibility(View.VISIBLE);
					ll_hehuoren.setVisibility(View.GONE);
				}
				
				// Without a fetched profile there is no invite code to show, so the code view is
				// hidden in both branches.
				tv_u_yq_code.setVisibility(View.GONE);
			}
			
			tv_says.setText(says);
			tv_u_nums_guanzhu.setText(u_nums_guanzhu);
			tv_u_nums_fensi.setText(u_nums_fensi);
			imageLoader.displayImage(u_pic, civ_u_pic);
			tv_u_heibi.setText(u_heibi);	        								//展示本人数据
			tv_u_level.setText(u_level);
			tv_u_name.setText(u_name);
			// The sex icon stays hidden here; the two tests below have empty bodies, so u_sex = ""
			// leaves it hidden.
			iv_u_sex.setVisibility(View.GONE);
			//判断性别
			if(u_sex.equals("1"))							
			{}
			else if(u_sex.equals("2")) 
			{}
		}
	}
	
	// Binds every view field by resource id. It must precede setListen and onResume, both of which
	// use these fields.
	public void findView() {
		u_nums_fensi_out = (LinearLayout) findViewById(R.id.u_nums_fensi_out);
		u_nums_guanzhu_out = (LinearLayout) findViewById(R.id.u_nums_guanzhu_out);
		mymaininfoheibi = (LinearLayout) findViewById(R.id.mymaininfoheibi);
		ll_personal_info = (LinearLayout) findViewById(R.id.ll_personal_info);
		ll_heibi = (LinearLayout) findViewById(R.id.ll_heibi);
		ll_myaddress = (LinearLayout)findViewById(R.id.ll_myaddress);
		ll_my_fayan = (LinearLayout) findViewById(R.id.ll_my_fayan);
		ll_myticket = (LinearLayout)findViewById(R.id.ll_myticket);
		ll_my_collect = (LinearLayout)findViewById(R.id.ll_my_collect);
		ll_aunt_center = (LinearLayout)findViewById(R.id.ll_aunt_center);
		ll_level = (LinearLayout)findViewById(R.id.ll_level);
		ll_rule_and_help = (LinearLayout)findViewById(R.id.ll_rule_and_help);
		ll_myorder= (LinearLayout)findViewById(R.id.ll_myorder);					//订单		
		
		ll_my_hehuoren= (LinearLayout)findViewById(R.id.ll_my_hehuoren);			//我的合伙人
		ll_fazhan_hehuoren= (LinearLayout)findViewById(R.id.ll_fazhan_hehuoren);	//发展合伙人
		
		
		//顶部信息栏
		tv_gobuy = (TextView)findViewById(R.id.tv_gobuy);					//去购物按钮
	    iv_community_left = (ImageView) findViewById(R.id.iv_community_left);//设置按钮
	    //合作人展示页面
	    rl_partner = (RelativeLayout) findViewById(R.id.rl_partner);		//整个合作人页面
	    myminimaininfo = (RelativeLayout)findViewById(R.id.myminimaininfo);
	    rl_no_partner = (RelativeLayout) findViewById(R.id.rl_no_partner);	//无合伙人时展示的页面
	    tv_shouru = (TextView)findViewById(R.id.tv_shouru);					//合伙人累计收入
	    tv_says = (TextView)findViewById(R.id.tv_says);						//合伙人发言
	    civ_u_pic = (CircleImageView) this.findViewById(R.id.civ_u_pic);	//头像
	    tv_u_heibi = (TextView) findViewById(R.id.tv_u_heibi);				//用户黑币
	    tv_u_level = (TextView) findViewById(R.id.tv_u_level);				//用户级别
	    tv_u_name = (TextView)findViewById(R.id.tv_u_name);					//用户昵称
	    iv_u_sex = (ImageView)findViewById(R.id.iv_u_sex);					//用户性别
		ll_hehuoren = (LinearLayout)findViewById(R.id.ll_hehuoren);		//是合伙人的布局	
		ll_tuiguang = (LinearLayout)findViewById(R.id.ll_tuiguang);		//主推商品	
		iv_community_Right = (ImageView)findViewById(R.id.iv_community_Right);	//黑币商城
		tv_tixian = (TextView)findViewById(R.id.tv_tixian);							//提现
		tv_u_yq_code = (TextView)findViewById(R.id.tv_u_yq_code);					//个人邀请码
		// The count TextViews are bound separately from their u_nums_*_out containers; the
		// containers are the click targets registered in setListen.
		tv_u_nums_guanzhu = (TextView) this.findViewById(R.id.u_nums_guanzhu);   
		tv_u_nums_fensi = (TextView) this.findViewById(R.id.u_nums_fensi);
		ic_login_regist = (LinearLayout)findViewById(R.id.ic_login_regist);
		tv_login = (TextView) findViewById(R.id.tv_login);							 
		tv_regist = (TextView) findViewById(R.id.tv_regist);
	}

	// Nothing to load at creation; profile data arrives through onResume and getMyindex.
	@Override
	public void initData() {
	}

	// Every view registers this activity as its listener, so all taps go through onClick and its
	// login check and dispatch on view id.
	@Override
	public void setListen() {
		//跳转到个人信息界面
		ll_personal_info.setOnClickListener(this);	
		//跳转到黑币商店界面
		ll_heibi.setOnClickListener(this);
		//跳转到收货地址界面
		ll_myaddress.setOnClickListener(this);
		//跳转到个人的说说界面
		ll_my_fayan.setOnClickListener(this);
		//跳转到我的优惠券界面
		ll_myticket.setOnClickListener(this);
		//跳转到我的收藏界面
		ll_my_collect.setOnClickListener(this);
		//跳转到阿姨管家界面
		ll_aunt_center.setOnClickListener(this);
		//跳转到等级说明界面
		ll_level.setOnClickListener(this);
		//跳转到规则和帮助界面
		ll_rule_and_help.setOnClickListener(this);
		//跳转到我的订单界面
		ll_myorder.setOnClickListener(this);
		//跳转到我的合伙人界面、、、、、我的发展
		ll_my_hehuoren.setOnClickListener(this);
		//跳转到购买界面
		tv_gobuy.setOnClickListener(this);
		//跳转到发展合伙人界面
		ll_fazhan_hehuoren.setOnClickListener(this);
		//跳到设置界面
	    iv_community_left.setOnClickListener(this);
	    // Opens the promoted-products screen.
	    ll_tuiguang.setOnClickListener(this);
	    //跳转到黑币商城界面
	    iv_community_Right.setOnClickListener(this);
		// The withdraw, login, register and follower/following containers also route through
		// onClick.
		tv_tixian.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		u_nums_guanzhu_out.setOnClickListener(this);
		u_nums_fensi_out.setOnClickListener(this);
	}
		
	@Override
	public void onClick(View v) {
		// Any nonzero result from ClickOncetime.filter() drops the tap before the login check or
		// any navigation happens.
		if (ClickOncetime.filter() != 0)
			return;
		//先判断是否登录，
		SharedPreferences sp =getSharedPreferences("userinfo", MODE_PRIVATE);
		// Login state is re-read at tap time rather than taken from onResume, so a change made
		// elsewhere is honoured immediately.
		u_login = sp.getString("userlogin", "0");
		//如果未登录则跳转到登录界面
		if(u_login.equals("0")){
			Intent intent = new Intent(Mine_MainActivity.this,LoginActivity.class);
			startActivity(intent);
		}else {	
			switch (v.getId()) {
			case R.id.iv_community_left://查看设置
				 Intent intent = new Intent(Mine_MainActivity.this,MySetMainActivity.class);	
				 startActivity(intent);
				break;
			case R.id.iv_community_Right://查看商店
				 Intent intent2 = new Intent(Mine_MainActivity.this,HeibiShopMainActivity.class);
				 // Passes the balance string last set by the fetch or by the logged-out reset.
				 intent2.putExtra("heibi", u_heibi);
				 startActivity(intent2);
				break;
			case R.id.tv_gobuy://去购物
				 Intent intent4 = new Intent(Mine_MainActivity.this,GoBuyActivity.class);
				 startActivity(intent4);
				break;
				
			case R.id.tv_tixian://提现
				 // An empty balance is treated as "0". For example, "" becomes "0", parses to 0.0,
				 // and 0.0 <= 0 shows the toast and stops; "12.5" parses to 12.5 and opens the
				 // withdrawal screen with u_id.
				 money = TextUtils.isEmpty(money) ? "0" : money;
				 if(Double.parseDouble(money)<=0)
				 {
					 Toast.makeText(Mine_MainActivity.this,"余额不足，不能提现", 100).show();
					 break;
				 }
				 Intent intent5 = new Intent(Mine_MainActivity.this,AplayCashActivity.class);
				 intent5.putExtra("u_id", u_id);
				 startActivity(intent5);
				break;
			case R.id.ll_personal_info://查看个人信息
				 Intent intent6 = new Intent(Mine_MainActivity.this,MyDataActivity.class);
				 startActivity(intent6);
				break;
			case R.id.ll_my_fayan://查看个人的发言
				 Intent intent7 = new Intent(Mine_MainActivity.this,MySpeakActivity.class);
				 startActivity(intent7);
				break;
				/*****点击粉丝或关注来查看自己的粉丝和关注的用户******/
			case R.id.u_nums_fensi_out://点击粉丝数量,跳转到粉丝界面
				// Counts are compared as text. "" or "0" shows a toast, while "3" opens the
				// follower list; the handler stores counts as strings, so this comparison matches
				// them.
				if("".equals(u_nums_fensi) || "0".equals(u_nums_fensi))
				{
					Toast.makeText(Mine_MainActivity.this, "暂无粉丝", 300).show();
				}else {
					Intent intent9 = new Intent(Mine_MainActivity.this,FenSiActivity.class);
					startActivity(intent9);
				}
				break;
			case R.id.u_nums_guanzhu_out://点击关注数量查看自己的关注用户
				// Same rule for the following count: "" or "0" shows a toast, and any other text
				// opens GuanZhuActivity.
				if("".equals(u_nums_guanzhu) || "0".equals(u_nums_guanzhu))
				{
					Toast.makeText(Mine_MainActivity.this, "暂无关注", 300).show();
				}else {
					Intent intent8 = new Intent(Mine_MainActivity.this,GuanZhuActivity.class);
					startActivity(intent8);
				}
				break;
			case R.id.ll_my_hehuoren://查看我的合伙人
				 Intent intent10 = new Intent(Mine_MainActivity.this,MyPartnerActivity.class);	
				 startActivity(intent10);
				break;
			case R.id.ll_fazhan_hehuoren://查看发展合伙人
				 Intent intent9 = new Intent(Mine_MainActivity.this,DevelopPartnerActivity.class);	
				 startActivity(intent9);
				break;
			case R.id.ll_tuiguang://进入主推商品
				 Intent intent11 = new Intent(Mine_MainActivity.this,PromotionProductActivity.class);
				 startActivity(intent11);
				break;
			case R.id.ll_myorder://进入我的订单
				 Intent intent13 = new Intent(Mine_MainActivity.this,MyOrderActivity.class);	
				 startActivity(intent13);
				break;
			case R.id.ll_myticket://查看我的优惠券
				 Intent intent12 = new Intent(Mine_MainActivity.this,MyTicketActivity.class);
				 startActivity(intent12);
				break;
			case R.id.ll_myaddress://查看我的收货地址
				 Intent intent14 = new Intent(Mine_MainActivity.this,AddressMainActivity.class);	
				 // The address screen receives "where" = "0" in its extras bundle.
				 Bundle bundle = new Bundle();
				 bundle.putString("where", "0");
				 intent14.putExtras(bundle);
				 startActivity(intent14);
				break;
			case R.id.ll_my_collect://查看我的收藏
				 Intent intent15 = new Intent(Mine_MainActivity.this,MyCollectMainActivity.class);	
				 startActivity(intent15);
				break;
			case R.id.ll_aunt_center://查看阿姨管家
				 Intent intent16 = new Intent(Mine_MainActivity.this,AuntCenterActivity.class);
				 // Passes the current balance string to the next screen as an extra.
				 intent16.putExtra("heibi", u_heibi);
				 startActivity(intent16);
				break;
			case R.id.ll_heibi://查看我的黑币
				 Intent intent21 = new Intent(Mine_MainActivity.this,MyHeibiActivity.class);
				 startActivity(intent21);
				break;
			case R.id.ll_level://查看我的级别
				 Intent intent22 = new Intent(Mine_MainActivity.this,MyGradeActivity.class);
				 startActivity(intent22);
				break;
			case R.id.ll_rule_and_help://查看规则帮助
				 Intent intent17 = new Intent(Mine_MainActivity.this,RuleAndHelpActivity.class);
				 startActivity(intent17);
				break;
			// Both the login and the register links open LoginActivity.
			case R.id.tv_login://  去登录
				 Intent intent19 = new Intent(Mine_MainActivity.this,LoginActivity.class);
				 startActivity(intent19);
				break;
			case R.id.tv_regist://去注册
				 Intent intent20 = new Intent(Mine_MainActivity.this,LoginActivity.class);
				 startActivity(intent20);
				break;
			}
		}
	}

	
	//个人信息
	private void getMyindex() {
		wating.startProgressDialog(this);
		// The network call runs off the main thread; views are touched only in resultHandler,
		// which runs on the thread that created it.
		new Thread(new Runnable() {
			@Override
			public void run() {				
				// 调用Web接口
				String res = ConnectWeb.sendPost(

						"http://api.example/shop/users/getMyIndex",
						new String[] { "u_id"},
						new String[] { u_id });
				// A null or empty reply skips parsing and sends code 0.
				if (res != null && !"".equals(res)) {
					try {
						
						JSONObject jo = new JSONObject(res);
						// If "res" or "state" is missing, getString throws JSONException; the
						// catch below then sends code 0.
						String join_state = jo.getString("res");
						String state = jo.getString("state");				
						// Success needs a non-empty "res" and a "state" of exactly "true". For
						// example, {"state":"true","res":{...}} sends code 22 with the whole reply
						// text.
						if (!"".equals(join_state) && "true".equals(state) ) {// 返回正常
						{						
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							resultHandler.sendMessage(message);
						}
						} else if ("".equals(join_state) && "false".equals(state)) {
						{
							// This branch also sends code 0; the reply text attached as obj is not
							// read by case 0 in the handler.
							Message message = Message.obtain();
							message.obj = res;
							// 返回正常错误
							message.what = 0;
							resultHandler.sendMessage(message);
						
						}
						} else {
							Message message = Message.obtain();
							message.what = 0;
							resultHandler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						resultHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					// 网路错误
					message.what = 0;
					resultHandler.sendMessage(message);
				}
			}
		}).start();
	}
	// Created during field initialisation on the main thread, so handleMessage runs there and may
	// update views.
	private Handler resultHandler = new Handler() {
		@SuppressLint("ResourceAsColor") @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is stopped before the switch, so it closes for every code, including
			// unknown ones.
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(Mine_MainActivity.this, "网络有延时，请移步到网络好的地方" , 200).show();
				break;
			case 22:
			{
				try {
					// Re-parses the raw reply text carried in msg.obj and reads the nested "res"
					// object.
					JSONObject jo1 = new JSONObject("" + msg.obj);
					JSONObject jo2 = jo1.getJSONObject("res");
					u_ispartnership = jo2.getString("u_ispartnership");
					money = jo2.getString("money");
					menstrue = jo2.getString("menstrue");
					says =jo2.getString("says");
					u_pic = jo2.getString("u_pic");
					u_heibi = jo2.getString("u_heibi");
					u_id = jo2.getString("u_id");
					u_sex = jo2.getString("u_sex");
					u_name = jo2.getString("u_name");
					u_level = jo2.getString("u_level");
					yq_code = jo2.getString("u_yaoqing_me");
					// get() plus "" turns numeric counts into text, e.g. 5 becomes "5", so
					// onClick's string comparisons with "" and "0" apply to them.
					u_nums_guanzhu = jo2.get("u_nums_guanzhu")+"";
					u_nums_fensi = jo2.get("u_nums_fensi")+"";
					// A value of "1" shows the partner layout with the income prefixed by ￥ and
					// the invite code. Any other value shows the non-partner layout and hides the
					// code.
					if(u_ispartnership.equals("1")) {	//是合伙人
						rl_partner.setVisibility(View.VISIBLE);				
						rl_no_partner.setVisibility(View.GONE );
						ll_hehuoren.setVisibility(View.VISIBLE);
						tv_shouru.setText("￥"+money);
						tv_u_yq_code.setVisibility(View.VISIBLE);
						tv_u_yq_code.setText(yq_code);
					}
					else {
						rl_partner.setVisibility(View.GONE);
						rl_no_partner.setVisibility(View.VISIBLE);
						ll_hehuoren.setVisibility(View.GONE);
						tv_u_yq_code.setVisibility(View.GONE);
					}
					tv_says.setText(says);
					// An empty picture URL falls back to the default avatar drawable instead of
					// calling the image loader.
					if(!TextUtils.isEmpty(u_pic))
					imageLoader.displayImage(u_pic, civ_u_pic);
					else 
					civ_u_pic.setImageResource(R.drawable.ease_default_touxiang);
					tv_u_nums_guanzhu.setText(u_nums_guanzhu +"");
					tv_u_nums_fensi.setText(u_nums_fensi+"");
					tv_u_heibi.setText(u_heibi);	        								//展示本人数据
					tv_u_level.setText(u_level);
					tv_u_name.setText(u_name);
					//判断性别
					if(u_sex.equals("1")) {						
						iv_u_sex.setVisibility(ImageView.VISIBLE);
						iv_u_sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.sex_feal));
					}
					else if(u_sex.equals("2")) {
						iv_u_sex.setVisibility(ImageView.VISIBLE);
						iv_u_sex.setBackgroundDrawable(getResources().getDrawable(R.drawable.sex_nv));	
					}
					else {
						iv_u_sex.setVisibility(ImageView.GONE);
					}
				} catch (JSONException e) {
						e.printStackTrace();	
				}  
			
			}
				 break;	
		}			
    }
 };
}
