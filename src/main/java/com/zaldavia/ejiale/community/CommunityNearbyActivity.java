/*
 * Shows a pull-to-refresh, paged list of posts near the user's current city. A location is
 * requested first, and its callback stores the city and starts getFujin. getFujin posts the page
 * number, page size and city on a background thread, turns each returned row into a HashMap and
 * hands the result to messageHandler on the main thread, which rebuilds the adapter. onRefresh and
 * onLoadMore reuse getFujin and share the flags isReash, isAddMore and isdown plus the pageCurrent
 * counter, so neither starts while one of those flags is set. Taps open the post detail screen or
 * the post composer.
 */
package com.zaldavia.ejiale.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.tiezi.TieziMainActivity;
import com.zaldavia.ejiale.tiezi.TieziPostActivity;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.ToolLocation;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 大家说-附近的人在说
 */
public class CommunityNearbyActivity extends BaseActivity implements Action, View.OnClickListener,XListView.IXListViewListener{

	private ImageView iv_community_left;
	private TextView tv_address;
	private XListView lv_community_list;
	/**
	 * Filled from the location callback and sent as t_address; it stays empty until the first fix
	 * arrives.
	 */
	private String u_city="";//我所在的城市
	/**
	 * q_id and q_title keep these initial values in this class; they are only forwarded to the
	 * composer, the detail screen and the adapter.
	 */
	private String q_id="0";//圈子编号Id
	private String q_title="0";//圈子名字
	private Wating wating=new Wating();
	private CommunityNearbyAdapter adapter;
	private ImageView iv_add_tiezi;
	
	 /**
	  * 1-based page sent to the server; onRefresh resets it to 1, onLoadMore advances it and a
	  * failed load-more steps it back.
	  */
	 private int pageCurrent=1;//页数
     private int pageSize=30;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_neayby);
		findView();
		initData();
		setListen();
		// The list is filled only from this callback, so nothing loads until a location is
		// obtained.
		ToolLocation.requestLocation(this, new ToolLocation.InterfaceBDLocation() {
			
			@Override
			public void onLocationSuccess(BDLocation location) {
				u_city=location.getCity();
				tv_address=(TextView)findViewById(R.id.tv_address);
				tv_address.setText(u_city);
				getFujin();
				
			}
		}, true);
	}

	@Override
	public void findView() {
		iv_community_left=(ImageView)findViewById(R.id.iv_community_left);		
		lv_community_list=(XListView)findViewById(R.id.lv_community_list);
		iv_add_tiezi=(ImageView)findViewById(R.id.iv_add_tiezi);
	}

	@Override
	public void initData() {
		// mHandler only posts the refresh and load-more work onto the main thread.
		mHandler = new Handler();
		lv_community_list.setXListViewListener(this);
		// Turns on the footer that triggers onLoadMore.
		lv_community_list.setPullLoadEnable(true);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		iv_add_tiezi.setOnClickListener(this);
		
		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(CommunityNearbyActivity.this,
						TieziMainActivity.class);
				Bundle bundle=new Bundle();
				// Click positions are offset by one from arrlist_shown, so position 1 maps to
				// index 0 and position 0 is not a data row; the lookup uses the list last handed
				// to the adapter.
				bundle.putString("t_id", arrlist_shown.get(arg2-1).get("t_id").toString());
				bundle.putString("q_title", q_title);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.iv_add_tiezi:
			Intent intent=new Intent(CommunityNearbyActivity.this,
					TieziPostActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("q_id", q_id);
			bundle.putString("q_title", q_title);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
	
	/**
	 * arrlist_collect receives the page being parsed; arrlist_shown is the list currently bound to
	 * the adapter and the source for click lookups.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect=new ArrayList<HashMap<String, Object>>();//定义数据源集合
	private ArrayList<HashMap<String, Object>> arrlist_shown=new ArrayList<HashMap<String, Object>>();

	private void getFujin(){
	      // messageHandler dismisses this dialog whichever message the thread sends. A fresh list
	      // is made so the parsed page does not mix with rows already shown.
	      wating.startProgressDialog(CommunityNearbyActivity.this);	
	      arrlist_collect=new ArrayList<HashMap<String, Object>>(); 
		  new Thread(new Runnable() {
			
			@Override
			public void run() {
			// Runs off the main thread; a null or empty reply counts as a connection failure.
			String res=	ConnectWeb.sendPost("http://app.example/ejiale/quanzi/getFuJinRenShuo", 
					new String[]{"pageCurrent","pageSize","t_address"},
					new String[]{pageCurrent+"",pageSize+"",u_city});
			    if(res!=null&&!"".equals(res))
			    {//连接成功了之后，回去数据开始解析
			    try {
					// The reply nests the rows as a JSON string under res and then Listdates; a
					// literal "null" there leaves the page empty, and that still counts as
					// success.
					String hotclick=  new JSONObject(res).getString("res");
					String hotclicks=new JSONObject(hotclick).getString("Listdates");
					if(hotclicks!=null&&!"null".equals(hotclicks))
					{
				  List<Map<String,String>> hotclickmap=JsonTool.getListByJson(hotclicks, 11);
				                   
				  for(int i=0;i<hotclickmap.size();i++)
				  {
				   // Copies eighteen named fields into a row map that the adapter and the click
				   // handlers read by key.
				   HashMap<String, Object> map=new  HashMap<String, Object>();
				   map.put("t_id", hotclickmap.get(i).get("t_id"));
				   map.put("t_num_dashang", hotclickmap.get(i).get("t_num_dashang"));
				   map.put("t_tuijian", hotclickmap.get(i).get("t_tuijian"));
				   map.put("t_u_id", hotclickmap.get(i).get("t_u_id"));
				   map.put("t_date_mill", hotclickmap.get(i).get("t_date_mill"));
				   map.put("u_pic", hotclickmap.get(i).get("u_pic"));
				   map.put("t_images", hotclickmap.get(i).get("t_images"));
				   map.put("date", hotclickmap.get(i).get("date"));
				   map.put("t_q_id", hotclickmap.get(i).get("t_q_id"));
				   map.put("t_title", hotclickmap.get(i).get("t_title"));
				   map.put("t_shenhe", hotclickmap.get(i).get("t_shenhe"));
				   map.put("t_address", hotclickmap.get(i).get("t_address"));
				   map.put("t_date", hotclickmap.get(i).get("t_date"));
				   map.put("t_type", hotclickmap.get(i).get("t_type"));
				   map.put("u_name", hotclickmap.get(i).get("u_name"));
				   map.put("t_num_pinglun", hotclickmap.get(i).get("t_num_pinglun"));
				   map.put("u_level", hotclickmap.get(i).get("u_level"));
				   map.put("t_desc", hotclickmap.get(i).get("t_desc"));
				   arrlist_collect.add(map); 
				  }
				  
				
					}
		             if(isAddMore)
		             {//需要加载更多数据
		            	 if(arrlist_collect.size()>0)
		            	 {	            		 
				           // Appends the new page after the snapshot taken in onLoadMore. The
				           // index expression always equals the current size, so with 30 rows the
				           // page goes in at index 30. arrlist_collect then points at the combined
				           // list.
				           arrlist_collect_all.addAll((arrlist_collect_all.size()-1)<0?0:arrlist_collect_all.size(), arrlist_collect);
				            arrlist_collect=arrlist_collect_all;
				            runOnUiThread(new Runnable() {									
								@Override
								public void run() {
									Toast.makeText(CommunityNearbyActivity.this, "加载成功", 300).show();
								}
							});
			           								
		            	 }else 
		            	 {                      
		            		  // With an empty page, the snapshot is shown again unchanged.
		            		  arrlist_collect=arrlist_collect_all;            		    		
	            		  runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(CommunityNearbyActivity.this, "无更多加载内容", 300).show();
								}
							});
		            	 }
		            	 
		               } 
		             // Clearing both flags here lets the next onRefresh or onLoadMore start a
		             // fetch.
		             isAddMore=false;
		             isReash=false;
		                 	
		           	   
		       		Message message=Message.obtain();
					message.what=11;
					message.obj=res;
		       		messageHandler.sendMessage(message);	
				} catch (Exception e) {
					// A parse failure is handled like a connection failure. A load-more rolls
					// pageCurrent back so the same page is requested next time: if page 2 fails,
					// pageCurrent returns to 1 and the next pull asks for 2 again.
					if(isAddMore)
						pageCurrent--;
					isAddMore=false;
					isReash=false;
					Message message=Message.obtain();
					message.what=0;
					message.obj=res;
		       		messageHandler.sendMessage(message);
				}								
					
			    }else
			    {//连接失败
			    	// Same rollback and flag reset as the parse-failure path.
			    	if(isAddMore)
			    		pageCurrent--;
			    	isAddMore=false;
			    	isReash=false;
			    	Message message=Message.obtain();
					message.what=0;
					message.obj=res;
		       		messageHandler.sendMessage(message);
			    }									
			}
		}).start();
		  
	  }
	
	/**
	 * Set by onLoadMore to the number of rows shown before the new page arrives.
	 */
	int postion;//判断要从第几项开始加载更多内容
	
	/**
	 * Snapshot of the shown rows that a load-more appends its page to.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect_all=new ArrayList<HashMap<String, Object>>();//定义数据源集合

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; what 0 means failure and 11 means a parsed list is ready.
	 */
	private Handler messageHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			wating.stopProgressDialog();	
			
			switch (msg.what) {			
			case 0:{			
				Toast.makeText(CommunityNearbyActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
			}
				break;

			case 11: {
				
				// Rebuilds the adapter around the new list each time and makes that list the one
				// clicks read from.
				arrlist_shown=arrlist_collect;
				adapter=new CommunityNearbyAdapter(CommunityNearbyActivity.this,arrlist_collect,q_title);
				lv_community_list.setAdapter(adapter);
				
				if(isdown)
				{
					// With 30 rows shown before a load-more, postion is 30 and the selection moves
					// to index 29, the last old row.
					lv_community_list.setSelection(postion-1);
					isdown=false;			
				}
				adapter.notifyDataSetChanged();			
				}				
				break;
			  
			default:
				break;
			}
		}
	};
	
	
	private Handler mHandler;
	boolean isdown;   // 加载更多后是否需要跳回原位置
	boolean isReash;// 是否正在刷新

	boolean isAddMore;//是否加载更多内容
	
	/**
	 * 停止刷新和加载更多，并记录刷新时间
	 */
	private void onLoad() {
		// Stops the header and footer indicators and stamps the refresh label with the current
		// time in HH:mm:ss form.
		lv_community_list.stopRefresh();
		lv_community_list.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		String time = dateFormat.format(Long.valueOf(System.currentTimeMillis()));
		lv_community_list.setRefreshTime(time);
	}
	
	@Override
	public void onRefresh() {
		// Posted with zero delay, onLoad runs right after the fetch thread starts, not when the
		// fetch finishes, so the progress dialog takes over from the list's own indicator.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
                
				 // Skipped while isReash or isAddMore is set; otherwise it reloads from page 1 and
				 // replaces the whole list.
				 if(!isReash&&!isAddMore)
	             {//不在刷新中时，从第一页重新加载
					 isReash=true;					 
					 pageCurrent=1;
	             		
		              getFujin();
		              
		             }
				onLoad();
			}
		},0);
				
	}

	
	@Override
	public void onLoadMore() {
		 mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
		                
					 // Snapshots the shown rows and records their count before fetching the next
					 // page, so getFujin can append to them.
					 if(!isAddMore&&!isReash)
		             {
			              pageCurrent++;
			              isdown=true;
			              arrlist_collect_all=new ArrayList<HashMap<String, Object>>(arrlist_shown);
	             		postion=arrlist_collect_all.size();			              
			              isAddMore=true;			            
			              getFujin();
		             
		             }
					onLoad();
					
				}
			}, 0);
		
	}

}
