package com.zaldavia.ejiale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The categories on the search page, one per row: the c_pic picture, c_name and c_info. Taps are
 * handled by Shopping_SearchActivity with the raw position (the list has no header).
 */
public class Shopping_SearchAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> datalist;
	ViewHolder holder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public Shopping_SearchAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		mInflater = LayoutInflater.from(context);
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
			convertView = mInflater.inflate(R.layout.item_shopping_search, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage("" + datalist.get(position).get("c_pic"), holder.iv_pic);
		holder.tv_title.setText("" + datalist.get(position).get("c_name"));
		// c_info may be missing; then the line is hidden rather than showing "null".
		String info = "" + datalist.get(position).get("c_info");
		if (info.equals("") || info.equals("null")) {
			holder.tv_info.setVisibility(View.GONE);
		} else {
			holder.tv_info.setVisibility(View.VISIBLE);
			holder.tv_info.setText(info);
		}
		return convertView;
	}

	public final class ViewHolder {
		ImageView iv_pic;
		TextView tv_title;
		TextView tv_info;
	}

}
