/*
 * Lists category names (c_name), each row with a check mark that is shown only on the row whose
 * position equals the index given at construction. Nothing in the class changes that index later.
 * Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.zaldavia.ejiale.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class HotGoodsDetailsErFenleiAdapter extends BaseAdapter {
	ViewHolder holder = null;
	private LayoutInflater mInflater;

	private ArrayList<HashMap<String, Object>> datalist;
	int width;
	 private Context context;
	 private int[] screenWidth;
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	 /**
	  * Position of the row that gets the check mark; a value outside 0..count-1 leaves every row
	  * unchecked.
	  */
	 private int dianji;
	
	 	public HotGoodsDetailsErFenleiAdapter(Context context,
				ArrayList<HashMap<String, Object>> datalist,int dianji) {
			
			this.dianji = dianji;
			this.datalist = datalist;
			mInflater = LayoutInflater.from(context);
			 this.context = context;
		}

		@Override
		public int getCount() {
			return datalist.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_er_fenlei,
						null);
				holder = new ViewHolder();
				holder.tv_zi = (TextView) convertView.findViewById(R.id.tv_zi);
				holder.iv_gou = (ImageView) convertView.findViewById(R.id.iv_gou);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}
			// Visibility is set in both branches because a recycled row may still show the check
			// mark from an earlier position.
			if(dianji == position){
				holder.iv_gou.setVisibility(View.VISIBLE);
				
			}else{
				holder.iv_gou.setVisibility(View.GONE);
			}
			
			
			// A missing name shows as the text "null".
			holder.tv_zi.setText(""+datalist.get(position).get("c_name"));
			return convertView;
		}

		public final class ViewHolder {
			TextView tv_zi;
			ImageView iv_gou;
		
		}

}
