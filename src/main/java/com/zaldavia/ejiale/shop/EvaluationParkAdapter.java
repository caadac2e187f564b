package com.zaldavia.ejiale.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 测评园: one trial report per row, showing the tried product's first picture and its title.
 * EvaluationParkActivity hands over a list that nothing fills yet, so the list may stay empty.
 * Taps are handled by the activity.
 */
public class EvaluationParkAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> datalist;
	ViewHolder holder = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public EvaluationParkAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datalist == null ? 0 : datalist.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_evaluation_park, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// p_imgs is a ';'-separated list, as for the trial products; only the first one is shown.
		String[] pics = (datalist.get(position).get("p_imgs") + "").split(";");
		imageLoader.displayImage(pics[0], holder.iv_pic);
		holder.tv_title.setText(datalist.get(position).get("p_title") + "");
		return convertView;
	}

	public final class ViewHolder {
		ImageView iv_pic;
		TextView tv_title;
	}

}
