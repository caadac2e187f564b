/*
 * Shows a paged list of nearby users fetched from the server using the location stored in the
 * "userinfo" preferences. Pull-to-refresh goes back to page 1 and replaces the list. Load-more
 * asks for the next page and appends it. Each fetch runs getNearbyList on a worker thread, which
 * builds the new list in arrlist_collect and signals messageHandler. The handler then publishes
 * that list as arrlist_shown with a fresh adapter. The isReash and isAddMore flags stop a second
 * refresh or load-more from starting while one is pending; failures restore the previous page
 * number and list. Tapping a user saves their details to preferences, sends a chat contact request
 * and opens their profile page.
 */
package com.zaldavia.ejiale.shopmessage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.tiezi.TieziPersonalDetailActivity;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NearbyListActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener{
	private NearbylistAdapater adapter;
	private RelativeLayout layout_title;
	private ImageView back;
	private TextView tv_head_middle;
	private int postion;

	private Handler mHandler;
	private boolean isReash;
	private boolean isdown;
	private int pageIndex;
	private boolean isAddMore;
	private XListView lv_community_list;
	/**
	 * The progress dialog is started on each fetch and stopped by messageHandler on any result
	 * code.
	 */
	private Wating wating = new Wating();
	
	/**
	 * pageCurrent counts from 1 and moves by one page of 30 rows at a time.
	 */
	private int pageCurrent = 1; private int pageSize = 30;
	private int ismark = 1;
	/**
	 * The list the latest request is filling. After a load-more, it holds all pages gathered so
	 * far.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
    /**
     * Holds the rows loaded before a load-more, so the next page can be appended to them.
     */
    private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();
    /**
     * The list the adapter and the item click handler both read, so row positions match their
     * data.
     */
    private ArrayList<HashMap<String, Object>> arrlist_shown = new ArrayList<HashMap<String, Object>>();

    private String u_id="";
	private String u_lat = "";
	private String u_lng = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_black_list);
		initView();
		initData();
		addAction();
		getNearbyList();
	}
	
	private void initView() {
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
		tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);
		layout_title = (RelativeLayout) findViewById(R.id.layout_title);
		back = (ImageView) findViewById(R.id.back);
	}

	private void initData() {
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		lv_community_list.setPullLoadEnable(true);
		tv_head_middle.setText("附近人");
		back.setImageResource(R.drawable.ease_mm_title_back);
		tv_head_middle.setTextColor(getResources().getColor(R.color.white));
		layout_title.setBackgroundColor(getResources().getColor(R.color.orange));
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
        // A missing id is sent as "0", and a missing location as empty coordinates.
        u_id = sp.getString("u_id", "0");
        u_lat = sp.getString("Latitude", "");
        u_lng = sp.getString("Longitude", "");

		
	}

	private void addAction() {
		back.setOnClickListener(this);
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list header, so row n maps to arrlist_shown index n-1; for
				// example, the first user is position 1, index 0.
				if((position-1)>=0){
					
					SharedPreferences myshared = getSharedPreferences("userinfo", MODE_PRIVATE);
					SharedPreferences.Editor editor = myshared.edit();
					editor.putString("to_uname", ""+arrlist_shown.get(position-1).get("u_name"));
					editor.putString("to_upic", ""+arrlist_shown.get(position-1).get("u_pic"));
					editor.putString("u_date", ""+arrlist_shown.get(position-1).get("u_login_date"));
					editor.putString("u_sex", ""+arrlist_shown.get(position-1).get("u_sex"));
					editor.commit(); 
					try {
						// The contact request goes to the user's phone number as their chat user
						// name. If it fails, a toast is shown but the profile still opens.
						EMClient.getInstance().contactManager().addContact(""+arrlist_shown.get(position-1).get("u_tel"), "申请添加您为好友");
					} catch (HyphenateException e) {
						Toast.makeText(NearbyListActivity.this, "添加好友失败", 100).show();
						e.printStackTrace();
					}
					Intent intent = new Intent(NearbyListActivity.this, TieziPersonalDetailActivity.class);
					intent.putExtra("u_id", ""+arrlist_shown.get(position-1).get("u_id"));//u_id
					startActivity(intent);
					
				
				}
			
			}
		});
	}

	/**
	 * Closes both the refresh and load-more indicators, whichever was active, and stamps the
	 * header with the time, such as "14:05:09".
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
		// A zero delay still queues the work on the main thread after the current event.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// A refresh while one is still pending only closes the indicator.
				if (!isReash) {
					isReash = true;
					pageCurrent = 1;
					getNearbyList();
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
					pageCurrent += 1;
					isdown = true;
					isAddMore = true;
					// The current rows are kept so the new page can be appended to them once it
					// arrives.
					arrlist_collect_all = arrlist_collect;
					getNearbyList();
				}
				onLoad();
			}
		}, 0);
	}
	private void getNearbyList(){
		wating.startProgressDialog(this);
		// Keeps the previous rows so a failed request can put them back. The worker thread fills a
		// fresh list.
		final ArrayList<HashMap<String,Object>> shown = arrlist_collect;
		arrlist_collect=new ArrayList<HashMap<String,Object>>();
		 new Thread(new Runnable() {
				@Override
				public void run() {
					String result = ConnectWeb.sendPost("http://app.example/api/users/getUserByDis", new String[]{"pageSize","pageCurrent","u_id","u_lat","u_lng"}, new String[]{pageSize+"",pageCurrent+"",u_id,u_lat,u_lng});
					if(result==null||"".equals(result)){
						// Only load-more advanced the page, so only load-more steps it back.
						if (isAddMore) {
							pageCurrent -= 1;
						}
						arrlist_collect = shown;
						isAddMore = false;
						isReash = false;
						Message message = Message.obtain();
						message.what = 0;
						message.obj = result;
						messageHandler.sendMessage(message);
					}else{
						try {
							JSONObject jsonobject = new JSONObject(result);
							String resu=jsonobject.getString("res");
							// "res" holds JSON text whose "listusers" entry is the user array. The
							// literal "null" is read as no users.
							String hotclicks=new JSONObject(resu).getString("listusers");
		        			
		        			List<Map<String, String>> hotclickmap = (hotclicks==null||"null".equals(hotclicks))
		        					? new ArrayList<Map<String, String>>() : JsonTool.getListByJson(hotclicks, 11);
		        			
		        			for (int i = 0; i < hotclickmap.size(); i++) {
		        				HashMap<String, Object> map=new HashMap<String, Object>();
		        				
		        				map.put("u_tel",hotclickmap.get(i).get("u_tel"));
		        				map.put("u_lng",hotclickmap.get(i).get("u_lng"));
		        				map.put("u_pic",hotclickmap.get(i).get("u_pic"));
		        				map.put("u_lat",hotclickmap.get(i).get("u_lat"));
		        				map.put("u_id",hotclickmap.get(i).get("u_id"));
		        				map.put("u_name",hotclickmap.get(i).get("u_name"));
		        				map.put("u_sex",hotclickmap.get(i).get("u_sex"));
		        				map.put("u_login_date",hotclickmap.get(i).get("u_login_date"));
		        				// disc is the distance that getView parses as a whole number of
		        				// metres.
		        				map.put("disc",hotclickmap.get(i).get("disc"));
		        				
								arrlist_collect.add(map);
							}
		        			
		        			if(isAddMore){
		        				if (arrlist_collect.size() > 0) {
									arrlist_collect_all = new ArrayList<HashMap<String, Object>>(arrlist_collect_all);
									// Both branches give the current size, so the new rows always
									// go at the end. For example, 30 existing rows plus a page of
									// 12 makes 42.
									arrlist_collect_all.addAll(
											arrlist_collect_all.size() - 1 < 0 ? 0 : 
													arrlist_collect_all.size(),
											arrlist_collect);
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(NearbyListActivity.this,
													"加载成功", 300).show();
										}
									});
								} else {
									// An empty page leaves the previous rows in place. pageCurrent
									// keeps its increased value.
									arrlist_collect = arrlist_collect_all;
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(NearbyListActivity.this,
													"无更多加载内容", 300).show();
										}
									});
								}
		        			}
							// The flags are cleared on the worker thread before the handler runs,
							// so a new request may start before the list is swapped.
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 11;
							message.obj = result;
							messageHandler.sendMessage(message);
						} catch (Exception e) {
							if (isAddMore) {
								pageCurrent -= 1;
							}
							arrlist_collect = shown;
							isAddMore = false;
							isReash = false;
							Message message = Message.obtain();
							message.what = 0;
							message.obj = result;
							messageHandler.sendMessage(message);
						}
						
					}
				}
			}).start();
	}
	Handler messageHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					wating.stopProgressDialog();
					switch (msg.what) {
					case 0:
							Toast.makeText(NearbyListActivity.this, "网络异常", 100).show();
						break;
					case 11:						
						// Points the shown list at the just-built list. A new adapter is created
						// for each result, not notified of changes.
						arrlist_shown = arrlist_collect;
						adapter=new NearbylistAdapater(NearbyListActivity.this,arrlist_shown);
						lv_community_list.setAdapter(adapter);
						break;
					default:
						break;
					}
				}
	};
	
	/**
	 * Reads only the list it was given. getItem and getItemId return placeholders, so clicks read
	 * arrlist_shown directly.
	 */
	private class NearbylistAdapater extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> arrlist_collect;
		private Context context;
		public NearbylistAdapater(Context context,ArrayList<HashMap<String, Object>> arrlist_collect) {
			this.context=context;
			this.arrlist_collect = arrlist_collect;
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private LayoutInflater inflater = null;
		@Override
		public int getCount() {
			return arrlist_collect.size();
		}

		@Override
		public Object getItem(int position) {
			
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Inflates a row and looks up its views once; recycled rows reuse the holder stored in
			// the tag.
			if (convertView == null) {
				
				ViewHoder viewHoder = new ViewHoder();
				convertView = inflater.inflate(R.layout.item_nearby_list, null);
                viewHoder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_pic);
                viewHoder.tv_nearby_sex=(ImageView) convertView.findViewById(R.id.tv_nearby_sex);
                viewHoder.tv_nearby_name=(TextView) convertView.findViewById(R.id.tv_nearby_name);
                viewHoder.tv_nearby_tel=(TextView) convertView.findViewById(R.id.tv_nearby_tel);
                viewHoder.tv_nearby_disc=(TextView) convertView.findViewById(R.id.tv_nearby_disc);
                viewHoder.tv_nearby_lastdate=(TextView) convertView.findViewById(R.id.tv_nearby_lastdate);
				convertView.setTag(viewHoder);
			}
			ViewHoder viewHoder = (ViewHoder) convertView.getTag();
			ImageLoader.getInstance().displayImage(""+ arrlist_collect.get(position).get("u_pic"), viewHoder.iv_pic);
			
			// A u_sex of "1" picks R.drawable.nan; anything else, including a missing value, picks
			// R.drawable.nv.
			if("1".equals(""+ arrlist_collect.get(position).get("u_sex"))){
				viewHoder.tv_nearby_sex.setBackground(getResources().getDrawable(R.drawable.nan));
            }else{
            	viewHoder.tv_nearby_sex.setBackground(getResources().getDrawable(R.drawable.nv));
            }
			
			viewHoder.tv_nearby_name.setText(""+ arrlist_collect.get(position).get("u_name"));
			viewHoder.tv_nearby_tel.setText(""+ arrlist_collect.get(position).get("u_tel"));
			
			// Joining with "" turns a missing date into the text "null", which the next check
			// blanks out.
			String dd=""+ arrlist_collect.get(position).get("u_login_date");
			if(dd==null||"".equals(dd)||"null".equals(dd)){
				dd="";
			}
			viewHoder.tv_nearby_lastdate.setText(dd);
			// The distance must be integer text; for example, "120" is shown as "120米以内".
			int disc=Integer.parseInt(""+ arrlist_collect.get(position).get("disc"));
			
			viewHoder.tv_nearby_disc.setText(disc+"米以内");
			return convertView;
		}

		class ViewHoder {


			ImageView iv_pic;
			ImageView tv_nearby_sex;
			TextView tv_nearby_name;
			TextView tv_nearby_tel;
			TextView tv_nearby_disc;
			TextView tv_nearby_lastdate;
			 
		}

		

	}
	@Override
	public void onClick(View v) {
		// Back is the only view this listener is set on, so any click closes the screen.
		finish();
	}

}
