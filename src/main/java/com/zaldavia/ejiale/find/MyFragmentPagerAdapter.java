/*
 * Pages over a list of fragments given at construction: the count is the list size, and each page
 * is the fragment at that index.
 */
package com.zaldavia.ejiale.find;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages over a fixed list of fragments, like FindMainActivity.MyPagerAdapter but without titles.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	ArrayList<Fragment> list;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for a page only when its manager holds no fragment for it, so
		// the list's instance is reused.
		return list.get(position);
	}
}
