/*
 * Binds coupon maps to item_ticket_main rows and reuses views through a ViewHolder stored as each
 * view's tag. The amount shows c_value2, and c_value1 sets the title. A missing or "0" threshold
 * gives a plain cash discount title with an empty condition line; any other value gives a
 * spend-X-save-Y title and condition. The last line shows c_begin to c_end.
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

public class TicketMainAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	private Context context;
	ViewHolder holder = null;
	/**
	 * The list is kept by reference, not copied, so the adapter shows whatever the caller's list
	 * holds.
	 */
	public TicketMainAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		datalist = data;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		return datalist.size();
	}

	public Object getItem(int position) {
		return datalist.get(position);
	}

	public long getItemId(int position) {
		// Row ids are just positions.
		return position;
	}

	int width;
	private String c_value2;
	private String c_value1;
	
	public final class ViewHolder {
		TextView tv_money,tv_title,tv_context_one,tv_context_two;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated only when no recycled view is offered; recycled views bring their
		// holder back through the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_ticket_main, null);
			holder = new ViewHolder();
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_context_one = (TextView) convertView.findViewById(R.id.tv_context_one);
			holder.tv_context_two = (TextView) convertView.findViewById(R.id.tv_context_two);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing threshold stays null rather than becoming "null", so it reaches the cash
		// branch. For example, c_value1 "100" and c_value2 "10" give title 满100减10 and amount ￥10.
		c_value1 = datalist.get(position).get("c_value1") == null ? null : datalist.get(position).get("c_value1")+"";
		c_value2 = datalist.get(position).get("c_value2")+"";
		holder.tv_money.setText("￥"+c_value2);
		if("0".equals(c_value1)||c_value1==null){
			holder.tv_title.setText("现金优惠"+c_value2);
			holder.tv_context_one.setText("");
		}else{
			holder.tv_title.setText("满"+c_value1+"减"+c_value2);
			holder.tv_context_one.setText("满"+c_value1+"可以使用"); 
		}
		
		// Missing dates are printed as "null".
		holder.tv_context_two.setText("有效期："+datalist.get(position).get("c_begin")+"至"+datalist.get(position).get("c_end"));
		return convertView;
	}
}
