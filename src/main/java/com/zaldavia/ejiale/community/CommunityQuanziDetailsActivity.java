/*
 * Shows one circle's details from intent extras: a header with its picture, hot badge, title,
 * description and count; three tabbed fragments in a ViewPager; and a follow/unfollow button.
 * onCreate copies the extras into fields, then findView builds the views and tabs, initData fills
 * the header and button, and setListen wires the back arrow. The follow button reads iscollect to
 * choose Guanzhu or QuxiaoGuanzhu. Each of these posts on a worker thread and reports to handler
 * with code 0, 11 or 22. handler then updates the button and iscollect on the main thread.
 */
package com.zaldavia.ejiale.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ac.heipa.mime.LoginActivity;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.find.MyFragmentPagerAdapter;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区--圈子详情
 */
public class CommunityQuanziDetailsActivity extends FragmentActivity implements Action, View.OnClickListener {

	private ImageView iv_community_left;
	/**
	 * Shown before each network post and stopped by handler as the first step of every message it
	 * handles.
	 */
	private Wating wating = new Wating();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_community_quanzi_detail);
		// The caller must supply these extras. initData calls equals on q_is_hot and iscollect, so
		// a missing value throws there.
		Bundle bundle = this.getIntent().getExtras();
		q_id = bundle.getString("q_id");	
		q_is_hot = bundle.getString("q_is_hot");
		q_pic = bundle.getString("q_pic");
		iscollect = bundle.getString("iscollect");
		q_title = bundle.getString("q_title");
		numsTieZi = bundle.getString("numsTieZi");
		q_desc = bundle.getString("q_desc");
		// Order matters: findView copies q_id and q_title into the fragment arguments, so the
		// extras must be read first. initData also needs the views that findView looks up.
		findView();
		initData();
		setListen();
	}
	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_hot = (ImageView) findViewById(R.id.iv_hot);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_today = (TextView) findViewById(R.id.tv_today);
		tv_context = (TextView) findViewById(R.id.tv_context);
		tv_guid1 = (TextView) findViewById(R.id.tv_guid1);
		tv_guid2 = (TextView) findViewById(R.id.tv_guid2);
		tv_guid3 = (TextView) findViewById(R.id.tv_guid3);
		// Tab indices 0, 1 and 2 match the order of fragmentList and the cases in onPageSelected.
		tv_guid1.setOnClickListener(new txListener(0));
		tv_guid2.setOnClickListener(new txListener(1));
		tv_guid3.setOnClickListener(new txListener(2));
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		fragmentList = new ArrayList<Fragment>();
		Fragment firstFragment = new QuanziFirstFragment();
		Fragment secondFragment = new QuanziSecondFragment();
		Fragment thirdFragment = new QuanziThirdFragment();
		// One Bundle instance is given to all three fragments, so each gets the same q_id and
		// q_title.
		Bundle bundle = new Bundle();
		bundle.putString("q_id", q_id);
		bundle.putString("q_title", q_title);
		firstFragment.setArguments(bundle);
		secondFragment.setArguments(bundle);
		thirdFragment.setArguments(bundle);
		fragmentList.add(firstFragment);
		fragmentList.add(secondFragment);
		fragmentList.add(thirdFragment);
		viewpager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		viewpager.setCurrentItem(0);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	/**
	 * An empty string, null or "0" is treated as not logged in by Guanzhu and QuxiaoGuanzhu.
	 */
	private String  u_id = "";

	@Override
	protected void onResume() {
		// Reread on every resume rather than once in onCreate. After a user logs in through
		// LoginActivity and comes back, the new id is used without recreating the screen.
		u_id = getSharedPreferences("userinfo", MODE_PRIVATE).getString("u_id", "");
		super.onResume();
	}
	@Override
	public void initData() {
		imageLoader.displayImage(q_pic, iv_pic);
		// A value other than "0" or "1" leaves iv_hot with whatever visibility the layout gives
		// it.
		if(q_is_hot.equals("0")){
			iv_hot.setVisibility(View.GONE);
		}else if(q_is_hot.equals("1")){
			iv_hot.setVisibility(View.VISIBLE);
		}
		tv_title.setText(q_title);
		tv_context.setText(q_desc);
        // Both an empty string and the literal text "null" show as 0. For example, "" gives
        // "今日浏览量：0" and "12" gives "今日浏览量：12".
        tv_today.setText("今日浏览量："+(("".equals(numsTieZi)||"null".equals(numsTieZi))?"0":numsTieZi));
        // iscollect "1" means already followed, so the button offers 取消. Any other value leaves
        // the layout's text and background.
        if(iscollect.equals("0")){
        	tv_attention.setText("关注");
        	tv_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dynamic_details_join));
        }else if(iscollect.equals("1")){
        	tv_attention.setText("取消");
        	tv_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dynamic_details_join_true));
        }
        // iscollect is read at click time, not captured here. Once handler flips it, the next
        // click performs the opposite request.
        tv_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(iscollect.equals("0")){
					Guanzhu();
				}else if(iscollect.equals("1")){
					QuxiaoGuanzhu();
				}
			}
		});
	}
	
	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		default:
			break;
		}
	}
		
	/**
	 * Handles a tap on a tab label. It moves the pager to its fixed index and colors that label
	 * black and the other two gray.
	 */
	public class txListener implements View.OnClickListener {
		private int index = 0;

		public txListener(int idx) {
			index = idx;
		}

		@Override
		public void onClick(View v) {
			viewpager.setCurrentItem(index);
			
			switch (index) {
			case 0:
				tv_guid1.setTextColor(getResources().getColor(R.color.real_black));
				tv_guid2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_guid3.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				break;
			case 1:
				tv_guid1.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_guid2.setTextColor(getResources().getColor(R.color.real_black));
				tv_guid3.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				break;
			case 2:
				tv_guid1.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_guid2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_guid3.setTextColor(getResources().getColor(R.color.real_black));
				break;
			}
		}
	}

	/**
	 * Keeps the label colors in step when the user swipes between pages instead of tapping a
	 * label.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {
			// The same coloring as txListener, keyed by the page the pager reports as selected.
			currIndex = position;
			switch (currIndex) {
			case 0:
				tv_guid1.setTextColor(getResources().getColor(R.color.real_black));
				tv_guid2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_guid3.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				break;
			case 1:
				tv_guid1.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_guid2.setTextColor(getResources().getColor(R.color.real_black));
				tv_guid3.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				break;
			case 2:
				tv_guid1.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_guid2.setTextColor(getResources().getColor(R.color.deep_deep_gray));
				tv_guid3.setTextColor(getResources().getColor(R.color.real_black));
				break;
			}
		}

	}
	/**
	 * Sends a follow request for q_id on behalf of u_id, or opens LoginActivity when no user id is
	 * stored.
	 */
	protected void 	Guanzhu(){
		if(u_id==null||"0".equals(u_id)||"".equals(u_id)){
			Intent intent = new Intent(CommunityQuanziDetailsActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}else {
			wating.startProgressDialog(CommunityQuanziDetailsActivity.this);
			// The post runs off the main thread. Results return through handler because views may
			// only be changed on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String res = ConnectWeb
							.sendPost("http://community.example/ejiale/quanzi/guanZhu",
									new String[] { "u_id", "q_id" },
									new String[] { u_id, q_id });
                // Success needs a non-empty "res" and "state" equal to "true". An empty response,
                // bad JSON or a missing key (getString throws) all become code 0.
                if(res!=null&&!"".equals(res)){
                	try{
                    	   JSONObject jo =new JSONObject(res);
                    	   String join_state = jo.getString("res");
                    	   String state = jo.getString("state");
                    	   if(!"".equals(join_state)&&"true".equals(state)){
                    		   Message message = Message.obtain();                
                               // The raw response text is passed along, and handler parses it
                               // again to read the result code.
                               message.obj = res;    
                               message.what = 11;
                               handler.sendMessage(message);
                    	   }else{
                    		   Message message = Message.obtain();
                    		   message.what=0;
                    		   handler.sendMessage(message);
                    	   }
                       }catch(Exception e){
                       	Message message = Message.obtain();  
                           message.what=0;  
                           handler.sendMessage(message);  
                       }
                }else{
                	Message message = Message.obtain();  
                    message.what=0;  
                    handler.sendMessage(message);        
                }
				}
			}).start();
		}
	}
	
	/**
	 * Mirrors Guanzhu against the remove endpoint. On success it sends code 22 instead of 11.
	 */
	protected void 	QuxiaoGuanzhu(){
		if(u_id==null||"0".equals(u_id)||"".equals(u_id)){
			Intent intent = new Intent(CommunityQuanziDetailsActivity.this,
					LoginActivity.class);
			startActivity(intent);
		}else {
			wating.startProgressDialog(CommunityQuanziDetailsActivity.this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String res = ConnectWeb
							.sendPost("http://community.example/ejiale/quanzi/removeGuanZhu",
									new String[] { "u_id", "q_id" },
									new String[] { u_id, q_id });
                if(res!=null&&!"".equals(res)){
                	try{
                    	   JSONObject jo =new JSONObject(res);
                    	   String join_state = jo.getString("res");
                    	   String state = jo.getString("state");
                    	   if(!"".equals(join_state)&&"true".equals(state)){
                    		   Message message = Message.obtain();                
                               message.obj = res;    
                               message.what = 22;
                               handler.sendMessage(message);
                    	   }else{
                    		   Message message = Message.obtain();
                    		   message.what=0;
                    		   handler.sendMessage(message);
                    	   }
                       }catch(Exception e){
                       	Message message = Message.obtain();  
                           message.what=0;  
                           handler.sendMessage(message);  
                       }
                }else{
                	Message message = Message.obtain();  
                    message.what=0;  
                    handler.sendMessage(message);        
                }
				}
			}).start();
		}
	}
	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	Handler handler = new Handler() {
		JSONObject jo ;
		String res;
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			switch (msg.what) {
		case 0:
			// Code 0 covers every failure path from the worker threads, so all of them show the
			// same network-error toast.
			Toast.makeText(CommunityQuanziDetailsActivity.this, "网络异常！", 300).show(); 
			break;
		case 11:/*关注*/
			res =""+ msg.obj;
			try {
				jo = new JSONObject(res);
				String state = jo.getString("res");
				// "1000" means followed: the button switches to 取消 and iscollect becomes "1".
				// "2000" means already followed and only shows a toast, leaving iscollect
				// unchanged. Any other code shows the network-error toast.
				if(state.equals("1000")){
					tv_attention.setText("取消");
					tv_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dynamic_details_join_true));
					iscollect = "1";
					Toast.makeText(CommunityQuanziDetailsActivity.this, "关注成功", 300).show();
				}else if(state.equals("2000")){
					Toast.makeText(CommunityQuanziDetailsActivity.this, "您已关注", 300).show();
				}else{
					Toast.makeText(CommunityQuanziDetailsActivity.this, "网络异常！", 300).show(); 
				}
			} catch (JSONException e) {				
				// A parse failure here is only logged. The dialog is already stopped and the
				// button is left as it was.
				e.printStackTrace();
			}
			break;
		case 22:/*取消关注*/
			res =""+ msg.obj;
			try {
				jo = new JSONObject(res);
				String state = jo.getString("res");
				// Only "1000" counts as a successful unfollow. It resets iscollect to "0" so the
				// next click sends a follow request again.
				if(state.equals("1000")){
					iscollect = "0";
					tv_attention.setText("关注");
					tv_attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dynamic_details_join));
					Toast.makeText(CommunityQuanziDetailsActivity.this, "取消成功", 300).show();
				}else{
					Toast.makeText(CommunityQuanziDetailsActivity.this, "网络异常！", 300).show(); 
				}
			} catch (JSONException e) {				
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		}
	};
	/**
	 * Assigned in findView and used by both listener classes to recolor the tab labels.
	 */
	private TextView tv_guid1, tv_guid2, tv_guid3;
	private ViewPager viewpager; 
	private ArrayList<Fragment> fragmentList; 
	private int currIndex; 
	/**
	 * The shared image loader instance that loads q_pic into iv_pic.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView iv_pic,iv_hot;
	private TextView tv_title;
	private TextView tv_context;
	private TextView tv_today;
	private TextView tv_attention;
	/**
	 * Empty defaults, replaced in onCreate by the intent extras before findView and initData read
	 * them.
	 */
	private String q_id = "";
	private String q_is_hot = "";
	private String numsTieZi = "";
	private String iscollect = "";
	private String q_title = "";
	private String q_desc = "";
	private String q_pic = "";

}
