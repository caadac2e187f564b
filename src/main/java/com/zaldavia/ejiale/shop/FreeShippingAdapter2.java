/*
 * Lays the product list out two per row, so it reports half as many rows as there are items,
 * rounded up. Each row reads items 2 * position and 2 * position + 1 from the list it was given.
 * When the count is odd, the last row shows only its left item and hides the right cell. The
 * screen width is measured once in the constructor and sizes both images of each newly inflated
 * row. Tapping either cell opens GoodsDetailsActivity with that item's p_id.
 */
package com.zaldavia.ejiale.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FreeShippingAdapter2 extends BaseAdapter {
	ViewHolder holder = null;
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	int width;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
 	private Context context;
	private int screenWidth;

	public FreeShippingAdapter2(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		// The context must be an Activity, since it is cast to read the window's display width.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
	}

	@Override
	public int getCount() {
		// Example: 5 items give (5 + 1) / 2 = 3 rows, and 4 items give 2.
		if (datalist.size() % 2 == 0) {
			return datalist.size() / 2;
		} else {
			return (datalist.size() + 1) / 2;
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		int biaoji;// 判断是否最后一个
		if (datalist.size() % 2 == 0) {
			biaoji = 0;
		} else {
			biaoji = 1;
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
			// Sizing happens only when a row is inflated, and recycled rows keep these params.
			// Example: a screen 1080 pixels wide gives images 540 wide and 532 high.
			LayoutParams params1 = holder.iv_pic_one.getLayoutParams();
			params1.width = screenWidth / 2;// 得到图片的高宽
			params1.height = screenWidth / 2 - 8;// 得到图片的高宽
			holder.iv_pic_one.setLayoutParams(params1);

			LayoutParams params2 = holder.iv_pic_two.getLayoutParams();
			params2.width = screenWidth / 2;// 得到图片的高宽
			params2.height = screenWidth / 2 - 8;// 得到图片的高宽
			holder.iv_pic_two.setLayoutParams(params2);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// With 5 items, (5 + 1) / 2 is 3, so position 2 is the last row and shows only index 4.
		if (biaoji == 1 && (datalist.size() + 1) / 2 == position + 1) {

			// 最后一个

			String imageUrl = "" + datalist.get(position * 2).get("p_imgs");
			imageLoader.displayImage(imageUrl, holder.iv_pic_one);

			holder.tv_context_one.setText(""
					+ datalist.get(position * 2).get("p_title"));
			holder.tv_name_one.setText("￥"
					+ datalist.get(position * 2).get("p_price1"));
			holder.tv_nums_one.setText("销量："
					+ datalist.get(position * 2).get("p_sold"));

			// INVISIBLE keeps the right cell's space, so the single item stays in the left half,
			// and it can no longer take clicks.
			holder.rl_two.setVisibility(View.INVISIBLE);
			holder.rl_two.setClickable(false);
		} else {

			String imageUrl0 = "" + datalist.get(position * 2).get("p_imgs");
			imageLoader.displayImage(imageUrl0, holder.iv_pic_one);
			String imageUrl1 = ""
					+ datalist.get(position * 2 + 1).get("p_imgs");
			imageLoader.displayImage(imageUrl1, holder.iv_pic_two);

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

			// Visibility and clickability are restored because a recycled row may have been an odd
			// last row with its right cell hidden.
			holder.rl_two.setVisibility(View.VISIBLE);
			holder.rl_two.setClickable(true);
		}
		// Listeners are set on every bind, not only on inflate, because position is captured here;
		// a recycled row would otherwise open the product it showed before.
		holder.rl_one.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(context, GoodsDetailsActivity.class);
				Bundle b = new Bundle();
				String id = "" + datalist.get(position * 2).get("p_id");
				b.putString("p_id", id);
				it.putExtras(b);
				context.startActivity(it);
			}
		});
		holder.rl_two.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(context, GoodsDetailsActivity.class);
				Bundle b = new Bundle();
				String id = "" + datalist.get(position * 2 + 1).get("p_id");
				b.putString("p_id", id);
				it.putExtras(b);
				context.startActivity(it);
			}
		});

		return convertView;
	}

	/**
	 * Caches the child views of one row, so findViewById runs only when a row is inflated.
	 */
	public final class ViewHolder {
		ImageView iv_pic_one;
		ImageView iv_pic_two;
		TextView tv_nums_one;
		TextView tv_nums_two;
		TextView tv_context_one;
		TextView tv_context_two;
		TextView tv_name_one;
		TextView tv_name_two;
		RelativeLayout rl_two;
		RelativeLayout rl_one;

	}

}
