/*
 * Binds each order map to a list row, filling in the picture, order number, time, quantity,
 * amount, a status label and a pay-method label from the map's string fields. The last text view
 * is both a label and a button: for status 0 or 1 a tap calls getWuliu, which posts the order
 * number on a background thread. Its result reaches the main-thread handler `ha`, where carrier
 * name and tracking number are read from the JSON. The carrier code is found by position in the
 * parallel resource arrays all_name/all_code, and both are handed to QueryExpressUtil. Network or
 * parse failures end in a toast.
 */
package com.ac.heipa.mime;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavia.ejiale.R;
import com.zaldavia.ejiale.utils.ConnectWeb;
import com.zaldavia.ejiale.utils.QueryExpressUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	ViewHolder holder = null;
	private Context context;

	private ArrayList<HashMap<String, Object>> datalist;
	private int screenWidth[];
	int width;

	String[] all_name;
	String[] all_code;

	/**
	 * Loads carrier names and codes from two string-array resources that are read in step:
	 * all_name[i] pairs with all_code[i].
	 */
	public MyOrderAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		all_name = context.getResources().getStringArray(R.array.common);
		all_code = context.getResources().getStringArray(R.array.common_code);
		this.datalist = data;
		mInflater = LayoutInflater.from(context);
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

	public final class ViewHolder {
		ImageView iv_pic;
		TextView tv_dingdan;
		TextView tv_title;
		TextView tv_state;
		TextView tv_num;
		TextView tv_money_num;
		TextView tv_pay_way;
		TextView tv_duihuan;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Inflates and caches the child views only for new rows; recycled rows reuse the
		// ViewHolder stored in the tag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_my_order, null);

			holder = new ViewHolder();

			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_dingdan = (TextView) convertView
					.findViewById(R.id.tv_dingdan);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_money_num = (TextView) convertView
					.findViewById(R.id.tv_money_num);
			holder.tv_pay_way = (TextView) convertView
					.findViewById(R.id.tv_pay_way);
			holder.tv_duihuan = (TextView) convertView
					.findViewById(R.id.tv_duihuan);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		final String imageUrl = ""
				+ datalist.get(position).get("indexpic");

		imageLoader.displayImage(imageUrl, holder.iv_pic);

		holder.tv_dingdan.setText("订单号："
				+ datalist.get(position).get("orderno"));

		// Maps the numeric order status 0–4 to its label; the value is parsed from the map's
		// string, so "2" selects case 2.
		switch (Integer
				.parseInt(""
						+ datalist.get(position)
								.get("order_sta"))) {
		case 0:
			holder.tv_state.setText("未发货");

			break;
		case 1:

			holder.tv_state.setText("已发货");

			break;
		case 2:
			holder.tv_state.setText("已签收");
			break;
		case 3:
			holder.tv_state.setText("退货");

			break;
		case 4:
			holder.tv_state.setText("申请退货中");

			break;
		}

		holder.tv_title.setText("时间：" + datalist.get(position).get("paytime"));
		holder.tv_num.setText("数量：" + datalist.get(position).get("num"));
		holder.tv_money_num.setText("￥"
				+ datalist.get(position).get("amount"));

		// The default branch clears the label, so a recycled row does not keep another order's
		// pay-method text; codes 2–5 each get their own label.
		switch (Integer
				.parseInt(""
						+ datalist.get(position)
								.get("paymethod"))) {
		default:
			holder.tv_pay_way.setText("");
			break;
		case 2:

			holder.tv_pay_way.setText("(支付宝支付)");

			break;
		case 3:

			holder.tv_pay_way.setText("(银联支付)");

			break;
		case 4:
			holder.tv_pay_way.setText("(微信支付)");

			break;

		case 5:
			holder.tv_pay_way.setText("(货到付款)");
			break;
		}

		// Chooses the action text from the same status: 0 and 1 offer tracking, 2 and 3 depend on
		// whether a comment exists, and any other status shows nothing.
		switch (Integer
				.parseInt(""
						+ datalist.get(position)
								.get("order_sta"))) {
		default:
			holder.tv_duihuan.setText("");
			break;
		case 0:

			holder.tv_duihuan.setText("查看物流");

			break;
		case 1:

			holder.tv_duihuan.setText("查看物流");
			
			break;
		case 2:

			// A commentid of "0" means the order has no comment yet, so the review prompt is
			// shown; any other id shows the already-reviewed label.
			if (datalist.get(position).get("commentid").toString()
					.equals("0")) {
				holder.tv_duihuan.setText("我要评价");
			} else {
				holder.tv_duihuan.setText("已评价");
			}
			break;
		case 3:
			if (datalist.get(position).get("commentid").toString()
					.equals("0")) {
				holder.tv_duihuan.setText("我要评价");
			} else {
				holder.tv_duihuan.setText("已评价");
			}
			;

			break;
		}

		holder.tv_duihuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Re-reads the status when tapped; position is captured per row, so the tap acts
				// on the order this row showed when it was bound.
				switch (Integer
						.parseInt(""
								+ datalist.get(position)
										.get("order_sta"))) {
				case 0:

					((TextView) v).setText("查看物流");

					
					getWuliu(""+datalist.get(position).get("orderno"));
					
					break;
				case 1:

					((TextView) v).setText("查看物流");
					getWuliu(""+datalist.get(position).get("orderno"));
					break;
				case 2:

					if (datalist.get(position).get("commentid").toString().equals("0")) {
						
						
						
					} 
					break;
				case 3:

					

					break;
				}

				
			}
		});

		return convertView;
	}

	/**
	 * Posts the order number to the delivery endpoint on a new thread and reports back through
	 * `ha`: 33 with the raw response on success, 0 otherwise.
	 */
	private void getWuliu(final String orderno) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = ConnectWeb.sendPost(
						"http://shop.example/store/orders/getOrderDeliver",
						new String[] { "orderno" }, new String[] { orderno + "" });
				if (res != null && !"".equals(res)) {

					try {
						JSONObject jo = new JSONObject(res);
						String join_state = jo.getString("res");

						String state = jo.getString("state");

						// Treats an empty "res" or any "state" other than "true" as a failure,
						// even when the request itself returned a body.
						if ("".equals(join_state)
								|| !("true").equals(state)) {

							Message message = Message.obtain();
							message.obj = res;
							message.what = 0;
							ha.sendMessage(message);

						} else {
							Message message = Message.obtain();
							message.obj = res;
							message.what = 33;
							ha.sendMessage(message);
						}

					} catch (Exception e) {

						Message message = Message.obtain();
						message.what = 0;
						ha.sendMessage(message);
					}
				} else {

					// 网络标记，连接不上
					Message message = Message.obtain();
					message.what = 0;
					ha.sendMessage(message);
					return;
				}

			}
			
		}).start();
	}

	/**
	 * Created when the adapter is built, which the activity does inside its own main-thread
	 * handler, so tracking results and toasts run on the main thread.
	 */
	private Handler ha = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				Toast.makeText(context, "网络有延时，请移步到网络好的地方", 200)
						.show();

				break;
			case 33:
				

				JSONObject jo1 = null;
				String name;
				String no;
				try {
					// Re-parses the raw response from msg.obj; a missing "res" object or either
					// delivery field throws and falls to the no-tracking toast below.
					jo1 = new JSONObject("" + msg.obj).getJSONObject("res");
					System.out.println("`````````````````````"+jo1);
					name = jo1.getString("dilivery");
					no = jo1.getString("diliveryno");

					String code="";
					
					// look up the carrier code by the carrier name
					for (int i = 0; i < all_name.length; i++) {
						if (all_name[i].equals(name)) {
							code= all_code[i];
						}
					}
					QueryExpressUtil.queryExpressForNumber(no, name, code, context);
					
					
				} catch (Exception e) {
					Toast.makeText(context, "暂无物流信息", Toast.LENGTH_SHORT)
							.show();
				}

				
			
				
				break;
			}
		}

	};

}
