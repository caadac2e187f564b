/*
 * Asks for the numeric privacy code before letting the user through. The entry is compared with
 * the u_psw_secrecy value in the "myys" preferences, which PrivacyProtectionActivity stores as the
 * digits as typed. A match finishes the screen, and when the intent's where extra is "1" it first
 * opens the main navigation screen on its first tab. A mismatch shows a toast and clears the grid,
 * and key presses cannot leave the screen.
 */
package com.ac.heipa.mime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.jungly.gridpasswordview.GridPasswordView;
import com.zaldavia.ejiale.Navigation_MainActivity;
import com.zaldavia.ejiale.R;

public class PasswordValidationActivity extends Activity {
	private GridPasswordView gpv_my_password;

	private String u_psw_secrecy;
	private String where="";
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_password_validation);

		initView();
		initData();
		addAction();
	}
	 /**
     * 初始化任务
     */
    private void initView() {
    	gpv_my_password = (GridPasswordView) findViewById(R.id.gpv_my_password);
    	// Focus and the keyboard are forced one second after creation instead of at once.
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				gpv_my_password.forceInputViewGetFocus();
			}
		}, 1000);
    	
    }

    private void initData() {
    
    	where =getIntent().getStringExtra("where");
		// Falls back to an empty string when no code has been saved.
		u_psw_secrecy = PasswordValidationActivity.this.getSharedPreferences("myys",MODE_PRIVATE).getString("u_psw_secrecy","");

    }

    private void addAction() {
    	
    	

		gpv_my_password.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

			@Override
			public void onChanged(String arg0) {
			}

			@Override
			public void onMaxLength(String arg0) {

				// Runs only once the grid is full, and compares the full entry with the saved
				// code.
				if (u_psw_secrecy.equals(gpv_my_password.getPassWord())){
					// Only the caller that passes where "1" is sent on to the main screen; any
					// other value simply closes this screen and returns to what lies beneath.
					if("1".equals(where)){
						Intent intent = new Intent();
						intent.setClass(
								getApplicationContext(),
								Navigation_MainActivity.class);
						intent.putExtra("which","0");
						startActivity(intent);
					}
					finish();
				}else{
					Toast.makeText(PasswordValidationActivity.this, "密码输入错误", 50).show();
					// Clearing is postponed 100 ms, so the grid is not emptied while its own
					// max-length callback is still running.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							gpv_my_password.clearPassword();
						}
					}, 100);
				}
					
			}

			
		});
    }
	/**
	 * 返回true;
	 */
  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.KEYCODE_BACK) {

		}
		// Returning true consumes every key press, including Back, so the user cannot leave the
		// screen without entering the code.
		return true;
	}
}
