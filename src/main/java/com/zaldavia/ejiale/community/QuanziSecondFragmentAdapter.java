/*
 * Binds each post map to a row showing author name, title, level, date, comment count and a grid
 * of thumbnails taken from t_images. Tapping a thumbnail, or a spot in the grid that the grid
 * reports as an invalid position, opens TieziMainActivity with the row's t_id and q_title. The
 * fragment's row click sends the same extras. Each row view keeps its child views in a ViewHolder
 * stored as its tag. The inner MyPicAdapter builds one cell per image URL and loads it through the
 * ImageLoader singleton.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class QuanziSecondFragmentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The caller's list is kept by reference, not copied.
	 */
	private  ArrayList<HashMap<String, Object>> datalist; 
	/**
	 * Shared across getView calls and reassigned on every bind.
	 */
	ViewHolder holder = null;
	int width;
	private Context context;
	 private int[] screenWidth;
	    protected ImageLoader imageLoader = ImageLoader.getInstance();
	    protected DisplayImageOptions options;
	    private String q_title;
	public QuanziSecondFragmentAdapter(Context context,ArrayList<HashMap<String, Object>> mp, String q_title) {
		this.datalist = mp;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.q_title = q_title;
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
		// The id is just the row index.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			// 获得容器
			convertView = mInflater.inflate(R.layout.item_community_quanzi_detail, null);	
			// 初始化组件
			holder = new ViewHolder();
			holder.tv_context = (TextView)convertView.findViewById(R.id.tv_context); 
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title); 
			holder.tv_context_num = (TextView)convertView.findViewById(R.id.tv_context_num); 
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time); 
			holder.tv_nums = (TextView)convertView.findViewById(R.id.tv_nums); 
			holder.gv_alpineclub_small_pic = (MyGirView)convertView.findViewById(R.id.gv_alpineclub_small_pic); 
			// 为view设置标签
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
		}
		
		// String concatenation turns a missing value into the text null.
		holder.tv_context.setText(""+datalist.get(position).get("u_name"));
		holder.tv_title.setText(""+datalist.get(position).get("t_title"));
		holder.tv_context_num.setText(""+datalist.get(position).get("u_level"));
		holder.tv_time.setText(""+datalist.get(position).get("date"));
		holder.tv_nums.setText(""+datalist.get(position).get("t_num_pinglun"));
		// An empty t_images hides the grid. Otherwise it is split on semicolons, so a value like
		// a.jpg;b.jpg gives two cells.
		if (datalist.get(position).get("t_images").toString().length()>0) {
			String[] sbs = datalist.get(position).get("t_images").toString().split(";");
			MyPicAdapter pic = new MyPicAdapter(context, sbs);
			holder.gv_alpineclub_small_pic.setAdapter(pic);
			// 复用的视图可能之前被隐藏
			holder.gv_alpineclub_small_pic.setVisibility(View.VISIBLE);
		}else {
			holder.gv_alpineclub_small_pic.setVisibility(View.GONE);
		}
		// The listeners are set again on every bind, so a recycled grid opens the post of the row
		// it now shows; each uses the final position captured here.
		holder.gv_alpineclub_small_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position2, long id) {
				Intent intent = new Intent(context,TieziMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("t_id", datalist.get(position).get("t_id").toString());
				bundle.putString("q_title", q_title);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		// The callback returns false after starting the activity.
		holder.gv_alpineclub_small_pic.setOnTouchInvalidPositionListener(new MyGirView.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				Intent intent = new Intent(context,TieziMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("t_id", datalist.get(position).get("t_id").toString());
				bundle.putString("q_title", q_title);
				intent.putExtras(bundle);
				context.startActivity(intent);
				return false;
			}
		});
		
		return convertView;
	}
	
	// 每个容器
	public final class ViewHolder {
		/**
		 * These are found once per inflated row and reused when the row is recycled.
		 */
		TextView tv_context;
		TextView tv_title;
		TextView tv_context_num;
		TextView tv_time;
		TextView tv_nums;
		MyGirView gv_alpineclub_small_pic;
	}
	
	
	/**
	 * The cell count equals the number of URL pieces. getItem and getItemId return fixed values.
	 */
	class MyPicAdapter extends BaseAdapter{

		private String[] url;
		private Context context;
		 private int[] screenWidth;
		private LayoutInflater inflater;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		
		public MyPicAdapter(Context context, String[] url) {
			this.context = context;
			this.url = url;
			inflater = (LayoutInflater)context.getSystemService
		               (Context.LAYOUT_INFLATER_SERVICE);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
				
				 // A new cell view is inflated on every call; convertView is not reused.
				 View view = inflater.inflate( R.layout.item_alpineclub_pic, null );
				 ImageView iv_alpineclub_small_pic = (ImageView) view.findViewById( R.id.iv_alpineclub_small_pic);
					// The singleton must be initialized before displayImage, so init runs with the
					// default configuration each time a cell is built.
					imageLoader.init(ImageLoaderConfiguration.createDefault(context));
					String imageUrl1 = url[position];
					imageLoader.displayImage(imageUrl1, iv_alpineclub_small_pic);
			
					
			return view;
		}
		
	}
}
