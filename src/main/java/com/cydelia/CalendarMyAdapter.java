/*
 * Builds a month grid from a list of Menstrue days. The first day's weekday offset sets how many
 * blank cells come before day 1, and more blank cells pad the end. Each day's type picks its
 * colors and icons. Only the selected cell shows the ring and the d_ extras passed to the longer
 * constructor. Today's date is read once at construction and gets a "今天" label when the shown year
 * and month match.
 */
package com.cydelia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.AppUtil;

import java.util.Calendar;
import java.util.List;

public class CalendarMyAdapter extends BaseAdapter{
	
	/**
	 * The list must be non-empty, because both constructors read its first entry.
	 */
	private List<Menstrue> list = null;
	private Context context = null;
	private LayoutInflater inflater;
	private int dayofweek;//当月第一天星期几
	private int selected;//选中的位置
	
	/**
	 * This field is static, so all instances share it, and each constructor overwrites it. getView
	 * divides it by 7 to size square cells.
	 */
	public static int screenWidth;
	private int[] screenDisplay;
	
	private String c_year;
	private String c_month;
	
	/**
	 * Calendar.MONTH is 0-based, so March is stored as 2.
	 */
	private int n_year;
	private int n_month;
	private int n_day;
	
	/**
	 * These defaults keep the right-side icons hidden and the background untouched when the short
	 * constructor is used.
	 */
	private String d_imgs = "";
	private String d_diary = "";
	private String d_oo = "0";
	private String d_come = "0";
	
	public CalendarMyAdapter(Context context,List<Menstrue> list,int selected,String c_year,String c_month){
		this.context = context;
		this.selected = selected;
		this.list = list;
		this.c_year = c_year;
		this.c_month = c_month;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The first day's stored weekday (0 to 6 after Menstrue's shift) becomes the number of
		// blank cells before day 1.
		dayofweek = list.get(0).getDayOfWeek();
		
		screenDisplay = AppUtil.getScreenDisplay(context);
		screenWidth = screenDisplay[0];
		
		Calendar calendar=Calendar.getInstance();
		n_year=calendar.get(Calendar.YEAR);
		n_month=calendar.get(Calendar.MONTH);
		n_day=calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public CalendarMyAdapter(Context context,List<Menstrue> list,int selected,String c_year,String c_month,
			String d_oo,String d_imgs,String d_diary,String come){
		this.context = context;
		this.selected = selected;
		this.list = list;
		this.c_year = c_year;
		this.c_month = c_month;
		this.d_oo = d_oo;
		this.d_imgs = d_imgs;
		this.d_diary = d_diary;
		this.d_come = come;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dayofweek = list.get(0).getDayOfWeek();
		
		screenDisplay = AppUtil.getScreenDisplay(context);
		screenWidth = screenDisplay[0];
		
		Calendar calendar=Calendar.getInstance();
		n_year=calendar.get(Calendar.YEAR);
		n_month=calendar.get(Calendar.MONTH);
		n_day=calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public int getCount() {
		// The grid has five rows of 7 unless blanks plus days exceed 35. For example, 31 days at
		// offset 5 give 36, so the grid uses 42 cells, while offset 4 gives exactly 35 and stays
		// at five rows.
		return (list.size() + dayofweek) > 35 ? 42 : 35;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call instead of reusing convertView, so no colors or
		// icons from another day carry over.
		convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_calendar, null);
		AbsListView.LayoutParams params=new AbsListView.LayoutParams(screenWidth/7, screenWidth/7);
        convertView.setLayoutParams(params);
		
		TextView date = (TextView)convertView.findViewById(R.id.item_date);
		TextView date_nongli = (TextView)convertView.findViewById(R.id.item_nongli_date);
		RelativeLayout date_layout = (RelativeLayout)convertView.findViewById(R.id.item_layout);
		
		ImageView item_image_buttom = (ImageView)convertView.findViewById(R.id.item_image_buttom);
		
		ImageView item_image_right = (ImageView)convertView.findViewById(R.id.item_image_right);
		ImageView item_image_right_two = (ImageView)convertView.findViewById(R.id.item_image_right_two);
		
		// Positions from dayofweek up to dayofweek + list.size() are days, and position -
		// dayofweek indexes the list. With offset 3, position 3 shows list[0].
		if (position < dayofweek || position >= (dayofweek + list.size())) {
			date.setText(" ");
		} else {
			date.setText(new StringBuilder(String.valueOf(list.get(position - dayofweek).getDayIndex())).toString());
			
			// 按日期类型设置背景与文字颜色
			switch (Integer.parseInt(new StringBuilder(String.valueOf(list.get(position - dayofweek).getType())).toString())) {
			// Types 1 and 2 set the cell background, while 3, 5 and 6 recolor the text, and 6 also
			// adds a bottom icon. Any other type keeps the layout defaults.
			case 1:
				convertView.setBackgroundColor(context.getResources().getColor(R.color.yima_one));
				date.setTextColor(context.getResources().getColor(R.color.white));
				break;
			case 2:
				convertView.setBackgroundColor(context.getResources().getColor(R.color.yima_two));
				date.setTextColor(context.getResources().getColor(R.color.yima_one));
				break;
			case 3:
				date.setTextColor(context.getResources().getColor(R.color.yima_three));
				break;
			case 5:
				date.setTextColor(context.getResources().getColor(R.color.yima_four));
				break;
			case 6:
				item_image_buttom.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yima_type_five));
				date.setTextColor(context.getResources().getColor(R.color.yima_four));
				break;
			}
		
			// Position 0 can never be highlighted, because selected must be above zero.
			if (selected>0 && selected == position) {
				date_layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_yuan_hongbiankuang));
				
				// d_oo must parse as an integer or parseInt throws. Values 1 to 3 pick an icon,
				// and any other value hides it while keeping its space.
				switch (Integer.parseInt(d_oo)) {
				case 1:
					item_image_right.setVisibility(View.VISIBLE);
					item_image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yima_aiai_xin_xiao));
					break;
				case 2:
					item_image_right.setVisibility(View.VISIBLE);
					item_image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yima_aiai_banaxin_xiao));
					break;
				case 3:
					item_image_right.setVisibility(View.VISIBLE);
					item_image_right.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yima_aiai_yaowan_xiao));
					break;
				default:
					item_image_right.setVisibility(View.INVISIBLE);
					break;
				}
				// The diary icon appears if either the images or the diary string is non-empty.
				if (d_imgs.equals("") && d_diary.equals("")) {
					item_image_right_two.setVisibility(View.GONE);
				}else{
					item_image_right_two.setVisibility(View.VISIBLE);
					item_image_right_two.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.yima_xqrj_xiao));
				}
				
				// This runs after the type switch, so a "1" here overrides the type's background.
				if (d_come.equals("1")) {
					convertView.setBackgroundColor(context.getResources().getColor(R.color.yima_one));
				}
				
			}
			
			// n_month is 0-based and c_month is 1-based, hence the +1. c_year is compared as text,
			// so padding or spaces prevent a match.
			if (c_year.equals(new StringBuilder(String.valueOf(n_year)).toString()) && (Integer.parseInt(c_month) == n_month+1) && n_day == list.get(position - dayofweek).getDayIndex()) {
				date_nongli.setText("今天");
			}
		}
		return convertView;
	}

}
