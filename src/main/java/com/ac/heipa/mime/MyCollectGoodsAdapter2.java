/*
 * Shows the user's saved goods in editing form, where each row has a check box. The rows carry the
 * same fields as the browsing adapter and use the item_super_value_one_bianji layout. getView
 * reuses recycled rows through a ViewHolder in the tag and rebinds every field. It then draws the
 * check box from the row's "isclick" value, so a selection appears once that value changes in the
 * shared list and the list is redrawn.
 */
package com.ac.heipa.mime;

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

/**
 * 收藏的商品适配器（编辑）：与MyCollectGoodsAdapter相同的行，另加选择框。
 * The check mark follows the row's "isclick", which MyCollectMainActivity toggles.
 */
public class MyCollectGoodsAdapter2 extends BaseAdapter {
	ViewHolder holder = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	/**
	 * The context is kept so the check box drawables can be loaded on each bind.
	 */
	private Context context;

	public MyCollectGoodsAdapter2(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_super_value_one_bianji, null);
			holder = new ViewHolder();
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_sale = (TextView) convertView.findViewById(R.id.tv_sale);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(datalist.get(position).get("p_imgs")+"", holder.iv_pic);
		holder.tv_title.setText(datalist.get(position).get("p_title")+"");
		holder.tv_money.setText("￥"+datalist.get(position).get("p_price1"));
		// The sales figure gets a label in front, and a missing value shows as "null".
		holder.tv_sale.setText("销量："+datalist.get(position).get("p_sold"));

		// Every row map has to contain "isclick". If the key is missing, toString throws a
		// NullPointerException. The value is compared as text, so both the integer 1 and the
		// string "1" count as checked.
		if (datalist.get(position).get("isclick").toString().equals("1")) {
			// Both branches set a drawable, so a recycled row never keeps the previous row's check
			// mark.
			holder.iv_check.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_true));
		}else{
			holder.iv_check.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox));
		}
		return convertView;
	}

	public final class ViewHolder {
		ImageView iv_check;
		ImageView iv_pic;
		TextView tv_title, tv_money, tv_sale;
	}
}
