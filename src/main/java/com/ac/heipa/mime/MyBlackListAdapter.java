/*
 * Shows the users the current user has blocked, one per row. It reuses the item_community_fensi
 * row layout, where each item is a map with "u_pic" and "u_name". When a row is inflated, its
 * date, text and follow views are hidden once; recycled rows come back from this adapter already
 * in that state. Each bind then loads the avatar and sets the name.
 */
package com.ac.heipa.mime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 黑名单适配器：每行一个被拉黑的用户，显示头像和昵称。
 * It uses the user row of FenSiMainAdapter; the list is read only, so the row's other texts and
 * its follow button are hidden.
 */
public class MyBlackListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	ViewHolder holder = null;
	/**
	 * getInstance returns the one loader shared by the whole library. That loader has to be
	 * initialised before displayImage is called.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<HashMap<String, Object>> datalist;

	public MyBlackListAdapter(Context context,
			ArrayList<HashMap<String, Object>> collect) {
		this.datalist = collect;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_community_fensi, null);
			holder = new ViewHolder();
			holder.icv_community_pic_fensi = (CircleImageView)convertView.findViewById(R.id.icv_community_pic_fensi);
			holder.tv_title_fensi = (TextView)convertView.findViewById(R.id.tv_title_fensi);
			holder.tv_today_fensi = (TextView)convertView.findViewById(R.id.tv_today_fensi);
			holder.tv_context_fensi = (TextView)convertView.findViewById(R.id.tv_context_fensi);
			holder.tv_attention_fensi = (TextView)convertView.findViewById(R.id.tv_attention_fensi);
			// These three views are hidden only when the row is created. Binding never sets them
			// again.
			holder.tv_today_fensi.setVisibility(View.GONE);
			holder.tv_context_fensi.setVisibility(View.GONE);
			holder.tv_attention_fensi.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 加载头像
		imageLoader.displayImage(datalist.get(position).get("u_pic") + "", holder.icv_community_pic_fensi);
		// A missing name shows as the text "null".
		holder.tv_title_fensi.setText(datalist.get(position).get("u_name") + "");
		return convertView;
	}

	/**
	 * The holder also keeps the three hidden views, though only the avatar and the name are
	 * rebound.
	 */
	public final class ViewHolder {
		CircleImageView icv_community_pic_fensi;
		TextView tv_attention_fensi;
		TextView tv_title_fensi;
		TextView tv_today_fensi;
		TextView tv_context_fensi;
	}
}
