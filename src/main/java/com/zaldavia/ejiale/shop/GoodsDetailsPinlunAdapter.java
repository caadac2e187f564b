package com.zaldavia.ejiale.shop;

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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reviews shown on the product page, one per row: u_name, c_date, the c_star rating, c_desc
 * and the pictures in c_img. The same rows as GoodsPinlunAdapter on the full review screen.
 */
public class GoodsDetailsPinlunAdapter extends BaseAdapter {
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> datalist;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public GoodsDetailsPinlunAdapter(Context context,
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
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_goods_pinlun, null);
			holder = new ViewHolder();
			holder.rtb_details = (RatingBar) convertView.findViewById(R.id.rtb_details);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
			holder.release_activity = (GridViewInListView) convertView.findViewById(R.id.release_activity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText("" + datalist.get(position).get("u_name"));
		holder.tv_time.setText("" + datalist.get(position).get("c_date"));
		holder.tv_context.setText("" + datalist.get(position).get("c_desc"));
		// A missing, empty or unreadable c_star shows as no stars.
		float star = 0;
		try {
			star = Float.parseFloat("" + datalist.get(position).get("c_star"));
		} catch (NumberFormatException e) {
			star = 0;
		}
		holder.rtb_details.setRating(star);

		// c_img holds picture URLs separated by ';', e.g. "a.jpg;b.jpg" gives two cells.
		String c_img = "" + datalist.get(position).get("c_img");
		if (!c_img.equals("") && !c_img.equals("null")) {
			MyPicAdapter pic = new MyPicAdapter(context, c_img.split(";"));
			holder.release_activity.setAdapter(pic);
			holder.release_activity.setVisibility(View.VISIBLE);
		} else {
			// a recycled row must not keep the previous review's pictures
			holder.release_activity.setAdapter(null);
			holder.release_activity.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ViewHolder {
		RatingBar rtb_details;
		TextView tv_name, tv_time, tv_context;
		GridViewInListView release_activity;
	}

	/**
	 * 评论的图片
	 */
	class MyPicAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private String[] url;
		private int screenWidth;

		public MyPicAdapter(Context context, String[] content) {
			this.url = content;
			inflater = LayoutInflater.from(context);
			screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		}

		@Override
		public int getCount() {
			return url.length;
		}

		@Override
		public Object getItem(int position) {
			return url[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_gridview, null);
			ImageView iv_alpineclub_small_pic = (ImageView) view
					.findViewById(R.id.iv_alpineclub_small_pic1);
			// The same size as on the full review screen: the screen width, and a third of it high.
			ViewGroup.LayoutParams lp = iv_alpineclub_small_pic.getLayoutParams();
			lp.width = screenWidth;
			lp.height = screenWidth / 3;
			iv_alpineclub_small_pic.setLayoutParams(lp);
			imageLoader.displayImage(url[position], iv_alpineclub_small_pic);
			return view;
		}
	}

}
