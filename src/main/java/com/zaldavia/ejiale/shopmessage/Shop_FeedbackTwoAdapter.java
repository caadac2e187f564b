/*
 * Binds each feedback record in datalist to a read-only row showing its question (s_qu), its date
 * and its conversation count (commnums). Unlike Shop_FeedbackAdapter, the row has no check box, so
 * nothing here reads isclick.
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
 * 反馈记录适配器（浏览）：每行一条反馈，显示问题、时间和对话数量。
 * A tap is handled by Shop_FeedbackActivity, which opens Shop_FeedbackContextActivity.
 */
public class Shop_FeedbackTwoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Shared holder field that each getView call overwrites; it is only meaningful during that
	 * call.
	 */
	ViewHolder holder = null;
	private ArrayList<HashMap<String, Object>> datalist;

	public Shop_FeedbackTwoAdapter(Context context,ArrayList<HashMap<String, Object>> datalist) {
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
		// A new row is inflated only when there is nothing to recycle. A recycled row keeps its
		// ViewHolder in the tag, and every text is set again below, so no old value stays.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shop_feedback, null);
			holder = new ViewHolder();
			holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_duihua = (TextView) convertView.findViewById(R.id.tv_duihua);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Values are joined with "" so that a missing key shows as "null" instead of throwing.
		holder.tv_context.setText(datalist.get(position).get("s_qu")+"");
		holder.tv_date.setText(datalist.get(position).get("date")+"");
		// Same wording as the count on Shop_FeedbackContextActivity, e.g. "2对话".
		holder.tv_duihua.setText(datalist.get(position).get("commnums")+"对话");
		return convertView;
	}

	public final class ViewHolder {
		TextView tv_context,tv_date,tv_duihua;
	}
}
