/*
 * Base screen that hides the system title bar and keeps each screen in ActivityOrderUtil.acs from
 * its onCreate until its onDestroy.
 */
package com.zaldavia.ejiale.title;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.zaldavia.ejiale.utils.ActivityOrderUtil;

/**
 * 界面基类：去掉系统标题栏（每个界面有自己的标题布局），并记录打开的界面
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which subclasses call only
		// after this super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityOrderUtil.acs.add(this);
	}

	@Override
	protected void onDestroy() {
		ActivityOrderUtil.acs.remove(this);
		super.onDestroy();
	}
}
