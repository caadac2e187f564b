/*
 * Binds a list of product maps to recommendation rows, showing the first image, the title and a
 * price prefixed with ￥. Rows are recycled through a ViewHolder stored as the view's tag, so
 * inflation and view lookups happen only when no convertView is passed in.
 */
package com.zaldavia.ejiale.shop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.AppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodsDetailsTuijianAdapter extends BaseAdapter {
	/**
	 * Reassigned on every getView call; it only carries the holder of the row being bound.
	 */
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	// 屏幕尺寸
	private int[] screenDisplay;
	public static int screenWidth;
	/**
	 * Kept by reference, so getCount and getView read the caller's list directly and see its
	 * changes once the adapter is notified.
	 */
	private ArrayList<HashMap<String, Object>> datalist;
	private Context context;
	int width;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public GoodsDetailsTuijianAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		screenDisplay = AppUtil.getScreenDisplay(context);
		screenWidth = screenDisplay[0];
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Drawable rightDrawable = context.getResources().getDrawable(
				R.drawable.heibi_pic);
		rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
				rightDrawable.getMinimumHeight());

		if (convertView == null) {
			// Inflated with a null parent, so the row root's layout parameters are not taken from
			// the list.
			convertView = mInflater.inflate(
					R.layout.item_goods_details_tuijian, null);

			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			holder.ll_one = (LinearLayout) convertView
					.findViewById(R.id.ll_one);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//缩略图
        String[] pics = (datalist.get(position).get("p_imgs")+"").split(";");
		imageLoader.displayImage(pics[0], holder.iv_pic);
		holder.tv_title.setText(datalist.get(position).get("p_title") + "");
		// A missing p_price1 shows as ￥null.
		holder.tv_money.setText("￥" + datalist.get(position).get("p_price1"));

		return convertView;
	}

	public final class ViewHolder {
		ImageView iv_pic;
		TextView tv_title;
		TextView tv_money;
		LinearLayout ll_one;
	}
}
