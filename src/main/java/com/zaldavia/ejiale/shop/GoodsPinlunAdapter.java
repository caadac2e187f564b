/*
 * Shows a list of product reviews, one row per map, using the keys u_name, c_date, c_desc, c_star
 * and c_img. Rows are recycled through a ViewHolder kept in each row view's tag, so child lookups
 * happen only when a row is first inflated. Each review's pictures go into a grid inside the row,
 * driven by the inner MyPicAdapter, which is built anew on every bind from the ';'-separated URL
 * string. The shared Universal Image Loader instance fetches each picture. The context passed in
 * must be an Activity, because MyPicAdapter casts it to read the screen width.
 */
package com.zaldavia.ejiale.shop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.view.GridViewInListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsPinlunAdapter extends BaseAdapter {
	/**
	 * Shared across calls; getView reassigns it before any use, so it only ever refers to the row
	 * currently being bound.
	 */
	ViewHolder holder = null;
	private LayoutInflater mInflater;

	private ArrayList<HashMap<String, Object>> datalist;
	int width;
	 private Context context;
	 private int[] screenWidth;
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	 	public GoodsPinlunAdapter(Context context,
				ArrayList<HashMap<String, Object>> datalist) {
			
			this.datalist = datalist;
			mInflater = LayoutInflater.from(context);
			 this.context = context;
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means a brand-new row, so its child views are found once and
			// cached in the tag; recycled rows skip straight to binding.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_goods_pinlun,
						null);
				holder = new ViewHolder();
				holder.rtb_details = (RatingBar) convertView.findViewById(R.id.rtb_details);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
				holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
				holder.release_activity = (GridViewInListView) convertView.findViewById(R.id.release_activity);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}
			// The spec line is hidden on every bind, so the text set into it below is not
			// displayed.
			holder.tv_guige.setVisibility(View.GONE);
			
			
			// Prefixing "" turns a missing key or a null value into the text "null" rather than
			// throwing.
			holder.tv_name.setText(""+datalist.get(position).get("u_name"));
			holder.tv_time.setText(""+datalist.get(position).get("c_date"));
			holder.tv_guige.setText(""+datalist.get(position).get("u_name"));
			holder.tv_context.setText(""+datalist.get(position).get("c_desc"));
			// A missing or empty star value shows zero stars. Otherwise the text is parsed as a
			// float, so "4" rates 4 and "3.5" rates 3.5, while non-numeric text makes
			// Float.parseFloat throw NumberFormatException.
			if(("" + datalist.get(position).get("c_star")).equals(null) || ("" + datalist.get(position).get("c_star")).equals("null") || ("" + datalist.get(position).get("c_star")).equals("")){
				holder.rtb_details.setRating(Float.parseFloat("" + 0));
			}else{
				holder.rtb_details.setRating(Float.parseFloat("" + datalist.get(position).get("c_star")));
			}
			
			
			
			// c_img holds picture URLs separated by ';', so "a.jpg;b.jpg" gives two grid cells. A
			// missing key yields "null", which is treated like an empty value and shows no
			// pictures.
			if(! (""+datalist.get(position).get("c_img")).equals("") && ! (""+datalist.get(position).get("c_img")).equals("null")){
				String[] sbs =(""+datalist.get(position).get("c_img")).split(";");
				// Every bind gets a fresh grid adapter, so a recycled row always shows the URLs of
				// its current review.
				MyPicAdapter pic = new MyPicAdapter(context, sbs);
				holder.release_activity.setAdapter(pic);
				pic.notifyDataSetChanged();
			}else{
				// a recycled row must not keep the previous review's pictures
				holder.release_activity.setAdapter(null);
			}
			return convertView;
		}

		/**
		 * Caches one row's child views so findViewById runs only when a row is inflated.
		 */
		public final class ViewHolder {
			RatingBar rtb_details;
			TextView tv_name, tv_time,tv_guige, tv_context;
			 GridViewInListView release_activity;
		
		}
		/**
		 * 发送的信息图片
		 * 
		 */
		class MyPicAdapter extends BaseAdapter {
			protected ImageLoader imageLoader;
			private Context context;
			private LayoutInflater inflater;
			private String[] url;
			private int screenWidth;

			/**
			 * The context must be an Activity, because its window manager supplies the pixel
			 * screen width used to size each picture cell.
			 */
			public MyPicAdapter(Context context, String[] content) {
				imageLoader = ImageLoader.getInstance();
				this.context = context;
				this.url = content;
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				screenWidth = ((Activity) context).getWindowManager()
						.getDefaultDisplay().getWidth();
			}

			@Override
			public int getCount() {

				// One cell per split piece; String.split drops trailing empty strings, so "a.jpg;"
				// gives a single cell.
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
				// Each cell is inflated fresh, without reusing convertView.
				View view = inflater.inflate(R.layout.item_gridview, null);
				ImageView iv_alpineclub_small_pic = (ImageView) view
						.findViewById(R.id.iv_alpineclub_small_pic1);
				ViewGroup.LayoutParams lp = iv_alpineclub_small_pic.getLayoutParams();
				// The cell is as wide as the screen and one third as tall, e.g. a 1080 px screen
				// gives 1080 x 360.
				lp.width = screenWidth;
				lp.height = screenWidth / 3;
				iv_alpineclub_small_pic.setLayoutParams(lp);
				// Gives the shared loader a default configuration, which displayImage needs before
				// it can run.
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
				String imageUrl1 = url[position];
				imageLoader.displayImage(imageUrl1, iv_alpineclub_small_pic);
				return view;
			}
		}	
	
}
