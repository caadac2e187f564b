/*
 * Lists the user's saved addresses in a pull-to-refresh list and can hand one back to the caller.
 * The where extra sets the mode: when it is "1", tapping a row returns that row's name, phone,
 * address and city with result code 2 and closes the screen, and in any other mode taps do
 * nothing. getaddress fetches one page on a worker thread into arrlist_collect and reports through
 * resultHandler, which either shows the empty view or rebuilds the adapter. onResume, onRefresh
 * and onLoadMore all lead to getaddress, and the isReash and isAddMore flags stop a refresh or
 * load-more from starting while either one is running.
 */
package com.ac.heipa.mime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddressMainActivity extends BaseActivity implements Action, View.OnClickListener,XListView.IXListViewListener{
	
    private ImageView back;
    private TextView tv_address_add; 
    private Wating wating=new Wating();
    
    private String u_id="";
    /**
     * A 1-based page number sent to the server. onResume and onRefresh reset it to 1, onLoadMore
     * increments it, and a failed load-more steps it back.
     */
    private int pageCurrent=1;
    private int pageSize=30;
    private int ismark=1;
    
    private String where;  
    
    /**
     * Rows of the current result. getaddress replaces it with a fresh list, and after a load-more
     * it points at the combined list.
     */
    private ArrayList<HashMap<String, Object>> arrlist_collect=new ArrayList<HashMap<String, Object>>();

	private Handler mHandler;	
	/**
	 * isReash marks a refresh in progress and isAddMore marks a load-more. The worker thread
	 * clears both when it finishes, whether the fetch succeeded or failed.
	 */
	private boolean isReash;
	private boolean isAddMore;		
	/**
	 * isdown and postion let the handler scroll back to where the old rows ended after a
	 * load-more.
	 */
	private boolean isdown;
	private int postion;
	/**
	 * Holds the rows shown before a load-more. On success the new page is appended to a copy of
	 * it, and on failure or an empty page arrlist_collect falls back to it.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all=new ArrayList<HashMap<String, Object>>();
	private XListView lv_community_list;
	private View view;
	/**
	 * Result code given to the caller when an address is picked.
	 */
	private static final int Address=2;
	AddressMainAdapter adapter;
	private int pageIndex;
	private View kong;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_main);
		u_id = getSharedPreferences("userinfo", MODE_PRIVATE)
				.getString("u_id", "");
		// The launching intent must carry extras with where, since the item click handler calls
		// equals on it.
		this.where = getIntent().getExtras().getString("where");
		findView();
		initData();
		setListen();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen, including after adding an address, reloads from page 1 so
		// the list shows current data.
		pageCurrent = 1;
		getaddress();
	}
	
	@Override
	public void findView() {													
		tv_address_add = (TextView) findViewById(R.id.tv_address_add);
        back = (ImageView) findViewById(R.id.back);	
        lv_community_list = (XListView) findViewById(R.id.lv_community_list);	 
        kong = findViewById(R.id.kong);
	}

	@Override
	public void initData() {	
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {
		tv_address_add.setOnClickListener(this);
		back.setOnClickListener(this);		
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (AddressMainActivity.this.where.equals("1")) {
					// The clicked position is reduced by one before the adapter is indexed, so
					// list position 1 maps to adapter row 0.
					HashMap<String, Object> row = (HashMap<String, Object>) adapter.getItem(arg2-1);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("a_username", (row.get("a_username")) + "");
					bundle.putString("a_usertel", (row.get("a_usertel")) + "");
					bundle.putString("a_address", (row.get("a_address")) + "");
					// The value is read from a_citys but returned under the key a_city.
					bundle.putString("a_city", (row.get("a_citys")) + "");
					intent.putExtras(bundle);
					AddressMainActivity.this.setResult(Address, intent);
					AddressMainActivity.this.finish();
				} 
					
				}});
		
	}


	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		Bundle bundle =new Bundle();
		switch (v.getId()) {
		
		case  R.id.back:
			finish();
			break;
			
		case  R.id.tv_address_add:
			intent.setClass(AddressMainActivity.this,Address_AddaddressActivity.class);
			bundle.putString("flag", "0");
			intent.putExtras(bundle);
			startActivity(intent);
			break;		
			
		default:
			break;
	}
	}
	
	private Handler resultHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(AddressMainActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				isdown = false;
				break;
			case 11: 
				// An empty result hides the list and shows the kong view instead.
				if(arrlist_collect.size()==0)
				{
					kong.setVisibility(View.VISIBLE);
					lv_community_list.setVisibility(View.GONE);
				}
				else
				{
					kong.setVisibility(View.GONE);
					lv_community_list.setVisibility(View.VISIBLE);
					// A new adapter is set on every update, so after a load-more the selection is
					// moved to postion - 1, the last of the old rows. For example, with 30 old
					// rows postion is 30 and the list jumps to row 29.
					adapter = new AddressMainAdapter(AddressMainActivity.this,arrlist_collect);
					lv_community_list.setAdapter(adapter);				
					if (isdown) {					
						lv_community_list.setSelection(postion-1);	
						isdown=false;
					}				
					adapter.notifyDataSetChanged();	
				}		
				break;
			default:
				break;
			}
		}
	};
		
	private void getaddress() {
		wating.startProgressDialog(this);
		// A new list is made before the thread starts, so each fetch collects into a fresh list
		// while the rows of an earlier load-more remain in arrlist_collect_all.
		arrlist_collect=new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {  			
			@Override
			public void run() {
				    String res= ConnectWeb.sendPost("http://service.example/app/address/getAllUserAddressByPages",new String[]{"pageCurrent","pageSize","u_id"},new String[]{pageCurrent+"",pageSize+"",u_id});
				    if (res == null || "".equals(res)) {
					// A failed load-more restores the previous rows and undoes the page increment,
					// so the next attempt asks for the same page again.
					if (isAddMore) { arrlist_collect = arrlist_collect_all; pageCurrent--; }
					isAddMore=false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					resultHandler.sendMessage(message);
				} else {
					try {
						JSONObject jsonobject=new JSONObject(res);	
						String hotclick=jsonobject.getString("res");
						// The res field holds a JSON string of its own, and that string contains
						// the Listdates array.
						JSONObject jsonobject2=new JSONObject(hotclick);
						String hotclicks=jsonobject2.getString("Listdates");

						// The literal text null counts as no data and goes to the else branch.
						if(hotclicks!=null && !"null".equals(hotclicks)){														
							List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
							{
								for (int i = 0; i < hotclickmap.size(); i++) {
									HashMap<String,Object> map =new HashMap<String, Object>();
									map.put("a_date", hotclickmap.get(i).get("a_date"));
									map.put("a_usertel", hotclickmap.get(i).get("a_usertel"));
									map.put("a_citys", hotclickmap.get(i).get("a_citys"));
									map.put("a_id", hotclickmap.get(i).get("a_id"));
									map.put("a_username", hotclickmap.get(i).get("a_username"));
									map.put("a_def", hotclickmap.get(i).get("a_def"));
									map.put("a_u_id", hotclickmap.get(i).get("a_u_id"));
									map.put("a_address", hotclickmap.get(i).get("a_address"));
									arrlist_collect.add(map);
								}							
								if (isAddMore) {
									if (arrlist_collect.size() > 0) {										
										// The old rows are copied first, so the appended result is
										// a new list rather than the one that was just on screen.
										arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
										// The index works out to the current size, so the page is
										// appended at the end: with 30 old rows it is inserted at
										// 30, and with none at 0.
										arrlist_collect_all.addAll(arrlist_collect_all.size() - 1 < 0 ? 0: arrlist_collect_all.size(),arrlist_collect);
										arrlist_collect = arrlist_collect_all;
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(AddressMainActivity.this,
														"加载成功", 300).show();
											}
										});										
									} else {
										// When a load-more returns an empty page, the old rows are
										// kept and shown again.
										arrlist_collect = arrlist_collect_all;
										runOnUiThread(new Runnable() {
											public void run() {
												Toast.makeText(AddressMainActivity.this,
														"无更多加载内容", 300).show();
											}
										});									
									}									
								}
							}							
							isAddMore=false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							resultHandler.sendMessage(message);
						} else {
							// With no Listdates during a load-more, the earlier rows are kept on
							// screen instead of an empty list.
							if (isAddMore) {
								arrlist_collect = arrlist_collect_all;
							}
							isAddMore=false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = res;
							resultHandler.sendMessage(message);
						}						
						
					}catch (Exception e) {	
						if (isAddMore) { arrlist_collect = arrlist_collect_all; pageCurrent--; }
						isAddMore=false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						resultHandler.sendMessage(message);
					}
				}				
				
			}
		}).start();
		
	}
	
	/**
	 * Stops both the refresh and the load-more indicators and stamps the refresh time as
	 * hours:minutes:seconds. It runs right after a fetch is started, not when the fetch ends.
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
		// Posted with no delay, so the work runs on the main thread after this callback returns.
		// If a request is already running no new fetch starts, but the indicators are still
		// stopped.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;
					getaddress();
				}
				onLoad();
			}

		}, 0);
		
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// Before fetching, the current rows are saved and their count is recorded so the
				// handler can restore the scroll position.
				if (!isAddMore && !isReash) {				
					pageCurrent++;
					isdown = true;
					arrlist_collect_all = arrlist_collect;
					postion = arrlist_collect_all.size();
					isAddMore = true;
					getaddress();		
				}
				onLoad();
			}
		}, 0);
		
	}

}
