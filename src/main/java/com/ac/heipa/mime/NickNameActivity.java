/*
 * Edits the user's nickname. The current nickname comes from the launching intent and the user id
 * from the "userinfo" preferences. Tapping the header control reads the field and rejects an empty
 * name; otherwise saveNickname posts u_id and u_name from a worker thread. A reply with a
 * non-empty "res" and a "state" of "true" goes to the handler as code 11, and any other outcome as
 * code 0. The page closes only when "res" is "2000".
 */
package com.ac.heipa.mime;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的昵称设置
 */
public class NickNameActivity extends BaseActivity implements Action,View.OnClickListener{
    private ImageView back;
    private EditText et_name;
    private ImageView iv_cancle;
	private TextView tv_head_ctrl;
	
	private String u_name;
	private String u_id;
	
	// 这过程一般都要显示正在加载中提示的，因此当网络请求之时，就要显示正在加载中......
	private Wating wating = new Wating();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick_name);
		// Needs the launching intent to carry extras; if getExtras returns null, this line throws.
		u_name=this.getIntent().getExtras().getString("nick");
		
		SharedPreferences sharedPreferences=getSharedPreferences("userinfo", MODE_PRIVATE);
	    u_id= sharedPreferences.getString("u_id", "0");		
		
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		back=(ImageView) findViewById(R.id.back);
		et_name=(EditText) findViewById(R.id.et_name);
		iv_cancle=(ImageView) findViewById(R.id.iv_cancle);
		tv_head_ctrl=(TextView) findViewById(R.id.tv_head_ctrl);
	}

	@Override
	public void initData() {
		et_name.setText(u_name);
		
	}
	@Override
	public void setListen() {
		back.setOnClickListener(this);
		iv_cancle.setOnClickListener(this);
        tv_head_ctrl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			break;
			
		case R.id.tv_head_ctrl://保存
			
			// Overwrites the u_name field, which is the value the worker thread posts.
			u_name=et_name.getText().toString();//新昵称
			// Only an exactly empty string is rejected, so a name such as " " is still saved.
			if(u_name.equals("")){
				Toast.makeText(this, "昵称不能为空", 300).show();
			}else{
				saveNickname();
			}			
			
			break;
			
		case R.id.iv_cancle://清空
			et_name.setText("");
			break;

		default:
			break;
		}
	}
	
	/**
	 * 保存昵称，保存成功后关闭页面
	 */
	private void saveNickname(){
		// 这里主要是网络请求之时显示正在加载中......
		wating.startProgressDialog(NickNameActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 请求接口......
				String result = ConnectWeb.sendPost("http://server.example/app/users/saveUserName",new String[] { "u_id", "u_name" }, 
						                                       new String[] { u_id, u_name });
				// 非空判断......
				if (result != null && !"".equals(result)) {
					try {
						JSONObject jo = new JSONObject(result);
						String join_state = jo.getString("res");
						String state=jo.getString("state");
						// "state" must be the string "true". A parse error, a missing key and an
						// empty reply all become code 0 with no payload.
						if (!"".equals(join_state) && "true".equals(state)) {
							
							Message message = Message.obtain();
							message.obj = result;
							message.what = 11;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.what = 0;
							handler.sendMessage(message);
						}

					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}

				} else {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}
			}

		}).start();	
	}
	
	
	/**
	 * Created with the activity on the main thread, so its toasts and finish run on the UI thread.
	 */
	private Handler handler=new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			wating.stopProgressDialog(); //不管网络异常无异常首先停止加载状态......
			
			switch (msg.what) {
			case 0:
				Toast.makeText(NickNameActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:
				try {
					JSONObject jo=new JSONObject(""+msg.obj);
					// finish runs only on "2000". A "3000" shows a failure toast, and any other
					// value leaves the page open with no message.
					if(jo.getString("res").equals("2000")){
						Toast.makeText(getApplicationContext(), "昵称保存成功", 300).show();
						finish();
					}else if(jo.getString("res").equals("3000")){
						Toast.makeText(getApplicationContext(), "昵称保存失败", 300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			default:
				break;
			}
		};
	};
	
	
}
