/*
 * Wraps one ProgressDialog per instance, shown as an indeterminate loading box and dismissed
 * later. Errors while showing or dismissing are caught and printed rather than thrown.
 */
package com.zaldavia.ejiale.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载等待框：网络请求开始时显示，Handler 收到结果时关闭。
 * 每个界面持有自己的实例，一个实例同一时间只有一个对话框。
 */
public class Wating {

	private ProgressDialog progressDialog;

	/**
	 * 显示等待框（在UI线程调用），context 必须是 Activity。
	 * 已有对话框时先关闭旧的，不会留下关不掉的对话框。
	 */
	public void startProgressDialog(Context context) {
		stopProgressDialog();
		if (context == null) {
			return;
		}
		// 界面已经在关闭时不再弹框
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		try {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("加载中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCanceledOnTouchOutside(false);// 点外面不消失，返回键可以取消
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			// A dialog that failed to show is dropped, so a later stop has nothing to dismiss.
			progressDialog = null;
		}
	}

	/**
	 * 关闭等待框，没有显示时什么也不做。
	 */
	public void stopProgressDialog() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				// 界面已经销毁，窗口不存在了
				e.printStackTrace();
			}
			// Cleared even when dismiss threw, so the next stop is a no-op and the old dialog is
			// no longer held.
			progressDialog = null;
		}
	}
}
