/*
 * Lays products out two per list row: row r shows items 2r and 2r+1 of datalist, so the row count
 * is the item count halved and rounded up. getView fills one recycled row layout per row, sizes
 * both images from the screen width, and hides the second cell on a final row that holds only one
 * item. Clicking a cell opens GoodsDetailsActivity with that item's p_id.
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

public class SuperValueGiftAdapter2 extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> datalist;
	ViewHolder holder = null;
	private Context context;
	int width;

	/**
	 * context must be an Activity, because it is cast to read the display width that sizes the
	 * images.
	 */
	public SuperValueGiftAdapter2(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		super();
		this.datalist = datalist;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
	}

	// 每行显示两个商品
	@Override
	public int getCount() {
		// For example, 5 items give (5+1)/2 = 3 rows and 4 items give 4/2 = 2; an empty list gives
		// 0.
		return datalist.size() % 2 == 0 ? datalist.size() / 2
				: (datalist.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Items are not returned here; getView and the click listeners read datalist directly at 2
		// * position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private int screenWidth;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// biaoji is 1 when the item count is odd, which means the last row holds a single product.
		int biaoji = datalist.size() % 2 == 0 ? 0 : 1;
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
			// Sizes are set only when a row is inflated, since recycled rows keep them; on a
			// screen 1080 pixels wide each image becomes 540 wide and 532 tall.
			ViewGroup.LayoutParams params = holder.iv_pic_one.getLayoutParams();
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
		// 数量为奇数时，最后一行只显示一个商品
		if (biaoji == 1 && (datalist.size()+1) / 2 == position + 1) {
			String imageUrl = "" + datalist.get(position * 2).get("p_imgs");
			imageLoader.displayImage(imageUrl, holder.iv_pic_one);
			holder.tv_context_one.setText("" + datalist.get(position * 2).get(
					"p_title"));
			holder.tv_name_one.setText("￥"
					+ datalist.get(position * 2).get("p_price1"));
			holder.tv_nums_one.setText("销量："
					+ datalist.get(position * 2).get("p_sold"));
			holder.rl_two.setVisibility(View.INVISIBLE);
			holder.rl_two.setClickable(false);
		} else {
			String imageUrl = "" + datalist.get(position * 2).get("p_imgs");
			imageLoader.displayImage(imageUrl, holder.iv_pic_one);
			String imageUrl1 = "" + datalist.get(position * 2 + 1).get("p_imgs");
			imageLoader.displayImage(imageUrl1, holder.iv_pic_two);
			holder.tv_context_one.setText("" + datalist.get(position * 2).get(
					"p_title"));
			holder.tv_context_two.setText("" + datalist.get(position * 2 + 1)
					.get("p_title"));
			holder.tv_name_one.setText("￥"
					+ datalist.get(position * 2).get("p_price1"));
			holder.tv_name_two.setText("￥"
					+ datalist.get(position * 2 + 1).get("p_price1"));
			holder.tv_nums_one.setText("销量："
					+ datalist.get(position * 2).get("p_sold"));
			holder.tv_nums_two.setText("销量："
					+ datalist.get(position * 2 + 1).get("p_sold"));
			// A recycled row may come from a hidden last row, so the second cell is made visible
			// again here.
			holder.rl_two.setVisibility(View.VISIBLE);
			holder.rl_two.setClickable(true);
		}
		// Listeners are bound again on each call because a recycled row can stand for a different
		// position; each one captures position so it opens the matching item.
		holder.rl_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("p_id", "" + datalist.get(position * 2).get("p_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.rl_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("p_id", "" + datalist.get(position * 2 + 1).get("p_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * One holder per inflated row, kept as its tag so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
		ImageView iv_pic_one;
		ImageView iv_pic_two;
		TextView tv_context_one, tv_context_two;
		TextView tv_name_one, tv_name_two;
		TextView tv_nums_one, tv_nums_two;
		RelativeLayout rl_two,rl_one;
	}
}
