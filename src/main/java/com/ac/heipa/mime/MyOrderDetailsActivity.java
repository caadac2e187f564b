/*
 * Shows one order's details and lets the user act on it. onCreate reads the order number and the
 * user id, then binds the views and listeners. onResume calls getData, so the order is fetched
 * again each time the screen comes to the front. Each request runs on its own thread, opens the
 * shared progress dialog and reports to the Handler ha with a code: 0 for failure, 22 for details,
 * 33 for delivery data, and 333 after a status change, which reloads the details. The detail
 * response sets the labels, button visibility and the goods list in DetailsAdapter.
 */
package com.ac.heipa.mime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.Action;
import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.title.BaseActivity;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.JsonTool;
import com.zaldavia.ejiale.utils.QueryExpressUtil;
import com.zaldavia.ejiale.utils.Wating;
import com.zaldavia.ejiale.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyOrderDetailsActivity extends BaseActivity implements Action,
		View.OnClickListener {

	/**
	 * Order number sent with every request; it starts as the intent extra and is replaced by the
	 * "orderno" value of each detail response.
	 */
	private String orderno;
	private ImageView back;
	private TextView tv_shouhuo_name, tv_tel, tv_address, tv_state,
			tv_xiadan_date, tv_dingdan_bianhao, tv_fukuan_fangshi, tv_liuyan,
			tv_all_money, tv_zonjia, tv_yunfei, tv_youhui, tv_jianshu,
			tv_woyaopingjia, tv_chakanwuliu,tv_dingdan_zonge2,tv_shenqingtuihuo,tv_woyaoshouhuo;
	private MyListView lv_goods;
	/**
	 * A single progress helper is shared by all requests; handleMessage closes it for every
	 * message code.
	 */
	private Wating wating = new Wating();
	/**
	 * Raw string fields copied from the detail response by the code-22 branch; they hold the last
	 * successful load.
	 */
	private String username_get, info, amount, addtime, num, shipfee,
			usertel_get, paymethod, useraddress_get, commentid,order_sta,amountall,couponamount;
	private RelativeLayout rl_woyaopingjia;
	/**
	 * Parallel arrays read from resources: the entry at index i of all_code belongs to the carrier
	 * name at the same index of all_name. The delivery lookup depends on that pairing.
	 */
	String[] all_code, all_name;
	/**
	 * User id sent with the status-change requests; it falls back to "0" when the preference is
	 * absent.
	 */
	String u_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_order_details);

		all_name = getResources().getStringArray(R.array.common);
		all_code = getResources().getStringArray(R.array.common_code);
		// The launching intent must carry extras with an "orderno" string. Without extras,
		// getExtras() returns null and this line throws.
		orderno = getIntent().getExtras().getString("orderno");
		u_id = getSharedPreferences("userinfo", Context.MODE_PRIVATE)
				.getString("u_id", "0");

		findView();
		initData();
		setListen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate. For example, after the
		// comment screen opened by tv_woyaopingjia closes, the details reload and the rating row
		// can hide itself once commentid is no longer "0".
		getData();
	}

	@Override
	public void findView() {
		back = (ImageView) findViewById(R.id.back);
		tv_shouhuo_name = (TextView) findViewById(R.id.tv_shouhuo_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_xiadan_date = (TextView) findViewById(R.id.tv_xiadan_date);
		tv_dingdan_bianhao = (TextView) findViewById(R.id.tv_dingdan_bianhao);
		tv_liuyan = (TextView) findViewById(R.id.tv_liuyan);

		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		tv_zonjia = (TextView) findViewById(R.id.tv_zonjia);
		tv_yunfei = (TextView) findViewById(R.id.tv_yunfei);
		tv_youhui = (TextView) findViewById(R.id.tv_youhui);
		tv_jianshu = (TextView) findViewById(R.id.tv_jianshu);

		tv_fukuan_fangshi = (TextView) findViewById(R.id.tv_fukuan_fangshi);

		lv_goods = (MyListView) findViewById(R.id.lv_goods);

		tv_woyaopingjia = (TextView) findViewById(R.id.tv_woyaopingjia);
		tv_chakanwuliu = (TextView) findViewById(R.id.tv_chakanwuliu);
		tv_dingdan_zonge2 = (TextView) findViewById(R.id.tv_dingdan_zonge2);
		rl_woyaopingjia = (RelativeLayout) findViewById(R.id.rl_woyaopingjia);
		tv_shenqingtuihuo = (TextView) findViewById(R.id.tv_shenqingtuihuo);
		tv_woyaoshouhuo = (TextView) findViewById(R.id.tv_woyaoshouhuo);
	}

	@Override
	public void initData() {

	}

	@Override
	public void setListen() {
		back.setOnClickListener(this);
		tv_woyaopingjia.setOnClickListener(this);
		tv_chakanwuliu.setOnClickListener(this);
		tv_shenqingtuihuo.setOnClickListener(this);
		tv_woyaoshouhuo.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			MyOrderDetailsActivity.this.finish();
			break;

		case R.id.tv_chakanwuliu:
			getWuliu();
			break;

		case R.id.tv_woyaopingjia:
			
			Intent intent = new Intent(this, MyOrderPinlunActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("orderno", orderno);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
			
		case R.id.tv_shenqingtuihuo:
			// The dialog confirms first, and only the positive button sends the return request.
			// Cancel has a null listener and only closes the dialog.
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			builder2.setTitle("温馨提示");
			builder2.setMessage("确定申请退货吗?");
			builder2.setNegativeButton("取消", null);
			builder2.setPositiveButton("确定", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					salesReturn();
				}
			});
			builder2.show();
			break;
			
		case R.id.tv_woyaoshouhuo:
			// Same confirmation pattern as the return dialog. A positive answer calls
			// salesReturn2, which posts status "2".
			AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("温馨提示");
			builder.setMessage("确定确认收货吗?");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					salesReturn2();
				}
			});
			builder.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取订单详情
	 */
	private void getData() {
		wating.startProgressDialog(MyOrderDetailsActivity.this);
		new Thread(new Runnable() {

			public void run() {
				// ConnectWeb.sendPost takes parallel arrays of parameter names and values. The
				// call blocks, which is why it runs on a new thread.
				String res = ConnectWeb.sendPost("http://shop.example/ejiale/orders/getMyOrderDetail",
						new String[] { "orderno" },
						new String[] { orderno });
				// Null or empty text, any JSON error, or a missing "res" or "state" key (getString
				// throws) all end as code 0. Code 0 only shows the network toast.
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						// Success needs a non-empty "res" and a "state" of exactly "true". The
						// whole response text goes to the handler, which parses "res" again as an
						// object.
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 22;
							ha.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							ha.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				}
			}
		}).start();
	}

	/**
	 * 获取物流详情
	 */
	private void getWuliu() {
		wating.startProgressDialog(MyOrderDetailsActivity.this);
		new Thread(new Runnable() {

			public void run() {
				// Same request and reply pattern as getData, but success is sent as code 33 so the
				// handler starts a carrier tracking query.
				String res = ConnectWeb.sendPost("http://shop.example/ejiale/orders/getOrderDeliver",
						new String[] { "orderno" },
						new String[] { orderno });
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 33;
							ha.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							ha.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				}
			}
		}).start();
	}
	
	/**
	 * 申请退货
	 */
	private void salesReturn() {
		wating.startProgressDialog(MyOrderDetailsActivity.this);
		new Thread(new Runnable() {

			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/ejiale/orders/salesReturn",
						new String[] { "orderno","u_id", "order_sta" },
						new String[] { orderno,u_id,"4" });
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = join_state;
							message.what = 333;
							ha.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							ha.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				}
			}
		}).start();
	}
	
	
	/**
	 * 确认收货
	 */
	private void salesReturn2() {
		wating.startProgressDialog(MyOrderDetailsActivity.this);
		new Thread(new Runnable() {

			public void run() {
				String res = ConnectWeb.sendPost("http://shop.example/ejiale/orders/salesReturn",
						new String[] { "orderno","u_id", "order_sta" },
						new String[] { orderno,u_id,"2" });
				if (res == null || "".equals(res)) {
					Message message = Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
				} else {
					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");
						String state = jo.getString("state");
						if (!"".equals(join_state) && "true".equals(state)) {
							Message message = Message.obtain();
							message.obj = join_state;
							message.what = 333;
							ha.sendMessage(message);
						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							ha.sendMessage(message);
						}
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				}
			}
		}).start();
	}


	/**
	 * Backing list for DetailsAdapter. It is cleared and refilled on each code-22 message, so
	 * repeated reloads on resume do not add duplicate rows.
	 */
	private ArrayList<HashMap<String, Object>> arrlist_collect = new ArrayList<HashMap<String, Object>>();
	/**
	 * Created as a field during activity construction, so it is bound to the main thread's looper.
	 * Worker threads post here, and all view updates happen in this handler.
	 */
	private Handler ha = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so the dialog closes for every code, unknown ones included.
			wating.stopProgressDialog();
			switch (msg.what) {

			case 0:
				Toast.makeText(MyOrderDetailsActivity.this, "网络有延时，请移步到网络好的地方", 200)
						.show();
				break;
			case 22:
				try {
					JSONObject jo1 = new JSONObject(msg.obj + "")
							.getJSONObject("res");
					
					// Each getString throws if its key is missing. The catch then skips every
					// later step, so the labels and list keep their previous content.
					couponamount = jo1.getString("couponamount");//优惠金额
					orderno = jo1.getString("orderno");// 订单编号
					order_sta = jo1.getString("order_sta");
					
					username_get = jo1.getString("username_get");// 收货人
					info = jo1.getString("info");// 留言
					amount = jo1.getString("amount");// 订单金额
					addtime = jo1.getString("addtime");// 下单时间
					num = jo1.getString("num");// 件数
					shipfee = jo1.getString("shipfee");// 运费
					usertel_get = jo1.getString("usertel_get");// 电话
					paymethod = jo1.getString("paymethod");// 支付方式
					amountall = jo1.getString("amountall");// 总金额
					useraddress_get = jo1.getString("useraddress_get");// 收货地址
					commentid = jo1.getString("commentid");
					
					// Shown only for payment method "5". It is never set back to gone here.
					if("5".equals(paymethod)){//货到付款
						tv_dingdan_zonge2.setVisibility(View.VISIBLE);
					}

					// Visibility by status: "2" hides the return button and shows the rating row
					// only while commentid is "0". "0" or "1" shows the return button and hides
					// rating. "3" or "4" hides both. For order_sta "1", return and receipt buttons
					// are visible and the state text reads 已发货.
					if (order_sta.equals("2")) {// 已签收
						tv_shenqingtuihuo.setVisibility(View.GONE);
						if (commentid.equals("0")) {// 未评论
							rl_woyaopingjia.setVisibility(View.VISIBLE);
							tv_woyaopingjia.setVisibility(View.VISIBLE);
						} else {
							rl_woyaopingjia.setVisibility(View.GONE);
						}
					}else if(order_sta.equals("1")||order_sta.equals("0")){//已发货或未发货
						tv_shenqingtuihuo.setVisibility(View.VISIBLE);
						tv_woyaopingjia.setVisibility(View.GONE);
					} else if(order_sta.equals("4")||order_sta.equals("3")){//退货申请中或者退货
						tv_shenqingtuihuo.setVisibility(View.GONE);
						tv_woyaopingjia.setVisibility(View.GONE);
					}
					
					// Confirm-receipt is offered only while the order is shipped, status "1".
					if(order_sta.equals("1")){
						tv_woyaoshouhuo.setVisibility(View.VISIBLE);
					} else {
						tv_woyaoshouhuo.setVisibility(View.GONE);
					}
					
					tv_shouhuo_name.setText("收货人：" + username_get);
					tv_tel.setText(usertel_get);
					tv_address.setText(useraddress_get);
					
					// Integer.parseInt throws on non-numeric text, and the catch then stops the
					// rest of the update. A numeric status outside 0 to 4 leaves the previous
					// text.
					switch (Integer.parseInt(order_sta)) {// 订单状态
					case 0:
						tv_state.setText("未发货");
						break;
					case 1:// 已发货
						tv_state.setText("已发货");
						break;
					case 2:// 已签收
						tv_state.setText("已签收");
						break;
					case 3:// 退货
						tv_state.setText("退货");
						break;
					case 4:// 退货申请中
						tv_state.setText("退货申请中");
						break;

					default:
						break;
					}

					tv_xiadan_date.setText("下单日期：" + addtime);
					tv_dingdan_bianhao.setText("订单编号：" + orderno);

					// Unknown payment codes, including any value not in 2 to 5, leave the label
					// unchanged.
					switch (Integer.parseInt(paymethod)) {// 支付方式
					case 2:
						tv_fukuan_fangshi.setText("支付宝支付");
						break;
					case 3:
						tv_fukuan_fangshi.setText("银联支付");
						break;
					case 4:
						tv_fukuan_fangshi.setText("微信支付");
						break;
					case 5:
						tv_fukuan_fangshi.setText("货到付款");
						break;

					default:
						break;
					}
					// An empty message shows 无. A missing "info" key has already thrown at the
					// getString above.
					if (info.equals("")) {
						tv_liuyan.setText("留    言：无");
					} else {

						tv_liuyan.setText("留    言：" + info);
					}

					tv_jianshu.setText("共" + num + "件");
					tv_all_money.setText("￥" + amount);
					tv_zonjia.setText("￥" + amountall);
					tv_yunfei.setText("￥" + shipfee);
					tv_youhui.setText("￥" + couponamount);

					// The "details" field may arrive as the literal text "null". In that case the
					// list stays empty and an adapter with zero rows is still set.
					String hotclicks = jo1.getString("details");
					arrlist_collect.clear();

					if (hotclicks == null || "null".equals(hotclicks)) {

					} else {
						List<Map<String, String>> hotclickmap = JsonTool
								.getListByJson(hotclicks, 11);
						for (int i = 0; i < hotclickmap.size(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("indexpic",
									hotclickmap.get(i).get("indexpic"));
							map.put("num", hotclickmap.get(i).get("num"));
							map.put("s_name", hotclickmap.get(i).get("s_name"));
							map.put("price", hotclickmap.get(i).get("price"));
							map.put("stand", hotclickmap.get(i).get("stand"));
							map.put("productid",
									hotclickmap.get(i).get("productid"));
							map.put("productname",
									hotclickmap.get(i).get("productname"));
							arrlist_collect.add(map);
						}
					}
					// A new adapter is built for every load. It wraps arrlist_collect directly
					// rather than a copy.
					DetailsAdapter adapter = new DetailsAdapter(
							getApplicationContext(), arrlist_collect);
					lv_goods.setAdapter(adapter);
					// Disabling the list turns off item clicks and selection; the rows are display
					// only.
					lv_goods.setEnabled(false);
					// On success this break leaves the switch. The break after the catch is
					// reached only when parsing failed.
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 33:
				try {
					JSONObject jo1 = new JSONObject(msg.obj + "")
							.getJSONObject("res");
					// The carrier name is matched exactly against all_name to find its code. The
					// last match wins, and with no match code stays "". For example, a name found
					// at index 3 gives all_code[3].
					String name = jo1.getString("dilivery");
					String no = jo1.getString("diliveryno");
					String code = "";
					for (int i = 0; i < all_name.length; i++) {
						if (all_name[i].equals(name)) {
							code = all_code[i];
						}
					}
					
					// Hands the tracking number, carrier name and code to QueryExpressUtil with
					// this activity as context. Any exception here, including a lookup past the
					// end of all_code, is swallowed silently.
					QueryExpressUtil.queryExpressForNumber(no,name,code,MyOrderDetailsActivity.this);
				} catch (Exception e) {
					
				}
				break;
			case 333:
				// msg.obj holds the server's "res" text. getData runs next, so the status and
				// buttons reflect the change.
				Toast.makeText(MyOrderDetailsActivity.this, msg.obj+"", 200).show();
				getData();
				break;
			}
		}
	};

	/**
	 * Adapter for the goods rows. Each item is a map with keys such as indexpic, productname, num,
	 * price and s_name.
	 */
	class DetailsAdapter extends BaseAdapter {

		private ArrayList<HashMap<String, Object>> datalist;
		private LayoutInflater mInflater;
		/**
		 * A holder field shared across calls; getView reassigns it before every use, so it holds
		 * no state between rows.
		 */
		ViewHolder holder = null;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private Context context;
		private int[] screenWidth;
		int width;

		public DetailsAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
			this.datalist = data;
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder stored in the view's tag, which avoids repeated
			// findViewById lookups. Every field is still rewritten, so recycled rows show no stale
			// data.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_my_order_details,
						null);
				holder = new ViewHolder();
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.tv_dingdan_title = (TextView) convertView
						.findViewById(R.id.tv_dingdan_title);
				holder.tv_guige = (TextView) convertView
						.findViewById(R.id.tv_guige);
				holder.tv_jiage = (TextView) convertView
						.findViewById(R.id.tv_jiage);
				holder.tv_shuliang = (TextView) convertView
						.findViewById(R.id.tv_shuliang);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Prefixing with "" turns a missing value into the text "null" instead of a null
			// argument. ImageLoader loads the image and sets it on the row's ImageView.
			imageLoader.displayImage("" + datalist.get(position).get("indexpic"),
					holder.iv_pic);
			holder.tv_dingdan_title.setText(""
					+ datalist.get(position).get("productname"));
			holder.tv_shuliang.setText("数量：" + datalist.get(position).get("num"));
			holder.tv_jiage.setText("￥" + datalist.get(position).get("price"));
			holder.tv_guige.setText("" + datalist.get(position).get("s_name"));

			return convertView;
		}

		/**
		 * Caches the child views of one inflated row, and is stored as the row's tag.
		 */
		public final class ViewHolder {
			ImageView iv_pic;
			TextView tv_dingdan_title, tv_guige, tv_jiage, tv_shuliang;
		}
	}
}
