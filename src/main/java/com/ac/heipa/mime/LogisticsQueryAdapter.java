/*
 * Shows delivery tracking steps as a timeline, one ExpressInfo per row, using the
 * item_logistics_query layout. getView reuses recycled rows through a ViewHolder in the tag and
 * writes each step's context and time. It then styles the row by position: the first row is shown
 * in green with its top connector hidden, and every other row is shown in gray with the connector
 * shown.
 */
package com.ac.heipa.mime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.ExpressInfo;

import java.util.ArrayList;

/**
 * 物流信息适配器：每行一个物流节点，按时间轴显示站点信息和时间。
 * LogisticsQueryActivity has already reversed the list, so row 0 is the latest step; it is
 * highlighted and has no line above it.
 */
public class LogisticsQueryAdapter extends BaseAdapter {
	ViewHolder holder = null;
	private ArrayList<ExpressInfo> datalist;
	private LayoutInflater mInflater;
	/**
	 * The context is kept so the row colours can be looked up from resources on each bind.
	 */
	private Context context;

	public LogisticsQueryAdapter(Context context, ArrayList<ExpressInfo> datalist) {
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
			convertView = mInflater.inflate(R.layout.item_logistics_query, null);
			holder = new ViewHolder();
			holder.v_line_top = convertView.findViewById(R.id.v_line_top);
			holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExpressInfo info = datalist.get(position);
		// Appending "" shows a null context or time as the text "null" instead of failing.
		holder.tv_context.setText(info.context+"");
		holder.tv_time.setText(info.time+"");
		// Visibility and colours are set on every bind because rows are recycled.
		if (position == 0) {
			// INVISIBLE hides the top line but keeps its space, unlike GONE. So the first row
			// keeps the same layout as the rows below it.
			holder.v_line_top.setVisibility(View.INVISIBLE);
			holder.tv_context.setTextColor(context.getResources().getColor(R.color.green));
			holder.tv_time.setTextColor(context.getResources().getColor(R.color.green));
		} else {
			holder.v_line_top.setVisibility(View.VISIBLE);
			holder.tv_context.setTextColor(context.getResources().getColor(R.color.deep_gray));
			holder.tv_time.setTextColor(context.getResources().getColor(R.color.deep_gray));
		}
		return convertView;
	}

	public final class ViewHolder {
		View v_line_top;
		TextView tv_context, tv_time;
	}
}
