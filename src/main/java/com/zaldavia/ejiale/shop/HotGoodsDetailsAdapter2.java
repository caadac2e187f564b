/*
 * Lays out products two per list row, drawing items 2n and 2n+1 from the list for row n; when the
 * count is odd, the last row shows a single product. Each product shows its picture (p_imgs),
 * title, price and units sold. Tapping a cell opens GoodsDetailsActivity with that product's p_id
 * in the extras. Rows are recycled through a ViewHolder kept in the tag, and both pictures are
 * sized from the screen width only when a row is first inflated. The context must be an Activity
 * for the width lookup and for starting the details screen.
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

public class HotGoodsDetailsAdapter2 extends BaseAdapter {
	ViewHolder holder = null;
	private LayoutInflater mInflater;

	private ArrayList<HashMap<String, Object>> datalist;
	int width;
	 private Context context;
	 private int screenWidth;
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public HotGoodsDetailsAdapter2(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		
		this.datalist = datalist;
		mInflater = LayoutInflater.from(context);
		 this.context = context;
		 // Pixel width of the default display, read once and used to size every picture.
		 screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth(); 
	}

	@Override
	public int getCount() {
		// Rounds the item count up to whole rows: 4 items give 2 rows, 5 give 3, and 0 gives 0.
		if(datalist.size()%2 ==0){
			return datalist.size()/2;
		}else{
			return (datalist.size()+1)/2;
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
	public View getView(final  int position, View convertView, ViewGroup parent) {
		// Set to 1 when the item count is odd, which marks the last row as holding only one
		// product.
		int biaoji = 0;
		if(datalist.size()%2 ==0){
			biaoji=0;
		}else{
			biaoji=1;
		}
		// Sizing and view lookups happen only for a newly inflated row; recycled rows keep the
		// sizes they were given then.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_super_value_two,
					null);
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
			
			ViewGroup.LayoutParams params = holder.iv_pic_one.getLayoutParams();
			// Each picture takes half the screen width and is 8 px shorter than it is wide, e.g. a
			// 1080 px screen gives 540 x 532.
			params.width = screenWidth/2;
			params.height = screenWidth/2-8;
			holder.iv_pic_one.setLayoutParams(params);
			
			ViewGroup.LayoutParams params1 = holder.iv_pic_two.getLayoutParams();
			params1.width = screenWidth/2;
			params1.height = screenWidth/2-8;
			holder.iv_pic_two.setLayoutParams(params1);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		// True only for the final row of an odd-length list. With 5 items, position 2 satisfies
		// (5+1)/2 == 3, so only item 4 is bound.
		if(biaoji ==1 && (datalist.size()+1)/2 == (position+1)){
			String imageUrl = "" + datalist.get(position*2).get("p_imgs");
			imageLoader.displayImage(imageUrl, holder.iv_pic_one);
			holder.tv_context_one.setText(""+datalist.get(position*2).get("p_title"));
			holder.tv_name_one.setText("￥" + datalist.get(position*2).get("p_price1"));
			holder.tv_nums_one.setText("销量：" + datalist.get(position*2).get("p_sold"));
			
			// INVISIBLE keeps the right slot's space in the layout while hiding any product left
			// over from a recycled row.
			holder.rl_two.setVisibility(View.INVISIBLE);
			holder.rl_two.setClickable(false);
			
		}else{
			// A full row: the left cell shows item position*2 and the right cell item
			// position*2+1, e.g. row 1 shows items 2 and 3.
			String imageUrl = "" + datalist.get(position*2).get("p_imgs");
			imageLoader.displayImage(imageUrl, holder.iv_pic_one);
			String imageUrl2 = "" + datalist.get(position*2+1).get("p_imgs");
			imageLoader.displayImage(imageUrl2, holder.iv_pic_two);
			
			holder.tv_context_one.setText(""+datalist.get(position*2).get("p_title"));
			holder.tv_context_two.setText(""+datalist.get(position*2+1).get("p_title"));
			
			holder.tv_name_one.setText("￥" + datalist.get(position*2).get("p_price1"));
			holder.tv_name_two.setText("￥" + datalist.get(position*2+1).get("p_price1"));
			holder.tv_nums_one.setText("销量：" + datalist.get(position*2).get("p_sold"));
			holder.tv_nums_two.setText("销量：" + datalist.get(position*2+1).get("p_sold"));
			
			// Restored explicitly, because a recycled view may have come from the half-empty last
			// row.
			holder.rl_two.setVisibility(View.VISIBLE);
			holder.rl_two.setClickable(true);
		}
		
		// Listeners are replaced on every bind. The final position captured here picks the product
		// whose p_id is sent to the details screen.
		holder.rl_one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("p_id", "" + datalist.get(position*2).get("p_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// Opens the details screen for the right-hand product, at index position*2+1.
		holder.rl_two.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("p_id", "" + datalist.get(position*2+1).get("p_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		
		return convertView;
	}

	/**
	 * Holds both cells' views: the "one" fields are the left product and the "two" fields the
	 * right.
	 */
	public final class ViewHolder {
		ImageView iv_pic_one,iv_pic_two;
		TextView tv_context_one, tv_context_two,tv_nums_one,tv_nums_two;
		TextView tv_name_one,tv_name_two;
		RelativeLayout rl_one,rl_two;
	}

}
