/*
 * Turns each post map into a list row showing the author name, title, level, date, comment count,
 * a gender icon, an avatar and a grid of the post's images. The fragment passes in its shown list
 * and the circle title; getView reads rows by position from that list. A tap on an image cell, or
 * on empty space in the grid, opens TieziMainActivity for that row's post with its t_id and
 * q_title.
 */
package com.zaldavia.ejiale.community;

import android.annotation.SuppressLint;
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

public class QuanziFirstFragmentAdapter extends BaseAdapter {
	private int[] screenWidth;// 当前activity的寬高的值
	int width;
	/**
	 * 图片异步加载
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	private Context context;
	private String q_title;

	public QuanziFirstFragmentAdapter(Context context,
			ArrayList<HashMap<String, Object>> data,String q_title) {
		// Keeps the caller's list itself; the fragment creates a new adapter for each result
		// instead of changing this one.
		this.datalist = data;
		mInflater = LayoutInflater.from(context);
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int i = position;
		ViewHolder holder = null;
		// A new row view gets its child views looked up once into a ViewHolder; a reused row gets
		// them back from its tag.
		if (convertView == null) {
			// 创建界面view
			convertView = mInflater.inflate(
					R.layout.item_community_quanzi_detail, null);
			holder = new ViewHolder();
			// 创建组件
			holder.iv_u_sexpic = (CircleImageView) convertView
					.findViewById(R.id.iv_u_sexpic);
			holder.iv_u_sexx = (ImageView) convertView
					.findViewById(R.id.iv_u_sexx);
			holder.iv_u_sexxx = (ImageView) convertView
					.findViewById(R.id.iv_u_sexxx);
			holder.tv_context = (TextView) convertView
					.findViewById(R.id.tv_context);

			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_context_num = (TextView) convertView
					.findViewById(R.id.tv_context_num);

			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_nums = (TextView) convertView.findViewById(R.id.tv_nums);
			
			holder.gv_alpineclub_small_pic = (MyGirView)convertView.findViewById(R.id.gv_alpineclub_small_pic);
			convertView.setTag(holder);
		} else {
			// 若view已存在，取得已保存的holder
			holder = (ViewHolder) convertView.getTag();
		}

		// 加载
		holder.tv_context.setText(""+ datalist.get(i).get("u_name"));
		holder.tv_title.setText(""+ datalist.get(i).get("t_title"));
		holder.tv_context_num.setText(""+ datalist.get(i).get("u_level"));
		holder.tv_time.setText(""+ datalist.get(i).get("date"));
		holder.tv_nums.setText(""+ datalist.get(i).get("t_num_pinglun"));


		// 判断是为男的还是为女的
		if ("1".equals(datalist.get(i).get("u_sex") + "")) {
			holder.iv_u_sexx.setBackground(context.getResources().getDrawable(
					R.drawable.nan));

		} else {
			holder.iv_u_sexx.setBackground(context.getResources().getDrawable(
					R.drawable.nv));
		}
		// Gives the shared loader a default configuration before displayImage uses it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

		// u_pic is a path relative to the server base; the base is put in front of it here.
		String imageUrl1 = "http://api.example/ejiale/" + datalist.get(i).get("u_pic");

		// 异步加载头像
		imageLoader.displayImage(imageUrl1, holder.iv_u_sexpic);
		
		
		// 取地址判断图片
		if(datalist.get(i).get("t_images").toString().length()>0){
			// Example: "a.jpg;b.jpg" gives 2 cells; String.split drops trailing empty parts, so
			// "a.jpg;" gives 1.
			String[] sbs = datalist.get(i).get("t_images").toString().split(";");
			
			MyPicAdapter pic = new MyPicAdapter(context, sbs);
			holder.gv_alpineclub_small_pic.setVisibility(View.VISIBLE);
			holder.gv_alpineclub_small_pic.setAdapter(pic);
		}else{
			holder.gv_alpineclub_small_pic.setVisibility(View.GONE);
		}
		
		// Set on every bind, so a recycled row's grid always opens the post of the row it is now
		// showing, through getView's position.
		holder.gv_alpineclub_small_pic.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(context,TieziMainActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putString("t_id",datalist.get(position).get("t_id").toString());
				bundle.putString("q_title",q_title);
				
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
			
		});
		
		// A touch on grid space with no cell opens the same post, so the whole grid acts as a link
		// to that post.
		holder.gv_alpineclub_small_pic.setOnTouchInvalidPositionListener(new MyGirView.OnTouchInvalidPositionListener(){

			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				Intent intent = new Intent(context,TieziMainActivity.class);
				Bundle bundle = new Bundle();
				
				bundle.putString("t_id",datalist.get(position).get("t_id").toString());
				bundle.putString("q_title",q_title);
				
				intent.putExtras(bundle);
				context.startActivity(intent);
				return false;
			}
			
		});

		return convertView;
	}

	public class ViewHolder {
		private CircleImageView iv_u_sexpic;
		private ImageView iv_u_sexx, iv_u_sexxx;
		private TextView tv_context, tv_title, tv_context_num, tv_time, tv_nums;
		private MyGirView gv_alpineclub_small_pic;
	}

	/**
	 * 图片网格显示adapter
	 */
	class MyPicAdapter extends BaseAdapter {
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private String[] url;
		private Context context;
		private LayoutInflater inflater;
		private int[] screenWidth;// 当前activity的寬高的值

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
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call; grids hold only a few images per post.
			View view = inflater.inflate(R.layout.item_alpineclub_pic, null);
			ImageView iv_alpineclub_small_pic = (ImageView) view
					.findViewById(R.id.iv_alpineclub_small_pic);

			imageLoader.init(ImageLoaderConfiguration.createDefault(context));

			// Image URLs are used as the server sends them, with no base prefix, unlike the
			// avatar.
			String imageUrl1 = url[position];

			// 異步加載圖片
			imageLoader.displayImage(imageUrl1, iv_alpineclub_small_pic);

			return view;
		}
	}
}
