/*
 * Shows a discovery detail screen where the user can go back, share a link, or reward points.
 * Rewarding takes two round trips. First, getHeibi posts the stored u_id on a background thread,
 * and the Handler ha receives the JSON on the UI thread as message 22, keeps the balance in nums
 * and opens an input dialog. Confirming that dialog stores the entry in d_nums and calls Dashang,
 * whose reply arrives as message 33 and chooses a result dialog or toast from its res code.
 * Message 0 stands for an empty reply or a parse failure, and showShare builds a one-click share
 * sheet whose links carry u_id.
 */
package com.zaldavia.ejiale.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.AppUtil;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * E家乐超市免费试停详情(发现)
 */
public class FreeTrialParkDetailsActivity extends BaseActivity implements Action, android.view.View.OnClickListener {
	private ImageView iv_community_left;
	private TextView tv_find_pinlun;
	private TextView tv_find_shang;
	private String f_id;
	private String u_id;
	private TextView tv_dashang_change;
	private EditText et_num;
	private ImageView tv_fenxiang;
	/**
	 * Root of external storage plus a separator; each share callback deletes this path only when
	 * it is a regular file.
	 */
	String shareimgurl = Environment.getExternalStorageDirectory().getPath()+ File.separator;
	private String desc;
	private String u_pic;
	/**
	 * Shared progress dialog: started before each background request and stopped at the top of
	 * handleMessage, whatever the message code.
	 */
	private Wating wating = new Wating();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	// 屏幕尺寸
	private int[] screenDisplay;
	/**
	 * Static, so it holds the width from whichever instance last ran onCreate; the reward dialogs
	 * size themselves from it.
	 */
	public static int screenWidth;
	/**
	 * Point balance from the balance request; set while handling message 22 and read again in
	 * message 33 to work out what remains.
	 */
	private String nums;
	/**
	 * Amount typed into the reward dialog, sent as the d_nums parameter by Dashang.
	 */
	private String d_nums;
	AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_find_detail);
		// u_id falls back to "0" when nothing is stored under "userinfo"; it is sent with both
		// requests and appended to every share link.
		SharedPreferences wishSp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		u_id = wishSp.getString("u_id", "0");
		// Index 0 of the returned array is taken as the screen width, which must be set before any
		// dialog is sized.
		screenDisplay = AppUtil.getScreenDisplay(this);
		screenWidth = screenDisplay[0];
		// findView must run before setListen, which registers listeners on the views it looks up.
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) this.findViewById(R.id.iv_community_left);
		tv_find_pinlun = (TextView) this.findViewById(R.id.tv_find_pinlun);
		tv_find_shang = (TextView) this.findViewById(R.id.tv_find_shang);
		tv_fenxiang = (ImageView) this.findViewById(R.id.tv_fenxiang);
	}

	@Override
	public void initData() {

	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		tv_find_pinlun.setOnClickListener(this);
		tv_find_shang.setOnClickListener(this);
		tv_fenxiang.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen, the share icon opens the share sheet, and the reward label
		// starts the reward flow by fetching the balance first.
		switch (v.getId()) {
		case R.id.iv_community_left:
			this.finish();
			break;
		case R.id.tv_fenxiang:
			showShare();
			break;
		case R.id.tv_find_shang:
			getHeibi();
			break;
		}
	}
	//处理网络请求结果
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 22:
				try {
					// Prefixing "" turns msg.obj into a String before parsing; any failure in this
					// case is printed and skipped, so no dialog opens.
					JSONObject jo = new JSONObject("" + msg.obj);
					nums = jo.getString("res");
					// 创建对话框
					AlertDialog.Builder bld = new AlertDialog.Builder(FreeTrialParkDetailsActivity.this);
					alertDialog = bld.create();
					alertDialog.show();
					// Cleared after show so the EditText in this custom dialog can bring up the
					// soft keyboard.
					alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					alertDialog.setCanceledOnTouchOutside(false);
					Window window = alertDialog.getWindow();
					// 设置窗口里的内容
					window.setContentView(R.layout.dialog_dashang);
					// Integer division runs before the multiply, so a 1080-pixel width gives 1080
					// / 4 = 270, times 3 = 810, and a 1079-pixel width gives 269 * 3 = 807.
					WindowManager.LayoutParams params = window.getAttributes();
					// 宽度为屏幕宽度的四分之三
					params.width = screenWidth / 4 * 3;
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					// 设置自定义dialog的图像和参数
					window.setAttributes(params);
					CircleImageView civ_pic = (CircleImageView)window.findViewById(R.id.civ_pic);
					//图像
					imageLoader.displayImage(u_pic, civ_pic);
					et_num = (EditText) window.findViewById(R.id.et_num);
					TextView tv_sure = (TextView) window.findViewById(R.id.tv_sure);
					tv_dashang_change = (TextView) window.findViewById(R.id.tv_dashang_change);
					TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
					tv_title.setText("您拥有"+nums+"积分");
					// Confirm copies the typed text into d_nums before Dashang reads it on its own
					// thread, then closes the input dialog.
					tv_sure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							d_nums = et_num.getText().toString();
							Dashang();
							alertDialog.dismiss();
						}
					});
					//文本变化
					et_num.addTextChangedListener(watcher);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				//打赏板块
			case 33:
				try {
					JSONObject jo = new JSONObject("" + msg.obj);
					String res = jo.getString("res");
					if(res.equals("1000")){//不能打赏
						// 创建对话框
						AlertDialog.Builder bld = new AlertDialog.Builder(FreeTrialParkDetailsActivity.this);
						// Final so the close listener can dismiss this particular dialog.
						final AlertDialog dialog = bld.create();
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
						Window window = dialog.getWindow();
						// 设置窗口里的内容
						window.setContentView(R.layout.dialog_nocan_dashang);
						// The attributes are written back unchanged, so this dialog keeps its
						// default size, unlike the other two.
						WindowManager.LayoutParams params = window.getAttributes();
						// 设置自定义dialog的图像和参数
						window.setAttributes(params);
						TextView tv_sure = (TextView)window.findViewById(R.id.tv_sure);
						tv_sure.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
					}else if(res.equals("2000")){//打赏成功
						// 创建对话框
						AlertDialog.Builder bld = new AlertDialog.Builder(FreeTrialParkDetailsActivity.this);
						final AlertDialog dialog = bld.create();
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
						Window window = dialog.getWindow();
						// 设置窗口里的内容
						window.setContentView(R.layout.dialog_dashang_success);
						WindowManager.LayoutParams params = window.getAttributes();
						// 宽度为屏幕宽度的四分之三
						params.width = screenWidth / 4 * 3;
						params.height = WindowManager.LayoutParams.WRAP_CONTENT;
						// 设置自定义dialog的图像和参数
						window.setAttributes(params);
						TextView dialog_tv_close = (TextView)window.findViewById(R.id.dialog_tv_close);
						TextView dialog_tv_listheibi = (TextView)window.findViewById(R.id.dialog_tv_listheibi);
						// Remaining points are computed on the client from the earlier balance and
						// the amount sent: nums "120" and d_nums "20" give "您还剩100.0积分", because a
						// double prints with a decimal point; a non-numeric value throws, and the
						// catch below prints it.
						dialog_tv_listheibi.setText("您还剩"+(Double.parseDouble(nums)-Double.parseDouble(d_nums))+"积分");
						dialog_tv_close.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
					}else if(res.equals("3000")){//打赏失败
						Toast.makeText(FreeTrialParkDetailsActivity.this, "打赏失败", 300).show();
					}else if(res.equals("4000")){//余额不足
						Toast.makeText(FreeTrialParkDetailsActivity.this, "您的余额不足", 300).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Sent by the request threads for an empty reply or a parse failure.
			case 0:
				Toast.makeText(FreeTrialParkDetailsActivity.this,
						 "网络有延时，请移步到网络好的地方", 200).show();   
				break;

			default:
				break;
			}
		}
	};
	
	// 根据输入的积分数切换提示文字
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			String money = et_num.getText().toString();
			// Only an exactly empty string counts as no entry; spaces alone already switch to the
			// thanks text.
			if(money.equals("")){
				tv_dashang_change.setText("客官赏点积分吧");
			}else{
				tv_dashang_change.setText("谢赏赐，我会继续努力的");
			}
		}
	};
	
	//分享
	private void showShare() {
		// Registers the share library with this context before the share sheet is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		String title = "测评广场";
		if(title.length()>30){
			title = title.substring(0, 29)+"...";
		}
		// 标题
		oks.setTitle("我的发现");
		// 标题的网络链接
		oks.setTitleUrl("http://shop.example/ejiale/shared/shared.jsp?u_id="+u_id);
		String info = "测评广场";
		if(info.length()>40){
			info = info.substring(0, 35)+"...";
		}
		oks.setText(info);// 分享文本
		oks.setImageUrl(u_pic);

		// 分享链接
		oks.setUrl("http://shop.example/ejiale/shared/shared.jsp?u_id="+u_id);
		// 对这条分享的评论
		oks.setComment("我是测试评论文本");
		// 分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 分享此内容的网站地址
		oks.setSiteUrl("http://shop.example/ejiale/shared/shared.jsp?u_id="+u_id);

		// 微博平台使用自定义的分享文本
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// For the two Weibo platforms, matched by name, the text becomes a fixed prefix
				// plus the share link; other platforms keep info.
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setText("E家乐超市分享 http://shop.example/ejiale/shared/shared.jsp?u_id="+u_id);
				}
				if ("TencentWeibo".equals(platform.getName())) {
					paramsToShare.setText("E家乐超市分享 http://shop.example/ejiale/shared/shared.jsp?u_id="+u_id);
				}
			}
		});
		// 分享结果回调
		oks.setCallback(new PlatformActionListener() {
			// 分享失败的回调
			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
				// The file is removed on every outcome (error, completion or cancel) before the
				// matching toast.
				File file=new File(shareimgurl);
				if (file.isFile()) {
					file.delete();
				}
				Toast.makeText(FreeTrialParkDetailsActivity.this, "分享失败", 100).show();
					
			}
			// 分享成功的回调
			@Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
				File file=new File(shareimgurl);
				if (file.isFile()) {
					file.delete();
				}
				Toast.makeText(FreeTrialParkDetailsActivity.this, "分享成功", 100).show();
				
			}

			// 分享取消的回调
			@Override
			public void onCancel(Platform platform, int i) {
					File file=new File(shareimgurl);
					if (file.isFile()) {
						file.delete();
					}
					Toast.makeText(FreeTrialParkDetailsActivity.this, "取消分享", 100).show();
				}
		});
		// Opens the share sheet; the outcome reaches the callback set above.
		oks.show(this);
	}

	//获取黑币
	private void getHeibi() {
		// The progress dialog stays up until ha handles a message.
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			// Runs off the UI thread because sendPost waits on the network; results come back only
			// through ha.
			public void run() {
				String res = ConnectWeb.sendPost(
						"http://shop.example/ejiale/users/getMyHeiBi",
						new String[] { "u_id" },
						new String[] { u_id});
				// A null or empty reply and any JSON exception both become message 0. A parsed
				// reply is passed on as 22 only when its state is "true" and res is non-empty;
				// otherwise no message is sent.
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							ha.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				}
			}
		}).start();
	}
	
	//打赏
	private void Dashang() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				// Sends u_id, f_id and the d_nums set by the confirm button, with the same reply
				// checks as getHeibi, but success is posted as 33.
				String res = ConnectWeb.sendPost(
						"http://shop.example/ejiale/finds/findDaShang",
						new String[] { "u_id","t_id","d_nums" },
						new String[] { u_id,f_id,d_nums});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 33;
							ha.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				}
			}
		}).start();
	}

	
}
