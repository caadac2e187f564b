/*
 * Shows the current user's block list, page by page, in a pull-to-refresh list. onCreate binds the
 * views, reads the user id from the "userinfo" preferences and fetches page 1. Pulling down resets
 * to page 1; pulling up moves to the next page and snapshots the rows already shown.
 * getMyBlackList posts the request on a background thread, turns the rows into maps, merges them
 * with the snapshot when loading more, and messages handler ha, which rebuilds the adapter on the
 * main thread. The flags isReash and isAddMore stop a second refresh or load from starting until
 * the worker clears them.
 */
package com.ac.heipa.mime;

import android.content.Context;
import android.content.SharedPreferences;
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

public class MyBleakListActivity extends BaseActivity implements Action,
        XListView.IXListViewListener, View.OnClickListener {
    private XListView lv_community_list;

    /**
     * Set by load-more so the handler can restore the scroll position after it swaps in a new
     * adapter.
     */
    private boolean isdown;
    private Wating wating = new Wating();

    /**
     * Guards that are set when a refresh or load-more starts and cleared by the worker thread on
     * every outcome.
     */
    private boolean isReash, isAddMore;

    /**
     * pageCurrent is the 1-based page number sent to the server, and pageSize is the number of
     * rows asked for per request.
     */
    private int pageCurrent = 1, pageSize = 30, ismark = 1, postion,p;
    /**
     * arrlist_collect holds the rows the adapter is given; arrlist_collect_all keeps the rows
     * shown before a load-more so they can be merged with the new page.
     */
    private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>(),arrlist_collect_all = new ArrayList<HashMap<String, Object>>();;
    private ImageView back;
    private TextView tv_head_middle;
    private String u_id = "";
	private MyBlackListAdapter adapter=null; 
	private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_black_list);
        findView();
        initData();
        setListen();
        getMyBlackList();
    }

    @Override
    public void findView() {
        lv_community_list = (XListView) findViewById(R.id.lv_community_list);
        tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);
        back = (ImageView) findViewById(R.id.back);
    }

    @Override
    public void initData() {
    	mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
        tv_head_middle.setText("黑名单");

        SharedPreferences sharedPreferences = getSharedPreferences("userinfo",
                Context.MODE_PRIVATE);
        // Falls back to "0" when no id is stored, and that value is still sent with each request.
        u_id = sharedPreferences.getString("u_id", "0");
    }

    @Override
    public void setListen() {
        back.setOnClickListener(this);
    }

    /**
     * Runs right after a request is started, not when it ends, because getMyBlackList returns as
     * soon as its thread is launched.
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
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh already in flight is not restarted, but the header animation is still
				// stopped below.
				if (!isReash) {
					isReash = true;
					// With isAddMore false no merge happens, so the list is replaced by page 1
					// alone.
					pageCurrent = 1;
					getMyBlackList();
				}
				onLoad();
			}
		}, 000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isAddMore) {
					pageCurrent += 1;
					isdown=true;
					isAddMore = true;
					// The copy has to be taken here, because getMyBlackList swaps arrlist_collect
					// for a new empty list before the earlier pages could be read back.
					arrlist_collect_all =new ArrayList<HashMap<String, Object>>(arrlist_collect);
					getMyBlackList();
				}
				onLoad();
			}
		}, 0);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    private void getMyBlackList() {
        wating.startProgressDialog(this);
        arrlist_collect = new ArrayList<HashMap<String, Object>>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = ConnectWeb
                        .sendPost(
                                "http://server.example/app/users/getMyBlackList",
                                new String[] {
                                		"pageCurrent", "pageSize","u_id"},
                                new String[] {
                                		pageCurrent + "", pageSize + "",u_id});
                // A null or empty response is reported as a network error (what 0).
                if (res != null && !"".equals(res)) {
                    try {
                        // The reply nests JSON as text: "res" holds an object whose "Listdates"
                        // holds the row array. A missing key throws and ends in the catch block
                        // below.
                        JSONObject object = new JSONObject(res);
                        String hotclick = object.getString("res");
                        JSONObject object2 = new JSONObject(hotclick);
                        String hotclicks = object2.getString("Listdates");
                        // The literal text "null" means no rows. Message 11 is still sent, so the
                        // adapter is rebuilt.
                        if (hotclicks != null && !"null".equals(hotclicks)) {
                            List<Map<String, String>> hotclickmap = null;
                            hotclickmap = JsonTool.getListByJson(hotclicks,
                                    11);
                            // Each row copies only the four fields the adapter uses.
                            for (int i = 0; i < hotclickmap.size(); i++) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("u_pic", hotclickmap.get(i).get("u_pic"));
                                map.put("u_id", hotclickmap.get(i).get("u_id"));
                                map.put("u_name", hotclickmap.get(i).get("u_name"));
                                map.put("u_tel", hotclickmap.get(i).get("u_tel"));
                                arrlist_collect.add(map);
                            }
                            if (isAddMore) {
                            	 if (arrlist_collect.size() > 0) {
                            		
                                 	// Both branches of the index give the current size, so new
                                 	// rows go at the end. With 30 kept rows and 30 new ones, the
                                 	// list becomes 60.
                                 	arrlist_collect_all.addAll(arrlist_collect_all.size()-1<0?0:arrlist_collect_all.size(), arrlist_collect);
                                 	arrlist_collect = arrlist_collect_all;
                                 	
                                 	runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(MyBleakListActivity.this, "加载成功", 300).show();
										}
									});
                                 } else {
                                	 // An empty page restores the snapshot, so the rows on screen
                                	 // stay unchanged.
                                	 arrlist_collect = arrlist_collect_all;
                                     runOnUiThread(new Runnable() {
         								@Override
         								public void run() {
         									Toast.makeText(MyBleakListActivity.this, "无更多加载内容", 300).show();
         								}
         							});
                                    
                                 }
                            }	
							// The flags are cleared before the handler runs, so the next gesture
							// can start a request at once.
							isAddMore = false;
							isReash = false;
                            Message message = Message.obtain();
                            message.what = 11;
                            message.obj = res;
                            ha.sendMessage(message);
                        } else {
                            if (isAddMore) {
                                // Without this, a load-more that found "null" would leave only the
                                // empty new list.
                                arrlist_collect = arrlist_collect_all;
                            }
                            isAddMore = false;
                            isReash = false;
                            Message message = Message.obtain();
                            message.what = 11;
                            message.obj = res;
                            ha.sendMessage(message);
                        }
                    } catch (Exception e) {
                    	// A parse failure clears the flags, as the other paths do, and reports an
                    	// error.
                    	isAddMore = false;
						isReash = false;
                        Message message = Message.obtain();
                        message.what = 0;
                        message.obj = res;
                        ha.sendMessage(message);
                    }
                } else {
                	isAddMore = false;
					isReash = false;
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = res;
                    ha.sendMessage(message);
                }
            }
        }).start();
    }

  
 
    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and can touch views.
     */
    private Handler ha = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed for every message code.
            wating.stopProgressDialog();
            switch (msg.what) {
                case 11:
                	// The first visible position is read before setAdapter, which shows the list
                	// from the top. It is restored only after a load-more.
                	int first = lv_community_list.getFirstVisiblePosition();
                	adapter=new MyBlackListAdapter(MyBleakListActivity.this, arrlist_collect);
                    lv_community_list.setAdapter(adapter);
                    if (isdown) {
                        lv_community_list.setSelection(first);
                        isdown = false;
                    }
                    	break;
                case 0:
                    Toast.makeText(MyBleakListActivity.this, "网络异常", 100).show();
                    break;
                default:
                    break;
            }
        }

    ;
    };
}
