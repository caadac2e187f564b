/*
 * Shows the full text of one message, passed in the m_msg extra by the message list, and closes
 * when the back image is tapped.
 */
package com.zaldavia.ejiale.shopmessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;

public class Shop_message_detailActivity extends BaseActivity implements View.OnClickListener{
	
	
	String m_msg;
	private ImageView iv_detai_left;
	private TextView tv_message_detail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_message_detail);
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		// This screen expects to be started with the m_msg extra, as the list's item click does.
		m_msg=bundle.getString("m_msg");
		// Views are found before fillData and setLisenter use them.
		findView();
		fillData();
		setLisenter();
	}
	private void findView() {
		iv_detai_left=(ImageView)findViewById(R.id.iv_detai_left);
		tv_message_detail=(TextView)findViewById(R.id.tv_message_detail);
	}
	private void fillData() {
		tv_message_detail.setText(m_msg);
	}
	private void setLisenter() {
		iv_detai_left.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_detai_left:
			finish();
			break;
		default:
			break;
		}
	}
	
}
