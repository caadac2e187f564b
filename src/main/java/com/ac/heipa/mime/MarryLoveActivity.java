/*
 * Lets the user pick a marriage status from four rows and toggle whether it is kept private, then
 * posts both to the server together with the stored user id. onCreate reads the current status and
 * secrecy flag from the intent, and initData turns them into a check mark, a status code and the
 * switch image. Row taps and the switch update u_marriage and u_marriage_secrecy; saving sends
 * them from a background thread, and the reply comes back to the main thread through the handler,
 * which closes the screen on success.
 */
package com.ac.heipa.mime;

import android.content.SharedPreferences;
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

public class MarryLoveActivity extends BaseActivity implements Action,View.OnClickListener {

	private ImageView back;
	private ImageView iv_gou_one;
	private ImageView iv_gou_two;
	private ImageView iv_gou_three;
	private ImageView iv_gou_four;
	private ImageView iv_baomi;                      
	private RelativeLayout rl_one;
	private RelativeLayout rl_two;
	private RelativeLayout rl_three;
	private RelativeLayout rl_four;
	private TextView tv_head_ctrl;
	/**
	 * 保密
	 */
	private int biaoji=1;
	/**
	 * 当前用户的u_id
	 */
	private String u_id="";
	/**
	 * 用户的婚姻状况的变化值
	 */
	private String u_marriage="1";
	/**
	 * 用户的婚姻保密状况的变化值
	 */
	private String u_marriage_secrecy="0";
	/**
	 * 传过来的用户的婚姻状况
	 */
	private String marriage="";
	
	/**
	 * Shared by saveData, which starts the dialog, and the handler, which stops it.
	 */
	private Wating wating = new Wating();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marry_love);
		//接收传送过来的信息
		Bundle bundle = getIntent().getExtras();
		// Both extras must be present: initData calls equals on marriage and on
		// u_marriage_secrecy, so a missing value would throw there.
		marriage = bundle.getString("marry");
		u_marriage_secrecy = bundle.getString("u_marriage_secrecy");
		SharedPreferences userPreferences = MarryLoveActivity.this.getSharedPreferences("userinfo",MODE_PRIVATE);
		// Falls back to "0" when no user id has been stored under userinfo.
		u_id=userPreferences.getString("u_id", "0");
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		back = (ImageView)findViewById(R.id.back);
		rl_one = (RelativeLayout)findViewById(R.id.rl_one);
		rl_two = (RelativeLayout)findViewById(R.id.rl_two);
		rl_three = (RelativeLayout)findViewById(R.id.rl_three);
		rl_four = (RelativeLayout)findViewById(R.id.rl_four);
		iv_gou_one = (ImageView)findViewById(R.id.iv_gou_one);
		iv_gou_two = (ImageView)findViewById(R.id.iv_gou_two);
		iv_gou_three = (ImageView)findViewById(R.id.iv_gou_three);
		iv_gou_four = (ImageView)findViewById(R.id.iv_gou_four);
		iv_baomi = (ImageView)findViewById(R.id.iv_baomi);
		tv_head_ctrl = (TextView)findViewById(R.id.tv_head_ctrl);
	}

	/**
	 * A status text matching none of the four branches, such as 待完善, shows no check mark, and the
	 * save button then refuses to post until a row is tapped. For the switch, only "0" counts as
	 * not private; any other value turns it on.
	 */
	@Override
	public void initData() {
		//判断显示勾勾
		if(marriage.equals("单身")){
			iv_gou_one.setVisibility(View.VISIBLE);
		}else if(marriage.equals("热恋中")){
			iv_gou_two.setVisibility(View.VISIBLE);
			u_marriage = "2";
		}else if(marriage.equals("已婚")){
			iv_gou_three.setVisibility(View.VISIBLE);
			u_marriage = "3";
		}else if(marriage.equals("离异/丧偶")){
			iv_gou_four.setVisibility(View.VISIBLE);
			u_marriage = "4";
		}
		//判断是否保密
		if(u_marriage_secrecy.equals("0")){
			iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_off));
		}else{
			iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_on));
			// keep the toggle counter in step with the switch already being on
			biaoji = 2;
		}
	}
	
	/**
	 * Built on the main thread, so handleMessage runs there and may touch views; the progress
	 * dialog is dismissed first for every message, whatever its outcome.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch(msg.what){
			case 0:
				Toast.makeText(MarryLoveActivity.this, "网络有延时，请移步到网络好的地方",200).show();
				break;
			// Reached only for replies whose state is "true"; res "2000" shows success and closes
			// the screen, "3000" shows failure and keeps it open, and any other code shows
			// nothing.
			case 11:
				try {
					JSONObject jo = new JSONObject(msg.obj+"");
					if(jo.getString("res").equals("2000")){
						Toast.makeText(getApplicationContext(), "保存成功",300).show();
						MarryLoveActivity.this.finish();
					}else if(jo.getString("res").equals("3000")){
						Toast.makeText(getApplicationContext(), "保存失败",300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		rl_one.setOnClickListener(this);
		rl_two.setOnClickListener(this);
		rl_three.setOnClickListener(this);
		rl_four.setOnClickListener(this);
		iv_baomi.setOnClickListener(this);
		tv_head_ctrl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggling only changes local fields and the image; nothing is sent until the save button
		// is tapped.
		case R.id.iv_baomi:
			// Parity sets the secrecy value: even gives "1" and odd gives "0".
			biaoji++;
			if(biaoji%2==0){    //婚恋状况保密  
				u_marriage_secrecy = "1";
				iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_on));
			}else{
				u_marriage_secrecy="0";
				iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_off));
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.tv_head_ctrl:    //保存
			// Tapping any row replaces the 待完善 text, so after one tap saving is allowed.
			if(marriage.equals("待完善")){
				Toast.makeText(MarryLoveActivity.this, "请选择你的婚恋状况", 300).show();
			}else{
				saveData();
			}
			break;
		case R.id.rl_one:   //单身
			iv_gou_one.setVisibility(View.VISIBLE);
			iv_gou_two.setVisibility(View.GONE);
			iv_gou_three.setVisibility(View.GONE);
			iv_gou_four.setVisibility(View.GONE);
			// Rows map to the codes "1" to "4" that are sent on save. If no row is tapped,
			// u_marriage keeps the code of the status passed in, or "1" otherwise.
			u_marriage = "1";
			marriage = "单身";
			break;
		case R.id.rl_two:    //热恋中
			iv_gou_one.setVisibility(View.GONE);
			iv_gou_two.setVisibility(View.VISIBLE);
			iv_gou_three.setVisibility(View.GONE);
			iv_gou_four.setVisibility(View.GONE);
			u_marriage = "2";
			marriage = "热恋中";
			break;
		case R.id.rl_three:     //已婚
			iv_gou_one.setVisibility(View.GONE);
			iv_gou_two.setVisibility(View.GONE);
			iv_gou_three.setVisibility(View.VISIBLE);
			iv_gou_four.setVisibility(View.GONE);
			u_marriage = "3";
			marriage = "已婚";
			break;
		case R.id.rl_four:    //离异/丧偶
			iv_gou_one.setVisibility(View.GONE);
			iv_gou_two.setVisibility(View.GONE);
			iv_gou_three.setVisibility(View.GONE);
			iv_gou_four.setVisibility(View.VISIBLE);
			u_marriage = "4";
			marriage = "离异/丧偶";
			break;
		}
	}

	/**
	 * 跟后台交互
	 */
	private void saveData() {
		//显示等待
		wating.startProgressDialog(this);
		// The post runs off the main thread and reports back only through handler messages: what
		// 11 carries the reply text, and what 0 means no usable reply.
		new Thread(new Runnable() {   //开辟子线程接收返回值
			@Override
			public void run() {
				// A null or empty reply from the post skips parsing and is reported as code 0.
				String res = ConnectWeb.sendPost("http://api.example/app/users/saveUserMarriage", 
						new String[]{"u_id","u_marriage","u_marriage_secrecy"}, 
						new String[]{u_id,u_marriage,u_marriage_secrecy});
				//如果得到返回值
				if(res!=null&&!"".equals(res)){
				  try {	
					// Parsing sits in a try, so a reply that is not JSON or lacks the res or state
					// key makes the catch below report code 0.
					JSONObject jo = new JSONObject(res);
					String join_state = jo.getString("res");   
					String state = jo.getString("state");  
					//如果得到json的码且状态为true
					if(!"".equals(join_state)&&"true".equals(state)){  
						Message message = Message.obtain();
						message.obj = res;
						message.what = 11;
						handler.sendMessage(message);
					}else{
						Message message = Message.obtain();
						message.what = 0;
						handler.sendMessage(message);
					}
				  } catch (Exception e) {
					  Message message = Message.obtain();
					  message.what = 0;
					  handler.sendMessage(message);
				  }
				}else{
					Message message = Message.obtain();
					message.what = 0;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
}
