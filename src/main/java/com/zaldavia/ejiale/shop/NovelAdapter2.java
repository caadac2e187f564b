/*
 * Lays out a product list two items per row, so row n shows items 2n and 2n+1. The row count
 * rounds up, so an odd last item gets a row whose right half is hidden and not clickable. Each
 * picture is sized to half the screen width, and tapping either half opens GoodsDetailsActivity
 * with that item's p_id. The adapter reads the list through the reference it was given, so it sees
 * later changes to that same list object.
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

public class NovelAdapter2 extends BaseAdapter{
	ViewHolder holder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<HashMap<String, Object>> datalist; private int  screenWidth;
	private Context context;
	private LayoutInflater mInflater;int  width;

	@Override
	public int getCount() {
		
		// Rounds up, so 5 items give 3 rows and 4 items give 2.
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
	
	
	public NovelAdapter2(Context c,ArrayList<HashMap<String, Object>> list) {
		datalist=list;
		mInflater = LayoutInflater.from(c);
		context=c;
		// The context must be an Activity, or the cast throws. The width is in pixels and later
		// sizes both pictures.
		screenWidth =((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
	
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {int biaoji;
	// biaoji is 1 when the item count is odd, meaning the last row holds a single item.
	if (datalist.size()%2==0) {
		biaoji=0;
	}else {
		biaoji=1;
	}
	
		if(convertView == null){/** 第一次加载 */
			convertView = mInflater.inflate(R.layout.item_super_value_two,null);
			holder = new ViewHolder();
			holder.iv_pic_one=(ImageView) convertView.findViewById(R.id.iv_pic_one);
			holder.iv_pic_two=(ImageView) convertView.findViewById(R.id.iv_pic_two);
			holder.tv_context_one=(TextView) convertView.findViewById(R.id.tv_context_one);
			holder.tv_context_two=(TextView) convertView.findViewById(R.id.tv_context_two);
			holder.tv_name_one=(TextView) convertView.findViewById(R.id.tv_name_one);
			holder.tv_name_two=(TextView) convertView.findViewById(R.id.tv_name_two);
			holder.tv_nums_one=(TextView) convertView.findViewById(R.id.tv_nums_one);
			holder.tv_nums_two=(TextView) convertView.findViewById(R.id.tv_nums_two);
			
			holder.rl_two=(RelativeLayout) convertView.findViewById(R.id.rl_two);
			holder.rl_one=(RelativeLayout) convertView.findViewById(R.id.rl_one);
			
			  ViewGroup.LayoutParams params = holder.iv_pic_one.getLayoutParams();
			  params.width = (screenWidth/2);
			  params.height = ((screenWidth/2))-8;
			  holder.iv_pic_one.setLayoutParams(params); 
			  
			  ViewGroup.LayoutParams params1 = holder.iv_pic_two.getLayoutParams();
			  params1.width = (screenWidth/2);
			  params1.height = ((screenWidth/2))-8;
			  holder.iv_pic_two.setLayoutParams(params1); 
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With 5 items, (5+1)/2 is 3, which matches only position 2; that row shows item 4 alone.
		if (biaoji==1&&(datalist.size()+1)/2==position+1) {
			String imageUrl=""+datalist.get(position*2).get("p_imgs"); 
			imageLoader.displayImage(imageUrl, holder.iv_pic_one);	
			holder.tv_context_one.setText(""+datalist.get(position*2).get("p_title"));
			holder.tv_name_one.setText("￥"+datalist.get(position*2).get("p_price1"));
			holder.tv_nums_one.setText("销量："+datalist.get(position*2).get("p_sold"));
			// Recycled row views may come from a full row, so the right cell is hidden here and
			// made visible again in the else branch.
			holder.rl_two.setVisibility(View.INVISIBLE);
			holder.rl_two.setClickable(false);
		}else {
			String imageUrl=""+datalist.get(position*2).get("p_imgs");
			imageLoader.displayImage(imageUrl, holder.iv_pic_one);			
			String imageUr=""+datalist.get(position*2+1).get("p_imgs");
			imageLoader.displayImage(imageUr, holder.iv_pic_two);		
			holder.tv_context_one.setText(""+datalist.get(position*2).get("p_title") );
			holder.tv_context_two.setText(""+datalist.get(position*2+1).get("p_title") );
			holder.tv_name_one.setText("￥"+datalist.get(position*2).get("p_price1"));
			holder.tv_name_two.setText("￥"+datalist.get(position*2+1).get("p_price1"));
			holder.tv_nums_one.setText("销量："+datalist.get(position*2).get("p_sold"));
			holder.tv_nums_two.setText("销量："+datalist.get(position*2+1).get("p_sold"));
			holder.rl_two.setVisibility(View.VISIBLE);
			holder.rl_two.setClickable(true);
		}
		// Listeners are reattached on every bind because recycled views keep the old ones. The
		// final position ties each click to this row's items.
		holder.rl_one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(context,GoodsDetailsActivity.class);
				Bundle  bundle = new Bundle();
				bundle.putString("p_id", ""+datalist.get(position*2).get("p_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.rl_two.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(context,GoodsDetailsActivity.class);
				Bundle  bundle = new Bundle();
				bundle.putString("p_id", ""+datalist.get(position*2+1).get("p_id"));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;}
	
	public final class ViewHolder{
		RelativeLayout rl_one,rl_two;
		ImageView iv_pic_one,iv_pic_two;
		TextView tv_context_one,tv_context_two,tv_name_one,tv_name_two,tv_nums_one,tv_nums_two;
	}
	
}
