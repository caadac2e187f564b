/*
 * Adapter that lays out a flat product list two per row, each row having a left and a right cell
 * with image, title, price and sales count. getCount halves the list size, rounding up, and
 * getView maps row n to items 2n and 2n+1, hiding the right cell on the last row when the list
 * size is odd. Tapping a cell opens GoodsDetailsActivity with that product's p_id. The context
 * must be an Activity, because the constructor casts it to read the screen width that sizes the
 * images.
 */
package com.zaldavia.ejiale;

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

import com.zaldavia.ejiale.shop.GoodsDetailsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ClickDetailsAdapter2 extends BaseAdapter  {
	int width;
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<HashMap<String, Object>> datalist;
	/**
	 * Shared field overwritten on every getView call; it only refers to the row currently being
	 * bound.
	 */
	ViewHolder holder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private int screenWidth;

	public ClickDetailsAdapter2(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
	}

	// 每行显示两个商品
	@Override
	public int getCount() {
		// Rounds up: 5 items give 3 rows, 6 items also give 3.
		return (datalist.size()%2==0)?(datalist.size()/2):((datalist.size()+1)/2);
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
	
	public View getView(final int position, View convertView, 
			ViewGroup parent) {
		// Set to 1 when the list has an odd number of items, meaning the last row has only a left
		// cell.
		int biaoji;
		if( datalist.size()%2==0)
		{
			biaoji=0;
		}else {
			biaoji=1;
		}
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_super_value_two,
					null);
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
			ViewGroup.LayoutParams params1 = holder.iv_pic_one
					.getLayoutParams();
			// Sized only when a row is first inflated, since recycled rows keep their layout
			// params; on a 1080-pixel-wide screen each image is 540 by 532.
			params1.width = screenWidth / 2;
			params1.height = screenWidth / 2 - 8;
			holder.iv_pic_one.setLayoutParams(params1);
			ViewGroup.LayoutParams params2 = holder.iv_pic_two
					.getLayoutParams();
			params2.width = screenWidth / 2;
			params2.height = screenWidth / 2 - 8;
			holder.iv_pic_two.setLayoutParams(params2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Example: with 5 items, row 2 gives (5+1)/2 = 3 = position+1, so only item 4 fills the
		// left cell.
		if (biaoji == 1 && (datalist.size() + 1) / 2 == (position + 1)) {			
			String assess_pic = ""
					+ datalist.get(position * 2).get("p_imgs");
			imageLoader.displayImage(assess_pic, holder.iv_pic_one);
			holder.tv_context_one
					.setText(""
							+ datalist.get(position * 2).get("p_title"));
			holder.tv_name_one.setText("\uffe5"
					+ datalist.get(position * 2).get("p_price1"));
			holder.tv_nums_one.setText("销量："
					+ datalist.get(position * 2).get("p_sold"));
			// Invisible rather than gone, so the hidden cell keeps its space in the row layout.
			holder.rl_two.setVisibility(View.INVISIBLE);
			holder.rl_two.setClickable(false);
		} else {
			String assess_pic = ""
					+ datalist.get(position * 2).get("p_imgs");
			imageLoader.displayImage(assess_pic, holder.iv_pic_one);
			String assess_pic2 = ""
					+ datalist.get(position * 2 + 1).get("p_imgs");
			imageLoader.displayImage(assess_pic2, holder.iv_pic_two);
			holder.tv_context_one
					.setText(""
							+ datalist.get(position * 2).get("p_title"));
			holder.tv_context_two.setText(""
					+ datalist.get(position * 2 + 1).get("p_title"));
			holder.tv_name_one.setText("\uffe5"
					+ datalist.get(position * 2).get("p_price1"));
			holder.tv_name_two
					.setText("\uffe5"
							+ datalist.get(position * 2 + 1)
									.get("p_price1"));
			holder.tv_nums_one.setText("销量："
					+ datalist.get(position * 2).get("p_sold"));
			holder.tv_nums_two.setText("销量："
					+ datalist.get(position * 2 + 1).get("p_sold"));
			// Reset on every full row because a recycled view may come from an odd last row where
			// the right cell was hidden.
			holder.rl_two.setVisibility(View.VISIBLE);
			holder.rl_two.setClickable(true);
		}

		// Listeners are rebound on each call because a recycled view now serves a different row;
		// each one captures the final position of this call.
		holder.rl_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(
						"p_id",
						""
								+ datalist.get(position * 2).get(
										"p_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.rl_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(
						"p_id",
						""
								+ datalist.get(
										position * 2 + 1).get("p_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views of one row, stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	public final class ViewHolder {
		ImageView iv_pic_one;
		ImageView iv_pic_two;
		TextView tv_context_one;
		TextView tv_context_two;
		TextView tv_name_one;
		TextView tv_name_two;
		TextView tv_nums_one;
		TextView tv_nums_two;
		RelativeLayout rl_one;
		RelativeLayout rl_two;
	}

}
