/*
 * Binds each reply map in datalist to a row showing the replier's name (u_name), the time (c_date)
 * and the text (c_desc). The text passes through SmileUtils.getSmiledText, which needs the Context
 * kept by the constructor, so smiley codes show as pictures. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.zaldavia.ejiale.tiezi;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.SmileUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 评论回复适配器：每行一条回复，显示回复人、时间和内容（含表情）。
 * A tap is handled by TieziPinLunActivity, which puts "回复" + the name into the input hint.
 */
public class TieziPinlunAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Kept because getSmiledText needs a Context on every bind.
	 */
	private Context context;
	ViewHolder holder = null;
	private ArrayList<HashMap<String, Object>> datalist;

	public TieziPinlunAdapter(Context context,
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tiezi_pinlun_huifu, null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Appending "" makes a missing name or time show as "null" instead of throwing.
		holder.tv_name.setText(datalist.get(position).get("u_name")+"");
		holder.tv_time.setText(datalist.get(position).get("c_date")+"");
		// 表情代码显示为图片
		Spannable span = SmileUtils.getSmiledText(context, datalist.get(position).get("c_desc")+"");
		// BufferType.SPANNABLE keeps the smiley spans of the Spannable in the TextView.
		holder.tv_content.setText(span, TextView.BufferType.SPANNABLE);
		return convertView;
	}

	public final class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
	}
}
