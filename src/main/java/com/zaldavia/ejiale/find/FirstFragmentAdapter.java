/*
 * Binds one discovery entry per row from a HashMap: the f_pic picture, f_title, f_info, the
 * poster's m_pic avatar in a CircleImageView, m_hp_name and the f_num_pinglun count. The views of
 * item_find_one are looked up once per inflated row and kept in the ViewHolder tag, so recycled
 * rows only rebind. Four other adapters in this package extend it without changes.
 */
package com.zaldavia.ejiale.find;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 适配器：每行显示一条发现内容
 */
public class FirstFragmentAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	/**
	 * A single shared field that each getView call overwrites; it holds the views of the row being
	 * bound.
	 */
	ViewHolder holder = null;

	/**
	 * The process-wide loader, which MyApplication initialises when the app starts.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Unlike SecondFragmentAdapter, the context is not cast to an Activity; the row layout sizes the
	 * picture itself.
	 */
	public FirstFragmentAdapter(Context context,ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Reads the live list, so the count follows the caller's additions once the list is
		// refreshed.
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow an entry when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_find_one, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.clv_pic = (CircleImageView) convertView.findViewById(R.id.clv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_nums = (TextView) convertView.findViewById(R.id.tv_nums);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each value is prefixed with "" so that a missing key shows as the text "null" instead of
		// throwing. Both images go through the same loader, and the avatar goes into the round
		// view.
		HashMap<String, Object> map = datalist.get(position);
		imageLoader.displayImage(""+map.get("f_pic"), holder.iv_pic);
		holder.tv_context.setText(""+map.get("f_title"));
		holder.tv_info.setText(""+map.get("f_info"));
		imageLoader.displayImage(""+map.get("m_pic"), holder.clv_pic);
		holder.tv_name.setText(""+map.get("m_hp_name"));
		holder.tv_nums.setText(""+map.get("f_num_pinglun"));
		// No listeners here: the fragment's OnItemClickListener opens FindDetailsActivity.
		return convertView;
	}

	/**
	 * Holds the views of one row.
	 */
	public final class ViewHolder {
		ImageView iv_pic;
		TextView tv_context;
		TextView tv_info;
		CircleImageView clv_pic;
		TextView tv_name;
		TextView tv_nums;
	}

}
