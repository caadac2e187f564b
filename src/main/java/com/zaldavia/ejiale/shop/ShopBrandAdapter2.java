/*
 * Shows a flat product list as a grid of two cells per row, with each row drawn from two
 * consecutive map entries. getCount halves the list size, rounding up. getView binds entry
 * 2*position to the left cell and entry 2*position+1 to the right cell, and hides the right cell
 * in the last row of an odd-sized list. Images load through ImageLoader and are sized from the
 * screen width read in the constructor. Tapping a cell opens GoodsDetailsActivity with that
 * entry's "p_id" as a string extra.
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

public class ShopBrandAdapter2 extends BaseAdapter {
	private LayoutInflater mInflater;
	int width;
	/**
	 * Read once in the constructor and used to size both product images in each newly inflated
	 * row.
	 */
	private int screenWidth;
	
	private Context context;
	/**
	 * Reassigned on every getView call, either to a new holder or to the one tagged on the
	 * recycled view, so it only describes the row being bound.
	 */
	ViewHolder holder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<HashMap<String, Object>> datalist;

	/**
	 * The context must be an Activity, because the constructor casts it to read the display width.
	 */
	public ShopBrandAdapter2(Context context,ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		mInflater = LayoutInflater.from(context);
		this.context=context;
		 
		//获取屏幕宽度
		screenWidth=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		
		// Row count is the item count divided by two, rounded up: 5 items give 3 rows, 4 give 2,
		// and an empty list gives 0.
		return datalist.size() % 2 == 0?datalist.size()/2:(datalist.size() +1)/ 2 ;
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
          
             // 1 when the list has an odd number of items, meaning the last row holds a single
             // product.
             int biaoji = datalist.size() % 2 == 0?0:1;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_super_value_two, null);
			holder = new ViewHolder();
			holder.iv_pic_one = (ImageView) convertView.findViewById(R.id.iv_pic_one);
			holder.iv_pic_two = (ImageView) convertView.findViewById(R.id.iv_pic_two);
			holder.tv_context_one = (TextView) convertView.findViewById(R.id.tv_context_one);
			holder.tv_context_two = (TextView) convertView.findViewById(R.id.tv_context_two);
			holder.tv_name_one = (TextView) convertView.findViewById(R.id.tv_name_one);
			holder.tv_name_two = (TextView) convertView.findViewById(R.id.tv_name_two);
			holder.tv_nums_one = (TextView) convertView.findViewById(R.id.tv_nums_one);
			holder.tv_nums_two = (TextView) convertView.findViewById(R.id.tv_nums_two);
			holder.rl_two = (RelativeLayout) convertView.findViewById(R.id.rl_two);
			holder.rl_one = (RelativeLayout) convertView.findViewById(R.id.rl_one);

			// Each image is half the screen wide and 8 pixels shorter than that, so a 1080-pixel
			// screen gives 540 by 532. This runs only on inflation, and recycled rows keep the
			// size already set.
			ViewGroup.LayoutParams params = holder.iv_pic_one.getLayoutParams();
			params.width =screenWidth / 2;
			params.height = screenWidth/2-8;
			holder.iv_pic_one.setLayoutParams(params);
			
			ViewGroup.LayoutParams params1 = holder.iv_pic_two.getLayoutParams();
			params1.width =screenWidth / 2;
			params1.height = screenWidth/2-8;
			holder.iv_pic_two.setLayoutParams(params1);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// True only for the last row of an odd list. With 5 items, position 2 gives (5+1)/2 == 3
		// == 2+1, so only entry 4 is shown.
		if (biaoji == 1&&(datalist.size() + 1) / 2==position + 1) {
			String imageUrl="" + datalist.get(position*2).get("p_imgs");
			
			
			imageLoader.displayImage(imageUrl,
					holder.iv_pic_one);
		  
			holder.tv_context_one.setText("" + datalist.get(position*2).get("p_title"));
			holder.tv_name_one.setText("￥" + datalist.get(position*2).get("p_price1"));
			holder.tv_nums_one.setText("销量：" + datalist.get(position*2).get("p_sold"));
			 
			// Rows are recycled, so the two-item branch below must make the right cell visible and
			// clickable again.
			holder.rl_two.setVisibility(View.INVISIBLE);
			holder.rl_two.setClickable(false);
					 
		} else {
			String imageUrl="" + datalist.get(position*2).get("p_imgs");
			imageLoader.displayImage(imageUrl,
					holder.iv_pic_one);
			String imageUrl2="" + datalist.get(position*2 + 1).get("p_imgs");
			imageLoader.displayImage(imageUrl2,
					holder.iv_pic_two); 
			holder.tv_context_one.setText("" + datalist.get(position*2).get("p_title"));
			holder.tv_context_two.setText("" + datalist.get(position*2 + 1).get("p_title"));
			holder.tv_name_one.setText("￥" + datalist.get(position*2).get("p_price1"));
			holder.tv_name_two.setText("￥" + datalist.get(position*2 + 1).get("p_price1"));
			holder.tv_nums_one.setText("销量：" + datalist.get(position*2).get("p_sold"));
			holder.tv_nums_two.setText("销量：" + datalist.get(position*2 + 1).get("p_sold"));
			holder.rl_two.setVisibility(View.VISIBLE);
			holder.rl_two.setClickable(true);
			
		}

		// Listeners are set again on every bind so that they capture the current position rather
		// than the one a recycled row was first built for.
		holder.rl_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				 
				Bundle bundle = new Bundle();
				bundle.putString("p_id", ""+ datalist.get(position*2).get("p_id"));
				  
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		// The right cell always reads entry 2*position+1.
		holder.rl_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("p_id", ""+ datalist.get(position*2 + 1).get("p_id"));
				  
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}
     
	/**
	 * Caches the row's child views so that findViewById runs only once per inflated row.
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
		RelativeLayout rl_two;
		RelativeLayout rl_one;
	}
}
