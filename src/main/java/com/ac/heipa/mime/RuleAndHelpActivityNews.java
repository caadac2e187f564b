/*
 * Displays a title and body passed in the launching intent, with no network call. findView binds
 * the views and attaches the back handler. initData sets the title from the "title" extra and
 * renders the "desc" extra inside the same minimal HTML page and WebView settings used by the
 * server-backed help screen.
 */
package com.ac.heipa.mime;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;

/**
 * 显示传入的标题和内容
 */
public class RuleAndHelpActivityNews extends BaseActivity implements Action, View.OnClickListener{
	private ImageView back;
	
	private String desc;  //说明
	private WebView web_advert;
	private TextView tv_head_middle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rule_and_help);
		findView();
		initData();
	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		web_advert = (WebView) findViewById(R.id.web_advert);
		tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);
		// The title is cleared here and then filled from the intent in initData, which onCreate
		// calls right after.
		tv_head_middle.setText("");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initData() {
		tv_head_middle.setText(getIntent().getStringExtra("title"));
		// Scrollbars are kept out of the content and stop fading, and the WebView does not resize
		// itself to make room for the keyboard.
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
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(true);
		StringBuffer html = new StringBuffer();
		html.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		html.append("<body><p style=\"word-break:break-all; padding:12px;\">");
		// If the "desc" extra is missing, getStringExtra returns null, and StringBuffer.append
		// writes it as the text "null".
		html.append(getIntent().getStringExtra("desc"));
		html.append("</p></body>");
		html.append("</html>");
		String data = html.toString();  
		// The encoding is passed explicitly so the page is decoded as UTF-8, matching the meta tag
		// written above.
		web_advert.loadDataWithBaseURL("", data, "text/html",  
		        "UTF-8", "");  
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
}
