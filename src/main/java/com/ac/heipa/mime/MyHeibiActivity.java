/*
 * Shows the user's balance and avatar and sends taps on to related screens. onCreate reads u_id
 * from "userinfo" before getHeibi posts it from a worker thread. The worker accepts a reply only
 * when "res" is non-empty and "state" is "true", then sends either OK_heibi with the raw reply or
 * ERROR to the main-thread handler. The handler closes the wait dialog, writes the balance and
 * loads u_pic. It also keeps the balance in heibi, which the shop screen receives as an extra.
 */
package com.ac.heipa.mime;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.zaldavia.ejiale.community.CommunityRichBangActivity;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 我的黑币
 *
 */
public class MyHeibiActivity extends BaseActivity implements Action,View.OnClickListener{
	private ImageView iv_community_left;//返回
	/**
	 * tv_my_heibi displays the balance; the other two are click targets.
	 */
	private TextView tv_my_heibi,tv_heibi_fuhaobang,tv_rules;//榜单，规则
	private TextView tv_heibi_shop,tv_community_right;//黑币商店，明细
	private RelativeLayout rl_task_one,rl_task_three;//必做，拓展
	private String u_id;
	private CircleImageView civ_pic;
	/**
	 * A reference to the ImageLoader singleton, reused by the handler for the avatar.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Holds "" until a successful reply arrives, so opening the shop before that passes an empty
	 * string.
	 */
	private String heibi = "";
	private Wating wating = new Wating();
	/**
	 * Message codes shared by getHeibi and the handler; any other code only closes the dialog.
	 */
	private final int ERROR = 2, OK_heibi = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_heibi);
		// u_id is loaded before getHeibi runs and falls back to "0" when nothing is stored.
		SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
		u_id = sp.getString("u_id", "0");
		findView();
		initData();
		setListen();
		getHeibi();
		
	}

	@Override
	public void findView() {
		iv_community_left = (ImageView) findViewById(R.id.iv_community_left);
		tv_heibi_fuhaobang = (TextView) findViewById(R.id.tv_heibi_fuhaobang);
		tv_rules = (TextView) findViewById(R.id.tv_rules);
		tv_heibi_shop = (TextView) findViewById(R.id.tv_heibi_shop);
		tv_community_right = (TextView) findViewById(R.id.tv_community_right);
		rl_task_one = (RelativeLayout) findViewById(R.id.rl_task_one);
		rl_task_three = (RelativeLayout) findViewById(R.id.rl_task_three);
		civ_pic = (CircleImageView) findViewById(R.id.civ_pic);
		tv_my_heibi = (TextView) findViewById(R.id.tv_my_heibi);
	}

	/**
	 * Nothing to do here, because u_id is already read in onCreate.
	 */
	@Override
	public void initData() {
		
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		tv_heibi_fuhaobang.setOnClickListener(this);
		tv_rules.setOnClickListener(this);
		tv_heibi_shop.setOnClickListener(this);
		tv_community_right.setOnClickListener(this);
		rl_task_one.setOnClickListener(this);
		rl_task_three.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		Intent intent ;
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.tv_community_right:
			intent = new Intent(MyHeibiActivity.this, HeibiMingXiActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_heibi_shop:
			intent = new Intent(MyHeibiActivity.this, HeibiShopMainActivity.class);
			// Hands the last balance loaded by the handler to the shop as the string extra
			// "heibi".
			intent.putExtra("heibi", heibi);
			startActivity(intent);
			break;
		case R.id.tv_heibi_fuhaobang:
			intent = new Intent(MyHeibiActivity.this, CommunityRichBangActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_task_one:
			intent = new Intent(MyHeibiActivity.this, MyDataActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_task_three:
			intent = new Intent(MyHeibiActivity.this, TaskDetailsActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_rules:
			intent = new Intent(MyHeibiActivity.this, HeibiRulesActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	Handler handler = new Handler() {
		@SuppressLint("NewApi") public void handleMessage(android.os.Message msg) {
			// Runs for every message, so the dialog started in getHeibi is always dismissed.
			wating.stopProgressDialog();
			switch (msg.what) {
			case ERROR:
				Toast.makeText(MyHeibiActivity.this, "网络异常！", 300).show();
				break;
			case OK_heibi:
				try {
					JSONObject jo = new JSONObject(msg.obj+"");
					// The balance is the "res" string. For example, "res":"120" shows "我的积分：120"
					// and stores "120" for the shop extra.
					heibi = jo.getString("res")+"";
					tv_my_heibi.setText("我的积分："+heibi);
          // getString throws if "u_pic" is missing. The balance text was already set by then, so
          // the balance stays visible without an avatar.
          imageLoader.displayImage(jo.getString("u_pic")+"", civ_pic);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		};
	};
	
/**
 * The request runs on a worker thread. Every path, parse failures included, sends one message, so
 * the handler can close the dialog.
 */
private void getHeibi() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://api.example/service"
						+ "/users/getMyHeiBi", new String[] { "u_id" },
						new String[] { u_id });
				if (null != res && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						// getString throws if either key is missing; the catch below turns that
						// into ERROR.
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Both checks must pass. For example, "state":"false" gives ERROR even
						// when "res" holds a value.
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
		                    message.what = OK_heibi;
		                    
		                    handler.sendMessage(message);
						} else {
							// Sends a message that carries only the code and no payload, which is
							// all the ERROR branch needs.
							handler.sendEmptyMessage(ERROR);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
	                    message.what = ERROR;
	                    handler.sendMessage(message);
					}
				} else {// http连接异常
					Message message = Message.obtain();
                    message.what = ERROR;
                    handler.sendMessage(message);
				}
			}
		}).start();
	}

	
}
