/*
 * Binds the post rows built by CommunityNearbyActivity to list items. Avatar, name, address,
 * title, date and comment count come straight from each row map, and the semicolon-separated
 * t_images value feeds a nested image grid through MyPicAdapter. Tapping a grid image or empty
 * grid space opens the post detail screen with that row's t_id and the q_title given to the
 * constructor. Rows are recycled through ViewHolder tags, so every per-row setting, including grid
 * visibility and listeners, is applied again on each getView call.
 */
package com.zaldavia.ejiale.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavia.ejiale.MyGirView;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.tiezi.TieziMainActivity;
import com.zaldavia.ejiale.utils.AppUtil;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class CommunityNearbyAdapter  extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	private Context context;
	ViewHolder holder;
	private int[] screenWidth;
	private String q_title;
	int width;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Keeps a reference to the caller's list, so getCount and getView read whatever that list
	 * holds.
	 */
	public CommunityNearbyAdapter(Context context,ArrayList<HashMap<String, Object>> datalist,String q_title) {
		holder = null;
		this.datalist = datalist;
		mInflater = LayoutInflater.from(context);
		this.context=context;
		this.q_title=q_title;
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datalist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated only when there is no recycled view; its child views are looked up
		// once and stored as the tag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_community_nearby, null);
			holder = new ViewHolder();

			holder.clv_pic = (CircleImageView) convertView.findViewById(R.id.clv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_nums = (TextView) convertView.findViewById(R.id.tv_nums);
			holder.gv_alpineclub_small_pic = (MyGirView) convertView.findViewById(R.id.gv_alpineclub_small_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Concatenating with an empty string turns a missing value into the text "null" rather
		// than throwing.
		String imageUrl = "" + datalist.get(position).get("u_pic");
		imageLoader.displayImage(imageUrl, holder.clv_pic);
	
		holder.tv_name.setText("" + 	datalist.get(position).get("u_name"));
		holder.tv_address.setText("" + datalist.get(position).get("t_address"));
		holder.tv_context.setText("" + 	datalist.get(position).get("t_title"));
		holder.tv_time.setText("" + 	datalist.get(position).get("date"));
		holder.tv_nums.setText("" + 	datalist.get(position).get("t_num_pinglun"));
		
		
		// An empty t_images hides the grid; otherwise each path between semicolons becomes one
		// cell, so "a.jpg;b.jpg" gives two cells and a trailing semicolon adds none.
		if (datalist.get(position).get("t_images").toString().length() > 0) {
			String[] sbs = datalist.get(position).get("t_images").toString()
 					.split(";");
			MyPicAdapter pic = new MyPicAdapter(context, sbs);				
			holder.gv_alpineclub_small_pic.setAdapter(pic);
			// 复用的行可能之前被隐藏过
			holder.gv_alpineclub_small_pic.setVisibility(View.VISIBLE);
		} else {
			holder.gv_alpineclub_small_pic.setVisibility(View.GONE);
		}
		
		// Listeners are replaced on every bind because they capture position, so a recycled row
		// opens the post it now shows; the handler ignores which cell was tapped.
		holder.gv_alpineclub_small_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {              
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {    
            	Intent intent=new Intent(context, TieziMainActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("t_id", datalist.get(position).get("t_id").toString());
				bundle.putString("q_title", q_title);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
        });


        //给点空白位置增加点击事件
		holder.gv_alpineclub_small_pic.setOnTouchInvalidPositionListener(new MyGirView.OnTouchInvalidPositionListener() {  
            
            @Override  
            public boolean onTouchInvalidPosition(int motionEvent) {  
            	
            	Intent intent=new Intent(context, TieziMainActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("t_id", datalist.get(position).get("t_id").toString());
				bundle.putString("q_title", q_title);
				intent.putExtras(bundle);
				context.startActivity(intent);
				return false;
            }  
        });
		return convertView;
	}
	
	/**
	 * Supplies one image cell per URL; getItem and getItemId carry no data, and the grid click
	 * handler above uses neither.
	 */
	class MyPicAdapter extends BaseAdapter {

		private String[] url;
		private LayoutInflater inflater;
		private Context context;
		private int[] screenWidth;
		protected ImageLoader imageLoader = ImageLoader.getInstance();

		public MyPicAdapter(Context context, String[] url) {
			this.context = context;
			this.url = url;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			screenWidth = AppUtil.getScreenDisplay(context);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh cell on every call instead of reusing convertView.
			convertView = inflater.inflate(R.layout.item_alpineclub_pic, null);
			ImageView iv_alpineclub_small_pic = (ImageView) convertView.findViewById(R.id.iv_alpineclub_small_pic);
			
			// Initializes the shared ImageLoader with a default configuration before each display
			// call.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			String imageUrl1=url[position];
			imageLoader.displayImage(imageUrl1, iv_alpineclub_small_pic);
			return convertView;
		}
	}

	/**
	 * Holds a row's child views so recycled rows skip the lookups.
	 */
	public final class ViewHolder {
	
		public CircleImageView clv_pic;
		public TextView tv_address,tv_context,tv_time,tv_nums,tv_name;
		public MyGirView gv_alpineclub_small_pic;
		
	}
}
