/*
 * Completes a user registration. It takes the phone number, code and inviter from the launching
 * intent, collects a nickname, password, sex and optional avatar, and posts all seven values to
 * the server's userReg endpoint on a background thread. The worker thread reports back only by
 * sending a message code to the handler. The handler closes the progress dialog and then either
 * returns the phone number and password to the caller as the activity result and finishes, or
 * shows a toast. The avatar path is read into u_pic by onResume after the photo upload screen has
 * run, so the picture must be chosen before the confirm tap for it to be sent.
 */
package com.ac.heipa.mime;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.MyApplication;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.upload.UpLoadPhotoActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.security.MessageDigest;

import org.json.JSONObject;

@SuppressLint("NewApi") public class RegisterActivity extends BaseActivity implements Action, View.OnClickListener{
	
	private TextView tv_cancle;
	private CircleImageView clv_pic;
	private EditText et_nickname,et_password;
	private RadioButton rl_nan,rl_nv;
	private TextView tv_sure;
	
	/**
	 * Form values shared between the UI thread and the registration worker. The worker reads them
	 * while building the request, so they must be filled before userReg starts. The first three
	 * come from the intent extras, and u_pic stays empty unless an avatar upload has happened.
	 */
	private String u_yaoqing_father = "" ,u_tel ="" ,u_code = "" ,u_pic = "",u_name="",u_sex="",u_psw="";

	private ImageView iv_yincang;
	/**
	 * True while the password field masks its text; each tap on iv_yincang flips it.
	 */
	private boolean isHidden = true;
	private Wating wating = new Wating();
	/**
	 * Message codes the worker sends to handler; the server-failure case uses the separate literal
	 * 1123.
	 */
	private final int OK_REG = 1 ,ERROR = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register_wanshan);
		// getExtras returns null when the activity is launched with no extras, so the launcher
		// must supply u_tel, u_code and u_yaoqing_father, or the next line throws a
		// NullPointerException.
		Bundle bundle = getIntent().getExtras();
		u_yaoqing_father = bundle.getString("u_yaoqing_father");
		u_tel = bundle.getString("u_tel");
		u_code = bundle.getString("u_code");
		
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		clv_pic = (CircleImageView) findViewById(R.id.clv_pic);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_password = (EditText) findViewById(R.id.et_password);
		rl_nan = (RadioButton) findViewById(R.id.rl_nan);
		rl_nv = (RadioButton) findViewById(R.id.rl_nv);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		iv_yincang = (ImageView) findViewById(R.id.iv_yincang);
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setListen() {
		tv_cancle.setOnClickListener(this);
		clv_pic.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		iv_yincang.setOnClickListener(this);
	}
	AlertDialog alertDialog;
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.tv_sure://注册
			// Appending "" turns the Editable into a String, so an untouched field compares equal
			// to "" in the check below.
			u_name = et_nickname.getText()+"";
			u_psw = et_password.getText() +"";
			// Sex is sent as "1" when rl_nan is checked and "2" otherwise, including when neither
			// button is checked.
			if(rl_nan.isChecked()){
				u_sex = "1";
			}else{
				u_sex = "2";
			}
			// Only the nickname and password are required, and input made only of spaces passes
			// this check.
			if(!"".equals(u_name)&&!"".equals(u_psw)){
				userReg();
				
			}else{
				Toast.makeText(this, "请完善信息", 300).show();
			}
			break;
		case R.id.tv_cancle: //跳过
			// Builds a confirm dialog from dialog_white. Its own tv_sure only closes the dialog,
			// while tv_notsure closes both the dialog and this activity without registering.
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.dialog_white);
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setAttributes(lp);
			TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
			tv_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			
			TextView tv_notsure = (TextView) window.findViewById(R.id.tv_notsure);
			tv_notsure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					alertDialog.dismiss();
				}
			});
			break;
		case R.id.clv_pic: //修改头像
			Intent upload_pic = new Intent(this, UpLoadPhotoActivity.class);
			upload_pic.putExtra("activity_uppic", 2);
			// The upload screen runs on its own; the path of the picture it stores is picked up in
			// onResume when this screen comes back.
			startActivity(upload_pic);
			break;
		case R.id.iv_yincang:
		    // Switching between the two transformation methods shows or masks the password, and
		    // isHidden is flipped afterwards so the next tap reverses it.
		    if (isHidden) {
		        //设置EditText文本为可见的
		    	et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		    } else {
		        //设置EditText文本为隐藏的
		    	et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		    }
		    isHidden = !isHidden;
		    et_password.postInvalidate();
		    //切换后将EditText光标置于末尾
		    CharSequence charSequence = et_password.getText();
		    // Editable text is Spannable, so the caret can be placed after the last character, for
		    // example at index 6 for a six-character password.
		    if (charSequence instanceof Spannable) {
		        Spannable spanText = (Spannable) charSequence;
		        Selection.setSelection(spanText, charSequence.length());
		    }
			break;
		
		}
	}
	/**
	 * Shows the progress dialog, then posts the form on a new thread so the network call stays off
	 * the UI thread. Every path in the worker ends by sending exactly one message to handler,
	 * which also closes the dialog.
	 */
	private void userReg(){
		wating.startProgressDialog(RegisterActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://server.example/app/users/userReg";
				// The two arrays are paired by index, so their order must match: params[1] "u_psw"
				// goes with data[1] u_psw.
				String []params = {"u_tel","u_psw","u_code","u_yaoqing_father","u_sex","u_pic","u_name"};
				String data []= {u_tel,u_psw,u_code,u_yaoqing_father,u_sex,u_pic,u_name};
				String res = ConnectWeb.sendPost(url, params, data);
				//没网或者访问异常
				if(res == null || "".equals(res )){
					Message message = Message.obtain();
					message.what = ERROR;
					handler.sendMessage(message);
				}else{
					try {
						JSONObject jo  = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Success needs both a non-empty "res" field and a "state" equal to the
						// string "true". A missing key throws JSONException and is reported as
						// ERROR below.
						if(!"".equals(join_state )&& "true".equals(state)){
							Message message = Message.obtain();
							message.obj = res;
							message.what = OK_REG;
							handler.sendMessage(message);
						}else{  //服务器返回不成功
							Message message = Message.obtain();
							message.obj = join_state;
							// Code 1123 carries the server's "res" text, so the handler can show
							// it as the failure message.
							message.what = 1123;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						//解析异常
						Message message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
						
					
				}
				
			}
		}).start();
	}
	/**
	 * This handler is created on the UI thread, so handleMessage runs there and may touch views
	 * and finish the activity.
	 */
	Handler handler = new Handler(){
		@SuppressLint("NewApi") @Override
		public void handleMessage(android.os.Message msg) {
			JSONObject jo;
			String res ;
			wating.stopProgressDialog();
			switch (msg.what) {
			case OK_REG: //注册成功
				// On success, a stored coupon flag of "1" is changed to "2"; any other value is
				// left as it is.
				String coupon  = MyApplication.instance.mLoginUtils.getGetCoupon();
				if("1".equals(coupon)){
					MyApplication.instance.mLoginUtils.saveGetCoupon("2");
				}
				Toast.makeText(RegisterActivity.this, "注册成功", 300).show();
				Intent intent = new Intent();
				// The caller gets the phone number as "uname" together with the password, through
				// RESULT_OK.
				intent.putExtra("uname", u_tel);
				intent.putExtra("psw", u_psw);
				setResult(RESULT_OK,intent);
				finish();
				break;
			case ERROR: //异常情况
				
				Toast.makeText(RegisterActivity.this, "网络异常！", 300).show();
				break;
			case 1123: //接口返回失败
				Toast.makeText(RegisterActivity.this,""+ msg.obj , 300).show();
				break;
			
			}
		};
	};
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// The avatar path is read only when the upload screen's static flag is set. The stored
		// path is relative: it is shown by prefixing the server's app URL, and the same relative
		// value is sent as u_pic.
		if(UpLoadPhotoActivity.isUpPic){
			SharedPreferences preferences = getSharedPreferences(
					"userinfo", MODE_PRIVATE);
			u_pic = preferences.getString("u_pic", "");
			ImageLoader.getInstance().displayImage("http://server.example/app/"+u_pic, clv_pic);
		}
		super.onResume();
	}
	
	/** 
     * 给定一个字符串进行MD5加密 
     */  
    public String MD5(String sourceStr)  
    {  
        // Hashes the platform-default byte encoding of sourceStr. It returns null if the digest
        // throws, which includes a null sourceStr, because its NullPointerException is caught
        // below.
        String result = null;  
        try  
        {  
            MessageDigest md = MessageDigest.getInstance("MD5");  
            md.update(sourceStr.getBytes());  
            byte b[] = md.digest();  
            int i;  
            StringBuffer buf = new StringBuffer("");  
            for (int offset = 0; offset < b.length; offset++)  
            {  
                // Each signed byte is widened to 0–255 and written as two hex digits. Byte -1
                // becomes 255 and gives "ff"; byte 10 is below 16, so "0" is prepended to "a" to
                // give "0a". The 16-byte digest therefore always yields 32 lower-case characters.
                i = b[offset];  
                if (i < 0)  
                    i += 256;  
                if (i < 16)  
                    buf.append("0");  
                buf.append(Integer.toHexString(i));  
            }  
  
            result = buf.toString();  
  
        } catch (Exception e)  {  
            e.printStackTrace();  
        }  
        return result;  
    }  

}
