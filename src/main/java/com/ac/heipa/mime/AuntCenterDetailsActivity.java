/*
 * Shows and edits a user's period length and cycle length. The two values come from one of two
 * places. When where is "0" they come from the launching intent's extras. When where is "1" they
 * come from a background POST whose JSON reply reaches resultHandler as what 22. Tapping the text
 * opens a bottom dialog with two PickerViews. Confirming strips the chosen labels to bare numbers
 * and posts them in a second request, whose reply returns as what 11. The labelled strings in day
 * and week are the state shared between the handler, the dialog and its listeners.
 */
package com.ac.heipa.mime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.PickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 月经周期修改
 */
public class AuntCenterDetailsActivity extends BaseActivity implements Action,View.OnClickListener{

	private ImageView back;
	private TextView tv_date;//经期、周期
	
	/**
	 * Option lists for the two pickers. Both are filled inside setdialog, per_day with 30 labels
	 * and per_week with 60.
	 */
	List<String>per_day=new ArrayList<String>();
	List<String>per_week=new ArrayList<String>();
	/**
	 * day and week hold whole labels such as 经期5天 and 周期28天, not bare numbers. setdialog parses
	 * the number back out of them, and the pickers overwrite them with the chosen label.
	 */
	private String day;//选中的天
	private String week;
	/**
	 * When where is neither "0" nor "1", day and week stay null, so setdialog does nothing and the
	 * text is never filled.
	 */
	private String where;//0 由上个页面传入 1 从服务器获取

	AlertDialog alertDialog;
	private String u_id;//个人id
	/**
	 * m_mensdays and m_cycledays are the bare numbers sent by ChangeMenstrue. m_lastdate and m_id
	 * are only filled from the fetch reply.
	 */
	private String m_mensdays;//经期
	private String m_cycledays;//周期
	private String m_lastdate;
	private String m_id;//经期主表id
	
	private Wating wating=new Wating();
	/**
	 * This handler is created while the activity is constructed, so it runs on the main thread.
	 * Both worker threads post here, and each message first stops the progress dialog that was
	 * started before its request.
	 */
	private Handler resultHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            wating.stopProgressDialog();
            // 0 means a failed request or a rejected reply, 22 carries the fetched values, and 11
            // carries the result of the change.
            switch (msg.what) {  
            case 0:  
                    //当网络差时
                	Toast.makeText(AuntCenterDetailsActivity.this, "网络有延时，请移步到网络好的地方",200).show();
                	 break; 
            case 22:
                try {
                // msg.obj is the raw reply text. res must be an object holding the four m_ fields.
                // If any field is missing, a JSONException is thrown and the text stays as it was.
                JSONObject jo=new JSONObject(""+msg.obj);
                JSONObject jo2=jo.getJSONObject("res");
                
                m_mensdays=jo2.getString("m_mensdays");
                m_cycledays=jo2.getString("m_cycledays");
                m_lastdate=jo2.getString("m_lastdate");
                m_id=jo2.getString("m_id");
                
                day="经期"+m_mensdays+"天";
                week="周期"+m_cycledays+"天";
                tv_date.setText(day+","+week);
                
                } catch (JSONException e) {
							e.printStackTrace();
                }
            	break;
            case 11:
            	try {
					JSONObject jo=new JSONObject(""+msg.obj);
					// Only a res code of 2000 counts as success. The text then shows the labels
					// the pickers already stored in day and week.
					if(jo.getString("res").equals("2000")){
						Toast.makeText(AuntCenterDetailsActivity.this, "修改成功",200).show();
						tv_date.setText(day+","+week);
					}else{
						Toast.makeText(AuntCenterDetailsActivity.this, "修改失败",200).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	break;
            }  
        }  
    };  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_auntcenter_details);
		SharedPreferences myshared = AuntCenterDetailsActivity.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Falls back to "0" when no user id is stored.
		u_id=myshared.getString("u_id", "0");
		
		Bundle bundle=getIntent().getExtras();
		where=bundle.getString("where");
	    // The fetch is started before findView binds tv_date. This still works because its reply
	    // is handled on the main thread only after onCreate has returned.
	    if(where.equals("0")){
	    day="经期"+bundle.getString("day");
	    week="周期"+bundle.getString("week");
	    }else if(where.equals("1")){
	    getMenstrue();
	    }
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
		back=(ImageView) findViewById(R.id.back);
		tv_date=(TextView) findViewById(R.id.tv_date);
	}

	@Override
	public void initData() {
		// For source "1", the text is filled later by the handler.
		if(where.equals("0")){
			tv_date.setText(day+","+week);
		}
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		tv_date.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_date:
			setdialog(); 
			break;
		default:
			break;
		}
	}
	
	private void setdialog(){
		 // There is nothing to edit until day and week are known, for example while the fetch is
		 // still pending or after it has failed.
		 if(day==null||week==null){
			 return;
		 }
		 alertDialog = new AlertDialog.Builder(this).create();
		 alertDialog.show();
         // Clearing this flag lets the dialog's window take input-method focus.
         alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
         alertDialog.setCanceledOnTouchOutside(false);
         Window window = alertDialog.getWindow();
         window.setContentView(R.layout.dialog_auntcenter_all_selector);
         window.setGravity(Gravity.BOTTOM);
		 window.setWindowAnimations(R.style.AnimBottom);
		 WindowManager.LayoutParams lp = window.getAttributes();
         lp.width = WindowManager.LayoutParams.FILL_PARENT;
         lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
         window.setAttributes(lp);
         
         ImageView iv_aunt_cancle=(ImageView) window.findViewById(R.id.iv_aunt_cancle);
         ImageView iv_aunt_sure=(ImageView) window.findViewById(R.id.iv_aunt_sure);
         
         PickerView pv_days=(PickerView) window.findViewById(R.id.pv_days);
         PickerView pv_week=(PickerView) window.findViewById(R.id.pv_week);
         
         // The lists are fields, so without clearing they would grow by 30 and 60 entries each
         // time the dialog opens.
         per_day.clear();
         per_week.clear();
         
         for(int i=1;i<=30;i++){
         per_day.add("经期"+i+"天");
         }
         
         for(int i=1;i<=60;i++){
         per_week.add("周期"+i+"天");
         }
         
         pv_days.setData(per_day);
         // The picker index is the number minus one, cut from between the two-character prefix and
         // the last character: 经期5天 gives 5 and index 4. When index 2 holds a 0, that character is
         // skipped, so 经期05天 also gives index 4. 经期10天 has its 0 at index 3, so it takes the else
         // branch and gives index 9.
         if(day.indexOf("0")==2){
        	 pv_days.setSelected(Integer.parseInt(day.substring(3,day.length()-1))-1);
         }else{
        	 pv_days.setSelected(Integer.parseInt(day.substring(2,day.length()-1))-1); 
         }
         
         pv_days.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				// The chosen label replaces day as it is, so day keeps the labelled format that
				// the parsing above expects.
				day=text;
			}
		});
         
         pv_week.setData(per_week);
         if(week.indexOf("0")==2){
         pv_week.setSelected(Integer.parseInt(week.substring(3,week.length()-1))-1);
         }else{
         pv_week.setSelected(Integer.parseInt(week.substring(2,week.length()-1))-1);
         }
         
         pv_week.setOnSelectListener(new PickerView.onSelectListener() {
 			
 			@Override
 			public void onSelect(String text) {
 				week=text;
 			}
 		});
         
         iv_aunt_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();			
			}
		});
         
         iv_aunt_sure.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View arg0) {
 				alertDialog.dismiss();		
 				// Removes the two-character prefix and the last character, so 经期5天 becomes 5 and
 				// 周期28天 becomes 28. These are the values ChangeMenstrue sends.
 				m_mensdays=day.substring(2,day.length()-1);//月经持续时间
 				m_cycledays=week.substring(2,week.length()-1);//月经周期
 				ChangeMenstrue();
 			}
 		});
	}
	
	//获取个人月经周期
		private void getMenstrue(){
			wating.startProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on a worker thread. Only a non-empty reply whose state is "true" and
					// whose res is non-empty is passed on as what 22. Anything else, including a
					// parse error, posts what 0 so the progress dialog is still dismissed.
					final String res = ConnectWeb.sendPost(
							"http://service.example/app/menstrue/getMenstrue",
							new String[] { "u_id"},
							new String[] {u_id});

					if(res!=null&&!"".equals(res)){
						try {
							JSONObject jo=new JSONObject(res);
							String join_state=jo.getString("res");
							String state=jo.getString("state");
							if(!"".equals(join_state)&&"true".equals(state)){
								Message message = Message.obtain();
								message.obj =res;
								message.what=22;
								resultHandler.sendMessage(message);
							}else{
								Message message = Message.obtain();
								message.obj =res;
								message.what=0;
								resultHandler.sendMessage(message);
							}
						} catch (Exception e) {
							Message message = Message.obtain();
							message.what=0;
							resultHandler.sendMessage(message);
						}
					}else{
						Message message=Message.obtain();
						message.what=0;
						resultHandler.sendMessage(message);
					}
				}
			}).start();
		}
		
		//修改个人月经周期
		private void ChangeMenstrue(){
			wating.startProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Sends the numbers prepared by the confirm button. It uses the same reply
					// checks as getMenstrue, with success posted as what 11.
					final String res = ConnectWeb.sendPost(
							"http://service.example/app/menstrue/changeMenstrue",
							new String[] { "m_u_id","m_cycledays","m_mensdays"},
							new String[] {u_id,m_cycledays,m_mensdays});

					if(res!=null&&!"".equals(res)){
						try {
							JSONObject jo=new JSONObject(res);
							String join_state=jo.getString("res");
							String state=jo.getString("state");
							if(!"".equals(join_state)&&"true".equals(state)){
								Message message = Message.obtain();
								message.obj =res;
								message.what=11;
								resultHandler.sendMessage(message);
							}else{
								Message message = Message.obtain();
								message.obj =res;
								message.what=0;
								resultHandler.sendMessage(message);
							}
						} catch (Exception e) {
							Message message = Message.obtain();
							message.what=0;
							resultHandler.sendMessage(message);
						}
					}else{
						Message message=Message.obtain();
						message.what=0;
						resultHandler.sendMessage(message);
					}
				}
			}).start();
		}
}
