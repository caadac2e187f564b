/*
 * Builds the order-confirmation screen: it takes goods from the launching intent, either as one
 * buy-now item or as a cart list, totals the checked ones, and shows shipping and the payable
 * amount. The user can then pick an address, a coupon and a payment channel. At start, two worker
 * threads fetch the default address and the coupon count, and resultHandler applies their replies
 * on the UI thread. Submitting serializes a PaymentRequest and posts it through PaymentTask. For
 * pay type "5" the reply's result code ends the flow; for the others the reply is handed to
 * Pingpp, and a reported success runs CoachSuccess, whose reply is handled by completionHandler.
 * The fields amount, amount1, cardFee, couponamount, pay_type and orderno are shared by the click
 * handlers, activity results and the payment task.
 */
package com.ac.heipa.shoppingcart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ac.heipa.mime.AddressMainActivity;
import com.ac.heipa.mime.TicketMainActivity;
import com.google.gson.Gson;
import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pingplusplus.android.Pingpp;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Action for the findView, initData and setListen sequence run in onCreate, and acts as
 * the click listener for the views wired in setListen and for the coupon row once coupons exist.
 */
public class ConfirmOrderActivity extends BaseActivity implements Action, android.view.View.OnClickListener{

	private ImageView iv_community_left;
	private MyListView lv_goods;
	private TextView tv_shouhuo_name,tv_tel,tv_address,tv_on_dizhi;
	private RelativeLayout rl_address,rl_zhifubao,rl_weixin,rl_yinhangka,rl_youhuiquan;
	private ImageView iv_zhifubao,iv_weixin,iv_yinhangka;
	private TextView tv_submit,tv_yingfu_nums,tv_yunfei,tv_goods_zongji,tv_mianyunfei,tv_youhuiquan;
	private EditText et_liuyan;
	/**
	 * Chooses how onCreate reads the goods: "0" reads single-item extras, "1" reads a list bundle,
	 * and any other value leaves arrlist_goods empty.
	 */
	private String where;
	String o_id;
	private String u_id,a_username,a_usertel,a_city,a_address;
	/**
	 * One request code serves both the address picker and the coupon picker; onActivityResult
	 * tells their results apart by resultCode Address (2) or Ticket (3).
	 */
	private static final int requestCode=1;
	private static final int Address=2;
	private static final int Ticket=3;
	/**
	 * Formats money to two decimals, e.g. 12.5 becomes "12.50" and 0 becomes "0.00".
	 */
	DecimalFormat df = new DecimalFormat("######0.00");
	/**
	 * Sum of price times quantity over the checked goods, computed once in initData; it excludes
	 * shipping and is the base for the coupon threshold check.
	 */
	private double goods_amount=0;
	/**
	 * Payment code sent to the server: "2" for the zhifubao row, "4" for the weixin row and "5"
	 * for the yinhangka row; "5" also adds cardFee and bypasses Pingpp.
	 */
	private String pay_type = "2";
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	private static final String CHANNEL_UPACP = "upacp";
	private String shipfee,info;
	/**
	 * Payable amount in yuan after coupon and card fee, recomputed on each channel or coupon
	 * change; it is sent in cents on submit.
	 */
	private double amount;
	/**
	 * Goods plus shipping, set only in initData; every later recomputation starts from it so that
	 * fees and discounts do not pile up.
	 */
	private double amount1;
	/**
	 * Empty means no coupon is applied; otherwise it holds the discount value returned by the
	 * coupon picker.
	 */
	private String couponamount = "";
	private String couponid = "";
	// 商品id、数量、店铺id
    private String p_id,ids = "",nums = "",gnums,stands = "";
    private String p_img,p_name,s_name,c_s_id,c_value1,p_price1,p_baoyouzhuanqu;
    /**
     * Total item count over the checked goods, e.g. quantities 2 and 3 give 5.
     */
    private int num = 0;
	private ArrayList<HashMap<String, Object>> arrlist_goods = new ArrayList<HashMap<String,Object>>();
	/**
	 * Ten percent of the goods total, added to the payable amount only while pay_type is "5".
	 */
	double cardFee = 0;
	public static final String URL = "http://shop.example/app/ping/createCharge";
    private Wating wating = new Wating();
    /**
     * Written by PaymentTask in the background and read later by CoachSuccess to confirm that
     * payment.
     */
    private String orderno;
	/**
	 * The Handler is bound to the thread that constructs the activity, so the replies posted by
	 * the fetch threads are applied here on the UI thread.
	 */
	private Handler resultHandler =new Handler()
	{
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		// Each reply closes the loading dialog that getAddress or getMyticket opened.
		wating.stopProgressDialog();
		switch (msg.what) {
		// Code 0 is any failed fetch: an empty reply, a bad state, or a parse error.
		case 0:
			Toast.makeText(ConfirmOrderActivity.this, "网络有延时，请移步到网络好的地方", 200).show();
			break; 
		// Code 22 is the default-address reply; a "res" of literally "null" means no default
		// address, so only the "add address" placeholder stays visible.
		case 22:
			try {
				JSONObject jm =new JSONObject(""+msg.obj);
				if(jm.getString("res").equals("null")){
					tv_on_dizhi.setVisibility(View.VISIBLE);
					tv_shouhuo_name.setVisibility(View.GONE);
					tv_tel.setVisibility(View.GONE);
					tv_address.setVisibility(View.GONE);
				}else {
				JSONObject jm1 =jm.getJSONObject("res");
				tv_on_dizhi.setVisibility(View.GONE);
				tv_shouhuo_name.setVisibility(View.VISIBLE);
				tv_tel.setVisibility(View.VISIBLE);
				tv_address.setVisibility(View.VISIBLE);
				// a_username is the field the submit click checks, so filling it here is what lets
				// an order be placed.
				a_username = ""+jm1.getString("a_username");
				a_usertel = ""+jm1.getString("a_usertel");
				tv_shouhuo_name.setText("收货人:"+a_username);
				tv_tel.setText(a_usertel);
				a_city = jm1.getString("a_citys");
				a_address = jm1.getString("a_address");
				tv_address.setText("收货地址:"+a_city+" "+a_address);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		// Code 11 is the coupon count; the coupon row becomes clickable only when the count is not
		// "0".
		case 11:
			try {
				JSONObject jm3 =new JSONObject(""+msg.obj);
					String nums=""+jm3.getString("res");
					// The local nums shadows the semicolon-joined quantity field, which this
					// branch leaves untouched.
					if(!nums.equals("0")){
						tv_youhuiquan.setText("您有"+nums+"张");
						rl_youhuiquan.setOnClickListener(ConfirmOrderActivity.this);
					}else {
						tv_youhuiquan.setText("您无优惠券");
						rl_youhuiquan.setOnClickListener(null);
					}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		
		default:
			break;
		}
	}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_confirm_order);
		SharedPreferences spf = getSharedPreferences("userinfo", MODE_PRIVATE);
		u_id =spf.getString("u_id", "0");
		Bundle b =getIntent().getExtras();
		where = b.getString("where");
		// The single item is packed into the same map shape as cart entries, with ischeck "true",
		// so initData totals both entry paths the same way.
		if(where.equals("0")){//跳过来的立即购买
			p_baoyouzhuanqu = b.getString("p_baoyouzhuanqu");
			gnums = b.getString("nums");
			p_id=b.getString("p_id");
			p_img = b.getString("p_img");
			p_name=b.getString("p_name");
			c_s_id = b.getString("s_id");
			s_name = b.getString("s_name");
			p_price1 = b.getString("p_price1");
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("p_baoyouzhuanqu",p_baoyouzhuanqu);
			hm.put("nums",gnums );
			hm.put("p_id",p_id);
			hm.put("p_img",p_img);
			hm.put("p_name",p_name);
			hm.put("s_id",c_s_id);
			hm.put("s_name",s_name);
			hm.put("p_price1",p_price1);
			hm.put("ischeck","true");
			arrlist_goods.add(hm);
		}else if(where.equals("1")){
			// In the list path, element 0 of the parcelable list is itself the list of goods maps.
			ArrayList arr = b.getParcelableArrayList("list");
				arrlist_goods = (ArrayList) arr.get(0);
		}
		// Order matters: views must be found before initData fills them, and the fetches start
		// last because their handler writes into these views.
		findView();//寻找控件
		initData();//为页面添值
		setListen();//设置监听
		getAddress();
		getMyticket();
		
	}
	
	@Override
	public void findView() {
		iv_community_left = (ImageView)findViewById(R.id.iv_community_left); 
		lv_goods = (MyListView) findViewById(R.id.lv_goods);
		tv_shouhuo_name =(TextView) findViewById(R.id.tv_shouhuo_name);
		tv_tel =(TextView) findViewById(R.id.tv_tel);
		tv_address =(TextView) findViewById(R.id.tv_address);
		tv_on_dizhi =(TextView) findViewById(R.id.tv_on_dizhi);
		
		rl_address =(RelativeLayout) findViewById(R.id.rl_address);
		rl_zhifubao =(RelativeLayout) findViewById(R.id.rl_zhifubao);
		rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		rl_yinhangka = (RelativeLayout) findViewById(R.id.rl_yinhangka);
		iv_zhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_yinhangka = (ImageView) findViewById(R.id.iv_yinhangka);
		tv_submit =(TextView) findViewById(R.id.tv_submit);
		tv_yingfu_nums =(TextView) findViewById(R.id.tv_yingfu_nums);
		tv_yunfei = (TextView) findViewById(R.id.tv_yunfei);
		tv_goods_zongji = (TextView) findViewById(R.id.tv_goods_zongji);
		tv_mianyunfei = (TextView) findViewById(R.id.tv_mianyunfei);
		tv_youhuiquan = (TextView) findViewById(R.id.tv_youhuiquan);
		rl_youhuiquan = (RelativeLayout) findViewById(R.id.rl_youhuiquan);
		et_liuyan =(EditText) findViewById(R.id.et_liuyan);
	}

	@Override
	public void initData() {
		// Unchecked entries are removed in place and i is decremented, so the entry that shifts
		// into slot i is still examined; e.g. removing index 1 of three moves index 2 to 1.
		for(int i = 0;i<arrlist_goods.size();i++) {
            // 只要是选中的商品都统计
            if (arrlist_goods.get(i).get("ischeck").equals("false")) {
                arrlist_goods.remove(i);
                i--;
            } else {
                // Prices and quantities are stored as strings and parsed here, e.g. "3.5" times
                // "2" adds 7.0; a non-numeric value throws.
                goods_amount = goods_amount + Double.parseDouble(arrlist_goods.get(i).get("p_price1") + "")
                        * Integer.parseInt(arrlist_goods.get(i).get("nums") + "");
                num = num + Integer.parseInt(arrlist_goods.get(i).get("nums") + "");
                ids = ids + arrlist_goods.get(i).get("p_id") + ";";
                nums = nums + arrlist_goods.get(i).get("nums") + ";";
                stands = stands + arrlist_goods.get(i).get("s_id") + ";";
            }
        }
        // Strips the trailing separator, e.g. "12;15;" becomes "12;15"; an empty list stays "".
        if (!ids.equals(""))
            ids = ids.substring(0, ids.length() - 1);
        if (!nums.equals(""))
            nums = nums.substring(0, nums.length() - 1);
        if (!stands.equals(""))
            stands = stands.substring(0, stands.length() - 1);

        DetailsAdapter adapter = new DetailsAdapter(getApplicationContext(), arrlist_goods);
        lv_goods.setAdapter(adapter);
        lv_goods.setEnabled(false);
        double allprice = goods_amount;
		// E.g. goods of 20.00 give a card fee of 2.00.
		cardFee = allprice * 0.1;
		// Goods of at least 10 ship free; below that 2 is added, e.g. 8.00 gives a payable amount
		// of 10.00.
		if(goods_amount>=10){
			tv_yunfei.setText("包邮");
			amount1 = allprice ;
			amount = allprice ;
			tv_mianyunfei.setText("(已免运费)");
			shipfee = "0";
		}else{
			tv_yunfei.setText("￥2.00");
			amount1 = allprice +2;
			amount = allprice + 2;
			tv_mianyunfei.setText("(运费￥2.00)");
			shipfee = "2";
		}
		// A negative amount, possible after a large coupon, is displayed as 0.00.
		tv_yingfu_nums.setText("￥"+df.format((amount)>0?amount:0));
		tv_goods_zongji.setText("￥"+df.format(goods_amount));
	
	}

	@Override
	public void setListen() {
		iv_community_left.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		rl_zhifubao.setOnClickListener(this);
		rl_weixin.setOnClickListener(this);
		rl_yinhangka.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0)
	{
		// Built on every click but used only by the two picker branches.
		Intent intent =new Intent();
		Bundle bundle =new Bundle();
		switch (arg0.getId()) {
		case R.id.iv_community_left:
			finish();
			break;
		case R.id.tv_submit:
			// An order needs a receiver, which is set either by the default-address fetch or by
			// the address picker.
			if(TextUtils.isEmpty(a_username))
			{
				Toast.makeText(ConfirmOrderActivity.this, "请添加收货地址", 100).show();
			}
			else{
				info=et_liuyan.getText().toString();
				if (pay_type.equals("2"))
				{	
					// The amount goes out in cents, rounded, e.g. 10.5 becomes 1050. goods_amount
					// goes in yuan, and "2" fills the orderfrom field.
					new PaymentTask().execute(new PaymentRequest((int) Math.round(amount * 100),u_id, num,a_username,a_usertel,a_city + " " + a_address, info,shipfee,
							pay_type,couponamount,couponid,"2",goods_amount,ids,nums,stands));
				}
				else if(pay_type.equals("4")){
					new PaymentTask().execute(new PaymentRequest((int) Math.round(amount * 100),u_id, num,a_username,a_usertel,a_city + " " + a_address, info,shipfee,
							pay_type,couponamount,couponid,"2",goods_amount,ids,nums,stands));
					
				}
				else if(pay_type.equals("5")){
					new PaymentTask().execute(new PaymentRequest((int) Math.round(amount * 100),u_id, num,a_username,a_usertel,a_city + " " + a_address, info,shipfee,
							pay_type,couponamount,couponid,"2",goods_amount,ids,nums,stands));
				}
				
			}
			break;
		case R.id.rl_address:
			intent.setClass(ConfirmOrderActivity.this, AddressMainActivity.class);
			bundle.putString("where", "1");
			intent.putExtras(bundle);
			// Opens the address picker in selection mode; its choice returns with resultCode
			// Address.
			startActivityForResult(intent, requestCode);
			break;
		case R.id.rl_zhifubao:
			pay_type = "2";
			iv_zhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.gouxuan));
			iv_weixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.gouxuan_mei));
			iv_yinhangka.setBackgroundDrawable(getResources().getDrawable(R.drawable.gouxuan_mei));
			// Recomputed from amount1, so leaving the card channel also drops cardFee.
			if("".equals(couponamount))
            {
            	amount=amount1;
                tv_yingfu_nums.setText("￥"+df.format((amount)>0?amount:0));
            }else {
            	amount = amount1 - Double.parseDouble(couponamount);
                tv_yingfu_nums.setText("￥"+df.format((amount)>0?amount:0));
			}
			break;
		case R.id.rl_weixin:
			pay_type = "4";
			 iv_zhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.gouxuan_mei));
			 iv_weixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.gouxuan));
			 iv_yinhangka.setBackgroundDrawable(getResources().getDrawable(R.drawable.gouxuan_mei));
			if("".equals(couponamount))
            {
            	amount=amount1;
                tv_yingfu_nums.setText("￥"+df.format((amount)>0?amount:0));
            }else {
            	amount = amount1 - Double.parseDouble(couponamount);
                tv_yingfu_nums.setText("￥"+df.format((amount)>0?amount:0));
			}
			break;
		case R.id.rl_yinhangka:
			pay_type = "5";
			iv_zhifubao.setBackgroundDrawable(getResources().getDrawable(R.drawable.gouxuan_mei));
			iv_weixin.setBackgroundDrawable(getResources().getDrawable(R.drawable.gouxuan_mei));
			iv_yinhangka.setBackgroundDrawable(getResources().getDrawable(R.drawable.gouxuan));
			if("".equals(couponamount))
            {
				// E.g. goods 20 with free shipping give 20 + 2.00 = 22.00; with a coupon worth 5
				// the total is 17.00.
				amount = amount1 + cardFee;
				tv_yingfu_nums.setText("￥"+df.format((amount)>0?amount:0));
            }else {
            	amount = amount1 - Double.parseDouble(couponamount) + cardFee;
                tv_yingfu_nums.setText("￥"+df.format((amount)>0?amount:0)); 
			}
			break;
		case R.id.rl_youhuiquan:
			intent.setClass(ConfirmOrderActivity.this, TicketMainActivity.class);
			bundle.putString("where", "1");
			intent.putExtras(bundle);
			// The coupon choice comes back with resultCode Ticket under the shared request code.
			startActivityForResult(intent, requestCode);
			break;
		}
	}
	/**
	 * 获取收货地址
	 */
	private void getAddress() {
		wating.startProgressDialog(ConfirmOrderActivity.this);//显示加载对话框
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A blocking POST run off the main thread; only state "true" yields code 22, and
				// every other outcome posts 0.
				String res =ConnectWeb.sendPost("http://shop.example/app/address/getMyDefAddress", new String []{"u_id"}, new String []{u_id});
				if(res!=null&&!"".equals(res)){
					try{
						JSONObject jm = new JSONObject(res);
						String state = jm.getString("state");
						if("true".equals(state)){
							Message m = Message.obtain();
							m.obj =res;
							m.what =22;
							resultHandler.sendMessage(m);
						}else{
							Message  m = Message.obtain();
							m.obj =res;
							m.what = 0;
							resultHandler.sendMessage(m);
						}
					} catch (Exception e) {
						Message m = Message.obtain();
						m.what = 0;
						resultHandler.sendMessage(m);
					}
				}else {
					Message m = Message.obtain();
					m.what = 0;
					resultHandler.sendMessage(m);
				}
				
			}
		}).start();
	}
	/**
	 *优惠券数量获取
	 */
	private void getMyticket() {
		wating.startProgressDialog(ConfirmOrderActivity.this);//显示加载对话框
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Reports code 11 only when "res" is non-empty and state is "true"; a missing key
				// throws and is reported as 0.
				String res =ConnectWeb.sendPost("http://shop.example/app/coupon/getMyCouponNums", new String []{"u_id"}, new String []{u_id});
				if(res!=null&&!"".equals(res)){
					try{
						JSONObject jm = new JSONObject(res);
						String join_state = jm.getString("res");
						String state = jm.getString("state");
						if("".equals(join_state)||!"true".equals(state))
						{
							Message m = Message.obtain();
							m.obj =res;
							m.what = 0;
							resultHandler.sendMessage(m);
						}else{
							Message m = Message.obtain();
							m.obj =res;
							m.what =11;
							resultHandler.sendMessage(m);
							
							}
					} catch (Exception e) {
						Message m = Message.obtain();
						m.what = 0;
						resultHandler.sendMessage(m);
					}
				}else {
					Message m = Message.obtain();
					m.what = 0;
					resultHandler.sendMessage(m);
				}
				
			}
		}).start();
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The Pingpp checkout returns its outcome here; "success" and "cancel" get toasts, and any
        // other result shows its error and extra messages in a dialog.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                if ("success".equals(result))
                {
                	Toast.makeText(ConfirmOrderActivity.this, "支付成功！",300).show();
                	// Relies on orderno still holding the value from the PaymentTask that started
                	// this payment.
                	CoachSuccess();
                } else if ("cancel".equals(result)) {
                    Toast.makeText(ConfirmOrderActivity.this, "取消支付！",300).show();
                } else {
                    showMsg("" + result, errorMsg, extraMsg);
                }
            }
        }else if(resultCode == Address){
			Bundle b =data.getExtras();
			a_username = b.getString("a_username");
			a_usertel = b.getString("a_usertel");
			a_address = b.getString("a_address");
			a_city = b.getString("a_city");
			tv_shouhuo_name.setText("收货人:"+a_username);
			tv_tel.setText(a_usertel);
			tv_address.setText("收货地址:"+a_city+" "+a_address);
			if(tv_on_dizhi.getVisibility()==View.VISIBLE){
				tv_on_dizhi.setVisibility(View.GONE);
				tv_shouhuo_name.setVisibility(View.VISIBLE);
				tv_tel.setVisibility(View.VISIBLE);
				tv_address.setVisibility(View.VISIBLE);
			}
		}else if(resultCode == Ticket){
			Bundle b =data.getExtras();
			couponamount = b.getString("c_value2");
			c_value1 = b.getString("c_value1");
			couponid = b.getString("c_id");
			// The coupon threshold is checked against goods only, without shipping; e.g. goods 30
			// with a "50 off 5" coupon is rejected and the coupon cleared.
			if (goods_amount < Double.parseDouble(c_value1)){
                tv_youhuiquan.setText("未达到使用优惠券的价格");
                couponamount = "";
                couponid = "";
                amount = amount1 + ("5".equals(pay_type) ? cardFee : 0);
                tv_yingfu_nums.setText("￥"+df.format((amount)>0?amount:0));
            }else{
				tv_youhuiquan.setText("满"+c_value1+"减"+couponamount);
				// E.g. goods 60 with free shipping and a "50 off 5" coupon give 60 - 5 = 55.00,
				// plus cardFee when the card channel is selected.
				amount = amount1 - Double.parseDouble(couponamount) + ("5".equals(pay_type) ? cardFee : 0);
				tv_yingfu_nums.setText("￥"+df.format((amount)>0?amount:0));
			}
				
		}
    }
    /**
     * Joins the title with whichever of the two messages are non-null and non-empty, one per line.
     */
    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrderActivity.this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

  //okhttp的postjson请求
    private static String postJson(String url, String json) throws IOException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // json 为 String 类型的 json 数据
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder().url(url).post(body).build();

        OkHttpClient client = new OkHttpClient();

        Response response = client.newCall(request).execute();

        return response.body().string();
    }
    /**
     * Gson serializes the field names as JSON keys, so renaming a field changes the request the
     * charge endpoint receives.
     */
    class PaymentRequest {

        public PaymentRequest(int amount,String u_id, int num,String a_username,String a_usertel,String a_address,String info,String shipfee,String pay_type,String youhuiquan,String couponid,String orderfrom,double amountall,String ids,String nums,String stands) {
            this.amount = amount;
            this.u_id = u_id;
            this.num = num;
            this.username_get = a_username;
            this.usertel_get = a_usertel;
            this.useraddress_get = a_address;
            this.info = info;
            this.shipfee = shipfee;
            this.paymethod =pay_type;
            this.couponamount=youhuiquan;
            this.couponid=couponid;
            this.orderfrom=orderfrom;
            this.amountall=amountall;
            this.ids = ids;
            this.nums = nums;
            this.stands = stands;
        }
        /**
         * Payable amount in cents, whereas amountall carries the goods total in yuan.
         */
        int amount;
        String u_id;
        int num;
        String username_get;
        String usertel_get;
        String useraddress_get;
        String info;
        String shipfee;
        String paymethod;
        String couponamount;
        String couponid;
        String orderfrom;
        double amountall;
        String ids;
        String nums;
        String stands;
    }
 // AsyncTask<Params, Progress, Result>
    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
        long start;

        @Override
        protected void onPreExecute() {
            // Start time used only for the elapsed-time prints.
            start = System.currentTimeMillis();
            wating.startProgressDialog(ConfirmOrderActivity.this);
        }

        @Override
        protected String doInBackground(PaymentRequest... pr) {
            PaymentRequest paymentRequest = pr[0];
            String data = null;
            String json = new Gson().toJson(paymentRequest);
            // Cleared first so a value left from an earlier submit cannot carry over; it stays
            // null if the request fails or the reply lacks orderNo.
            orderno = null;
            try {
                System.out.println("```````````````````1:" + (System.currentTimeMillis() - start));
                data = postJson(URL, json);
                System.out.println("```````````````````2:" + (System.currentTimeMillis() - start));
                JSONObject dataJson = new JSONObject(data);
                // A reply without orderNo throws here, but data is kept, so the card branch can
                // still read its "res" code.
                orderno = dataJson.getString("orderNo");
                System.out.println("```````````````````3:" + (System.currentTimeMillis() - start));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
        	wating.stopProgressDialog();
            // Null data means postJson threw, so no reply arrived at all.
            if (data == null) {
                showMsg("请求出错", "请检查URL", "URL无法获取charge");
            } else if(pay_type.equals("5")){
            	try{
            		JSONObject jm = new JSONObject(data);
            		String state = jm.getString("res");
            		if("2000".equals(state)){
           			 	Toast.makeText(ConfirmOrderActivity.this, "订单创建成功", Toast.LENGTH_SHORT).show();
    					finish();
                   	}else if("3002".equals(state)){
                   		Toast.makeText(ConfirmOrderActivity.this, "抱歉,商品已被抢空", Toast.LENGTH_SHORT).show();
                   	}else{
                   		Toast.makeText(ConfirmOrderActivity.this, "服务器异常忙碌,请稍后重试", Toast.LENGTH_SHORT).show();
                   	}
    				} catch (Exception e) {
    					Toast.makeText(ConfirmOrderActivity.this, "服务器异常忙碌,请稍后重试", Toast.LENGTH_SHORT).show();
    				}
            	
            }
            else if (orderno == null) {
                showMsg("请求出错", "服务器异常忙碌,请稍后重试", null);
            }
            else {
                System.out.println("```````````````````4:" + (System.currentTimeMillis() - start));
                // 开始 Ping++支付
                Pingpp.createPayment(ConfirmOrderActivity.this, data);
            	System.out.println("```````````````````5:" + (System.currentTimeMillis() - start));
            }
        }
    }
	/**
	 * Tells the server the order was paid; an empty or "null" reply posts code 0, and any other
	 * reply posts 1111 with the body.
	 */
	private void CoachSuccess()
	{
		wating.startProgressDialog(ConfirmOrderActivity.this);//显示加载对话框
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/app/ping/paySuccess", new String []{"orderno","u_id"}, new String []{orderno,u_id});
				if(res!=null&&!"".equals(res)){
					try{
						if (res != null) {
		    				if (!"null".equals(res)) {
		    					Message message = Message.obtain();
		    					message.what = 1111;
		    					message.obj = res;
		    					completionHandler.sendMessage(message);
		    				} else {
		    					Message m = Message.obtain();
		    					m.what = 0;
		    					completionHandler.sendMessage(m);
		    				}
		    			}
					} catch (Exception e) {
						Message m = Message.obtain();
						m.what = 0;
						m.obj = res;
						completionHandler.sendMessage(m);
					}
				}else {
					Message m = Message.obtain();
					m.what = 0;
					completionHandler.sendMessage(m);
				}
				
			}
		}).start();
	}
    
	/**
	 * Both code 0 and code 1111 end with the activity finishing, either directly on "2000" or
	 * through confirmFailed.
	 */
	private Handler completionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			wating.stopProgressDialog();
			switch (msg.what) {
			case 0:
				wating.stopProgressDialog();
				confirmFailed();
				break;
			case 1111:
				try {
					JSONObject jm = new JSONObject(msg.obj.toString());
						String state = jm.getString("res");
						if ("2000".equals(state)) {
			    			finish();
			    		} else {
			    			confirmFailed();
			    		}
					}catch (Exception e) {
						confirmFailed();
					}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Used after payment has already gone through; the toast points the user to the order list,
	 * since only the status confirmation failed.
	 */
	private void confirmFailed() {
		Toast.makeText(ConfirmOrderActivity.this, "支付已完成，订单状态确认失败，请稍后在订单中查看", Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Renders the checked goods using the map keys p_img, p_name, nums and p_price1; it reads the
	 * list passed in by initData.
	 */
	class DetailsAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> datalist;
		private LayoutInflater mInflater;
		private Context context;
		/**
		 * A single holder field is reassigned on every getView call, so it is valid only within
		 * that call.
		 */
		ViewHolder holder = null;
		int width;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private int[] screenWidth;

		public DetailsAdapter(Context context, ArrayList<HashMap<String, Object>> datalist) {
			this.datalist = datalist;
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int p) {
			return datalist.get(p);
		}

		@Override
		public long getItemId(int p) {
			return p;
		}

		@Override
		public View getView(int p, View v, ViewGroup g) {
			// Recycled rows reuse their tagged holder, and every text and image is rebound so no
			// values from a previous row remain.
			if (v == null) {
				v = mInflater.inflate(R.layout.item_confirm_order, null);
				holder = new ViewHolder();
				holder.iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
				holder.tv_dingdan_title = (TextView) v.findViewById(R.id.tv_dingdan_title);
				holder.tv_shuliang = (TextView) v.findViewById(R.id.tv_shuliang);
				holder.tv_jiage = (TextView) v.findViewById(R.id.tv_jiage);
				
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			imageLoader.displayImage("" + datalist.get(p).get("p_img"), holder.iv_pic);
			holder.tv_dingdan_title.setText(""+datalist.get(p).get("p_name"));
			holder.tv_shuliang.setText("数量："+datalist.get(p).get("nums"));
			holder.tv_jiage.setText("￥"+datalist.get(p).get("p_price1"));
			return v;

		}

		public final class ViewHolder {
			ImageView iv_pic;
			TextView tv_dingdan_title, tv_shuliang,tv_jiage;
		}

	}
}
