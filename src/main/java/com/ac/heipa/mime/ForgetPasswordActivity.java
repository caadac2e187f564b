/*
 * Lets a user reset a forgotten password with a phone number and an SMS-style verification code. A
 * click on the get-code view checks the number against a mobile-number pattern and posts it from a
 * background thread; a click on the change button checks that all four inputs are filled and the
 * passwords match, then posts phone, code and new password the same way. Both threads report to
 * one shared handler by message code. The handler closes the progress dialog opened before each
 * request, then shows a toast, starts a 120-second resend countdown, or returns the phone and
 * password to the caller. The fields phone, codes and password are written in onClick and read by
 * the posting thread, so they must be set before findPsw starts.
 */
package com.ac.heipa.mime;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *找回密码页面 
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_forgetpass_phonenumber;
	private EditText et_forgetpass_inputcode;
	private EditText et_forgetpass_password;
	private EditText et_forgetpass_passagain;
	private TextView tv_forgetpass_getcode;
	private TextView btn_change_password;
	/**
	 * Progress dialog opened before each request and closed at the top of every handler message.
	 */
	private Wating wating = new Wating();
	
	private static final int CODE_FAILURE = 10;// 连接失败
	private static final int CODE_NO_NET = 0;// 网络不可用
	/**
	 * Message codes sent by sendCode's thread and matched in the handler; the reset result uses
	 * the literal 16 instead.
	 */
	private final int NO_registed = 1;
	private final int ERROR = 2;
	private final int OK_SEND = 3;
	/**
	 * code holds the "res" value of a successful send reply, while codes holds what the user typed
	 * into the code field.
	 */
	String phone,code,password,passagain,codes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_forget_password);
		// Views must be looked up before setLisenter attaches listeners to them.
		findView();
		fillData();
		setLisenter();
	}

	private void findView() {
		et_forgetpass_phonenumber = (EditText) findViewById(R.id.et_forgetpass_phonenumber);
		et_forgetpass_inputcode = (EditText) findViewById(R.id.et_forgetpass_inputcode);
		et_forgetpass_password = (EditText) findViewById(R.id.et_forgetpass_password);
		et_forgetpass_passagain = (EditText) findViewById(R.id.et_forgetpass_passagain);
		tv_forgetpass_getcode = (TextView) findViewById(R.id.tv_forgetpass_getcode);
		btn_change_password = (TextView) findViewById(R.id.btn_change_password);
	}

	private void fillData() {
	}

	private void setLisenter() {
		tv_forgetpass_getcode.setOnClickListener(this);
		btn_change_password.setOnClickListener(this);
	}
	/**
	 * Reacts only to the back button id; any other view id is ignored.
	 */
	public void myClick(View view) {
		switch (view.getId()) {
		case R.id.btn_forget_password_back:
			finish();
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forgetpass_getcode:
			phone = et_forgetpass_phonenumber.getText().toString();
			// The empty check runs first, so an empty number gets its own message and the field is
			// not cleared.
			if(phone.equals("")){
				Toast.makeText(ForgetPasswordActivity.this, "手机号不能为空", 200).show();
				break;
			}
			if(!isMobileNum(phone)){
				et_forgetpass_phonenumber.setText("");
				Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号码", 300).show();
				break;
			}
			sendCode(phone);
			break;
		case R.id.btn_change_password:
			phone = et_forgetpass_phonenumber.getText().toString();
			codes = et_forgetpass_inputcode.getText().toString();
			password = et_forgetpass_password.getText().toString();
			passagain = et_forgetpass_passagain.getText().toString();
			if(phone.equals("")||codes.equals("")||password.equals("")||passagain.equals("")){
				Toast.makeText(ForgetPasswordActivity.this, "请完善相关信息", 200).show();
				break;
			}
			// On a mismatch both password fields are cleared so both are retyped, while phone and
			// code are kept.
			if(!password.equals(passagain)){
				et_forgetpass_password.setText("");
				et_forgetpass_passagain.setText("");
				Toast.makeText(ForgetPasswordActivity.this, "两次输入的密码不一致", 200).show();
				break;
			}
			findPsw();
			break;
		default:
			break;
		}

	}
	/**
	 * The reply counts as sent only when it parses as JSON with a non-empty "res" and a "state" of
	 * "true". The exact unregistered-number text in "res" maps to NO_registed; any other failure,
	 * a parse exception, or a null or empty reply maps to ERROR.
	 */
	private void sendCode(final String u_tel){
		wating.startProgressDialog(ForgetPasswordActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://api.example/app/users/sendAuthCodeForget",
						new String[] { "u_tel" }, new String[] { u_tel });
				if (res != null && !"".equals(res)) {
					Message message;
					JSONObject jo;
					try {
						jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Example: {"res":"","state":"true"} still takes the failure branch
						// because "res" is empty.
						if ("".equals(join_state) || !("true".equals(state)) ) {
							if(jo.getString("res").equals("该手机号未注册")){
								message = Message.obtain();
								message.what = NO_registed;
								handler.sendMessage(message);
							} else {
								message = Message.obtain();
								message.what = ERROR;
								handler.sendMessage(message);
							}
						} else {
							message = Message.obtain();
							// The raw reply is passed on so the handler can parse it again on the
							// main thread.
							message.obj = res;
							message.what = OK_SEND;
							handler.sendMessage(message);
						}

					} catch (Exception e) {
						message = Message.obtain();
						message.what = ERROR;
						handler.sendMessage(message);
					}
			}else{
				Message message = Message.obtain();
				message.what = ERROR;
				handler.sendMessage(message);
			}
		}
		}).start();
	}
	/**
	 * Always sends message 16 with the raw reply, even a null one, and leaves all checking to the
	 * handler.
	 */
	public void findPsw(){
		wating.startProgressDialog(ForgetPasswordActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://api.example/app/users/forgetPsw", 
						new String[] { "tel", "u_psw_new", "a_code" },
						new String[] { phone, password, codes });
				Message message = Message.obtain();
				message.obj = res;
				message.what = 16;
				handler.sendMessage(message);
			}
		}).start();
	}
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			wating.stopProgressDialog();
			switch (msg.what) {
			case CODE_FAILURE:// 请求失败
				break;
			case CODE_NO_NET:// 网络不可用
				Toast.makeText(getApplicationContext(), "当前网络不可用", 0)
						.show();
				break;
			case NO_registed:
				Toast.makeText(ForgetPasswordActivity.this, "该手机号未注册", 300)
				.show();
				break;
			case ERROR:
				Toast.makeText(ForgetPasswordActivity.this, "网络异常！", 300).show();
				break;
			case OK_SEND:
				String res = msg.obj+"";
				try {
					JSONObject jo = new JSONObject(res);
					String send_state = jo.getString("res");
					code = send_state;
					// 120000 ms with a 1000 ms interval keeps the get-code view disabled for about
					// 120 seconds.
					new MyCount(120000, 1000).start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 16:
				JSONObject jo;
				String res2;
				String state;
				try {
					// A null reply becomes the text "null", which does not parse as a JSONObject
					// and ends in the resubmit toast.
					jo = new JSONObject(msg.obj+"");
					res2 = jo.get("res")+"";
					state = jo.get("state")+"";
					// Only an empty "res" or a state of exactly "false" counts as failure; any
					// other state value is treated as success.
					if(TextUtils.isEmpty(res2) || "false".equals(state)){
						Toast.makeText(getApplicationContext(), "密码找回失败", 0).show();
					}else{
						Toast.makeText(getApplicationContext(), "密码找回成功", 0).show();
						Intent intent=new Intent();
						// The caller receives the phone as uname and the new password as psw with
						// RESULT_OK.
						intent.putExtra("uname", phone);
						intent.putExtra("psw", password);
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (JSONException e) {
					Toast.makeText(ForgetPasswordActivity.this, "请重新提交", 200).show();
				}
			}
		}
	};
	public boolean isMobileNum(String mobiles) {
		// Eleven digits starting with 1 and a second digit from 3 to 8; matches() needs the whole
		// string, so "13812345678" passes and "12812345678" fails.
		Pattern p = Pattern.compile("^[1][3-8]\\d{9}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	/**
	 * Hashes the platform-default-charset bytes and writes each byte as two hex digits, giving 32
	 * characters. A signed byte -1 becomes 255, giving "ff", and 10 is padded to "0a". Returns
	 * null if hashing throws.
	 */
	public static String MD5(String sourceStr) { 
        String result = ""; 
        try { 
            MessageDigest md = MessageDigest.getInstance("MD5"); 
            md.update(sourceStr.getBytes()); 
            byte b[] = md.digest(); 
            int i; 
            StringBuffer buf = new StringBuffer(""); 
            for (int offset = 0; offset < b.length; offset++) { 
                i = b[offset]; 
                if(i<0) 
                    i+= 256; 
                if(i<16) 
                    buf.append("0"); 
                buf.append(Integer.toHexString(i)); 
            } 
            //32位加密 
            result = buf.toString(); 
        } catch (Exception e) { 
            e.printStackTrace(); 
            return null; 
        } 
        return result; 
    } 
	
	/**
	 * Locks the get-code view while it runs and restores its text and clickability when it ends.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			tv_forgetpass_getcode.setText("获取验证码");
			tv_forgetpass_getcode.setBackgroundResource(R.drawable.login_chongxinhuoqu);
			tv_forgetpass_getcode.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division shows whole seconds, so 119500 ms remaining displays as 119.
			tv_forgetpass_getcode.setText("请等待" + millisUntilFinished / 1000l + "秒");
			tv_forgetpass_getcode.setBackgroundResource(R.drawable.login_chongxinhuoqu);
			tv_forgetpass_getcode.setClickable(false);
		}
	}
}
