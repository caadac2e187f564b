/*
 * Shows a paged ranking of users fetched from the server and, for a logged-in user, a header with
 * that user's own rank. getDaren and getMyDaren each post a request on a background thread and
 * pass the result to the Handler ha, which updates the views on the main thread: what 11 rebuilds
 * the list adapter, 22 fills the header, and 0 shows a network toast. Pull-to-refresh and
 * load-more share the page counter and the isReash/isAddMore flags. onRefresh and onLoadMore check
 * those flags so they do not start a request while one of them is pending. arrlist_collect holds
 * the page being built, and arrlist_collect_all holds the rows shown so far.
 */
package com.zaldavia.ejiale.community;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.zaldavia.ejiale.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title:			CommunityDarenHallActivity.java 
 * @description:	社区---达人堂
 */
public class CommunityDarenHallActivity extends BaseActivity implements Action,View.OnClickListener, XListView.IXListViewListener{
	
	//声明控件
	private ImageView iv_community_left,iv_community_right;
	private XListView lv_community_list;
	private TextView tv_title;
	CommunityDarenHallAdapter adapter;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	// 获取userid
	private String u_id = "";
	/**
	 * Only "1" counts as logged in; any other value, including the default "0", hides the header
	 * and skips getMyDaren.
	 */
	private String u_login="";
	
	private Wating wating = new Wating();
	
	/**
	 * True while a refresh started by onRefresh is pending; getDaren clears it on every outcome
	 * before sending its message.
	 */
	private boolean isReash;
	
	/**
	 * True while a load-more is pending; getDaren uses it to merge the new page into
	 * arrlist_collect_all and to undo the page increment on failure.
	 */
	private boolean isAddMore;
	
	/**
	 * Header inflated in findView and added to the list in initData, so it scrolls with the rows.
	 */
	private View view;
	
	private CircleImageView clv_top_pic;
	
	private TextView tv_top_name;
	
	private TextView tv_top_address;
	
	private TextView tv_top_paihang;
	
	/**
	 * Set by onLoadMore so that case 11 restores the scroll position once, then cleared there.
	 */
	private boolean isdown;
	
	/**
	 * Number of rows shown before a load-more began; case 11 uses it to scroll back near them.
	 */
	private int postion;
	
	private RelativeLayout top;
	
	private int p;
	
	/* 计数器 */
	private int pageCurrent = 1; // 当前页
	private int pageSize = 20; // 每页显示记录数
	private int ismark = 1;
	

	/**
	 * Rows parsed from the current response; after a load-more it points to the combined list.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * All rows shown so far; case 11 makes it the same list object as arrlist_collect.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_community_fuhaobang);
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		u_id = sp.getString("u_id", "");
		findView();
		initData();
		setListen();
		getDaren();
		// The own-rank request runs alongside the list request and only when the stored flag is
		// "1".
		u_login=sp.getString("userlogin", "0");
		if(u_login.equals("1")){
			getMyDaren();
			top.setVisibility(View.VISIBLE);
		}else {
			top.setVisibility(View.GONE);
		}
	}
	@Override
	public void findView() {
		 iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		 lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		 iv_community_right = (ImageView) findViewById(R.id.iv_community_right);
		 tv_title = (TextView) findViewById(R.id.tv_title);
		 LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE); 
		 // Inflated without a parent so it can be passed to addHeaderView.
		 view = inflater.inflate(R.layout.item_community_fuhaobang_top, null);
		 clv_top_pic = (CircleImageView) view.findViewById(R.id.clv_top_pic);
		 tv_top_name = (TextView) view.findViewById(R.id.tv_top_name);
		 tv_top_address = (TextView) view.findViewById(R.id.tv_top_address);
		 tv_top_paihang = (TextView) view.findViewById(R.id.tv_top_paihang);
		 top = (RelativeLayout) view.findViewById(R.id.top);
	}
	@Override
	public void initData() {
		tv_title.setText("达人堂");
		// onRefresh and onLoadMore post through mHandler, so initData must run before any pull
		// gesture.
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		// The header is added before the first setAdapter call in case 11; older Android versions
		// reject addHeaderView after an adapter is set.
		lv_community_list.addHeaderView(view);
	}
	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left://返回
			finish();
			break;
		case R.id.iv_community_right://刷新
			// Restarts from page 1 without setting isReash; because isAddMore is false, the
			// response replaces the list.
			pageCurrent=1;
			getDaren();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 
	 * @Title: getDaren
	 * @Description: 获得达人堂数据
	 */
	private void getDaren(){
		wating.startProgressDialog(CommunityDarenHallActivity.this);
		// A fresh list on every call; during a load-more the earlier rows survive in
		// arrlist_collect_all.
		arrlist_collect=new ArrayList<HashMap<String,Object>>();
		new Thread(new Runnable() {

			@Override
			public void run() {
			 
			String res = ConnectWeb.sendPost("http://app-server.example/app/users/getJingYan", new String[] { "pageCurrent", "pageSize" },
					new String[] { String.valueOf(pageCurrent),
							String.valueOf(pageSize) });
			if (res!=null&&!"".equals(res)) {
			
				try {
					// "res" is itself a JSON string whose "Listdates" holds the row array; a
					// literal "null" means no rows.
					String hotclick=new JSONObject(res).getString("res");
					String hotclicks=new JSONObject(hotclick).getString("Listdates");
					if (hotclicks!=null&&!"null".equals(hotclicks)) {
						List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
						for(int i=0;i<hotclickmap.size();i++){
							HashMap<String, Object> map=new HashMap<String, Object>();
							map.put("u_pic", hotclickmap.get(i).get("u_pic"));
							map.put("u_jingyan", hotclickmap.get(i).get("u_jingyan"));
							map.put("u_id", hotclickmap.get(i).get("u_id"));
							map.put("u_name", hotclickmap.get(i).get("u_name"));
							arrlist_collect.add(map);
						}
						
						// Example: with 20 rows shown, a page of 20 gives a combined list of 40;
						// an empty page leaves the 20 and shows a toast.
						if(isAddMore){
							if(arrlist_collect.size()>0){
								// Both branches of the index expression yield the current size (0
								// for an empty list), so new rows are appended at the end.
								arrlist_collect_all.addAll(arrlist_collect_all.size()-1<0?0:arrlist_collect_all.size(), arrlist_collect);
								arrlist_collect=arrlist_collect_all;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(CommunityDarenHallActivity.this, "加载成功", 300).show();
									}
								});
							}else{
								arrlist_collect = arrlist_collect_all;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(CommunityDarenHallActivity.this, "无更多加载内容", 300).show();
									}
								});
							}
						}
						// The flags are cleared before the message is sent, so the next pull may
						// start once the reply is handled.
						isAddMore = false;
						isReash = false;
						Message message=Message.obtain();
						message.what=11;
						message.obj=res;
						ha.sendMessage(message);
						return;
					}
					// When Listdates is "null", a load-more keeps the rows already shown, while a
					// refresh leaves arrlist_collect empty.
					if(isAddMore){
						arrlist_collect = arrlist_collect_all;
					}
					isAddMore = false;
					isReash = false;
					Message message=Message.obtain();
					message.what=11;
					message.obj=res;
					ha.sendMessage(message);
				} catch (Exception e) {
					// On a parse failure, a load-more gives back its page so the next attempt asks
					// for the same page.
					if(isAddMore){
						pageCurrent -= 1;
					}
					isAddMore = false;
					isReash = false;
					Message message=Message.obtain();
					message.what=0;
					message.obj=res;
					ha.sendMessage(message);
				}
			} else {
				// An empty or null response is handled like a parse failure.
				if(isAddMore){
					pageCurrent -= 1;
				}
				isAddMore = false;
				isReash = false;
				Message message=Message.obtain();
				message.what=0;
				message.obj=res;
				ha.sendMessage(message);
			}
		
		}
	}).start();
}
	
	/**
	 * 
	 * @Title: getMyDaren 
	 * @Description: 获得当前用户的达人排名
	 */
	private void getMyDaren(){
		wating.startProgressDialog(CommunityDarenHallActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://app-server.example/app/users/getMyJingYan", new String[] { "u_id"},
						new String[] { u_id});
				if (res!=null&&!"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						// Both "res" and "state" must be present; otherwise getString throws and
						// the catch sends what 0.
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						 // "true" shows the rank; any other answer shows the network toast.
						 if (!"".equals(join_state)&&"true".equals(state)) {
									Message message = Message.obtain();
									message.obj = res;
									message.what = 22;
									ha.sendMessage(message);
							 }  
						else {
								Message message = Message.obtain();
								message.obj = res;
								message.what = 0;
								ha.sendMessage(message);

						 }  
					} catch (Exception e) {
						// This message carries no obj; case 0 does not read it.
						Message message = Message.obtain();
						message.what =0;
						ha.sendMessage(message);
					}
				}else {
					Message message = Message.obtain();
					message.what =0;
					ha.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs there;
	 * the worker threads only send messages.
	 */
	private Handler ha = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(CommunityDarenHallActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:
				// A new adapter is built each time, which returns the list to the top; the
				// setSelection below restores the scroll position after a load-more.
				adapter = new CommunityDarenHallAdapter(CommunityDarenHallActivity.this, arrlist_collect);
				arrlist_collect_all = arrlist_collect;
				lv_community_list.setAdapter(adapter);
				if (isdown) {
					// Example: 20 rows shown before a load-more gives postion 20 and selects 19.
					lv_community_list.setSelection(postion-1);
					isdown = false;
				}
				adapter.notifyDataSetChanged();
				break;
			case 22:
				try {
					// msg.obj is the whole response; here "res" is read as an object, not a
					// string.
					JSONObject jo1 = new JSONObject("" + msg.obj);
					jo1 = jo1.getJSONObject("res");
					String imgurl = "http://app-server.example/app/" + jo1.getString("u_pic");
					imageLoader.displayImage(imgurl, clv_top_pic);
					tv_top_name.setText(jo1.getString("u_name"));
					tv_top_address.setText("经验：" + jo1.getString("u_jingyan"));
					tv_top_paihang.setBackgroundDrawable(getResources().getDrawable(R.drawable.fuhaobang_paihang2));
					// rownum is parsed as a float and rounded, so "3" or "3.0" both show 3; a
					// non-number is caught below.
					tv_top_paihang.setText(Math.round(Float.parseFloat(jo1.getString("rownum"))) + "");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Stops both the refresh and the load-more indicators and stamps the time as HH:mm:ss.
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
		// Posted with zero delay; onLoad runs even when the flags skip the request, so the
		// indicator stops at once.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent =1; // 页面初始化
				getDaren();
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
				if (!isAddMore && !isReash) {
					// The page is advanced before the request; getDaren steps it back if the
					// request fails.
					pageCurrent +=1; // 下一页
					isdown = true;
					// This keeps a copy of the rows shown so far; getDaren then replaces
					// arrlist_collect with a new list.
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
					postion = arrlist_collect_all.size();
					isAddMore = true;
					getDaren();
				}
				onLoad();
			}
		}, 0);
	}

}
