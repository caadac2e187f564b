/*
 * Lets the signed-in user change their password. Submit checks the three fields locally. changePsw
 * then posts, from a worker thread, the user id, the old password as an MD5 hex digest and the new
 * password as typed. The handler shows a message for res codes 2000, 3000 and 3001. On success it
 * blanks the stored u_psw entry in the userinfo preferences and closes the screen.
 */
package com.ac.heipa.mime;

import android.content.Context;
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
import com.zaldavia.ejiale.utils.Wating;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的--修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements Action,View.OnClickListener{

	private ImageView back;
	private TextView tv_head_middle;
	private EditText et_psw;//旧密码
	private EditText et_psw_new;//新密码
	private EditText et_psw_again;//再次确认密码
	private TextView tv_sure;//提交
	
	private String u_id="";//个人id
	
	private String u_psw="";//旧密码
	private String u_psw_new="";//新密码
	private String u_psw_again="";//重复密码
	
	private Wating wating=new Wating();
	
	/**
	 * Created during construction, so it runs on the main thread. Every message stops the progress
	 * dialog before its code is examined.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				   //当网络差时
            	Toast.makeText(ChangePasswordActivity.this, "网络有延时，请移步到网络好的地方",200).show();
            	 break; 
			//修改密码结果
            case 11:
            	try {
					JSONObject jo=new JSONObject(""+msg.obj);
					// Only codes 2000, 3000 and 3001 are handled. Any other res value shows
					// nothing and leaves the screen open.
					if(jo.getString("res").equals("2000")){
						Toast.makeText(getApplicationContext(),
								"密码修改成功", 300).show();
						//修改成功：SharedPreferences里不保存明文密码，清掉旧的
						SharedPreferences myshared = ChangePasswordActivity.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = myshared.edit();
						// The stored password is overwritten with an empty string, not removed, so
						// the u_psw key stays in the preferences.
						editor.putString("u_psw", "");
						editor.commit();
						//修改密码成功直接关闭页面
						finish();
					}else if(jo.getString("res").equals("3000")){
						Toast.makeText(getApplicationContext(),
								"密码修改失败", 300).show();
					}else if(jo.getString("res").equals("3001")){
						Toast.makeText(getApplicationContext(),
								"旧密码错误", 300).show();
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
		setContentView(R.layout.activity_change_password);
		SharedPreferences myshared = ChangePasswordActivity.this
				.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		u_id = myshared.getString("u_id", "0");
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		tv_head_middle=(TextView) findViewById(R.id.tv_head_middle);
		et_psw=(EditText) findViewById(R.id.et_psw);
		et_psw_new=(EditText) findViewById(R.id.et_psw_new);
		et_psw_again=(EditText) findViewById(R.id.et_psw_again);
		tv_sure=(TextView) findViewById(R.id.tv_sure);
	}

	@Override
	public void initData() {
		tv_head_middle.setText("修改密码");
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		//提交
		case R.id.tv_sure:
			u_psw=et_psw.getText().toString();
			u_psw_new=et_psw_new.getText().toString();
			u_psw_again=et_psw_again.getText().toString();
			// Checks run in this order: any empty field, then a mismatch between the two new
			// entries, then a length outside 6 to 18 inclusive. A 5-character password is rejected
			// and an 18-character one is accepted.
			if(u_psw.equals("")||u_psw_new.equals("")||u_psw_again.equals("")){
				Toast.makeText(this, "请完善信息", 300).show();
			}else{
				if(!u_psw_new.equals(u_psw_again)){
					Toast.makeText(this, "两次密码输入不同", 300).show();
				}else if(u_psw_new.length()<6||u_psw_new.length()>18){
					Toast.makeText(this, "密码在6——18位之间", 300).show();
				}else{
					//提交信息，修改密码
					changePsw();
				}
			}
			break;

		default:
			break;
		}
	}
	
	//修改密码
		private void changePsw(){
			wating.startProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The fields were captured in onClick before this thread started, so the
					// request uses the values from the moment of submission.
					final String res = ConnectWeb.sendPost(
							"http://service.example/app/users/changeUserPsw",
							new String[] { "u_id","u_psw","u_psw_new"},
							new String[] {u_id,MD5(u_psw),u_psw_new});
					if(res!=null&&!"".equals(res)){
						try {
							JSONObject jo=new JSONObject(res);
							String join_state=jo.getString("res");
							String state=jo.getString("state");
							// A reply counts only when state is "true" and res is non-empty. Every
							// other case, including a missing key or unparsable text, posts what 0
							// with no obj.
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
		//MD5摘要
		public String MD5(String sourceStr) {
	         try {
	   		MessageDigest md = MessageDigest.getInstance("MD5");
	   		md.update(sourceStr.getBytes());
	   		byte b[] = md.digest();
	   		int i;
	   		StringBuffer buf = new StringBuffer("");
	           for (int offset = 0; offset < b.length; offset++) {
	               i = b[offset];
	               if (i < 0)
	                   i += 256;
	               if (i < 16)
	                   buf.append("0");
	               buf.append(Integer.toHexString(i));
	              }
	              return buf.toString();
	          } catch (Exception e) {
	              e.printStackTrace();
	        }
		return null;
	}
}
