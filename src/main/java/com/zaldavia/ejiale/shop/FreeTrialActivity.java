/*
 * Shows a paged list of free-trial products with pull-to-refresh and load-more, and opens related
 * screens from a header bar. Each fetch runs on a background thread that posts the page number and
 * page size and parses the JSON reply into maps with eleven product fields. The thread then
 * messages a main-thread handler, which rebuilds the two-column adapter. Before each fetch, the
 * refresh and load-more callbacks save the shown list and page number, so that a failed request
 * can put both back.
 */
package com.zaldavia.ejiale.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zaldavia.ejiale.xlistview.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FreeTrialActivity extends BaseActivity implements Action,OnClickListener,IXListViewListener{
	private int postion;
	private int p;
	private ImageView iv_community_left;
	private ImageView iv_community_right;
	private XListView lv_community_list;
	private TextView tv_ceping;
	private TextView tv_myceping;
	private int ismark=1;
	FreeTrialAdapter adapter;
	private boolean isAddMore;
    private boolean isReash;
    private TextView tv_title;
    /**
     * Page sent with the next request; it starts at 1 and is reset to 1 on refresh.
     */
    private int pageCurrent=1;
    private int pageSize=30;
    /**
     * Page number saved before a refresh or load-more, written back into pageCurrent when the
     * request fails.
     */
    private int pageShown=1;
    /**
     * List the next adapter is built from; getFreeGoods replaces it with an empty list and fills
     * it from the reply.
     */
    private ArrayList<HashMap<String, Object>> arrlist_collect=new ArrayList<HashMap<String,Object>>();
    /**
     * Rows shown before the current request; the fallback on failure and the base that load-more
     * appends to.
     */
    private ArrayList<HashMap<String, Object>> arrlist_collect_all=new ArrayList<HashMap<String,Object>>();
    /**
     * Set by load-more so the handler scrolls back to where the old rows ended after rebuilding
     * the adapter.
     */
    private boolean isdown;
    private Handler mHandler;
    private  Wating wating=new Wating();
    private View view;
    /**
     * The order matters: findView inflates the header whose views initData and setListen use, and
     * the first fetch starts only after the listeners are set.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_free_trial);
    
        findView();
        initData();
        setListen();
        getFreeGoods();
	}
	@Override
	public void findView() {
		iv_community_left=(ImageView) findViewById(R.id.iv_community_left);
		lv_community_list=(XListView) findViewById(R.id.lv_community_list);
		iv_community_right=(ImageView) findViewById(R.id.iv_community_right);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it is added to the list as a header view, not into the
		// layout.
		view=inflater.inflate(R.layout.layout_free_trial_top, null);
		tv_ceping=(TextView) view.findViewById(R.id.tv_ceping);
		tv_myceping=(TextView) view.findViewById(R.id.tv_myceping);
	}

	@Override
	public void initData() {
		mHandler=new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		lv_community_list.addHeaderView(view);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_community_right.setOnClickListener(this);
		tv_ceping.setOnClickListener(this);
		tv_myceping.setOnClickListener(this);
	}
   
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.iv_community_right:
			Intent intent=new Intent(this, FreeTrialWenhaoActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_ceping:
			 intent=new Intent(this, EvaluationParkActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_myceping:
			 intent=new Intent(this, MyTrialActivity.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Runs on the main thread; what=11 means the lists are ready to show, what=0 means the request
	 * failed. The progress dialog is closed for both.
	 */
	private Handler  ha=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch(msg.what){
			case 11:
				   		adapter=new FreeTrialAdapter(FreeTrialActivity.this,arrlist_collect);
				   		lv_community_list.setAdapter(adapter);
				   		if(isdown){
				   			// postion is the item count before loading, and the adapter holds two
				   			// items per row, so this is the old row count: 7 items give (7+1)/2 =
				   			// 4.
				   			lv_community_list.setSelection((postion+1)/2);
							isdown=false;
				   		}
				   		adapter.notifyDataSetChanged();
				
				break;
			case 0:
				Toast.makeText(FreeTrialActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			}
		}
	};
	/**
	 * Shows a progress dialog, then fetches page pageCurrent on a new thread; the outcome reaches
	 * the handler as message 11 or 0.
	 */
	private void getFreeGoods() {
		
		wating.startProgressDialog(this);
		// Only this page's rows go into the new list; load-more merges them with the saved rows
		// later.
		arrlist_collect=new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res=ConnectWeb.sendPost("http://api.example/ejiale/products/getAllFreeProducts", 
						new String[]{"pageCurrent","pageSize"}, 
						new String[]{pageCurrent+"",pageSize+""});
				System.out.println("    ......      "+res);
				// An empty or null reply puts back the saved list and page and clears both busy
				// flags, so refresh and load-more can run again.
				if(null==res||"".equals(res)){
					arrlist_collect=arrlist_collect_all;
					pageCurrent=pageShown;
					isAddMore=false;
					isReash=false;
					Message message=Message.obtain();
					message.what=0;
					message.obj=res;
					ha.sendMessage(message);
				}else{
					try {
						String hotclick=new JSONObject(res).getString("res");
						String hotclicks=new JSONObject(hotclick).getString("Listdates");
						// The reply can carry the literal text "null" when there are no rows; then
						// no maps are added.
						if(null!=hotclicks&&!"null".equals(hotclicks)){
							
							List<Map<String, String>> hotclickmap=JsonTool.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map=new HashMap<String, Object>();
								map.put("p_price1", hotclickmap.get(i).get("p_price1"));
								map.put("p_imgs", hotclickmap.get(i).get("p_imgs"));
								map.put("p_apply", hotclickmap.get(i).get("p_apply"));
								map.put("p_title", hotclickmap.get(i).get("p_title"));
								map.put("p_date_end", hotclickmap.get(i).get("p_date_end"));
								map.put("p_buy", hotclickmap.get(i).get("p_buy"));
								map.put("p_stock", hotclickmap.get(i).get("p_stock"));
								map.put("p_id", hotclickmap.get(i).get("p_id"));
								map.put("p_price2", hotclickmap.get(i).get("p_price2"));
								map.put("p_free_type", hotclickmap.get(i).get("p_free_type"));
								map.put("p_heibi", hotclickmap.get(i).get("p_heibi"));
								
							  arrlist_collect.add(map);
							  
							}
							}
							// On a refresh isAddMore is false, so the page-1 rows alone replace
							// the list.
							if(isAddMore){
		                         //给adapter添加新的记录
		                         if(arrlist_collect.size()>0){//判断是否有新数据，如果没有就提示数据已经加载完毕
		                         arrlist_collect_all=new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
		                         // Both arms of this index give the current size, so the new rows
		                         // are always appended at the end: 30 saved rows plus 30 new ones
		                         // give 60.
		                         arrlist_collect_all.addAll((arrlist_collect_all.size()-1)<0?0:arrlist_collect_all.size(), arrlist_collect);
		                         arrlist_collect=arrlist_collect_all;
		                         FreeTrialActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(FreeTrialActivity.this, "加载成功", 300).show();
									}
								});
		                         }
		                         else{
		                        	 // Load-more returned no rows, so the list shown before stays
		                        	 // as it is.
		                        	 arrlist_collect=arrlist_collect_all;
		                        	 
		                        	 FreeTrialActivity.this.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(FreeTrialActivity.this, "无更多加载内容", 300).show();
									}
								});
		                        	
		                         }
		                     }
		                  // Cleared on success too, so the next pull gesture is accepted.
		                  isAddMore=false;
		                  isReash=false;
		                  Message message=Message.obtain();
		                  message.what=11;
		                  message.obj=res;
		                  ha.sendMessage(message);
					} catch (Exception e) {
						arrlist_collect=arrlist_collect_all;
						pageCurrent=pageShown;
						isAddMore=false;
						isReash=false;
						Message message=Message.obtain();
						message.what=0;
						message.obj=res;
						ha.sendMessage(message);
					}
				}
				
			}
		}).start();
		
	}
	
	 /**
	  * Hides both pull indicators and stamps the current time as HH:mm:ss on the refresh header.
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
		// Posted with no delay, so this runs later on the main thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh already in progress is not started again; the indicator is still
				// hidden at once by onLoad.
				if(isReash==false){
					isReash=true;
					arrlist_collect_all=arrlist_collect;
					// The current list and page are saved so a failed refresh can restore them.
					pageShown=pageCurrent;
					pageCurrent=1;
					getFreeGoods();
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
				// Ignored while a load-more is pending; otherwise the page advances by one and the
				// old list and its size are saved first.
				if(isAddMore==false){
                  pageShown=pageCurrent;
                  pageCurrent++;
                  isdown=true;
                  arrlist_collect_all=arrlist_collect;
                  // The item count before loading, used by the handler to scroll.
                  postion=arrlist_collect_all.size();
                  isAddMore=true;
                   getFreeGoods();
				}
				onLoad();
			}
		}, 0);
	}
}
