/*
 * Hosts four tabbed child activities in a TabHost, registers a push-message receiver and a push
 * alias built from the stored user id, and shows a cart-count badge on the third tab. On each
 * resume, if the stored login flag is "1", getMycar posts the user id on a worker thread, turns
 * the JSON "res" then "Listdates" into per-item "nums" maps and passes them through handler as
 * message 44; the main thread sums them into the badge, and any failure arrives as message 0 and
 * shows a toast. Alias registration is retried after 60 seconds through mHandler when the callback
 * reports code 6002 and the device is connected. The back key must be pressed twice within one
 * second to finish.
 */
package com.zaldavia.ejiale;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ac.heipa.mime.Mine_MainActivity;
import com.ac.heipa.shoppingcart.ShopCart_MainActivity;
import com.ac.jpush.ExampleUtil;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.view.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 主函数界面
 */
public class Navigation_MainActivity extends ActivityGroup {

	/**
	 * Public static, so it is reachable without an instance; it is assigned in initTabs and stays
	 * null until this activity's onCreate has run.
	 */
	public static TabHost mTabHost;
	/**
	 * Created in initTabs and then used by onResume and handler, so it must exist before the first
	 * resume, which holds because onCreate runs first.
	 */
	public static BadgeView badgeview_car;
	private TabWidget tabs;
	private String u_login;
	private String u_id;
	/**
	 * Cart rows that each hold only a "nums" entry; handler case 44 replaces the whole list.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_cart = new ArrayList<HashMap<String, Object>>();
	private int goodsNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_navigation_main);
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		Intent information = getIntent();
		// The launching intent must carry extras, because getExtras() returning null would throw
		// here; the value is forwarded to the first tab.
		which = information.getExtras().getString("which");
		//注册极光推送广播
		registerMessageReceiver(); 
		//别名和标签
		JPushInterface.setAliasAndTags(getApplicationContext(), sp.getString("u_id", "123"), null, mAliasCallback);
		// Runs after setContentView because it looks up the tab host and widget views.
		initTabs();
	}

	@SuppressLint("NewApi")
	private void initTabs() {
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		tabs = (TabWidget) findViewById(android.R.id.tabs);
		// Intent-content tabs need the LocalActivityManager here; without it, addTab with an
		// intent fails.
		mTabHost.setup(getLocalActivityManager());
		mTabHost.setPadding(0, 0, 0, -8);

		Intent m_ntent1 = new Intent(this, MainActivity.class);
		m_ntent1.putExtra("which", which);
		TabHost.TabSpec tabSpec1 = mTabHost
				.newTabSpec("Tab1")
				.setIndicator(
						getString(R.string.tab_one),
						getResources().getDrawable(
								R.drawable.selector_main_bottum_one))
				.setContent(m_ntent1);
		mTabHost.addTab(tabSpec1);

		Intent m_ntent2 = new Intent(this, Shopping_SearchActivity.class);
		TabHost.TabSpec tabSpec2 = mTabHost
				.newTabSpec("Tab2")
				.setIndicator(
						getString(R.string.tab_two),
						getResources().getDrawable(
								R.drawable.selector_main_bottum_two))
				.setContent(m_ntent2);
		mTabHost.addTab(tabSpec2);

		Intent m_ntent3 = new Intent(this, ShopCart_MainActivity.class);
		TabHost.TabSpec tabSpec3 = mTabHost
				.newTabSpec("Tab3")
				.setIndicator(
						getString(R.string.tab_four),
						getResources().getDrawable(
								R.drawable.selector_main_bottum_four))
				.setContent(m_ntent3);
		mTabHost.addTab(tabSpec3);

		Intent m_ntent4 = new Intent(this, Mine_MainActivity.class);
		TabHost.TabSpec tabSpec4 = mTabHost
				.newTabSpec("Tab4")
				.setIndicator(
						getString(R.string.tab_five),
						getResources().getDrawable(
								R.drawable.selector_main_bottum_five))
				.setContent(m_ntent4);
		mTabHost.addTab(tabSpec4);
		// Index 2 attaches the badge to the third tab, the ShopCart_MainActivity tab.
		badgeview_car = new BadgeView(this, tabs, 2);

		// Sets every indicator to the x50 height and colours the current tab's title orange and
		// the rest black_bottom, with a white background in both branches.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			View vvv = mTabHost.getTabWidget().getChildAt(i);
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = (int) getResources()
					.getDimension(R.dimen.x50);
			TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);

			if (mTabHost.getCurrentTab() == i) {
				vvv.setBackgroundColor(getResources().getColor(R.color.white));
				tv.setTextColor(this.getResources().getColorStateList(
						R.color.orange));
			} else {
				vvv.setBackgroundColor(getResources().getColor(R.color.white));
				tv.setTextColor(this.getResources().getColorStateList(
						R.color.black_bottom));
			}
			tv.setTextSize(12);
			// Hiding the title leaves only the indicator drawable visible, although the colours
			// above are still applied.
			tv.setVisibility(View.GONE);
		}

		// Repeats the initial colour rule on each tab switch; it does not touch title visibility,
		// size or height.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onTabChanged(String tabId) {
				for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
					View vvv = mTabHost.getTabWidget().getChildAt(i);
					TextView tv = (TextView) mTabHost.getTabWidget()
							.getChildAt(i).findViewById(android.R.id.title);
					if (mTabHost.getCurrentTab() == i) {
						vvv.setBackgroundColor(getResources().getColor(
								R.color.white));
						tv.setTextColor(Navigation_MainActivity.this
								.getResources().getColorStateList(
										R.color.orange));
					} else {
						vvv.setBackgroundColor(getResources().getColor(
								R.color.white));
						tv.setTextColor(Navigation_MainActivity.this
								.getResources().getColorStateList(
										R.color.black_bottom));
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Paired with JPushInterface.onPause in onPause.
		JPushInterface.onResume(this);
		super.onResume();
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		// A flag of "1" means logged in; the "0" defaults treat a missing record as logged out.
		u_login = sp.getString("userlogin", "0");
		u_id = sp.getString("u_id", "0");
		// Logged in triggers a fresh count fetch on every resume; logged out hides the badge
		// straight away.
		if (u_login.equals("1")) {
			getMycar();
		} else {
			badgeview_car.hide();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	// 定义一个变量，来标识是否退出
	long firstTime = 0;

	@Override
	protected void onDestroy() {
		// Matches the registration made in onCreate.
		unregisterReceiver(mMessageReceiver); // 极光推送注销广播
		super.onDestroy();
	}

	// 极光推送广播注册
	private MessageReceiver mMessageReceiver;
	/**
	 * The only action MessageReceiver reacts to.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.tiobon.ghr.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Holds the "which" extra read in onCreate and passed to the first tab's intent.
	 */
	String which;

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects ordering for ordered broadcasts.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				// Extras are appended only when ExampleUtil reports them non-empty.
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
			}
		}
	}

	/**
	 * 获取数量
	 */
	private void getMycar() {
		// Cleared on the main thread before the request; handler later swaps in the fetched list.
		arrlist_cart.clear();
		// The network call runs off the main thread; results reach the UI only through handler.
		new Thread(new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				String res = ConnectWeb.sendPost(
						"http://shop.example/app/orders/getMyCart",
						new String[] { "u_id" }, new String[] { u_id });
				// A null or empty response goes to case 0 and shows the network toast.
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jsres = new JSONObject(res);
						String hotclick = jsres.getString("res");
						JSONObject json = new JSONObject(hotclick);
						String hotclicks = json.getString("Listdates");
						ArrayList<HashMap<String, Object>> cart = new ArrayList<HashMap<String, Object>>();
						// A literal "null" list leaves cart empty, which still goes out as message
						// 44, so the badge is hidden.
						if (hotclicks != null && !"null".equals(hotclicks)) {
							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("nums", hotclickmap.get(i).get("nums"));
								cart.add(map);
							}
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
	

	/**
	 * 总handler
	 * */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				Toast.makeText(Navigation_MainActivity.this, "网络异常！", 300)
						.show();
				break;
			case 44:
				arrlist_cart = (ArrayList<HashMap<String, Object>>) message.obj;
				goodsNum = 0;
				for (int i = 0; i < arrlist_cart.size(); i++) {
					// Example: rows with nums "2" and "3" give goodsNum 5, so the badge shows "5".
					goodsNum += Integer.parseInt(arrlist_cart.get(i)
							.get("nums") + "");
				}
				// An empty cart or all-zero counts hide the badge rather than showing 0.
				if (goodsNum == 0) {
					badgeview_car.hide();
				} else {
					badgeview_car.setText(goodsNum+"");
					badgeview_car.setTextSize(8);
					badgeview_car.setBadgePosition(2);
					badgeview_car.show();
				}
				break;
				
			}
		}
	};

	/**
	 * 双击返回键退出程序
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean back = false;
		// 拦截返回事件
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			long secondTime = System.currentTimeMillis();
			// Example: a press at t=10000 stores firstTime; a second at 10800 is within 1000 ms
			// and finishes; one at 11500 restarts the window. Because firstTime starts at 0, the
			// first press never finishes.
			if (secondTime - firstTime <= 1000) {
				finish();
			} else {
				firstTime = secondTime;
				Toast.makeText(this, "再按一次返回键退出程序", 50).show();
			}
			// The back press is consumed in both branches, so child tab activities never receive
			// it.
			back = true;
		}
		if (!back) {
			back = super.dispatchKeyEvent(event);
		}
		return back;
	}

	/**
	 * 设置别名
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			// Code 0 is success; 6002 schedules a retry; other codes take no further action.
			switch (code) {
			case 0:
				break;

			case 6002:
				// 超时后 60 秒再试
				if (ExampleUtil.isConnected(getApplicationContext())) {
					// Message 1001 carries the alias to mHandler after 1000*60 = 60000 ms.
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(1001,
									alias), 1000 * 60);
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
			}

		}

	};

	@SuppressWarnings("unused")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				// 调用 JPush 接口来设置别名。
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			default:
			}
		}
	};

}
