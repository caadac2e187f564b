/*
 * Shows the current user's level screen. onCreate finds the views, reads the stored u_id, wires
 * the two click targets and then calls getLevel, which posts u_id from a worker thread and passes
 * the reply to the main-thread handler. The handler always closes the waiting dialog first. It
 * then either shows a network toast (what 0) or parses the nested "res" object to fill the name,
 * the level title, the points still missing and the progress bar.
 */
package com.ac.heipa.mime;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGradeActivity extends BaseActivity implements Action,View.OnClickListener{
	private ImageView back;//返回
	private TextView tv_howtoplay;//玩法
	private CircleImageView iv_mylevel_pic;//头像
	private TextView iv_mylevel_name;//名字
	private TextView iv_mylevel_num;//称号
	private TextView iv_mylevel_msg;
	private TextView iv_mylevel_msg2;
	private ProgressBar progress_horizontal;
	private Wating wating = new Wating();
	/**
	 * Starts as "" but initData replaces it with the stored value, or "0" when nothing is stored,
	 * before getLevel reads it.
	 */
	private String u_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_grade);
		
		// Order matters: initData must set u_id before getLevel posts it, and the views must exist
		// before the handler can write to them.
		findView();
		initData();
		setListen();
		getLevel();
		
	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		tv_howtoplay = (TextView) findViewById(R.id.tv_howtoplay);
		iv_mylevel_pic = (CircleImageView) findViewById(R.id.iv_mylevel_pic);
		iv_mylevel_name = (TextView) findViewById(R.id.iv_mylevel_name);
		iv_mylevel_num = (TextView) findViewById(R.id.iv_mylevel_num);
		iv_mylevel_msg = (TextView) findViewById(R.id.iv_mylevel_msg);
		iv_mylevel_msg2 = (TextView) findViewById(R.id.iv_mylevel_msg2);
		progress_horizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
	}

	@Override
	public void initData() {
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		u_id = sp.getString("u_id", "0");
		
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		tv_howtoplay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_howtoplay:
			Intent intent = new Intent(this, GradePlayActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Built as a field during construction on the main thread, so handleMessage runs on the UI
	 * thread where views may be updated.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Runs for every message, unknown codes included, so the dialog opened in getLevel is
			// closed whatever the outcome.
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(MyGradeActivity.this , "网络异常", 100).show();
				break;
			case 11:
				// Code 11 is only sent with a non-empty reply string.
				String res = msg.obj + "";
				try {
					// The payload sits under "res"; a missing key or a wrong type throws
					// JSONException and ends in the data-error toast below.
					JSONObject jo = new JSONObject(res).getJSONObject("res");
					String levelnextinfo = jo.get("levelnextinfo")+"";
					String uname = jo.get("uname")+"";
					int levelno = jo.getInt("levelno");
					int numme = jo.getInt("numme");
					String u_pic = jo.get("u_pic")+"";
					int nummax = jo.getInt("nummax");
					String levelnextname = jo.get("levelnextname")+"";
					String levelname = jo.get("levelname")+"";
					ImageLoader.getInstance().displayImage(u_pic, iv_mylevel_pic);
					iv_mylevel_name.setText(uname + "");
					iv_mylevel_num.setText("LV"+levelno+levelname);
					// Example: levelno 3, numme 40, nummax 100 gives "距LV4还差60".
					iv_mylevel_msg.setText("距LV"+(levelno+1)+"还差"+(nummax-numme));
					iv_mylevel_msg2.setText("下一级："+levelnextinfo+"【"+levelnextname+"】");
					// The max is set before the progress so the value is clamped against the new
					// range; 40 of 100 fills 40%.
					progress_horizontal.setMax(nummax);
					progress_horizontal.setProgress(numme);
					System.out.println("numme:"+numme+"```nummax:"+nummax);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyGradeActivity.this , "数据异常", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Shows the dialog and does the request off the main thread, where network calls are not
	 * allowed. Each branch sends exactly one message so the handler can close the dialog.
	 */
	private void getLevel(){
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://api.example/service" +
						"/users/getMyLevel", new String[] { "u_id" },
						new String[] { u_id });
				// A null or empty reply counts as a network failure. Any other string goes to code
				// 11 unparsed and is validated only in the handler.
				if (null != res && !"".equals(res)) {
					Message message = Message.obtain();
	                message.what = 11;
	                message.obj = res;
	                handler.sendMessage(message);
				}else{
					            Message message = Message.obtain();
			                    message.what = 0;
			                    message.obj = res;
			                    handler.sendMessage(message);
				}
			}
		}).start();
	}
}
