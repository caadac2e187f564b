package com.ac.heipa.mime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;

/*
 * 我的--修改手机号
 */
public class ChangePhoneActivity extends BaseActivity implements Action,View.OnClickListener{

	private ImageView back;
	private TextView tv_head_middle;
	private EditText et_phone;//新手机号
	private EditText et_psw;//密码
	private TextView tv_sure;//确认
	private TextView tv_forget;//忘记密码？
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		back=(ImageView) findViewById(R.id.back);
		tv_head_middle=(TextView) findViewById(R.id.tv_head_middle);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_psw=(EditText) findViewById(R.id.et_psw);
		tv_sure=(TextView) findViewById(R.id.tv_sure);
		tv_forget=(TextView) findViewById(R.id.tv_forget);
	}

	@Override
	public void initData() {
		tv_head_middle.setText("更换手机号");
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_forget:
			Intent intent=new Intent(this,ForgetPasswordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
