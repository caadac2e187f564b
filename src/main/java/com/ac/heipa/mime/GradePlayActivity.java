/*
 * Shows a level-information page. onCreate finds the views, sets the title, hooks the back button
 * and then starts a background POST. The reply goes to the handler `ha` on the main thread. `ha`
 * closes the progress dialog and, for code 11, parses the JSON, wraps its "res" value in a small
 * HTML page and loads that page into the WebView. Code 0 or a parse failure shows a network-error
 * toast. The calls in onCreate keep this order because the listener and the handler use the views
 * found first.
 */
package com.ac.heipa.mime;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class GradePlayActivity extends BaseActivity implements Action,
		View.OnClickListener {
	private ImageView back;
	private TextView tv_head_middle;
	private WebView webview_play;
	private Wating wating=new Wating();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade_play);
		findView();
		initData();
		setListen();
		// Runs last, after every view is bound, because the reply is written straight into
		// `webview_play`.
		getLevelPlay();
	}

	@Override
	public void findView() {
		back=(ImageView) findViewById(R.id.back);
		tv_head_middle=(TextView) findViewById(R.id.tv_head_middle);
		webview_play=(WebView) findViewById(R.id.webview_play);
		
	}

	@Override
	public void initData() {
		tv_head_middle.setText("示例超市");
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
		default:
			break;
		}
	}
	/**
	 * Receives the worker thread's result: 0 means an empty or null reply, and 11 means a
	 * non-empty body. The progress dialog is closed first on every message, so it never stays open
	 * whatever the outcome.
	 */
	Handler ha = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				
				Toast.makeText(GradePlayActivity.this, "网络异常",
						100).show();;
				break;
			case 11:
				JSONObject jo;
				 String res = ""+msg.obj;
					try {
						 jo = new JSONObject(res);//获得入口所有数据
						  // get throws JSONException when "res" is absent, which lands in the
						  // catch below. Appending "" turns a non-string value into its text, so a
						  // nested object becomes its JSON form.
						  String  info = jo.get("res")+"";
						  if(!TextUtils.isEmpty(info)){
							  webview_play.setScrollContainer(false);
						      	webview_play.setScrollbarFadingEnabled(false);
						      	webview_play.setVerticalScrollBarEnabled(false);
						      	webview_play.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);	
						      	WebSettings settings =webview_play.getSettings();
						        settings.setDefaultTextEncodingName("UTF-8");
						        settings.setTextSize(WebSettings.TextSize.LARGEST);
						        settings.setUseWideViewPort(true);	
						        settings.setLoadWithOverviewMode(true);							
						        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);	
						        settings.setBuiltInZoomControls(false);
						        settings.setSupportZoom(true);
						        StringBuffer str = new StringBuffer();
						        // The "res" text goes unescaped inside one paragraph. break-all
						        // wraps long unbroken runs, and the meta tag declares UTF-8 to
						        // match the default encoding set above.
						        str.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><body><p style=\"word-break:break-all; padding:12px;\">").append(info).append("</p></body></html>");
						      	
								webview_play.loadDataWithBaseURL("", str.toString(), "text/html", "UTF-8", "");	
						  }else{
							  webview_play.loadUrl("");
						  }
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(GradePlayActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * 获取等级信息
	 */
	private void getLevelPlay() {
		// This dialog is closed by `ha` when the worker's message arrives.
		wating.startProgressDialog(this);
		  new Thread(new Runnable() {
			   @Override
			   public void run() {
			    // Both arrays are empty, so the request carries no parameters. It runs on a worker
			    // thread because the call blocks on the network.
			    String res = ConnectWeb.sendPost("http://shop.example/app/getDengJiInfo",new String[]{}, new String[]{});
			    // Only a null or empty body counts as failure here. Any other body, even one that
			    // is not JSON, goes to case 11, where parse errors show the same toast.
			    if(res==null||"".equals(res)){				
			    	Message message = Message.obtain();
					message.what = 0;
					message.obj = res;
					ha.sendMessage(message);    		
			    }else{
			    	Message message = Message.obtain();
					message.what = 11;
					message.obj = res;
					ha.sendMessage(message);    					
			    }						
			   }
			  }).start();
	}


}
