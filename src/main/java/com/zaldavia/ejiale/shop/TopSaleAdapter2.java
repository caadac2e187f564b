/*
 * Shows product maps two per row, so row p holds items 2p and 2p+1. When the item count is odd,
 * the last row shows only its first cell. Both images are sized from the screen width. Tapping
 * either cell opens GoodsDetailsActivity with that item's p_id.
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

public class TopSaleAdapter2 extends BaseAdapter  {
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * A single holder field is reassigned on every getView call instead of being kept per row.
	 */
	ViewHolder holder = null;
	private int screenWidth;
	
	int width;
	public TopSaleAdapter2(Context context, ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		// The context must be an Activity for this cast, and it supplies the display width used
		// for image sizes.
		screenWidth=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		// Rounds up the number of pairs: 4 items give 2 rows, and 5 items give 3 rows.
		return datalist.size()%2==0?datalist.size()/2:(datalist.size()+1)/2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The Universal Image Loader singleton loads every image in both cells.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 // Set to 1 when the item count is odd, so that only the final row can lack a second item.
		 int biaoji;
		if(datalist.size()%2==0)
		{
			biaoji=0;
		}else{
			biaoji=1;
		}
		if (convertView == null) {
			// Views are inflated and sized only when no recycled row is given; otherwise the
			// cached holder is read from the tag.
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
			// 每张图片宽为屏幕的一半
            ViewGroup.LayoutParams params = holder.iv_pic_one.getLayoutParams();
            // On a 1080-pixel-wide screen each image is 540 pixels wide by 532 high.
            params.width=screenWidth/2;
            params.height=screenWidth/2-8;
            holder.iv_pic_one.setLayoutParams(params);
            ViewGroup.LayoutParams params1 = holder.iv_pic_two.getLayoutParams();
            params1.width=screenWidth/2;
            params1.height=screenWidth/2-8;
            holder.iv_pic_two.setLayoutParams(params1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This is the odd last row: with 5 items, row 2 matches (5+1)/2 == 3 and shows item 4
		// alone.
		if(biaoji==1&&(datalist.size()+1)/2==position+1)
		{
			String imageUrl = ""+datalist.get(position*2).get("p_imgs");
			imageLoader.displayImage(imageUrl, holder.iv_pic_one);
			holder.tv_context_one.setText(""+datalist.get(position*2).get("p_title"));
			holder.tv_name_one.setText("￥"+datalist.get(position*2).get("p_price1"));
			holder.tv_nums_one.setText("销量："+datalist.get(position*2).get("p_sold"));
			// INVISIBLE, unlike GONE, keeps the empty cell's space in the layout.
			holder.rl_two.setVisibility(View.INVISIBLE);
			holder.rl_two.setClickable(false);
		}else{
			String imageUrl = ""+datalist.get(position*2).get("p_imgs");
			imageLoader.displayImage(imageUrl, holder.iv_pic_one);
			String imageUrl2 = ""+datalist.get(position*2+1).get("p_imgs");
			imageLoader.displayImage(imageUrl2, holder.iv_pic_two);
			holder.tv_context_one.setText(""+datalist.get(position*2).get("p_title"));
			holder.tv_context_two.setText(""+datalist.get(position*2+1).get("p_title"));
			holder.tv_name_one.setText("￥"+datalist.get(position*2).get("p_price1"));
			holder.tv_name_two.setText("￥"+datalist.get(position*2+1).get("p_price1"));
			holder.tv_nums_one.setText("销量："+datalist.get(position*2).get("p_sold"));
			holder.tv_nums_two.setText("销量："+datalist.get(position*2+1).get("p_sold"));
			// A recycled row may have hidden its second cell earlier, so the cell is made visible
			// and clickable again.
			holder.rl_two.setVisibility(View.VISIBLE);
			holder.rl_two.setClickable(true);
		}
		
		// Listeners are rebound on every call so that they capture this row's position rather than
		// the position of a recycled row.
		holder.rl_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("p_id", ""+datalist.get(position*2).get("p_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.rl_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("p_id", ""+datalist.get(position*2+1).get("p_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views; it is stored as the row view's tag.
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
