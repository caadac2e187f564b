/*
 * Binds trial rows to item views, showing each row's first image and title and tagging its delete
 * button with the row's position. Delete clicks go to the listener given through setOnDelete,
 * which reads that position back from the tag.
 */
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

public class MyTrialAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	/**
	 * Shared across getView calls; it only points at the holder of the row being bound.
	 */
	ViewHolder holder = null;
	int width;
	private int screenWidth[];
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private android.view.View.OnClickListener onDelete;
	public void setOnDelete(android.view.View.OnClickListener onDelete) {
		this.onDelete = onDelete;
	}

	public MyTrialAdapter(Context context,ArrayList<HashMap<String, Object>> d) {
		this.datalist = d;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}
	private Context context;

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datalist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_trial, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic); 
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_guige = (TextView)convertView.findViewById(R.id.tv_guige);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			// Recycled rows keep the listener they were inflated with.
			holder.tv_delete.setOnClickListener(onDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first semicolon-separated entry is loaded, e.g. "a.jpg;b.jpg" gives "a.jpg";
		// split always yields one element, so img[0] exists even for "" or a missing value, which
		// becomes "null".
		String imgs = "" + datalist.get(position).get("p_imgs");
		String[] img = imgs.split(";");
		imageLoader.displayImage(img[0], holder.iv_pic);
		holder.tv_title.setText("" + datalist.get(position).get("p_title"));
		// Reset on every bind so a recycled button reports its new position.
		holder.tv_delete.setTag(position);
		convertView.setTag(holder);
		return convertView;
	}

	public final class ViewHolder {
		ImageView iv_pic;
		TextView  tv_title,tv_delete,tv_guige;
	}
}
