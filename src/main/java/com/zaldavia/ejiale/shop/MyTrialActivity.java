/*
 * Lists the user's free-trial applications in a pull-to-refresh list, filtered by four status
 * tabs, and lets rows be deleted. getMyceping posts page, page size, user id and o_type on a
 * worker thread, rebuilds arrlist_collect from the reply and messages ha, which binds a fresh
 * MyTrialAdapter on the main thread. Tab clicks, refresh, load-more and a successful delete all
 * end in getMyceping. A refresh is blocked while isReash or isAddMore is set, and a load-more is
 * blocked while isAddMore is set; both flags are cleared on every worker outcome.
 */
package com.zaldavia.ejiale.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class MyTrialActivity extends BaseActivity implements Action,View.OnClickListener,XListView.IXListViewListener{
	MyTrialAdapter adapter;
	private XListView lv_community_list;
	private ImageView iv_community_left;
	private TextView tv_all,tv_sqz,tv_sqcg,tv_sqsb;//全部,申请中，申请成功,申请失败
	/**
	 * isdown asks the next rebuild to scroll back to the old end of the list; isAddMore and
	 * isReash mark a load-more or refresh request in flight.
	 */
	private boolean isdown,isAddMore,isReash;
	/**
	 * postion is the row count shown when load-more began, used for that scroll.
	 */
	private int p,postion;
	/**
	 * The default "-1" is the filter tv_all sets; the other tabs send "0", "1" and "2".
	 */
	private String u_id,o_type="-1";
	private int  pageCurrent=1, pageSize=30,ismark = 1;
	private Handler mHandler;
	/**
	 * arrlist_collect is replaced, not cleared, at each request; arrlist_collect_all is the copy a
	 * load-more page is appended to; arrlist_shown is the list delete positions index into.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	private Wating wating = new Wating();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_trial);
		// Read once; "0" when no user id is stored.
		u_id = getSharedPreferences("userinfo",MODE_PRIVATE).getString("u_id", "0");
		findView();
		initData();
		setListen();
		getMyceping();
	}
	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_sqz = (TextView) findViewById(R.id.tv_sqz);
		tv_sqcg = (TextView) findViewById(R.id.tv_sqcg);
		tv_sqsb = (TextView) findViewById(R.id.tv_sqsb);
	}

	@Override
	public void initData() {
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		tv_all.setOnClickListener(this);
		tv_sqz.setOnClickListener(this);
		tv_sqcg.setOnClickListener(this);
		tv_sqsb.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only delete buttons carry an Integer tag; other cases never read it.
		Object object = v.getTag();
		switch (v.getId()) {
		case R.id.iv_community_left:
			this.finish();
			break;
		// Delete clicks come from adapter rows, whose tag holds the row position set in getView.
		// That position indexes the shown rows (arrlist_shown) to find p_id.
		case R.id.tv_delete:
			if (object != null && object instanceof Integer) {
				int i = (Integer) object;
				removecollect(u_id, arrlist_shown.get(i).get("p_id")+"", i);
			}
			break;
		// Each tab turns itself orange, greys the other three, sets its filter and reloads from
		// page 1.
		case R.id.tv_all:
			tv_all.setTextColor(getResources().getColor(R.color.orange));
			tv_sqz.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			tv_sqcg.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			tv_sqsb.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			o_type = "-1";
			pageCurrent = 1;
			getMyceping();
			break;
		case R.id.tv_sqz:
			tv_all.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			tv_sqz.setTextColor(getResources().getColor(R.color.orange));
			tv_sqcg.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			tv_sqsb.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			o_type = "0";
			pageCurrent = 1;
			getMyceping();
			break;
		case R.id.tv_sqcg:
			tv_all.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			tv_sqz.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			tv_sqcg.setTextColor(getResources().getColor(R.color.orange));
			tv_sqsb.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			o_type = "1";
			pageCurrent = 1;
			getMyceping();
			break;
		case R.id.tv_sqsb:
			tv_all.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			tv_sqz.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			tv_sqcg.setTextColor(getResources().getColor(R.color.deep_deep_gray));
			tv_sqsb.setTextColor(getResources().getColor(R.color.orange));
			o_type = "2";
			pageCurrent = 1;
			getMyceping();
			break;
		default:
			break;
		}
	}
    /**
     * Worker thread posts u_id and p_id to the remove endpoint. The reply's res value goes to ha
     * as message 1133, and an empty, null or unparsable reply as message 0, so every path stops
     * the progress dialog started here.
     */
    private void removecollect(final String u_id, final String p_id,final int posstion){
    	wating.startProgressDialog(MyTrialActivity.this);
        new Thread(new Runnable() {
    		@Override
    		public void run() {
    			String[] key = { "u_id","p_id" };
    			String[] value = { u_id,p_id };
    			String res = ConnectWeb.sendPost("http://shop.example/ejiale/products/remove",
    					key, value);
				if (res != null && !"".equals(res)) {
	    			try {
						JSONObject js = new JSONObject(res);
						String hotclick = js.getString("res");
						isAddMore = false;
						isReash = false;
						Message msg = Message.obtain();
					    msg.what = 1133;//监听
					    msg.obj= hotclick;
					    ha.sendMessage(msg);
					} catch (Exception e) {
						isAddMore = false;
						isReash = false;
						Message msg = Message.obtain();
					    msg.what = 0;
					    msg.obj = res;
					    ha.sendMessage(msg);   
					}
				}else{
					isAddMore = false;
					isReash = false;
					Message msg = Message.obtain();
					msg.what = 0;
				    msg.obj = res;
				    ha.sendMessage(msg);
				}
    		}
        }).start();
    }
	/**
	 * Created on the main thread, so handleMessage runs there and stops the dialog before handling
	 * any message.
	 */
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what){
				case 1133:
					String success = (String)msg.obj;
					// Only res "2000" triggers a reload, which keeps the current o_type and
					// pageCurrent and replaces the list with that one page.
					if("2000".equals(success)){
						getMyceping();
					}else{
						Toast.makeText(MyTrialActivity.this, "服务器繁忙，请稍后再试", 200).show();
					}
					break;
				case 11:
					// A new adapter per result; arrlist_shown follows it so delete positions match
					// the rows drawn.
					arrlist_shown = arrlist_collect;
					adapter = new MyTrialAdapter(MyTrialActivity.this,arrlist_shown);
					lv_community_list.setAdapter(adapter);
					// With 30 old rows postion is 30, so the list scrolls to index 29, the last
					// row seen before load-more.
					if(isdown){
						lv_community_list.setSelection(postion - 1);
						isdown = false;
					}
					// The adapter attaches this listener only when it inflates a row, so it must
					// be set before the list lays out its rows.
					adapter.setOnDelete(MyTrialActivity.this);
					adapter.notifyDataSetChanged();
					break;
				case 0:
					Toast.makeText(MyTrialActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
					break;
				default:
					break;
				}
      }
    };
    /**
     * Keeps the current rows in shown and starts an empty arrlist_collect for the worker to fill.
     * On success the page is merged when isAddMore is set and message 11 follows; on failure shown
     * is restored and message 0 follows.
     */
    private void getMyceping(){
    	wating.startProgressDialog(MyTrialActivity.this);
    	final ArrayList<HashMap<String, Object>> shown = arrlist_collect;
    	arrlist_collect = new ArrayList<HashMap<String,Object>>();
        new Thread(new Runnable() {
    		@Override
    		public void run() {
    			String[] key = { "pageCurrent","pageSize","u_id","o_type"};
    			String[] value = { pageCurrent+"",pageSize+"",u_id,o_type };
    			String res = ConnectWeb.sendPost("http://shop.example/ejiale/products/getMyAllFreeProducts",
    					key, value);
				if (res != null && !"".equals(res)) {
	    			try {
						JSONObject js = new JSONObject(res);
						String hotclick = js.getString("res");
						String hotclicks = new JSONObject(hotclick).getString("Listdates");
						// A Listdates value of the text "null" skips parsing, giving an empty
						// list, or on load-more the rows already loaded.
						if(hotclicks!= null && !("null").equals(hotclicks)){
							List<Map<String, String>> hotclickmap = JsonTool
									.getListByJson(hotclicks, 11);
							for (int i = 0; i < hotclickmap.size(); i++) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("p_price1",hotclickmap.get(i).get("p_price1"));//原价
								map.put("p_imgs",hotclickmap.get(i).get("p_imgs"));//图片
								map.put("p_apply",hotclickmap.get(i).get("p_apply"));//申请
								map.put("p_title",hotclickmap.get(i).get("p_title"));//标题
								map.put("p_date_end",hotclickmap.get(i).get("p_date_end"));//试用结束时间
								map.put("p_buy",hotclickmap.get(i).get("p_buy"));
								map.put("p_free_type",hotclickmap.get(i).get("p_free_type"));
								map.put("p_stock",hotclickmap.get(i).get("p_stock"));//库存
								map.put("p_heibi",hotclickmap.get(i).get("p_heibi"));
								map.put("p_id",hotclickmap.get(i).get("p_id"));
								map.put("p_price2",hotclickmap.get(i).get("p_price2"));//现价
								arrlist_collect.add(map);
							}
							if (isAddMore) {
								if (arrlist_collect.size() > 0) {
									// The index works out to the buffer's size either way (0 when
									// empty, 30 for 30 rows), so the page is appended; 30 old rows
									// plus 12 new give 42.
									arrlist_collect_all.addAll(
											(arrlist_collect_all.size() - 1) < 0 ? 0: arrlist_collect_all.size(),arrlist_collect);
									arrlist_collect = arrlist_collect_all;
									MyTrialActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(MyTrialActivity.this,"加载成功" , 300).show();
										}
									});
								} else {
									arrlist_collect = arrlist_collect_all;
									MyTrialActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(MyTrialActivity.this,
													"无更多加载内容", 300).show();
										}
									});
								}
							}
							isAddMore = false;
							isReash = false;
							Message msg = Message.obtain();
						    msg.what = 11;//监听
						    msg.obj= res;
						    ha.sendMessage(msg);
						}else{
							if (isAddMore) {
								arrlist_collect = arrlist_collect_all;
							}
							isAddMore = false;
							isReash = false;
							Message msg = Message.obtain();
						    msg.what = 11;
						    msg.obj= res;
						    ha.sendMessage(msg);
						}
					} catch (Exception e) {
						// A failed load-more undoes its page increment and skips the scroll, so
						// the next load-more asks for the same page.
						arrlist_collect = shown;
						if (isAddMore) {
							pageCurrent--;
							isdown = false;
						}
						isAddMore = false;
						isReash = false;
						Message msg = Message.obtain();
					    msg.what = 0;
					    msg.obj = res;
					    ha.sendMessage(msg);   
					}
				}else{
					arrlist_collect = shown;
					if (isAddMore) {
						pageCurrent--;
						isdown = false;
					}
					isAddMore = false;
					isReash = false;
					Message msg = Message.obtain();
					msg.what = 0;
				    msg.obj = res;
				    ha.sendMessage(msg);
				}
    		}
        }).start();
    }
	/**
	 * Stops the refresh header and load-more footer and stamps the time as HH:mm:ss.
	 */
	private void onLoad() {
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		String date = format.format(System.currentTimeMillis());
		lv_community_list.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// onLoad runs right after the request starts, not when its reply arrives.
				if(!isReash && !isAddMore){
				     isReash = true;
				     pageCurrent = 1;
				     getMyceping();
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
				// Copies the shown rows into arrlist_collect_all before the request so getMyceping
				// can append to them.
				if(!isAddMore){
				     pageCurrent++;
			 	     isdown = true;
			 	     arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
			 	     postion = arrlist_collect_all.size();
			 	     isAddMore = true;
			 	     getMyceping();
			     }
			     onLoad();
			}
		}, 0);
	}
}
