package com.zaldavia.ejiale.shopmessage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zaldavia.ejiale.R;

import java.util.List;

/**
 * 表情适配器：每格显示一个表情
 * Each item is a drawable name ("ee_1" ... "ee_35", or "delete_expression"); getItem returns that
 * name, so the caller can look the smiley code up by it.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_expression, null);
		}
		ImageView iv_expression = (ImageView) convertView.findViewById(R.id.iv_expression);
		String filename = getItem(position);
		// The drawable is found by the item's name, e.g. "ee_3" gives the drawable ee_3.
		int resId = getContext().getResources().getIdentifier(filename, "drawable",
				getContext().getPackageName());
		iv_expression.setImageResource(resId);
		return convertView;
	}
}
