/*
 * Adapter that builds one reply row per map in datalist, using the normal reply layout. getView
 * inflates a row only when none is recycled, keeps its views in a ViewHolder stored as the row's
 * tag, and on every call fills those views from the map at that position by fixed keys: avatar,
 * names, dates, reply text with emoticons and a count.
 */
package com.ac.heipa.mime;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.SmileUtils;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MySpeakAdapter3 extends BaseAdapter {
	/**
	 * One shared field, reassigned on every getView call; it points at the current row's holder
	 * only during that call.
	 */
	ViewHolder holder = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	int width;
	private Context context;

	public MySpeakAdapter3(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		// The list is kept by reference, so edits the caller makes to it appear after the adapter
		// is told its data changed.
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
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_my_speak_huitie_normal, null);
			holder = new ViewHolder();
			holder.civ_pic = (CircleImageView) convertView.findViewById(R.id.civ_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_tiezi = (TextView) convertView.findViewById(R.id.tv_tiezi);
			holder.tv_shi = (TextView) convertView.findViewById(R.id.tv_shi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each value is turned into text with +"", so a missing key shows as the word null instead
		// of throwing.
		imageLoader.displayImage(datalist.get(position).get("u_pic")+"", holder.civ_pic);
		holder.tv_name.setText(datalist.get(position).get("u_name")+"");
		// Joins the post date and the group title, so date "10:30" with q_title "Tea" shows "10:30
		// 来自[Tea]".
		holder.tv_top.setText(datalist.get(position).get("date")+" 来自["+datalist.get(position).get("q_title")+"]");
		// c_desc is turned into a Spannable with emoticon images, and BufferType.SPANNABLE keeps
		// those spans in the TextView.
		Spannable span = SmileUtils.getSmiledText(context, datalist.get(position).get("c_desc")+"");
        holder.tv_title.setText(span, TextView.BufferType.SPANNABLE);
		holder.tv_time.setText(datalist.get(position).get("c_date")+"");
		holder.tv_tiezi.setText(datalist.get(position).get("t_title")+"");
		holder.tv_shi.setText(datalist.get(position).get("c_zans")+"");
		return convertView;
	}

	public final class ViewHolder {
		CircleImageView civ_pic;
		TextView tv_name, tv_top, tv_title, tv_time, tv_tiezi,
				tv_shi;
		ImageView iv_state;
	}
}
