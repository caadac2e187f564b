/*
 * Menu screen leading to the system notices, the chat list and the nearby people screens. onCreate
 * runs findView, initData and setListen in order, since the labels and listeners need the views to
 * be found first. Every tap goes through onClick. The back arrow closes the screen at once. Any
 * other entry first checks the stored login flag and sends users who are not logged in to
 * LoginActivity instead of the chosen screen.
 */
package com.zaldavia.ejiale.shopmessage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ac.heipa.mime.LoginActivity;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;

/**
 * 消息中心
 * Opened from the left title icon of the cart, Find and community screens. Lists the message
 * screens of this package (system notices, chats, people nearby) and opens the one tapped.
 */
public class Shop_MessageMainActivity extends BaseActivity implements Action,
		View.OnClickListener {
	// 返回
	private ImageView iv_community_left;
	// 标题
	private TextView tv_head_middle;
	// 系统消息、聊天、附近的人
	private RelativeLayout rl_system_info, rl_conversation, rl_nearby;
	/**
	 * These labels are filled in code by initData rather than left to the layout.
	 */
	private TextView tv_system_info, tv_conversation, tv_nearby;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_message_main);
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);
		rl_system_info = (RelativeLayout) findViewById(R.id.rl_system_info);
		rl_conversation = (RelativeLayout) findViewById(R.id.rl_conversation);
		rl_nearby = (RelativeLayout) findViewById(R.id.rl_nearby);
		tv_system_info = (TextView) findViewById(R.id.tv_system_info);
		tv_conversation = (TextView) findViewById(R.id.tv_conversation);
		tv_nearby = (TextView) findViewById(R.id.tv_nearby);
	}

	@Override
	public void initData() {
		tv_head_middle.setText("消息中心");
		tv_system_info.setText("系统消息");
		tv_conversation.setText("聊天消息");
		tv_nearby.setText("附近的人");
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		rl_system_info.setOnClickListener(this);
		rl_conversation.setOnClickListener(this);
		rl_nearby.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back is handled before the login check, so it works while logged out.
		if (v.getId() == R.id.iv_community_left) {
			finish();
			return;
		}
		// 先判断是否登录，未登录则跳转到登录界面
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		// Only the stored value "1" counts as logged in. A missing key defaults to "0", so a user
		// with no stored flag always goes to login.
		if (!"1".equals(sp.getString("userlogin", "0"))) {
			Intent intent = new Intent(Shop_MessageMainActivity.this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		// Reached only when logged in; any other view id falls through and does nothing.
		switch (v.getId()) {
		case R.id.rl_system_info:// 系统消息
			Intent intent1 = new Intent(Shop_MessageMainActivity.this, Shop_SystemInfoActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_conversation:// 聊天消息
			Intent intent2 = new Intent(Shop_MessageMainActivity.this, ConversationListActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_nearby:// 附近的人
			Intent intent3 = new Intent(Shop_MessageMainActivity.this, NearbyListActivity.class);
			startActivity(intent3);
			break;
		}
	}
}
