package com.zaldavia.ejiale.shop;

import android.content.Context;

import com.zaldavia.ejiale.ClickDetailsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the products of a brand one per row, the single-column view of the same list that ShopBrandAdapter2
 * shows two per row. Taps are handled by the activity's OnItemClickListener, so the row
 * has no clickable children.
 */
public class ShopBrandAdapter extends ClickDetailsAdapter {

	public ShopBrandAdapter(Context context,
			ArrayList<HashMap<String, Object>> datalist) {
		super(context, datalist);
	}
}
