/*
 * Shows the splash layout for two seconds, then opens one of three screens and closes itself. On
 * each launch it reads a launch counter from preferences, increments it and commits it at once, so
 * the delayed check sees the already-incremented value. The first launch goes to the guide screen.
 * Later launches go to password validation when the privacy flag and a stored password are both
 * set, and to the main navigation screen otherwise.
 */
package com.zaldavia.ejiale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.ac.heipa.mime.PasswordValidationActivity;

/**
 * 闪屏界面
 */
public class SplashActivity extends Activity {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * 统计打开app的次数
	 */
	int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 先去除头部导航栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// This runs after requestWindowFeature because window features must be requested before
		// any content is added.
		setContentView(R.layout.activity_splash);
		preferences = getSharedPreferences("count", MODE_WORLD_READABLE);
		// 取出数据
		count = preferences.getInt("count", 0);
		SharedPreferences myshared = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		myshared.edit().putString("userlogin", "0");
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// count was incremented before this runs. On the first launch the stored 0 becomes
				// 1 and the guide opens. On the second launch 1 becomes 2, so this branch is
				// skipped.
				if (count == 1) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							GuideActivity.class);
					startActivity(intent);
					finish();
				} else {
					SharedPreferences sp = getSharedPreferences("myys", MODE_PRIVATE);
					String u_psw_secrecy =sp.getString("u_psw_secrecy", "");
					String u_secrecy =sp.getString("u_secrecy", "");
					// Password validation is shown only when u_secrecy is exactly "1" and a stored
					// password exists. A missing key reads as empty and falls through to the main
					// screen.
					if ("1".equals(u_secrecy)&&!TextUtils.isEmpty(u_psw_secrecy)) {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								PasswordValidationActivity .class);
						intent.putExtra("where", "1");
						startActivity(intent);
						finish();
					}else{
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							Navigation_MainActivity.class);
					intent.putExtra("which", "0");
					startActivity(intent);
					finish();
					}
				}
			}
		}, 2000);

		// 修改数据
		editor = preferences.edit();
		editor.putInt("count", ++count);
		// 提交数据
		editor.commit();

	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

}
