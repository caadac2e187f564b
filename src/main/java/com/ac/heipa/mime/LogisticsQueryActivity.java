/*
 * Shows a list of express tracking entries handed over in the starting intent, in reversed order,
 * with a back arrow that closes the screen. onCreate reads the extras, then calls findView,
 * initData and setListen in that order, so the views exist before the adapter and click listener
 * are attached.
 */
package com.ac.heipa.mime;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ExpressInfo;

import java.util.ArrayList;
import java.util.Collections;

public class LogisticsQueryActivity extends BaseActivity implements Action,View.OnClickListener{

	private ImageView iv_community_left;
	
	private ListView lv_query;
	
	private String number;
	private String code;
	private String name;

	private ArrayList<ExpressInfo> newlist;
	private ArrayList<ExpressInfo> infoList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_logistics_query);
		infoList = getIntent().getExtras().getParcelableArrayList("infos");
		// Reverses the list in place, so entries that arrive as A, B, C are shown as C, B, A; the
		// adapter below gets this same reversed list.
		Collections.reverse(infoList);
		number = getIntent().getStringExtra("number");
		code = getIntent().getStringExtra("code");
		name = getIntent().getStringExtra("name");
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_query = (ListView) findViewById(R.id.lv_query);
	}

	@Override
	public void initData() {
		lv_query.setAdapter(new LogisticsQueryAdapter(LogisticsQueryActivity.this, infoList));
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		default:
			break;
		}
		
	}
}
