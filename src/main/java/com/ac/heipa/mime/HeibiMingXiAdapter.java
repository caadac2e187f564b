/*
 * Shows a list of points changes. Each change is a map with the keys "h_info", "h_nums" and
 * "h_date", shown in an item_heibi_mingxi row. getView either inflates a row and stores its
 * ViewHolder in the row's tag, or takes the holder back from a recycled row. It then fills the
 * texts and picks the amount's colour. The constructor keeps the caller's list reference as given,
 * so the count and the rows follow what the caller puts in that list.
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
 * 积分明细适配器：每行一条积分变动，显示原因、数量和时间。
 */
public class HeibiMingXiAdapter extends BaseAdapter {
	/**
	 * This holder is shared by every getView call. It only refers to the row being bound in the
	 * current call.
	 */
	ViewHolder holder = null;
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	private Context context;

	public HeibiMingXiAdapter(Context context,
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
			convertView = mInflater.inflate(R.layout.item_heibi_mingxi, null);
			holder = new ViewHolder();
			holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.tv_nums = (TextView) convertView.findViewById(R.id.tv_nums);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Appending "" turns a missing key into the text "null" instead of throwing.
		holder.tv_info.setText(datalist.get(position).get("h_info")+"");
		holder.tv_date.setText(datalist.get(position).get("h_date")+"");
		// h_nums is signed: a spending starts with "-" and is shown in gray, a gain gets a "+" and
		// is shown in orange. The colour is set on every bind because rows are recycled.
		String nums = datalist.get(position).get("h_nums")+"";
		if (nums.startsWith("-")) {
			holder.tv_nums.setText(nums);
			holder.tv_nums.setTextColor(context.getResources().getColor(R.color.deep_gray));
		} else {
			// For example, "5" shows as "+5" and "+3" is left as it is, so a sign is never
			// doubled.
			holder.tv_nums.setText(nums.startsWith("+") ? nums : "+" + nums);
			holder.tv_nums.setTextColor(context.getResources().getColor(R.color.orange));
		}
		return convertView;
	}

	public final class ViewHolder {
		TextView tv_info, tv_nums, tv_date;
	}
}
