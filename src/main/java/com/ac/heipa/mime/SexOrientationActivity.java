/*
 * Lets the user pick one of four options with a tick and a secrecy switch, then posts both to the
 * server. onCreate reads the current label and secrecy flag from the intent extras and u_id from
 * the "userinfo" preferences. initData turns the label into a code from "1" to "4" and sets the
 * views to match. onClick keeps u_sexual and u_sexual_secrecy current as the user taps. Saving
 * runs the POST on a worker thread, and the handler reports the result on the UI thread.
 */
package com.ac.heipa.mime;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;

import org.json.JSONException;
import org.json.JSONObject;

public class SexOrientationActivity extends BaseActivity implements Action,
		View.OnClickListener {
	/** 每项的布局 */
	private RelativeLayout rl_one, rl_two, rl_three, rl_four;
	/** 每项的对勾 */
	private ImageView iv_gou_one, iv_gou_two, iv_gou_three, iv_gou_four;
	/** 保密 */
	private ImageView iv_baomi;
	/**
	 * The parity of this counter holds the switch state: odd means off and even means on. It
	 * starts at 1, which is off.
	 */
	private int biaoji = 1;
	/**
	 * u_sexual holds the label text from the extras until initData swaps it for a numeric code.
	 */
	private String u_id = "", u_sexual = "0", u_sexual_secrecy = "0";
	private Wating wating = new Wating();
	private ImageView back;
	private TextView tv_head_ctrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sex_orientation);
		// The extras must carry "sex" and "u_sexual_secrecy". u_id falls back to "0" when it is
		// not in the preferences.
		Bundle bundle=getIntent().getExtras();
		u_sexual=bundle.getString("sex");
		u_sexual_secrecy=bundle.getString("u_sexual_secrecy");
		u_id=getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("u_id", "0");
		// findView must run first, because initData and setListen both use the views it looks up.
		findView();
		initData();
		setListen();
	}

	public void findView() {
		back=(ImageView) findViewById(R.id.back);
		rl_one = (RelativeLayout) findViewById(R.id.rl_one);
		rl_two = (RelativeLayout) findViewById(R.id.rl_two);
		rl_three = (RelativeLayout) findViewById(R.id.rl_three);
		rl_four = (RelativeLayout) findViewById(R.id.rl_four);
		iv_gou_one = (ImageView) findViewById(R.id.iv_gou_one);
		iv_gou_two = (ImageView) findViewById(R.id.iv_gou_two);
		iv_gou_three = (ImageView) findViewById(R.id.iv_gou_three);
		iv_gou_four = (ImageView) findViewById(R.id.iv_gou_four);
		iv_baomi = (ImageView) findViewById(R.id.iv_baomi);
		tv_head_ctrl=(TextView) findViewById(R.id.tv_head_ctrl);
	}

	public void initData() {
		// Maps a known label to its code and shows its tick, so "双性恋" shows tick three and sets
		// u_sexual to "3". Any other label is kept as text, and no tick is shown.
		if(u_sexual.equals("爱好男")){
			iv_gou_one.setVisibility(View.VISIBLE);
			u_sexual="1";
		}else if(u_sexual.equals("爱好女")){
			iv_gou_two.setVisibility(View.VISIBLE);
			u_sexual="2";
		}else if(u_sexual.equals("双性恋")){
			iv_gou_three.setVisibility(View.VISIBLE);
			u_sexual="3";
		}else if(u_sexual.equals("无性恋")){
			iv_gou_four.setVisibility(View.VISIBLE);
			u_sexual="4";
		}
		// Only an exact "0" counts as off. Any other value shows the switch on.
		if(u_sexual_secrecy.equals("0")){
			iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_off));
		}else{
			iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_on));
			// keep the toggle counter in step with the switch already being on
			biaoji = 2;
		}
	}

	public void setListen() {
		back.setOnClickListener(this);
		rl_one.setOnClickListener(this);
		rl_two.setOnClickListener(this);
		rl_three.setOnClickListener(this);
		rl_four.setOnClickListener(this);
		iv_baomi.setOnClickListener(this);
		tv_head_ctrl.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_baomi:
			// From the start value 1, a tap gives 2, which is even, so secrecy becomes "1" and the
			// switch shows on. A second tap gives 3, which turns it off again.
			biaoji++;
			if (biaoji % 2 == 0) {
				u_sexual_secrecy = "1";
				iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_on));
			}else {
				u_sexual_secrecy = "0";
				iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_off));
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.tv_head_ctrl:
			// Only this one label blocks the save. Any code from "1" to "4", or any other
			// unmatched label, goes on to saveData.
			if(u_sexual.equals("待完善")){
				Toast.makeText(this, "请选择你的性取向", 300).show();
			}else{
				saveData();
			}
			break;
		case R.id.rl_one:
			// Each row shows its own tick and hides the other three, so at most one tick is
			// visible, and u_sexual gets that row's code.
			iv_gou_one.setVisibility(View.VISIBLE);
			iv_gou_two.setVisibility(View.GONE);
			iv_gou_three
					.setVisibility(View.GONE);
			iv_gou_four.setVisibility(View.GONE);
			u_sexual="1";
			break;
		case R.id.rl_two:
			iv_gou_one.setVisibility(View.GONE);
			iv_gou_two.setVisibility(View.VISIBLE);
			iv_gou_three
					.setVisibility(View.GONE);
			iv_gou_four.setVisibility(View.GONE);
			u_sexual="2";
			break;
		case R.id.rl_three:
			iv_gou_one.setVisibility(View.GONE);
			iv_gou_two.setVisibility(View.GONE);
			iv_gou_three
					.setVisibility(View.VISIBLE);
			iv_gou_four.setVisibility(View.GONE);
			u_sexual="3";
			break;
		case R.id.rl_four:
			iv_gou_one.setVisibility(View.GONE);
			iv_gou_two.setVisibility(View.GONE);
			iv_gou_three
					.setVisibility(View.GONE);
			iv_gou_four.setVisibility(View.VISIBLE);
			u_sexual="4";
			break;
		}
	}
	/**
	 * Android does not allow network calls on the main thread, so the POST runs on a new thread.
	 * The dialog started here is stopped by the handler, whatever the outcome.
	 */
	private void saveData() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String str = ConnectWeb
						.sendPost(
								"http://app.example/api/users/saveUserSexual",
								new String[] { "u_id", "u_sexual",
										"u_sexual_secrecy" }, new String[] {
										u_id, u_sexual, u_sexual_secrecy });
				// A null or empty reply, a missing key, an empty "res" or a "state" other than
				// "true" all send what 0. Otherwise the raw reply goes to the handler as what 11.
				if (str != null && !"".equals(str)) {
					try {
						JSONObject jo = new JSONObject(str);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if ("".equals(join_state) || !"true".equals(state)) {
							Message message = Message.obtain();
							message.what = 0;
							handler.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = str;
							message.what = 11;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}
			
			}
		}).start();
		
	}
	/**
	 * The handler is built with the activity, so it uses the main looper, and handleMessage can
	 * safely touch views and show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(SexOrientationActivity.this, "网络有延时，请移步到网络好的地方", 200)
						.show();
				break;
			case 11:
				try {
					JSONObject jo = new JSONObject(msg.obj + "");
					// A "res" of "2000" shows a success toast and closes the screen, and "3000"
					// shows a failure toast and keeps it open. Any other value only dismisses the
					// dialog.
					if (jo.getString("res").equals("2000")) {
						Toast.makeText(getApplicationContext(), "保存成功", 300)
								.show();
						finish();
					}else if (jo.getString("res").equals("3000")) {
						Toast.makeText(getApplicationContext(), "保存失败", 300)
						.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
