/*
 * Loads the heibi rules text and shows it in a WebView. getWeb posts with no parameters on a
 * worker thread. If the reply's state is "true" and res is non-empty, the whole reply goes to
 * handler as code 11, which parses res again and wraps it in a small UTF-8 HTML page. Any other
 * outcome is code 0 and ends with a toast.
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
 * 黑币规则
 */
public class HeibiRulesActivity extends BaseActivity implements Action, View.OnClickListener {

	private ImageView iv_community_left;
	private WebView web_advert;
	
	private Wating wating = new Wating();
	private String desc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_heibi_rules);
		
		findView();
		
		initData();
		
		setListen();
		
		// Runs after findView, because the handler writes into web_advert.
		getWeb();
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView)findViewById(R.id.iv_community_left);
		web_advert = (WebView)findViewById(R.id.web_advert);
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
			finish();
			break;

		default:
			break;
		}
	}
	
	private void getWeb() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String jsonString = ConnectWeb.sendPost("http://app.example/api/getHeibiRule", new String [] {}, 
						new String [] {});
				if(jsonString != null && !"".equals(jsonString)){
					try {
						JSONObject json = new JSONObject(jsonString);
						String join_state = json.getString("res");
						String state = json.getString("state");
						// Both conditions must hold; a non-empty res with any state other than
						// "true" still counts as failure.
						if(!"".equals(join_state) && "true".equals(state)){
							Message msg = Message.obtain();
							// The raw reply text is passed on, and the handler parses it a second
							// time.
							msg.obj = jsonString;
							msg.what = 11;
							handler.sendMessage(msg);
						}else{
							Message msg = Message.obtain();
							msg.what = 00;
							handler.sendMessage(msg);
						}
						
					} catch (Exception e) {
						// A missing res or state key throws here and is reported as code 0.
						Message msg = Message.obtain();
						msg.what = 00;
						handler.sendMessage(msg);
					}
				}else{
					Message msg = Message.obtain();
					msg.what = 00;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed for every code, before the branch runs.
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(HeibiRulesActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
				break;
			case 11:
				try {
					// Concatenating with "" turns msg.obj into the string to parse.
					JSONObject jo = new JSONObject(""+ msg.obj);
					desc = jo.getString("res");
					if (desc != null) {
						WebSettings webSettings = web_advert.getSettings();
						web_advert.setScrollContainer(false);
						web_advert.setScrollbarFadingEnabled(false);
						web_advert.setVerticalScrollBarEnabled(false);
						web_advert.setScrollBarStyle( View.SCROLLBARS_OUTSIDE_OVERLAY );
						
						// The largest text size and single-column layout make the text wrap to the
						// screen width.
						webSettings.setTextSize(WebSettings.TextSize.LARGEST);
						webSettings.setDefaultTextEncodingName("UTF-8");   
						
						webSettings.setUseWideViewPort(true);
						webSettings.setLoadWithOverviewMode(true);
						webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						webSettings.setBuiltInZoomControls(false);
						webSettings.setSupportZoom(true);
						
						StringBuffer str = new StringBuffer();
						
						// res goes into the body unescaped, so any HTML in it renders. word-break
						// lets long unbroken strings wrap inside the 12px padding.
						str.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />")
						.append("<body><p style=\"word-break:break-all; padding:12px;\">").append(desc).append("</p></body></html>");

						//用HTML显示规则内容
						web_advert.loadDataWithBaseURL("", str.toString(), "text/html", "UTF-8","");
					}else{
						web_advert.loadUrl("");
					}
				} catch (JSONException e) {
					// A parse failure here is only logged; no toast appears, and the dialog is
					// already closed.
					e.printStackTrace();
				}
				break;
			}
		}
	};

}
