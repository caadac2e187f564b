/*
 * Shows a screen whose title is fixed and whose body is text fetched from the server. onCreate
 * binds the views, sets the title and the back button, then calls getWeb, which opens a progress
 * dialog and sends the request on a background thread. That thread reports to handler with what 0
 * when the reply is empty, fails to parse or has a state other than "true", and with what 11
 * carrying the raw reply otherwise. On the main thread the handler closes the dialog and, for 11,
 * parses the reply again and renders its res text inside a padded HTML paragraph in the WebView.
 */
package com.ac.heipa.mime;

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

public class AboutActivity extends BaseActivity implements Action, View.OnClickListener{

	/**
	 * getWeb opens this dialog and handler closes it before looking at the message, so every reply
	 * closes it.
	 */
	private Wating wating = new Wating();
	private ImageView back;
	private WebView web_advert;
	/**
	 * Holds the res text from the last successful reply and is written only by the what 11 branch.
	 */
	private String desc;
	private TextView tv_head_middle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rule_and_help);

		findView();
		initData();
		setListen();
		getWeb();

	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		web_advert=(WebView) findViewById(R.id.web_advert);
		tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);
	}

	@Override
	public void initData() {
		tv_head_middle.setText("关于我们");
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * worker thread are handled here on the UI thread, where web_advert may be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(AboutActivity.this, "网络有延时，请移步到网络好的地方", 200)
						.show();
				break;
			case 11:
				JSONObject jo;
				try {
					// msg.obj is the whole reply string, and appending it to an empty string turns
					// it back into a String for parsing.
					jo = new JSONObject(msg.obj + "");
					desc = jo.getString("res");
					if (desc != null) {
						  web_advert.setScrollContainer(false);
			                web_advert.setScrollbarFadingEnabled(false);
			                web_advert.setVerticalScrollBarEnabled(false);
			                web_advert.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			                
			                WebSettings settings = web_advert.getSettings();
			                settings.setDefaultTextEncodingName("UTF-8");//设置字体默认编码
			                settings.setTextSize(WebSettings.TextSize.LARGEST);//设置字体大小
			                settings.setUseWideViewPort(true);
			                settings.setLoadWithOverviewMode(true);
			                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			                settings.setBuiltInZoomControls(false);
			                settings.setSupportZoom(true);
			                // desc goes into the markup unchanged, so any HTML in it is rendered,
			                // and word-break keeps long unbroken text inside the screen width.
			                StringBuffer str  = new StringBuffer();
			                str.append("<html>")
			                .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />")
			                .append("<body>")
			                .append("<p style=\"word-break:break-all; padding:12px;\">").append(desc).append("</p>")
			                .append("</body>")
			                .append("</html>");
			                // The page is loaded from a string rather than a URL, and both the
			                // meta tag and the UTF-8 argument make non-ASCII text decode as UTF-8.
			                web_advert.loadDataWithBaseURL("", str.toString(), "text/html", "UTF-8", "");
					} else {
						web_advert.loadUrl("");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	private void getWeb() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				String res = ConnectWeb.sendPost("http://service.example/app/getAboutUsInfos", new String[] {

				}, new String[] {

				});
				// A null or empty reply is treated as a network failure and reported as what 0.
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
					
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");

						// Both fields must be present, because getString throws otherwise and the
						// catch below turns that into what 0, and state must be exactly "true".
						// The reply then goes to the handler without being parsed here.
						if ("".equals(join_state) || !"true".equals(state)) {
							Message message = Message.obtain();
							message.what = 0;
							handler.sendMessage(message);
						
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 11;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					
					}
				}

			}
		}).start();
	
	}

}
