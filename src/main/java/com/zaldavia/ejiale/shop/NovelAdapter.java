package com.zaldavia.ejiale.shop;

import android.content.Context;

import com.zaldavia.ejiale.ClickDetailsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the novelty products one per row, the single-column view of the same list that NovelAdapter2
 * shows two per row. Taps are handled by the activity's OnItemClickListener, so the row
 * has no clickable children.
 */
public class NovelAdapter extends ClickDetailsAdapter {

	public NovelAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		super(context, datalist);
	}
}
