/*
 * Lets the signed-in user replace their account phone number. Submit requires both fields and a
 * number accepted by LoginActivity.isMobileNum. changeTel then posts, from a worker thread, the
 * user id, the new number and the password passed through MD5.MD5. The handler maps res codes
 * 2000, 3001 and 3002 to messages. On success the new number is saved under u_tel in the userinfo
 * preferences and the screen closes. The forget link opens ForgetPasswordActivity.
 */
package com.ac.heipa.mime;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.MD5;
import com.zaldavia.ejiale.utils.Wating;

import org.json.JSONException;
import org.json.JSONObject;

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
	
	private String u_id="";//个人id
	
	private String u_tel="";//新手机号
	private String u_psw="";//密码
	
	private Wating wating=new Wating();
	
	/**
	 * Bound to the main thread because it is created during construction. It stops the progress
	 * dialog for every reply before looking at the code.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				   //当网络差时
            	Toast.makeText(ChangePhoneActivity.this, "网络有延时，请移步到网络好的地方",200).show();
            	 break; 
			//修改手机号结果
            case 11:
            	try {
					JSONObject jo=new JSONObject(""+msg.obj);
					// Only 2000, 3001 and 3002 produce a message. Any other res value is ignored
					// and the screen stays open.
					if(jo.getString("res").equals("2000")){
						Toast.makeText(getApplicationContext(),
								"修改成功", 300).show();
						//修改成功采取SharedPreferences修改保存的手机号
						SharedPreferences myshared = ChangePhoneActivity.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = myshared.edit();
						// Saves the u_tel captured at submit time, not the field's current text,
						// so an edit made during the request does not change what is stored.
						editor.putString("u_tel", u_tel);
						editor.commit();
						//修改手机号成功直接关闭页面
						finish();
					}else if(jo.getString("res").equals("3001")){
						Toast.makeText(getApplicationContext(),
								"密码错误", 300).show();
					}else if(jo.getString("res").equals("3002")){
						Toast.makeText(getApplicationContext(),
								"该手机号已被注册", 300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		SharedPreferences myshared = ChangePhoneActivity.this
				.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Falls back to "0" when no user id is stored.
		u_id = myshared.getString("u_id", "0");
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
		//确认
		case R.id.tv_sure:
			u_tel=et_phone.getText().toString();
			u_psw=et_psw.getText().toString();
			// Checks for an empty field first, then checks the number format. The request is only
			// started when both pass.
			if(u_tel.equals("")||u_psw.equals("")){
				Toast.makeText(this, "请完善信息", 300).show();
			}else if(!LoginActivity.isMobileNum(u_tel)){
				Toast.makeText(this, "请输入正确的手机号码", 300).show();
			}else{
				//提交信息，修改手机号
				changeTel();
			}
			break;

		default:
			break;
		}
	}
	
	//修改手机号
	private void changeTel(){
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread, so the result reaches the screen only through handler
				// messages.
				final String res = ConnectWeb.sendPost(
						"http://service.example/app/users/changeUserTel",
						new String[] { "u_id","u_tel","u_psw"},
						new String[] {u_id,u_tel,MD5.MD5(u_psw)});
				if(res!=null&&!"".equals(res)){
					try {
						JSONObject jo=new JSONObject(res);
						String join_state=jo.getString("res");
						String state=jo.getString("state");
						// Only a reply with state "true" and a non-empty res becomes what 11.
						// Missing keys, parse errors and empty replies all post what 0.
						if(!"".equals(join_state)&&"true".equals(state)){
							Message message = Message.obtain();
							message.obj =res;
							message.what=11;
							handler.sendMessage(message);
						}else{
							Message message = Message.obtain();
							message.what=0;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what=0;
						handler.sendMessage(message);
					}
				}else{
					Message message=Message.obtain();
					message.what=0;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

}
