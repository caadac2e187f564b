/*
 * Shows the task details layout and closes when the back image is tapped. initData and the list
 * callbacks are empty, so the screen loads no data.
 */
package com.ac.heipa.mime;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.xlistview.XListView;

public class TaskDetailsActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {
	private ImageView iv_community_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_task_details);
		findView();
		initData();
		setListen();
	}

	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
	}

	public void initData() {
	}

	public void setListen() {
		iv_community_left.setOnClickListener(this);
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		}
	}

	/**
	 * Nothing in this activity registers it with an XListView, so these refresh and load-more
	 * callbacks are never wired up here.
	 */
	public void onRefresh() {
	}

	public void onLoadMore() {
	}

	
}
