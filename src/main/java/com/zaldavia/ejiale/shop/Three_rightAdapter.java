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
 * One series per row: its picture b_pic, its name b_name and its description b_info. Taps are
 * handled by Three_rightActivity, which reads pronums, i_p_ids and b_id from the same list.
 */
public class Three_rightAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> datalist;
	ViewHolder holder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public Three_rightAdapter(Context context,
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
			convertView = mInflater.inflate(R.layout.item_three_right, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The "" + prefix turns a missing value into the text "null" instead of throwing.
		imageLoader.displayImage("" + datalist.get(position).get("b_pic"), holder.iv_pic);
		holder.tv_title.setText("" + datalist.get(position).get("b_name"));
		// b_info is optional: a missing or empty one hides the line instead of showing "null".
		String info = "" + datalist.get(position).get("b_info");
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
