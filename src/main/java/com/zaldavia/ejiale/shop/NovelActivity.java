/*
 * Shows a paged product list fetched by POST on a background thread, in either a two-per-row or
 * one-per-row layout that the right header button toggles. getShangPing runs the request, parses
 * the nested JSON into arrlist_collect and posts a message to ha, which on the main thread points
 * arrlist_shown at the result and rebuilds whichever adapter the parity of biaoji selects.
 * Pull-to-refresh goes back to page 1, while load-more copies the current list into
 * arrlist_collect_all, raises pageCurrent and lets the fetch append the new page to that copy. The
 * flags isReash and isAddMore mark a request in flight and are cleared on every exit of the fetch.
 * onRefresh starts nothing while either flag is set, and onLoadMore starts nothing while isAddMore
 * is set.
 */
package com.zaldavia.ejiale.shop;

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

public class NovelActivity extends BaseActivity implements Action, View.OnClickListener, XListView.IXListViewListener {
	private ImageView iv_community_left;
	private XListView lv_community_list;
	private ImageView iv_community_right;
	private TextView tv_title;
	NovelAdapter  adapter;
	NovelAdapter2  adapter2;
	/**
	 * An odd biaoji selects the two-per-row NovelAdapter2 and an even one selects NovelAdapter, so
	 * the first results appear paired. dou starts true and flips on every tap together with
	 * biaoji, so it is true exactly when biaoji is odd.
	 */
	boolean dou = true;private Handler  mHandler;private int  biaoji=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_super_value_gift);
		findView();
		initData();
		setListen();	
		getShangPing();
	}
	@Override
	public void findView() {
		iv_community_left = (ImageView)findViewById(R.id.iv_community_left);
		lv_community_list = (XListView)findViewById(R.id.lv_community_list);
		iv_community_right = (ImageView)findViewById(R.id.iv_community_right);
		tv_title = (TextView)findViewById(R.id.tv_title);
	}

	@Override
	public void initData() {
		tv_title.setText("整箱购买");
		
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this); lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		
		// biaoji is still 1 when onCreate calls this, so the listener is always registered. The
		// clicked position is lowered by one before indexing arrlist_shown.
		if (biaoji%2==1) {
			lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					

					Intent intent = new Intent(getApplicationContext(),GoodsDetailsActivity.class);
					Bundle  bundle = new Bundle();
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
		// Each tap switches the layout and builds a new adapter over the same arrlist_shown, so
		// no data is refetched.
		case R.id.iv_community_right:biaoji++;
			if (dou) {
				dou=false;
			}else {
				dou = true;
			}
			if (biaoji%2!=0) {
				iv_community_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_fenlei2));
				adapter2 = new NovelAdapter2(this,arrlist_shown);
				lv_community_list.setAdapter(adapter2);
				if (isdown) {
					// postion holds the item count before the last load-more. With 20 items this
					// selects row 10 in the paired layout, where each row holds two items, or row
					// 19 in the single layout.
					if (dou) {lv_community_list.setSelection(postion/2);} else {lv_community_list.setSelection(postion-1);}
					
					isdown = false;
				}
				adapter2.notifyDataSetChanged();
			}
			else {
				iv_community_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.shop_fenlei));
				adapter = new NovelAdapter(this,arrlist_shown);
				lv_community_list.setAdapter(adapter);
				if (isdown) {
					if (dou) {lv_community_list.setSelection(postion/2);} else {lv_community_list.setSelection(postion-1);}
					isdown = false;
				}
				adapter.notifyDataSetChanged();
			}
			break;
		
		default:
			break;
			}
		}
	
	/**
	 * pageCurrent and pageSize are sent as request parameters. postion and isdown are set only by
	 * onLoadMore and are read once after the next adapter rebuild.
	 */
	private boolean  isdown,isAddMore,isReash;private int  postion,p; private Wating  wating = new Wating(); private int pageCurrent=1,pageSize=20,ismark=1;
	/**
	 * arrlist_collect receives each fetch, arrlist_collect_all is the load-more base copy, and
	 * arrlist_shown is what the adapters read; arrlist_shown is reassigned only in ha.
	 */
	private ArrayList<HashMap<String,Object>> arrlist_collect=new ArrayList<HashMap<String,Object>>();
	private ArrayList<HashMap<String,Object>> arrlist_collect_all =new ArrayList<HashMap<String,Object>>(); 
	private ArrayList<HashMap<String,Object>> arrlist_shown=new ArrayList<HashMap<String,Object>>();
	private void getShangPing(){
		 // shown keeps the previous list so every failure path can restore it, because
		 // arrlist_collect is swapped for an empty list before the thread starts.
		 final ArrayList<HashMap<String,Object>> shown=arrlist_collect;
		 wating.startProgressDialog(this);arrlist_collect=new ArrayList<HashMap<String,Object>>();
		 new Thread(new Runnable() {
				
				@Override
				public void run() {String res = ConnectWeb.sendPost("http://shop.example/ejiale/products/getProductsByTop",
						     new String[]{"pageSize","pageCurrent","t_id"}, 
						     new String[]{pageSize+"",pageCurrent+"","7"});   
					 // On an empty or null response the previous list comes back. For load-more
					 // the page number is stepped back, so a retry asks for the same page. Message
					 // 0 shows the network toast.
					 if(res==null||"".equals(res)){
								arrlist_collect=shown;if(isAddMore){pageCurrent--;}isAddMore=false;isReash=false;
							 	Message m=Message.obtain();m.what=0;m.obj=res;ha.sendMessage(m);
							 	return;
						   }
				        try{
				        	JSONObject jsonObject = new JSONObject(res);
							String hotclick = jsonObject.getString("res");
							JSONObject js=new JSONObject(hotclick);
							String hotclicks = js.getString("Listdates");
							// When Listdates is missing, the list is restored and message 1 is
							// sent; ha has no case for 1, so it only closes the progress dialog.
							if(hotclicks==null||"null".equals(hotclicks)){
								arrlist_collect=shown;isAddMore=false;isReash=false;
								Message m=Message.obtain();m.what=1;m.obj=res;ha.sendMessage(m);
					        	return;
							}
							List<Map<String,String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String,Object> map=new HashMap<String,Object>();
								map.put("p_price1",  hotclickmap.get(i).get("p_price1"));
								map.put("p_imgs",  hotclickmap.get(i).get("p_imgs"));
								map.put("p_title", hotclickmap.get(i).get("p_title"));
								map.put("p_sold",  hotclickmap.get(i).get("p_sold"));
								map.put("p_id",    hotclickmap.get(i).get("p_id"));
								map.put("p_price2",    hotclickmap.get(i).get("p_price2"));
								arrlist_collect.add(map);
							}if(isAddMore){ 
							  if(arrlist_collect.size()>0){ 
								  // The index works out to the copy's size in both branches, so
								  // the new page is always appended at the end.
								  arrlist_collect_all.addAll(arrlist_collect_all.size()-1<0?0:arrlist_collect_all.size(),arrlist_collect); 
								  arrlist_collect=arrlist_collect_all;
								 runOnUiThread(new Runnable() { @Override public void run(){Toast.makeText(NovelActivity.this, "加载成功", 300).show();}});
							  }else{arrlist_collect=arrlist_collect_all;
								  runOnUiThread(new Runnable() { @Override public void run(){Toast.makeText(NovelActivity.this, "无更多加载内容", 300).show();}});}}
							isAddMore=false;isReash=false;
							Message m=Message.obtain();m.what=11;m.obj=res;ha.sendMessage(m);
				        }catch (Exception e) {arrlist_collect=shown;if(isAddMore){pageCurrent--;}isAddMore=false;isReash=false;
							Message m=Message.obtain();m.what=0;m.obj=res;ha.sendMessage(m);
				        }
				}
			}).start();
	}
	
	/**
	 * The Handler is built during activity construction, so it runs on the main thread, and that
	 * is where the adapters and views are touched. The progress dialog closes for every message.
	 */
	private Handler ha=new Handler(){ @Override public void handleMessage(Message msg){
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what){
			case 0:Toast.makeText(NovelActivity.this, "网络有延时，请移步到网络好的地方", 200).show();break;
			case 11://最终数据
				// Both layouts get a fresh adapter over the same list, so switching layouts later
				// needs no refetch.
				arrlist_shown=arrlist_collect;
				if (biaoji%2!=0) {
					adapter2 = new NovelAdapter2(NovelActivity.this,arrlist_shown);
					lv_community_list.setAdapter(adapter2);
					if (isdown) {
						if (dou) {lv_community_list.setSelection(postion/2);} else {lv_community_list.setSelection(postion-1);}
						
						isdown = false;
					}
					adapter2.notifyDataSetChanged();
				}
				else {
					adapter = new NovelAdapter(NovelActivity.this,arrlist_shown);
					lv_community_list.setAdapter(adapter);
					if (isdown) {
						if (dou) {lv_community_list.setSelection(postion/2);} else {lv_community_list.setSelection(postion-1);}
						
						isdown = false;
					}
					adapter.notifyDataSetChanged();
				}
				break;
			
			}
		}
	};
	
	
	/** 结束刷新和加载，并更新刷新时间 */
	private void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat   dateFormat = new SimpleDateFormat("HH:mm:ss");
		//获取当前时间  
		String time = dateFormat.format(System.currentTimeMillis());
		lv_community_list.setRefreshTime(time);
	}
	/**下拉刷新*/
	@Override
	public void onRefresh() {
		// Posting with zero delay runs on the main thread's next turn. onLoad stops the pull
		// animations right away and does not wait for the fetch.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isReash&&!isAddMore){isReash=true;
					pageCurrent=1;
					getShangPing();
				}
				onLoad();
			}
		}, 0);
	}

	/**上拉加载*/
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isAddMore){
				pageCurrent+=1;
				isdown=true;
				isAddMore=true;
				// The copy is taken from arrlist_collect, which is the currently shown list when
				// no fetch is running. Its size becomes the scroll target once the new page
				// arrives.
				arrlist_collect_all =new ArrayList<HashMap<String,Object>>(arrlist_collect);
				postion=arrlist_collect_all.size();
				getShangPing();
				}
				onLoad();
			}
		}, 0);
	}



	
}
