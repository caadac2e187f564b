/*
 * Shows the red envelope screen: it finds its views, sets the header title to 我的红包 and lets the
 * back arrow close the activity. The three Action methods run in onCreate in that fixed order, so
 * views are looked up before the title is set or listeners are added.
 */
package com.ac.heipa.mime;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;

public class LuckyMoneyActivity extends  BaseActivity implements Action,View.OnClickListener{

	private TextView tv_lucky_money;
	private WebView wv_lucky_explain;
	private ImageView back;
	private TextView tv_head_middle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lucky_money);
		findView();
		initData();
		setListen();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back arrow is handled; a click on the title reaches this switch but matches no
		// case and does nothing.
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void findView() {
		tv_lucky_money = (TextView)this.findViewById(R.id.tv_lucky_money);
		wv_lucky_explain = (WebView)this.findViewById(R.id.wv_lucky_explain);
		back = (ImageView)this.findViewById(R.id.back);
		tv_head_middle = (TextView)this.findViewById(R.id.tv_head_middle);
	}

	@Override
	public void initData() {
		//设置标题
		tv_head_middle.setText("我的红包");
	}
	
	@Override
	public void setListen() {
		back.setOnClickListener(this);
		tv_head_middle.setOnClickListener(this);
	}
}
