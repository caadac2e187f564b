/*
 * Shows the account security screen: the saved phone number, an on/off image for the privacy
 * setting, and rows that open other screens. The privacy value comes from the launching intent
 * under u_secrecy, and the phone number comes from the userinfo preferences. Tapping the phone row
 * opens a dialog at the bottom of the screen that can lead to ChangePhoneActivity, and the
 * password row opens ChangePasswordActivity. The privacy row sends the current value to
 * PrivacyProtectionActivity for a result, and onActivityResult reads the returned result value and
 * redraws the switch image.
 */
package com.ac.heipa.mime;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;

public class AccountSecurityActivity extends BaseActivity implements Action, View.OnClickListener{
    private ImageView back;
    private TextView tv_head_middle;
    private RelativeLayout rl_change_psw;
    private RelativeLayout rl_shouji;
    private RelativeLayout rl_baohu;
    private TextView tv_shouji;
    private ImageView iv_baomi;
    private String u_tel="";
    /**
     * Only the string "0" means off; any other value draws the on image, both in initData and in
     * onActivityResult.
     */
    private String u_secrecy="0";
    /**
     * Passed to startActivityForResult, but onActivityResult checks only the result code and not
     * this value.
     */
    private static final int requestCode=1;
    /**
     * Kept as a field so the dialog's own button listeners, which are created inside onClick, can
     * dismiss it.
     */
    AlertDialog alertDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_security);
		// The launching intent must carry extras with u_secrecy, because initData calls equals on
		// this value.
		this.u_secrecy = getIntent().getExtras().getString("u_secrecy");
		// When no phone number has been saved this falls back to the text "0", and tv_shouji then
		// shows that text.
		this.u_tel = getSharedPreferences("userinfo", MODE_PRIVATE).getString("u_tel", "0");
		findView();
		initData();
		setListen();
	}

	@Override
	public void findView() {
        back = (ImageView) findViewById(R.id.back);
        tv_head_middle = (TextView) findViewById(R.id.tv_head_middle);  
        rl_change_psw = (RelativeLayout) findViewById(R.id.rl_change_psw);
        rl_shouji= (RelativeLayout) findViewById(R.id.rl_shouji);
        tv_shouji = (TextView) findViewById(R.id.tv_shouji);
        iv_baomi = (ImageView) findViewById(R.id.iv_baomi);
        rl_baohu = (RelativeLayout) findViewById(R.id.rl_baohu);
	}

	@Override
	public void initData() {
		tv_head_middle.setText("账号与安全");
		tv_shouji.setText(u_tel);
	    if(u_secrecy.equals("0"))
	    {
	    	iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_off));
	    }
	    else
	    {
	    	iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_on));
	    }
	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		rl_change_psw.setOnClickListener(this);
		rl_shouji.setOnClickListener(this);
		rl_baohu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_shouji:	
            alertDialog = new AlertDialog.Builder(this).create();
            // The dialog is shown first and its window content is set afterwards, so the custom
            // layout replaces the default content that show() installs. Clearing the flag lets the
            // soft keyboard open over the dialog.
            alertDialog.show();
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  //可以弹出输入软键盘
            alertDialog.setCanceledOnTouchOutside(false);
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.dialog_change_shouji);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.AnimBottom);
            WindowManager.LayoutParams lp = window.getAttributes();  //可以修改dialog的大小
            // Full width and content height, together with bottom gravity and the animation style,
            // make the dialog slide in as a sheet along the bottom edge.
            lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height=android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            TextView tv_change_phone = (TextView) window.findViewById(R.id.tv_change_phone);
            TextView tv_cancle = (TextView) window.findViewById(R.id.tv_cancle);
            tv_change_phone.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The dialog is dismissed before the next screen starts so it is not left open
					// over this activity.
					alertDialog.dismiss();
					Intent intent =new Intent(AccountSecurityActivity.this,ChangePhoneActivity.class);
					startActivity(intent);
				}
			});
            tv_cancle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					alertDialog.dismiss();
				}
			});
			break;
			
		case R.id.rl_change_psw:
			
			Intent intent =new Intent(AccountSecurityActivity.this,ChangePasswordActivity.class);
			startActivity(intent);
			
			break;
			
		case R.id.rl_baohu:
			
			Intent intent2 =new Intent(AccountSecurityActivity.this,PrivacyProtectionActivity.class);
			Bundle bundle=new Bundle();   //初始化bundle
			bundle.putString("u_secrecy", u_secrecy);
			intent2.putExtras(bundle);  //将bundle添加到intent中
			// The current setting is handed over so the next screen starts from it, and its reply
			// comes back through onActivityResult.
			startActivityForResult(intent2,requestCode);
			
			break;	
			
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	
	}
	
	   @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {			
			// Any result other than RESULT_OK, such as the user backing out, leaves u_secrecy and
			// the image unchanged.
			switch (resultCode) {
			case RESULT_OK:
				// The returned intent must carry extras with result. Its value replaces u_secrecy,
				// so a later visit to the privacy screen sends the new value.
				u_secrecy=data.getExtras().getString("result"); 
			    if(u_secrecy.equals("0"))
			    {
			    	iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_off));
			    }
			    else
			    {
			    	iv_baomi.setBackgroundDrawable(getResources().getDrawable(R.drawable.on_on));
			    }
				break;

			default:
				break;
			}
	   }	

}
