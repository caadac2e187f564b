/*
 * Shows the signed-in user's fans as a paged, pull-to-refresh list. onCreate reads u_id from the
 * "userinfo" preferences, binds the views and listeners, and loads page 1. getFenSi posts the
 * request on a worker thread, turns the "Listdates" array into row maps and hands the rows to
 * messageHandler, which rebinds the list on the main thread. A refresh resets to page 1. A
 * load-more advances the page, copies the shown rows and appends the next page to that copy, and
 * the flags isReash and isAddMore keep those two requests from overlapping. Tapping a row opens
 * TieziPersonalDetailActivity for that fan's u_id.
 */
package com.ac.heipa.mime;

import android.app.Activity;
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
import com.zaldavia.ejiale.tiezi.TieziPersonalDetailActivity;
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
 * 我的粉 丝
 * */

public class FenSiActivity extends Activity implements Action,View.OnClickListener, XListView.IXListViewListener{
	/**
	 * Picks which list the refresh and load-more switches fetch; only the value 1 calls getFenSi.
	 */
	private int ismark = 1;
	private XListView lv_community_fensi_list;
	private ImageView iv_community_fensi_left;
	private FenSiMainAdapter adapter;
	private String u_id;
	private TextView fensiguanzhu_title;
	private Wating wating = new Wating();
	/**
	 * Rows currently bound to the list, each holding u_name, u_login_date, u_id, u_pic and
	 * t_title; messageHandler replaces the whole list on every successful load.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_community_fensi_all);
		// A missing id falls back to "0", which is still sent as the u_id parameter.
		u_id = this.getSharedPreferences("userinfo", MODE_PRIVATE).getString("u_id", "0");
		// The views must be looked up before setListener and initData touch them, or those calls
		// would hit null fields.
		fillDate();
		setListener();
		initData ();
		getFenSi();
	}
	
	private void setListener() {
		iv_community_fensi_left.setOnClickListener(this);
		lv_community_fensi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent = new Intent(FenSiActivity.this,TieziPersonalDetailActivity.class);
				Bundle bundle = new Bundle();
				// The click position is reduced by one before indexing arrlist_collect, so
				// position 1 opens row 0; a missing id becomes the text "null" through the +""
				// conversion.
				bundle.putString("u_id", arrlist_collect.get(arg2-1).get("u_id")+"");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void fillDate() {
		fensiguanzhu_title = (TextView)findViewById(R.id.fensiguanzhu_title);
		fensiguanzhu_title.setText("粉丝");
		iv_community_fensi_left = (ImageView)findViewById(R.id.iv_community_fensi_left);
		lv_community_fensi_list = (XListView)findViewById(R.id.lv_community_fensi_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_fensi_left://左上角返回
			finish();
			break;

		default:
			break;
		}
		
	}
	/**
	 * pageCurrent is 1-based and is read by the request thread and changed on the main thread.
	 */
	private int pageCurrent = 1;
	private int pageSize = 20;
	private Handler mHandler;
	
	@Override
	public void initData() {
		// Created on the main thread, so the runnables posted from onRefresh and onLoadMore run
		// there.
		mHandler = new Handler();
		lv_community_fensi_list.setXListViewListener(this);
		lv_community_fensi_list.setPullLoadEnable(true);
	}
	/**
	 * Runs on the main thread and always closes the progress dialog first. A what of 0 means a
	 * failed or unusable response, and 11 means msg.obj holds the list to show.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			// A failed load-more undoes the increment from onLoadMore; e.g. a failed request for
			// page 3 leaves pageCurrent at 2, so the next pull asks for page 3 again.
			if (msg.what == 0 && isAddMore) {
				--pageCurrent;
			}
			isAddMore = false;
			isReash = false;
			switch (msg.what) {
			case 0:
				Toast.makeText(FenSiActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				isdown = false;
				break;
			case 11:
				// The delivered list becomes arrlist_collect and a new adapter is built around it,
				// so rows from a refresh or a merged load-more both appear.
				arrlist_collect = (ArrayList<HashMap<String, Object>>) msg.obj;
				adapter = new FenSiMainAdapter(FenSiActivity.this,arrlist_collect);
				lv_community_fensi_list.setAdapter(adapter);
				// isdown is set only by onLoadMore, so after a merged load the list scrolls to
				// postion-1, the last row shown before; with 20 old rows it selects index 19.
				if(isdown){
					lv_community_fensi_list.setSelection(postion-1);
					isdown = false;
				}
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	private void getFenSi() {
		wating.startProgressDialog(FenSiActivity.this);
		// A fresh list per request, filled on the worker thread and never shared with an earlier
		// call.
		final ArrayList<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// This is a blocking network call, so it runs off the main thread; pageSize and
				// pageCurrent are read when the thread runs, not when it was started.
				String res = ConnectWeb.sendPost("http://api.example/ejiale/users/getMyFenSi",
						new String[] { "pageSize", "pageCurrent", "u_id" },
						new String[] { pageSize + "", pageCurrent + "", u_id});
				// Every exit sends a message, and messageHandler clears both busy flags so
				// onRefresh and onLoadMore can fire again.
				if (res == null || "".equals(res)) {
					// 异常
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					messageHandler.sendMessage(message);
					return;
				}
				try {
					JSONObject jObject = new JSONObject(res);
					// The payload arrives as a string under "res" and is parsed a second time
					// before "Listdates" is read; a literal "null" there counts as no data.
					String jsonsss = jObject.getString("res");
					JSONObject json = new JSONObject(jsonsss);
					String hotclicks = json.getString("Listdates");
					if (hotclicks == null || "null".equals(hotclicks)) {
						// 异常
						Message message = Message.obtain();
						message.what = 0;
						message.obj = res;
						messageHandler.sendMessage(message);
						return;
					}
					List<Map<String, String>> hotclickmap = JsonTool
							.getListByJson(hotclicks, 14); 
					for (int i = 0; i < hotclickmap.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("u_name",hotclickmap.get(i).get("u_name"));
						map.put("u_login_date", hotclickmap.get(i).get("u_login_date"));
						map.put("u_id", hotclickmap.get(i).get("u_id"));
						map.put("u_pic", hotclickmap.get(i).get("u_pic"));
						map.put("t_title", hotclickmap.get(i).get("t_title"));
						newList.add(map);
					}
					ArrayList<HashMap<String, Object>> result = newList;
					// On the first load or a refresh, the new page replaces the list. On
					// load-more, it is appended after the rows copied in onLoadMore. The index
					// expression always equals the current size, so 20 old rows plus 20 new sends
					// 40.
					if (isAddMore) {
						if (newList.size() > 0) {
							arrlist_collect_all.addAll(arrlist_collect_all.size()-1 < 0 ? 0: arrlist_collect_all.size(),newList);
							result = arrlist_collect_all;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(FenSiActivity.this, "加载成功", 300).show();
								}
							});
						}else{
							result = arrlist_collect_all;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(FenSiActivity.this, "加载成功", 300).show();
								}
							});
						}
					}
					Message message = Message.obtain();
					message.what = 11;
					message.obj = result;
					messageHandler.sendMessage(message);
				} catch (Exception e) {
					Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					messageHandler.sendMessage(message);
				}
			}
		}).start();
	}
	/**
	 * True while a refresh request is pending.
	 */
	private boolean isReash;

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Ignore a refresh while any request is still in flight. A refresh always restarts
				// from page 1.
				if (isReash == false && isAddMore == false) {
					isReash = true;
					pageCurrent = 1;
					switch (ismark) {
					case 1:
						getFenSi();
						break;

					default:
						break;
					}

				}
				// onLoad runs whether or not a request started, so the pull indicators close right
				// away rather than when data arrives.
				onLoad();
			}
		}, 0);

	}
	/**
	 * Stops both the refresh and load-more indicators and stamps the header with the current time
	 * as HH:mm:ss.
	 */
	private void onLoad() {
		lv_community_fensi_list.stopRefresh();
		lv_community_fensi_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(Long.valueOf(System.currentTimeMillis()));
		lv_community_fensi_list.setRefreshTime(time);
	}
	
	/**
	 * isAddMore is true while a load-more request is pending; postion holds the row count before
	 * it, and isdown asks messageHandler to scroll there.
	 */
	private boolean isAddMore;
	private int postion;
	private boolean isdown;
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAddMore == false && isReash == false) {
					// The page number advances before the request and is rolled back if the
					// request fails.
					++pageCurrent;
					isdown = true;
					isAddMore = true;
					switch (ismark) {
					case 1:
						// Keep a copy of the rows shown so far, because getFenSi appends the
						// next page to it.
						arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
						postion = arrlist_collect_all.size();
						getFenSi();
						break;
					default:
						break;
					}

				}
				onLoad();
			}
		}, 0);

	}
	/**
	 * The shown rows plus appended pages; getFenSi reads it only while isAddMore is true.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	@Override
	public void findView() {
	}
	@Override
	public void setListen() {
	}
}
