/*
 * Binds post rows for the circle list. Each row shows the author name, title, author level, date
 * and comment count from a row map, plus a grid of picture thumbnails when the post has images.
 * Row views are cached in a ViewHolder stored as the view tag. Each bind builds a new MyPicAdapter
 * from the post's ";"-separated image URLs. Tapping a picture, or touching the grid where no
 * picture is, opens the post with its t_id and the circle title.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class QuanziThirdFragmentAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	private String q_title;

	public QuanziThirdFragmentAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist, String q_title) {
		// The adapter keeps the caller's list object itself, so it shows whatever that list holds
		// when the rows are drawn.
		this.datalist = datalist;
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
		return position;
	}

	/**
	 * One holder field serves every getView call; it only ever refers to the holder of the row
	 * being bound.
	 */
	private ViewHolder holder = null;

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up once for each inflated row and are reused through the tag when the
		// list recycles that row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_community_quanzi_detail,
					null);
			holder = new ViewHolder();
			holder.tv_context = (TextView) convertView
			.findViewById(R.id.tv_context);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_context_num = (TextView) convertView
					.findViewById(R.id.tv_context_num);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_nums = (TextView) convertView.findViewById(R.id.tv_nums);
			holder.gv_alpineclub_small_pic = (MyGirView) convertView
					.findViewById(R.id.gv_alpineclub_small_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Concatenating with "" turns a null value into the text "null" instead of throwing.
		holder.tv_context.setText(datalist.get(position).get("u_name") + "");
		holder.tv_title.setText(datalist.get(position).get("t_title") + "");
		holder.tv_context_num.setText(datalist.get(position).get("u_level") + "");
		holder.tv_time.setText(datalist.get(position).get("date") + "");
		holder.tv_nums.setText(datalist.get(position).get("t_num_pinglun") + "");

		// The grid is shown only when t_images is non-empty. For example, "a.jpg;b.jpg;" splits
		// into two URLs, because split drops trailing empty strings.
		if (datalist.get(position).get("t_images").toString().length() > 0) {
			String[] sbs = datalist.get(position).get("t_images").toString()
					.split(";");

			MyPicAdapter pic = new MyPicAdapter(context, sbs);

			holder.gv_alpineclub_small_pic.setAdapter(pic);
			// a recycled row may have hidden the grid before
			holder.gv_alpineclub_small_pic.setVisibility(View.VISIBLE);
		} else {
			holder.gv_alpineclub_small_pic.setVisibility(View.GONE);
		}

		// Both listeners capture this row's position. They are set again on every bind, so a
		// recycled grid opens the post it now shows.
		holder.gv_alpineclub_small_pic
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent(context,
								TieziMainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("t_id",
								datalist.get(position).get("t_id").toString());
						bundle.putString("q_title", q_title);

						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});

		// touches outside the pictures also open the post
		holder.gv_alpineclub_small_pic
				.setOnTouchInvalidPositionListener(new MyGirView.OnTouchInvalidPositionListener() {

					@Override
					public boolean onTouchInvalidPosition(int motionEvent) {
						Intent intent = new Intent(context,
								TieziMainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("t_id",
								datalist.get(position).get("t_id").toString());
						bundle.putString("q_title", q_title);

						intent.putExtras(bundle);
						context.startActivity(intent);
						return false;
					}
				});
		return convertView;
	}

	public final class ViewHolder {

		TextView tv_context;
		TextView tv_title;
		TextView tv_context_num;
		TextView tv_time;
		TextView tv_nums;
		MyGirView gv_alpineclub_small_pic;
	}

	private int[] screenWidth;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Grid adapter for one post's image URLs, with one cell per URL, each filled by the
	 * ImageLoader singleton.
	 */
	class MyPicAdapter extends BaseAdapter {
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private String[] url;
		private LayoutInflater inflater;
		private int[] screenWidth;
		private Context context;

		public MyPicAdapter(Context context, String[] url) {
			this.context = context;
			this.url = url;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			screenWidth = AppUtil.getScreenDisplay(context);
		}

		@Override
		public int getCount() {
			return url.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A new cell is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.item_alpineclub_pic, null);
			ImageView iv_alpineclub_small_pic = (ImageView) view
					.findViewById(R.id.iv_alpineclub_small_pic);
			
			// The loader gets a default configuration for this context before each image is
			// displayed.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			

			String imageUrl1 = url[position];
			imageLoader.displayImage(imageUrl1, iv_alpineclub_small_pic);
			return view;
		}
	}

	int width;
	private Context context;
}
