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
 * 推荐帖子: one recommended post per cell of the horizontal list, its first picture above its
 * t_title. Taps are handled in MainAdapter with the raw position.
 */
public class MyHengAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> datalist;
	ViewHolder holder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public MyHengAdapter(Context context,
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
			convertView = mInflater.inflate(R.layout.item_my_heng, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 缩略图: t_images holds the post's pictures separated by ';', the first one is shown.
		String[] pics = (datalist.get(position).get("t_images") + "").split(";");
		imageLoader.displayImage(pics[0], holder.iv_pic);
		holder.tv_title.setText(datalist.get(position).get("t_title") + "");
		return convertView;
	}

	public final class ViewHolder {
		ImageView iv_pic;
		TextView tv_title;
	}

}
