/*
 * Shows the user's coupons in a pull-to-refresh XListView with two tabs, current and history,
 * chosen by ismark. Each fetch runs on its own thread. The thread posts pageCurrent, pageSize and
 * u_id, parses the "res" then "Listdates" JSON into maps and swaps them into the tab's list field.
 * It then sends message 11 to ha, which binds a new TicketMainAdapter on the UI thread; failures
 * send 0 instead. The isReash and isAddMore flags keep refresh and load-more from overlapping
 * until the worker clears them. Tapping a current coupon can return it as the activity result, and
 * long-pressing a history coupon deletes it and reloads history.
 */
package com.ac.heipa.mime;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TicketMainActivity extends BaseActivity implements Action,OnClickListener,IXListViewListener{

	/**
	 * Result code handed to setResult when a coupon is picked from the current tab.
	 */
	private static final int Ticket = 3;
	ImageView back;
	private TextView tv_ticket_current,tv_ticket_history,tv_head_middle;
	private LinearLayout kong;
	private XListView lv_community_list;
	TicketMainAdapter adapter;
	private Wating wating = new Wating();
	/**
	 * Pages start at 1; every tab switch or refresh resets to 1, and a failed load-more steps it
	 * back by one.
	 */
	private int pageCurrent = 1;
	private int pageSize = 30;
	/**
	 * Volatile because the UI thread sets these flags and the worker threads clear them; while
	 * either is true, onRefresh and onLoadMore do nothing.
	 */
	private volatile boolean isReash;
	private volatile boolean isAddMore;
	/**
	 * 1 means the current tab and 2 the history tab; it picks which fetch runs, which list is
	 * bound and whether click or long-press acts.
	 */
	private int ismark=1;
	/**
	 * Set by onLoadMore so that the next bind scrolls to postion-1 instead of the top; cleared
	 * once used.
	 */
	private boolean isdown;
	private String where,u_id;
	private int postion;
	private int p;
	private View view;
	/**
	 * arrlist_collect is the current tab's list as last loaded, and arrlist_collect_all is where
	 * load-more pages pile up before it is pointed at them.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * Bound to the current tab's adapter and read by the item click handler, so a pick always
	 * indexes the rows on screen.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	/**
	 * History counterparts of arrlist_collect and arrlist_collect_all.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_h = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_h_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * Runs on the main thread and receives every result of the two fetch threads.
	 */
	private Handler ha = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dismisses the progress dialog for every message, so both success and failure end the
			// spinner.
			wating.stopProgressDialog();
			switch(msg.what){
			// A new adapter is built on each bind, which sends the list back to the top; the
			// isdown branch then restores the position, e.g. a first page of 30 rows gives postion
			// 30 and setSelection(29).
			case 11:
				if(ismark==1){
					// This shares the list object rather than copying it, so later clicks see
					// exactly what was bound.
					arrlist_shown = arrlist_collect;
					// An empty result hides the list and shows the kong placeholder instead.
					if(arrlist_collect.size()==0){
						kong.setVisibility(View.VISIBLE);
						lv_community_list.setVisibility(View.GONE);
					}else{
						kong.setVisibility(View.GONE);
						lv_community_list.setVisibility(View.VISIBLE);
						adapter = new TicketMainAdapter(TicketMainActivity.this, arrlist_shown);
						lv_community_list.setAdapter(adapter);
						if(isdown){
							lv_community_list.setSelection(postion-1);
							isdown = false;
						}
						adapter.notifyDataSetChanged();
					}
				}else{
					if(arrlist_collect_h.size()==0){
						kong.setVisibility(View.VISIBLE);
						lv_community_list.setVisibility(View.GONE);
					}else{
						kong.setVisibility(View.GONE);
						lv_community_list.setVisibility(View.VISIBLE);
						adapter = new TicketMainAdapter(TicketMainActivity.this, arrlist_collect_h);
						lv_community_list.setAdapter(adapter);
						if(isdown){
							lv_community_list.setSelection(postion-1);
							isdown = false;
						}
						adapter.notifyDataSetChanged();
					}
				}
				
				break;
			// Sent by the fetch threads when the response is empty or cannot be parsed.
			case 0:
				Toast.makeText(TicketMainActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			default: break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_main);
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		// "0" stands in as the user id when none has been stored.
		u_id = sp.getString("u_id", "0");
		where = this.getIntent().getExtras().getString("where");
		findView();
		initData();
		setListen();

		// The current tab is loaded first; its label colours come from the layout until a tab is
		// clicked.
		getDangqianTicket();
	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		tv_ticket_current = (TextView) findViewById(R.id.tv_ticket_current);
		tv_ticket_history = (TextView) findViewById(R.id.tv_ticket_history);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);
		kong = (LinearLayout) findViewById(R.id.kong);
	}

	@Override
	public void initData() {
		tv_head_middle.setText("我的优惠券");
		// mHandler lets onRefresh and onLoadMore post their work back onto the main thread.
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		// Turns on the footer that triggers onLoadMore.
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		tv_ticket_current.setOnClickListener(this);
		tv_ticket_history.setOnClickListener(this);
		lv_community_list.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position is shifted down by one before indexing, so row 1 maps to item 0.
				if(where.equals("1")&&ismark==1){
					Intent data = new Intent();
			   	    Bundle bundle = new Bundle();
			   	    bundle.putString("c_id", arrlist_shown.get(arg2-1).get("c_id")+"");
			   	    bundle.putString("c_value1", arrlist_shown.get(arg2-1).get("c_value1")+"");
			   	    bundle.putString("c_value2", arrlist_shown.get(arg2-1).get("c_value2")+"");
			   	    data.putExtras(bundle);
			   	   // The caller gets code 3 with c_id, c_value1 and c_value2 as strings; a missing
			   	   // value arrives as "null".
			   	   TicketMainActivity.this.setResult(Ticket, data);
			   	    finish();
				}
				
			}
		});
		lv_community_list.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Delete is offered only on the history tab, but the long-press is consumed on
				// both tabs.
				if(ismark==2){
					new AlertDialog.Builder(TicketMainActivity.this).setTitle("确认")
					.setMessage("确定要删除该优惠券吗？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
				       // The chosen id goes into a field because the delete thread reads it from
				       // there.
				       end_c_id = arrlist_collect_h.get(position-1).get("c_id")+"";
				       DeleteJiLu();
						}
					}).setNegativeButton("否", null).show();
				}
				return true;
			}
		});
	}

	  /**
	   * Posts c_id and u_id on a worker thread. OK_SEND, carrying the raw body, is sent only when
	   * "res" is non-empty and "state" is "true"; any other outcome, including a parse exception,
	   * sends ERROR.
	   */
	  private void DeleteJiLu(){
		  wating.startProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String sWebPage = ConnectWeb.sendPost("http://shop.example/app/products/delCoupons", new String[] {"c_id","u_id"},
							new String[] { end_c_id, u_id});
					if (sWebPage != null && !"".equals(sWebPage)) {
						try {
							JSONObject jo = new JSONObject(sWebPage);
							String join_state = jo.getString("res");
							String state = jo.getString("state");
							if (!"".equals(join_state) && "true".equals(state)) {
								Message message = Message.obtain();
								message.obj = sWebPage;
								message.what = OK_SEND;
								handler.sendMessage(message);
							} else {
								Message message = Message.obtain();
								message.what = ERROR;
								handler.sendMessage(message);
							}
						}  catch (Exception e) {
							Message message = Message.obtain();
							message.what = ERROR;
							handler.sendMessage(message);
						}
					} else {
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
				}
			}).start();
	}
	private final int ERROR = 2, OK_SEND = 3, OK_LOGIN_F = 5;
	private String end_c_id;
	/**
	 * Handles the delete results; it runs on the main thread, so it can show toasts and reload
	 * directly.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			JSONObject jo;
			String res = "";
			switch (msg.what) {
			case ERROR:
				Toast.makeText(TicketMainActivity.this, "网络异常！", 300).show();
			break;
			case OK_LOGIN_F:
				Toast.makeText(getApplicationContext(), "用户名或密码错误", 300).show();
				break;
			case OK_SEND:
				res = msg.obj + "";
				try {
					jo = new JSONObject(res);
					// Only "2000" counts as a deletion; on success the history tab reloads from
					// page 1 and is highlighted.
					if(jo.getString("res").equals("2000")){
						Toast.makeText(TicketMainActivity.this, "删除成功！", 300).show();
						ismark=2;
						pageCurrent = 1;
						getLishiTicket();
						tv_ticket_current.setTextColor(getResources().getColor(R.color.real_black));
						tv_ticket_history.setTextColor(getResources().getColor(R.color.orange));
					}else{
						Toast.makeText(TicketMainActivity.this, "删除失败，请重试!", 300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default: break;
			}
			
			}
	};
	
	
	/**
	 * Each tab switch resets paging to page 1 before fetching and moves the orange highlight to
	 * the tapped label.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.tv_ticket_current:
			ismark=1;
			pageCurrent = 1;
			getDangqianTicket();
			tv_ticket_current.setTextColor(getResources().getColor(R.color.orange));
			tv_ticket_history.setTextColor(getResources().getColor(R.color.real_black));
			break;
		case R.id.tv_ticket_history:
			ismark=2;
			pageCurrent = 1;
			getLishiTicket();
			tv_ticket_current.setTextColor(getResources().getColor(R.color.real_black));
			tv_ticket_history.setTextColor(getResources().getColor(R.color.orange));
			break;
		default: break;
		}
	}
	
	/**
	 * 获取当前优惠券
	 */
	private void getDangqianTicket(){
			// The dialog started here is closed by ha, whatever message the thread sends.
			wating.startProgressDialog(this);
			// Each call gets its own list, which the thread fills and which becomes the tab's data
			// on a plain (non-load-more) fetch.
			final ArrayList<HashMap<String, Object>> newList = new ArrayList<HashMap<String, Object>>();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// pageCurrent is read when the thread runs, after onLoadMore or a tab switch
					// has already set it.
					String sWebPage = ConnectWeb.sendPost("http://shop.example/app/coupon/getMyCouponCurr",new String[] {"pageCurrent","pageSize","u_id"},
							new String[] {pageCurrent+"",pageSize+"",u_id});
					if (sWebPage != null && !"".equals(sWebPage)) {
						try {
							JSONObject jo = new JSONObject(sWebPage);
							String hotclick = jo.getString("res");
							String hotclicks = new JSONObject(hotclick).getString("Listdates");
							// A "null" Listdates means no records: a load-more keeps the
							// accumulated list, and anything else leaves the tab empty.
							// pageCurrent is not stepped back here.
							if(hotclicks==null||"null".equals(hotclicks)){
								if (isAddMore) {
									arrlist_collect = arrlist_collect_all;
								} else {
									arrlist_collect = newList;
								}
								isAddMore = false;
								isReash = false;
								ha.sendEmptyMessage(11);
							}else{
								List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
								for (int i = 0; i < hotclickmap.size(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("c_end", hotclickmap.get(i).get("c_end"));
									map.put("c_value2", hotclickmap.get(i).get("c_value2"));
									map.put("c_value1", hotclickmap.get(i).get("c_value1"));
									map.put("c_id", hotclickmap.get(i).get("c_id"));
									map.put("c_begin", hotclickmap.get(i).get("c_begin"));
									newList.add(map);
								}
								if (isAddMore) {
										if (newList.size() > 0) {
											// Both branches of the index give the current size (0
											// when empty, 30 after one full page), so the new page
											// is appended at the end.
											arrlist_collect_all.addAll(arrlist_collect_all.size() - 1 < 0? 0: arrlist_collect_all.size(), newList);
											arrlist_collect = arrlist_collect_all;
											// Toasts must be shown from the UI thread, so the
											// worker posts them through runOnUiThread.
											runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(TicketMainActivity.this, "加载成功", 300).show();
												}
											});
										} else {
											arrlist_collect = arrlist_collect_all;
											runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(TicketMainActivity.this, "无更多加载内容", 300).show();
												}
											});
										}
									} else {
										arrlist_collect = newList;
									}
								// Flags are cleared before the message is sent, so the next
								// refresh or load-more may start.
								isAddMore = false;
								isReash = false;
								Message message = Message.obtain();
								message.what = 11;
								message.obj = sWebPage;
								ha.sendMessage(message);
							}
						}  catch (Exception e) {
							// A failed load-more steps the page back, e.g. from 2 to 1, so the
							// next attempt asks for page 2 again.
							if (isAddMore) {
								pageCurrent = pageCurrent - 1;
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 0;
							message.obj = sWebPage;
							ha.sendMessage(message);
						}
					} else {
						if (isAddMore) {
							pageCurrent = pageCurrent - 1;
						}
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = sWebPage;
						ha.sendMessage(message);
					}
				}
			}).start();	
	}
	
	
	/**
	 * 获取历史优惠券
	 */
	private void getLishiTicket(){
			wating.startProgressDialog(this);
			// Works like getDangqianTicket but fills the history lists, and each item also carries
			// c_isused.
			final ArrayList<HashMap<String, Object>> newList_h = new ArrayList<HashMap<String, Object>>();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String sWebPage = ConnectWeb.sendPost("http://shop.example/app/coupon/getMyCouponHis",new String[] {"pageCurrent","pageSize","u_id"},
							new String[] {pageCurrent+"",pageSize+"",u_id});
					if (sWebPage != null && !"".equals(sWebPage)) {
						try {
							JSONObject jo = new JSONObject(sWebPage);
							String hotclick = jo.getString("res");
							String hotclicks = new JSONObject(hotclick).getString("Listdates");
							if(hotclicks==null||"null".equals(hotclicks)){
								if (isAddMore) {
									arrlist_collect_h = arrlist_collect_h_all;
								} else {
									arrlist_collect_h = newList_h;
								}
								isAddMore = false;
								isReash = false;
								ha.sendEmptyMessage(11);
							}else{
								List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
								for (int i = 0; i < hotclickmap.size(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("c_end", hotclickmap.get(i).get("c_end"));
									map.put("c_value2", hotclickmap.get(i).get("c_value2"));
									map.put("c_value1", hotclickmap.get(i).get("c_value1"));
									map.put("c_id", hotclickmap.get(i).get("c_id"));
									map.put("c_begin", hotclickmap.get(i).get("c_begin"));
									map.put("c_isused", hotclickmap.get(i).get("c_isused"));
									newList_h.add(map);
								}
								if (isAddMore) {
										if (newList_h.size() > 0) {
											// As in the current tab, both branches of the index
											// equal the list size, so rows are appended.
											arrlist_collect_h_all.addAll(arrlist_collect_h_all.size() - 1 < 0? 0: arrlist_collect_h_all.size(), newList_h);
											arrlist_collect_h = arrlist_collect_h_all;
											runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(TicketMainActivity.this, "加载成功", 300).show();
												}
											});
										} else {
											arrlist_collect_h = arrlist_collect_h_all;
											runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(TicketMainActivity.this, "无更多加载内容", 300).show();
												}
											});
										}
									} else {
										arrlist_collect_h = newList_h;
									}
								isAddMore = false;
								isReash = false;
								Message message = Message.obtain();
								message.what = 11;
								message.obj = sWebPage;
								ha.sendMessage(message);
							}
						}  catch (Exception e) {
							if (isAddMore) {
								pageCurrent = pageCurrent - 1;
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 0;
							message.obj = sWebPage;
							ha.sendMessage(message);
						}
					} else {
						if (isAddMore) {
							pageCurrent = pageCurrent - 1;
						}
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = sWebPage;
						ha.sendMessage(message);
					}
				}
			}).start();
	}
	

	 private Handler mHandler;
	 /**
	  * Stops both the header and footer indicators and stamps the time as HH:mm:ss. Callers run it
	  * right after starting a fetch, not when the data arrives.
	  */
	 private void onLoad() {
	        lv_community_list.stopRefresh();
	        lv_community_list.stopLoadMore();
	        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
	        String time = dateFormat.format(System.currentTimeMillis());
	        lv_community_list.setRefreshTime(time);
	    }
	 
	 public void onRefresh() {
	        // A zero delay still defers the work to a later main-thread turn, after the list's own
	        // callback returns.
	        mHandler.postDelayed(new Runnable() {
	            public void run() {
					// A pull while any load is running only resets the indicators; no fetch is
					// started.
					if (!isReash && !isAddMore) {
						isReash = true;
						pageCurrent = 1;
							switch (ismark) {
							case 1:
								getDangqianTicket();
								break;
								
							case 2:
								getLishiTicket();
								break;

							default: break;
							}
					
					}
	                onLoad();
	            }
	        }, 0);
	    }

	    public void onLoadMore() {
	        mHandler.postDelayed(new Runnable() {
	            public void run() {
						if (!isAddMore && !isReash) {
							// The page is advanced before fetching and stepped back by the worker
							// if the request fails.
							pageCurrent = pageCurrent + 1;
							isdown = true;
							isAddMore = true;
							switch (ismark) {
							case 1:
								// A copy of the current rows becomes the base that the next page
								// is appended to. postion records the old count so the bind can
								// scroll back to it.
								arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
								postion = arrlist_collect_all.size();
								getDangqianTicket();
								break;
								
							case 2:
								arrlist_collect_h_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_h);
								postion = arrlist_collect_h_all.size();
								getLishiTicket();
								break;

							default: break;
							}
						
						}
	                onLoad();
	            }
	        }, 0);
	    }
}
