/*
 * Shows the goods that can be bought with points. Each item is a map with an image URL, title,
 * points price and market price, shown in an item_heibi_shop_main row. getView reuses a recycled
 * row's ViewHolder from its tag, or inflates and tags a new row. It then rebinds every field, so
 * no value from the row's previous item stays on screen.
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
 * 积分商城适配器：每行一件可兑换的商品，显示图片、名称、所需积分和市场价。
 * Taps are handled by HeibiShopMainActivity, which opens HeibiShopGoodsDetailsActivity, so the
 * row has no clickable children.
 */
public class HeibiShopMainAdapter extends BaseAdapter {
	ViewHolder holder = null;
	/**
	 * getInstance returns the one loader shared by the whole library. That loader has to be
	 * initialised before displayImage is called.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<HashMap<String, Object>> datalist;
	private LayoutInflater mInflater;

	public HeibiShopMainAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		this.datalist = datalist;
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
			convertView = mInflater.inflate(R.layout.item_heibi_shop_main, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_heibi = (TextView) convertView.findViewById(R.id.tv_heibi);
			holder.tv_rmb = (TextView) convertView.findViewById(R.id.tv_rmb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image request is made on every bind, so a recycled ImageView is pointed at this
		// row's URL. A missing "p_imgs" is passed on as the string "null".
		imageLoader.displayImage(datalist.get(position).get("p_imgs")+"", holder.iv_pic);
		holder.tv_title.setText(datalist.get(position).get("p_title")+"");
		// For example, a p_duihuan_heibi of 200 shows as "200积分".
		holder.tv_heibi.setText(datalist.get(position).get("p_duihuan_heibi")+"积分");
		// For example, a p_price1 of "99" shows as "￥99". A missing price shows as "￥null".
		holder.tv_rmb.setText("￥"+datalist.get(position).get("p_price1"));
		return convertView;
	}

	public final class ViewHolder {
		ImageView iv_pic;
		TextView tv_title, tv_heibi, tv_rmb;
	}
}
