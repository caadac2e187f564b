/*
 * Lays out a flat product list two items per row for the activity's two-column mode. getCount
 * rounds the item count up to a number of rows, and getView maps row r to items 2r and 2r+1,
 * hiding the right cell on the last row when the count is odd. Each cell loads its image through
 * ImageLoader, shows the title, price and sales, and opens GoodsDetailsActivity with that item's
 * p_id when tapped.
 */
package com.zaldavia.ejiale.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class WeekNewAdapter2 extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Held by reference, so each getView reads the list the activity passed in.
	 */
	private ArrayList<HashMap<String, Object>> datalist;
	private int screenWidth;

	public WeekNewAdapter2(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		// Requires an Activity context; the width in pixels sizes both images in each row.
		screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
	}

	// two items per row
	@Override
	public int getCount() {
		// Ceiling of size/2: e.g. 5 items give 3 rows and 4 items give 2.
		return datalist.size() % 2 == 0 ? datalist.size() / 2
				: (datalist.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Each row holds two items, so no single item is returned.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Returns the row index, not an item index.
		return position;
	}

	int width;

	/**
	 * Caches the views of both cells, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		ImageView iv_pic_one;
		TextView tv_context_one;
		TextView tv_name_one;
		TextView tv_nums_one;

		ImageView iv_pic_two;
		TextView tv_context_two;
		TextView tv_name_two;
		TextView tv_nums_two;

		RelativeLayout rl_one, rl_two;
	}

	/**
	 * A single field reassigned on every getView; the click listeners below capture position, not
	 * holder.
	 */
	ViewHolder holder = null;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int biaoji;
		if (datalist.size() % 2 == 0) {
			biaoji = 0;
		} else {
			biaoji = 1;
		}
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_super_value_two, null);

			holder = new ViewHolder();

			holder.iv_pic_one = (ImageView) convertView
					.findViewById(R.id.iv_pic_one);
			holder.iv_pic_two = (ImageView) convertView
					.findViewById(R.id.iv_pic_two);
			holder.tv_context_one = (TextView) convertView
					.findViewById(R.id.tv_context_one);
			holder.tv_context_two = (TextView) convertView
					.findViewById(R.id.tv_context_two);
			holder.tv_name_one = (TextView) convertView
					.findViewById(R.id.tv_name_one);
			holder.tv_name_two = (TextView) convertView
					.findViewById(R.id.tv_name_two);
			holder.tv_nums_one = (TextView) convertView
					.findViewById(R.id.tv_nums_one);
			holder.tv_nums_two = (TextView) convertView
					.findViewById(R.id.tv_nums_two);

			holder.rl_two = (RelativeLayout) convertView
					.findViewById(R.id.rl_two);
			holder.rl_one = (RelativeLayout) convertView
					.findViewById(R.id.rl_one);

			ViewGroup.LayoutParams params = holder.iv_pic_one.getLayoutParams();
			// Each image gets half the screen width and a height 8 px smaller, e.g. 1080 px wide
			// gives 540 by 532; this is set only when a row is inflated, and recycled rows keep
			// it.
			params.width = screenWidth / 2;
			params.height = screenWidth / 2 - 8;
			holder.iv_pic_one.setLayoutParams(params);

			ViewGroup.LayoutParams params1 = holder.iv_pic_two.getLayoutParams();
			params1.width = screenWidth / 2;
			params1.height = screenWidth / 2 - 8;
			holder.iv_pic_two.setLayoutParams(params1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// last row of an odd-sized list holds only one item
		if (biaoji == 1 && (datalist.size() + 1) / 2 == position + 1) {

			// Example: with 5 items the test matches row 2, which shows item 4 alone.
			String imageUrl = "" + datalist.get(position * 2).get("p_imgs");
			imageLoader.displayImage(imageUrl, holder.iv_pic_one);

			holder.tv_context_one.setText(""
					+ datalist.get(position * 2).get("p_title"));
			holder.tv_name_one.setText("￥"
					+ datalist.get(position * 2).get("p_price1"));
			holder.tv_nums_one.setText("销量："
					+ datalist.get(position * 2).get("p_sold"));

			// INVISIBLE rather than GONE keeps the right cell's space in the row.
			holder.rl_two.setVisibility(View.INVISIBLE);
			holder.rl_two.setClickable(false);

		} else {

			// Full row: item 2r goes on the left and item 2r+1 on the right, e.g. row 1 shows
			// items 2 and 3.
			String imageUrl = "" + datalist.get(position * 2).get("p_imgs");
			imageLoader.displayImage(imageUrl, holder.iv_pic_one);

			imageUrl = "" + datalist.get(position * 2 + 1).get("p_imgs");
			imageLoader.displayImage(imageUrl, holder.iv_pic_two);

			holder.tv_context_one.setText(""
					+ datalist.get(position * 2).get("p_title"));
			holder.tv_context_two.setText(""
					+ datalist.get(position * 2 + 1).get("p_title"));
			holder.tv_name_one.setText("￥"
					+ datalist.get(position * 2).get("p_price1"));
			holder.tv_name_two.setText("￥"
					+ datalist.get(position * 2 + 1).get("p_price1"));
			holder.tv_nums_one.setText("销量："
					+ datalist.get(position * 2).get("p_sold"));
			holder.tv_nums_two.setText("销量："
					+ datalist.get(position * 2 + 1).get("p_sold"));

			// Restores the right cell, because a recycled view may come from an odd last row where
			// it was hidden.
			holder.rl_two.setVisibility(View.VISIBLE);
			holder.rl_two.setClickable(true);

		}

		// Listeners are set again on every bind, so they use this call's position and not the one
		// from the recycled view's earlier row.
		holder.rl_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WeekNewAdapter2.this.context,
						GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("p_id",
						"" + datalist.get(position * 2).get("p_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.rl_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(WeekNewAdapter2.this.context,
						GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("p_id",
						"" + datalist.get(position * 2 + 1).get("p_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

}
