/*
 * Binds reward-ranking rows: each HashMap in datalist supplies an avatar URL, a name and an
 * amount, and the row's rank is its position plus one. Rows reuse convertView through a ViewHolder
 * stored in the view's tag.
 */
package com.zaldavia.ejiale.tiezi;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class TieziDashangAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater mInflater;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<HashMap<String, Object>> datalist;
	int width;
	private int[] screenWidth;

	public TieziDashangAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		// The list is held by reference, and getCount reads its size on every call.
		this.datalist = datalist;
		this.mInflater = LayoutInflater.from(context);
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

	@SuppressWarnings({ "deprecation" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Drawable rightDrawable;
		// Loaded on every getView call; setBounds is needed because setCompoundDrawables draws
		// nothing for a drawable that has no bounds.
		rightDrawable = context.getResources().getDrawable(R.drawable.heibi_pic);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
				rightDrawable.getMinimumHeight());
		if (convertView == null) {// 对convertView一种优化
			convertView = mInflater.inflate(R.layout.item_community_fuhaobang, null);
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

		// Concatenating with "" turns a missing key into the text "null" instead of throwing.
		String imageUrl = datalist.get(position).get("u_pic")+"";
		imageLoader.displayImage(imageUrl, holder.clv_pic);
		holder.tv_name.setText(datalist.get(position).get("u_name") + "");
		holder.tv_paihang.setText(datalist.get(position).get("d_nums") + "");
		holder.tv_paihang.setTextColor(context.getResources().getColor(R.color.orange));
		holder.tv_paihang.setCompoundDrawables(null, null, rightDrawable,
				null);

		// The addition runs left to right, so position 0 becomes the int 1 and then the string
		// "1".
		holder.tv_mingci.setText(position+1+ "");
		// Positions 0 to 2, the first three ranks, get the paihang1 background; all later rows get
		// paihang2.
		if (position >=3) {
			holder.tv_mingci.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fuhaobang_paihang2));
		}else {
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

	/**
	 * A single holder shared by all rows, reassigned on each getView call before it is used.
	 */
	ViewHolder holder = null;

}
