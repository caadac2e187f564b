/*
 * Shows a back icon and an XListView with pull-to-load switched on, backed by an
 * EvaluationParkAdapter over arrlist_collect. Tapping any row opens FreeTrialParkDetailsActivity,
 * and the back icon finishes the activity.
 */
package com.zaldavia.ejiale.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

public class EvaluationParkActivity extends BaseActivity implements Action,
		View.OnClickListener, XListView.IXListViewListener {
	private ImageView iv_community_left;
	private XListView lv_community_list;
	private boolean isdown;
	private int p;

	EvaluationParkAdapter adapter;
 	private Wating wating = new Wating();

	private int pageCurrent = 1;
	private int pageSize = 20;
	private int ismark = 1;
	private boolean isReash;
	private boolean isAddMore;

	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> arrlist_collect_all = new ArrayList<HashMap<String, Object>>();

	private Handler mHandler;
	private int postion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView has to run before initData and setListen, because both use the views it looks
		// up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_evaluation_park);
		findView();
		initData();
		setListen();
 	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		lv_community_list = (XListView) findViewById(R.id.lv_community_list);
	}

	@Override
	public void initData() {
		mHandler = new Handler();

		// Registers this activity to receive the list's refresh and load-more callbacks.
		lv_community_list.setXListViewListener(this);
		// 加载设置
		lv_community_list.setPullLoadEnable(true);

		adapter = new EvaluationParkAdapter(this, arrlist_collect);
		
		lv_community_list.setAdapter(adapter);
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);

		lv_community_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override 
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position is not used, and the intent carries no extras, so every row
				// opens the details screen the same way.
				Intent it = new Intent(getApplicationContext(),
						FreeTrialParkDetailsActivity.class);
 				startActivity(it);
 			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
	}

	/**
	 * 上拉分页加载
	 */
	@Override
	public void onLoadMore() {
	}

}
