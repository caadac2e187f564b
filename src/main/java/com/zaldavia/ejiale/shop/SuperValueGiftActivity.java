/*
 * Loads a paged product list from a web endpoint on a background thread and shows it in an
 * XListView that can switch between two adapters. getShangPing posts pageSize and pageCurrent,
 * builds maps from the JSON "Listdates" array into arrlist_collect, and signals the ha handler.
 * The handler then publishes that list as arrlist_shown and installs the adapter chosen by the
 * parity of biaoji. Pull-to-refresh resets to page 1. Load-more advances the page, snapshots the
 * current items so the new page can be appended, and records the old count so the scroll position
 * can be restored after rebinding. The flags isReash and isAddMore stop a new refresh from
 * starting while a fetch is still in progress.
 */
package com.zaldavia.ejiale.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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
 * 超值特惠
 */
public class SuperValueGiftActivity extends BaseActivity implements Action, View.OnClickListener, XListView.IXListViewListener{
   
	private ImageView iv_community_left,iv_community_right;
	private XListView lv_community_list;
	/**
	 * An odd biaoji selects adapter2 and an even one selects adapter. The right button toggles
	 * between them.
	 */
	SuperValueGiftAdapter adapter;
	SuperValueGiftAdapter2 adapter2;
	/**
	 * Flipped on every toggle, so it is true exactly when biaoji is odd. It chooses which formula
	 * restores the scroll position.
	 */
	boolean dou=true;
	private int biaoji=1;
	private Wating wating = new Wating();

	 
	/**
	 * Sent with each request. A load-more increments it and a failed load-more decrements it back.
	 */
	private int pageCurrent=1;//当前页数
	private int p,pageSize=20;//pageSize每页多少条内容
	 
	private int ismark=1;
	
	private Handler mHandler;
	/**
	 * isReash and isAddMore mark a fetch in progress. isdown asks the next rebind to scroll back
	 * to where a load-more began.
	 */
	private boolean isAddMore,isReash,isdown;
	

	/**
	 * arrlist_collect is the result of the latest fetch, arrlist_collect_all is the copy taken
	 * before a load-more, and arrlist_shown is the list handed to the adapters.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();

	/**
	 * Number of items held before the current load-more, used to choose the row to scroll back to.
	 */
	private int postion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_super_value_gift);
		findView();
		initData();
		setListen();
		// Fetches page 1 once the views and listeners are ready.
		getShangPing();

	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		iv_community_right = (ImageView) findViewById(R.id.iv_community_right);
		
	}

	@Override
	public void initData() {
		mHandler=new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		
		
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		// biaoji is still 1 when onCreate calls this, so the listener is registered. The position
		// is offset by one because position 0 is not treated as a data row.
		if(biaoji%2==1){
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getApplicationContext(),
						GoodsDetailsActivity.class);
				 
				Bundle bundle = new Bundle();
				bundle.putString("p_id", arrlist_shown.get(arg2-1).get("p_id").toString());
				  
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.iv_community_right:
			
			// Each tap advances biaoji and flips dou, then rebuilds the chosen adapter over the
			// same arrlist_shown.
			biaoji++;
			if(dou){
				dou=false;}else{
					dou=true;
				}
			if(biaoji%2!=0){
				iv_community_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_fenlei2));
				adapter2=new SuperValueGiftAdapter2(SuperValueGiftActivity.this, arrlist_shown);
				lv_community_list.setAdapter(adapter2);
				if (isdown) {
					
					if(dou){
						// With 20 items loaded before a load-more, this selects row 10 when dou is
						// true and row 19 otherwise.
						lv_community_list.setSelection(postion / 2);
					}
					else{
						lv_community_list.setSelection(postion-1);
					}	
					isdown = false;
				}
				adapter2.notifyDataSetChanged();
			}
			else{
				iv_community_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_fenlei));
				adapter=new SuperValueGiftAdapter(SuperValueGiftActivity.this, arrlist_shown);
				lv_community_list.setAdapter(adapter);
				if (isdown) {
					if(dou){
						lv_community_list.setSelection(postion / 2);
					}
					else{
						lv_community_list.setSelection(postion-1);
					}
					isdown = false;
				}
				adapter.notifyDataSetChanged();
			}
			
			break;
		default:
			break;
		}
		
		
	}
	
	private void getShangPing() {
		// Stopped by ha when it handles any message.
		wating.startProgressDialog(SuperValueGiftActivity.this);
           
		// Keeps the previous result so it can be restored on failure. The fetch then fills a fresh
		// list.
		final ArrayList<HashMap<String, Object>> shown = arrlist_collect;
		arrlist_collect = new ArrayList<HashMap<String, Object>>();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path="http://shop.example/shop/products/getProductsByTop";
				String[] keys={"pageSize", "pageCurrent","t_id"};
				String[] values={pageSize+"",pageCurrent+"","1"};
				String b = ConnectWeb.sendPost(path, keys, values);
			     
				
				// A null or empty response goes to the failure branch, which sends message 0.
				if (b != null && !"".equals(b)) {                   
				    try {
					// Expects a "res" object whose "Listdates" field holds the product array. Each
					// row is copied into a map with six keys.
					String hotclick=new JSONObject(b).getString("res");
					String hotclicks=new JSONObject(hotclick).getString("Listdates");
					if(hotclicks!=null&&!"null".equals(hotclicks)){
			    List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
					for (int i = 0; i < hotclickmap.size(); i++) {
						HashMap<String, Object> map=new HashMap<String, Object>();
						map.put("p_price1", hotclickmap.get(i).get("p_price1"));
						map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
						map.put("p_title", hotclickmap.get(i).get("p_title"));
						map.put("p_sold", hotclickmap.get(i).get("p_sold"));
						map.put("p_id", hotclickmap.get(i).get("p_id"));
						map.put("p_price2", hotclickmap.get(i).get("p_price2"));
						
					   
						arrlist_collect.add(map);
					}

					if (isAddMore) {
						if (arrlist_collect.size() >0) {
							// The index works out to the current size in both cases, so the new
							// page is appended: 20 existing items plus 20 new ones give 40.
							arrlist_collect_all.addAll(arrlist_collect_all.size()- 1 < 0 ? 0: arrlist_collect_all.size(), arrlist_collect);
							arrlist_collect=arrlist_collect_all;//重新赋值
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SuperValueGiftActivity.this, "加载成功", 300).show();
								}
							});
						} else {
							// An empty page leaves the previously loaded items in place.
							arrlist_collect=arrlist_collect_all;//重新赋值
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SuperValueGiftActivity.this, "无更多加载内容", 300).show();
								}
							});
						}

					}
					isAddMore = false;
					isReash = false;

					
						
							Message message = Message.obtain();
							message.what = 11;
							message.obj = b;
							ha.sendMessage(message);	
							
					   
		
						return;
					}
					// When "Listdates" is the text "null", a load-more falls back to the items
					// already loaded.
					if (isAddMore) {
						arrlist_collect=arrlist_collect_all;//重新赋值
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 11;
					message.obj = b;
					ha.sendMessage(message);
				} catch (Exception e) {
							

					// A parse error restores the previous list. It also undoes the page increment
					// so the next load-more asks for the same page.
					arrlist_collect=shown;
					if (isAddMore) {
						pageCurrent--;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					
					
					  message.what = 0; message.obj = b; ha.sendMessage(message);
					 
				}

			          
				} else {

					arrlist_collect=shown;
					if (isAddMore) {
						pageCurrent--;
					}
					isAddMore = false;
					isReash = false;
					Message message = Message.obtain();
					message.what = 0;
					message.obj = b;
					ha.sendMessage(message);
					          
				}
			}
		}).start();
		
	}
	
	
	/**
	 * Created on the main thread, so handleMessage can update views that the fetch thread must not
	 * touch.
	 */
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(SuperValueGiftActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:

				// The list built by the fetch becomes the displayed list, and a new adapter is
				// always created over it.
				arrlist_shown=arrlist_collect;
				if(biaoji%2!=0){
					adapter2=new SuperValueGiftAdapter2(SuperValueGiftActivity.this, arrlist_shown);
					lv_community_list.setAdapter(adapter2);
					if (isdown) {
						if(dou){
							lv_community_list.setSelection(postion / 2);
						}else{
							lv_community_list.setSelection(postion-1);
						}
						isdown = false;
					}
					adapter2.notifyDataSetChanged();
				}else{
					adapter=new SuperValueGiftAdapter(SuperValueGiftActivity.this, arrlist_shown);
					lv_community_list.setAdapter(adapter);
					if (isdown) {
						
						 
						if(dou){
							lv_community_list.setSelection(postion / 2);
						}else{
							lv_community_list.setSelection(postion-1);
						}
						isdown = false;
						
					}
					adapter.notifyDataSetChanged();
					
				}
				
				
				break;
			default:
				break;
			}
		}

	};
	
	/**
	 * Ends both pull indicators and stamps the header with the current time as HH:mm:ss.
	 */
	private void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(Long.valueOf(System
				.currentTimeMillis()));
		lv_community_list.setRefreshTime(time);

	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh starts only when neither a refresh nor a load-more is running. The
				// indicators are stopped either way.
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;
					getShangPing();
					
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
					// Copies the current items before getShangPing replaces arrlist_collect, so
					// the new page can be appended to them.
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);//加载的时候保存原来的内容
					postion=arrlist_collect_all.size();
					
					
					getShangPing();
				}
				onLoad();

			}
		}, 0);

	}

}
