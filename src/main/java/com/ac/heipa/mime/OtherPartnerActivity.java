/*
 * Shows another user's partner profile and partnership figures. The avatar, name, account and
 * referrer come only from the launching intent's extras. Two background requests then fetch data
 * for that user: getAllQuanzi gets the head count and income for the selected tier (A, B or C),
 * and getAllQuanzi2 gets the member count of each tier for the button labels. Worker threads never
 * touch views; they send their outcome to the handler ha, which updates the screen on the UI
 * thread. The shared field type ties the tier buttons, the request and the handler together.
 */
package com.ac.heipa.mime;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherPartnerActivity extends BaseActivity implements View.OnClickListener{
	ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView back;
	private RadioButton rb_one,rb_two,rb_three;
	private CircleImageView clv_pic;
	private TextView tv_name,tv_context,tv_context_two;
	private TextView tv_person_num,tv_money;
	private String u_id,u_pic,u_name,u_tel,u_yaoqing_father_name;
	/**
	 * Selected tier, "1" to "3"; getAllQuanzi sends it, and the handler uses it to drop replies
	 * for a tier that is no longer selected.
	 */
	private String type ="1";
	private Wating wating = new Wating();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
        setContentView(R.layout.layout_other_partner);
        // Every profile field shown is read from these extras; the screen sends no request for
        // them.
        Bundle b = this.getIntent().getExtras();
		u_tel = b.getString("u_tel");
		u_id = b.getString("u_id");
		u_pic = b.getString("u_pic");
		u_name = b.getString("u_name");
		u_yaoqing_father_name = b.getString("u_yaoqing_father_name");
        findView();
        fillDate();
        setListener();
        // Both requests run at the same time on separate threads, and each starts the progress
        // dialog. Their replies can arrive in either order, because each one is handled under its
        // own message code.
        getAllQuanzi();
        getAllQuanzi2();
	}
	@SuppressWarnings("deprecation")
	private void findView(){
		back = (ImageView)this.findViewById(R.id.back);
		rb_one = (RadioButton)this.findViewById(R.id.rb_one);
		rb_two = (RadioButton)this.findViewById(R.id.rb_two);
		rb_three = (RadioButton)this.findViewById(R.id.rb_three);
		clv_pic = (CircleImageView)this.findViewById(R.id.clv_pic);
		tv_name = (TextView)this.findViewById(R.id.tv_name);
		tv_context = (TextView)this.findViewById(R.id.tv_context);
		tv_context_two = (TextView)this.findViewById(R.id.tv_context_two);
		tv_person_num = (TextView)this.findViewById(R.id.tv_person_num);
		tv_money = (TextView)this.findViewById(R.id.tv_money);
	}
	private void fillDate(){
		imageLoader.displayImage(u_pic, clv_pic);
		tv_name.setText(u_name);
		tv_context.setText("账号：" + u_tel);
		tv_context_two.setText("推荐人：" + u_yaoqing_father_name);
	}
	private void setListener(){
		back.setOnClickListener(this);
        rb_one.setOnClickListener(this);
        rb_two.setOnClickListener(this);
        rb_three.setOnClickListener(this);
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		   case R.id.back:
			   finish();
			   break;
		   // Each tier button highlights its own label, greys the other two, stores its tier in
		   // type and fetches that tier's totals again. The per-tier counts from getAllQuanzi2 are
		   // fetched only once, in onCreate.
		   case R.id.rb_one:
			   rb_one.setTextColor(this.getResources().getColor(R.color.real_black));
				rb_two.setTextColor(this.getResources().getColor(R.color.deep_gray));
				rb_three.setTextColor(this.getResources().getColor(R.color.deep_gray));
				type ="1";
				getAllQuanzi();
			   break;
		   case R.id.rb_two:
			   rb_one.setTextColor(this.getResources().getColor(R.color.deep_gray));
				rb_two.setTextColor(this.getResources().getColor(R.color.real_black));
				rb_three.setTextColor(this.getResources().getColor(R.color.deep_gray));
				type ="2";
				getAllQuanzi();
			   break;
		   case R.id.rb_three:
			   rb_one.setTextColor(this.getResources().getColor(R.color.deep_gray));
				rb_two.setTextColor(this.getResources().getColor(R.color.deep_gray));
				rb_three.setTextColor(this.getResources().getColor(R.color.real_black));
				type ="3";
				getAllQuanzi();
			   break;
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler ha = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The dialog is stopped for every message, including replies that are then dropped as
			// stale.
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				Toast.makeText(OtherPartnerActivity.this, "网络有延时，请移步到网络好的地方",200).show();
	     	   break;
			case 22:
				// A reply is ignored unless its tier still matches the selection. For example, if
				// B is tapped and then A, the reply carrying arg1 2 arrives while type is "1", so
				// "2" does not equal "1" and the A figures are not overwritten.
				if (!String.valueOf(msg.arg1).equals(type)) break;
				JSONObject jo;
				try {
					jo = new JSONObject(msg.obj + "");
					JSONObject jo1 = jo.getJSONObject("res");
					tv_person_num.setText("人数：" + jo1.getString("count") + "人");
					tv_money.setText("贡献收入：￥" + jo1.getString("money"));
			     } catch (JSONException e) {
					e.printStackTrace();
			    }
				break;
			// Sets the tier button labels from the anums, bnums and cnums fields of the res
			// object.
			case 22333:
				JSONObject jo2;
				try {
					jo2 = new JSONObject(msg.obj + "");
					JSONObject jo1 = jo2.getJSONObject("res");
					rb_one.setText("A级合伙人(" + jo1.get("anums") + "人)");
					rb_two.setText("B级合伙人(" + jo1.get("bnums") + "人)");
					rb_three.setText("C级合伙人(" + jo1.get("cnums") + "人)");
			     } catch (JSONException e) {
					e.printStackTrace();
			    }
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Fetches the count and income for one tier of u_id and posts message code 22 on success or
	 * code 0 on any failure.
	 */
	private void getAllQuanzi() {
		wating.startProgressDialog(this);
		// The tier is copied before the thread starts, so a later tap cannot change what this
		// request sends or how its reply is tagged.
		final String reqType = type;
		new Thread(new Runnable() {

			@Override
			public void run() {
				@SuppressLint("DefaultLocale") 
				String res = ConnectWeb.sendPost("http://api.example/app/partnership/getPartnerShipMoney",new String []{"u_id","type"},new String []{u_id,reqType});
				
				// A null or empty body, a missing res or state key, or a parse error all become
				// code 0, which shows the network-delay toast.
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						 // Success requires a non-empty res value and a state of exactly "true";
						 // anything else is reported as a failure.
						 if (!"".equals(join_state)&&"true".equals(state)) {
							    Message msg = Message.obtain();
							    msg.obj=res;
								msg.what = 22;
								// Tags the message with the tier it was requested for, as a
								// number, so the handler can compare it with the current
								// selection.
								msg.arg1 = Integer.parseInt(reqType);
								ha.sendMessage(msg);
						 }else {
							    Message msg = Message.obtain();
							    msg.obj=res;
								msg.what = 0;
								ha.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = 0;
						ha.sendMessage(msg);
					}
				}else {
					Message msg = Message.obtain();
					msg.what = 0;
					ha.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * Fetches how many partners u_id has in each tier and posts message code 22333 on success or
	 * code 0 on any failure, with the same checks as getAllQuanzi.
	 */
	private void getAllQuanzi2() {
		wating.startProgressDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				@SuppressLint("DefaultLocale") 
				String res = ConnectWeb.sendPost("http://api.example/app/partnership/getPartnerShipNum",new String []{"u_id"},new String []{u_id});
				if (res != null && !"".equals(res)) {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						 if (!"".equals(join_state)&&"true".equals(state)) {
							    Message msg = Message.obtain();
							    msg.obj=res;
								msg.what = 22333;
								ha.sendMessage(msg);
						 }else {
							    Message msg = Message.obtain();
							    msg.obj=res;
								msg.what = 0;
								ha.sendMessage(msg);
						}
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = 0;
						ha.sendMessage(msg);
					}
				}else {
					Message msg = Message.obtain();
					msg.what = 0;
					ha.sendMessage(msg);
				}
			}
		}).start();
	}
}
