/*
 * Binds each map in a list of posts to a row of item_tiezi_main: avatar, name, time, floor number,
 * sex icon, text with smileys, like count and icon, a picture grid and up to two replies. Two
 * inner adapters feed the nested widgets: one for the picture grid, one image per URL, and one for
 * the reply list, capped at two rows. Tapping the like text checks login state in the "userinfo"
 * preferences. When logged in, it copies the row's ids into shared fields and calls getDianzan,
 * which posts on a background thread and sends OK or ERROR to the handler. The handler flips the
 * row's isClicked flag, adjusts c_zans in the data and refreshes the list. Other taps open the
 * comment page, the user page or the login page.
 */
package com.zaldavia.ejiale.tiezi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ac.heipa.mime.LoginActivity;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.SmileUtils;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.zaldavia.ejiale.view.GridViewInListView;
import com.zaldavia.ejiale.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用：动态的主界面，
 */
public class TieziMainAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * One map per row; getView reads u_pic, u_id, u_name, c_date, u_sex, c_desc, c_zans,
	 * isClicked, c_id, c_img and reply, and the like handler writes isClicked and c_zans back into
	 * the same map.
	 */
	private ArrayList<HashMap<String, Object>> datalist;
	
	/**
	 * louzhu is compared with each row's u_id in getView, so it must not be null or every bind
	 * throws at equals.
	 */
	public TieziMainAdapter(Context context ,ArrayList<HashMap<String, Object>> datalist,String louzhu) {
		this.datalist=datalist;	
		this.louzhu=louzhu;
		mInflater = LayoutInflater.from(context);
	    this.context= context;
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Feeds a post's nested reply list, showing each reply as the name plus a full-width colon,
	 * then the smiley-converted text.
	 */
	class DetailsPinlunAdapter extends BaseAdapter {
		private int[] screenWidth;
		int width;
		ViewHolder holder = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		
		private ArrayList<HashMap<String, Object>> datalist;

		private LayoutInflater mInflater;

		private Context context;

		public DetailsPinlunAdapter(Context context, ArrayList<HashMap<String, Object>> datalist) {
			this.datalist = datalist;	
			mInflater = LayoutInflater.from(context);
		    this.context= context;
		}

		@Override
		public int getCount() {
			// Caps the rows at two: five replies show 2, one reply shows 1, none shows nothing.
			return datalist.size()<=2?datalist.size():2;
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_tiezi_pinlun, null);
				holder = new ViewHolder();
				holder.tv_name = ((TextView) convertView.findViewById(R.id.tv_name));
				holder.tv_content = ((TextView) convertView.findViewById(R.id.tv_content));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		
			// String concatenation turns a missing u_name into the text "null：" rather than
			// throwing.
			holder.tv_name.setText(datalist.get(position).get("u_name")+"："); 
			
			
			// SmileUtils turns the c_desc text into a Spannable, and BufferType.SPANNABLE keeps
			// those spans when it is set.
			Spannable span = SmileUtils.getSmiledText(context, datalist.get(position).get("c_desc")+"");   
            // 设置内容  
			holder.tv_content.setText(span, TextView.BufferType.SPANNABLE);  
			return convertView;
		}

		public final class ViewHolder {
			TextView tv_name;
			TextView tv_content;
		}
	}
	/**
	 * Feeds the picture grid, one full-width image per URL in the array.
	 */
	class MyPicAdapter extends BaseAdapter{
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private Context context;
		private String[] url;
		private LayoutInflater inflater;
		private int screenWidth;
		public MyPicAdapter(Context context, String[] url){
			this.context=context;
			this.url=url;
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Screen width is read once here; the context must be an Activity, or this cast throws
			// ClassCastException.
			this.screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		}
		@Override
		public int getCount() {
			return url.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view=inflater.inflate(R.layout.item_gridview, null);
			ImageView iv_alpineclub_small_pic=(ImageView)view.findViewById(R.id.iv_alpineclub_small_pic);
			ViewGroup.LayoutParams lp=iv_alpineclub_small_pic.getLayoutParams();
			lp.width=screenWidth ;
			// Height is 3/4 of the width in integer math: a width of 1080 gives 1080/4=270, then
			// 270*3=810.
			lp.height=screenWidth/4*3 ;
			iv_alpineclub_small_pic.setLayoutParams(lp);
			// ImageLoader must be initialised before displayImage; the library ignores repeat init
			// calls once it is configured.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			String imageUrl=url[position];
			imageLoader.displayImage(imageUrl, iv_alpineclub_small_pic);
			return view;
		}
	}
		
	/**
	 * Always holds the holder of the row bound most recently; the handler later updates tv_shi
	 * through this same field.
	 */
	ViewHolder holder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows a progress dialog from the start of getDianzan until the handler receives either
	 * result.
	 */
	private Wating wating=new Wating();
	/**
	 * OK and ERROR are the message codes passed from the request thread to the handler.
	 */
	private final int OK=1;
	private final int ERROR=2;
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Bounds must be set before setCompoundDrawables, or the drawable is drawn with zero size.
		Drawable rightDrawable = context.getResources().getDrawable(R.drawable.louzhu);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());  
	
		// Standard view-holder reuse: lookups run only when a row is first inflated, then come
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tiezi_main, null);
			holder = new ViewHolder();
			holder.clv_tiezi_pic = ((CircleImageView) convertView.findViewById(R.id.clv_tiezi_pic));
			holder.tv_all_comment = ((TextView) convertView.findViewById(R.id.tv_all_comment));
			holder.tv_tiezi_name = ((TextView) convertView.findViewById(R.id.tv_tiezi_name));
			holder.tv_tiezi_time = ((TextView) convertView.findViewById(R.id.tv_tiezi_time));
			holder.tv_tiezi_floor = ((TextView) convertView.findViewById(R.id.tv_tiezi_floor));
			holder.tv_tiezi_context = ((TextView) convertView.findViewById(R.id.tv_tiezi_context));
			holder.tv_shi= ((TextView) convertView.findViewById(R.id.tv_shi));
			holder.gv_tiezi_pic= ((GridViewInListView) convertView.findViewById(R.id.gv_tiezi_pic));
			holder.lv_pinlun = ((MyListView) convertView.findViewById(R.id.lv_pinlun));
			holder.iv_tiezimain_sex=(ImageView) convertView.findViewById(R.id.iv_tiezimain_sex);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String imageUrl=datalist.get(position).get("u_pic")+"";
		imageLoader.displayImage(imageUrl, holder.clv_tiezi_pic);
		// Overwrites the shared u_id field on each bind; the like listener reloads u_id from
		// preferences before sending.
		u_id=datalist.get(position).get("u_id")+"";
		if(louzhu.equals(u_id)){
			holder.tv_tiezi_name.setCompoundDrawables(null, null, rightDrawable, null);
		}else{
			// 复用的条目要清掉楼主标记
			holder.tv_tiezi_name.setCompoundDrawables(null, null, null, null);
		}
		holder.tv_tiezi_name.setText(datalist.get(position).get("u_name")+"");
		holder.tv_tiezi_time.setText(datalist.get(position).get("c_date")+"");
		// Floor labels count from one: position 0 shows "1F".
		holder.tv_tiezi_floor.setText(position+1+"F");
		// u_sex "1" shows the nan drawable and any other value shows nv; a missing u_sex throws
		// NullPointerException from toString.
		if(datalist.get(position).get("u_sex").toString().equals("1")){
			holder.iv_tiezimain_sex.setBackground(context.getResources().getDrawable(R.drawable.nan));
		}else{
			holder.iv_tiezimain_sex.setBackground(context.getResources().getDrawable(R.drawable.nv));
		}
		
		Spannable span = SmileUtils.getSmiledText(context, datalist.get(position).get("c_desc")+"");   
        // 设置内容  
		holder.tv_tiezi_context.setText(span, TextView.BufferType.SPANNABLE);  
	
		holder.tv_shi.setText(datalist.get(position).get("c_zans")+"");
		// Only "1" and "0" set the icon; any other value leaves whatever icon the recycled view
		// last had, and a missing isClicked throws here.
		if(datalist.get(position).get("isClicked").equals("1")){//我点了赞
			Drawable nav_up=context.getResources().getDrawable(R.drawable.tiezi_shi);  
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());  
			holder.tv_shi.setCompoundDrawables(nav_up, null, null, null);  
		}else if(datalist.get(position).get("isClicked").equals("0")){//我没有点赞
			Drawable nav_up=context.getResources().getDrawable(R.drawable.tiezi_shi_no);  
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());  
			holder.tv_shi.setCompoundDrawables(nav_up, null, null, null);  
		}
		// Listeners are set again on every bind so they capture this row's position, not the one
		// the recycled view first showed.
		holder.tv_all_comment.setOnClickListener(new View.OnClickListener() {//评论的点击事件
					@Override
					public void onClick(View arg0) {
							Intent intent=new Intent(context,TieziPinLunActivity.class);
							Bundle bundle=new Bundle() ;
							bundle.putString("c_id", datalist.get(position).get("c_id")+"");
							bundle.putString("u_name", datalist.get(position).get("u_name")+"");
							bundle.putString("u_pic", datalist.get(position).get("u_pic")+"");
							bundle.putString("c_date", datalist.get(position).get("c_date")+"");
							bundle.putString("c_zans", datalist.get(position).get("c_zans")+"");
							bundle.putString("c_desc", datalist.get(position).get("c_desc")+"");
							bundle.putString("isClicked", datalist.get(position).get("isClicked")+"");
							bundle.putString("c_img", datalist.get(position).get("c_img")+"");
							bundle.putString("u_sex", datalist.get(position).get("u_sex").toString());
							System.out.println("sc    "+(position+1));
							// c_float passes the same floor number shown in tv_tiezi_floor, e.g.
							// "3" for position 2.
							bundle.putString("c_float", ""+(position+1));
							intent.putExtras(bundle);
							context .startActivity(intent);
					}
		});
		// c_img holds image URLs separated by ";"; an empty value gives the grid an empty adapter.
		if (!(datalist.get(position).get("c_img")+"").equals("")){
			// "a.jpg;b.jpg" gives two URLs; String.split drops trailing empty parts, so "a.jpg;"
			// gives one.
			String []sbs=(datalist.get(position).get("c_img")+"").split(";");
			MyPicAdapter pic=new MyPicAdapter(context,sbs);
			holder.gv_tiezi_pic.setAdapter(pic);
			pic.notifyDataSetChanged();
		}else{
			holder.gv_tiezi_pic.setAdapter(new MyPicAdapter(context,new String[0]));
		}
			try {
				// A fresh list per row keeps each row's reply adapter on its own data, since the
				// field is reassigned on every bind.
				arrlist_pinlun=new ArrayList<HashMap<String,Object>>();
				// "reply" must be JSON with a "listCommentReply" field; if parsing fails, the row
				// shows no replies and hides the link.
				JSONObject jo=new JSONObject(datalist.get(position).get("reply")+"");
	    		String listCommentReply=jo.getString("listCommentReply");
	    		// Only c_desc, c_date and u_name are copied from each parsed reply map.
	    		List<Map<String, String>> hotclickmap=JsonTool.getListByJson(listCommentReply, 11);
				for (int i=0;i<hotclickmap.size();i++) {
					HashMap<String, Object>map=new HashMap<String, Object>();
					map.put("c_desc", hotclickmap.get(i).get("c_desc"));
					map.put("c_date", hotclickmap.get(i).get("c_date"));
					map.put("u_name", hotclickmap.get(i).get("u_name"));
					arrlist_pinlun.add(map);
				}
				DetailsPinlunAdapter pladaptet=new DetailsPinlunAdapter(context, arrlist_pinlun);
				holder.lv_pinlun.setAdapter(pladaptet);
				// The "view all" link appears at two or more replies, which is also the cap in
				// DetailsPinlunAdapter.
				if(arrlist_pinlun .size()>=2){
					holder.tv_all_comment .setVisibility(View.VISIBLE);
				}else{
					holder.tv_all_comment .setVisibility(View.GONE);
				}
			} catch (Exception e1) {
				// Resetting to an empty adapter stops a recycled row from still showing the
				// previous post's replies.
				holder.lv_pinlun.setAdapter(new DetailsPinlunAdapter(context, new ArrayList<HashMap<String,Object>>()));
				holder.tv_all_comment .setVisibility(View.GONE);
				e1.printStackTrace();
			}		
		
		/**
		 * 点赞的监听
		 */
		holder.tv_shi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
									// userlogin defaults to "0", and only the value "1" counts as
									// logged in.
									SharedPreferences sp=context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
									u_login= sp.getString("userlogin", "0");
									if(u_login.equals("1")){
										// The request uses the logged-in user's id from
										// preferences, not the post author's u_id.
										u_id= sp.getString("u_id", "0");
										c_id=datalist.get(position).get("c_id")+"";
										isClicked=datalist.get(position).get("isClicked")+"";
										// Records the row index so the handler knows which map to
										// update when the reply arrives.
										selectedPosition=position;
										getDianzan();
									}else{
										Intent intent=new Intent(context,LoginActivity.class);
										context .startActivity(intent);
									}
					}
		});
		/**
		 * 点击头像进入个人中心
		 */
		holder.clv_tiezi_pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
							Intent intent=new Intent(context,TieziPersonalDetailActivity.class);
							Bundle bundle=new Bundle() ;
							bundle.putString("u_id", datalist.get(position).get("u_id")+"");
							intent.putExtras(bundle);
							context .startActivity(intent);
					}
		});
		return convertView;
	}
	public final class ViewHolder {
		CircleImageView clv_tiezi_pic;//头像
		TextView tv_all_comment;//查看全部评论
		TextView tv_tiezi_name;//名字
		TextView tv_tiezi_time;//时间
		TextView tv_tiezi_floor;//楼层
		TextView tv_tiezi_context;//内容
		TextView tv_shi;//实
		GridViewInListView gv_tiezi_pic;//图片
		MyListView lv_pinlun;//评论
		ImageView iv_tiezimain_sex;
	}
	private String u_id ="",c_id="" ,isClicked="",u_login="" ,louzhu="";
	private int selectedPosition;
	private int[] screenWidth;
	int width;
	/**
	 * 获取点赞的数据，联网
	 */
	private void getDianzan(){
		wating.startProgressDialog(context);
		// Copied into finals so the thread sends the values current at tap time, even if a later
		// bind overwrites u_id or c_id.
		final String reqUid=u_id, reqCid=c_id;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// sendPost takes parallel arrays of parameter names and values, paired by index.
				String res=ConnectWeb.sendPost("http://server.example/api/quanzi/clickCommentZans", 
						new String[]{"u_id","c_id"}, new String[]{reqUid,reqCid});
				// A null or empty reply is reported as ERROR without parsing.
				if(res==null||"".equals(res)){
						Message message=Message.obtain();
						message.what=ERROR;
						handler.sendMessage(message);
				}else{
					try {
						JSONObject jo=new JSONObject(res);
						String join_state=jo.getString("res");
						String state=jo.getString("state");
						// OK is sent only when "res" is non-empty and "state" is "true", otherwise
						// ERROR; a reply with missing keys goes to the catch and reports ERROR.
						if(!"".equals(join_state)&&"true".equals(state)){
							Message message=Message.obtain();
							message.obj=res;
							message.what=OK;
							handler.sendMessage(message);
						}else{
							Message message=Message.obtain();
							message.what=ERROR;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message=Message.obtain();
						message.what=ERROR;
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}
	/**
	 * Created without a Looper argument, it binds to the creating thread's looper, so
	 * handleMessage runs there and can touch views.
	 */
	Handler handler=new Handler(){
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			// The dialog is closed before branching, so it closes for OK, ERROR and unknown codes
			// alike.
			wating.stopProgressDialog();
			switch (msg.what) {
			case OK:
				String resultstr=msg.obj+"";
				try {
					JSONObject jsonObject=new JSONObject(resultstr);
					String res=jsonObject.getString("res");
					// Only "2000" changes state; "3000" and any other code leave the data and icon
					// as they were.
					if(res.equals("2000")){
						// Toggles using the isClicked value captured at tap time: c_zans "5" with
						// isClicked "0" becomes "6" and "1", and a second tap returns it to "5"
						// and "0".
						if(isClicked.equals("0")){//我没有点赞
							Drawable nav_up = context.getResources().getDrawable(R.drawable.tiezi_shi);
							nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());  
							holder.tv_shi.setCompoundDrawables(nav_up, null, null, null);  
							datalist.get(selectedPosition).put("isClicked", "1");
							// c_zans must be an integer string; otherwise parseInt throws
							// NumberFormatException, which the JSONException catch does not
							// handle.
							datalist.get(selectedPosition).put("c_zans",(Integer.parseInt(datalist.get(selectedPosition).get("c_zans").toString())+1)+"");
							holder.tv_shi.setText(datalist.get(selectedPosition).get("c_zans")+"");
						}else{//我有点赞
							Drawable nav_up = context.getResources().getDrawable(R.drawable.tiezi_shi_no);
							nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());  
							holder.tv_shi.setCompoundDrawables(nav_up, null, null, null);  
							datalist.get(selectedPosition).put("isClicked", "0");
							datalist.get(selectedPosition).put("c_zans",(Integer.parseInt(datalist.get(selectedPosition).get("c_zans").toString())-1)+"");
							holder.tv_shi.setText(datalist.get(selectedPosition).get("c_zans")+"");
						}
						// Rebinds all visible rows from datalist so the updated row shows the new
						// count and icon.
						notifyDataSetChanged();
					}else if(res.equals("3000")){
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ERROR:
				// Any ERROR message, whether a network failure, an empty reply or a rejected
				// state, ends in the same toast.
				Toast.makeText(context, "网络异常！", 300).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Reassigned for every row in getView; each row's reply adapter keeps its own instance.
	 */
	private ArrayList<HashMap<String, Object>>  arrlist_pinlun=new ArrayList<HashMap<String,Object>>();
	
}
