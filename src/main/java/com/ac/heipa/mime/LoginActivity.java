/*
 * Drives a two-page login and registration screen: a ViewPager holds a login page and a
 * registration page, and the tabs and swipes keep a marker image under the visible page. Login and
 * code-request taps check the input, then start a worker thread that posts to the server and hands
 * the reply to the main-thread handler as a message code. The handler shows toasts, saves the
 * returned profile in the "userinfo" preferences, sets the push alias and signs in to the chat
 * client. Registration matches the typed code against the one the server returned, then passes the
 * phone, code and invite code to RegisterActivity.
 */
package com.ac.heipa.mime;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ac.jpush.ExampleUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.MyApplication;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate calls the Action hooks in the order findView, initData, setListen; each step uses views
 * found by the one before it.
 */
public class LoginActivity extends BaseActivity implements Action,View.OnClickListener{
    private AlertDialog alertDialog;
	Drawable buttomDrawable;
	private ViewPager viewPager;
	private ImageView iv_login_sanjiao,iv_register_sanjiao,iv_community_left,iv_yincang;
	private EditText et_user,et_password,et_yaoqingma,et_phone,et_yzm;
	private TextView tv_login,tv_register,tv_gologin,tv_forget_pass,tv_goregister,tv_yzm;
	private ArrayList<View> pageview;
	private View view1, view2;
	private boolean isHidden = true;//是否隐藏密码
	private int[] screenDisplay;
	/**
	 * Shared between the click handler, the worker threads and the handler: the threads read u_tel
	 * and u_psw when they run, u_psw holds the MD5 hex of the password while password keeps the
	 * typed text for the chat sign-in, and yanzhengma keeps the code returned by the server.
	 */
	private String u_tel = "",u_psw="",u_code="",u_yaoqing_father="",yanzhengma="",password;
	private Wating wating = new Wating();
	/**
	 * Codes that worker threads post to handler, which switches on them to pick a toast or
	 * follow-up step.
	 */
	private final int Have_registed = 1, ERROR = 2, OK_SEND = 3,OK_LOGIN=4,OK_LOGIN_F=5,OK_F_SEND=6;
	/**
	 * Posted to mHandler, a handler separate from the one that takes the codes above.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		// findView must run first: initData adds the inflated pages to the pager, and setListen
		// attaches clicks to the views found here.
		findView();
		initData();
		setListen();
		
	}
	@Override
	protected void onResume() {
		// On every resume the saved profile is reset to logged-out values, so the screen starts
		// signed out; a successful login in handler writes these keys again.
		SharedPreferences myshared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myshared.edit();
		editor.putString("u_id", "0");
		editor.putString("u_tel", "");
		editor.putString("u_pic", "");
		editor.putString("u_name", "");
		editor.putString("u_sex", "");
		editor.putString("userlogin", "0");
		editor.putString("u_date", "");
		editor.putString("u_psw","");
		editor.putString("u_yaoqing_me","");
		editor.commit();

		// Clears every key in the "myys" store as well.
		SharedPreferences	 sp = getSharedPreferences("myys", Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.clear();
		editor.commit();
		
		super.onResume();
	}
	
	@Override
	public void findView() {
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_register = (TextView) findViewById(R.id.tv_register);
		iv_login_sanjiao = (ImageView) findViewById(R.id.iv_login_sanjiao);
		iv_register_sanjiao = (ImageView) findViewById(R.id.iv_register_sanjiao);
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		LayoutInflater inflater = getLayoutInflater();
		// The pages are inflated with no parent, so the adapter attaches them to the pager; their
		// child views are found through view1 and view2, not through the activity.
		view1 = inflater.inflate(R.layout.layout_login_item, null);
		view2 = inflater.inflate(R.layout.layout_register_item, null);
		et_user = (EditText) view1.findViewById(R.id.et_user);
		et_password = (EditText) view1.findViewById(R.id.et_password);
		tv_gologin = (TextView) view1.findViewById(R.id.tv_gologin);
		tv_forget_pass = (TextView) view1.findViewById(R.id.tv_forget_pass);
		iv_yincang = (ImageView) view1.findViewById(R.id.iv_yincang);
		et_yaoqingma = (EditText) view2.findViewById(R.id.et_yaoqingma);
		et_phone = (EditText) view2.findViewById(R.id.et_phone);
		et_yzm = (EditText) view2.findViewById(R.id.et_yzm);
		tv_yzm = (TextView) view2.findViewById(R.id.tv_yzm);
		tv_goregister = (TextView) view2.findViewById(R.id.tv_goregister);
	}
	@Override
	public void initData() {
		pageview = new ArrayList<View>();
		pageview.add(view1);
		pageview.add(view2);
		// Serves the two prebuilt pages by position instead of building views; instantiateItem
		// adds the page and returns the view itself as the key, which isViewFromObject compares by
		// identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return pageview.size();
			}
			
			// Removing only detaches the view from the pager; it stays in pageview, so it can be
			// added back when the user pages there again.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageview.get(position));
			}
			
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageview.get(position));
				return pageview.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		// The listener moves the tab marker on swipes, as the tv_login and tv_register cases in
		// onClick do on taps.
		viewPager.setOnPageChangeListener(listener);
	}
	@Override
	public void setListen() {
		tv_yzm.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_goregister.setOnClickListener(this);
		tv_gologin.setOnClickListener(this);
		iv_yincang.setOnClickListener(this);
		iv_community_left.setOnClickListener(this);
		tv_forget_pass.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.tv_login:
			viewPager.setCurrentItem(0);
			iv_register_sanjiao.setVisibility(View.GONE);
			iv_login_sanjiao.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_register:
			viewPager.setCurrentItem(1);
			iv_register_sanjiao.setVisibility(View.VISIBLE);
			iv_login_sanjiao.setVisibility(View.GONE);
			break;
		case R.id.iv_yincang:
			// Toggles between plain and masked text; isHidden tracks which of the two was applied
			// last.
			if(isHidden){
				et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 设置成明文显示
			}else{
				et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());// 设置密文显示
			}
			isHidden = !isHidden;
			et_password.postInvalidate();
			// Puts the cursor after the last character once the display mode has changed.
			CharSequence charSequence = et_password.getText();
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
			break;
		case R.id.tv_gologin://首页登录按钮
			// Prefixing with an empty string turns the Editable into a String.
			u_tel = ""+et_user.getText();
			u_psw = ""+et_password.getText();
			 password = u_psw;
			// Only the MD5 hex digest goes to the server; the typed text stays in password for the
			// chat sign-in.
			u_psw = MD5(u_psw);
			// The empty check uses password, since u_psw now holds a 32-character digest even for
			// empty input.
			if("".equals(u_tel)||"".equals(password)){
				Toast.makeText(LoginActivity.this,"请输入用户名和密码", 300).show();
				return;
			}
			userLogin();
			break;
		case R.id.tv_forget_pass:
			Intent intent = new Intent(this,ForgetPasswordActivity.class);
			// Request code 1 is shared with registration; onActivityResult handles both results
			// the same way.
			startActivityForResult(intent,1);
			break;
		case R.id.tv_yzm:
			u_tel = ""+et_phone.getText();
			if("".equals(u_tel)){
				Toast.makeText(LoginActivity.this,"请填写手机号码", 300).show();
				return;
			}
			if(!isMobileNum(u_tel)){
				et_phone.setText("");
				Toast.makeText(LoginActivity.this,"请输入正确的手机号码", 300).show();
				return;
			}
			sendCode();
			break;
		case R.id.tv_goregister:
			u_tel = ""+et_phone.getText();
			u_code = ""+et_yzm.getText();
			u_yaoqing_father = ""+et_yaoqingma.getText();
			if("".equals(u_tel)||"".equals(u_code)){
				Toast.makeText(LoginActivity.this,"请完善信息", 300).show();
				return;
			}
			if(!isMobileNum(u_tel)){
				et_phone.setText("");
				Toast.makeText(LoginActivity.this,"请输入正确的手机号码", 300).show();
				return;
			}
			// The entered code is compared with the code stored from the server reply in sendCode,
			// not sent back for checking.
			if(!u_code.equals(yanzhengma)){
				Toast.makeText(LoginActivity.this,"验证码输入有误", 300).show();
				return;
			}
			Intent in = new Intent(this,RegisterActivity.class);
			Bundle bd = new Bundle();
			bd.putString("u_yaoqing_father", u_yaoqing_father);
			bd.putString("u_tel", u_tel);
			bd.putString("u_code", u_code);
			in.putExtras(bd);
			startActivityForResult(in,1);
			break;
		default:
			break;
		}
	}
	
	 @Override
	            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	            	super.onActivityResult(requestCode, resultCode, data);
	              // A returning child screen supplies the phone in "uname" and the plain password
	              // in "psw"; the login form is filled and the same hashing and login path as
	              // tv_gologin runs.
	              if(requestCode==1&&resultCode==RESULT_OK){
	            	  u_tel = data.getStringExtra("uname");
	            	  u_psw = data.getStringExtra("psw");
	            	  password = u_psw;
	            	  et_user.setText(u_tel);
	            	  et_password.setText(u_psw);
	            	  viewPager.setCurrentItem(0);
	            	  u_psw = MD5(u_psw);
	         		userLogin();
	              }
	    }
	
	public ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Positions 0 and 1 are the login and register pages, in the order pageview was
			// filled.
			buttomDrawable = getResources().getDrawable(R.drawable.login_sanjiao);
			switch (position) {
			case 0:
				iv_register_sanjiao.setVisibility(View.GONE);
				iv_login_sanjiao.setVisibility(View.VISIBLE);
				break;
			case 1:
				iv_register_sanjiao.setVisibility(View.VISIBLE);
				iv_login_sanjiao.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	/*
	 * 获取验证码
	 * */
	private void sendCode() {
		// handler stops this progress dialog on every message it takes, so each branch below posts
		// exactly one message.
		wating.startProgressDialog(LoginActivity.this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://app.example/api/users/sendAuthCode",
						new String[] { "u_tel" },
						new String[] { u_tel});
				// Success needs a non-empty "res" and a "state" equal to the string "true"; the
				// whole reply goes to the handler, which stores "res" as the code to match.
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message msg = Message.obtain();
							msg.obj = res;
							msg.what = OK_SEND;
							handler.sendMessage(msg);
						} else {
							// Only this exact server text becomes Have_registed; any other failure
							// text becomes ERROR.
							if(jo.getString("res").equals("该手机号已经注册")){
								Message msg = Message.obtain();
								msg.what = Have_registed;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(ERROR);
							}
						}
					} catch (Exception e) {
					// A reply that is not JSON or lacks "res" or "state" is reported the same as
					// no reply.
					Message msg = Message.obtain();
					msg.what = ERROR;
					handler.sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = ERROR;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	//登录请求
	private void userLogin() {
		// Posts u_tel and the digest in u_psw as read when the thread runs, so callers set both
		// fields first.
		wating.startProgressDialog(LoginActivity.this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://app.example/api/users/login",
						new String[] { "u_tel","u_psw" },
						new String[] { u_tel,u_psw });
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// A well-formed failure reply goes to OK_LOGIN_F, shown as wrong
						// credentials; only empty or unreadable replies become ERROR.
						if (!"".equals(join_state) && "true".equals(state)) {
							Message msg = Message.obtain();
							msg.obj = res;
							msg.what = OK_LOGIN;
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.obj = res;
							msg.what = OK_LOGIN_F;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = ERROR;
					handler.sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = ERROR;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Built on the main thread while the activity is created, so the toasts and view updates below
	 * run on that thread.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg_1) {
			String res;
			JSONObject jo;
			// The dialog is stopped before the switch, so it closes whatever code arrives.
			wating.stopProgressDialog();
			switch (msg_1.what) {
			case Have_registed:
				Toast.makeText(LoginActivity.this, "该手机号已被注册", 300).show();
				break;
			case ERROR:
				// 网络异常
				Toast.makeText(LoginActivity.this, "网络异常！", 300).show();
				break;
			case OK_SEND:
				res = ""+msg_1.obj;
				try {
					jo = new JSONObject(res);
					String send_state = jo.getString("res");
					yanzhengma = send_state;
					// Starts a countdown of 1000*120 = 120000 ms ticking every 1000 ms, during
					// which tv_yzm cannot be clicked.
					new MyCount(1000*120, 1000).start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case OK_F_SEND:
				Toast.makeText(LoginActivity.this, "发送验证码成功", 300).show();
				break;
			case OK_LOGIN:
				try {
					res = ""+msg_1.obj;
					jo = new JSONObject(res);
					// The worker already required "state" to be the string "true"; getBoolean
					// reads that same value as a boolean.
					boolean state = jo.getBoolean("state");					
					if(state){
						JSONObject jo_res = jo.getJSONObject("res");
						//app端 判断是否已经登录
						String u_login = jo_res.getString("u_islogin").toString();
						
						// The id and session go to mLoginUtils before u_islogin is checked, so
						// they are saved for either value; only "0" completes the login, "1" shows
						// the signed-in-elsewhere toast and any other value leaves the screen
						// open.
						MyApplication.instance.mLoginUtils.saveUserInfo(jo_res.getString("u_id"), jo_res.getString("sessionid"));
						if(u_login.equals("0")){
							// 存用户本地信息
							SharedPreferences myshared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = myshared.edit();
							editor.putString("u_id", jo_res.getString("u_id"));
							editor.putString("usersessionid", jo_res.getString("sessionid"));
							editor.putString("u_tel", jo_res.getString("u_tel"));
							// The stored picture path is prefixed with the server base so it can
							// be loaded as a full address.
							editor.putString("u_pic", "http://app.example/api/"+jo_res.getString("u_pic"));
							editor.putString("u_name",jo_res.getString("u_name"));
							editor.putString("u_sex", jo_res.getString("u_sex"));
							editor.putString("userlogin", "1");
							editor.putString("usersessionid", jo_res.getString("sessionid"));
							editor.putString("u_date", jo_res.getString("u_date"));
							editor.putString("u_ispartnership", jo_res.getString("u_ispartnership"));
							editor.putString("u_yaoqing_me", jo_res.getString("u_yaoqing_me"));
							// 不保存明文密码，并清掉旧版本存下的
							editor.putString("u_psw", "");
							editor.commit();
							
							
							 //这里设置JPush的别名
				            registerMessageReceiver();
				            JPushInterface.setAliasAndTags(getApplicationContext() , jo_res.getString("u_id"), null, mAliasCallback);
				            
				            // Signs in to the chat client with the phone and the typed password in
				            // password, not the digest; onSuccess moves loading of groups and
				            // conversations onto the UI thread with runOnUiThread.
				            EMClient.getInstance().login(jo_res.getString("u_tel"),password,new EMCallBack() {//回调
				                @Override
				                public void onSuccess() {
				                    runOnUiThread(new Runnable() {
				                        public void run() {
				                            EMClient.getInstance().groupManager().loadAllGroups();
				                            EMClient.getInstance().chatManager().loadAllConversations();
				                            Log.d("main", "登陆聊天服务器成功！");
				                        }
				                    });
				                }

				                @Override
				                public void onProgress(int progress, String status) {

				                }

				                @Override
				                public void onError(int code, String message) {
				                    Log.d("main", "登陆聊天服务器失败！");
				                }
				            });
	                			        		
	    						// The coupon request is sent only when both flags from mLoginUtils
	    						// hold these exact values; it is not awaited, and the screen
	    						// closes right after.
	    						String getCoupon = MyApplication.instance.mLoginUtils.getGetCoupon();
	                			String getCoupon3 = MyApplication.instance.mLoginUtils.getGetCoupon3();
								if("2".equals(getCoupon)&&"1".equals(getCoupon3)) {
	    		        			//优惠券领取
	    		        			LingQuData2(jo_res.getString("u_id"));	
	    		        		}
							LoginActivity.this.finish();
						}else if(u_login.equals("1")){
							Toast.makeText(getApplicationContext(), "您的账号在其他地区登录", 300).show();
						}
					}
				} catch (Exception e) {
					// A missing key in the reply or any other exception raised while handling it
					// ends here with a login-failure toast.
					Toast.makeText(getApplicationContext(), "登录失败", 300).show();
				}
				break;
			case OK_LOGIN_F:
				Toast.makeText(getApplicationContext(), "用户名或密码错误", 300).show();
				break;
			default:
				break;
			}
		}
	};
	
	private void LingQuData2(final String uid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Posts the user id with a fixed c_id on a new thread; the reply is not read.
				ConnectWeb.sendPost("http://app.example/api/index/getIndexCoupon", 
						new String[] { "u_id","c_id" },
						new String[] {  uid,"32"});
			}
		}).start();
	}
	
	/**
	 * MD5加密算法
	 * @param sourceStr
	 * @return
	 */
	public String MD5(String sourceStr) {
		// Hashes the bytes of sourceStr in the platform default charset into 16 bytes and writes
		// each as two lowercase hex digits, giving 32 characters; null is returned if the digest
		// fails, and also when sourceStr is null.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(sourceStr.getBytes());
			byte[] md5Byte = md.digest();
			StringBuffer buf = new StringBuffer();

			for (int i = 0; i < md5Byte.length; i++) {
				// Java bytes are signed, so a byte of -1 is raised to 255 and prints "ff"; a byte
				// of 10 is under 16, so "0" is padded before "a" to give "0a".
				int tmp = md5Byte[i];
				if (tmp < 0) {
					tmp += 256;
				}
				if (tmp < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(tmp));
			}
			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e2) {
			}
		} 
		return null;
	}
	
	/**
	 * 方法描述：判断是否是手机号
	 * @param mobiles
	 * @return  true是手机号，false不是手机号
	 */
	public static boolean isMobileNum(String mobiles) {

		// 第1位为1，随后为一位或多位3～8的数字，最后是9位数字
		String telRegex = "^[1][3-8]+\\d{9}";
		// matches() needs the whole string to fit: "13812345678" passes as 1, then "3" for [3-8]+,
		// then the nine digits "812345678". An empty string returns false before the regex, and
		// null throws on isEmpty.
		if (mobiles.isEmpty()) {
			return false;
		} else {
			return mobiles.matches(telRegex);
		}

	}
	
	 /**
	 * @Description:防止多次点击执行多次操作
	 */
	class MyCount extends CountDownTimer {
		/**
		 * Runs on the thread that starts it, here the main thread from handler, so it can change
		 * tv_yzm directly.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			tv_yzm.setText("重新获取");
			tv_yzm.setBackgroundResource(R.drawable.login_chongxinhuoqu);
			tv_yzm.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time, so with 119500 ms left the label shows
			// 119 seconds.
			tv_yzm.setText("请等待" + millisUntilFinished / 1000+"秒");
			tv_yzm.setBackgroundResource(R.drawable.login_chongxinhuoqu);
			tv_yzm.setClickable(false);
		}
	}
	
	   /**
	    * Extra keys read from MESSAGE_RECEIVED_ACTION intents by MessageReceiver.
	    */
	   public static final String KEY_TITLE = "title";
	    public static final String KEY_MESSAGE = "message";
	    public static final String KEY_EXTRAS = "extras";
	    
	    // for receive customer msg from jpush server
	    private MessageReceiver mMessageReceiver;
	    public static final String MESSAGE_RECEIVED_ACTION = "com.tiobon.ghr.MESSAGE_RECEIVED_ACTION";
	    public static int screenWidth;
		public static int screenHight;
	    
	/**
	 * Each call creates a new receiver and overwrites mMessageReceiver, registering it at the
	 * highest priority for MESSAGE_RECEIVED_ACTION only.
	 */
	public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }
	
	public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents carrying MESSAGE_RECEIVED_ACTION are read; the extras line is added
            // only when ExampleUtil reports the extras non-empty.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
               
            }
        }
    }
	
	// 设置别名
	 private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

	        @Override
	        public void gotResult(int code, String alias, Set<String> tags) {
	            // Code 0 needs no further step; on 6002 a retry is queued on mHandler only while
	            // ExampleUtil reports a connection, so with no connection nothing is retried;
	            // other codes only build a log string.
	            String logs ;
	            switch (code) {
	                case 0:
	                    break;

	                case 6002:
	                    // 超时，60秒后重试
	                    if (ExampleUtil.isConnected(getApplicationContext())) {
	                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
	                    } 
	                    break;

	                default:
	                    logs = "Failed with errorCode = " + code;
	            }

	        }

	    };
	    
	    private final Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            // Resends the alias carried in msg.obj with the same callback, so a repeated 6002
	            // keeps retrying once a minute while connected.
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case MSG_SET_ALIAS:
	                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj,null, mAliasCallback);
	                    break;

	                default:
	            }
	        }
	    };
}
