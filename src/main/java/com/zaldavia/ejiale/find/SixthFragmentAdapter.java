/*
 * Reuses FirstFragmentAdapter unchanged, so its rows and bindings are the same; the constructor
 * only passes the context and the list through.
 */
package com.zaldavia.ejiale.find;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 适配器：每行显示一条发现内容（与 FirstFragmentAdapter 相同的行）
 */
public class SixthFragmentAdapter extends FirstFragmentAdapter {

	public SixthFragmentAdapter(Context context, ArrayList<HashMap<String, Object>> datalist) {
		super(context, datalist);
	}
}
