/*
 * Settings screen that shows the cache size and a privacy toggle, sends each row tap to another
 * screen or to a dialog, and runs logout, cache clearing and a version check. onCreate reads the
 * stored user id, then calls findView, initData and setListen in that order, because the later two
 * use the views the first one looks up. The version check runs its request on a worker thread and
 * posts the reply to the handler ha, which parses it and fills version, name and url for the
 * update dialog. The privacy toggle is set from stored preferences at start and again from
 * whatever the privacy screen returns.
 */
package com.ac.heipa.mime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.MyApplication;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.DataCleanManager;
import com.zaldavia.ejiale.utils.Wating;

import org.json.JSONException;
import org.json.JSONObject;

public class MySetMainActivity extends BaseActivity implements Action,
		OnClickListener {

	/**
	 * Pause in milliseconds that the getCode worker takes after a usable reply before handing it
	 * to ha, so the progress dialog stays up at least this long.
	 */
	private  static final int sleepTime = 2000 ;  
	/**
	 * Request code used when opening the privacy screen; onActivityResult does not check it and
	 * acts on any RESULT_OK.
	 */
	private  static final int requestCode = 1 ;  
	
	private ImageView back;
	private RelativeLayout rl_xiaoxi, rl_banben, rl_data_about, rl_qingkong_history,
			rl_data_zhangan;
	Handler m_mainHandler;
	String m_appNameStr;
	private RelativeLayout rl_baohu;
	private RelativeLayout rl_tuichu;
	private ImageView iv_baomi;
	private TextView tv_head_middle;
	private TextView tv_huancun_nums;
	/**
	 * alertDialog is the logout prompt, alertDialog2 the update prompt and alertDialog3 the
	 * clear-cache prompt; each field is replaced whenever its dialog is built, and the listeners
	 * dismiss whatever instance the field holds at click time.
	 */
	AlertDialog alertDialog, alertDialog2;
	AlertDialog alertDialog3;
    /**
     * Progress spinner started by getCode and stopped either by its network-error branch or by ha.
     */
    private Wating wating = new Wating();
    /**
     * version, name and url are filled by ha from a successful check and read later by the update
     * dialog's confirm button.
     */
    String version = "";
    String name = "";
    String url = "";
    String huancun_num = "";
    /**
     * Privacy setting as text, where "0" means off and any other value means on; loaded in
     * initData and replaced in onActivityResult.
     */
    String u_secrecy = "";
    /**
     * Logged-in user id from the userinfo preferences, "0" when absent; only exitapp sends it.
     */
    private String u_id = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_set_main);
		 SharedPreferences myshared = getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
	     u_id = myshared.getString("u_id", "0");
		findView();
		initData();
		setListen();
	}
	/*
	 * 初始化
	 */
	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		// 头布局中部文字
		tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);
		
		rl_xiaoxi = (RelativeLayout) findViewById(R.id.rl_xiaoxi);
		rl_tuichu = (RelativeLayout) findViewById(R.id.rl_tuichu);
		rl_banben = (RelativeLayout) findViewById(R.id.rl_banben);
		rl_data_about = (RelativeLayout) findViewById(R.id.rl_data_about);
		tv_huancun_nums = (TextView) findViewById(R.id.tv_huancun_nums);
		rl_qingkong_history = (RelativeLayout) findViewById(R.id.rl_qingkong_history);
		rl_data_zhangan = (RelativeLayout) findViewById(R.id.rl_data_zhangan);
		iv_baomi = (ImageView) findViewById(R.id.iv_baomi);
		rl_baohu = (RelativeLayout) findViewById(R.id.rl_baohu);
	}

	/*
	 * 绑定数据
	 */
	@Override
	public void initData() {
		SharedPreferences m = getSharedPreferences("myys",
				Activity.MODE_PRIVATE);
		// Logout clears the whole myys file, so after that this read falls back to "0" and the
		// toggle shows off.
		u_secrecy = m.getString("u_secrecy", "0");
		
		tv_head_middle.setText("设置");
		
		// If measuring the cache throws, the label keeps the text it has in the layout.
		try {
			huancun_num = DataCleanManager.getTotalCacheSize(this);
			tv_huancun_nums.setText(huancun_num);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (u_secrecy.equals("0")) {
			iv_baomi.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.on_off));
		} else {
			iv_baomi.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.on_on));
		}
	}

	/*
	 * 设置监听
	 */
	@Override
	public void setListen() {
		back.setOnClickListener(this);
		rl_xiaoxi.setOnClickListener(this);
		rl_tuichu.setOnClickListener(this);
		rl_banben.setOnClickListener(this);
		rl_qingkong_history.setOnClickListener(this);
		rl_data_zhangan.setOnClickListener(this);
		rl_baohu.setOnClickListener(this);
		rl_data_about.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.rl_baohu:
			// Only this screen is opened for a result, so only it can change the toggle here
			// through onActivityResult.
			Intent intent1 = new Intent(this, PrivacyProtectionActivity.class);
			Bundle b = new Bundle();
			b.putString("u_secrecy", u_secrecy);
			intent1.putExtras(b);
			startActivityForResult(intent1, requestCode);
			break;
		case R.id.back:// 返回
			finish();
			break;
		case R.id.rl_data_zhangan:
			// The account screen also receives u_secrecy but is started without a result, so
			// nothing it does comes back to this screen.
			Intent intent = new Intent(this, AccountSecurityActivity.class);
			Bundle b1 = new Bundle();
			b1.putString("u_secrecy",u_secrecy);
			intent.putExtras(b1);
			startActivity(intent);
			break;
		case R.id.rl_xiaoxi:
			Intent intent2 = new Intent(this, NewSetActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_banben:
			getCode();
			break;
		case R.id.rl_data_about:
			Intent intent3 = new Intent(this, AboutActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_qingkong_history:
			showdialog_qingkong();
			break;
		case R.id.rl_tuichu://退出
			showdialog();
			
			break;
		}
	}

	/*
	 * 是否退出弹窗
	 */
	private void showdialog() {
		alertDialog = new AlertDialog.Builder(this).create();
		// The dialog is shown first so its window is set up before setContentView below replaces
		// its content with the shared bottom-sheet layout.
		alertDialog.show();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the input method.
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog.setCanceledOnTouchOutside(false);
		Window window = alertDialog.getWindow();
		// 设置窗口的内容页面,dialog_if_jubao.xml文件中定义view内容
		window.setContentView(R.layout.dialog_if_jubao);
		// 窗口显示在底部
		window.setGravity(Gravity.BOTTOM);
		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.AnimBottom);
		// 设置window的大小
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full screen width, with the height wrapping the layout, so the sheet spans the bottom
		// edge.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		// The same three views of this layout are reused with a different question in all three
		// dialogs.
		TextView tv_if_jubao = (TextView) window
				.findViewById(R.id.tv_if_jubao);
		TextView tv_jubao = (TextView) window.findViewById(R.id.tv_jubao);
		TextView tv_no_jubao = (TextView) window
				.findViewById(R.id.tv_no_jubao);
		tv_if_jubao.setText("是否退出？");
		tv_jubao.setText("确定");
		tv_jubao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Resets every stored login field to its logged-out default, with u_id and
				// userlogin set to "0" and the rest emptied.
				SharedPreferences myshared = getSharedPreferences(
						"userinfo", Activity.MODE_PRIVATE);
			    SharedPreferences.Editor editor = myshared.edit();
			    editor.putString("u_id", "0");
			    editor.putString("u_tel", "");
			    editor.putString("u_pic", "");
			    editor.putString("u_name", "");
			    editor.putString("u_sex", "");
			    editor.putString("userlogin", "0");
			    editor.putString("u_date", "");
			    editor.putString("u_psw", "");
			    editor.putString("u_yaoqing_me", "");
			    editor.commit();
			    
			    // The myys file, which holds u_secrecy, is wiped rather than reset key by key.
			    SharedPreferences m = getSharedPreferences("myys",
						Activity.MODE_PRIVATE);
			    editor = m.edit();
			    editor.clear();
			    editor.commit();
			    
			    // Local login state is cleared before the chat client logout starts, so it is gone
			    // even if that logout fails.
			    MyApplication.instance.mLoginUtils.exitLogin();
			    EMClient.getInstance().logout(true, new EMCallBack() {

		            @Override
		            public void onSuccess() {
		                MySetMainActivity.this.runOnUiThread(new Runnable() {

		                    public void run() {
		                        // Only a successful chat logout shows the toast; both outcomes
		                        // close the dialog and this screen.
		                        Toast.makeText(MySetMainActivity.this, "注销成功", 100)
		                            .show();
		                        alertDialog.dismiss();
		                        finish();
		                    }
		                });
		            }

		            @Override
		            public void onProgress(int progress, String status) {
		            }
		            @Override
		            public void onError(int code, String message) {
		            	// On error the dialog is closed and the screen finished the same way as on
		            	// success, only without the toast.
		            	alertDialog.dismiss();
		                finish();
		            }
		        });
			}
		});
		tv_no_jubao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
	}
	
	/*
	 * 删除缓存
	 */
	private void showdialog_qingkong() {
		alertDialog3 = new AlertDialog.Builder(this).create();
		alertDialog3.show();
		alertDialog3.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog3.setCanceledOnTouchOutside(false);
		Window window = alertDialog3.getWindow();
		// 设置窗口的内容页面,dialog_if_jubao.xml文件中定义view内容
		window.setContentView(R.layout.dialog_if_jubao);
		// 窗口显示在底部
		window.setGravity(Gravity.BOTTOM);
		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.AnimBottom);
		// 设置window的大小
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		TextView tv_if_jubao = (TextView) window
				.findViewById(R.id.tv_if_jubao);
		TextView tv_jubao = (TextView) window.findViewById(R.id.tv_jubao);
		TextView tv_no_jubao = (TextView) window
				.findViewById(R.id.tv_no_jubao);
		tv_if_jubao.setText("是否清空？");
		tv_jubao.setText("确定");
		tv_jubao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 清除缓存
				try {
					// Clearing comes first and the size is measured again, so the label shows what
					// remains; if either step throws, the label keeps its old value and the dialog
					// still closes.
					DataCleanManager.clearAllCache(MySetMainActivity.this);
					huancun_num = DataCleanManager
							.getTotalCacheSize(MySetMainActivity.this);
					tv_huancun_nums.setText(huancun_num);
				} catch (Exception e) {
					e.printStackTrace();
				}
				alertDialog3.dismiss();
			}
		});
		tv_no_jubao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog3.dismiss();
			}
		});
	}
	
	/*
	 * 获取版本号
	 */
	public void getCode() {
		// The spinner is started on the UI thread before the request leaves on a worker thread.
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sends the local version name and the platform string; a null or empty reply is
				// treated as a network failure.
				final String mycode = ConnectWeb.sendPost(
						"http://api.example/app/checkManagers",
						new String[] { "code", "apptype" },
						new String[] { getVersion(), "android" });
				// In the failure case the error toast, spinner stop and update-dialog dismissal
				// run on the UI thread, and nothing is sent to ha.
				if (mycode == null || "".equals(mycode)) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(MySetMainActivity.this, "网络异常！",
									300).show();
							wating.stopProgressDialog();
							if (alertDialog2 != null) {
								alertDialog2.dismiss();
							}
						}
					});
					return;
				}
				try {
					// A reply of the literal text "null" sends message 12, which ha handles only
					// by stopping the spinner, since its switch has no case for it.
					if (mycode != null && !"null".equals(mycode)) {
						Thread.sleep(sleepTime);
						Message m = Message.obtain();
						m.what = 11;
						m.obj = mycode;
						ha.sendMessage(m);
					} else {
						ha.sendEmptyMessage(12);
					}
				} catch (Exception e) {
					Message m = Message.obtain();
					m.what = 12;
					m.obj = mycode;
					ha.sendMessage(m);
				}
			}
		}).start();
	}
	
	/*
	 * 退出程序端的接口
	 */
	public void exitapp() {
		// Sends the stored user id in the background; the reply is ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConnectWeb.sendPost("http://api.example/app/users/exit", new String[] { "u_id" },
						new String[] { u_id});
			}
		}).start();
	}
	/**
	 * Raw text of the "res" field from the last successful check; it is itself parsed as JSON.
	 */
	String path = "";
	/**
	 * Created along with the activity, so its messages are handled on the UI thread and may touch
	 * views and show dialogs.
	 */
	private Handler ha = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The spinner is stopped for every message, whatever its code.
			wating.stopProgressDialog();
			switch (msg.what) {
			case 11:
				try {
					// Expects an object whose "state" is "true" and whose "res" is a JSON string
					// with version, name and url.
					JSONObject jo = new JSONObject(msg.obj.toString());
					String result = jo.getString("state");
					if (result.equals("true")) {
						//更新版本
					    path = jo.getString("res");
					    JSONObject jos = new JSONObject(path);
						version = jos.getString("version");
						name = jos.getString("name");
						url = jos.getString("url");
						
						// Offers the update only when the local version is strictly lower; for
						// example, local "1.2.9" against "1.2.10" compares 9 with 10 and gives -1.
						if (compareVersion(getVersion(), version) < 0) {
							showIsUpdate(MySetMainActivity.this);
						} else {
							Toast.makeText(getApplicationContext(), "当前为最新版本", 300).show();
						}
					} else {
						notNewVersionDlgShow();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 验证更新用户提示Dialog
	 */
	public void showIsUpdate(Context context) {
		alertDialog2 = new AlertDialog.Builder(this).create();
		alertDialog2.show();
		alertDialog2.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		alertDialog2.setCanceledOnTouchOutside(false);
		Window window = alertDialog2.getWindow();
		// 设置窗口的内容页面,dialog_if_jubao.xml文件中定义view内容
		window.setContentView(R.layout.dialog_if_jubao);
		// 窗口显示在底部
		window.setGravity(Gravity.BOTTOM);
		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.AnimBottom);
		// 设置window的大小
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		TextView tv_if_jubao = (TextView) window
				.findViewById(R.id.tv_if_jubao);
		TextView tv_jubao = (TextView) window.findViewById(R.id.tv_jubao);
		TextView tv_no_jubao = (TextView) window
				.findViewById(R.id.tv_no_jubao);
		tv_if_jubao.setText("发现新版本，是否更新");
		tv_jubao.setText("确定");
		tv_jubao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The download uses the version, name and url fields that ha filled before this
				// dialog was shown.
				UpdateManager manager = new UpdateManager(MySetMainActivity.this, version, name, url);
				manager.showDownloadDialog();
				alertDialog2.dismiss();
			}
		});
		tv_no_jubao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog2.dismiss();
			}
		});
	}
	/*
	 * 已是最新版本提示
	 */
	private void notNewVersionDlgShow() {
		// Shown when the server's state is not "true"; it repeats the local version name.
		String str = "当前版本:" + getVersion() + ",\n已是最新版,无需更新!";
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("软件更新")
				.setMessage(str)
				// 设置内容
				.setPositiveButton("确定",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						}).create();// 创建

		dialog.show();// 显示
	}
	/**
	 * 获取当前客户端版本信息
	 */
	private String getVersion() {
		// 取不到版本号时返回错误提示
		String st = getResources().getString(R.string.Version_number_is_wrong);
		// If the package lookup fails, the error text loaded above is returned in place of a
		// version name.
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
			st = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return st;
	}
	/**
	 * 按点分段比较版本号
	 */
	private static int compareVersion(String a, String b) {
		// Compares dot-separated segments as numbers from left to right and returns -1, 0 or 1 at
		// the first difference; "1.2" against "1.2.0" gives 0, because the missing third segment
		// counts as 0.
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Everything from the first non-digit on is dropped, so "3b" becomes 3 and a segment
			// with no leading digit becomes empty.
			String p = i < x.length ? x[i].trim().replaceAll("\\D.*", "") : "";
			String q = i < y.length ? y[i].trim().replaceAll("\\D.*", "") : "";
			// Empty segments count as 0; the difference is a long, and only its sign is returned.
			long d = (p.length() == 0 ? 0 : Long.parseLong(p)) - (q.length() == 0 ? 0 : Long.parseLong(q));
			if (d != 0) {
				return d < 0 ? -1 : 1;
			}
		}
		return 0;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据返回的结果码来区别
		switch (resultCode) {
		// Only RESULT_OK is handled; any other result leaves u_secrecy and the toggle as they
		// were.
		case RESULT_OK:
			// The privacy screen returns the new setting under "result", using the same "0" for
			// off.
			u_secrecy = data.getExtras().getString("result");//得到新Activity 关闭后返回的数据
			if (u_secrecy.equals("0")) {
				iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_off));
			} else {
				iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_on));
			}
			break;
		}
	}
}
