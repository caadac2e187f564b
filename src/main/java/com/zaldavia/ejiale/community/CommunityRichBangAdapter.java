/*
 * Binds each ranking map, with keys u_pic, u_name and u_heibi, to a recycled row showing avatar,
 * name, held points and a rank number derived from the position. The list passed to the
 * constructor is stored, not copied, and the activity builds a new adapter for every reply instead
 * of changing this one.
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

public class CommunityRichBangAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int[] screenWidth;
	int width;
	/**
	 * A scratch field that is reassigned on every getView call.
	 */
	ViewHolder holder = null;
	private ArrayList<HashMap<String, Object>> datalist;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@SuppressWarnings("static-access")
	public CommunityRichBangAdapter(Context context,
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
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates the row on first use and caches its child views in a ViewHolder tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_community_fuhaobang, null);
			holder = new ViewHolder();
			holder.clv_pic = (CircleImageView) convertView
					.findViewById(R.id.clv_pic);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.tv_paihang = (TextView) convertView
					.findViewById(R.id.tv_paihang);
			holder.tv_mingci = (TextView) convertView
					.findViewById(R.id.tv_mingci);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A missing key becomes the text "null" through the string concatenation.
		String imageUrl = "" + datalist.get(position).get("u_pic");
		imageLoader.displayImage(imageUrl, holder.clv_pic);
		holder.tv_name.setText(""+datalist.get(position).get("u_name"));
		holder.tv_paihang.setText("拥有"+datalist.get(position).get("u_heibi"));
		// Rank is position plus one. Positions 0 to 2 (ranks 1 to 3) get paihang1, and every other
		// position gets paihang2.
		holder.tv_mingci.setText((position+1)+"");
		// Both branches set the background, so a recycled row never keeps the badge of its
		// previous rank.
		if (position >= 3){
			holder.tv_mingci.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fuhaobang_paihang2));
		} else {
			holder.tv_mingci.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fuhaobang_paihang1));
		}
		return convertView;
	}

	public final class ViewHolder {
		CircleImageView clv_pic;
		TextView tv_name;
		TextView tv_paihang;
		TextView tv_mingci;
	}

}
