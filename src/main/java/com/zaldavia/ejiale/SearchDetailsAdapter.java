package com.zaldavia.ejiale;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the search results one per row, the single-column view of the same list that SearchDetailsAdapter2
 * shows two per row. Taps are handled by the activity's OnItemClickListener, so the row
 * has no clickable children.
 */
public class SearchDetailsAdapter extends ClickDetailsAdapter {

	public SearchDetailsAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		super(context, datalist);
	}
}
