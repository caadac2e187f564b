/*
 * Shows the help and rule text fetched from the server's getHelpInfo endpoint. onCreate wires the
 * views and starts getWeb, which posts with no parameters on a worker thread. The worker sends the
 * handler code 11 with the raw response on success, or 0 on any failure. The handler closes the
 * progress dialog, then either shows a network toast or extracts the "res" field again and wraps
 * it in a minimal HTML page for the WebView.
 */
package com.ac.heipa.mime;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 规则与帮助说明
 */
public class RuleAndHelpActivity extends BaseActivity implements Action, View.OnClickListener{
	private ImageView back;
	
	/**
	 * Holds the last "res" string parsed by the handler; only the handler writes it.
	 */
	private String desc;  //说明
	private WebView web_advert;
	
	private Wating wating = new Wating();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rule_and_help);
		findView();
		initData();
		setListen();
		getWeb(); //获取帮助说明
	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		web_advert = (WebView) findViewById(R.id.web_advert);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		}
	}
	/**
	 * 获取帮助说明，成功后交给handler显示
	 */
	private void getWeb(){
		wating.startProgressDialog(RuleAndHelpActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://server.example/app/getHelpInfo";
				// Empty parameter arrays send a POST with no form fields.
				String res = ConnectWeb.sendPost(url,new String []{}, new String[]{});
				//没网或者访问异常
				if(res == null || "".equals(res )){
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}else{
					try {
						JSONObject jo  = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Success uses the same rule as registration: a non-empty "res" and a
						// "state" equal to "true". Every other outcome, including a parse error,
						// becomes code 0, so the user sees a single message.
						if(!"".equals(join_state )&& "true".equals(state)){
							Message message = Message.obtain();
							message.obj = res;
							message.what = 11;
							handler.sendMessage(message);
						}else{  //服务器返回不成功
							Message message = Message.obtain();
							message.what = 0;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						//解析异常
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}
						
					
				}
				
			}
		}).start();
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The dialog is closed before the switch, so it closes for every code, including ones
			// no case handles.
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(RuleAndHelpActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:
				try {
					// The full response is parsed a second time here because the worker passed on
					// the raw string, not the extracted field.
					JSONObject jo  = new JSONObject(msg.obj+"");
					desc = jo.getString("res");
					if(desc != null){
						web_advert.setScrollContainer(false);  
						web_advert.setScrollbarFadingEnabled(false);  
						web_advert.setVerticalScrollBarEnabled(false);  
						web_advert.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);  
						WebSettings settings = web_advert.getSettings();
						// 设置文本编码
						settings.setDefaultTextEncodingName("UTF-8");
						// 设置字号
						settings.setTextSize(WebSettings.TextSize.LARGEST);
						//将图片调整到适合webview的大小  
						settings.setUseWideViewPort(true);
						// 缩放至屏幕的大小  
						settings.setLoadWithOverviewMode(true); 
						// The single-column layout, together with the wide viewport and overview
						// mode, fits the page width to the screen. Zoom is supported, but the
						// on-screen zoom buttons are off. These settings are applied again each
						// time code 11 arrives.
						settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						settings.setBuiltInZoomControls(false);
						settings.setSupportZoom(true);
						StringBuffer html = new StringBuffer();
						html.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
						html.append("<body><p style=\"word-break:break-all; padding:12px;\">");
						// desc is inserted into the paragraph as it is, so HTML sent by the server
						// renders as markup. The meta tag and the "UTF-8" argument below both make
						// the page decode as UTF-8.
						html.append(desc);
						html.append("</p></body>");
						html.append("</html>");
						String data = html.toString();  
						web_advert.loadDataWithBaseURL("", data, "text/html",  
						        "UTF-8", "");  
					}else{
						web_advert.loadUrl("");
					}
					
				} catch (JSONException e) {
					// A JSON error at this point only prints a stack trace, and the WebView keeps
					// whatever it showed before.
					e.printStackTrace();
				}
				break;
			}
		}

	};
}
