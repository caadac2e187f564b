/*
 * Shows a feedback conversation as a list of text rows, one per map in datalist, each showing its
 * c_info value. The list reference is kept, not copied, so changes the owner makes appear after
 * notifyDataSetChanged.
 */
package com.zaldavia.ejiale.shopmessage;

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
 * 反馈对话适配器：每行一条对话内容（c_info）。
 * Shop_FeedbackContextActivity passes getApplicationContext(), so the context is only used to
 * inflate and is never cast to an Activity.
 */
public class Shop_FeedbackContextAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	ViewHolder holder = null;
	private ArrayList<HashMap<String, Object>> datalist;

	public Shop_FeedbackContextAdapter(Context context,ArrayList<HashMap<String, Object>> datalist) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list has none to recycle; otherwise the ViewHolder in
		// the tag saves the findViewById lookup.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shop_feedback_context, null);
			holder = new ViewHolder();
			holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing c_info shows as the text "null" instead of throwing.
		holder.tv_context.setText(datalist.get(position).get("c_info")+"");
		return convertView;
	}

	public final class ViewHolder {
		TextView tv_context;
	}
}
