/*
 * Binds each row map (u_pic, u_name, u_jingyan) to a list item showing a picture, a name, total
 * experience and a rank number taken from the row position. getView inflates an item only when no
 * recycled view is passed in and caches its child views in a ViewHolder stored as the view's tag.
 * The list passed to the constructor is kept as given, so later changes to it appear after
 * notifyDataSetChanged.
 */
package com.zaldavia.ejiale.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class CommunityDarenHallAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	ViewHolder holder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private int[] screenWidth;
	int width;
	private Context context;
	public CommunityDarenHallAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		this.mInflater = LayoutInflater.from(context);
		this.context=context;
		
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
			convertView = mInflater.inflate(
					R.layout.item_community_fuhaobang, null);
			holder = new ViewHolder();
			holder.clv_pic = (CircleImageView) convertView
					.findViewById(R.id.clv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_paihang = (TextView) convertView.findViewById(R.id.tv_paihang);
			holder.tv_mingci = (TextView) convertView.findViewById(R.id.tv_mingci);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The u_pic value is used as the URL as it stands; a missing key becomes the string
		// "null".
		String imageUrl = "" + datalist.get(position).get("u_pic");
		imageLoader.displayImage(imageUrl, holder.clv_pic);
		holder.tv_name.setText(""+datalist.get(position).get("u_name"));
		holder.tv_paihang.setText("总经验："+datalist.get(position).get("u_jingyan"));
		// The rank is the position plus one, e.g. position 0 shows 1; positions count adapter rows
		// only, not the list header.
		holder.tv_mingci.setText((position+1)+"");
		// Positions 0–2 (ranks 1–3) get paihang1 and the rest get paihang2; both branches set a
		// background because recycled views keep their old one.
		if (position>=3) {
			holder.tv_mingci.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fuhaobang_paihang2));
		}else {
			holder.tv_mingci.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fuhaobang_paihang1));
		}
		return convertView;
	}

	public final class ViewHolder {
		CircleImageView clv_pic;
		TextView tv_name;
		TextView tv_paihang,tv_mingci;
	}
}
