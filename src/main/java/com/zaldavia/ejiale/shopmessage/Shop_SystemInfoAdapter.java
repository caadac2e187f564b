/*
 * Binds each message map to a list row, showing an order number only for messages of type "1" and
 * a read or unread label taken from m_isread. Rows are recycled through a ViewHolder kept in each
 * view's tag. The adapter keeps the list object it is given rather than a copy, so rows added or
 * removed there show once notifyDataSetChanged is called.
 */
package com.zaldavia.ejiale.shopmessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class Shop_SystemInfoAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context context;
	int width;
	ViewHolder holder = null;
	private ArrayList<HashMap<String, Object>> datalist;
	public final class ViewHolder {
		TextView tv_context,tv_dingdan,tv_date,tv_read;

	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public Shop_SystemInfoAdapter(Context context,ArrayList<HashMap<String, Object>> datalist) {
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
		return this.datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is no view to reuse; in both cases the holder is then
		// read back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_system_info, null);
			holder = new ViewHolder();
			holder.tv_dingdan=(TextView) convertView.findViewById(R.id.tv_dingdan);
			holder.tv_context=(TextView) convertView.findViewById(R.id.tv_context);
			holder.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_read=(TextView)convertView.findViewById(R.id.tv_read);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		if(datalist.get(position).get("m_type").toString().equals("1")){
			holder.tv_dingdan.setVisibility(View.VISIBLE);
			holder.tv_dingdan.setText("订单号："+datalist.get(position).get("m_code"));
		}else{
			// The order number has to be hidden explicitly, because a reused row may still show
			// one from an earlier type "1" message.
			holder.tv_dingdan.setVisibility(View.GONE);
		}
		// String concatenation turns a missing value into the text "null" instead of failing.
		holder.tv_context.setText(datalist.get(position).get("m_msg")+"");
		holder.tv_date.setText(datalist.get(position).get("m_date")+"");
		if(datalist.get(position).get("m_isread").toString().equals("0")){
			holder.tv_read.setText("未读");
		}else{
			holder.tv_read.setText("已读");
		}
		return convertView;
	}
}
