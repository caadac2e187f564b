/*
 * Lays out a flat product list as rows of two cells, each with an image, a title, a price and a
 * sales count. Row r shows products 2r and 2r+1. When the list has an odd length, the last row
 * hides its right cell. A tap on either cell opens GoodsDetailsActivity with that product's p_id.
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

public class OverseaImportAdapter2 extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	/**
	 * Reassigned on every getView call, so it only ever refers to the row being bound.
	 */
	ViewHolder holder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	int width;
	private Context context;
	private int screenWidth;


	/**
	 * The context must be an Activity, because it is cast to read the screen width used to size
	 * the images.
	 */
	public OverseaImportAdapter2(Context context,
			ArrayList<HashMap<String, Object>> list) {
		this.datalist = list;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();
	}

	// two products per row
	@Override
	public int getCount() {
		// Rounds up: 5 products give 3 rows, 4 give 2.
		return datalist.size() % 2 == 0 ? datalist.size() / 2
				: (datalist.size() + 1) / 2;
	}

	@Override
	public Object getItem(int arg0) {
		// No row object is exposed; callers index the list themselves, and the row id is the row
		// position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup group) {
		// 1 when the list has an odd length, meaning the last row has a single product.
		int biaoji = 0;
		if (datalist.size() % 2 == 0) {
			biaoji = 0;
		} else {
			biaoji = 1;
		}

		if (view == null) {
			view = mInflater.inflate(R.layout.item_super_value_two, null);
			holder = new ViewHolder();
			holder.iv_pic_one = (ImageView) view.findViewById(R.id.iv_pic_one);
			holder.iv_pic_two = (ImageView) view.findViewById(R.id.iv_pic_two);
			holder.tv_context_one = (TextView) view
					.findViewById(R.id.tv_context_one);
			holder.tv_context_two = (TextView) view
					.findViewById(R.id.tv_context_two);
			holder.tv_name_one = (TextView) view.findViewById(R.id.tv_name_one);
			holder.tv_name_two = (TextView) view.findViewById(R.id.tv_name_two);
			holder.tv_nums_one = (TextView) view.findViewById(R.id.tv_nums_one);
			holder.tv_nums_two = (TextView) view.findViewById(R.id.tv_nums_two);
			holder.rl_two = (RelativeLayout) view.findViewById(R.id.rl_two);
			holder.rl_one = (RelativeLayout) view.findViewById(R.id.rl_one);

			// Sizes are set only when a view is inflated, since recycled views keep them; on a
			// 1080-pixel screen each image is 540 wide and 532 tall.
			ViewGroup.LayoutParams params = holder.iv_pic_one.getLayoutParams();
			params.width = screenWidth / 2;
			
			params.height = screenWidth / 2-8;
			holder.iv_pic_one.setLayoutParams(params);

			ViewGroup.LayoutParams params1 = holder.iv_pic_two.getLayoutParams();
			params1.width = screenWidth / 2;
			params1.height = screenWidth / 2-8;
			holder.iv_pic_two.setLayoutParams(params1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// last row of an odd-sized list holds a single product
		if (biaoji == 1 && (datalist.size() + 1) / 2 == position + 1) {
			String imageUrl = "" + datalist.get(position * 2).get("p_imgs");
			imageLoader.displayImage(imageUrl, holder.iv_pic_one);

			holder.tv_context_one.setText(datalist.get(position * 2)
					.get("p_title") + "");

			holder.tv_name_one.setText("￥"
					+ datalist.get(position * 2).get("p_price1"));

			holder.tv_nums_one.setText("销量："
					+ datalist.get(position * 2).get("p_sold"));

			// INVISIBLE keeps the cell's space, so the lone product stays in the left half of the
			// row.
			holder.rl_two.setVisibility(View.INVISIBLE);
			holder.rl_two.setClickable(false);

		} else {

			// Full row: position 1 shows products 2 and 3.
			String imageUrl = "" + datalist.get(position * 2).get("p_imgs");
			imageLoader.displayImage(imageUrl, holder.iv_pic_one);

			String imageUrl2 = ""
					+ datalist.get(position * 2 + 1).get("p_imgs");
			imageLoader.displayImage(imageUrl2, holder.iv_pic_two);

			holder.tv_context_one.setText(datalist.get(position * 2).get(
					"p_title")
					+ "");
			holder.tv_context_two.setText(datalist.get(position * 2 + 1).get(
					"p_title")
					+ "");
			holder.tv_name_one.setText("￥"
					+ datalist.get(position * 2).get("p_price1"));
			holder.tv_name_two.setText("￥"
					+ datalist.get(position * 2 + 1).get("p_price1"));
			
			holder.tv_nums_one.setText("销量："
					+ datalist.get(position * 2).get("p_sold"));
			holder.tv_nums_two.setText("销量："
					+ datalist.get(position * 2 + 1).get("p_sold"));

			// A recycled view may come from the single-product last row, so the right cell is made
			// visible and clickable again.
			holder.rl_two.setVisibility(View.VISIBLE);
			holder.rl_two.setClickable(true);
		}
		// Listeners are bound again on every call, so a recycled view opens the products of its
		// current position and not the row it first showed.
		holder.rl_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("p_id",
						datalist.get(position * 2).get("p_id") + "");
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});

		holder.rl_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("p_id",
						datalist.get(position * 2 + 1).get("p_id") + "");
				intent.putExtras(bundle);
				context.startActivity(intent);

			}
		});
		return view;
	}

	/**
	 * Kept as the view's tag, so recycled rows skip the findViewById lookups.
	 */
	public final class ViewHolder {
		ImageView iv_pic_one, iv_pic_two;
		TextView tv_context_one, tv_context_two, tv_name_one,
				tv_name_two,tv_nums_one,tv_nums_two;
		RelativeLayout rl_two, rl_one;
	}
}
