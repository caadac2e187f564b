/*
 * Shows a text page fetched from the server inside a WebView. onCreate wires the back button and
 * at once starts getdata, which posts an empty form on a background thread and hands the reply to
 * the Handler ha. Message 22 carries a reply whose state is "true" and whose res is non-empty, and
 * message 0 covers every other outcome. The handler wraps res in a small HTML page and loads it.
 */
package com.zaldavia.ejiale.shop;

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
 * E家乐试停问号页面
 */
public class FreeTrialWenhaoActivity extends BaseActivity implements Action, android.view.View.OnClickListener {
	private ImageView iv_community_left;
	private WebView web_advert;
	/**
	 * Started in getdata and stopped by ha for every message it handles.
	 */
	private Wating wating = new Wating();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_free_trial_wenhao);
		findView();
		initData();
		setListen();
		//网络获取文本内容
		getdata();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) this.findViewById(R.id.iv_community_left);
		web_advert = (WebView) this.findViewById(R.id.web_advert);
	}

	@Override
	public void initData() {

	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_left:
			this.finish();
			break;
		}
	}
	
	/**
	 * Bound to the UI thread's looper because it is created during construction, so the WebView
	 * calls below run on the UI thread.
	 */
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(FreeTrialWenhaoActivity.this,
						 "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 22:
				 JSONObject jo;
				try {
					// A malformed reply only prints its stack trace, leaving the WebView as it
					// was.
					jo = new JSONObject("" + msg.obj);
					String p_desc = jo.getString("res");
					if (p_desc != null) {
						// Scroll bars are hidden, and drawn over the content rather than beside
						// it.
						web_advert.setScrollContainer(false);
						web_advert.setScrollbarFadingEnabled(false);
						web_advert.setVerticalScrollBarEnabled(false);
						web_advert.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
						WebSettings webSettings = web_advert.getSettings();  
			            webSettings.setDefaultTextEncodingName("UTF-8");  
			            // Wide viewport with overview mode scales the page to the screen width,
			            // and the single-column layout fits text to that width.
			            webSettings.setUseWideViewPort(true);      
			            webSettings.setLoadWithOverviewMode(true);     
			            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);     
			            webSettings.setBuiltInZoomControls(false);
			            webSettings.setTextSize(WebSettings.TextSize.LARGEST);  
			            webSettings.setSupportZoom(true); // 支持缩放  
			            webSettings.setDomStorageEnabled(true);
			            StringBuffer html=new StringBuffer();
			            // res is inserted into the markup as it stands, so any tags it holds are
			            // rendered; word-break:break-all lets long unbroken runs wrap inside the
			            // 12px padding.
			            html.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />")
								.append("<body><p style=\"word-break:break-all; padding:12px;\">").append(p_desc)
								.append("</p></body></html>");
			            // A null base URL is used, and the UTF-8 encoding matches the meta tag
			            // above.
			            web_advert.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8",null);    
					} else {
						// 文本为空时加载空页面
						web_advert.loadUrl("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	//获取文本内容
	private void getdata() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			public void run() {
				String res = ConnectWeb.sendPost(
						"http://shop.example/ejiale/getProductsFree",
						new String[] {},
						new String[] {});
				// Every path below sends exactly one message, so the progress dialog is closed
				// whatever the reply.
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
						}else{
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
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
