/*
 * Turns privacy protection on or off for the signed-in user. When u_secrecy is "0" (off), the code
 * must be entered twice in two grids and the entries must match; otherwise a single entry turns it
 * off. changeSecrecy sends the requested state and an MD5 hash of the code to the server. The
 * handler then records the outcome in the "myys" preferences, returns the current state to the
 * caller as the "result" extra and finishes. The Back button returns the state unchanged.
 */
package com.ac.heipa.mime;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jungly.gridpasswordview.GridPasswordView;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;

import java.security.MessageDigest;

import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class PrivacyProtectionActivity  extends BaseActivity implements Action,View.OnClickListener{
	private ImageView back;
	private TextView tv_head_middle;
	private TextView tv_tishi;
	private GridPasswordView gpv_one;
	private GridPasswordView gpv_two;
	private TextView tv_one;
	/**
	 * u_secrecy is the current state; first_pass and second_pass are the two entries made when
	 * enabling, and close_pass is the single entry made when disabling.
	 */
	private String u_secrecy,first_pass,second_pass,u_psw_secrecy,close_pass;
	private String u_id;
	private Wating wating = new Wating();
	/**
	 * The state requested from the server, which is the opposite of u_secrecy at send time.
	 */
	private String ss ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        setContentView(R.layout.activity_privacy_protection);
        u_secrecy = this.getIntent().getExtras().getString("u_secrecy");
        // Falls back to "0" when no user id has been stored.
        u_id=getSharedPreferences("userinfo", MODE_PRIVATE).getString("u_id","0");
        findView();
        initData();
        setListen();
	}
    
	@Override
	public void findView() {
		back = (ImageView)this.findViewById(R.id.back);
		tv_head_middle = (TextView)this.findViewById(R.id.tv_head_middle);
		tv_tishi = (TextView)this.findViewById(R.id.tv_tishi);
		gpv_one = (GridPasswordView)this.findViewById(R.id.gpv_one);
		gpv_two = (GridPasswordView)this.findViewById(R.id.gpv_two);
		tv_one = (TextView)this.findViewById(R.id.tv_one);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				gpv_one.forceInputViewGetFocus();
			}
		}, 1000);
	}

	@Override
	public void initData() {
		 // The hint text is shown only while enabling, that is, when two entries will be asked
		 // for.
		 if (u_secrecy.equals("0")) {
			tv_head_middle.setText("开启隐私保护");
			tv_tishi.setVisibility(View.VISIBLE);
		} else {
			tv_head_middle.setText("关闭隐私保护");
			tv_tishi.setVisibility(View.GONE);
		}
		 gpv_one.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

				@Override
				public void onChanged(String arg0) {
				}

				@Override
				public void onMaxLength(String arg0) {
					// When enabling, the first entry is kept and the second grid takes over. When
					// disabling, one full entry is sent straight away.
					if (u_secrecy.equals("0")) {
						first_pass= gpv_one.getPassWord();
						gpv_one.setVisibility(View.GONE);
						gpv_two.setVisibility(View.VISIBLE);
						tv_one.setText("请再次输入数字密码");
						// The second grid is emptied so that a retry after a mismatch starts
						// fresh.
						gpv_two.clearPassword();
						gpv_two.forceInputViewGetFocus();
					} else {
						close_pass= gpv_one.getPassWord();
						changeSecrecy();
					}
					
				}
			});
			
			gpv_two.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

				@Override
				public void onChanged(String arg0) {
				}

				@Override
				public void onMaxLength(String arg0) {
					second_pass= gpv_two.getPassWord();
					 // first_pass is always set here, because gpv_two becomes visible only after
					 // gpv_one's max-length callback has stored it.
					 if (first_pass.equals(second_pass)) {
						changeSecrecy();
					} else {
						Toast.makeText(PrivacyProtectionActivity.this, "两次密码不一致，请重新输入", 300).show();
						gpv_one.setVisibility(View.VISIBLE);
						gpv_two.setVisibility(View.GONE);
						tv_one.setText("请输入数字密码");
						gpv_one.clearPassword();
						gpv_one.forceInputViewGetFocus();
					}

				}
			});
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		
	}
	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
	        Bundle bundle = new Bundle();
	        // Back reports the state unchanged, since no request has completed.
	        bundle.putString("result",u_secrecy);
	        intent.putExtras(bundle);
	        setResult(RESULT_OK, intent);
			finish();
			break;

		}
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler ha = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(PrivacyProtectionActivity.this,
						"网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 22:
				try {
					JSONObject jo;

					jo = new JSONObject(msg.obj + "");
					String join_state = jo.getString("res");
					// res "2000" flips u_secrecy; for example, "0" becomes "1" after a successful
					// enable. "3000" leaves it as it was. Any other value also leaves it
					// unchanged, but the preferences are still written and the screen still
					// finishes.
					if (join_state.equals("2000")) {
						Toast.makeText(PrivacyProtectionActivity.this,
								"设置成功", 200).show();
						if (u_secrecy.equals("0")) {
							u_secrecy="1";
						}else{
							u_secrecy="0";
						}
					} else if (join_state.equals("3000")) {
						Toast.makeText(PrivacyProtectionActivity.this,
								"设置失败", 200).show();
						if (u_secrecy.equals("0")) {
							u_secrecy="0";
						}else{
							u_secrecy="1";
						}
					}
					SharedPreferences sp = getSharedPreferences("myys",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("u_secrecy", u_secrecy);
					// The new code is saved only on "2000"; otherwise the code already stored is
					// written back. When disabling, the saved code becomes the code just entered.
					editor.putString("u_psw_secrecy", join_state.equals("2000") ? u_psw_secrecy : sp.getString("u_psw_secrecy", ""));
					editor.commit();

					// The caller receives the resulting state. A parse error in this case skips
					// the save and the finish, so the screen stays open.
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("result", u_secrecy);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
				}

				break;
			}
		};
	};
	/**
	 * Chooses the code and target state from u_secrecy: enabling sends first_pass with "1", and
	 * disabling sends close_pass with "0". The reply is then posted to the handler as code 22 or
	 * code 0, using the same checks as the other requests.
	 */
	private void changeSecrecy() {
		if (u_secrecy.equals("0")) {
			u_psw_secrecy=first_pass;
			ss="1";
		} else {
			u_psw_secrecy=close_pass;
			ss="0";
		}
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the MD5 hash of the code is sent; the preferences keep the digits as typed.
				String res = ConnectWeb.sendPost("http://api.example/app/users/changeSecrecy",
						new String[] { "u_id","u_secrecy","u_psw_secrecy" },
						new String[] { u_id,ss,MD5(u_psw_secrecy)});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {

							Message msg = Message.obtain();
							msg.obj = res;
							msg.what = 22;
							ha.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.obj = res;
							msg.what = 0;
							ha.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = 0;
						ha.sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					ha.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * Returns the MD5 digest as 32 lowercase hex digits, or null if the digest cannot be computed.
	 * The string is encoded with the platform default charset.
	 */
	public String MD5(String sourceStr) {
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(sourceStr.getBytes());
			byte b[] = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				// Java bytes are signed, so negative values are shifted into 0 to 255, and values
				// below 16 get a leading zero. For example, byte -1 becomes 255 and appends "ff",
				// while byte 5 appends "05".
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			result = buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
