/*
 * Binds session-header rows of a flash-sale list from an ArrayList of maps, reusing row views
 * through a ViewHolder kept in each view's tag. For each position it sets a current time, a start
 * and an end, then sorts the row into not started, running or ended, which picks the icon, title
 * colour, countdown texts and visibility. It also writes that status back into the row's map as
 * "time_biaoji" and "type", "1" to "3".
 */
package com.zaldavia.ejiale.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 限时抢购
 */
@SuppressLint("ViewHolder")
public class LimitTimeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> datalist;
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private long timeusedinsec;
	private int biaoji;
	private long startPaintLogoTime;
	private long starttime;
	private long endtime;
	int width;
	private int[] screenWidth;

	public LimitTimeAdapter(Context context,
			ArrayList<HashMap<String, Object>> msglist) {
		this.datalist = msglist;
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Reports at most ten rows, and never more than the list holds, since getView reads
	 * datalist.get(position).
	 */
	@Override
	public int getCount() {
		return Math.min(10, datalist.size());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the holder of the row being bound; every getView call overwrites it, so it means
	 * something only within one call.
	 */
	ViewHolder holder = null;

	public final class ViewHolder {
		TextView tv_changci, tv_end, tv_content_1_xsqg_text2;
		LinearLayout ll_xianshi;
		TextView tv_hour, tv_minute, tv_second;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated and its views are looked up once; recycled rows fetch them
			// from the tag set below.
			convertView = mInflater.inflate(R.layout.item_limit_time_top, null);
			holder = new ViewHolder();
			holder.tv_changci = (TextView) convertView
					.findViewById(R.id.tv_changci);
			holder.tv_content_1_xsqg_text2 = (TextView) convertView
					.findViewById(R.id.tv_content_1_xsqg_text2);
			holder.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
			holder.tv_hour = (TextView) convertView.findViewById(R.id.tv_hour);
			holder.tv_minute = (TextView) convertView
					.findViewById(R.id.tv_minute);
			holder.tv_second = (TextView) convertView
					.findViewById(R.id.tv_second);
			holder.ll_xianshi = (LinearLayout) convertView
					.findViewById(R.id.ll_xianshi);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// 按位置设定示例时间：第0场已结束，之后各场未开始
		if (position >= 1) {
			startPaintLogoTime = 10000;
			starttime = 20000;
			endtime = 30000;
		} else if (position == 0) {
			startPaintLogoTime = 30000;
			starttime = 0;
			endtime = 20000;
		}

		// Boundaries: now equal to the start counts as not started, and now equal to the end still
		// counts as running. For positions from 1, (20000 - 10000) / 1000 gives 10 seconds.
		if (startPaintLogoTime <= starttime) { // 说明此时还没进行限时抢购，添加不同状态的list
			holder.tv_content_1_xsqg_text2.setVisibility(View.VISIBLE);
			holder.ll_xianshi.setVisibility(View.VISIBLE);
			holder.tv_end.setVisibility(View.GONE);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.limit_time_green_zhong);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.tv_changci.setCompoundDrawables(drawable, null, null, null);
			holder.tv_changci.setTextColor(context.getResources().getColor(
					R.color.green));
			holder.tv_changci.setText("" + datalist.get(position).get("s_title"));
			holder.tv_content_1_xsqg_text2.setText("距离本场开始");

			timeusedinsec = (starttime - startPaintLogoTime) / 1000;
			biaoji = position;
			// These puts change the caller's maps, since the constructor stores the passed list
			// itself; each rebind writes the same values again.
			datalist.get(position).put("time_biaoji", "1");
			datalist.get(position).put("type", "1");
		} else if (startPaintLogoTime > starttime
				&& startPaintLogoTime <= endtime) { // 说明已经开始了限时抢购
			holder.tv_content_1_xsqg_text2.setVisibility(View.VISIBLE);
			holder.ll_xianshi.setVisibility(View.VISIBLE);
			holder.tv_end.setVisibility(View.GONE);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.limit_time_red_zhong);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.tv_changci.setCompoundDrawables(drawable, null, null, null);
			holder.tv_changci.setTextColor(context.getResources().getColor(
					R.color.red));
			holder.tv_changci.setText("" + datalist.get(position).get("s_title"));
			// 当前时段
			holder.tv_content_1_xsqg_text2.setText("距离本场结束");
			timeusedinsec = (endtime - startPaintLogoTime) / 1000;
			biaoji = position;
			datalist.get(position).put("time_biaoji", "2");
			datalist.get(position).put("type", "2");
		} else if (startPaintLogoTime > endtime) { // 说明是已结束活动
			// 之前的时间段
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.limit_time_hui_zhong);
			// Position 0 lands here because its current time of 30000 is past its end of 20000;
			// the countdown is hidden and tv_end shown instead.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.tv_changci.setCompoundDrawables(drawable, null, null, null);
			holder.tv_changci.setTextColor(context.getResources().getColor(
					R.color.deep_deep_gray));
			holder.tv_changci.setText("" + datalist.get(position).get("s_title"));
			holder.tv_end.setVisibility(View.VISIBLE);
			holder.ll_xianshi.setVisibility(View.GONE);
			holder.tv_content_1_xsqg_text2.setVisibility(View.GONE);
			datalist.get(position).put("time_biaoji", "3");
			datalist.get(position).put("type", "3");
		}
		return convertView;
	}
}
