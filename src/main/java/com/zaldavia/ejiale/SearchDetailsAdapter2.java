/*
 * Lays out a flat list of product maps as rows of two, so row n shows entries 2n and 2n+1 and the
 * row count is the item count rounded up. When the count is odd, the last row fills only the left
 * cell and hides the right one. A row view is inflated once, its two pictures are sized from the
 * screen width read in the constructor, and its widgets are cached in a ViewHolder on the view's
 * tag for reuse. Clicking a cell opens GoodsDetailsActivity with that product's p_id.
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

/**
 * Shows the search results two per row.
 */
public class SearchDetailsAdapter2 extends BaseAdapter {
	/**
	 * Reassigned on every getView call, so it refers to the holder of the row bound most recently.
	 */
	ViewHolder holder = null;
	int width;
	/**
	 * Product maps read by the keys p_imgs, p_title, p_price1, p_sold and p_id. The list is kept
	 * by reference, so the caller's later changes show up on the next bind.
	 */
	private ArrayList<HashMap<String, Object>> datalist;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Display width in pixels, read once at construction; each picture is half this wide.
	 */
	private int screenWidth2;

	public SearchDetailsAdapter2(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		// The context is cast to Activity to reach its window manager, so it must be an Activity
		// or the constructor throws ClassCastException.
		screenWidth2 = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows: 4 items give 4/2 = 2 rows, and 5 items give (5+1)/2 = 3 rows.
		return (datalist.size() % 2 == 0) ? datalist.size() / 2
				: (datalist.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every row; getView and the click handlers reach the products through
		// datalist by index instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Is 1 when the list length is odd, which means the last row holds a single product.
		final int biaoji = (datalist.size() % 2 == 0) ? 0 : 1;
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
			// Sizes are set only when the row is first inflated, because recycled views keep their
			// layout params. On a 1080-pixel screen each picture is 540 wide and 532 tall.
			ViewGroup.LayoutParams params = holder.iv_pic_one.getLayoutParams();
			params.width = screenWidth2 / 2;
			params.height = screenWidth2 / 2 - 8;
			holder.iv_pic_one.setLayoutParams(params);
			ViewGroup.LayoutParams params1 = holder.iv_pic_two.getLayoutParams();
			params1.width = screenWidth2 / 2;
			params1.height = screenWidth2 / 2 - 8;
			holder.iv_pic_two.setLayoutParams(params1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Single-product row: the list is odd and this is the last row. With 5 items, (5+1)/2 = 3
		// equals position 2 + 1, so this row shows item 4 alone.
		if (biaoji == 1 && (datalist.size() + 1) / 2 == position + 1) {
			String image = "" + datalist.get(position * 2).get("p_imgs");
			imageLoader.displayImage(image, holder.iv_pic_one);
			holder.tv_context_one.setText(""
					+ datalist.get(position * 2).get("p_title"));
			holder.tv_name_one.setText("￥"
					+ datalist.get(position * 2).get("p_price1"));
			holder.tv_nums_one.setText("销量："
					+ datalist.get(position * 2).get("p_sold"));
			// INVISIBLE rather than GONE keeps the right cell's space, so the left cell does not
			// widen.
			holder.rl_two.setVisibility(View.INVISIBLE);
			holder.rl_two.setClickable(false);
		} else {
			// Full row: the left cell shows item 2*position and the right cell shows item
			// 2*position+1.
			String image = "" + datalist.get(position * 2).get("p_imgs");
			imageLoader.displayImage(image, holder.iv_pic_one);
			String image2 = "" + datalist.get(position * 2 + 1).get("p_imgs");
			imageLoader.displayImage(image2, holder.iv_pic_two);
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
			// A recycled view may last have been a hidden single-product row, so the right cell is
			// shown and made clickable again here.
			holder.rl_two.setVisibility(View.VISIBLE);
			holder.rl_two.setClickable(true);
		}
		// Listeners are attached on every bind so they capture this call's position; a recycled
		// view then opens the product it now shows.
		holder.rl_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				// Prefixing "" turns the value into a string; a missing p_id becomes the text
				// "null".
				bundle.putString("p_id", "" + datalist.get(position * 2).get("p_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.rl_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The right cell opens the second product of the row.
				bundle.putString("p_id", "" + datalist.get(position * 2 + 1).get("p_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the two cells of one row: the "one" fields are the left product and the "two" fields
	 * are the right product.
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
