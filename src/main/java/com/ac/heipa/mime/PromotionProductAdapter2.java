/*
 * Lays out a flat list of product maps as rows of two cells for the two-column view of the
 * promotion list. Row p shows items 2p and 2p+1, and when the item count is odd the last row fills
 * only the left cell and hides the right one. Images load through the shared ImageLoader into
 * square views half the screen width, and tapping a cell opens GoodsDetailsActivity with that
 * item's p_id.
 */
package com.ac.heipa.mime;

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
import com.zaldavia.ejiale.shop.GoodsDetailsActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionProductAdapter2 extends BaseAdapter {

	int width;

	private LayoutInflater mInflater;
	private Context context;
	/** 数据 **/
	private ArrayList<HashMap<String, Object>> datalist;
	/** 暂时存储的布局用holder **/
	ViewHolder holder = null;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private int[] screenWidth;
	private int screenWidth2;

	public PromotionProductAdapter2(Context c, ArrayList<HashMap<String, Object>> d) {
		datalist = d;
		mInflater = LayoutInflater.from(c);
		context = c;
		// The cast needs the Context to be an Activity; the width is read once, here, and used for
		// every row.
		screenWidth2 = ((Activity)c).getWindowManager().getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		// Rounds half the item count up: 5 items give 3 rows, 4 give 2, an empty list gives 0.
		return datalist.size() % 2 == 0 ? datalist.size() / 2 : (datalist.size() + 1) / 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every row, so item data is taken straight from datalist instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	final public class ViewHolder {
		/**宝贝图片**/
		ImageView iv_pic_one, iv_pic_two;
		/**宝贝描述**/
		TextView tv_context_one, tv_context_two;
		/**价格**/
		TextView tv_name_one, tv_name_two;
		/**销量**/
		TextView tv_nums_one, tv_nums_two;
		RelativeLayout rl_two,rl_one;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 1 when the item count is odd, meaning the last row has only one item.
		int oddFlag=datalist.size()%2==0?0:1;//当为单数时，oddFlag为1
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
			
			// Image sizes are set only when a row is inflated, and recycled rows keep them; on a
			// 1080-pixel-wide screen each image becomes 540 by 540.
			ViewGroup.LayoutParams para1;
			para1 = holder.iv_pic_one.getLayoutParams();
			para1.width = screenWidth2 / 2;
			para1.height = screenWidth2 / 2;
			holder.iv_pic_one.setLayoutParams(para1);
			
			ViewGroup.LayoutParams para2;
			para2 = holder.iv_pic_two.getLayoutParams();
			para2.width = screenWidth2 / 2;
			para2.height = screenWidth2 / 2;
			holder.iv_pic_two.setLayoutParams(para2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Picks the last row of an odd list: with 5 items, position 2 gives (5+1)/2 = 3 = 2+1, so
		// only item 4 is shown.
		if(oddFlag == 1 && (datalist.size()+1)/2 == position+1){
			//当为单数并且是最后一个item时
			String photo1 = "" + datalist.get(position * 2).get("p_imgs");
			imageLoader.displayImage(photo1, holder.iv_pic_one);
			holder.tv_context_one.setText(""+datalist.get(position * 2).get("p_title"));
			holder.tv_name_one.setText("￥"+datalist.get(position * 2).get("p_price1")) ;
			holder.tv_nums_one.setText("销量：" + datalist.get(position * 2).get("p_sold"));
			// INVISIBLE, unlike GONE, keeps the right cell's space, so the left cell stays in its
			// half of the row.
			holder.rl_two.setVisibility(View.INVISIBLE);
			holder.rl_two.setClickable(false);
		}else {
			String photo1 = "" + datalist.get(position * 2).get("p_imgs");
			imageLoader.displayImage(photo1, holder.iv_pic_one);
			
			String photo2 = "" + datalist.get(position * 2 + 1).get("p_imgs");
			imageLoader.displayImage(photo2, holder.iv_pic_two);
	
			holder.tv_context_one.setText(""+datalist.get(position * 2).get("p_title"));
			holder.tv_context_two.setText(""+datalist.get(position * 2 + 1).get("p_title"));
			
			holder.tv_name_one.setText("￥"+datalist.get(position * 2).get("p_price1")) ;
			holder.tv_name_two.setText("￥"+datalist.get(position * 2 + 1).get("p_price1"));
			
			holder.tv_nums_one.setText("销量：" + datalist.get(position * 2).get("p_sold"));
			holder.tv_nums_two.setText("销量：" + datalist.get(position * 2 + 1).get("p_sold"));
			// A recycled row may have been the hidden last row before, so the right cell is made
			// visible again each time it is bound.
			holder.rl_two.setVisibility(View.VISIBLE);
			holder.rl_two.setClickable(true);
		}
		//点击商品图片进入商品详情
		holder.rl_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle b = new Bundle();
				b.putString("p_id", ""+datalist.get(position * 2).get("p_id"));
				intent.putExtras(b);
				context.startActivity(intent);
			}
		});
		
		holder.rl_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				Bundle b = new Bundle();
				// The right cell maps to item 2p+1; on an odd list's last row that index lies past
				// the end of datalist.
				b.putString("p_id", ""+datalist.get(position * 2 + 1).get("p_id"));
				intent.putExtras(b);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

}
