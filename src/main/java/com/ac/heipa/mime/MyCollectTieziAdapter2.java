/*
 * Binds the same post maps as the browsing adapter, but to rows of item_my_collect_tiezi_bianji,
 * which add a check image. The check drawable is picked for each row from its "isclick" value on
 * every call. Because both branches set it, a recycled row never keeps the mark of the post it
 * showed before.
 */
package com.ac.heipa.mime;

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
 * 收藏的帖子适配器（编辑）：与MyCollectTieziAdapter相同的行，另加选择框。
 * The check mark follows the row's "isclick", which MyCollectMainActivity toggles.
 */
public class MyCollectTieziAdapter2 extends BaseAdapter {
	ViewHolder holder = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;
	/**
	 * Kept only to load the two checkbox drawables in getView.
	 */
	private Context context;

	public MyCollectTieziAdapter2(Context context,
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
			convertView = mInflater.inflate(R.layout.item_my_collect_tiezi_bianji, null);
			holder = new ViewHolder();
			holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_title.setText(datalist.get(position).get("t_title")+"");
		holder.tv_top.setText("来自["+datalist.get(position).get("q_title")+"]");
		String images = datalist.get(position).get("t_images")+"";
		String first = images.split(";")[0];
		// Concatenation with "" turns a missing t_images into "null", so that text counts as no
		// picture, like an empty first item.
		if (first.equals("") || first.equals("null")) {
			holder.iv_pic.setVisibility(View.GONE);
		} else {
			// Reset to VISIBLE because a recycled row may have been hidden for a post without
			// pictures.
			holder.iv_pic.setVisibility(View.VISIBLE);
			imageLoader.displayImage(first, holder.iv_pic);
		}

		// Every row map must contain "isclick", or toString throws a NullPointerException. Only
		// text equal to "1" shows the tick: the String "1" or the Integer 1 count, while "0" or
		// "true" do not.
		if (datalist.get(position).get("isclick").toString().equals("1")) {
			holder.iv_check.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_true));
		}else{
			holder.iv_check.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox));
		}
		return convertView;
	}

	public final class ViewHolder {
		ImageView iv_check;
		ImageView iv_pic;
		TextView tv_title, tv_top;
	}
}
