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

/**
 * Shows the imported products one per row, the single-column view of the same list that OverseaImportAdapter2
 * shows two per row. Taps are handled by the activity's OnItemClickListener, so the row
 * has no clickable children.
 */
public class OverseaImportAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> datalist;
	ViewHolder holder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public OverseaImportAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		mInflater = LayoutInflater.from(context);
	}

	// 每行显示一个商品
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
			convertView = mInflater.inflate(R.layout.item_super_value_one,
					null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_sale = (TextView) convertView.findViewById(R.id.tv_sale);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The "" + prefix turns a missing value into the text "null" instead of throwing.
		String imageUrl = "" + datalist.get(position).get("p_imgs");
		imageLoader.displayImage(imageUrl, holder.iv_pic);
		holder.tv_title.setText("" + datalist.get(position).get("p_title"));
		holder.tv_money.setText("￥" + datalist.get(position).get("p_price1"));
		holder.tv_sale.setText("销量：" + datalist.get(position).get("p_sold"));
		return convertView;
	}

	public final class ViewHolder {
		ImageView iv_pic;
		TextView tv_title;
		TextView tv_money;
		TextView tv_sale;
	}

}
