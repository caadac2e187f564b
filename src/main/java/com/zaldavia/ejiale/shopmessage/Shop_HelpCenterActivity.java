package com.zaldavia.ejiale.shopmessage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助中心
 * Opened from the bottom-left button of the system notices. Shows the help text (HTML) that the
 * server returns, in a WebView.
 */
public class Shop_HelpCenterActivity extends BaseActivity implements Action,
		View.OnClickListener {
	private ImageView iv_community_left;
	private TextView tv_head_middle;
	private WebView web_advert;
	// 帮助说明
	private String desc;
	private Wating wating = new Wating();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_help_center);
		findView();
		initData();
		setListen();
		getHelp(); // 获取帮助说明
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);
		web_advert = (WebView) findViewById(R.id.web_advert);
	}

	@Override
	public void initData() {
		tv_head_middle.setText("帮助中心");
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		}
	}

	/**
	 * 获取帮助说明，成功后交给handler显示
	 */
	private void getHelp() {
		wating.startProgressDialog(Shop_HelpCenterActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://server.example/app/getHelpInfo",
						new String[] {}, new String[] {});
				// 没网或者访问异常
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 11;
							handler.sendMessage(message);
						} else { // 服务器返回不成功
							Message message = Message.obtain();
							message.what = 0;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						// 解析异常
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(Shop_HelpCenterActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					desc = jo.getString("res");
					WebSettings settings = web_advert.getSettings();
					// 设置文本编码
					settings.setDefaultTextEncodingName("UTF-8");
					// 将图片调整到适合webview的大小
					settings.setUseWideViewPort(true);
					settings.setLoadWithOverviewMode(true);
					settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					settings.setBuiltInZoomControls(false);
					StringBuffer html = new StringBuffer();
					html.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
					html.append("<body><p style=\"word-break:break-all; padding:12px;\">");
					html.append(desc);
					html.append("</p></body>");
					html.append("</html>");
					web_advert.loadDataWithBaseURL("", html.toString(), "text/html", "UTF-8", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
