/*
 * Binds each partner map to a row with avatar, name, account and referrer. New rows are inflated
 * only when no recycled view is supplied; their child views are cached in a ViewHolder kept in the
 * view's tag. The adapter reads the list it was given on each call, and the activity makes a new
 * adapter for every result.
 */
package com.ac.heipa.mime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MyPartnerAdapter extends BaseAdapter {

	private Context context;
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private Wating wating = new Wating();
	private int biaoji = 0;

	private String q_id;
	private String u_id;

	/**
	 * The datalist.
	 */
	private ArrayList<HashMap<String, Object>> datalist;

	/**
	 * Instantiates a new partner adapter.
	 * 
	 * @param context
	 *            the context
	 * @param datalist
	 *            the datalist
	 */
	public MyPartnerAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		super();
		// Stores the reference it is given; count and rows follow whatever that list holds.
		this.datalist = datalist;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return datalist.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they are not stable across data changes.
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a fresh row needs inflating and lookups; a recycled row gets its holder back from
		// the tag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_my_partner, null);
			holder = new ViewHolder();
			holder.clv_pic = (CircleImageView) convertView
					.findViewById(R.id.clv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_context = (TextView) convertView
					.findViewById(R.id.tv_context);
			holder.tv_context_two = (TextView) convertView
					.findViewById(R.id.tv_context_two);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

			// Concatenation with an empty string turns a missing value into the text null instead
			// of throwing.
			String imageUrl = "" + datalist.get(position).get("u_pic");//头像路径
			// The image library loads the avatar asynchronously, and a recycled row gets its image
			// target reassigned here.
			imageLoader.displayImage(imageUrl, holder.clv_pic);//头像
			holder.tv_name.setText("" + datalist.get(position).get("u_name"));//名字
			holder.tv_context.setText("账号："+datalist.get(position).get("u_tel"));//账号
			holder.tv_context_two.setText("推荐人："+datalist.get(position).get("u_yaoqing_father_name"));//推荐人
		return convertView;
	}

	public final class ViewHolder {

		CircleImageView clv_pic ;
		TextView tv_name ;
		TextView tv_context ;
		TextView tv_context_two ;
	}

	
}
