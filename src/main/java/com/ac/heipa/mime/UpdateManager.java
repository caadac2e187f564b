/*
 * Downloads an installer package from the given url on a background thread, saves it in the SD
 * card directory, and then opens the system installer on it. showDownloadDialog is the only public
 * entry: it shows a progress dialog and starts the download. The worker thread reports progress,
 * completion and failure as messages to mHandler, which updates the dialog on its own thread. The
 * worker and the handler share the progress, cancelUpdate and apkFile fields, and the dialog's
 * Cancel button sets cancelUpdate to stop the loop.
 */
package com.ac.heipa.mime;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zaldavia.ejiale.utils.OSUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：下载服务器给出的新版本安装包，下载完成后打开系统安装界面。
 * version、name、url 来自 checkManagers 接口返回的 res。
 */
public class UpdateManager {

	/**
	 * Message codes sent from the download thread to mHandler.
	 */
	private static final int DOWNLOAD = 1;// 下载中
	private static final int DOWNLOAD_FINISH = 2;// 下载完成
	private static final int DOWNLOAD_FAIL = 3;// 下载失败

	private Context mContext;
	private String version;// 新版本号
	private String name;// 安装包文件名
	private String url;// 安装包下载地址
	private File apkFile;// 安装包保存位置
	/**
	 * Whole percent from 0 to 100, written by the download thread and read by the handler.
	 */
	private int progress;// 下载进度
	/**
	 * Set by the Cancel button and checked by the download loop before each read.
	 */
	private boolean cancelUpdate = false;// 是否取消下载
	private ProgressDialog mDownloadDialog;

	/**
	 * Created with no Looper argument, so it runs on the thread that constructs UpdateManager.
	 * That thread must have a Looper, because the handler touches the dialog and shows toasts.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				if (mDownloadDialog != null) {
					// Reads the field when the message is handled, so it may show a newer value
					// than the one current when the message was sent.
					mDownloadDialog.setProgress(progress);
				}
				break;
			case DOWNLOAD_FINISH:
				dismissDialog();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				dismissDialog();
				Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	public UpdateManager(Context ctx, String version, String name, String url) {
		this.mContext = ctx;
		this.version = version;
		this.name = name;
		this.url = url;
	}

	/**
	 * 显示下载进度框并开始下载
	 */
	public void showDownloadDialog() {
		mDownloadDialog = new ProgressDialog(mContext);
		mDownloadDialog.setTitle("正在更新");
		mDownloadDialog.setMessage("正在下载新版本 " + version);
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A maximum of 100 matches the whole-percent scale computed in the download loop.
		mDownloadDialog.setMax(100);
		// Back cannot close the dialog, so the Cancel button is the only way to stop the download
		// from the dialog.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 取消下载，下载线程会删除没下完的文件
						cancelUpdate = true;
						dialog.dismiss();
					}
				});
		mDownloadDialog.show();
		downloadApk();
	}

	private void dismissDialog() {
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			try {
				mDownloadDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 子线程下载安装包，保存为 SD卡/name
	 */
	private void downloadApk() {
		// For example, a null or empty name gives "update.apk", and "app" gives "app.apk".
		// "App.APK" is kept as it is, because the suffix check ignores case.
		String fileName = (name == null || "".equals(name)) ? "update.apk" : name;
		if (!fileName.toLowerCase().endsWith(".apk")) {
			fileName += ".apk";
		}
		apkFile = new File(OSUtils.getSdCardDirectory(), fileName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// Both limits are 8 seconds: one for connecting and one for each read.
					conn.setConnectTimeout(8000);
					conn.setReadTimeout(8000);
					conn.connect();
					// Any status other than 200 counts as a failure. The early return still runs
					// the finally block that disconnects.
					if (conn.getResponseCode() != 200) {
						mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
						return;
					}
					// This is -1 when the server sends no length, and then progress is never
					// updated and the bar stays at 0.
					int length = conn.getContentLength();
					File parent = apkFile.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					try {
						int numread;
						while (!cancelUpdate && (numread = is.read(buf)) != -1) {
							fos.write(buf, 0, numread);
							count += numread;
							if (length > 0) {
								// For example, 512000 of 1024000 bytes gives 50. The long cast
								// keeps count * 100 from overflowing int once more than about 21
								// MB have been read.
								int newProgress = (int) (((long) count * 100) / length);
								// Messages are sent only when the whole percent changes, so a
								// download posts at most about 100 progress updates.
								if (newProgress != progress) {
									progress = newProgress;
									mHandler.sendEmptyMessage(DOWNLOAD);// 更新进度
								}
							}
						}
					} finally {
						fos.close();
						is.close();
					}
					// On cancel the partial file is removed and no message is sent, because the
					// button has already closed the dialog.
					if (cancelUpdate) {
						apkFile.delete();
					} else {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including one from write or close, leaves a partial file, so
					// it is deleted. The failure toast is skipped if the user had already
					// cancelled.
					if (apkFile != null) {
						apkFile.delete();
					}
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
					}
				} finally {
					// Runs on every path, including the early return on a non-200 status.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * 打开系统安装界面安装下载好的安装包
	 */
	private void installApk() {
		// If the file is missing, nothing happens and no message is shown.
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK is required when mContext is not an Activity, because starting an activity from
		// another kind of context needs it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// If no activity can handle the install intent, the exception is caught and reported
			// with a toast.
			mContext.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "无法打开安装程序", Toast.LENGTH_SHORT).show();
		}
	}
}
