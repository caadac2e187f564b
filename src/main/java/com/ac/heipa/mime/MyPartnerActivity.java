/*
 * Shows a paged list of partners for the stored user, filtered by a tier chosen with three radio
 * buttons, and puts each tier's headcount on those buttons. onCreate reads u_id, wires the views,
 * then starts the list request and the count request together. Each request runs on its own thread
 * and sends a Message to ha, which runs on the UI thread: what 11 rebinds the list, 22 relabels
 * the buttons and 0 shows a network toast. The flags isReash and isAddMore stop refresh and
 * load-more from overlapping, and load-more appends the next page to a copy of the current list.
 */
package com.ac.heipa.mime;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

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
 * 我的合伙人界面
 */
public class MyPartnerActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	private ImageView back;
	private RadioButton rb_one;
	private RadioButton rb_two;
	private RadioButton rb_three;
	private RadioButton rb_four;
	private RadioButton rb_five;
	private RadioButton rb_six;
	
	/**
	 * Started by each request and stopped in ha on every incoming message, whichever request sent
	 * it.
	 */
	private Wating wating = new Wating();
	/**
	 * One-based page number sent with each list request; tab switches and refresh reset it to 1,
	 * load-more increments it, and a failed load-more decrements it again.
	 */
	private int pageCurrent = 1;
	private int pageSize = 30;
	
	private XListView lv_community_all_list;
	MyPartnerAdapter adapter ;
	private Handler mHandler;
	private int p;
	/**
	 * List size just before a load-more, used after the append to scroll back; with 30 rows shown
	 * it is 30 and the list jumps to row 29.
	 */
	private int postion;
	private int ismark=1;
	/**
	 * Set by load-more so the next what-11 rebind restores the scroll position, then cleared
	 * there.
	 */
	private boolean isdown;
	/**
	 * True from the start of a load-more until its worker thread finishes; it also tells the
	 * worker to append rather than replace.
	 */
	private boolean isAddMore;
	/**
	 * True from the start of a pull-to-refresh until its worker thread finishes.
	 */
	private boolean isReash;
	/**
	 * Latest result handed from the worker thread to ha; either a fresh page or the load-more
	 * accumulator.
	 */
	ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Accumulator for load-more, rebuilt as a copy of the current list before each page is
	 * appended.
	 */
	ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
	/**
	 * The list the adapter binds and that row clicks index into.
	 */
	ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();
	
	
	private String u_id;

	
	private String type="1"; //1 A级  2 B级  3 C级

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_partner);
		SharedPreferences preferences = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Falls back to "0" when no user id has been stored.
		u_id=preferences.getString("u_id","0");
		
		findView();
		fillDate();
		setListener();
		
		// Both requests run at once on separate threads, so their messages can reach ha in either
		// order.
		getAllQuanzi();
		
		getpeoplenum();
	}
	
	private void findView() {
		lv_community_all_list=(XListView) findViewById(R.id.lv_community_all_list);
		back=(ImageView) findViewById(R.id.back);
		
		rb_one=(RadioButton) findViewById(R.id.rb_one);
		rb_two=(RadioButton) findViewById(R.id.rb_two);
		rb_three=(RadioButton) findViewById(R.id.rb_three);
	}

	private void fillDate() {
		mHandler = new Handler();
		//允许刷新
		lv_community_all_list.setXListViewListener(this);
		// Turns on the footer load-more gesture, which calls onLoadMore.
		lv_community_all_list.setPullLoadEnable(true);
	}


	private void setListener() {
		back.setOnClickListener(this);
		rb_one.setOnClickListener(this);
		rb_two.setOnClickListener(this);
		rb_three.setOnClickListener(this);
		
		lv_community_all_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//点击列表
				Intent intent = new Intent(MyPartnerActivity.this,OtherPartnerActivity.class);
				Bundle bundle = new Bundle();
				// The click position is reduced by one, so a tap reported as position 1 reads
				// entry 0, matching a header row placed before the data.
				bundle.putString("u_tel", "" + arrlist_shown.get(arg2-1).get("u_tel"));
				bundle.putString("u_pic", "" + arrlist_shown.get(arg2-1).get("u_pic"));
				bundle.putString("u_id", "" + arrlist_shown.get(arg2-1).get("u_id"));
				bundle.putString("u_name", "" + arrlist_shown.get(arg2-1).get("u_name"));
				bundle.putString("u_yaoqing_father_name", "" + arrlist_shown.get(arg2-1).get("u_yaoqing_father_name"));
				intent.putExtras(bundle);
				MyPartnerActivity.this.startActivity(intent);
				
			
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
		case R.id.back:
			finish();
			break;
		// Each tab highlights its own button, sets type, returns to page 1 and refetches;
		// isAddMore is false here, so the result replaces the list.
		case R.id.rb_one:
			rb_one.setTextColor(getResources().getColor(R.color.real_black));
			rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
			rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
			type="1";
			pageCurrent=1;
			getAllQuanzi();
			break;
		case R.id.rb_two:
			rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
			rb_two.setTextColor(getResources().getColor(R.color.real_black));
			rb_three.setTextColor(getResources().getColor(R.color.deep_gray));
			type="2";
			pageCurrent=1;
			getAllQuanzi();
			break;
		case R.id.rb_three:
			rb_one.setTextColor(getResources().getColor(R.color.deep_gray));
			rb_two.setTextColor(getResources().getColor(R.color.deep_gray));
			rb_three.setTextColor(getResources().getColor(R.color.real_black));
			type="3";
			pageCurrent=1;
			getAllQuanzi();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 获取合伙人列表
	 */
	private void getAllQuanzi() {
		wating.startProgressDialog(MyPartnerActivity.this);
		// Collects only this request's rows, so an empty page gives an empty list.
		final ArrayList<HashMap<String,Object>> newList=new ArrayList<HashMap<String,Object>>();
		new Thread(new Runnable() {
			public void run() {
				// Blocking network call, so it runs on this worker thread, never on the UI thread.
				String res = ConnectWeb.sendPost("http://app.example/api/partnership/getPartnerShip",
						new String[] { "type","pageSize", "pageCurrent", "u_id"}, new String[]{ type,pageSize+"", pageCurrent+"" ,u_id});
					if (res != null && !"".equals(res)) {
						try {
							JSONObject jo = new JSONObject(res);
							String hotclick = jo.getString("res");
							String hotclicks = new JSONObject(hotclick).getString("Listdates");
							// Skips parsing when the server sends the literal text null for the
							// list.
							if (hotclicks != null&& !"null".equals(hotclicks)) {
								List<Map<String, String>> hotclickmap = JsonTool.getListByJson(hotclicks, 11);
								for (int i = 0; i < hotclickmap.size(); i++) {
									
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("u_yaoqing_father_name", hotclickmap.get(i).get("u_yaoqing_father_name"));
										map.put("u_tel", hotclickmap.get(i).get("u_tel"));
										map.put("u_pic", hotclickmap.get(i).get("u_pic"));
										map.put("u_id", hotclickmap.get(i).get("u_id"));
										map.put("u_name", hotclickmap.get(i).get("u_name"));
										newList.add(map);
									
								}
							}
								//加载更多
								if(isAddMore){
									// 上次加载的数据 加到现在有数据数据的前面
									if (newList.size() > 0) {
										// The index works out to the current size whether or not
										// the list is empty, so new rows always go at the end; 30
										// rows plus 30 new gives 60.
										arrlist_collect_all.addAll(arrlist_collect_all.size()-1<0?0:arrlist_collect_all.size(), newList);
										//给listAll重新赋值
										arrlist_collect = arrlist_collect_all;
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(MyPartnerActivity.this, "加载成功", 300).show();
											}
										});
									}else{
										//给listAll重新赋值
										arrlist_collect = arrlist_collect_all;
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(MyPartnerActivity.this, "无更多加载内容", 300).show();
											}
										});
									}
								}else{
									// A refresh, first load or tab switch replaces the list
									// outright.
									arrlist_collect = newList;
								}
								// Both flags are cleared before posting, so the next refresh or
								// load-more can start.
								isAddMore = false;
								isReash = false;
								Message message = Message.obtain();
								message.what = 11;
								message.obj = res;
								ha.sendMessage(message);
						} catch (Exception e) {
							if(isAddMore){
								// Rolls the page back so a retry asks for the same page again.
								pageCurrent--;
							}
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 0;
							message.obj = res;
							ha.sendMessage(message);
						}
					} else {
						if(isAddMore){
							pageCurrent--;
						}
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
	 * 获取合伙人人数
	 */
	private void getpeoplenum() {
		wating.startProgressDialog(MyPartnerActivity.this);
				new Thread(new Runnable() {
					public void run() {
						String res = ConnectWeb.sendPost("http://app.example/api/partnership/getPartnerShipNum",
				new String[] { "u_id"}, new String[]{u_id});
			// Only an answer whose state is "true" and whose res is non-empty produces what 22;
			// anything else, including a parse failure, sends 0.
			if (res != null && !"".equals(res)) {
				try {
					JSONObject jo = new JSONObject(res);
					String join_state = jo.getString("res");
					String state = jo.getString("state");
					if (!"".equals(join_state)&&"true".equals(state)) {
						Message message = Message.obtain();
						message.obj = res;
						message.what = 22;
						ha.sendMessage(message);
					}else{
						Message message = Message.obtain();
						message.obj = res;
						message.what = 0;
						ha.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				}
			} else {
				Message message = Message.obtain();
				message.what = 0;
				ha.sendMessage(message);
			}
		
		}
	}).start();
}
	/**
	 * Built on the main thread, so every message from the worker threads is handled on the UI
	 * thread.
	 */
	private Handler ha = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(MyPartnerActivity.this,"网络有延时，请移步到网络好的地方", 200)
						.show();
				break;
			case 11:
				// A new adapter is set on each result, which resets the scroll; that is why
				// load-more needs the setSelection below.
				arrlist_shown = arrlist_collect;
				adapter= new MyPartnerAdapter(MyPartnerActivity.this,arrlist_shown);
				lv_community_all_list.setAdapter(adapter);
				if(isdown){
					lv_community_all_list.setSelection(postion-1);
					isdown=false;
				}
				adapter.notifyDataSetChanged();
			    break;
			case 22:
				JSONObject jo = null;
				try {
					// Reads anums, bnums and cnums from the res object; if parsing fails the
					// labels keep their old text.
					jo = new JSONObject(msg.obj+"").getJSONObject("res");
					String anums = jo.getString("anums");
					String bnums = jo.getString("bnums");
					String cnums = jo.getString("cnums");
					rb_one.setText("A级合伙人("+anums+"人)");
					rb_two.setText("B级合伙人("+bnums+"人)");
					rb_three.setText("C级合伙人("+cnums+"人)");
				} catch (Exception e) {
				}
				
			
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Stops the header and footer animations and stamps the time as HH:mm:ss; it runs right after
	 * a request starts, not when its data arrives.
	 */
	private void onLoad() {
		lv_community_all_list.stopRefresh();
		lv_community_all_list.stopLoadMore();
		SimpleDateFormat   dateFormat  =  new SimpleDateFormat ( "HH:mm:ss" );
		String time = dateFormat.format(System.currentTimeMillis());
		lv_community_all_list.setRefreshTime(time);
	}
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// A zero delay just queues the work on the main thread; a refresh is ignored while another
		// refresh or a load-more is still running.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isReash && !isAddMore) {
					isReash = true;
					pageCurrent = 1;
					getAllQuanzi();
				} 
				onLoad();
			}
		}, 0);
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isAddMore && !isReash) {
					pageCurrent++;
					isdown=true;
					// Copies the shown rows so the append works on a fresh list, not on the list
					// already bound to the adapter.
					arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect);
					postion=arrlist_collect_all.size();
					isAddMore = true;
					getAllQuanzi();
			    }
				onLoad();
			}
		}, 0);
	}
}
