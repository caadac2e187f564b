package com.zaldavia.ejiale.shop;

import android.content.Context;

import com.zaldavia.ejiale.ClickDetailsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the products of a theme one per row. Taps are handled by the activity's
 * OnItemClickListener, so the row has no clickable children.
 */
public class Three_TopMoreAdapter extends ClickDetailsAdapter {

	public Three_TopMoreAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		super(context, datalist);
	}
}
