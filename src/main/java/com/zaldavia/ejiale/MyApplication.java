/*
 * Stores the running Application in a static field, creates the shared LoginUtils and initialises
 * the global ImageLoader once, with its default configuration.
 */
package com.zaldavia.ejiale;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zaldavia.ejiale.utils.LoginUtils;

/**
 * 应用入口：保存登录信息工具，初始化图片加载
 */
public class MyApplication extends Application {

	public static MyApplication instance;
	public LoginUtils mLoginUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
		mLoginUtils = new LoginUtils(this);
		// 界面在适配器之前就显示网络图片，所以在这里初始化
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public static MyApplication getInstance() {
		return instance;
	}
}
