/*
 * Binds feedback records from a list of maps to rows showing a question, a date, a conversation
 * count and a check box. The texts come from the keys s_qu, date and commnums, and the check image
 * from isclick. The box state therefore lives in the data, not in the view, and a recycled row is
 * redrawn from its map on every getView. The holder field points at whichever row getView is
 * binding at the moment.
 */
package com.zaldavia.ejiale.shopmessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavia.ejiale.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 反馈记录适配器（编辑）：与Shop_FeedbackTwoAdapter相同的行，另加选择框。
 * The check mark follows the row's "isclick", which Shop_FeedbackActivity toggles on a tap.
 */
public class Shop_FeedbackAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	ViewHolder holder = null;
	private ArrayList<HashMap<String, Object>> datalist;

	public Shop_FeedbackAdapter(Context context,ArrayList<HashMap<String, Object>> datalist) {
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
			convertView = mInflater.inflate(R.layout.item_shop_feedback_bianji, null);
			holder = new ViewHolder();
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.tv_context = (TextView) convertView.findViewById(R.id.tv_context);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_duihua = (TextView) convertView.findViewById(R.id.tv_duihua);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Appending "" turns a missing value into the text "null" rather than throwing.
		holder.tv_context.setText(datalist.get(position).get("s_qu")+"");
		holder.tv_date.setText(datalist.get(position).get("date")+"");
		holder.tv_duihua.setText(datalist.get(position).get("commnums")+"对话");

		// Only the string "1" checks the box; any other value, such as "0", shows the empty box.
		// The drawable is set on both branches, so a recycled row never keeps an old check.
		if (datalist.get(position).get("isclick").toString().equals("1")) {
			holder.iv_check.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_true));
		}else{
			holder.iv_check.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox));
		}
		return convertView;
	}

	public final class ViewHolder {
		ImageView iv_check;
		TextView tv_context,tv_date,tv_duihua;
	}
}
