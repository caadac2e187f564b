/*
 * Shows the user's heibi history as a paged, pull-to-refresh XListView. getHbMx posts pageCurrent,
 * pageSize and the stored u_id on a worker thread and turns each Listdates entry into a map of
 * five h_ fields. It then signals the ha handler, which rebuilds the adapter on the UI thread.
 * Refresh goes back to page one, while load-more moves to the next page and appends it to a
 * snapshot of the rows already shown. isReash and isAddMore block a second request of the same
 * kind until the worker clears them.
 */
package com.ac.heipa.mime;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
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

/**
 * 我的黑币明细
 */
public class HeibiMingXiActivity extends BaseActivity implements Action,View.OnClickListener,XListView.IXListViewListener{

	
	private ImageView iv_community_left;
	private Wating wating = new Wating();
	private int pageCurrent = 1;
	/**
	 * Rows requested per page, sent as a string together with pageCurrent.
	 */
	private int pageSize = 30;
	private int ismark = 1;
	/**
	 * Rows the adapter shows; getHbMx replaces it with an empty list at the start of each request
	 * and the worker fills it.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String,Object>>();
	/**
	 * Rows taken just before a load-more; the new page is appended here and the result becomes
	 * arrlist_collect.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String,Object>>();
	private XListView lv_community_list;
	private HeibiMingXiAdapter adapter;
	/**
	 * True while a refresh request is running, so repeated pulls start no extra request.
	 */
	private boolean isReash;
	private boolean isAddMore;
	private boolean isdown;
	private int p;
	private int postion;
	private Handler mHandler;
	private String u_id = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_heibi_mingxi);
		
		findView();
		initData();
		setListen();
		getHbMx();
	}
	
	

	@Override
	public void findView() {
		iv_community_left = (ImageView)findViewById(R.id.iv_community_left);
		lv_community_list = (XListView)findViewById(R.id.lv_community_list);
	}

	@Override
	public void initData() {
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		SharedPreferences spf = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		// When no id is stored, "0" is sent as u_id.
		u_id = spf.getString("u_id", "0");
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		}
	}
	
	/**
	 * Ends both the refresh and load-more animations and stamps the header with a time such as
	 * "14:05:09"; the callers run it right after starting the request, not when the reply arrives.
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
		// A zero delay still defers the work to the next pass of the main looper.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isReash) {
					isReash = true;
					// With isAddMore false, the reply replaces the list, so only page one is
					// shown.
					pageCurrent = 1;
					getHbMx();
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
					pageCurrent++;
					isdown = true;
					isAddMore = true;
					// The snapshot must be taken here, because getHbMx immediately swaps
					// arrlist_collect for an empty list.
					arrlist_collect_all = new ArrayList<HashMap<String,Object>>(arrlist_collect);
					getHbMx();
				}
				onLoad();
			}
		}, 0);
	}


	private Handler ha = new Handler(){
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			switch (msg.what) {
			case 11://加载并处理数据
				// The first visible position is read before setAdapter resets the list and
				// restored afterwards, so the scroll position survives a reload.
				int first = lv_community_list.getFirstVisiblePosition();
				adapter = new HeibiMingXiAdapter(HeibiMingXiActivity.this, arrlist_collect);
				lv_community_list.setAdapter(adapter);
				lv_community_list.setSelection(first);
				break;
				
			// 00 is the literal 0, sent for an empty reply or any exception while parsing.
			case 00://网络异常
				Toast.makeText(HeibiMingXiActivity.this, "网络异常",100).show();				
				break;
			}
			
		};
	};
	
	private void getHbMx() {
		wating.startProgressDialog(this);
		arrlist_collect = new ArrayList<HashMap<String,Object>>();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String jsonString = ConnectWeb.sendPost("http://app.example/api/users/getMyHeiBiDesc", new String [] { "pageCurrent", "pageSize", "u_id"}, 
						new String [] {pageCurrent+"", pageSize +"", u_id});
				if(jsonString != null && !"".equals(jsonString)){
					try {
						JSONObject json = new JSONObject(jsonString);
						String hotclick = json.getString("res");
						String hotclicks = new JSONObject(hotclick).getString("Listdates");
						// A JSON null for Listdates comes back as the string "null" and goes to
						// the else branch.
						if(hotclicks != null && !"null".equals(hotclicks)){
							List<Map<String,String>> hotclickmap = JsonTool.getListByJson(hotclicks,11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("h_id", hotclickmap.get(i).get("h_id"));
								map.put("h_nums", hotclickmap.get(i).get("h_nums"));
								map.put("h_date", hotclickmap.get(i).get("h_date"));
								map.put("h_info", hotclickmap.get(i).get("h_info"));
								map.put("h_u_id", hotclickmap.get(i).get("h_u_id"));
								
								arrlist_collect.add(map);
							}
							if (isAddMore){
								if(arrlist_collect.size() > 0){
									// The index always works out to the list's size, so the page
									// is appended at the end. For example, 30 kept rows plus 30
									// new rows are inserted at index 30, giving 60 rows.
									arrlist_collect_all.addAll(arrlist_collect_all.size()-1<0?0:arrlist_collect_all.size(), arrlist_collect);
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(HeibiMingXiActivity.this, "加载成功", 300).show();
										}
									});
								}else{
									// An empty page shows the snapshot again instead of a blank
									// list.
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(HeibiMingXiActivity.this, "无更多加载内容", 300).show();
										}
									});
								}
							}
							// The flags are cleared on every path before the handler is signalled,
							// so the next pull can start a request.
							isAddMore = false;
							isReash = false;
							Message msg = Message.obtain();
							msg.what = 11;
							msg.obj = jsonString;
							
							ha.sendMessage(msg);
						}else{
							// A null Listdates on load-more also falls back to the kept rows.
							if (isAddMore){
								arrlist_collect = arrlist_collect_all;
							}
							isAddMore = false;
							isReash = false;
							ha.sendEmptyMessage(11);
						}
					} catch (Exception e) {
						isAddMore = false;
						isReash = false;
						Message msg = Message.obtain();
						msg.what = 00;
						msg.obj = jsonString;
						
						ha.sendMessage(msg);
					}
				}else{
					// A null or empty response takes the same network-error route as a parse
					// failure.
					isAddMore = false;
					isReash = false;
					Message msg = Message.obtain();
					msg.what = 00;
					msg.obj = jsonString;
					
					ha.sendMessage(msg);
				}
			}
		}).start();
	}

	
	
	
}
