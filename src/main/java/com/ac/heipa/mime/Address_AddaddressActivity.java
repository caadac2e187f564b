/*
 * Form screen that adds a new address or edits an existing one, chosen by the flag extra: "0"
 * starts empty, while "1" fills the fields from the extras. Saving rejects any empty field, then
 * posts the values with u_id on a background thread. It adds a record when flag is "0" and changes
 * the a_id record when flag is "1". Replies reach messageHandler, which stops the progress dialog,
 * shows a toast, and closes the screen when res is 2000. onCreate must read the extras before
 * findView, initData and setListen, since initData depends on flag and the stored values.
 */
package com.ac.heipa.mime;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.city.CityPickerTwo;
import com.example.city.CityPickerTwo.OnSelectingListener;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 地址添加页面
 */
public class Address_AddaddressActivity extends BaseActivity implements Action,OnClickListener{

	private ImageView back;
	private EditText et_name,et_tel,et_xiangxi_address;
	private RelativeLayout rl_city;
	private CityPickerTwo cityPicker;
	private TextView tv_city,tv_address_save;
	/**
	 * These hold the extras on open and the form's text on save; the worker thread reads them when
	 * it builds the request.
	 */
	private String u_id,username,usertel,citys,address,a_id,flag;
	private LinearLayout li_address_new;
    private Wating wating = new Wating();
	
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address__addaddress);
        
        // A launch with no flag extra throws at equals. A flag other than "0" or "1" loads
        // nothing, and saving then sends nothing after validation.
        Bundle bundle = getIntent().getExtras();
        flag = bundle.getString("flag");
		if (flag.equals("0")) {

		} else if (flag.equals("1")) {
			a_id =bundle.getString("a_id");
			username=bundle.getString("username");
			usertel=bundle.getString("usertel");
			citys=bundle.getString("citys");
			address=bundle.getString("address");

		}
        // Here u_id falls back to "0", whereas the adapter uses an empty string.
        u_id=getSharedPreferences("userinfo", MODE_PRIVATE).getString("u_id", "0");
		
        findView();
        initData();
        setListen();

    }

    @Override
    public void findView() {
        back = (ImageView) findViewById(R.id.back);
        
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        tv_city = (TextView) findViewById(R.id.tv_city);
        cityPicker = (CityPickerTwo) findViewById(R.id.citypicker);
        
        et_name = (EditText) findViewById(R.id.et_name);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_xiangxi_address = (EditText) findViewById(R.id.et_xiangxi_address);
        
        tv_address_save = (TextView) findViewById(R.id.tv_address_save);
     
        li_address_new = (LinearLayout) findViewById(R.id.li_address_new);
    }

    @Override
    public void initData() {
    	 // Only edit mode prefills the form; add mode leaves the layout's defaults.
    	 if (flag.equals("1")) {
    		 
		 et_name.setText(username);
		 et_tel.setText(usertel);
	     tv_city.setText(citys);
	     et_xiangxi_address.setText(address);
 	
         }
    }

    @Override
    public void setListen() {
        back.setOnClickListener(this);
        tv_address_save.setOnClickListener(this);
        li_address_new.setOnClickListener(this);
        // Each selection copies the picker's current city string into tv_city, which save later
        // reads as citys.
        cityPicker.setOnSelectingListener(new OnSelectingListener() {

            @Override
            public void selected(boolean selected) {
                tv_city.setText(cityPicker.getCity_string());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_address_save:
                // The form is reread at save time, so edits made after opening are the ones sent.
                username = et_name.getText().toString();
                usertel = et_tel.getText().toString();
                citys = tv_city.getText().toString();
                address = et_xiangxi_address.getText().toString();
                // All four fields must be non-empty; text made only of spaces still passes.
                if (username.equals("") ||usertel.equals("")|| citys.equals("")|| address.equals("")) {
    				Toast.makeText(getApplicationContext(), "请完善信息", 300).show();
    				
    			}else {
    				if (flag.equals("0")) {
    					Addaddress();
    				} else if (flag.equals("1")) {
    					xiugaiaddress();
    				}
    			}
                
                break;
            // Tapping this area hides the soft keyboard for the tapped view's window.
            case R.id.li_address_new:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;

            default:
                break;
        }
    }

    private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog started by Addaddress or xiugaiaddress is stopped first,
			// whatever the code.
			wating.stopProgressDialog();
			
			switch (msg.what) {
			// Code 11 follows an add and 22 an edit; each still requires res to equal 2000 before
			// the screen closes.
			case 11:
				// 添加地址
				try {
					if (new JSONObject(msg.obj + "").getString("res").equals("2000")) {
						Toast.makeText(getApplicationContext(), "地址添加成功", 300).show();
						finish();
					}else {
						Toast.makeText(getApplicationContext(), "地址添加失败", 300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 22:
				//修改
				
				try {
					if (new JSONObject(msg.obj + "").getString("res").equals("2000")) {
						Toast.makeText(getApplicationContext(), "地址修改成功", 300).show();
						finish();
					}else {
						Toast.makeText(getApplicationContext(), "地址修改失败", 300).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			case 0:
				// 网络异常或请求失败
				Toast.makeText(getApplicationContext(), "网络有延时，请移步到网络好的地方",
						200).show();
				break;
			default:
				break;
			}

		}
	};
    
    private void Addaddress() {// 添加地址
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The keys and values are parallel arrays, so their order must match.
				String res = ConnectWeb.sendPost(
						"http://api.example/mall/address/addUserAddress",
						new String[] { 	"u_id",		"username",		"usertel",		"citys",		"address"},
						new String[] {	u_id,username,usertel,citys,address});
				if (res != null && !"".equals(res)) {
					// 解析返回的数据
					try {
						JSONObject jo = new JSONObject(res);
						// A non-empty res with state true posts 11, and with state false it posts
						// 0. Other combinations post no message.
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state)
								&& "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 11;
							messageHandler.sendMessage(message);
						} else if (!"".equals(join_state)
								&& "false".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						// A parse failure or a missing res or state field posts 0 without the
						// reply.
						Message message = Message.obtain();
						message.what = 0;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					messageHandler.sendMessage(message);
				}
			}
		}).start();
	}
    
    /**
     * Same flow as Addaddress, with a_id appended so the server changes that record; success posts
     * 22.
     */
    private void xiugaiaddress() {// 修改
		wating.startProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = ConnectWeb.sendPost(
						"http://api.example/mall/address/changeUserAddress",
						new String[] {"u_id",		"username",	"usertel",	"citys",	"address","a_id" },
						new String[] {u_id,	username,usertel,	citys,	address,a_id});
				if (res != null && !"".equals(res)) {
					// 解析返回的数据
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state)
								&& "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							messageHandler.sendMessage(message);
						} else if (!"".equals(join_state)
								&& "false".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							messageHandler.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = Message.obtain();
					message.what = 0;
					messageHandler.sendMessage(message);
				}
			}
		}).start();
	}
}
