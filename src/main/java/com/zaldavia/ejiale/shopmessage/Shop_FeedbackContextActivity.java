/*
 * Shows one feedback item's detail screen: its title, its attached images in a grid and its reply
 * thread in a list, and lets the user post a reply. Both network calls run on background threads
 * and report back only through the handler, which always closes the progress dialog and then
 * branches on the message code: 0 for any failure, 11 for loaded detail, 22 for a posted reply. A
 * successful reply triggers a fresh load, so the screen is rebuilt from the server rather than
 * edited locally.
 */
package com.zaldavia.ejiale.shopmessage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.Wating;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈详情页面
 */
public class Shop_FeedbackContextActivity extends BaseActivity implements Action,View.OnClickListener{
	
	private ImageView iv_community_left;//左箭头
	private EditText et_tiezi_pinlun;//输入内容
	private TextView tv_tiezi_fasong;//发送
	private ListView lv_context;//内容列表
	private GridView release_activity;//反馈图片
	private TextView tv_title,tv_duihua;//标题和对话数量
	
	private String s_id;//反馈ID
	private String comms;//对话内容
	private String s_qu,s_img;//反馈名称和图片
	private String commnums;//对话数量
	private String info;//对话内容
	
	private ArrayList<String> mImageUrls = new ArrayList<String>();
	/**
	 * Each entry holds only the key "c_info", copied from one parsed dialogue record; the list is
	 * cleared and refilled on every load.
	 */
	private ArrayList<HashMap<String, Object>> arrlist = new ArrayList<HashMap<String, Object>>();//用于存放对话内容的list
	
	/**
	 * Started by each request and stopped by the handler on every message, so each request needs
	 * exactly one message back.
	 */
	private Wating wating = new Wating();
    //解析数据
	private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// Runs before the switch so that parse errors and unknown codes still dismiss the
    		// dialog.
    		wating.stopProgressDialog();
    		switch(msg.what){
    		case 0:
    			Toast.makeText(Shop_FeedbackContextActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
    			break;
    		case 11:
    			try {
    				JSONObject jo = new JSONObject(""+msg.obj);
    				// "res" carries the detail object as a JSON string, so it is parsed a second
    				// time.
    				JSONObject jo1 = new JSONObject(jo.getString("res"));
    				s_qu = jo1.getString("s_qu");
    				s_img = jo1.getString("s_img");
    				comms = jo1.getString("comms");
    				mImageUrls.clear();
    				arrlist.clear();
    				
    				// Also compares with the text "null", which is what getString returns for a
    				// JSON null.
    				if(comms!=null&&!"null".equals(comms)){
    					List<Map<String, String>> hotclickmap = JsonTool.getListByJson(comms, 11);
        				for(int i = 0;i<hotclickmap.size();i++){
        					HashMap<String, Object> map = new HashMap<String, Object>();
        					map.put("c_info",hotclickmap.get(i).get("c_info"));
        				    arrlist.add(map);
        				}
    				}
    				// For example "a.jpg;b.jpg" yields two URLs; when s_img is empty the grid
    				// keeps its previous visibility and adapter.
    				if(!s_img.equals("")){
	    				String ss[] = s_img.split(";");
	    				for(int i = 0;i<ss.length;i++){
	    					mImageUrls.add(ss[i]);
	    				}
	    				release_activity.setVisibility(View.VISIBLE);
	    				// The adapter keeps this same list object, so the clear above empties
	    				// what the grid shows.
	    				GridItemsAdapt gridItemsAdapt = new GridItemsAdapt(getApplicationContext(),mImageUrls);
	    				release_activity.setAdapter(gridItemsAdapt);
    				}
    				// A new adapter is set on each load instead of notifying the old one.
    				Shop_FeedbackContextAdapter adapter=new Shop_FeedbackContextAdapter(getApplicationContext(),arrlist);
    				lv_context.setAdapter(adapter);
    				
    				tv_title.setText(s_qu);
    			} catch (Exception e) { 
    				Toast.makeText(Shop_FeedbackContextActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
    			}
    			break;
    		case 22:
    			try {
    				JSONObject jo = new JSONObject(""+msg.obj);
    				String join_state = jo.getString("res");
    				// Only a "res" of "2000" counts as posted; the reload then brings back the
    				// thread including the new reply.
    				if(join_state.equals("2000")){
    					getDate();
    				}else{
    					Toast.makeText(Shop_FeedbackContextActivity.this, "回复失败，请重试", Toast.LENGTH_SHORT).show();
    				}
    			} catch (Exception e) { 
    				Toast.makeText(Shop_FeedbackContextActivity.this, "回复失败，请重试", Toast.LENGTH_SHORT).show();
    			}
    			break;
    		}
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shop_feedback_context);
		Bundle bundle = getIntent().getExtras(); 
		// s_id is sent with both the load and the reply requests; commnums is only displayed.
		s_id = bundle.getString("s_id");
		commnums = bundle.getString("commnums");
        
		// The response is handled later on the main thread through the handler, which writes to
		// the views bound by findView.
		getDate();
		
		findView();
		initData();
		setListen();
	}
	

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		release_activity = (GridView) findViewById(R.id.release_activity);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_duihua = (TextView) findViewById(R.id.tv_duihua);
		et_tiezi_pinlun = (EditText) findViewById(R.id.et_tiezi_pinlun);
		tv_tiezi_fasong = (TextView) findViewById(R.id.tv_tiezi_fasong);
		lv_context = (ListView) findViewById(R.id.lv_context);
	}

	@Override
	public void initData() {
		// For example commnums "3" shows "3对话"; it is set once from the extras and not changed by
		// a reload.
		tv_duihua.setText(commnums+"对话");
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		tv_tiezi_fasong.setOnClickListener(this);
	}


	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.tv_tiezi_fasong:
			// Kept in a field because SubmitData's background thread reads it when building the
			// request.
			info = et_tiezi_pinlun.getText().toString();
			// Blank input stops here and sends nothing.
			if(info.equals("")){
				Toast.makeText(getApplicationContext(), "请输入内容", 300).show();
			}else{
				SubmitData();
			}
			break;
		}
	}
	
	
	//获取数据
	private void getDate(){
		// The request runs off the main thread; the thread turns the outcome into one handler
		// message.
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res=ConnectWeb.sendPost("http://feedback-server.example/ejiale/suggest/getSuggestByDesc",
						new String[] { "s_id"},
						new String[] { s_id});
					// A null or empty response goes straight to code 0.
					if (res != null && !"".equals(res)) {
						try {
							JSONObject jo=new JSONObject(res);
							String join_state=jo.getString("res");
							String state=jo.getString("state");
							
								// Both fields must be present, since a missing one throws into the
								// catch; success also needs a non-empty "res" and a "state" of
								// "true".
								if (!"".equals(join_state)&&"true".equals(state)) {
									// 发送到handler
									Message message = Message.obtain();
									message.obj = res;
									message.what = 11;
									handler.sendMessage(message);
								} else {
									Message message = Message.obtain();
									message.obj = res;
									message.what = 0;
									handler.sendMessage(message);
								}							
							
						} catch (Exception e) {
							// Failure messages from here carry no body, and the handler only shows
							// the network toast for them.
							Message message = Message.obtain();
							message.what = 0;
							handler.sendMessage(message);
						}
					} else {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}
			}
		}).start();
		
	}
	
	/**
	 * Posts the text held in info for this s_id; the same response checks as getDate apply, but
	 * success is sent as code 22.
	 */
	private void SubmitData(){
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res=ConnectWeb.sendPost("http://feedback-server.example/ejiale/suggest/addSuggestComment",
						new String[] { "s_id","c_info"},
						new String[] { s_id,info});
					if (res != null && !"".equals(res)) {
						try {
							JSONObject jo=new JSONObject(res);
							String join_state=jo.getString("res");
							String state=jo.getString("state");
							
								if (!"".equals(join_state)&&"true".equals(state)) {
									// 发送到handler
									Message message = Message.obtain();
									message.obj = res;
									message.what = 22;
									handler.sendMessage(message);
								} else {
									Message message = Message.obtain();
									message.obj = res;
									message.what = 0;
									handler.sendMessage(message);
								}							
							
						} catch (Exception e) {
							Message message = Message.obtain();
							message.what = 0;
							handler.sendMessage(message);
						}
					} else {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}
			}
		}).start();
		
	}
	
	
	/**
	 * Shows one image per URL, holding the caller's list object rather than a copy.
	 */
	public class GridItemsAdapt extends BaseAdapter{
	 
		private LayoutInflater mInflater;
		private ArrayList<String> datalist;// 用于存放图片的数组
		private Context context;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		ViewHolder holder = null;
		public GridItemsAdapt(Context context, ArrayList<String> data) {
			this.datalist = data;
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}
		
		public int getCount() {
			return datalist.size();
		}

		public Object getItem(int position) {
			return datalist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		private int screenWidth[];
		int width;
		
		public View getView(int position, View convertView, ViewGroup arg2) {
		    // A recycled row reuses the ImageView stored in its tag instead of inflating and
		    // looking it up again.
		    if (convertView == null) {
		    	convertView = mInflater.inflate(R.layout.item_alpineclub_pic,null);
		    	holder = new ViewHolder();
		        holder.iv_alpineclub_small_pic  = (ImageView) convertView.findViewById(R.id.iv_alpineclub_small_pic);
		        convertView.setTag(holder);
		    }else{
		    	holder = (ViewHolder)convertView.getTag();
		    }
			String imageUrl = datalist.get(position).toString();
			// The shared ImageLoader instance loads each URL into the row's ImageView.
			imageLoader.displayImage(imageUrl, holder.iv_alpineclub_small_pic);
		    return convertView;
		}
	
		public class ViewHolder{
			ImageView iv_alpineclub_small_pic;
		}
	}
}
