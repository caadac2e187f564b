/*
 * Shows a list of entry maps as rows of two cards each. getCount gives the number of rows, and
 * getView maps row p to items 2p and 2p+1. Each card gets its picture, title, avatar, name and
 * comment count, with images loaded through the shared Universal Image Loader instance. Each card
 * opens FindDetailsActivity with its item's "f_id" when tapped. The screen width read once in the
 * constructor sizes both pictures of every inflated row.
 */
package com.zaldavia.ejiale.find;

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
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 适配器：每行显示两条发现内容
 */
public class SecondFragmentAdapter extends BaseAdapter {
	/**
	 * Entries are read by key ("f_pic", "f_title", "m_pic", "m_hp_name", "f_num_pinglun", "f_id"),
	 * and two consecutive entries make one row.
	 */
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	/**
	 * Width of the default display in pixels; each picture in a row is given half of it.
	 */
	private int screenWidth;
	private Context context;
	ViewHolder holder = null;
	int width;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public SecondFragmentAdapter(Context context,ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		mInflater = LayoutInflater.from(context);
		this.context=context;
		// The cast requires the context to be an Activity; any other Context fails here with a
		// ClassCastException.
		screenWidth=((Activity) context).getWindowManager().getDefaultDisplay()  
	            .getWidth();
	}

	@Override
	public int getCount() {
		
		// Rows are the item count halved and rounded up: 5 items give (5+1)/2 = 3 rows, 4 items
		// give 2, and an empty list gives 0.
		return datalist.size() % 2 == 0 ? (datalist.size() / 2) : (datalist.size() + 1) / 2;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		// Lookups and sizing run only for a freshly inflated row; a recycled view brings its
		// holder back through its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_find_two, null);
			holder = new ViewHolder();
			holder.iv_pic_one = (ImageView) convertView.findViewById(R.id.iv_pic_one);
			holder.tv_context_one = (TextView) convertView.findViewById(R.id.tv_context_one);
			holder.clv_one = (CircleImageView)convertView.findViewById(R.id.clv_one);
			holder.tv_name_one = (TextView) convertView.findViewById(R.id.tv_name_one);
			holder.tv_nums_one = (TextView) convertView.findViewById(R.id.tv_nums_one);
			holder.rl_one=(RelativeLayout) convertView.findViewById(R.id.rl_one);
			
			holder.iv_pic_two = (ImageView) convertView.findViewById(R.id.iv_pic_two);
			holder.tv_context_two = (TextView) convertView.findViewById(R.id.tv_context_two);
			holder.clv_two = (CircleImageView)convertView.findViewById(R.id.clv_two);
			holder.tv_name_two = (TextView) convertView.findViewById(R.id.tv_name_two);
			holder.tv_nums_two = (TextView) convertView.findViewById(R.id.tv_nums_two);
			holder.rl_two = (RelativeLayout) convertView.findViewById(R.id.rl_two);
			ViewGroup.LayoutParams params = holder.iv_pic_one.getLayoutParams();
			
			// Each picture is half the screen wide and 8 px less than that tall, e.g. 540 × 532 on
			// a 1080 px wide display.
			params.width = screenWidth/2;
			params.height = screenWidth/2-8;
			holder.iv_pic_one.setLayoutParams(params);
			ViewGroup.LayoutParams params1 = holder.iv_pic_two.getLayoutParams();
			params1.width = screenWidth/2;
			params1.height = screenWidth/2-8;
			holder.iv_pic_two.setLayoutParams(params1);
			convertView.setTag(holder);
		}else {
            holder = (ViewHolder) convertView.getTag();
        } 
		
		// Row p shows item 2p on the left; the "" + concatenation turns a missing key into the
		// text "null" instead of throwing.
		String imageUrl = ""+datalist.get(position*2).get("f_pic");
		imageLoader.displayImage(imageUrl, holder.iv_pic_one);
		holder.tv_context_one.setText(""+datalist.get(position*2).get("f_title"));
		String txurl = ""+datalist.get(position*2).get("m_pic");
		imageLoader.displayImage(txurl, holder.clv_one);
		holder.tv_name_one.setText(""+datalist.get(position*2).get("m_hp_name"));
		holder.tv_nums_one.setText(""+datalist.get(position*2).get("f_num_pinglun"));

		// The right card is filled unless 2p+1 equals the size, which happens only on the last row
		// of an odd list: with 5 items, row 2 shows item 4, and index 5 equals the size, so the
		// card is hidden.
		if((position*2+1)!=datalist.size()){
			holder.rl_two.setVisibility(View.VISIBLE);
			String imageUrl2 = ""+datalist.get(position*2+1).get("f_pic");
			imageLoader.displayImage(imageUrl2, holder.iv_pic_two);
			holder.tv_context_two.setText(""+datalist.get(position*2+1).get("f_title"));
			String txurl2 = ""+datalist.get(position*2+1).get("m_pic");
			imageLoader.displayImage(txurl2, holder.clv_two);
			holder.tv_name_two.setText(""+datalist.get(position*2+1).get("m_hp_name"));
			System.out.println(datalist.get(position*2+1).get("m_hp_name")+"      sb");
			holder.tv_nums_two.setText(""+datalist.get(position*2+1).get("f_num_pinglun"));
			
		}else {
			// A recycled row may have shown a second card before, so visibility must be reset on
			// every bind; INVISIBLE keeps the space the card took.
			holder.rl_two.setVisibility(View.INVISIBLE);
		}
		// Listeners are set again on every bind so they capture this call's position; a recycled
		// row would otherwise open the item of the row it showed before.
		holder.rl_one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,FindDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("f_id", datalist.get(position*2).get("f_id").toString());
				intent.putExtras(bundle);
				
				context.startActivity(intent);

			}
		});
		holder.rl_two.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,FindDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("f_id", datalist.get(position*2+1).get("f_id").toString());
				intent.putExtras(bundle);
				
				context.startActivity(intent);

			}
		});
		
		
		return convertView;
	}
	/**
	 * Holds the twelve child views of one inflated row, so later binds of that row skip
	 * findViewById.
	 */
	public final class ViewHolder {
		ImageView iv_pic_one;
		TextView tv_context_one;
		CircleImageView clv_one;
		TextView tv_name_one;
		TextView tv_nums_one;
		RelativeLayout rl_one;
        
		ImageView iv_pic_two;
		TextView tv_context_two;
		CircleImageView clv_two;
		TextView tv_name_two;
		TextView tv_nums_two;
		RelativeLayout rl_two;
	}

}
