/*
 * Binds post maps to rows of item_my_speak_tiezi_normal, with text only: the post title and its
 * date. The child views are found once per inflated row and kept in a ViewHolder tag for reuse
 * when rows are recycled.
 */
package com.ac.heipa.mime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldavia.ejiale.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的帖子适配器（浏览）：每行一个帖子，显示标题和发帖时间。
 * A tap is handled by MySpeakActivity, which opens TieziMainActivity.
 */
public class MySpeakAdapter extends BaseAdapter {
	ViewHolder holder = null;
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;

	public MySpeakAdapter(Context context,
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
		// The id is just the position, not anything taken from the post.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_my_speak_tiezi_normal, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Concatenating with "" shows a missing title as the text "null" instead of throwing.
		holder.tv_title.setText(datalist.get(position).get("t_title")+"");
		// The date is shown exactly as stored in the map, with no formatting.
		holder.tv_time.setText(datalist.get(position).get("date")+"");
		return convertView;
	}

	public final class ViewHolder {
		TextView tv_title, tv_time;
	}
}
