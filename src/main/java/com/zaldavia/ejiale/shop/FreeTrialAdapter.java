/*
 * Feeds a list in which every row shows two free-trial products side by side, taken in pairs from
 * one flat list of maps. Row n shows items 2n and 2n+1; when the item count is odd, the right cell
 * of the last row stays hidden. Each cell loads the first image URL from the item's image field,
 * sets its title, applicant count, stock and a status badge, and on a tap opens a detail screen
 * with the item's fields passed as strings.
 */
package com.zaldavia.ejiale.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FreeTrialAdapter extends BaseAdapter{
	 private LayoutInflater mInflater;
	 private ArrayList<HashMap<String, Object>> datalist;
	 private Context context;
	 private int screenWidth;
	 /**
	  * Holds the views of both cells in one row, kept in the row view's tag so a recycled row
	  * skips findViewById.
	  */
	 public final class ViewHolder{
		 RelativeLayout rl_one;
		 ImageView iv_pic_one;
		 TextView tv_context_one;
		 TextView tv_person_one;
		 TextView tv_nums_one;
		 ImageView iv_state_one;
		 RelativeLayout rl_two;
		 ImageView iv_pic_two;
		 TextView tv_context_two;
		 TextView tv_person_two;
		 TextView tv_nums_two;
		 ImageView iv_state_two;
	 }
	 ViewHolder holder=null;
	 int type;
	 int width;
	 protected ImageLoader imageLoader = ImageLoader.getInstance( );
	 
		@SuppressWarnings("deprecation")
		public FreeTrialAdapter(Context context,ArrayList<HashMap<String, Object>> datalist)
		{
			this.datalist = datalist;
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			// The context is cast to Activity to reach its window manager, so the adapter must be
			// built with an Activity; the screen width sets the image size.
			WindowManager wm = ((Activity) this.context).getWindowManager();
			screenWidth = wm.getDefaultDisplay().getWidth();
			
		}
	
	// Each row shows two items
	@Override
	public int getCount() {
		// Rounds up so an odd last item still gets a row: 5 items give (5+1)/2 = 3 rows.
		return datalist.size() % 2 == 0? (datalist.size() / 2):((datalist.size() +1) / 2);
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
		Drawable drawableright = context.getResources().getDrawable(R.drawable.heibi_pic);
        drawableright.setBounds( 0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
	    
		if(convertView==null)
		{
			convertView=mInflater.inflate(R.layout.item_free_trial,null);
			holder=new ViewHolder();
			holder.iv_pic_one=(ImageView) convertView.findViewById(R.id.iv_pic_one);
			holder.tv_context_one=(TextView) convertView.findViewById(R.id.tv_context_one);
			holder.tv_person_one=(TextView) convertView.findViewById(R.id.tv_person_one);
			holder.tv_nums_one=(TextView) convertView.findViewById(R.id.tv_nums_one);
			holder.rl_one=(RelativeLayout) convertView.findViewById(R.id.rl_one);
			holder.iv_state_one=(ImageView) convertView.findViewById(R.id.iv_state_one);
			holder.iv_pic_two=(ImageView) convertView.findViewById(R.id.iv_pic_two);
			holder.tv_context_two=(TextView) convertView.findViewById(R.id.tv_context_two);
			holder.tv_person_two=(TextView) convertView.findViewById(R.id.tv_person_two);
			holder.tv_nums_two=(TextView) convertView.findViewById(R.id.tv_nums_two);
			holder.rl_two=(RelativeLayout) convertView.findViewById(R.id.rl_two);
			holder.iv_state_two=(ImageView) convertView.findViewById(R.id.iv_state_two);
			// Each image is half the screen wide and 8 px shorter than wide; this runs only when a
			// row is inflated, and recycled rows keep the size.
			ViewGroup.LayoutParams params=holder.iv_pic_one.getLayoutParams();
			params.width=screenWidth/2;
			params.height=screenWidth/2-8;
			holder.iv_pic_one.setLayoutParams(params);
		    params=holder.iv_pic_two.getLayoutParams();
			params.width=screenWidth/2;
			params.height=screenWidth/2-8;
			holder.iv_pic_two.setLayoutParams(params);
			convertView.setTag(holder);
		}
		else
			holder=(ViewHolder) convertView.getTag();
		// The image field can hold several URLs joined by ';'; only the first is shown. A missing
		// field becomes the text "null".
		String[] pics=(datalist.get(position*2).get("p_imgs")+"").split(";");
		
		imageLoader.displayImage(pics[0],holder.iv_pic_one);
		holder.tv_context_one.setText(datalist.get(position*2).get("p_title")+"");
		holder.tv_person_one.setText("申请人数"+datalist.get(position*2).get("p_apply"));
		
		holder.tv_nums_one.setText("数量"+datalist.get(position*2).get("p_stock")+"");
		 // The status must be a decimal integer; any other text makes parseInt throw.
		 int type=Integer.parseInt(datalist.get(position*2).get("p_free_type")+"") ;
		 
		 // Only statuses 0 to 3 set a badge; other values set no background.
		 switch(type){
		 case 0://申请试用
			 holder.iv_state_one.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shengqingzhong));
		     break;
		 case 1://等待确认
			 holder.iv_state_one.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dengdaiqueren));
		     break;
		 case 2://试用中
			 holder.iv_state_one.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tiyanzhong));
		     break;
		 case 3://已结束
			 holder.iv_state_one.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yijieshu));
		     break;
		 }
		 
		 
		    // When position*2+1 equals the size, the list has an odd count and this is the last
		    // row: with 5 items, row 2 shows item 4 alone.
		    if(position*2+1!=datalist.size()){
		    	holder.rl_two.setVisibility(View.VISIBLE);
				String[] pics_two=(datalist.get(position*2+1).get("p_imgs")+"").split(";");
				imageLoader.displayImage(pics_two[0],holder.iv_pic_two);
				holder.tv_context_two.setText(datalist.get(position*2+1).get("p_title")+"");
				holder.tv_person_two.setText("申请人数:"+datalist.get(position*2+1).get("p_apply"));
				holder.tv_nums_two.setText("数量:"+datalist.get(position*2+1).get("p_stock"));
				int type2=Integer.parseInt(datalist.get(position*2+1).get("p_free_type")+"");
				 
				 switch(type2){
				 case 0://申请试用
					 holder.iv_state_two.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shengqingzhong));
				     break;
				 case 1://等待确认
					 holder.iv_state_two.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dengdaiqueren));
				     break;
				 case 2://试用中
					 holder.iv_state_two.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tiyanzhong));
				     break;
				 case 3://已结束
					 holder.iv_state_two.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yijieshu));
				     break;
				 }
		    }
		else
			holder.rl_two.setVisibility(View.INVISIBLE);
	
	// Concatenating with "" sends a missing field as the text "null".
	holder.rl_one.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent(context,FreeTrialDetailsActivity.class);
			   Bundle bundle=new Bundle();
			   bundle.putString("p_images", datalist.get(position*2).get("p_imgs")+"");
			   bundle.putString("p_price1", datalist.get(position*2).get("p_price1")+"");
			   bundle.putString("p_stock", datalist.get(position*2).get("p_stock")+"");
			   bundle.putString("p_apply", datalist.get(position*2).get("p_apply")+"");
			   bundle.putString("p_date_end", datalist.get(position*2).get("p_date_end")+"");
			   bundle.putString("p_heibi", datalist.get(position*2).get("p_heibi")+"");
			   // The status is sent under both "type" and "p_free_type", the images under
			   // "p_images", and the title under "p_name".
			   bundle.putString("type", datalist.get(position*2).get("p_free_type")+"");
			   bundle.putString("p_name", datalist.get(position*2).get("p_title")+"");
			   bundle.putString("p_free_type", datalist.get(position*2).get("p_free_type")+"");
			   System.out.println("    ,,,,,,,,,,,,,,,     "+   datalist.get(position*2).get("p_free_type"));
			   bundle.putString("p_id", datalist.get(position*2).get("p_id")+"");
			   intent.putExtras(bundle);
			   context.startActivity(intent);
		}
	});
	holder.rl_two.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent=new Intent(context,FreeTrialDetailsActivity.class);
			   Bundle bundle=new Bundle();
			   bundle.putString("p_images", datalist.get(position*2+1).get("p_imgs")+"");
			   bundle.putString("p_price1", datalist.get(position*2+1).get("p_price1")+"");
			   bundle.putString("p_stock", datalist.get(position*2+1).get("p_stock")+"");
			   bundle.putString("p_apply", datalist.get(position*2+1).get("p_apply")+"");
			   bundle.putString("p_date_end", datalist.get(position*2+1).get("p_date_end")+"");
			   bundle.putString("p_heibi", datalist.get(position*2+1).get("p_heibi")+"");
			   bundle.putString("type", datalist.get(position*2+1).get("p_free_type")+"");
			   bundle.putString("p_name", datalist.get(position*2+1).get("p_title")+"");
			   bundle.putString("p_free_type", datalist.get(position*2+1).get("p_free_type")+"");
			   System.out.println("    ,,,,,,,,,,,,,,,2     "+   datalist.get(position*2+1).get("p_free_type"));
			   bundle.putString("p_id", datalist.get(position*2+1).get("p_id")+"");
			   intent.putExtras(bundle);
			   context.startActivity(intent);
		}
	});
		return convertView;
	}
}
